/*
 * Runs a once-a-minute tick for ChannelDownloader until stop is called. On the tick after
 * elapsedMinutes reaches 120 it checks validity, downloads the list again and resets the count, so
 * refreshes come about every 121 minutes.
 */
package com.norletia.looltv;

import com.norletia.looltv.p2p.App;

//根据配置更新节目列表文件
final class RefreshThread extends Thread {
    final ChannelDownloader owner; //下载节目列表文件的类

    RefreshThread(ChannelDownloader downloader) {
        this.owner = downloader;
    }

    @Override
    public final void run() {
        while (!owner.stopped) {
            try {
                Thread.sleep(60000L); //延时1分钟
            } catch (InterruptedException ie) {
                ie.printStackTrace();
            }

            if (owner.elapsedMinutes < 120) {
                ++owner.elapsedMinutes;
            } else {
                // A failed validity check is only printed, and the download still runs.
                if (!App.checkValidity()) {
                    System.out.println("App.UpdateRecheckvalidity() false");
                }

                owner.downloadChannelList(AppConfig.channelUrl); //从channelUrl获取节目列表文件
                owner.elapsedMinutes = 0;
            }
        }
    }
}
