package com.forcetech.android;

/**
 * Stand-in for com.forcetech.android.ForceTV, the client of the local P2P (ForceTV) service
 * that the real device runs beside the app and that serves 127.0.0.1:9906. That service is an
 * outside host program and is not rebuilt here: this stand-in starts and stops nothing.
 *
 * Only the members that LoolTVActivity calls are provided.
 */
public final class ForceTV {

	private ForceTV() {
	}

	/** Called from LoolTVActivity.onCreate; does no P2P work here. */
	public static void initForceClient() {
	}

	/** Called from LoolTVActivity.onDestroy; there is nothing to stop here. */
	public static void stopForceClient() {
	}
}
