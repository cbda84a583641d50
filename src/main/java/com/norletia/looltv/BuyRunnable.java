/*
 * Redeems the card number typed into the purchase dialog, on a background thread, and does nothing
 * unless App holds a member. It fetches a validity record and then saves or restores the record's
 * encrypted payload through a local file. It decrypts that payload and signs the request with an
 * MD5 digest of path, timestamp, nonce and parameters. The finished URL goes to ValidateTask,
 * whose BuyResultCallback reports the outcome.
 */
package com.norletia.looltv;

import android.app.AlertDialog;
import android.widget.EditText;

import com.caldeza.tools.AppTools;
import com.caldeza.tools.TripleDes;
import com.norletia.looltv.p2p.App;
import com.norletia.looltv.p2p.AuthResult;
import com.norletia.looltv.p2p.MemberInfo;
import com.norletia.looltv.p2p.ResponseParser;
import com.norletia.looltv.p2p.StbConfigTask;
import com.norletia.looltv.start.ValidateTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

final class BuyRunnable implements Runnable {
    final BuyClickListener parent;
    private final EditText input;
    private final AlertDialog dialog;

    BuyRunnable(BuyClickListener parent, EditText input, AlertDialog dialog) {
        this.parent = parent;
        this.input = input;
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        String cardId = this.input.getText().toString();
        MemberInfo memberInfo = App.getUserInfo();
        if (memberInfo != null) {
            String memberId = memberInfo.getMemberId();
            AuthResult authResult = null;

            try {
                authResult = ResponseParser.parseValidity(StbConfigTask.requestUrl);
                String filename = AppConfig.configFilePath;
                // Result "2" replaces the payload with the contents of the file saved earlier at
                // configFilePath, read whole into a buffer sized from the file length.
                if (authResult != null && authResult.getResult().equals("2")) {
                    File f = new File(filename);
                    FileInputStream ins = new FileInputStream(f);
                    byte[] buffer = new byte[(int) f.length()];
                    ins.read(buffer);
                    String en = new String(buffer);
                    AppTools.noOp();
                    authResult.setDencrypt(en);
                    ins.close();
                }

                // Result "1" saves the server's payload to tmpDir/a.txt, which a later "2" reply
                // reads back.
                if (authResult != null && authResult.getResult().equals("1")) {
                    (new File(AppConfig.tmpDir)).mkdirs();
                    File file = new File(AppConfig.tmpDir, "a.txt");
                    FileOutputStream fos = new FileOutputStream(file);
                    fos.write(authResult.getDencrypt().getBytes());
                    fos.flush();
                    fos.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (authResult == null) {
                AppTools.noOp();
            } else {
                String mac = App.getWifiMac();
                // The box MAC is used only when no Wi-Fi MAC exists and the fallback flag is on; a
                // MAC that is still null goes into the URL as the text "null".
                if (mac == null && AppTools.useMacFallback) {
                    mac = App.getStbMac();
                }

                String decrptParams = TripleDes.decrypt(authResult.getDencrypt(), TripleDes.text);
                // The signed string joins path, timestamp, nonce and decrypted parameters with no
                // separators, so changing this order changes the digest.
                String destr = "/amazetv/cms/jsp/frontmember/buyproduct.do" + authResult.getTimestamp() + authResult.getNonce() + decrptParams;
                AppTools.noOp();
                String sign = AppTools.md5Hex(destr);
                AppTools.noOp();
                String url = "http://" + AppConfig.serverIp + ":8090/amazetv/cms/jsp/frontmember/buyproduct.do" +
                        "?mac=" + mac + "&sn=" + mac +
                        "&reqType=buyproduct&memberId=" + memberId +
                        "&cardId=" + cardId + "&timestamp=" + authResult.getTimestamp() +
                        "&nonce=" + authResult.getNonce() + "&sign=" + sign;
                AppTools.noOp();
                ValidateTask task = new ValidateTask(new BuyResultCallback(this, dialog));
                task.execute(new String[]{url});
            }
        }
    }
}
