import java.lang.reflect.Field;

import org.microemu.app.Headless;

/**
 * Test helper: starts the real MIDlet once in this JVM in MicroEmulator's headless host, presses
 * its keys as the host would, and reads the canvas's state.
 */
final class Host {
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

	interface Check {
		boolean ok() throws Exception;
	}

	/** Starts the MIDlet and plays through the cover splash and the loader to the home menu. */
	static synchronized void home() throws Exception {
		// Started once per JVM; later calls return at once and leave the game wherever it is.
		if (LandlordCanvas.instance == null) {
			// The system class loader gives the tests the same LandlordCanvas statics as the
			// MIDlet; in-memory RMS keeps no save between JVMs.
			Headless.main(new String[] { "--usesystemclassloader", "--rms", "memory", "SK_MIDlet" });
			waitFor(() -> LandlordCanvas.instance != null && get("splashTimer") > 5);
			press('1', () -> get("screenState") != 200);
			waitFor(() -> get("loadingStep") == 20);
			waitFor(() -> get("screenState") == 2);
		}
	}

	/** Opens home menu entry n, going right from the entry shown. */
	static void open(int n, int screen) throws Exception {
		// Moves right only, relying on the menu wrapping from 6 back to 0.
		while (get("menuIndex") != n) {
			int from = get("menuIndex");
			press(RIGHT, () -> get("menuIndex") != from);
		}
		press(FIRE, () -> get("screenState") == screen);
	}

	/** From home: new game, skip the intro, mode 0 (free) or 1 (story), the first character. */
	static void table(int mode) throws Exception {
		// Screens: 111 intro, 50 mode select, 51 + mode, 53 loading, then the table (3) with the
		// bid bar (gameState 16).
		open(0, 111);
		press(SOFT_RIGHT, () -> get("screenState") == 50);
		if (mode == 1) {
			press(RIGHT, () -> get("menuIndex") == 1);
		}
		press(FIRE, () -> get("screenState") == 51 + mode);
		press(FIRE, () -> get("screenState") == 53);
		waitFor(() -> get("screenState") == 3 && LandlordCanvas.instance.gameState == 16);
	}

	/** Deals a new hand as the result screen does: the game shows the shuffle message (8). */
	static void reset() throws Exception {
		java.lang.reflect.Method reset = LandlordCanvas.class.getDeclaredMethod("resetGame");
		reset.setAccessible(true);
		// resetGame is void, so invoke returns null; the check then needs gameState 8 straight
		// away.
		between(() -> reset.invoke(LandlordCanvas.instance) == null && LandlordCanvas.instance.gameState == 8);
	}

	/** A new hand, up to the bid bar. */
	static void newHand() throws Exception {
		reset();
		waitFor(() -> LandlordCanvas.instance.gameState == 16);
	}

	/** Bids with the button at cursor (0 is 3分, 3 is 不叫) and waits for the landlord's turn. */
	static void bid(int cursor) throws Exception {
		while (get("cursorIndex") != cursor) {
			int from = get("cursorIndex");
			press(RIGHT, () -> get("cursorIndex") != from);
		}
		press(FIRE, () -> LandlordCanvas.instance.gameState != 16);
		waitFor(() -> LandlordCanvas.instance.gameState == 1 || LandlordCanvas.instance.gameState == 0);
	}

	/** Gives the seat these cards, between two frames. */
	static void deal(int seat, int... ranks) throws Exception {
		between(() -> {
			CardHand hand = LandlordCanvas.seats[seat];
			hand.ranks.removeAllElements();
			hand.suits.removeAllElements();
			hand.marked.removeAllElements();
			for (int i = 0; i < ranks.length; i++) {
				VectorInts.addCard(hand, (i % 4) * 100 + ranks[i]);
			}
			hand.hoverIndex = 1;
			return true;
		});
	}

	/** Runs the change between two frames, while the game loop sleeps. */
	static void between(Check change) throws Exception {
		Thread loop = (Thread) object("gameThread");
		// TIMED_WAITING means the loop sleeps between frames; the change must finish before it
		// wakes.
		waitFor(() -> loop.getState() == Thread.State.TIMED_WAITING);
		if (!change.ok()) {
			throw new AssertionError("change failed");
		}
	}

	/** Holds the key down until the game has seen it and finished that frame, then lets it go. */
	static void press(int key, Check seen) throws Exception {
		Thread loop = (Thread) object("gameThread");
		LandlordCanvas.instance.keyPressed(key);
		// The key stays down until the game has acted on it and the frame is over.
		waitFor(seen);
		waitFor(() -> loop.getState() == Thread.State.TIMED_WAITING);
		LandlordCanvas.instance.keyReleased(key);
	}

	/** Holds the key down for two frames. */
	static void tap(int key) throws Exception {
		// No condition to wait for, so fixed sleeps; used where a press may change nothing.
		LandlordCanvas.instance.keyPressed(key);
		Thread.sleep(150);
		LandlordCanvas.instance.keyReleased(key);
		Thread.sleep(80);
	}

	static void waitFor(Check check) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!check.ok()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(2);
		}
	}

	static int get(String name) throws Exception {
		Object value = field(name).get(LandlordCanvas.instance);
		// Boolean fields read as 1 or 0.
		return value instanceof Boolean ? (((Boolean) value).booleanValue() ? 1 : 0) : ((Number) value).intValue();
	}

	static Object object(String name) throws Exception {
		return field(name).get(LandlordCanvas.instance);
	}

	static void set(String name, Object value) throws Exception {
		field(name).set(LandlordCanvas.instance, value);
	}

	private static Field field(String name) throws Exception {
		Field f = LandlordCanvas.class.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}
}
