/*
 * Runs on the switcher's executor and only sets the cancelled flag of a superseded SwitchWorker;
 * it neither interrupts nor waits for it.
 */
package com.norletia.looltv.p2p;

/**
 * 取消上次的 SwitchWorker
 * 因为上次也发送了http协议，也是在新的线程中执行
 */
final class CancelSwitchTask implements Runnable {

	final  ChannelSwitcher owner;
	private final SwitchWorker task;


    CancelSwitchTask(ChannelSwitcher owner,SwitchWorker task) {
		this.owner = owner;
		this.task = task;
	}

	@Override
	public final void run() {
		task.cancel();
	}
}
