/*
 * Drives the startup screen. onCreate checks the network and free storage, sets the cache paths
 * and server domain, starts two background threads and calls startLoading. startLoading shows the
 * loading animation and background, then runs a StbConfigTask whose results reach AppstartHandler
 * through the shared handler. Static helpers used elsewhere in the package check the member's
 * status and remaining days, schedule the upgrade download, start channel loading and open
 * LoolTVActivity. Dialogs for a domain and for renewal pass their buttons to separate listener
 * classes, and a correct login code starts a flip animation whose progress restarts loading
 * through onProgress.
 */
package com.norletia.looltv.start;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.caldeza.tools.AppTools;
import com.caldeza.tools.TripleDes;
import com.norletia.looltv.AppConfig;
import com.norletia.looltv.LoolTVActivity;
import com.norletia.looltv.R;
import com.norletia.looltv.Utils;
import com.norletia.looltv.p2p.App;
import com.norletia.looltv.p2p.MemberInfo;
import com.norletia.looltv.p2p.StbConfigTask;
import com.norletia.looltv.p2p.UpgradeManager;
import com.norletia.looltv.widget.ImageLoader;
import com.norletia.looltv.widget.OptionMenuLayout;

import java.io.File;
import java.io.IOException;

public class Appstart extends Activity implements ProgressListener {

    private LinearLayout mainLayout;
    private LinearLayout loginLayout;

    /**
     * Set when the flip animation starts after a correct code and cleared by onProgress, so
     * loading restarts only once per animation.
     */
    private boolean animating;

    private EditText    snEdit;
    /**
     * Package-visible so AppstartHandler can hide it when loading ends.
     */
    LinearLayout    loadingFrame;
    private LinearLayout logoLayout;
    private LinearLayout backgroundLayout;
    /**
     * Also stopped by AppstartHandler; it stays null when onCreate returns early.
     */
    LoadingView loadingView;

    /**
     * Latest configuration task; BuyProductTask sends a purchase request only while this is
     * non-null.
     */
    StbConfigTask checkTask;
    ChannelInfoLoader downloader;
    private String statusText;
    private ImageLoader imageLoader;
    private TextView snText;
    /**
     * Static so the static helpers such as scheduleP2pCheck can read its enabled flag.
     */
    static App app;

    /**
     * Created in onCreate; AppstartHandler starts its download on message 30.
     */
    UpgradeManager upgradeManager = null;

    /**
     * Set while the domain dialog is open and cleared by both of its button listeners.
     */
    boolean dialogShowing;

    /**
     * Codes handled by AppstartHandler: 30 starts the upgrade download and 31 reruns startLoading.
     */
    final int checkMessage = 30;
    final int retryMessage = 31;
    /**
     * Built during construction on the main thread, so it handles messages there; it is handed to
     * OptionMenuLayout, StbConfigTask and ChannelInfoLoader.
     */
    final Handler handler = new AppstartHandler( this );

    /**
     * Warning built by checkUserStatus when 1 to 14 days remain; passed to LoolTVActivity as the
     * expire extra.
     */
    String          expireInfo = null;
    /**
     * The null check in startLoading keeps repeated calls from starting a second animation thread.
     */
    Thread animationThread = null;


    /**
     * May run several times: from onCreate, after the flip animation, after a new domain (message
     * 31) and after a type 1 renewal succeeds.
     */
    final void startLoading() {
        Drawable bg = null;
        loadingFrame.setVisibility(View.VISIBLE);
        logoLayout.setVisibility(View.VISIBLE);
        loginLayout.setVisibility(View.GONE);

        int[] imageIds=new int[]{ R.drawable.loader_frame_1, R.drawable.loader_frame_2, R.drawable.loader_frame_3, R.drawable.loader_frame_4, R.drawable.loader_frame_5, R.drawable.loader_frame_6 };
        loadingView.setImageIds(imageIds);

        // The path saved by AppstartHandler on message 3. Only its last segment is used, inside
        // the cache directory; for example a path ending in /ads/a.jpg maps to cacheDir/a.jpg.
        String adPath = AppConfig.getPreference(this, App.adPathKey);

        if(adPath!=null ){
            if(adPath != null) {
                String imgName = "";
                if ( adPath != null && adPath.length() != 0 ) {
                    int pos = adPath.lastIndexOf("/");
                    imgName = adPath.substring(pos + 1);
                }
                File file = new File(AppConfig.cacheDir, imgName);
                // A missing file has length 0, so the code needs both a file that exists and a
                // positive size before it decodes.
                long size = file.length();

                if(file.exists()&&size>0) {
                    bg = Drawable.createFromPath(file.toString());
                }
            }
        }

        // Falls back to the bundled welcome image when no cached ad could be decoded.
        if(bg!=null) {
            backgroundLayout.setBackgroundDrawable(bg);
        }
        else {
            Resources res = getResources();
            Drawable d_bg = res.getDrawable(R.drawable.welcome);
            backgroundLayout.setBackgroundDrawable(d_bg);
        }

        if(animationThread == null) {
            animationThread = new AnimationThread( this );
            animationThread.start();
        }

        WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);

        // Warns only when Wi-Fi is off and no Wi-Fi MAC is known yet.
        if(!wifiManager.isWifiEnabled()&&App.getWifiMac()==null) {
            AppTools.showLongToast(this, "Geting device information,please wait one minute.");
        }

        // Reports through both ConnectionListener and the shared handler; a new task is built on
        // every call.
        checkTask = new StbConfigTask( this, new ConnectionListener( this ) );
        checkTask.setHandler(handler);
        checkTask.execute("");

    }

    /**
     * Finishes this screen after starting LoolTVActivity, so Back does not return here.
     */
    static void startMainActivity(Appstart appstart) {
        Intent intent = new Intent(appstart, LoolTVActivity.class);

        if(appstart.expireInfo!=null) {
            intent.putExtra("expire", appstart.expireInfo);
        }
        appstart.startActivity(intent);
        appstart.finish();
    }

    // Checks the member status and remaining service days; true when the service may start
    static boolean checkUserStatus(Appstart appstart) {
        boolean valid = false;
        MemberInfo info = App.getUserInfo();
        String stbMac = App.getWifiMac();

        // Prefers the Wi-Fi MAC and uses the STB MAC only when the fallback flag is set.
        if(stbMac == null && AppTools.useMacFallback) {
            stbMac = App.getStbMac();
        }

        // With no member info yet, it returns false and shows nothing.
        if(info == null) {
            AppTools.noOp();
        }
        else if(!info.getStatus().equals("1")) {
            // Any status other than 1 shows a message whose OK button finishes the activity, and
            // it returns false.
            appstart.showMessage("STB status unnormal,PLS contact your dealer.\r\nYour STB MAC is: " + stbMac);
        }
        else if(info.getStatus() != null && info.getExpire() != null
                && (!info.getStatus().equals("1") || !info.getExpire().equals("0"))) {
            // Reached only with status 1, so this branch runs when expire is present and not 0,
            // and the expire text must parse as an integer. Zero or fewer days show the expiry
            // message and return false. From 1 to 14 days a warning is built: for example, expire
            // 7 with no member message gives "The service will be expired in 7 days," followed by
            // the dealer text and the MAC.
            if(info.getExpire() != null) {
                int days = Integer.parseInt(info.getExpire());
                if(days > 0 && days < 15) {
                    App.userInfoUrl = "The service will be expired in " + days + " days,";
                    if(info.getMessage() != null) {
                        App.userInfoUrl = App.userInfoUrl + "for renewal ";
                        App.userInfoUrl = App.userInfoUrl + info.getMessage() + ".MAC:" + stbMac;
                    }
                    else {
                        App.userInfoUrl = App.userInfoUrl + "for renewal please contact your dealer.MAC:" + stbMac;
                    }
                    // Kept so startMainActivity can pass it on.
                    appstart.expireInfo = App.userInfoUrl;
                }
                if(days <= 0) {
                    appstart.showMessage("The service is expired.\r\nYour STB MAC is: " + stbMac);
                    return valid;
                }
            }
            // Status 1 with a positive day count; 15 days or more add no warning.
            valid = true;
        }
        else {
            // Status 1 with expire 0 or missing opens the type 1 renewal dialog, where CANCEL
            // finishes the activity; it returns false.
            appstart.showRenewDialog(appstart, 1);
        }
        return valid;
    }

    /**
     * Only when the app is enabled, it posts message 30 after one second and returns true.
     */
    static boolean scheduleP2pCheck(Appstart appstart) {
        boolean scheduled;
        if(app.enabled) {
            appstart.handler.sendEmptyMessageDelayed(appstart.checkMessage, 1000L);
            scheduled = true;
        }
        else {
            scheduled = false;
        }
        return scheduled;
    }

    /**
     * The loader reports to the shared handler and fetches from AppConfig.channelUrl.
     */
    static void startChannelLoad(Appstart appstart) {
        appstart.downloader = new ChannelInfoLoader(appstart.handler);
        if(App.getWifiMac() == null && AppTools.useMacFallback) {
            App.getStbMac();
        }
        appstart.downloader.setUrl(AppConfig.channelUrl);
        appstart.downloader.fetch();
    }


    /**
     * The listeners are attached after show because getButton returns the buttons only once the
     * dialog is shown. Setting a View listener directly keeps OK from closing the dialog by
     * itself, so the two listener classes close it and clear dialogShowing.
     */
    public final void showDomainDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(false);
        dialogShowing = true;
        builder.setTitle("Please input domain for login,if need support contact support@vendor.example");

        final EditText et = new EditText(this);
        builder.setView(et);

        builder.setPositiveButton("OK", null).setNegativeButton("CANCEL", null);
        AlertDialog   alertDialog=builder.create();
        alertDialog.show();
        Button b = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        b.setOnClickListener(new DomainInputListener(this, et, alertDialog));
        b = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        b.setOnClickListener(new DomainCancelListener(this, alertDialog, context));

    }

    /**
     * Type 1 comes from checkUserStatus at startup and type 2 from handler message 5. The type
     * picks the message and is passed to both button listeners, which decide whether to restart
     * loading or notify the option menu.
     */
    public final void showRenewDialog(Context context, int type) {
        AlertDialog.Builder b = new AlertDialog.Builder(context);
        b.setCancelable(false);

        String stbMac = App.getWifiMac();

        if(stbMac == null && AppTools.useMacFallback) {
            stbMac = App.getStbMac();
        }

        String msg = App.getUserInfo().getMessage();

        if(type==1) {
            // Uses the member's message as renewal instructions when present, otherwise a generic
            // dealer text.
            if(msg == null||msg.equals(""))
                b.setMessage("Your service time is finished,PLS contact your dealer for renew." + "Your STB MAC is: " + stbMac + " Or input CardID.");
            else
                b.setMessage("Service time is finished,If you need renew " + msg + " MAC:" + stbMac + " Or input CardID.");
        }else {
            b.setMessage("Please input CardID to renew your service.");
        }

        final EditText et = new EditText(this);
        b.setView(et);

        b.setPositiveButton("OK", null).setNegativeButton("CANCEL", null);
        AlertDialog   alertDialog=b.create();
        alertDialog.show();

        Button button = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        // The CardID typed into et is read on OK by a background BuyProductTask.
        button.setOnClickListener(new RenewClickListener(this, et, stbMac, context, alertDialog, type));
        Button button2 = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        button2.setOnClickListener(new RenewCancelListener(this, alertDialog, type, context));
    }

    /**
     * The OK button, through ExitDialogListener, finishes the activity.
     */
    public final void showMessage(String msg) {
        new AlertDialog.Builder(this)

                .setTitle("").setMessage(msg)
                .setPositiveButton("OK", new ExitDialogListener(this))
                .create().show();
    }


    /**
     * Receives the flip animation's progress. Past halfway it hides the login panel and reruns
     * loading; clearing animating makes this happen once.
     */
    @Override
    public final void onProgress(float rate) {
        if (animating && rate > 0.5f) {
            loginLayout.setVisibility(View.GONE);
            animating = false;
            startLoading();
        }
    }

    /**
     * Back sets stopUpdates, which ends ForceTvPollTask, then finishes and kills the process,
     * consuming the event. Other keys go to the default dispatch.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        boolean result = true;
        if(event.getKeyCode() == KeyEvent.KEYCODE_BACK ) {
            AppConfig.stopUpdates = true;
            finish();
            Process.killProcess(Process.myPid());
        }
        else
            result = super.dispatchKeyEvent(event);


        return result;
    }

    /**
     * On the login button, the trimmed text is decrypted and compared with App.validityInfo,
     * ignoring case; a null validityInfo always fails. A wrong code shows a toast and then
     * finishes the activity, as does a click on any other view.
     */
    public void onClick(View v) {
        if (v.getId() == R.id.hz_login_btn) {

            String captcha = snEdit.getText().toString().trim();
            String key = App.validityInfo;

            boolean good = App.validityInfo==null?false:key.equalsIgnoreCase(Utils.doDecrypt(captcha, "<VERIFICATION_KEY>"));
            if (!good) {
                Toast.makeText(this, R.string.verification_code_error, Toast.LENGTH_SHORT).show();
            } else {
                // Created only if absent; a failure is only logged and the animation still runs.
                File outputfile = new File( "/data/data/com.norletia.looltv/verificationfile" );
                try {
                    if( !outputfile.exists() )
                        outputfile.createNewFile();
                }catch(IOException e) {
                    Log.w("Appstart", "writeVerificationCode error");
                }

                animating = true;

                // Pivot at the layout's centre; for example, a 1280x720 layout gives 640, 360.
                final float centerX = mainLayout.getWidth() / 2.0f;
                final float centerY = mainLayout.getHeight() / 2.0f;
                final FlipAnimation rotation = new FlipAnimation(centerX, centerY);
                // Progress comes back to onProgress.
                rotation.setListener(this);
                rotation.setFillAfter(true);
                mainLayout.startAnimation(rotation);

                return;
            }

        }
        finish();
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stored statically for the static helpers.
        app = (App) getApplicationContext();
        setContentView(R.layout.appstart);

        boolean networkConnected=AppTools.isNetworkConnected(this);
        // Without a network only the error dialog appears, and its OK button finishes the
        // activity; none of the setup below runs.
        if(!networkConnected) {
            new AlertDialog.Builder(this)

                    .setTitle("").setMessage("Network error,Please check your network config.").setPositiveButton("OK", new DismissFinishListener( this ) ).create().show();
        }
        else {
            // OptionMenuLayout sends its messages to this activity's handler.
            OptionMenuLayout.mHandler = handler;

            backgroundLayout = (LinearLayout) findViewById(R.id.appstart_layout);

            AppConfig.sdcardPath = AppTools.getSdCardPath();

            AppConfig.otaApkPath = "/data/data/com.norletia.looltv/looltv_ota_inc.apk";
            // Uses the existing sdcard cache folder only below API 23, otherwise the app's private
            // data directory.
            if( new File("/sdcard/xxjpg/Cache").exists() && Build.VERSION.SDK_INT<23 ) {
                AppConfig.cacheDir = "/sdcard/xxjpg/Cache";
            }else {
                AppConfig.cacheDir = "/data/data/com.norletia.looltv/xxjpg/Cache";
            }
            File configFile=new File(AppConfig.configFilePath);

            // Stops with a message only when sdcard has no free space and no config file exists;
            // either condition alone lets startup continue.
            if( !AppTools.hasFreeSpace("/sdcard")&&!configFile.exists() ) {
                showMessage("No storage available,Free up some space and try again,if need support,contact support@vendor.example");
            }
            else {

                WifiManager wifiManager = (WifiManager)getSystemService(Context.WIFI_SERVICE);
                // Switches Wi-Fi on if it is off; startLoading still warns while no Wi-Fi MAC is
                // known.
                if(!wifiManager.isWifiEnabled())
                    wifiManager.setWifiEnabled(true);

                // A domain saved in the user preferences overrides the default server address.
                AppConfig.serverIp = getSharedPreferences("user", 0).getString("domain", AppConfig.serverIp);
                // BuyProductTask later decrypts the validity data with this key.
                TripleDes.text = AppTools.getIptvKey();

                statusText="";

                // Runs App.checkValidity off the main thread.
                Thread initThread=new Thread( new InitRunnable( this ) );
                initThread.start();

                // Runs until Back sets AppConfig.stopUpdates.
                Thread forcetvThread=new Thread( new ForceTvPollTask( this ) );
                forcetvThread.start();

                loadingView = (LoadingView) findViewById(R.id.main_imageview);
                mainLayout = (LinearLayout) findViewById(R.id.hz_main_rl);
                loginLayout = (LinearLayout) findViewById(R.id.hz_login_ll);

                logoLayout=(LinearLayout) findViewById(R.id.hz_main_logo);
                loadingFrame=(LinearLayout) findViewById(R.id.loading_frame);
                snText = (TextView) findViewById(R.id.sn_text);
                snEdit = (EditText) findViewById(R.id.sn_edit);
                upgradeManager = UpgradeManager.getInstance( this );

                snEdit.setKeyListener(new SnKeyListener(this));

                // Must come after the findViewById calls, since startLoading uses loadingFrame,
                // logoLayout, loginLayout and loadingView.
                startLoading();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // loadingView is null when onCreate stopped early, for example with no network.
        if (loadingView != null) {
            loadingView.stopAnim();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        if (imageLoader != null) {
            imageLoader.shutdown();
        }
        super.onPause();
    }
}
