/*
 * Runs on a background thread after OK in the renewal dialog and sends the card purchase request.
 * It parses the validity response from StbConfigTask.requestUrl. Result 2 takes the encrypted data
 * from the config file, and result 1 writes the response's data to a.txt. The data is then
 * decrypted with TripleDes.text and signed with an MD5 of path, timestamp, nonce and plain text.
 * The request goes out through a ValidateTask whose reply reaches BuyResultHandler.
 */
package com.norletia.looltv.start;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.EditText;

import com.caldeza.tools.AppTools;
import com.caldeza.tools.TripleDes;
import com.norletia.looltv.AppConfig;
import com.norletia.looltv.p2p.App;
import com.norletia.looltv.p2p.AuthResult;
import com.norletia.looltv.p2p.MemberInfo;
import com.norletia.looltv.p2p.ResponseParser;
import com.norletia.looltv.p2p.StbConfigTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

final class BuyProductTask implements Runnable {
    final RenewClickListener clickListener;

    private final EditText input;

    private final Context context;

    private final AlertDialog dialog;

    private final int       renewType;

    private final String mac;

    BuyProductTask(RenewClickListener listener, EditText et, String stbMac, Context context13, AlertDialog alertDialog, int type) {
        clickListener = listener;
        input = et;
        mac = stbMac;
        context = context13;
        dialog = alertDialog;
        renewType = type;
    }

    @Override
    public final void run() {
        // The typed CardID is sent as given, without trimming.
        String cardID = input.getText().toString();
        MemberInfo mem = App.getUserInfo();
        // Without member info nothing is sent and the dialog stays open.
        if(mem!=null) {
            String member = mem.getMemberId();
            AuthResult auth = null;

            try{

                auth = ResponseParser.parseValidity(StbConfigTask.requestUrl);

                String tmpdir= AppConfig.configFilePath;

                // Result 2: the config file's bytes become the encrypted data, replacing the data
                // from the response.
                if(auth!=null&&auth.getResult().equals("2")) {
                    File file = new File(tmpdir);
                    FileInputStream fis = new FileInputStream(file);

                    byte[] bufs= new byte[(int)file.length()];
                    fis.read(bufs);
                    String dencrypt = new String(bufs);

                    AppTools.noOp();

                    auth.setDencrypt(dencrypt);

                    fis.close();
                }

                // Result 1: the response's encrypted data is saved under tmpDir, which is created
                // first.
                if(auth!=null&&auth.getResult().equals("1")) {
                    File dir=new File(AppConfig.tmpDir);
                    dir.mkdirs();
                    File file=new File(AppConfig.tmpDir,"a.txt");
                    FileOutputStream fos=new FileOutputStream(file);
                    fos.write(auth.getDencrypt().getBytes());
                    fos.flush();
                    fos.close();
                }
            }catch (Exception e) {
                // A failure here is only printed; auth keeps what was parsed, so a request can
                // still go out if parsing succeeded.
                e.printStackTrace();
            }

            // Needs a configuration task to have been started and a parsed response.
            if (clickListener.activity.checkTask != null&&auth!=null) {
                String des = TripleDes.decrypt(auth.getDencrypt(), TripleDes.text);

                // The signed text joins path, timestamp, nonce and decrypted data without
                // separators; for example, timestamp 100, nonce ab and data xyz give the path
                // followed by 100abxyz.
                String content = "/amazetv/cms/jsp/frontmember/buyproduct.do" + auth.getTimestamp() + auth.getNonce() + des;

                AppTools.noOp();

                String sign = AppTools.md5Hex(content);
                AppTools.noOp();

                // The MAC fills both the mac and sn parameters.
                String url="http://"+AppConfig.serverIp + ":8090/amazetv/cms/jsp/frontmember/buyproduct.do?mac=" + mac
                        + "&sn="+mac+"&reqType=buyproduct&memberId=" + member + "&cardId=" + cardID + "&timestamp=" + auth.getTimestamp()
                        + "&nonce=" + auth.getNonce() + "&sign=" + sign;
                AppTools.noOp();

                // BuyResultHandler keeps the dialog and type to act on the reply.
                new ValidateTask(new BuyResultHandler( this, context, dialog, renewType)).execute(new String[]{url});

            }else {
                AppTools.noOp();
            }

        }
    }
}
