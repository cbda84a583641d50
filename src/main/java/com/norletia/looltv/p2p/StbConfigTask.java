/*
 * Runs device authorization and configuration on a background thread and reports to a
 * ResultCallback. validateDevice picks a MAC (Wi-Fi first, optionally the wired one), gets an
 * authorization result, loads or stores the encrypted secret, and fetches a signed list of
 * ServiceEndpoints. From that list it loads the ad path, member record, update check, server
 * message and channel list URL, writing into static fields of App and AppConfig. A null result
 * means success; any string is the error to show. syncValidityFile reuses endpoints that only a
 * run of validateDevice sets.
 */
package com.norletia.looltv.p2p;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Handler;

import com.caldeza.tools.AppTools;
import com.caldeza.tools.TripleDes;
import com.norletia.looltv.AppConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public final class StbConfigTask extends AsyncTask {

    /**
     * Latest authorization result, replaced on each request and shared with syncValidityFile; its
     * timestamp, nonce and secret sign every later URL.
     */
    public static AuthResult validateInfo = null;

    /**
     * Set during validateDevice and reused by syncValidityFile to rebuild App.liveUrl and
     * App.messageUrl.
     */
    private static ServiceEndpoint userInfoEndpoint = null;
    private static ServiceEndpoint messageEndpoint = null;

    /**
     * Authorization request URL built from the MAC; syncValidityFile repeats the request with it.
     */
    public static String requestUrl = null;
    /**
     * MAC chosen by validateDevice and placed in every URL it builds.
     */
    static String wifiMac = null;

    /**
     * Static so that readWifiMac can be called from App; it is set only by the constructor, so
     * readWifiMac returns null before any task exists.
     */
    private static WifiManager wifiManager;

    private Context context;
    private App app;

    ResultCallback callback;

    UpgradeManager deviceInfo = null;
    /**
     * Set through setHandler before execute. If it is null when an STB_AD entry yields an ad path,
     * sendEmptyMessage throws inside the try and the error is only printed.
     */
    Handler handler = null;


    /**
     * Linear search by name, ignoring case, that returns the first match or null; entries with a
     * null name are skipped.
     */
    private static ServiceEndpoint findColumn(List list, String column) {
        ServiceEndpoint found;
        for (int i = 0; i < list.size(); i++) {
            String name = ((ServiceEndpoint) list.get(i)).name;
            if (name != null && name.equalsIgnoreCase(column)) {
                found = (ServiceEndpoint) list.get(i);
                return found;
            }
        }
        found = null;
        return found;
    }

    public StbConfigTask(Context context, ResultCallback callback) {
        this.callback = callback;
        this.context = context;
        this.app = (App) context.getApplicationContext();
        deviceInfo = UpgradeManager.getInstance(context);
        // Each new task overwrites the static WifiManager.
        wifiManager = (WifiManager) context.getSystemService("wifi");
    }

    public static String readWifiMac() {
        String mac = null;
        if (wifiManager != null) {
            WifiInfo connectionInfo = wifiManager.getConnectionInfo();
            if (connectionInfo != null) {
                mac = connectionInfo.getMacAddress();
                AppTools.noOp();
            }
        }
        return mac;
    }

    /**
     * Opens the URL, has ResponseParser2 parse it with the second argument passed straight through
     * (validateDevice passes " = "), and returns its entries. Any exception yields null, and the
     * finally block closes the stream.
     */
    public static List fetchConfigList(String url, String encoding) {
        List list = null;
        InputStream stream = null;

        try {
            AppTools.noOp();
            stream = new URL(url).openStream();
            if (stream != null) {
                ResponseParser2 responseParser = new ResponseParser2();
                responseParser.parse(stream, encoding);
                list = responseParser.getEntries();
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException e2) {
                    }
                }
            }
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                }
            }
        } catch (Exception e) {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e2) {
                }
            }
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                }
            }
        }
        return list;
    }

    /**
     * Repeats the authorization request with requestUrl, refreshes the secret the same way
     * validateDevice does, then rebuilds App.liveUrl and App.messageUrl. It needs requestUrl and
     * both endpoints from an earlier validateDevice run; otherwise the exception is only printed.
     */
    public static void syncValidityFile() {
        try {
            validateInfo = ResponseParser.parseValidity(StbConfigTask.requestUrl);
            // For result "2" the secret comes from the config file; if that file is missing, the
            // method returns before rebuilding the URLs.
            if (validateInfo != null && validateInfo.getResult().equals("2")) {
                File file = new File(AppConfig.configFilePath);
                if (!file.exists()) {
                    return;
                }
                FileInputStream in = new FileInputStream(file);
                byte[] input = new byte[(int) file.length()];
                in.read(input);
                String result = new String(input);
                AppTools.noOp();
                validateInfo.setDencrypt(result);
                in.close();
            }
            // For result "1" the server sent the secret, which is saved to tmpDir/a.txt.
            if (validateInfo != null && validateInfo.getResult().equals("1")) {
                new File(AppConfig.tmpDir).mkdirs();
                File file = new File(AppConfig.tmpDir, "a.txt");
                FileOutputStream out = new FileOutputStream(file);
                out.write(validateInfo.getDencrypt().getBytes());
                out.flush();
                out.close();
            }
            App.liveUrl = userInfoEndpoint.buildUrl(wifiMac, validateInfo);
            App.messageUrl = messageEndpoint.buildMacUrl(wifiMac, validateInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null on success or a user-facing error message. The steps must run in this order:
     * every request after authorization is signed with validateInfo's timestamp, nonce and secret,
     * and the channel step needs the member's EPG key.
     */
    private String validateDevice() {
        // Check if wifi enabled.
        if (!wifiManager.isWifiEnabled() && App.getWifiMac() == null) {
            // Reached only when Wi-Fi is off and no Wi-Fi MAC is readable.
            wifiManager.setWifiEnabled(true);
            int count = 0;
            final int waitSeconds = 30;
            boolean wifiEnabled = false;
            // Polls once a second for up to 30 seconds; only WIFI_STATE_ENABLED ends the wait
            // early.
            while (!wifiEnabled && count < waitSeconds) {
                if (wifiManager.getWifiState() != WifiManager.WIFI_STATE_DISABLING
                        && wifiManager.getWifiState() != WifiManager.WIFI_STATE_DISABLED
                        && wifiManager.getWifiState() != WifiManager.WIFI_STATE_ENABLING
                        && wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
                    AppTools.noOp();
                    wifiEnabled = true;
                } else {
                    AppTools.noOp();
                }
                if (!wifiEnabled) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                count++;
            }
            // When the wired-MAC fallback is allowed, a failed wait is not fatal, because
            // getStbMac below supplies a MAC.
            if (!AppTools.useMacFallback && !wifiEnabled) {
                return "Please open wifi.";
            }
        }
        wifiMac = App.getWifiMac();
        new StringBuilder("wifi mac = ").append(wifiMac);
        AppTools.noOp();
        if (wifiMac == null && AppTools.useMacFallback) {
            wifiMac = App.getStbMac();
        }
        if (wifiMac != null) {
            // The MAC is sent as both mac and sn.
            requestUrl = "http://" + AppConfig.serverIp + ":8090/amazetv/cms/jsp/frontmember/geinfo.do?mac="
                    + wifiMac + "&sn=" + wifiMac;

            try {
                validateInfo = ResponseParser.parseValidity(requestUrl);
            } catch (Exception e) {
                AppTools.noOp();
                return "Connection timeout.";
            }
            // Result codes handled here: "0" not authorized, "1" secret sent by the server and
            // cached to a.txt, "2" secret loaded from the config file, "3" not subscribed. Any
            // other code goes on with whatever secret the response carried.
            if (validateInfo != null && validateInfo.getResult().equals("0")) {
                //未授权
                return "Service not authorized,PLS contact your dealer for authorize.MAC is:" + wifiMac;
            }
            if (validateInfo != null && validateInfo.getResult().equals("1")) {
                new File(AppConfig.tmpDir).mkdirs();
                try {
                    File file = new File(AppConfig.tmpDir, "a.txt");
                    FileOutputStream out = new FileOutputStream(file);
                    out.write(validateInfo.getDencrypt().getBytes());
                    out.flush();
                    out.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (validateInfo != null && validateInfo.getResult().equals("2")) {
                //可用
                File file = new File(AppConfig.configFilePath);
                // Result "2" depends on the config file; without it the device is reported
                // abnormal.
                if (file.exists()) {
                    FileInputStream in = null;
                    try {
                        in = new FileInputStream(file);
                        byte[] input = new byte[(int) file.length()];
                        in.read(input);
                        in.close();
                        String result = new String(input);
                        AppTools.noOp();
                        validateInfo.setDencrypt(result);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                } else {
                    return "The device status is abnormal,Please send the error message to support@mail.example.MAC is:"
                            + wifiMac;
                }
            }
            if (validateInfo != null && validateInfo.getResult().equals("3")) {
                //未申请
                return "Service not subscribe,PLS contact your dealer for authorize,MAC is:" + wifiMac;
            }

            // Signs the getconfig request the same way as ServiceEndpoint.buildSign, but with a
            // fixed path in place of reqUrl.
            String decrypted = TripleDes.decrypt(validateInfo.getDencrypt(), TripleDes.text);
            String signSource = "/amazetv/cms/jsp/frontmember/getconfig.do" + validateInfo.getTimestamp()
                    + validateInfo.getNonce() + decrypted;
            AppTools.noOp();
            String sign = AppTools.md5Hex(signSource);
            AppTools.noOp();
            String version = deviceInfo.getVersionName();
            String url = "http://" + AppConfig.serverIp + ":8090/amazetv/cms/jsp/frontmember/getconfig.do?sn="
                    + wifiMac + "&mac=" + wifiMac + "&ver=" + version + "&userid=&token=&timestamp="
                    + validateInfo.getTimestamp() + "&nonce=" + validateInfo.getNonce() + "&sign=" + sign;
            AppTools.noOp();
            List list = null;

            // Up to three attempts, two seconds apart, while the list is null or empty; a full
            // failure waits about six seconds plus request time.
            int maxRetries = 3;
            int chk = 0;
            while (chk < maxRetries) {
                list = fetchConfigList(url, " = ");
                if (list == null || list.size() == 0) {
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    break;
                }
                chk++;
            }

            // A single "result:" entry is a status reply rather than a configuration: "0" means
            // not authorized and "-2" means suspended. Other single entries are treated as a
            // normal list.
            if (list != null && list.size() == 1) {
                if (((ServiceEndpoint) list.get(0)).name.equals("result:")
                        && ((ServiceEndpoint) list.get(0)).source.equals("0")) {
                    return "Service not authorized, PLS contact your dealer for authorize.\r\nYour STB MAC is:\t"
                            + wifiMac;
                }
                if (((ServiceEndpoint) list.get(0)).name.equals("result:")
                        && ((ServiceEndpoint) list.get(0)).source.equals("-2")) {
                    return "Service has been suspended,PLS contact support@mail.example.MAC is:" + wifiMac;
                }
            }

            if (list != null && list.size() != 0) {

                // AD_SERVER supplies the base that is prefixed to the path from the STB_AD reply.
                // If STB_AD exists without AD_SERVER, reading ad_server.source throws inside the
                // try and the error is only printed.
                ServiceEndpoint stb_ad = findColumn(list, "STB_AD");
                ServiceEndpoint ad_server = findColumn(list, "AD_SERVER");

                new StringBuilder("stb_ad = ").append(stb_ad);
                AppTools.noOp();
                if (stb_ad != null) {
                    final String adUrl = stb_ad.buildMacUrl(wifiMac, validateInfo);
                    AppTools.noOp();
                    try {
                        AppTools.noOp();
                        SAXParser parser = null;
                        InputStream stream = null;
                        URL url2 = new URL(adUrl);
                        stream = url2.openStream();
                        parser = SAXParserFactory.newInstance().newSAXParser();
                        ResourcesXmlHandler resourcesXmlHandler = new ResourcesXmlHandler();
                        try {
                            parser.parse(stream, resourcesXmlHandler);
                        } finally {
                            stream.close();
                        }
                        String adPath = resourcesXmlHandler.getResources();
                        // A found path is published through App.imageAdPath and handler message 3;
                        // a missing path clears the preference saved under App.adPathKey.
                        if (adPath != null) {
                            AppTools.noOp();
                            App.imageAdPath = ad_server.source + adPath;
                            new StringBuilder("imageAdPath = ").append(App.imageAdPath);
                            AppTools.noOp();
                            handler.sendEmptyMessage(3);
                        } else {
                            AppConfig.savePreference(context, App.adPathKey, null);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // The UserInfo URL is also kept in App.liveUrl for later use.
                userInfoEndpoint = findColumn(list, "UserInfo");
                if (userInfoEndpoint != null) {
                    try {
                        App.liveUrl = userInfoEndpoint.buildUrl(wifiMac, validateInfo);
                        List<MemberInfo> list_ = null;
                        int chk2 = 0;
                        while (chk2 < maxRetries) {
                            // Up to three attempts one second apart. The first member is stored,
                            // and checkValidity copies its EPG key into App.validityInfo.
                            list_ = ResponseParser.parseUserInfoList(App.liveUrl);
                            new StringBuilder("list = ").append(list_);
                            AppTools.noOp();
                            new StringBuilder("list.size = ").append(list_.size());
                            AppTools.noOp();
                            if (list_ != null && list_.size() > 0) {
                                AppTools.noOp();
                                App.setUserInfo(list_.get(0));
                                App.checkValidity();
                                break;
                            }
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            chk2++;
                        }
                        // Every attempt came back empty, so no member record was received.
                        if (list_ == null || list_.size() == 0) {
                            return "Connection timeout.";
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Null here when no UserInfo entry existed or when fetching it threw.
                MemberInfo stbInfo = App.getUserInfo();
                if (stbInfo == null) {
                    //no subscription.
                    return "Can't find your STB information on the server.\r\nYour STB MAC is:\t" + wifiMac;
                }
                // Expire is parsed as an integer. A value of 0 ends the run as a success and skips
                // the update, message and channel steps.
                int expire = Integer.parseInt(stbInfo.getExpire());
                AppTools.noOp();
                if (expire == 0) {
                    return null;
                }

                ServiceEndpoint updateSoft = findColumn(list, "UpdateSoft");
                // enabled is true only when an UpdateSoft entry exists and the update check on its
                // signed test URL, which carries the app version, returns true.
                app.enabled = updateSoft != null
                        && deviceInfo.checkUpdate(updateSoft.buildTestUrl(version, wifiMac, validateInfo));

                // A failure to fetch the message is printed and does not stop the run.
                messageEndpoint = findColumn(list, "Messager");
                if (messageEndpoint != null) {
                    try {
                        App.messageUrl = messageEndpoint.buildMacUrl(wifiMac, validateInfo);
                        new StringBuilder("messageUrl = ").append(App.messageUrl);
                        AppTools.noOp();
                        Message2 message = ResponseParser.parseMessage(App.messageUrl);
                        app.setServerInfo(message);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Both LiveEpg and LiveEn are required; the source of LiveEn is the base of the
                // channel list URL.
                ServiceEndpoint provider = findColumn(list, "LiveEpg");
                ServiceEndpoint enColumn = findColumn(list, "LiveEn");
                if (provider == null || enColumn == null) {
                    return "liveUrltmp is null!";
                }
                String enKey = enColumn.source;

                final String liveUrltmp = provider.buildAmpUrl(wifiMac, validateInfo);

                AppTools.noOp();
                String xmlData = AppTools.readUrlText(liveUrltmp);

                // the key stands between a 5-character opening tag and a 6-character closing tag
                if (xmlData == null || xmlData.length() < 11) {
                    return "liveUrltmp is null!";
                }
                // For "<key>ABC</key>" (length 14), substring(5, 8) gives "ABC".
                String encryptedKey = xmlData.substring(5, (xmlData.length()) - 6);

                AppTools.noOp();
                // The extracted key is passed to fetchAndDecrypt with the member's EPG key; a null
                // result means the content could not be fetched or decrypted.
                String decryptedContent = AppTools.fetchAndDecrypt(encryptedKey, App.getUserInfo().getEpgkey());
                if (decryptedContent == null) {
                    return encryptedKey + " invalid!";
                }

                AppTools.noOp();
                // Takes the text between <url> and </url>. For "<url>ch1</url>", min is 0 + 5 = 5
                // and max is 8, giving "ch1", so the channel URL becomes the LiveEn source +
                // "ch1.xml". Without </url>, max is -1 and the no-filename message is returned.
                int min = decryptedContent.indexOf("<url>");
                if (min >= 0) {
                    min += 5;
                }
                int max = decryptedContent.indexOf("</url>");
                if (max > min) {
                    String channelInfoFile = decryptedContent.substring(min, max);
                    AppTools.noOp();
                    String channelUrl__ = enKey + channelInfoFile + ".xml";
                    AppTools.noOp();
                    AppConfig.channelUrl = channelUrl__;
                    // Stores the server address under "domain" in the "user" preferences; commit
                    // writes synchronously on this background thread.
                    SharedPreferences sp = context.getSharedPreferences("user", Context.MODE_PRIVATE);
                    SharedPreferences.Editor edit = sp.edit();
                    edit.putString("domain", AppConfig.serverIp);
                    edit.commit();

                    return null;
                }
                return "No filename\u951f\u65a4\u62f7Please contact your seller.";
            } else {
                // fail to get config list
                if (AppTools.isNetworkConnected(context)) {
                    return "Sorry,The device status is abnormal,Please send the error message to support@mail.example.MAC is:"
                            + wifiMac;
                } else {
                    return "Connection timeout.";
                }
            }
        } else {
            return "Please check if the wifi is turned on,the current WIFI Mac its NULL.";
        }
    }

    public final void setHandler(Handler handler) {
        this.handler = handler;
    }

    @Override
    protected final Object doInBackground(Object... obj) {
        // Runs the whole sequence off the UI thread; the returned string goes to onPostExecute.
        return validateDevice();
    }

    @Override
    protected final void onPostExecute(Object obj) {
        String message;
        message = (String) obj;
        // Runs on the UI thread and passes success as true only when the result is null.
        callback.onResult(message == null, message);
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
    }

}
