/*
 * Runs App.checkValidity on the thread Appstart starts in onCreate.
 */
package com.norletia.looltv.start;

import com.norletia.looltv.p2p.App;

final class InitRunnable implements Runnable {
    final Appstart activity;

    InitRunnable(Appstart activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {

        App.checkValidity();
    }
}
