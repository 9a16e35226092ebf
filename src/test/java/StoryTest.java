/*
 * Plays one story-mode run through Host key presses. It enters the mode select and checks that
 * FIRE on the second entry stays on the selection screen. It then starts with the first entry,
 * wins a one-card hand, and checks that the new total unlocks level 1 and is stored.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** Story mode: only unlocked characters, and a high enough total unlocks the next one. */
public class StoryTest {
	@Test
	public void lockedCharactersIgnoreFireAndATotalAboveTheStepUnlocksTheNext() throws Exception {
		Host.home();
		Host.open(0, 111);
		Host.press(Host.SOFT_RIGHT, () -> Host.get("screenState") == 50);
		Host.press(Host.RIGHT, () -> Host.get("menuIndex") == 1);
		Host.press(Host.FIRE, () -> Host.get("screenState") == 52);
		assertEquals(2, Host.get("modeSelect"));
		Host.press(Host.RIGHT, () -> Host.get("menuIndex") == 1);
		// tap is given no condition, so the assert after it shows that FIRE on entry 1 left the
		// screen at 52 and started nothing.
		Host.tap(Host.FIRE);
		assertEquals(52, Host.get("screenState"));
		Host.press(Host.LEFT, () -> Host.get("menuIndex") == 0);
		Host.press(Host.FIRE, () -> Host.get("screenState") == 53);
		Host.waitFor(() -> Host.get("screenState") == 3 && LandlordCanvas.instance.gameState == 16);

		Host.bid(0);
		Host.waitFor(() -> LandlordCanvas.instance.gameState == 1);
		Host.deal(0, 7);
		// Worked number: the total starts at 5 and the won hand adds 6, giving 11, which must be
		// enough to set unlockedLevel to 1.
		Host.set("score", Integer.valueOf(5));
		Host.press(Host.UP, () -> LandlordCanvas.seats[0].marked.size() == 1);
		Host.press(Host.FIRE, () -> LandlordCanvas.instance.gameState == 13);
		Host.press(Host.FIRE, () -> Host.get("scoreDone") == 1);
		assertEquals(11, Host.get("score"));
		assertEquals(1, Host.get("unlockedLevel"));
		Host.press(Host.FIRE, () -> Host.get("screenState") == 56);
		// The unlock is also written out: record 1 of the levelddz store must hold 1 in its first
		// byte.
		RecordStore store = RecordStore.openRecordStore("levelddz", false);
		assertEquals(1, store.getRecord(1)[0]);
		store.closeRecordStore();
		Host.press(Host.FIRE, () -> Host.get("screenState") == 3);
		Host.waitFor(() -> LandlordCanvas.instance.gameState == 16);
	}
}
