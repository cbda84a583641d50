/*
 * Reads a device MAC from a sysfs-style file or from the ethaddr system property, giving null or
 * empty when nothing usable is found; App chains these calls as fallbacks.
 */
package com.norletia.looltv.p2p;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

final class MacTools {
    /**
     * Calls android.os.SystemProperties.get by reflection because that class is hidden from the
     * public SDK. Any failure is logged and null is returned.
     */
    public static String readSystemEthMac() {
        String mac;
        try {
            Class systemProperties = Class.forName("android.os.SystemProperties");
            java.lang.reflect.Method method = systemProperties.getMethod("get", new Class[]{String.class});
            mac = (String) method.invoke(null, new Object[]{"ubootenv.var.ethaddr"});
        } catch (Exception e) {
            Log.e("MacTools", (new StringBuilder("getEthMacfromEfuseSP error:")).append(e).toString());
            mac = null;
        }
        return mac;
    }

    /**
     * Returns null when the file is missing, an empty string when the line is all zeros or reading
     * fails, and the first line otherwise. Callers must treat null and empty alike.
     */
    public static String readMacFromFile(String path) {
        String macString = null;
        File f = new File(path);
        if (!f.exists()) {
            Log.e("MacTools", (new StringBuilder("getEthMacfromEfuse file(")).append(path).append(") not exist.").toString());
            macString = null;
        } else {
            try {
                BufferedReader br = new BufferedReader(new FileReader(path), 12);
                try {
                    macString = br.readLine();
                    br.close();
                    Log.d("MacTools", (new StringBuilder("/sys/class/efuse/mac: ")).append(macString).toString());
                    // An empty file makes readLine return null, so this call throws and the catch
                    // below returns empty.
                    if (macString.equals("00:00:00:00:00:00")) {
                        macString = "";
                    }
                } finally {
                    br.close();
                }
            } catch (Exception e) {
                Log.i("MacTools", "getEthMacfromEfuse error:", e);
                macString = "";
            }
        }
        return macString;
    }
}
