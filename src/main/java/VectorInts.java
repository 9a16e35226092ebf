import java.util.Random;
import java.util.Vector;

/**
 * The card rules, the deal and the computer players. A card is suit * 100 + rank: ranks 3 to 15
 * (15 the 2), 16 and 17 the jokers, whose suit is 4. Hands are parallel Vectors of Integer.
 */
public final class VectorInts {
	/* the shortest run of singles, pairs and triples */
	private static final int[] MIN_RUN = { 0, 5, 3, 2 };

	private static Random random = new Random();

	private static int[] deck = new int[54];

	/**
	 * 
	 * 取出vector里的第index个int
	 */
	public static int intAt(Vector v, int index) {
		return ((Integer) v.elementAt(index)).intValue();
	}

	/**
	 * 
	 * 随机数, low and high included
	 */
	public static int randomInt(int low, int high) {
		return low + random.nextInt(high - low + 1);
	}

	/**
	 * 
	 * 洗牌: seat 0 gets the first 17 cards and pendingCards the last three
	 */
	public static void shuffleDeck() {
		for (int i = 0; i < 52; i++) {
			// Four suits of 13 ranks: i = 14 gives 1 * 100 + 14 % 13 + 3 = 104, the 4 of suit 1.
			deck[i] = (i / 13) * 100 + i % 13 + 3;
		}
		deck[52] = 416;
		deck[53] = 417;
		for (int i = deck.length - 1; i > 0; i--) {
			int j = randomInt(0, i);
			int card = deck[i];
			deck[i] = deck[j];
			deck[j] = card;
		}
		// Seat 0 takes deck[0..16]; dealTo gives seats 1 and 2 deck[17..33] and deck[34..50],
		// leaving these three.
		deal(LandlordCanvas.seats[0], 0);
		for (int i = 0; i < 3; i++) {
			LandlordCanvas.pendingCards[i] = deck[51 + i];
		}
	}

	/**
	 * 
	 * 电脑拿牌并叫分: jokers count 2, 2s 1 and bombs 2 towards the bid
	 */
	public static void dealTo(int seat) {
		CardHand hand = LandlordCanvas.seats[seat];
		deal(hand, seat);
		int[] cnt = countRanks(hand);
		// Example: both jokers, one 2 and no bomb give 1 + 2 * 2 = 5, a bid of 2.
		int strength = cnt[15] + 2 * (cnt[16] + cnt[17]);
		for (int r = 3; r < 16; r++) {
			if (cnt[r] == 4) {
				strength += 2;
			}
		}
		hand.bid = strength >= 7 ? 3 : strength >= 5 ? 2 : strength >= 3 ? 1 : -1;
	}

	private static void deal(CardHand hand, int seat) {
		hand.ranks.removeAllElements();
		hand.suits.removeAllElements();
		for (int i = seat * 17; i < seat * 17 + 17; i++) {
			addCard(hand, deck[i]);
		}
	}

	/**
	 * 
	 * 理牌: highest rank first, each suit moving with its rank
	 */
	public static void sortSeat(CardHand seat) {
		for (int i = 1; i < seat.ranks.size(); i++) {
			int rank = intAt(seat.ranks, i);
			int j = i;
			// Stops at the first earlier rank that is not lower, so equal ranks keep their order.
			while (j > 0 && intAt(seat.ranks, j - 1) < rank) {
				j--;
			}
			if (j < i) {
				// Inserting at j pushes the moved element to i + 1, which is then removed; suits
				// take the same two steps to stay parallel.
				seat.ranks.insertElementAt(seat.ranks.elementAt(i), j);
				seat.ranks.removeElementAt(i + 1);
				seat.suits.insertElementAt(seat.suits.elementAt(i), j);
				seat.suits.removeElementAt(i + 1);
			}
		}
	}

	public static void addCard(CardHand seat, int card) {
		seat.ranks.addElement(new Integer(card % 100));
		seat.suits.addElement(new Integer(card / 100));
	}

	/**
	 * 
	 * 牌型判断: the pattern the ranks form, in any order, or null
	 */
	public static PatternSpec classify(Vector ranks) {
		int n = ranks.size();
		int[] cnt = new int[18];
		for (int i = 0; i < n; i++) {
			cnt[intAt(ranks, i)]++;
		}
		if (n == 2 && cnt[16] == 1 && cnt[17] == 1) {
			return new PatternSpec(6, 16, 2);
		}
		// Four of a rank alone is the bomb; with two more cards, two singles; with four, two pairs.
		for (int r = 15; r >= 3; r--) {
			// Highest bomb rank first; n / 4 is 1 for two singles and 2 for two pairs, and the
			// bomb leaves rest empty.
			if (cnt[r] == 4 && (n == 4 || n == 6 || n == 8)) {
				cnt[r] = 0;
				return attach(new PatternSpec(n == 4 ? 5 : 4, r, 4), cnt, n / 4);
			}
		}
		// Runs of singles, pairs or triples, the triples bare or with a single or a pair each.
		for (int w = 1; w <= 3; w++) {
			for (int per = 0; per <= (w == 3 ? 2 : 0); per++) {
				int len = n / (w + per);
				// len is the number of groups; the cards must split into them exactly, and a run
				// needs MIN_RUN[w] groups.
				if (len == 0 || len * (w + per) != n || (len > 1 && len < MIN_RUN[w])) {
					continue;
				}
				// A run ends at the ace at most, so b <= 15 - len; one group may be any rank up to
				// 17. Higher bases go first.
				for (int b = (len > 1 ? 15 : 18) - len; b >= 3; b--) {
					int[] rest = new int[18];
					int i = 0;
					for (int r = 3; r < 18; r++) {
						rest[r] = cnt[r];
					}
					// Each rank of the run needs exactly w cards.
					while (i < len && cnt[b + i] == w) {
						rest[b + i] = 0;
						i++;
					}
					PatternSpec p = i < len ? null : attach(new PatternSpec(w, b, w * len), rest, per);
					if (p != null) {
						return p;
					}
				}
			}
		}
		return null;
	}

	/* attaches every card of rest to p as singles (per 1) or pairs (per 2); null if that fails */
	private static PatternSpec attach(PatternSpec p, int[] rest, int per) {
		int n = 0;
		for (int r = 3; r < 18; r++) {
			// per 0 allows no leftover card, per 1 any count, per 2 only even counts; the callers
			// fix how many there are.
			if (rest[r] > 0 && (per == 0 || rest[r] % per != 0)) {
				return null;
			}
			n += rest[r];
		}
		p.extraValues = new int[n];
		p.extraCount = n;
		n = 0;
		for (int r = 3; r < 18; r++) {
			for (int i = 0; i < rest[r]; i++) {
				p.extraValues[n++] = r;
			}
		}
		return p;
	}

	/**
	 * 
	 * 比牌: the rocket beats all, a bomb every other pattern and a lower bomb; otherwise only the
	 * same kind, count and number of attached cards with a higher base
	 */
	public static boolean beats(PatternSpec onTable, PatternSpec next) {
		// An empty table takes anything; a bomb or rocket beats any lower strength, and bomb
		// against bomb falls through to the base.
		if (onTable.kind == 0 || (next.strength >= 5 && next.strength > onTable.strength)) {
			return true;
		}
		return next.kind == onTable.kind && next.count == onTable.count
				&& next.extraCount == onTable.extraCount && next.base > onTable.base;
	}

	/* sorts the hand and counts its cards of each rank from PatternAnalyzer's groups */
	private static int[] countRanks(CardHand seat) {
		sortSeat(seat);
		PatternAnalyzer groups = new PatternAnalyzer(null, seat.ranks);
		groups.update();
		int[] cnt = new int[18];
		for (int k = 1; k < 5; k++) {
			for (int i = 0; i < groups.ranksByCount[k].size(); i++) {
				cnt[intAt(groups.ranksByCount[k], i)] = k;
			}
		}
		return cnt;
	}

	/* the counts a play may draw on without breaking a bomb or the rocket */
	private static int[] spare(int[] cnt) {
		int[] spare = new int[18];
		for (int r = 3; r < 18; r++) {
			spare[r] = cnt[r] < 4 ? cnt[r] : 0;
		}
		if (cnt[16] > 0 && cnt[17] > 0) {
			spare[16] = 0;
			spare[17] = 0;
		}
		return spare;
	}

	/* len ranks of kind cards each from base, with len of the other spare singles or pairs (per) */
	private static PatternSpec form(int[] spare, int kind, int base, int len, int per) {
		int[] extras = new int[18];
		int need = per == 0 ? 0 : len;
		for (int i = 0; i < len; i++) {
			if (spare[base + i] < kind) {
				return null;
			}
		}
		// True singles or pairs first, then the lowest larger groups broken up.
		for (int group = per; group < 4 && need > 0; group++) {
			for (int r = 3; r < 18 && need > 0; r++) {
				if ((r < base || r >= base + len) && spare[r] == group) {
					extras[r] = per;
					need--;
				}
			}
		}
		return need > 0 ? null : attach(new PatternSpec(kind, base, kind * len), extras, per);
	}

	/**
	 * 
	 * 电脑出牌: the whole hand where it forms one pattern, else the group of its lowest spare rank,
	 * a run where one starts there; a bomb or the rocket only when nothing else is left
	 */
	public static PatternSpec bestPlay(CardHand seat) {
		int[] cnt = countRanks(seat);
		PatternSpec lead = classify(seat.ranks);
		if (lead != null) {
			return lead;
		}
		int[] spare = spare(cnt);
		for (int r = 3; r < 18; r++) {
			if (spare[r] > 0) {
				int kind = spare[r];
				int len = 1;
				// The run takes the lowest spare rank's count as kind and never reaches the 2
				// (15).
				while (r + len <= 14 && spare[r + len] >= kind) {
					len++;
				}
				if (len < MIN_RUN[kind]) {
					len = 1;
				}
				// A triple takes a spare single where there is one.
				if (kind == 3) {
					lead = form(spare, 3, r, len, 1);
				}
				return lead != null ? lead : form(spare, kind, r, len, 0);
			}
		}
		// Reached only when no rank is spare; the lowest bomb goes before the rocket.
		for (int r = 3; r < 16; r++) {
			if (cnt[r] == 4) {
				return new PatternSpec(5, r, 4);
			}
		}
		return new PatternSpec(6, 16, 2);
	}

	/**
	 * 
	 * 电脑跟牌: the lowest pattern of the table's kind that beats it, else the lowest bomb that does,
	 * else the rocket; null to pass. A farmer lets its partner's play stand.
	 */
	public static PatternAnalyzer findMove(PatternSpec onTable, CardHand seat, int lastSeat) {
		int dealer = LandlordCanvas.instance.dealer;
		// A farmer passes on its partner's play: neither this seat nor the last player is the
		// landlord.
		if (seat.seatIndex != dealer && lastSeat != dealer) {
			return null;
		}
		int[] cnt = countRanks(seat);
		int[] spare = spare(cnt);
		PatternSpec move = null;
		// Only singles, pairs and triples are followed in kind; anything else is met by a bomb or
		// the rocket alone.
		if (onTable.kind >= 1 && onTable.kind <= 3) {
			int len = onTable.count / onTable.kind;
			int per = onTable.extraCount / len;
			for (int b = onTable.base + 1; move == null && b + len <= (len > 1 ? 15 : 18); b++) {
				move = form(spare, onTable.kind, b, len, per);
			}
		}
		for (int r = 3; move == null && r < 16; r++) {
			if (cnt[r] == 4 && beats(onTable, new PatternSpec(5, r, 4))) {
				move = new PatternSpec(5, r, 4);
			}
		}
		if (move == null && cnt[16] > 0 && cnt[17] > 0) {
			move = new PatternSpec(6, 16, 2);
		}
		if (move == null) {
			return null;
		}
		PatternAnalyzer found = new PatternAnalyzer(move, seat.ranks);
		found.update();
		return found;
	}

	/**
	 * 
	 * 出牌: moves the pattern's cards, rank and suit, from the hand to a cleared stack
	 */
	public static void applyPattern(PatternSpec pattern, CardHand seat) {
		int[] need = new int[18];
		// Cards per base rank: 1 for the rocket (16 and 17), 4 for four-with and the bomb, else
		// kind.
		int width = pattern.kind == 6 ? 1 : Math.min(pattern.kind, 4);
		seat.stack.removeAllElements();
		seat.stackSuits.removeAllElements();
		for (int i = 0; i < pattern.count / width; i++) {
			need[pattern.base + i] += width;
		}
		for (int i = 0; pattern.extraValues != null && i < pattern.extraValues.length; i++) {
			need[pattern.extraValues[i]]++;
		}
		for (int i = 0; i < seat.ranks.size();) {
			// need drops below zero on unwanted ranks, which only the > 0 test reads; after a
			// removal i stays, as the next card moves into it.
			if (need[intAt(seat.ranks, i)]-- > 0) {
				seat.stack.addElement(seat.ranks.elementAt(i));
				seat.stackSuits.addElement(seat.suits.elementAt(i));
				seat.ranks.removeElementAt(i);
				seat.suits.removeElementAt(i);
			} else {
				i++;
			}
		}
	}
}
