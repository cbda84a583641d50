/*
 * Represents one named entry from the server's configuration list, holding its name and source URL
 * and deriving the request path from that URL. Each builder appends the MAC, the timestamp and
 * nonce from an AuthResult, and a sign. The sign is an MD5 over the path, timestamp, nonce and
 * decrypted secret.
 */
package com.norletia.looltv.p2p;

import com.caldeza.tools.AppTools;
import com.caldeza.tools.TripleDes;

public final class ServiceEndpoint {

    final String name;
    final String source;
    String reqUrl;

    public ServiceEndpoint(String name, String source) {
        this.name = name;
        this.source = source;
        new StringBuilder("colName = ").append(name).append(", colSrc = ").append(source);
        AppTools.noOp();
        int i = source.indexOf("8090/") + 4;
        int j = source.indexOf("?");
        if (j == -1) {
            j = source.length();
        }
        // i equals 3 only when the port marker is missing, and then reqUrl stays null.
        if (i != 3) {
            reqUrl = source.substring(i, j);
            new StringBuilder("reqUrl = ").append(reqUrl);
            AppTools.noOp();
        }
    }

    /**
     * The secret from getDencrypt is decrypted with TripleDes.text and appended after reqUrl,
     * timestamp and nonce. The MD5 hex of that string is the sign.
     */
    private String buildSign(AuthResult validateInfo) {
        String decrypted = TripleDes.decrypt(validateInfo.getDencrypt(), TripleDes.text);
        new StringBuilder("validateInfo.getDencrypt() = ").append(validateInfo.getDencrypt());
        AppTools.noOp();
        String signSource = reqUrl + validateInfo.getTimestamp() + validateInfo.getNonce() + decrypted;
        AppTools.noOp();
        String sign = AppTools.md5Hex(signSource);
        AppTools.noOp();
        return sign;
    }

    /**
     * The builders differ only in parameter order and separator. buildAmpUrl joins with "&" for a
     * source that already has a query; the others start the query with "?".
     */
    public final String buildUrl(String mac, AuthResult validateInfo) {
        return source + "?sn=" + mac + "&mac=" + mac + "&timestamp="
                + validateInfo.getTimestamp() + "&nonce=" + validateInfo.getNonce() + "&sign=" + buildSign(validateInfo);
    }

    /**
     * Adds the app version and a type=test parameter in front of the signed fields.
     */
    public final String buildTestUrl(String version, String mac, AuthResult validateInfo) {
        return source + "?mac=" + mac + "&stbversion="
                + version + "&sn=" + mac
                + "&type=test&n&timestamp="
                + validateInfo.getTimestamp() + "&nonce=" + validateInfo.getNonce() + "&sign=" + buildSign(validateInfo);
    }

    public final String buildAmpUrl(String mac, AuthResult validateInfo) {
        return source + "&sn=" + mac + "&mac=" + mac + "&timestamp="
                + validateInfo.getTimestamp() + "&nonce=" + validateInfo.getNonce() + "&sign=" + buildSign(validateInfo);
    }

    public final String buildMacUrl(String mac, AuthResult validateInfo) {
        return source + "?mac=" + mac + "&sn=" + mac + "&timestamp="
                + validateInfo.getTimestamp() + "&nonce=" + validateInfo.getNonce() + "&sign=" + buildSign(validateInfo);
    }
}
