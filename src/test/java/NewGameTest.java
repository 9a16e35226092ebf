/*
 * Drives a new game from home to the table: intro (111), then screen 50, then 51 and 53, then the
 * table (3). It also checks a new hand being dealt card by card. Both tests share the one running
 * MIDlet, so the deal test only goes to the table when it is not there already.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** New game (home entry 0) up to the table, and the deal. */
public class NewGameTest {
	@Test
	public void introModeAndCharacterSelectLeadToTheTable() throws Exception {
		Host.home();
		Host.open(0, 111);
		// The intro scrolls on its own, so helpScrollY falls with no key held.
		int y = Host.get("helpScrollY");
		Host.waitFor(() -> Host.get("helpScrollY") < y);
		Host.press(Host.SOFT_RIGHT, () -> Host.get("screenState") == 50);
		int x = Host.get("textX");
		Host.waitFor(() -> Host.get("textX") < x);
		Host.press(Host.FIRE, () -> Host.get("screenState") == 51);
		assertEquals(1, Host.get("modeSelect"));
		// LEFT leaves menuIndex at 5, and at the table that choice shows up as playerRole 5.
		Host.press(Host.LEFT, () -> Host.get("menuIndex") == 5);
		Host.press(Host.FIRE, () -> Host.get("screenState") == 53);
		Host.waitFor(() -> Host.get("loadingStep") == 20);
		Host.waitFor(() -> Host.get("screenState") == 3);
		int me = Host.get("playerRole"), seat1 = Host.get("seat1Role"), seat2 = Host.get("seat2Role");
		assertEquals(5, me);
		// The two computer seats get roles from 0 to 5 that differ from the player's and from each
		// other.
		assertTrue(seat1 != me && seat2 != me && seat1 != seat2);
		assertTrue(seat1 >= 0 && seat1 <= 5 && seat2 >= 0 && seat2 <= 5);
	}

	@Test
	public void dealShowsTheShuffleTheDealLineAndTheCardsOneByOne() throws Exception {
		Host.home();
		if (Host.get("screenState") != 3) {
			Host.table(0);
		}
		// resetGame shows the shuffle message (8), then goes to 9, to dealing (2), and to the bid
		// bar (16).
		Host.reset();
		Host.waitFor(() -> LandlordCanvas.instance.gameState == 9);
		Host.waitFor(() -> LandlordCanvas.instance.gameState == 2);
		// one more of seat 0's cards shows every dealInterval frames
		Host.waitFor(() -> Host.get("dealTick") / Host.get("dealInterval") == 8);
		assertEquals(2, LandlordCanvas.instance.gameState);
		Host.waitFor(() -> LandlordCanvas.instance.gameState == 16);
		for (int seat = 0; seat < 3; seat++) {
			assertEquals(17, LandlordCanvas.seats[seat].ranks.size());
		}
	}
}
