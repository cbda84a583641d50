package com.norletia.looltv.player;

import java.util.TimerTask;

/**
 * Runs on the timer's thread, so onError and the error listener it calls run there, not on the UI
 * thread.
 */
final class ErrorCheckTask extends TimerTask{
	final ProxyMediaPlayer proxy;
	
	ErrorCheckTask(ProxyMediaPlayer proxy) {
		this.proxy = proxy;
	}
	
	@Override
	public final void run() {
		// After release() drops proxyInterface, each poll does nothing. It is read once, as
		// release() may drop it on the main thread while this poll runs.
		ZenraNex.Interface proxyInterface = ProxyMediaPlayer.proxyInterface;
		if(proxyInterface == null)
			return;
		
		ZenraNex.ProxyError err = proxyInterface.ZIXI_GetError();
		
		ZenraNex.ProxyStatistics stats = proxyInterface.ZIXI_GetInfo();
		
		String errStr = proxyInterface.ZIXI_ErrorToString(err);
		
		// Only Timeout, ServerError, or EndOfFile while stats.latency is 6000 is escalated. Any other
		// error is ignored.
		if(errStr.length() != 0){
			if(err == ZenraNex.ProxyError.Timeout
					|| err == ZenraNex.ProxyError.ServerError
						|| (err == ZenraNex.ProxyError.EndOfFile
								&& stats.latency == 6000)){
				proxy.onError(null, -2003, 0);
			}
		}
		
		// Count consecutive polls in which latency and QoS packet rate did not change
		if(stats.latency == proxy.lastLatency){
			proxy.latencyCount++;
		}else{
			proxy.latencyCount=0;
		}
		
		if(stats.qosPacketRate == proxy.lastQosRate){
			proxy.qosRateCount++;
		}else{
			proxy.qosRateCount = 0;
		}
		proxy.lastLatency = stats.latency;
		proxy.lastQosRate = stats.qosPacketRate;
		// Three unchanged polls in a row, about 6 s at the 2 s period, raise the error. The
		// counters are not reset here, so it fires again on every poll until a value changes.
		if(proxy.latencyCount>2&&proxy.qosRateCount>2){
			proxy.onError(null, -2003, 0);
		}
	}
}
