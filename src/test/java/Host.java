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
		if (LandlordCanvas.instance == null) {
			Headless.main(new String[] { "--usesystemclassloader", "--rms", "memory", "SK_MIDlet" });
			waitFor(() -> LandlordCanvas.instance != null && get("splashTimer") > 5);
			press('1', () -> get("screenState") != 200);
			waitFor(() -> get("loadingStep") == 20);
			waitFor(() -> get("screenState") == 2);
		}
	}

	/** Opens home menu entry n, going right from the entry shown. */
	static void open(int n, int screen) throws Exception {
		while (get("menuIndex") != n) {
			int from = get("menuIndex");
			press(RIGHT, () -> get("menuIndex") != from);
		}
		press(FIRE, () -> get("screenState") == screen);
	}

	/** Holds the key down until the game has seen it and finished that frame, then lets it go. */
	static void press(int key, Check seen) throws Exception {
		Thread loop = (Thread) object("gameThread");
		LandlordCanvas.instance.keyPressed(key);
		waitFor(seen);
		waitFor(() -> loop.getState() == Thread.State.TIMED_WAITING);
		LandlordCanvas.instance.keyReleased(key);
	}

	/** Holds the key down for two frames. */
	static void tap(int key) throws Exception {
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
