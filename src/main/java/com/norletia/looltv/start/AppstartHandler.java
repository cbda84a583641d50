/*
 * Runs on the main thread and turns message codes from startup tasks and dialogs into UI actions
 * on the Appstart it was built with. Code 30 starts the upgrade download and 31 reruns loading.
 * Code 1 forwards to 10, which stops the animation and opens the main screen. Code 2 reports a
 * connection error and finishes, 3 saves and loads the ad image, 5 opens the type 2 renewal dialog
 * and 13 only hides the loading frame. Any other code is ignored.
 */
package com.norletia.looltv.start;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.norletia.looltv.AppConfig;
import com.norletia.looltv.R;
import com.norletia.looltv.p2p.App;
import com.norletia.looltv.widget.ImageLoader;

final class AppstartHandler extends Handler {
    final Appstart activity;

    AppstartHandler(Appstart activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 30:
            {
                activity.upgradeManager.startDownload();
                break;
            }
            case 31:
            {
                activity.startLoading();
                break;

            }
            case 1:
            {
                // Posted rather than handled directly, so the switch to the main screen runs after
                // messages already queued.
                activity.handler.sendEmptyMessage(10);

                break;
            }

            case 10:
            {

                activity.loadingView.stopAnim();
                activity.loadingFrame.setVisibility(View.GONE);

                Appstart.startMainActivity(activity);
                break;
            }

            case 2:
            {
                activity.loadingView.stopAnim();
                activity.loadingFrame.setVisibility(View.GONE);

                Toast.makeText(activity, R.string.conn_error, Toast.LENGTH_LONG).show();
                activity.finish();
                break;
            }

            case 3:
            {
                // The saved path is what the next startLoading reads to pick the cached
                // background.
                AppConfig.savePreference(activity, App.adPathKey, App.imageAdPath);

                ImageLoader imageLoader = new ImageLoader();
                imageLoader.loadDrawable(activity, App.imageAdPath, new ImageLoadCallback(this));
                break;
            }

            case 5:
            {
                // msg.obj must be a Context, which becomes the dialog's owner.
                Context context =(Context) msg.obj;

                activity.showRenewDialog(context, 2);
                break;
            }

            case 13:
            {
                activity.loadingView.stopAnim();
                activity.loadingFrame.setVisibility(View.GONE);

                break;
            }

            default:
            {
                break;
            }
        }
    }
}
