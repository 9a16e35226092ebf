import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The left soft key of "more games" asks the host to open the address and the MIDlet exits. The
 * MIDlet ends, so this test has its own JVM.
 */
public class OpenAddressTest {
	@Test
	public void moreGamesLeftSoftOpensTheAddressAndExits() throws Exception {
		Host.home();
		Host.open(6, 151);
		Host.press(Host.SOFT_LEFT, () -> Host.get("screenState") == 152);
		String asked = (String) ExitTest.openAddress().elementAt(0);
		// endsWith leaves room for text the host puts before the address.
		assertTrue(asked, asked.endsWith("http://portal.example/gamecms/go/jpgd"));
	}
}
