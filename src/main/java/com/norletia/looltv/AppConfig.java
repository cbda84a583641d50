/*
 * Static settings and helpers shared across the player. Other classes read and write the hosts,
 * file paths and flags here directly. The helpers wrap a private preferences file, stop the app's
 * own processes and hand an APK to the package installer.
 */
package com.norletia.looltv;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import java.io.File;
import java.util.List;

public final class AppConfig {
    public static String channelUrl;
    public static String updateMessage = "";
    public static String otaApkPath = "/looltv_ota_inc.apk";
    public static String cacheDir = "/data/data/com.norletia.looltv/Cache";
    public static String tmpDir = "/sdcard/Tmp";
    /**
     * Must stay equal to tmpDir plus a.txt, because BuyRunnable writes the payload there and reads
     * it back through this path.
     */
    public static String configFilePath = "/sdcard/Tmp/a.txt";
    public static String serverIp = "203.0.113.10";
    public static String backupHost = "mirror.example";
    public static String cmsHost = "panel.example";
    public static String backupIp = "203.0.113.20";
    /**
     * PeriodicUpdater checks this flag at the top of its loop, so setting it true ends that loop
     * only after its current two-hour pass.
     */
    public static boolean stopUpdates = false;
    public static String sdcardPath;
    public static boolean isNewUI = false;

    /**
     * Reads the same "test" file that savePreference writes, and returns null when the key was
     * never stored.
     */
    public static String getPreference(Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences("test", Context.MODE_PRIVATE);
        return prefs.getString(key, null);
    }

    /**
     * Kills every listed process whose name equals the package name, which can include the
     * caller's own process.
     */
    public static void killAppProcesses(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procList = am.getRunningAppProcesses();
        int count = procList.size();

        for (int i = 0; i < count; ++i) {
            String processName = procList.get(i).processName;
            if (processName.equals("com.norletia.looltv")) {
                int pid = procList.get(i).pid;
                android.os.Process.killProcess(pid);
            }
        }

    }

    public static void installApk(Context context, File file) {
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    /**
     * commit writes synchronously, so this call blocks its thread until the value is saved.
     */
    public static void savePreference(Context context, String key, String value) {
        SharedPreferences preference = context.getSharedPreferences("test", Context.MODE_PRIVATE);
        android.content.SharedPreferences.Editor editor = preference.edit();
        editor.putString(key, value);
        editor.commit();
    }
}
