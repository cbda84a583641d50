package stubs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command's host program (README): runs the app in Robolectric as the device would,
 * from the manifest's launcher, for start.seconds seconds (60 by default), printing the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void run() throws Exception {
		Host.prepare();
		Host.launch();
		Host.runUntil(() -> false, Long.getLong("start.seconds", 60L) * 1000L);
		Host.cms.stop();
	}
}
