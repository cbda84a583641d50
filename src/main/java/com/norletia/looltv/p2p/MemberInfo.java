/*
 * Holds one member record parsed by MemberListXmlHandler. Every field is the string received,
 * except epgkey. setEpgkey passes epgkey through TripleDes.decrypt with TripleDes.text before
 * storing it.
 */
package com.norletia.looltv.p2p;

import com.caldeza.tools.AppTools;
import com.caldeza.tools.TripleDes;

/**
 * 会员信息, 由 {@link MemberListXmlHandler} 解析得到
 */
public final class MemberInfo {
	/**
	 * All fields start null and stay null when their tag is absent from the result element.
	 */
	private String memberId;
	private String memberName;
	private String password;
	private String type;
	private String balance;
	private String epgkey;
	private String consumeMoney;
	private String consumptionTime;
	private String expire;
	private String status;
	private String phone;
	private String message;

	public final String getMessage() {
		return message;
	}

	public final void setMessage(String message) {
		this.message = message;
	}
	public final String getMemberId() {
		return memberId;
	}

	public final void setMemberId(String memberId) {
		this.memberId = memberId;
	}

	public final String getStatus() {
		return status;
	}

	public final void setMemberName(String memberName) {
		this.memberName = memberName;
	}

	/**
	 * Returns the value stored by setEpgkey, that is, the decrypted result rather than the raw XML
	 * text.
	 */
	public final String getEpgkey() {
		new StringBuilder("getEpgkey = ").append(epgkey);
		AppTools.noOp();
		return epgkey;
	}

	public final void setPassword(String password) {
		this.password = password;
	}

	public final String getExpire() {
		return expire;
	}

	public final void setBalance(String balance) {
		this.balance = balance;
	}

	public final void setStatus(String status) {
		this.status = status;
	}

	public final void setType(String type) {
		this.type = type;
	}

	public final void setPhone(String phone) {
		this.phone = phone;
	}

	public final void setEpgkey(String epgkey) {
		AppTools.noOp();
		// Decrypted once, when set, so every later read gets the stored result without decrypting
		// again.
		this.epgkey = TripleDes.decrypt(epgkey, TripleDes.text);
		new StringBuilder("after epgkey = ").append(this.epgkey);
		AppTools.noOp();
	}

	public final void setConsumeMoney(String consumeMoney) {
		this.consumeMoney = consumeMoney;
	}

	public final void setExpire(String expire) {
		this.expire = expire;
	}

	public final void setConsumptionTime(String consumptionTime) {
		this.consumptionTime = consumptionTime;
	}
}
