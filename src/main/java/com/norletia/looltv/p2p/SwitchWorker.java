package com.norletia.looltv.p2p;

import android.util.Log;

/**
 * 每次选台都会调用{@link ChannelSwitcher#selectChannel(String, String, String, String)}
 * 方法创建这个对象
 */
final class SwitchWorker implements Runnable {
    final ChannelSwitcher owner;
    /**
     * Volatile because CancelSwitchTask sets it from another pool thread while run may still be
     * looping.
     */
    private volatile boolean cancelled=false;
    String pendingUrl=null;
    /**
     *  选台次数
     */
    final int requestId;

    String channelId;

    String server;
    /**
     * 电影类型
     */
    String fileType;


    String link;
    SwitchWorker(ChannelSwitcher owner, int requestId,  String server,String id, String type, String link) {
        this.owner = owner;
        this.requestId = requestId;
        this.channelId = id;
        this.server = server;
        this.fileType = type;
        this.link = link;
    }

    final void cancel() {
        cancelled = true;
    }

    @Override
    public final void run() {
        if (channelId == null||channelId.startsWith("http://")||channelId.startsWith("zixi://")) {
            return ;
        }

        String SWITCH_ENTER = "http://127.0.0.1:9906/cmd.xml?cmd=switch_chan&id=";
        // Example: id 123, server s and link l give cmd.xml?cmd=switch_chan&id=123&server=s&link=l
        // on the local address.
        String command = SWITCH_ENTER + channelId + "&server=" + server;
        if (this.link != null) {
            command = new StringBuilder(String.valueOf(command)).append("&link=").append(this.link).toString();
        }
        boolean result = false;
        // Up to 10 attempts, with a 200 ms sleep after each failure including the last. The worst
        // case is 2 s of sleeping plus request time.
        for (int i = 0; i < 10; i++) {
            result = ChannelSwitcher.sendCommand(command);
            if (result) {
                break;
            }
            try {
                Thread.sleep(200);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
        }
        // Cancellation only changes the logged result; it does not stop the retries above.
        result = result && !this.cancelled;
        Log.i("SelectWorker", "confire result :" + result);
        // Always reached once the loop ends, whatever the result.
        owner.notifyIfCurrent(requestId);
    }
}
