import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Game portal (home entry 1): the left soft key asks the host to open the portal and the MIDlet
 * exits. The MIDlet ends, so this test has its own JVM.
 */
public class PortalTest {
	@Test
	public void portalLeftSoftOpensThePortalAndExits() throws Exception {
		Host.home();
		Host.open(1, 150);
		// The same helper as for "more games", here on the portal confirm (150).
		String asked = (String) ExitTest.openAddress().elementAt(0);
		assertTrue(asked, asked.endsWith("http://portal.example/gamecms/go/jpgd"));
	}
}
