/*
 * Background loop that, until AppConfig.stopUpdates is set, refreshes the validity file, the
 * banner message and the member record every two hours. A new message text is copied into
 * mRollTitles, and the banner is restarted and set to hide after five minutes. The member list is
 * fetched up to three times, one second apart, and certain member states post the expired-service
 * message 3.
 */
package com.norletia.looltv;

import com.caldeza.tools.AppTools;
import com.norletia.looltv.p2p.App;
import com.norletia.looltv.p2p.Message2;
import com.norletia.looltv.p2p.MemberInfo;
import com.norletia.looltv.p2p.ResponseParser;
import com.norletia.looltv.p2p.StbConfigTask;

import java.util.List;

final class PeriodicUpdater implements Runnable {
    final LoolTVActivity activity;

    PeriodicUpdater(LoolTVActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        while (!AppConfig.stopUpdates) {
            try {
                // The sleep comes first, so the first refresh runs two hours after the thread
                // starts.
                Thread.sleep(7200000L); //每两个小时
                StbConfigTask.syncValidityFile();
                MemberInfo userInfo;

                if (App.messageUrl != null) {
                    Message2 serverInfo = ResponseParser.parseMessage(App.messageUrl);
                    this.activity.app.setServerInfo(serverInfo);
                    // Restarts the banner only when the text differs from the current mRollTitles,
                    // and posts through rollHandler instead of touching views on this thread.
                    if (this.activity.app.getServerInfo() != null && (this.activity.mRollTitles == null || !this.activity.mRollTitles.equals(this.activity.app.getServerInfo().getUrl()))) {
                        AppTools.noOp();
                        this.activity.mRollTitles = this.activity.app.getServerInfo().getUrl();
                        this.activity.rollHandler.removeMessages(2);
                        this.activity.rollHandler.sendEmptyMessage(2);
                        // Hide message 1 is queued 300000 ms (five minutes) after each new text
                        // and replaces any hide still pending.
                        this.activity.rollHandler.removeMessages(1);
                        this.activity.rollHandler.sendEmptyMessageDelayed(1, 300000L);
                    }
                }

                if (App.liveUrl != null) {
                    AppTools.noOp();

                    for (int i = 0; i < 3; ++i) {
                        StringBuilder sb = new StringBuilder("the userinfo url:");
                        (sb).append(App.liveUrl);
                        AppTools.noOp();
                        List<MemberInfo> list = ResponseParser.parseUserInfoList(App.liveUrl);
                        // A null or empty list waits one second and tries again, for three
                        // attempts in total.
                        if (list != null && list.size() > 0) {
                            App.setUserInfo(list.get(0));
                            userInfo = App.getUserInfo();
                            // Exits quietly only when both fields are set and not exactly "1"/"0";
                            // status "1" with expire "0", or either field null, falls through to
                            // message 3.
                            if (userInfo.getStatus() != null && userInfo.getExpire() != null
                                    && (!userInfo.getStatus().equals("1") || !userInfo.getExpire().equals("0"))) {
                                break;
                            }

                            activity.rollHandler.removeMessages(3);
                            activity.rollHandler.sendEmptyMessage(3);
                            break;
                        }

                        try {
                            Thread.sleep(1000L);
                        } catch (InterruptedException ie) {
                            ie.printStackTrace();
                        }
                    }
                }
            } catch (InterruptedException ie) {
                ie.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

    }
}
