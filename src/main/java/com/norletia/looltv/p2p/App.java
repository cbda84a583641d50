/*
 * Holds process-wide device and session state: static fields carry the device MAC, the current
 * member record, and the URLs and keys that StbConfigTask fills in, while the Application instance
 * keeps a server message and an update flag. MAC lookup tries a chain of sources under a lock.
 * checkValidity polls the member record for its EPG key, so callers set the record with
 * setUserInfo before calling it.
 */
package com.norletia.looltv.p2p;

import android.app.Application;

import com.caldeza.tools.AppTools;

import java.util.Properties;

public class App extends Application {

    public String label = "";
    public String summary = "";
    public boolean enabled = false;
    /**
     * Shared across the process; set by setUserInfo and read by checkValidity and by the
     * configuration task.
     */
    public static MemberInfo userInfo;
    /**
     * Cached MAC that both getStbMac and getWifiMac overwrite, so a later Wi-Fi lookup can replace
     * a wired MAC found earlier.
     */
    public static String stbMac = null;

    public static boolean initialized = false;

    public static String authUrl = null;
    public static String validityInfo = null;
    public static String userInfoUrl = null;
    public static String messageUrl = null;
    public static String liveUrl = null;

    public static String imageAdPath = null;
    public static String adPathKey = "ADPath";

    Properties properties = new Properties();

    private Message2 serverInfo;

    public final Message2 getServerInfo() {
        return serverInfo;
    }

    public final void setServerInfo(Message2 serverInfo) {
        this.serverInfo = serverInfo;
    }

    public static void setUserInfo(MemberInfo userInfo) {
        new StringBuilder("setUserInfo userInfo = ").append(userInfo);
        AppTools.noOp();
        App.userInfo = userInfo;
    }

    public static MemberInfo getUserInfo() {
        return App.userInfo;
    }


    public static String getStbMac() {
        // Locks on an interned string literal, so getStbMac and getWifiMac cannot run at the same
        // time.
        synchronized ("App") {
            if (!hasStbMac()) {
                if (!hasStbMac()) {
                    // Sources are tried in order: the efuse file, the eth0 address, the uboot
                    // property, then a fixed literal. Each step runs only when the previous one
                    // gave null or empty, and an all-zero address read from a file comes back
                    // empty.
                    stbMac = MacTools.readMacFromFile("/sys/class/efuse/mac");
                    new StringBuilder("loadMac mac1= ").append(stbMac);
                    AppTools.noOp();
                    if (!hasStbMac()) {
                        stbMac = MacTools.readMacFromFile("/sys/class/net/eth0/address");
                        new StringBuilder("loadMac mac2= ").append(stbMac);
                        AppTools.noOp();
                        if (!hasStbMac()) {
                            stbMac = MacTools.readSystemEthMac();
                            new StringBuilder("loadMac mac3= ").append(stbMac);
                            AppTools.noOp();
                            if (!hasStbMac()) {
                                stbMac = "00:26:ea:99:05:06";
                            }
                        }
                    }
                }
            }
            // The result is lowercased, but the cached field keeps its original case.
            return stbMac == null ? null : stbMac.toLowerCase();
        }
    }

    /**
     * Returns the Wi-Fi MAC in lower case, or null when none is usable; it also leaves the result
     * (or null) in stbMac.
     */
    public static String getWifiMac() {
        String mac = null;
        synchronized ("App") {
            stbMac = StbConfigTask.readWifiMac();
            new StringBuilder("getWifiMac = ").append(stbMac);
            AppTools.noOp();
            if (stbMac != null) {
                // A dot means the value is not a colon-separated MAC, so it is discarded and null
                // is returned.
                if (stbMac.indexOf(".") >= 0) {
                    stbMac = null;
                } else {
                    // This value is the placeholder Android reports when the real Wi-Fi address is
                    // hidden, so the wlan0 sysfs address is read instead.
                    if (stbMac.equals("02:00:00:00:00:00")) {
                        stbMac = MacTools.readMacFromFile("/sys/class/net/wlan0/address");
                        new StringBuilder("getWifiMac2 = ").append(stbMac);
                        AppTools.noOp();
                        if (stbMac == null) {
                            return mac;
                        }
                    }
                    mac = stbMac.toLowerCase();
                }
            }
        }
        return mac;
    }


    /**
     * Empty counts as missing, so the fallback chain goes past an empty read.
     */
    private static boolean hasStbMac() {
        return stbMac != null && !stbMac.equals("");
    }

    /**
     * Polls up to six times, one second apart, for the member's EPG key, re-reading userInfo each
     * pass. On success it copies the key into validityInfo and returns true; otherwise it returns
     * false after about six seconds.
     */
    public static boolean checkValidity() {
        boolean result = false;
        AppTools.getRecheckKey();
        AppTools.noOp();
        String epgkey = null;
        int i;
        for (i = 0; i < 6; i++) {
            new StringBuilder("userInfo = ").append(userInfo);
            AppTools.noOp();
            if (userInfo != null) {
                epgkey = userInfo.getEpgkey();
            }
            if (epgkey == null) {
                AppTools.noOp();
                try {
                    // An interruption is only printed, and the loop goes on to its next attempt.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else {
                validityInfo = epgkey;
                new StringBuilder("App.recheckvalidity = ").append(validityInfo);
                AppTools.noOp();
                result = true;
                break;
            }
        }
        return result;
    }
}
