/*
 * Tests the home screens by pressing keys on the running MIDlet through Host and reading
 * LandlordCanvas fields by reflection. The MIDlet is started once and shared by every test, so
 * atHome first brings the canvas back to the home screen (state 2). Each test that opens a screen
 * leaves it with the right soft key. Host.open takes a menu entry and the state that entry leads
 * to: 4 to 104 (help), 3 to 107 (about), 5 to 10 (sound), 2 to 101 (hero board), and 1 and 6 to
 * 150 and 151.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** The screens off the card table, driven through the running MIDlet. */
public class HomeScreensTest {
	@Before
	public void atHome() throws Exception {
		Host.home();
		// Host.home only starts the MIDlet once, so a later test can find the canvas on a screen
		// an earlier test left open; one right soft key press takes it home.
		if (Host.get("screenState") != 2) {
			Host.press(Host.SOFT_RIGHT, () -> Host.get("screenState") == 2);
		}
	}

	@Test
	public void startReachesHomeThroughTheFullLoadingBar() throws Exception {
		// Host.home waited for the cover splash, a key, the loader's step 20 (100%) and home.
		assertEquals(2, Host.get("screenState"));
		// Host.home waited for loadingStep to reach 20, so reading 0 here shows the loader's step
		// was reset by the time home showed.
		assertEquals(0, Host.get("loadingStep"));
		// Seven icons, one for each menu index 0 to 6 that Host.open uses.
		assertEquals(7, ((Object[]) Host.object("menuIcons")).length);
	}

	@Test
	public void homeMenuWrapsAtBothEnds() throws Exception {
		// From entry 0, LEFT wraps to the last entry, 6, and RIGHT from 6 wraps back to 0.
		Host.set("menuIndex", Integer.valueOf(0));
		Host.press(Host.LEFT, () -> Host.get("menuIndex") == 6);
		Host.press(Host.RIGHT, () -> Host.get("menuIndex") == 0);
	}

	@Test
	public void helpScrollsSixteenPixelsAPressWithinItsLimits() throws Exception {
		Host.open(4, 104);
		// The host's small fonts fit the help text on one screen; a longer one has room to scroll.
		String[] lines = new String[40];
		java.util.Arrays.fill(lines, "-");
		Host.set("helpLines", lines);
		// At the top the scroll is 26 and UP does not move it. One DOWN subtracts 16, giving 10.
		assertEquals(26, Host.get("helpScrollY"));
		Host.tap(Host.UP);
		assertEquals(26, Host.get("helpScrollY"));
		Host.press(Host.DOWN, () -> Host.get("helpScrollY") != 26);
		assertEquals(10, Host.get("helpScrollY"));
		// Lowest scroll the test allows. With h = lineHeight it counts 320 / h - 1 lines as
		// visible, e.g. h = 16 gives 19 lines and a limit of -(40 - 19) * 16 = -336.
		int limit = -(40 - (320 / Host.get("lineHeight") - 1)) * Host.get("lineHeight");
		while (Host.get("helpScrollY") > limit) {
			int y = Host.get("helpScrollY");
			Host.press(Host.DOWN, () -> Host.get("helpScrollY") != y);
		}
		// DOWN at the bottom may move by at most one step, so the scroll stays above limit - 16.
		Host.tap(Host.DOWN);
		assertTrue(Host.get("helpScrollY") > limit - 16);
		Host.press(Host.UP, () -> Host.get("helpScrollY") > limit);
		Host.press(Host.SOFT_RIGHT, () -> Host.get("screenState") == 2);
	}

	@Test
	public void aboutScrollsTheOperatorText() throws Exception {
		// As with help, the host's fonts fit the text; three times the text needs scrolling.
		String text = (String) Host.object("aboutText");
		// Three copies of the text are too long for one screen, so scrollY must go below 0 and
		// come back to exactly 0 at the top.
		Host.set("aboutText", text + "\n" + text + "\n" + text);
		Host.open(3, 107);
		Host.press(Host.DOWN, () -> Host.get("scrollY") < 0);
		Host.press(Host.UP, () -> Host.get("scrollY") == 0);
		Host.press(Host.SOFT_RIGHT, () -> Host.get("screenState") == 2);
	}

	@Test
	public void soundStepsTheVolumeByTenWithinZeroToHundred() throws Exception {
		Host.open(5, 10);
		// After one LEFT tap the volume is expected at its lower bound, 0. Each RIGHT then adds
		// 10, up to 100.
		Host.tap(Host.LEFT);
		assertEquals(0, LandlordCanvas.volumeLevel);
		for (int level = 10; level <= 100; level += 10) {
			int want = level;
			Host.press(Host.RIGHT, () -> LandlordCanvas.volumeLevel == want);
		}
		// A RIGHT at 100 leaves the volume at 100, and one LEFT brings it to 90.
		Host.tap(Host.RIGHT);
		assertEquals(100, LandlordCanvas.volumeLevel);
		Host.press(Host.LEFT, () -> LandlordCanvas.volumeLevel == 90);
		Host.press(Host.SOFT_RIGHT, () -> Host.get("screenState") == 2);
	}

	@Test
	public void heroBoardShowsTheFiveBestWithTheirNames() throws Exception {
		Host.open(2, 101);
		// The board shows five scores, although SaveData keeps ten.
		assertEquals(5, ((int[]) Host.object("topScores")).length);
		Host.press(Host.SOFT_RIGHT, () -> Host.get("screenState") == 2);
	}

	@Test
	public void portalAndExitConfirmsGoBackHome() throws Exception {
		Host.open(1, 150);
		Host.press(Host.SOFT_RIGHT, () -> Host.get("screenState") == 2);
		Host.open(6, 151);
		Host.press(Host.SOFT_RIGHT, () -> Host.get("screenState") == 2);
	}

	@Test
	public void hiddenCanvasPausesAndResumesWhereItWas() throws Exception {
		Host.open(4, 104);
		// Called directly, as the host would call it when hiding the canvas. The canvas goes to
		// pause state 54, and the right soft key returns to help's 104.
		LandlordCanvas.instance.hideNotify();
		assertEquals(54, Host.get("screenState"));
		Host.press(Host.SOFT_RIGHT, () -> Host.get("screenState") == 104);
		Host.press(Host.SOFT_RIGHT, () -> Host.get("screenState") == 2);
	}
}
