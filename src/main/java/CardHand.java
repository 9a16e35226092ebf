/*
 * Holds one seat's cards as parallel rank and suit vectors and paints that seat on the shared
 * LandlordCanvas. It draws the bottom seat's face-up fan with lifted selections and a hover
 * marker, the side seats' face-down piles, and the cards a seat has laid down. Positions come from
 * LandlordCanvas's static screen size and images, and every face-up card goes through drawCard,
 * which cuts one 25-by-32 cell from a sprite sheet. drawHand also reads the key state and may set
 * the canvas's passRequested flag, so painting and input handling happen in the same pass.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CardHand {
	/**
	 * Card ranks in hand order; suits holds the matching suit at the same position, so the two
	 * vectors must always change together.
	 */
	public Vector ranks = null;

	public Vector suits = null;

	/**
	 * Same table shapes as the ones PatternAnalyzer fills; in this class they are only allocated
	 * empty.
	 */
	public Vector[] ranksByCount = new Vector[6];

	public Vector[] singleRuns = new Vector[8];

	public Vector[] pairRuns = new Vector[8];

	public Vector[] tripleRuns = new Vector[5];

	/**
	 * One-based cursor over the hand: values 1 to ranks.size() point at card hoverIndex-1, any
	 * larger value points at the give-up button, and 0 or less hides the marker.
	 */
	public int hoverIndex = 17;

	/**
	 * Zero-based hand positions of the selected cards, each of which drawHand raises by 6 pixels.
	 */
	public Vector marked = null;

	public Vector extras = null;

	/**
	 * Ranks of the cards this seat has laid down, with their suits in stackSuits at the same
	 * positions; drawStack paints them.
	 */
	public Vector stack = null;

	public Vector stackSuits = null;

	/**
	 * Chooses the layout in drawStack: 0 is centred above the hand, 1 is on the right and 2 is on
	 * the left; the side piles test dealer against 1 and 2 in the same way.
	 */
	public int seatIndex = 0;

	public long roundScore = 0;

	public int bid = -1;
	private LandlordCanvas game;

	/**
	 * 
	 * 构造函数
	 */

	public CardHand(LandlordCanvas game, int seatIndex) {
		// Every vector starts empty, so the draw methods can call size() on them straight away.
		this.seatIndex = seatIndex;
		this.game = game;
		ranks = new Vector();
		suits = new Vector();

		for (int i = 0; i < ranksByCount.length; i++) {
			ranksByCount[i] = new Vector();
		}

		for (int i = 0; i < singleRuns.length; i++) {
			singleRuns[i] = new Vector();
		}

		for (int i = 0; i < pairRuns.length; i++) {
			pairRuns[i] = new Vector();
		}

		for (int i = 0; i < tripleRuns.length; i++) {
			tripleRuns[i] = new Vector();
		}

		marked = new Vector();
		stack = new Vector();
		stackSuits = new Vector();
		extras = new Vector();
		bid = -1;

		hoverIndex = 17;
	}

	/**
	 * 
	 * 发牌过程中显示各家的前index+1张牌
	 * 
	 * @param graphics
	 *            画笔
	 * 
	 * @param index
	 *            当前发到的牌序号
	 */

	public final void drawRevealed(Graphics graphics, int index) {
		// Centres the fan: cards step 7 pixels and only the last one shows its full 25-pixel
		// width, e.g. 17 cards on a 176-pixel screen give (176 - 112 - 25) / 2 = 19.
		int left = ((LandlordCanvas.screenWidth) - (ranks.size() - 1) * 7 - 25) / 2;
		int top = LandlordCanvas.screenHeight - 32 - 5;
		// The face-up row draws this object's ranks and suits, but its bound comes from the hand
		// size of seats[0].
		if (index < LandlordCanvas.seats[0].ranks.size()) {
			for (int i = 0; i <= index; i++) {
				drawCard(graphics, left + i * 7, top, VectorInts.intAt(ranks, i),
						VectorInts.intAt(suits, i), LandlordCanvas.cardImage);
			}
		}
		// Vertical step between face-down cards in the side piles: one eighteenth of the height
		// that is left after 150 pixels.
		int div = (LandlordCanvas.screenHeight - 150) / 18;
		if (index < LandlordCanvas.seats[2].ranks.size()) {
			for (int i = 0; i <= index; i++) {
				int x = 0;
				int y = 43 + i * (div);
				graphics.setClip(x, y, 25, 32);
				graphics.drawImage(LandlordCanvas.smallCardImage, x, y, Graphics.TOP | Graphics.LEFT);
			}
		} else {
			// Once index passes that seat's card count, the full centred pile is drawn instead,
			// along with its landlord badge.
			LandlordCanvas.seats[2].drawLeftPile(graphics);
		}

		int x1 = LandlordCanvas.screenWidth - 25;
		if (index < LandlordCanvas.seats[1].ranks.size()) {
			// The right pile fills from its lowest slot upward, visiting slots size-1 down to
			// size-index; with 17 cards and index 3 that is slots 16, 15 and 14.
			for (int i = LandlordCanvas.seats[1].ranks.size() - 1; i > LandlordCanvas.seats[1].ranks
					.size()
					- 1 - index; i--) {
				int x = x1;
				int y = 43 + i * (div);
				graphics.setClip(x, y, 25, 32);
				graphics.drawImage(LandlordCanvas.smallCardImage, x, y, Graphics.TOP | Graphics.LEFT);
			}
		} else {
			LandlordCanvas.seats[1].drawRightPile(graphics);
		}

	}

	/**
	 * 
	 * 画自己的REMAIN CARDS
	 * 
	 * @param graphics
	 */

	public final void drawHand(Graphics graphics) {
		int left = ((LandlordCanvas.screenWidth) - (ranks.size() - 1) * 7 - 25) / 2;
		int top = LandlordCanvas.screenHeight - 32 - 5;

		int x;
		int y;
		for (int i = 0; i < ranks.size(); i++) {
			x = left + i * 7;
			y = top;
			for (int j = 0; j < marked.size(); j++) {
				if (i == VectorInts.intAt(marked, j)) {
					y -= 6;
				}
			}

			int rank = VectorInts.intAt(ranks, i);
			int suit = VectorInts.intAt(suits, i);

			drawCard(graphics, x, y, rank, suit, LandlordCanvas.cardImage);
		}

		if (hoverIndex > 0 && hoverIndex <= ranks.size()) {
			// Centres the marker on the 7-pixel visible strip of card hoverIndex-1, and lifts it
			// along with that card when the card is selected.
			x = left + (hoverIndex - 1) * 7
					+ (7 - LandlordCanvas.markerImage.getWidth()) / 2;
			y = top - LandlordCanvas.markerImage.getHeight() / 2;
			for (int i = 0; i < marked.size(); i++) {
				if ((hoverIndex - 1) == VectorInts.intAt(marked, i)) {
					y -= 6;
					break;
				}
			}
			graphics.setClip(x, y, LandlordCanvas.markerImage.getWidth(),
					LandlordCanvas.markerImage.getHeight());
			graphics.drawImage(LandlordCanvas.markerImage, x, y, Graphics.TOP | Graphics.LEFT);
		}

		// The give-up button is shown outside gameState 16; the clip is reset first because
		// drawCard left it framing the last card.
		if (game.gameState != 16) {
			graphics.setClip(0, 0, LandlordCanvas.screenWidth
					, LandlordCanvas.screenHeight);
			graphics.drawImage(LandlordCanvas.giveupImage, 2,
					LandlordCanvas.screenHeight - 32 - 29, Graphics.TOP | Graphics.LEFT);
			// A press in key slot 8 passes only when lastSeat is not 0, and then moves the cursor
			// onto the button; the keys are cleared either way, so the press is always consumed.
			if (LandlordCanvas.keyState[8] == 1) {
				if (game.lastSeat != 0) {
					game.passRequested = true;
					hoverIndex = (ranks.size() + 1);
					System.out.println(hoverIndex);

				}
				LandlordCanvas.clearKeys();
			}
		}

		// Any cursor past the last card, such as the one a pass sets, draws the marker centred
		// over the give-up button.
		if (hoverIndex > ranks.size()) {
			x = 2 + LandlordCanvas.giveupImage.getWidth() / 2
					- LandlordCanvas.markerImage.getWidth() / 2;
			y = LandlordCanvas.screenHeight - 32 - 29
					- LandlordCanvas.markerImage.getHeight() / 2;
			graphics.setClip(x, y, LandlordCanvas.markerImage.getWidth(),
					LandlordCanvas.markerImage.getHeight());
			graphics.drawImage(LandlordCanvas.markerImage, x, y, Graphics.TOP | Graphics.LEFT);
		}
	}

	/**
	 * 
	 * 按座位位置画牌堆
	 * 
	 * @param graphics
	 */

	public final void drawStack(Graphics graphics) {
		int x = 0;
		int y = 0;

		switch (seatIndex) {
		case 0:
			// The bottom seat's cards are centred using stack.size()*7, while the right seat's row
			// always ends 42 pixels from the right edge, however many cards it has.
			x = (LandlordCanvas.screenWidth - stack.size() * 7) / 2;
			y = LandlordCanvas.screenHeight-32 * 2 - 20;
			break;

		case 1:
			x = LandlordCanvas.screenWidth - 32 - 10 - (stack.size() - 1)
					* 7 - 25;
			y = 41;
			break;

		case 2:
			x = 42;
			y = 89;
			break;

		}

		for (int i = 0; i < stack.size(); i++) {
			drawCard(graphics, x + i * 7, y, VectorInts.intAt(stack, i), VectorInts
					.intAt(stackSuits, i), LandlordCanvas.cardImage);
		}
	}

	/**
	 * 
	 * 画纸牌
	 * 
	 * @param graphics
	 * @param x
	 *            左上角x
	 * @param y
	 *            左上角y
	 * @param rank
	 *            card point
	 * @param suit
	 *            card suit
	 * @param cardImage
	 *            card image
	 */
	private static void drawCard(Graphics graphics, int x, int y, int rank,
			int suit, Image cardImage) {
		graphics.setClip(x, y, 25, 32);
		// Ranks 16 and 17 map to 3 and 4, so they share the first two sheet columns with those
		// ranks, and the suit row decides which picture shows.
		if (rank == 16 || rank == 17) {
			rank -= 13;
		}
		// Shifts the sheet so the wanted cell lands under the clip, with columns 25 pixels wide
		// and rows 32 high; e.g. rank 10, suit 2 draws the sheet at (x-175, y-64).
		graphics.drawImage(cardImage, x - (rank - 3) * 25, y - (suit << 5), Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * 
	 * 画位于右边的剩牌
	 * 
	 * @param g
	 */

	public final void drawRightPile(Graphics g) {
		int x = LandlordCanvas.screenWidth - 25;
		int div = (LandlordCanvas.screenHeight - 150) / 18;
		// Centres the pile on 18 slots: with 12 cards and div 6, top = 43 + 6*6/2 = 61.
		int top = 43 + (18 - ranks.size()) * (div) / 2;
		// Painted from the bottom slot upward, so each higher card covers the one below it;
		// drawLeftPile paints in the opposite order.
		for (int i = ranks.size() - 1; i >= 0; i--) {
			g.setClip(x, top + div * i, 25, 32);
			g.drawImage(LandlordCanvas.smallCardImage, x, top + div * i, Graphics.TOP | Graphics.LEFT);
		}
		if (game.dealer == 1) {
			// The clip still frames the last card, so it is widened to the whole screen before the
			// badge is drawn.
			g.setClip(0, 0, LandlordCanvas.screenWidth
					, LandlordCanvas.screenHeight);
			g.drawImage(LandlordCanvas.dizhuImage, LandlordCanvas.screenWidth
					- LandlordCanvas.dizhuImage.getWidth(), 24, Graphics.TOP | Graphics.LEFT);
		}
	}

	/**
	 * 
	 * 画位于左边的剩牌
	 * 
	 * @param graphics
	 */

	public final void drawLeftPile(Graphics graphics) {
		int div = (LandlordCanvas.screenHeight - 150) / 18;
		int top = 43 + (18 - ranks.size()) * div / 2;
		for (int i = 0; i < ranks.size(); i++) {
			graphics.setClip(0, top + div * i, 25, 32);
			graphics.drawImage(LandlordCanvas.smallCardImage, 0, top + div * i,
					Graphics.TOP | Graphics.LEFT);
		}
		if (game.dealer == 2) {
			graphics.setClip(0, 0, LandlordCanvas.screenWidth
					, LandlordCanvas.screenHeight);
			graphics.drawImage(LandlordCanvas.dizhuImage, 0, 24, Graphics.TOP | Graphics.LEFT);
		}
	}
}
