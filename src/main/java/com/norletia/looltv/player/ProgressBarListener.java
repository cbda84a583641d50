package com.norletia.looltv.player;

/**
 * 进度条的监听器
 */
public interface ProgressBarListener {
	/**
	 * 隐藏视频进度条
	 */
	public void onHide();

	/**
	 * 显示视频进度条
	 */
	public void onShow();

	/**
	 * surface创建完成
	 */
	public void onSurfaceCreated();
}
