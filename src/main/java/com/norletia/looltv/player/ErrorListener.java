package com.norletia.looltv.player;

/**
 * Hears a player's errors. Returns true when the error was handled; by the MediaPlayer contract a
 * false return lets the completion callback follow.
 */
public interface ErrorListener {
	public boolean onError(BaseMediaPlayer mp, int what, int extra);
}
