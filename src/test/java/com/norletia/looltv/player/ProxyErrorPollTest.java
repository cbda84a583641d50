/*
 * Drives ProxyMediaPlayer's error poll by hand. A fake proxy interface returns whatever error and
 * statistics the test puts in its fields, and the player's timer is cancelled so only explicit
 * checkTask.run() calls poll. Each poll is recorded as "-" when nothing is raised, "E" for a
 * listener call with (-2003, 0) and "?" for anything else.
 */
package com.norletia.looltv.player;

import static org.junit.Assert.assertEquals;

import ZenraNex.Interface;
import ZenraNex.ProxyError;
import ZenraNex.ProxyStatistics;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** ErrorCheckTask: which proxy errors and stalled statistics raise -2003 through the player. */
@RunWith(RobolectricTestRunner.class)
public class ProxyErrorPollTest {
	/**
	 * Read by the fake interface on every poll and set afresh before each one.
	 */
	ProxyError error;
	int latency;
	int qosRate;

	@After
	public void tearDown() {
		// proxyInterface is static, so it is cleared after the test to keep the fake out of later
		// tests in the same JVM.
		ProxyMediaPlayer.proxyInterface = null;
	}

	@Test
	public void errorsAndStalledStatisticsRaiseTheError() {
		ProxyMediaPlayer.proxyInterface = new Interface() {
			@Override
			public ProxyError ZIXI_GetError() {
				return error;
			}

			@Override
			public ProxyStatistics ZIXI_GetInfo() {
				// Starts from the base statistics and overrides only latency and the QoS packet
				// rate, the values the stall check compares between polls.
				ProxyStatistics stats = super.ZIXI_GetInfo();
				stats.latency = latency;
				stats.qosPacketRate = qosRate;
				return stats;
			}
		};
		ProxyMediaPlayer proxy = new ProxyMediaPlayer();
		proxy.timer.cancel();
		List<String> raised = new ArrayList<>();
		proxy.setOnErrorListener((mp, what, extra) -> raised.add(what + "," + extra));
		Object[][] polls = {
			{ProxyError.Flood, 1, 1}, {ProxyError.Timeout, 2, 2}, {ProxyError.ServerError, 3, 3},
			{ProxyError.EndOfFile, 4, 4}, {ProxyError.EndOfFile, 6000, 5},
			// unchanged statistics: the third unchanged poll raises it, and each one after
			{ProxyError.NoError, 7, 7}, {ProxyError.NoError, 7, 7}, {ProxyError.NoError, 7, 7},
			{ProxyError.NoError, 7, 7}, {ProxyError.NoError, 7, 7}, {ProxyError.NoError, 7, 8}};
		StringBuilder seen = new StringBuilder();
		for (Object[] poll : polls) {
			error = (ProxyError) poll[0];
			latency = (Integer) poll[1];
			qosRate = (Integer) poll[2];
			raised.clear();
			proxy.checkTask.run();
			seen.append(raised.isEmpty() ? "-" : raised.get(0).equals("-2003,0") ? "E" : "?");
		}
		// Poll by poll: Flood is ignored, while Timeout and ServerError raise. EndOfFile raises
		// only with latency 6000. The first 7/7 poll is a change, the next two unchanged ones pass
		// and the two after raise. Moving the QoS rate to 8 stops it.
		assertEquals("-EE-E---EE-", seen.toString());
	}
}
