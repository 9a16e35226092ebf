/*
 * Tests the card table by driving LandlordCanvas through Host key presses and reading its fields,
 * directly or through Host.get and Host.object. Setup brings each test to a new hand on screen 3
 * and keeps the canvas in a shared slot that state() and restart() read. The tests cover bidding,
 * marking and playing cards, computer replies, hand scoring, pause, the in-game menu, and quitting
 * with saves that restart() loads back from the record stores.
 */
import static org.junit.Assert.assertEquals;

import java.util.Vector;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

/** The card table: bidding, play, the end of a hand, the in-game menu and the pause. */
public class TableTest {
	/**
	 * Filled by setup from LandlordCanvas.instance before every test, so state() and restart()
	 * must not run before setup.
	 */
	private static final LandlordCanvas[] game = new LandlordCanvas[1];

	@Before
	public void atTheBidBar() throws Exception {
		Host.home();
		game[0] = LandlordCanvas.instance;
		// If a previous test left the game off screen 3, a table is opened with argument 0;
		// otherwise only a new hand is dealt.
		if (Host.get("screenState") != 3) {
			Host.table(0);
		} else {
			Host.newHand();
		}
	}

	private static int state() {
		return game[0].gameState;
	}

	/**
	 * Returns the seat's ranks field itself, so later reads see the plays made since.
	 */
	private static Vector cards(int seat) {
		return LandlordCanvas.seats[seat].ranks;
	}

	@Test
	public void highestBidIsLandlordTiesGoToTheLowerSeat() throws Exception {
		// Both computer seats are preset to bid 2 before the human's bid of 2, and the test
		// expects seat 1 as landlord at level 2.
		Host.between(() -> {
			LandlordCanvas.seats[1].bid = 2;
			LandlordCanvas.seats[2].bid = 2;
			return true;
		});
		Host.bid(2);
		assertEquals(1, game[0].dealer);
		assertEquals(2, Host.get("bidLevel"));
		assertEquals(20, cards(1).size());
		// Worked number: 17 dealt cards plus the 3 pending ones make 20, and slots 17 to 19 must
		// hold each pending card modulo 100, in order.
		for (int i = 0; i < 3; i++) {
			assertEquals(LandlordCanvas.pendingCards[i] % 100, VectorInts.intAt(cards(1), 17 + i));
		}
		Host.newHand();
		// Second round: both computer seats are set to -1 and the human bids 3; the asserts expect
		// seat 1 at level 1.
		Host.between(() -> {
			LandlordCanvas.seats[1].bid = -1;
			LandlordCanvas.seats[2].bid = -1;
			return true;
		});
		Host.bid(3);
		assertEquals(1, game[0].dealer);
		assertEquals(1, Host.get("bidLevel"));
	}

	@Test
	public void humanRaisesLowersAndPlaysOnlyAPatternThatBeats() throws Exception {
		Host.bid(0);
		assertEquals(0, game[0].dealer);
		Host.waitFor(() -> state() == 1);
		Host.deal(0, 9, 9, 5, 4, 3);
		CardHand me = LandlordCanvas.seats[0];
		Host.press(Host.UP, () -> me.marked.size() == 1);
		Host.press(Host.DOWN, () -> me.marked.size() == 0);
		Host.press(Host.LEFT, () -> me.hoverIndex == 5);
		Host.press(Host.UP, () -> me.marked.size() == 1);
		Host.press(Host.LEFT, () -> me.hoverIndex == 4);
		Host.press(Host.UP, () -> me.marked.size() == 2);
		// FIRE with the cards at hover 5 and 4 marked only clears the marks: the state stays 1 and
		// all five cards remain, so nothing was played.
		Host.press(Host.FIRE, () -> me.marked.size() == 0);
		assertEquals(1, state());
		assertEquals(5, cards(0).size());
		Host.press(Host.RIGHT, () -> me.hoverIndex == 5);
		Host.press(Host.RIGHT, () -> me.hoverIndex == 1);
		Host.press(Host.UP, () -> me.marked.size() == 1);
		Host.press(Host.RIGHT, () -> me.hoverIndex == 2);
		Host.press(Host.UP, () -> me.marked.size() == 2);
		// Key '3' plays the cards marked at hover 1 and 2: the two 9s move to the stack, 5, 4 and
		// 3 stay in the hand, and lastHand must read 2:9:2.
		Host.press('3', () -> state() != 1);
		assertEquals(RulesTest.ranks(9, 9), me.stack);
		assertEquals(RulesTest.ranks(5, 4, 3), cards(0));
		assertEquals("2:9:2", RulesTest.text((PatternSpec) Host.object("lastHand")));
	}

	@Test
	public void computersFollowPassAndBombAndTheHumanPassesWithOne() throws Exception {
		Host.bid(0);
		Host.waitFor(() -> state() == 1);
		Host.deal(0, 15, 3, 3);
		Host.deal(1, 5, 5, 5, 5, 4);
		Host.deal(2, 14, 6);
		CardHand me = LandlordCanvas.seats[0];
		Host.press(Host.UP, () -> me.marked.size() == 1);
		Host.press(Host.FIRE, () -> state() != 1);
		// At state 4, seat 1 has answered with four 5s, the multiplier is 2, and seat 2's empty
		// stack shows that it passed.
		Host.waitFor(() -> state() == 4);
		assertEquals(RulesTest.ranks(5, 5, 5, 5), LandlordCanvas.seats[1].stack);
		assertEquals(2, Host.get("multiplier"));
		assertEquals(0, LandlordCanvas.seats[2].stack.size());
		Host.waitFor(() -> state() == 1);
		// Key '1' leads to state 10 without a play; seat 1 then plays its last card, the 4, and
		// the hand ends at state 13.
		Host.press('1', () -> state() == 10);
		Host.waitFor(() -> state() == 13);
		assertEquals(RulesTest.ranks(4), LandlordCanvas.seats[1].stack);
	}

	@Test
	public void handEndsWithTheResultAndAnyKeyDealsTheNext() throws Exception {
		Host.bid(0);
		Host.waitFor(() -> state() == 1);
		Host.deal(0, 7);
		int total = Host.get("score");
		Host.press(Host.UP, () -> LandlordCanvas.seats[0].marked.size() == 1);
		Host.press(Host.FIRE, () -> state() == 13);
		Host.press(Host.FIRE, () -> state() == 11);
		// Worked number: as the winning landlord, seat 0 gains 6 while each other seat loses 3, so
		// the round sums to 0 and the total rises by 6.
		assertEquals(6, LandlordCanvas.seats[0].roundScore);
		assertEquals(-3, LandlordCanvas.seats[1].roundScore);
		assertEquals(-3, LandlordCanvas.seats[2].roundScore);
		Host.waitFor(() -> Host.get("scoreDone") == 1);
		assertEquals(total + 6, Host.get("score"));
		// Key '0' passes through state 8 or 9, either of which is accepted, on the way to the next
		// hand's state 16.
		Host.press('0', () -> state() == 8 || state() == 9);
		Host.waitFor(() -> state() == 16);
	}

	@Test
	public void pauseStopsTheMusicAndResumesTheHand() throws Exception {
		// Volume 10 lets the background music play, and the private playing field of the
		// MidiPlayer, read by reflection, shows whether it is running.
		LandlordCanvas.volumeLevel = 10;
		Object music = Host.object("bgm");
		java.lang.reflect.Field playing = MidiPlayer.class.getDeclaredField("playing");
		playing.setAccessible(true);
		Host.press(Host.SOFT_RIGHT, () -> Host.get("screenState") == 54);
		assertEquals(Boolean.FALSE, playing.get(music));
		Host.press(Host.SOFT_RIGHT, () -> Host.get("screenState") == 3);
		assertEquals(Boolean.TRUE, playing.get(music));
		assertEquals(16, state());
		LandlordCanvas.volumeLevel = 0;
	}

	@Test
	public void inGameMenuOpensHelpSoundAndResumes() throws Exception {
		// Screen 7 is the in-game menu: entries 1 and 2 open screens 104 and 10, SOFT_RIGHT
		// returns from each, and entry 0 resumes the table at state 16.
		Host.press(Host.SOFT_LEFT, () -> Host.get("screenState") == 7);
		Host.press(Host.DOWN, () -> Host.get("mainMenuIndex") == 1);
		Host.press(Host.FIRE, () -> Host.get("screenState") == 104);
		Host.press(Host.SOFT_RIGHT, () -> Host.get("screenState") == 7);
		Host.press(Host.DOWN, () -> Host.get("mainMenuIndex") == 2);
		Host.press(Host.FIRE, () -> Host.get("screenState") == 10);
		Host.press(Host.SOFT_RIGHT, () -> Host.get("screenState") == 7);
		Host.press(Host.UP, () -> Host.get("mainMenuIndex") == 1);
		Host.press(Host.UP, () -> Host.get("mainMenuIndex") == 0);
		Host.press(Host.FIRE, () -> Host.get("screenState") == 3);
		assertEquals(16, state());
	}

	/** Loads the saves again into emptied tables, as the constructor of a restarted game does. */
	private static void restart() throws Exception {
		// Zeroed arrays and a new SaveData mean that any value read after the loaders run came
		// from the record stores.
		Host.set("topScores", new int[5]);
		Host.set("topNames", new int[3][5]);
		Host.set("itemCounts", new int[10]);
		Host.set("saveData", new SaveData());
		for (String loader : new String[] { "loadScoreStore", "loadHighScores" }) {
			java.lang.reflect.Method load = LandlordCanvas.class.getDeclaredMethod(loader);
			load.setAccessible(true);
			load.invoke(game[0]);
		}
	}

	@Test
	public void quitWithATopFiveTotalAsksForThreeLettersAndSavesTheBoardAndItems() throws Exception {
		// A total of 40 and three of item 6 are set so that both can be checked again after
		// restart().
		Host.set("score", Integer.valueOf(40));
		((int[]) Host.object("itemCounts"))[6] = 3;
		Host.press(Host.SOFT_LEFT, () -> Host.get("screenState") == 7);
		// UP from entry 0 lands on entry 3, which opens screen 153; SOFT_RIGHT backs out to the
		// menu and SOFT_LEFT confirms the quit.
		Host.press(Host.UP, () -> Host.get("mainMenuIndex") == 3);
		Host.press(Host.FIRE, () -> Host.get("screenState") == 153);
		Host.press(Host.SOFT_RIGHT, () -> Host.get("screenState") == 7);
		Host.press(Host.FIRE, () -> Host.get("screenState") == 153);
		Host.press(Host.SOFT_LEFT, () -> Host.get("screenState") == 101);
		Host.press(Host.RIGHT, () -> Host.get("letterIndex") == 1);
		// Letters are indices: RIGHT picks 1 for the first, LEFT gives 25 for the second, and the
		// third is confirmed unchanged at 0.
		Host.press(Host.FIRE, () -> Host.get("firstLetterDone") == 1);
		Host.press(Host.LEFT, () -> Host.get("letterIndex") == 25);
		Host.press(Host.FIRE, () -> Host.get("secondLetterDone") == 1);
		Host.press(Host.FIRE, () -> Host.get("nameEntry") == 0);
		// The first index is the letter position and the second the board slot; slot 0 holds the
		// new entry, as topScores[0] does.
		int[][] names = (int[][]) Host.object("topNames");
		assertEquals(1, names[0][0]);
		assertEquals(25, names[1][0]);
		assertEquals(0, names[2][0]);
		assertEquals(40, ((int[]) Host.object("topScores"))[0]);
		Host.press(Host.SOFT_RIGHT, () -> Host.get("screenState") == 2);
		restart();
		names = (int[][]) Host.object("topNames");
		assertEquals(1, names[0][0]);
		assertEquals(25, names[1][0]);
		assertEquals(40, ((int[]) Host.object("topScores"))[0]);
		assertEquals(3, ((int[]) Host.object("itemCounts"))[6]);
	}

	@Test
	public void quitWithoutATopFiveTotalGoesHomeAndSavesTheItems() throws Exception {
		Host.set("score", Integer.valueOf(-5));
		((int[]) Host.object("itemCounts"))[6] = 2;
		Host.press(Host.SOFT_LEFT, () -> Host.get("screenState") == 7);
		Host.press(Host.UP, () -> Host.get("mainMenuIndex") == 3);
		Host.press(Host.FIRE, () -> Host.get("screenState") == 153);
		// At -5 the total misses the board, so confirming the quit goes straight to screen 2 with
		// no name entry.
		Host.press(Host.SOFT_LEFT, () -> Host.get("screenState") == 2);
		// The dizhu3 store must hold 10 records, as many as itemCounts has slots.
		RecordStore store = RecordStore.openRecordStore("dizhu3", false);
		assertEquals(10, store.getNumRecords());
		store.closeRecordStore();
		restart();
		assertEquals(2, ((int[]) Host.object("itemCounts"))[6]);
	}
}
