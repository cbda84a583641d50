/*
 * Launches the app from the launcher and waits up to 30 s for the refusal dialog. It then checks
 * that the dialog's line ends with the box's MAC.
 */
package com.norletia.looltv;

import static org.junit.Assert.assertTrue;

import com.norletia.looltv.p2p.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.Host;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
	@Test
	public void startFromLauncherEndsInLicenceRefusal() throws Exception {
		Host.prepare();
		Host.launch();
		String refusal = "dialog: Service not authorized,PLS contact your dealer for authorize.MAC is:";
		// The screen lines become the failure message, so a failed wait shows what was on screen
		// instead.
		assertTrue(Host.screen.toString(), Host.runUntil(() -> Host.screen.stream().anyMatch(l -> l.startsWith(refusal)), 30000));
		assertTrue(Host.screen.contains(refusal + App.getStbMac()));
	}
}
