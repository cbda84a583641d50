/*
 * Observable for the view whose notifyObservers marks itself changed first, so every call reaches
 * all observers.
 */
package com.norletia.looltv.player;

import java.util.Observable;

final class StateObservable extends Observable {
	final MediaPlayerView view;

	StateObservable(MediaPlayerView view) {
		this.view = view;
	}

	@Override
	public final void notifyObservers(Object arg) {
		setChanged();
		super.notifyObservers(arg);
	}
}
