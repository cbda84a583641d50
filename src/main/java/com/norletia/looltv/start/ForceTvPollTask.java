/*
 * Loops until AppConfig.stopUpdates is set, which Appstart does on Back. Each pass calls
 * AppTools.deleteMatchingFiles with /sdcard and forcetv, then sleeps 600 ms. An interrupt is
 * printed and the loop goes on.
 */
package com.norletia.looltv.start;

import com.caldeza.tools.AppTools;
import com.norletia.looltv.AppConfig;

final class ForceTvPollTask implements Runnable {
    final Appstart activity;

    ForceTvPollTask(Appstart activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {

        while( !AppConfig.stopUpdates ) {

            try {

                AppTools.deleteMatchingFiles("/sdcard","forcetv");
                Thread.sleep(600L);

            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
