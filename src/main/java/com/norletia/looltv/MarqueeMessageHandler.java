/*
 * Drives the scrolling title banner on the handler's thread. Code 2 loads the text and direction
 * from the activity and starts scrolling, code 1 stops it and hides it with the dismiss animation,
 * and code 3 shows the service-expired dialog.
 */
package com.norletia.looltv;

import android.os.Handler;
import android.os.Message;
import android.view.View;

final class MarqueeMessageHandler extends Handler {
    final LoolTVActivity activity;

    MarqueeMessageHandler(LoolTVActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                activity.rollTitleView.stopScroll();
                activity.rollTitleView.setVisibility(View.GONE);
                activity.rollTitleView.startAnimation(activity.dismiss);
                break;
            case 2:
                // mRollTitles is read when the message is handled, so the banner shows whatever
                // text the field holds at that moment.
                activity.rollTitleView.setText(activity.mRollTitles);
                activity.rollTitleView.setDirectLeft(activity.mRollDirectLeft);
                activity.rollTitleView.startScroll();
                activity.rollTitleView.setVisibility(View.VISIBLE);
                break;
            case 3:
                activity.showServiceExpiredDialog();
                break;
        }
    }
}
