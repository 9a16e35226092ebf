import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Vector;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;

/** Exit (home entry 6): "more games", whose right soft key ends the MIDlet and its game loop. */
public class ExitTest {
	@Test
	public void moreGamesRightSoftDestroysTheMidletAndEndsTheLoop() throws Exception {
		Host.home();
		SK_MIDlet midlet = SK_MIDlet.midlet;
		Thread loop = (Thread) Host.object("gameThread");
		Host.open(6, 151);
		// Left soft on the confirm (151) leads to 152, where the right soft key ends the MIDlet.
		Host.press(Host.SOFT_LEFT, () -> Host.get("screenState") == 152);
		LandlordCanvas.instance.keyPressed(Host.SOFT_RIGHT);
		// Bounded wait; a loop still running fails the state check below.
		loop.join(5000);
		assertEquals(Thread.State.TERMINATED, loop.getState());
		assertEquals(0, Host.get("running"));
		assertNull(SK_MIDlet.midlet);
		assertNull(MIDletBridge.getMIDletContext(midlet));
	}

	/** Presses the left soft key and returns the addresses the host was asked to open. */
	static Vector openAddress() throws Exception {
		Vector asked = new Vector();
		// Collects every message text the host shows; callers read the first.
		Message.addListener((level, title, text, error) -> asked.addElement(text));
		SK_MIDlet midlet = SK_MIDlet.midlet;
		LandlordCanvas.instance.keyPressed(Host.SOFT_LEFT);
		// Waits for both the MIDlet's context to go and a message to arrive, in either order.
		Host.waitFor(() -> MIDletBridge.getMIDletContext(midlet) == null && asked.size() > 0);
		return asked;
	}
}
