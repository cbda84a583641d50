package com.norletia.looltv;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.Host;

@RunWith(RobolectricTestRunner.class)
public class PlayerSmokeTest {
	@Test
	public void firstStartPlaysFirstChannel() throws Exception {
		LoolTVActivity activity = Fixtures.openPlayer(Fixtures.CHANNELS);
		Host.runUntil(() -> activity.channelManager.getCurrentChannel() != null, 5000);
		System.out.println(Host.screen);
		assertEquals("http://s/n1", activity.channelManager.getCurrentChannel().url);
	}
}
