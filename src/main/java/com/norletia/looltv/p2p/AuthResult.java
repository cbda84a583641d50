/*
 * Mutable holder for the auth response attributes. Each field starts null and keeps exactly the
 * string it is given, with no parsing or checking. A field stays null when its attribute is
 * missing from the root element.
 */
package com.norletia.looltv.p2p;

/**
 * 鉴权返回的结果: result, dencrypt, timestamp, nonce
 * 由 {@link AuthXmlHandler} 从根结点的属性解析得到
 */
public final class AuthResult {
	private String result;
	private String dencrypt;
	private String timestamp;
	private String nonce;

	public final String getResult() {
		return result;
	}
	public final void setResult(String result) {
		this.result = result;
	}
	public final String getDencrypt() {
		return dencrypt;
	}
	public final void setDencrypt(String dencrypt) {
		this.dencrypt = dencrypt;
	}
	public final String getTimestamp() {
		return timestamp;
	}
	public final void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}
	public final String getNonce() {
		return nonce;
	}
	public final void setNonce(String nonce) {
		this.nonce = nonce;
	}


}
