/**
 * One pattern of cards on the table. kind 1 to 3 are count cards in count/kind groups of kind
 * cards each, in a row from base (singles, pairs, triples); 4 is four of base with attached cards,
 * 5 the bomb, 6 the rocket; 0 is nothing on the table. Attached cards are in extraValues, one
 * entry a card.
 */
public final class PatternSpec {
	public int kind;

	public int base;

	public int count;

	public int extraCount = 0;

	public int[] extraValues = null;

	/**
	 * Equal to kind, so across kinds only the bomb (5) and the rocket (6) outrank anything; beats
	 * reads it for nothing else.
	 */
	public int strength;

	public PatternSpec(int kind, int base, int count) {
		this.kind = kind;
		this.base = base;
		this.count = count;
		// The bomb (5) and the rocket (6) rank above every other kind.
		strength = kind;
	}
}
