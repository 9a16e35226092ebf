import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet the host launches: it makes the one LandlordCanvas, shows it and starts its game
 * loop.
 */
public final class SK_MIDlet extends MIDlet {
	/**
	 * Set by the constructor and cleared by shutdown; the tests take null here to mean the MIDlet
	 * has let go.
	 */
	public static SK_MIDlet midlet = null;

	private LandlordCanvas canvas = null;

	public SK_MIDlet() {
		midlet = this;
	}

	/**
	 * 
	 * 启动; a resume shows the canvas it already has
	 */
	protected void startApp() {
		// Only the first start builds the canvas and starts its loop, so a resume never starts a
		// second loop.
		if (canvas == null) {
			canvas = new LandlordCanvas();
			Display.getDisplay(this).setCurrent(canvas);
			canvas.startThread();
		} else {
			Display.getDisplay(this).setCurrent(canvas);
		}
	}

	/* the canvas pauses itself in hideNotify */
	protected void pauseApp() {
	}

	/* the host closes the music players; the canvas ends its own loop */
	protected void destroyApp(boolean unconditional) {
	}

	/**
	 * 
	 * Called by the canvas when its game loop has ended: the MIDlet lets go of the canvas and of
	 * itself.
	 */
	public static void shutdown() {
		if (midlet != null) {
			midlet.canvas = null;
			midlet = null;
		}
	}
}
