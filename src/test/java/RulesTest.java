/*
 * Tests the VectorInts rules: classify, beats, applyPattern, sortSeat, the computer's leads and
 * follows, and the deal. Helpers build hands in which card i has suit i % 4, so the tests can
 * follow each suit. Patterns are compared as text "kind:base:count+extras". findMove and the deal
 * read LandlordCanvas state (dealer, seats, pendingCards), so those tests start the MIDlet through
 * Host.home first.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

/** The card rules, the deal and the computer players (VectorInts through PatternAnalyzer). */
public class RulesTest {
	/**
	 * Builds both the input to classify and the expected values; Vector.equals compares elements
	 * in order.
	 */
	static Vector ranks(int... ranks) {
		Vector v = new Vector();
		for (int r : ranks) {
			v.addElement(Integer.valueOf(r));
		}
		return v;
	}

	/**
	 * Card i gets suit i % 4, so hand(1, 10, 9, 9, 9, 4) has suits 0, 1, 2, 3, 0.
	 */
	static CardHand hand(int seat, int... ranks) {
		CardHand hand = new CardHand(null, seat);
		for (int i = 0; i < ranks.length; i++) {
			VectorInts.addCard(hand, (i % 4) * 100 + ranks[i]);
		}
		return hand;
	}

	/**
	 * Sets extraCount to the array's length, as attach does.
	 */
	static PatternSpec spec(int kind, int base, int count, int... extras) {
		PatternSpec p = new PatternSpec(kind, base, count);
		p.extraValues = extras;
		p.extraCount = extras.length;
		return p;
	}

	/**
	 * A triple of 9s with a 3 reads "3:9:3+3", and null reads "none". Extras appear in array
	 * order, which attach fills from the lowest rank up.
	 */
	static String text(PatternSpec p) {
		if (p == null) {
			return "none";
		}
		String s = p.kind + ":" + p.base + ":" + p.count;
		for (int i = 0; p.extraValues != null && i < p.extraValues.length; i++) {
			s += (i == 0 ? "+" : ",") + p.extraValues[i];
		}
		return s;
	}

	static String classify(int... ranks) {
		return text(VectorInts.classify(ranks(ranks)));
	}

	@Test
	public void classifyNamesEveryKindInAnyOrder() {
		assertEquals("1:15:1", classify(15));
		assertEquals("1:7:5", classify(9, 7, 11, 8, 10));
		// The longest run of singles goes from 3 to 14; count is 12 and base is the lowest rank.
		assertEquals("1:3:12", classify(14, 13, 12, 11, 10, 9, 8, 7, 6, 5, 4, 3));
		assertEquals("2:15:2", classify(15, 15));
		assertEquals("2:4:6", classify(6, 4, 5, 4, 6, 5));
		assertEquals("3:15:3", classify(15, 15, 15));
		assertEquals("3:9:3+3", classify(9, 3, 9, 9));
		// A joker can be attached as the single.
		assertEquals("3:9:3+17", classify(9, 17, 9, 9));
		assertEquals("3:9:3+4,4", classify(4, 9, 9, 4, 9));
		assertEquals("3:5:6", classify(5, 6, 5, 6, 5, 6));
		// Count 6 covers only the two triples; the singles 3 and 14 are the extras.
		assertEquals("3:5:6+3,14", classify(5, 6, 14, 5, 6, 3, 5, 6));
		assertEquals("3:5:6+3,3,8,8", classify(8, 5, 6, 3, 5, 8, 6, 3, 5, 6));
		// Four cards with two more is kind 4 with singles; with four more (next line) the extras
		// must form two pairs.
		assertEquals("4:8:4+3,14", classify(8, 8, 3, 8, 14, 8));
		assertEquals("4:8:4+3,3,9,9", classify(8, 9, 3, 8, 9, 8, 3, 8));
		assertEquals("5:12:4", classify(12, 12, 12, 12));
		assertEquals("6:16:2", classify(17, 16));
		// strength equals kind, so the bomb (5) and the rocket (6) rank above a triple with a
		// single (3).
		assertEquals(5, VectorInts.classify(ranks(3, 3, 3, 3)).strength);
		assertTrue(VectorInts.classify(ranks(16, 17)).strength > 5);
		assertTrue(VectorInts.classify(ranks(9, 9, 9, 3)).strength < 5);
	}

	@Test
	public void classifyRejectsSelectionsThatFormNothing() {
		assertEquals("none", classify(3, 4));
		// Four singles fall short of MIN_RUN's 5 for singles.
		assertEquals("none", classify(3, 4, 5, 6));
		// Runs stop at 14, because base is at most 15 - len. A run reaching 15 is rejected, and so
		// is the pair run of 14, 15 and 16 two lines below.
		assertEquals("none", classify(11, 12, 13, 14, 15));
		assertEquals("none", classify(3, 3, 4, 4));
		assertEquals("none", classify(14, 14, 15, 15, 16, 16));
		// The extras of a single triple must be one single or one pair; 3 and 4 are neither.
		assertEquals("none", classify(9, 9, 9, 3, 4));
		assertEquals("none", classify(5, 5, 5, 7, 7, 7));
		assertEquals("none", classify(8, 8, 8, 8, 3));
		// With four extras the four-of-a-kind needs two pairs, and 4 and 5 are singles.
		assertEquals("none", classify(8, 8, 8, 8, 3, 3, 4, 5));
	}

	@Test
	public void beatsFollowsKindCountAttachmentsAndBombs() {
		PatternSpec none = new PatternSpec(0, 0, 0);
		PatternSpec pair9 = spec(2, 9, 2);
		PatternSpec bomb4 = spec(5, 4, 4);
		PatternSpec rocket = spec(6, 16, 2);
		assertTrue(VectorInts.beats(none, spec(1, 3, 1)));
		assertTrue(VectorInts.beats(pair9, spec(2, 10, 2)));
		assertFalse(VectorInts.beats(pair9, spec(2, 9, 2)));
		assertFalse(VectorInts.beats(pair9, spec(1, 15, 1)));
		// Runs of different lengths (count 5 against 6) do not compete.
		assertFalse(VectorInts.beats(spec(1, 3, 5), spec(1, 4, 6)));
		// The attached cards must match in number: one single against a pair fails.
		assertFalse(VectorInts.beats(spec(3, 5, 3, 4), spec(3, 6, 3, 7, 7)));
		assertTrue(VectorInts.beats(spec(3, 5, 3, 4), spec(3, 6, 3, 3)));
		assertTrue(VectorInts.beats(spec(1, 3, 12), bomb4));
		assertTrue(VectorInts.beats(bomb4, spec(5, 5, 4)));
		assertFalse(VectorInts.beats(bomb4, spec(5, 3, 4)));
		// Four with two attached has strength 4, so it cannot beat a bomb.
		assertFalse(VectorInts.beats(bomb4, spec(4, 9, 4, 3, 5)));
		assertTrue(VectorInts.beats(spec(5, 15, 4), rocket));
		assertFalse(VectorInts.beats(rocket, spec(5, 15, 4)));
	}

	@Test
	public void applyPatternMovesRanksAndSuitsToACleanStack() {
		// Suits run 0, 1, 2, 3, 0. The old stack entry 14 is cleared, and the three 9s carry suits
		// 1, 2 and 3 with the 4's suit 0. Stack order follows hand order.
		CardHand seat = hand(1, 10, 9, 9, 9, 4);
		seat.stack.addElement(Integer.valueOf(14));
		seat.stackSuits.addElement(Integer.valueOf(2));
		VectorInts.applyPattern(spec(3, 9, 3, 4), seat);
		assertEquals(ranks(9, 9, 9, 4), seat.stack);
		assertEquals(ranks(1, 2, 3, 0), seat.stackSuits);
		assertEquals(ranks(10), seat.ranks);
		assertEquals(ranks(0), seat.suits);
		// The rocket's width is 1, so count 2 takes 16 and 17 and leaves the 3.
		VectorInts.applyPattern(spec(6, 16, 2), seat = hand(2, 17, 16, 3));
		assertEquals(ranks(17, 16), seat.stack);
		assertEquals(ranks(3), seat.ranks);
	}

	@Test
	public void sortSeatPutsHighestFirstAndMovesEachSuitWithItsRank() {
		CardHand seat = hand(0, 5, 17, 3, 15);
		VectorInts.sortSeat(seat);
		assertEquals(ranks(17, 15, 5, 3), seat.ranks);
		// Suits 0, 1, 2, 3 of 5, 17, 3 and 15 follow their ranks to 1, 3, 0, 2.
		assertEquals(ranks(1, 3, 0, 2), seat.suits);
	}

	@Test
	public void computerLeadsALowGroupAndKeepsItsBombs() {
		// Rank 3 is the lowest spare. Singles continue to 8, giving a run of 6, which is at least
		// MIN_RUN 5.
		assertEquals("1:3:6", text(VectorInts.bestPlay(hand(1, 15, 8, 7, 6, 5, 4, 3, 10, 10))));
		assertEquals("2:3:6", text(VectorInts.bestPlay(hand(1, 3, 3, 4, 4, 5, 5, 9, 15))));
		// The four 3s form a bomb and are held back, so the lowest spare group is the pair of 4s.
		assertEquals("2:4:2", text(VectorInts.bestPlay(hand(1, 3, 3, 3, 3, 4, 4, 15, 9))));
		// The triple takes the lowest true single, the 9, before breaking the pair of 12s.
		assertEquals("3:6:3+9", text(VectorInts.bestPlay(hand(1, 6, 9, 6, 12, 12, 6))));
		// The 13s form a bomb with no spare single, so form breaks the pair of 12s for the single.
		assertEquals("3:6:3+12", text(VectorInts.bestPlay(hand(1, 6, 6, 12, 12, 6, 13, 13, 13, 13))));
		// Nothing outside the bomb can be attached, so form with per 1 fails and the triple is led
		// bare.
		assertEquals("3:6:3", text(VectorInts.bestPlay(hand(1, 6, 6, 6, 13, 13, 13, 13))));
		// Both bombs and the rocket are excluded from spare. With nothing spare the lowest bomb,
		// 8, is led.
		assertEquals("5:8:4", text(VectorInts.bestPlay(hand(1, 8, 8, 8, 8, 17, 16, 10, 10, 10, 10))));
		// The whole hand classifies as one pattern, with the two 15s attached as two singles.
		assertEquals("4:7:4+15,15", text(VectorInts.bestPlay(hand(1, 7, 7, 15, 7, 15, 7))));
		// The jokers form a rocket and are kept, so the lowest spare single, 3, leads.
		assertEquals("1:3:1", text(VectorInts.bestPlay(hand(1, 16, 3, 17, 9))));
	}

	@Test
	public void computerFollowsLowestBombsOnlyWhenNeededAndPasses() throws Exception {
		Host.home();
		// The dealer is seat 0, and each call passes lastSeat 0, so farmers answer.
		LandlordCanvas.instance.dealer = 0;
		PatternAnalyzer found = VectorInts.findMove(spec(2, 6, 2), hand(1, 5, 5, 9, 9, 9, 12, 12), 0);
		assertEquals("2:9:2", text(found.descriptor));
		// The pair of 9s is taken from the triple before the 12s. result equals the sorted hand
		// without those two 9s.
		assertEquals(ranks(12, 12, 9, 5, 5), found.result);
		found = VectorInts.findMove(spec(3, 4, 3, 3), hand(2, 6, 6, 6, 7, 7, 7, 10, 11), 0);
		// The lowest true single, 10, is attached; 7 is part of a triple.
		assertEquals("3:6:3+10", text(found.descriptor));
		found = VectorInts.findMove(spec(1, 3, 5), hand(1, 9, 10, 11, 12, 13, 4, 5, 6, 7, 8), 0);
		assertEquals("1:4:5", text(found.descriptor));
		// Only the 17 beats an ace, and taking it does not break the bomb of 5s.
		found = VectorInts.findMove(spec(1, 14, 1), hand(1, 3, 5, 5, 5, 5, 17), 0);
		assertEquals("1:17:1", text(found.descriptor));
		// No single is above 14, so the lowest bomb that beats it is played. The 13 and 3 remain.
		found = VectorInts.findMove(spec(1, 14, 1), hand(1, 3, 5, 5, 5, 5, 13), 0);
		assertEquals("5:5:4", text(found.descriptor));
		assertEquals(ranks(13, 3), found.result);
		// A higher bomb is used before the rocket.
		found = VectorInts.findMove(spec(5, 9, 4), hand(2, 17, 16, 10, 10, 10, 10, 3), 0);
		assertEquals("5:10:4", text(found.descriptor));
		found = VectorInts.findMove(spec(5, 10, 4), hand(2, 17, 16, 3), 0);
		assertEquals("6:16:2", text(found.descriptor));
		assertNull(VectorInts.findMove(spec(6, 16, 2), hand(1, 15, 15, 15, 15), 0));
		// Nothing beats the rocket, and no pair above 14 exists, so both calls pass.
		assertNull(VectorInts.findMove(spec(2, 14, 2), hand(1, 13, 13, 15, 16), 0));
	}

	@Test
	public void aFarmerLetsItsPartnerPlayStand() throws Exception {
		Host.home();
		// Seat 1 is the dealer. Farmer seat 2 passes over its partner seat 0, but answers the
		// dealer. The dealer answers anyone.
		LandlordCanvas.instance.dealer = 1;
		assertNull(VectorInts.findMove(spec(1, 3, 1), hand(2, 15, 9), 0));
		assertEquals("1:9:1", text(VectorInts.findMove(spec(1, 3, 1), hand(2, 15, 9), 1).descriptor));
		assertEquals("1:9:1", text(VectorInts.findMove(spec(1, 3, 1), hand(1, 15, 9), 2).descriptor));
	}

	@Test
	public void dealGivesFiftyFourCardsAndBidsFromEachHand() throws Exception {
		Host.home();
		// shuffleDeck fills seat 0 and the three pendingCards. dealTo sorts seats 1 and 2 and sets
		// their bids, so only those two seats are checked for order and bid.
		VectorInts.shuffleDeck();
		VectorInts.dealTo(1);
		VectorInts.dealTo(2);
		Vector cards = new Vector();
		for (int seat = 0; seat < 3; seat++) {
			CardHand hand = LandlordCanvas.seats[seat];
			assertEquals(17, hand.ranks.size());
			int strength = 0;
			for (int i = 0; i < 17; i++) {
				int rank = VectorInts.intAt(hand.ranks, i);
				cards.addElement(Integer.valueOf(VectorInts.intAt(hand.suits, i) * 100 + rank));
				// A 15 adds 1 and each joker adds 2; each four-of-a-kind rank adds 2 below.
				strength += rank == 15 ? 1 : rank > 15 ? 2 : 0;
				if (seat > 0 && i > 0) {
					assertTrue(rank <= VectorInts.intAt(hand.ranks, i - 1));
				}
			}
			if (seat > 0) {
				PatternAnalyzer groups = new PatternAnalyzer(null, hand.ranks);
				groups.update();
				for (int i = 0; i < groups.ranksByCount[4].size(); i++) {
					strength += 2;
				}
				int bid = strength >= 7 ? 3 : strength >= 5 ? 2 : strength >= 3 ? 1 : -1;
				assertEquals(bid, hand.bid);
			}
		}
		for (int i = 0; i < 3; i++) {
			cards.addElement(Integer.valueOf(LandlordCanvas.pendingCards[i]));
		}
		// Each of the 52 suited cards must be removed exactly once. The two cards left are the
		// jokers, suit 4, making 54.
		for (int suit = 0; suit < 4; suit++) {
			for (int rank = 3; rank <= 15; rank++) {
				assertTrue(cards.removeElement(Integer.valueOf(suit * 100 + rank)));
			}
		}
		assertEquals(ranks(416, 417), sorted(cards));
	}

	/**
	 * Sorts by Integer's natural order, so the jokers compare as 416 then 417.
	 */
	private static Vector sorted(Vector v) {
		Object[] a = v.toArray();
		java.util.Arrays.sort(a);
		return new Vector(java.util.Arrays.asList(a));
	}
}
