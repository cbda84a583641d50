/*
 * SAX handler that builds a list of MemberInfo. startElement records the current tag, and a result
 * tag starts a new MemberInfo. characters sends text to the setter matching the tag. The end of a
 * result appends the member to the list. getMembers returns null until a document has started.
 */
package com.norletia.looltv.p2p;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 解析会员信息xml, 每个 result 标签对应一个 {@link MemberInfo}
 <results>
 <result>
 <memberid>memberid</memberid>
 <membername>membername</membername>
 <password>password</password>
 <currentbalance>currentbalance</currentbalance>
 <status>status</status>
 <type>type</type>
 <epgkey>epgkey</epgkey>
 <consumeMoney>consumeMoney</consumeMoney>
 <consumptionTime>consumptionTime</consumptionTime>
 <expire>expire</expire>
 </result>
 <message>
 str
 </message>
 </results>
 */
public final class MemberListXmlHandler extends DefaultHandler {
	/**
	 * Created in startDocument, so each parse gets a fresh list and earlier results are dropped.
	 */
	private List members;

	private MemberInfo memberInfo;
	private boolean inElement;
	private String tagName;

	public final List getMembers() {
		return members;
	}

	@Override
	public final void startDocument() {
		members = new ArrayList();
	}

	@Override
	public final void characters(char[] ch, int start, int length) {
		if (inElement) {
			if (tagName.equals("memberid"))
				memberInfo.setMemberId(new String(ch, start, length));
			else if (tagName.equals("membername"))
				memberInfo.setMemberName(new String(ch, start, length));
			else if (tagName.equals("password"))
				memberInfo.setPassword(new String(ch, start, length));
			else if (tagName.equals("currentbalance"))
				memberInfo.setBalance(new String(ch, start, length));
			else if (tagName.equals("status"))
				memberInfo.setStatus(new String(ch, start, length));
			else if (tagName.equals("type"))
				memberInfo.setType(new String(ch, start, length));
			else if (tagName.equals("phone")) {
				memberInfo.setPhone(new String(ch, start, length));
			}else if (tagName.equals("epgkey")){
				memberInfo.setEpgkey(new String(ch,start,length));
			}else if(tagName.equals("name")){
				memberInfo.setPhone(new String(ch,start,length));
			}else if(tagName.equals("consumeMoney")){
				memberInfo.setConsumeMoney(new String(ch,start,length));
			}else if(tagName.equals("expire")){
				memberInfo.setExpire(new String(ch,start,length));
			}else if(tagName.equals("consumptionTime")){
				memberInfo.setConsumptionTime(new String(ch,start,length));
			}else if(tagName.equals("message")){
				// Message text goes to whichever MemberInfo the last result start tag created,
				// even after it has been added to the list.
				memberInfo.setMessage(new String(ch,start,length));
			}

		}
	}

	@Override
	public final void endElement(String uri, String localName, String qName) {
		// The member is appended only at its closing result tag, so a result element that never
		// closes is not listed.
		if (localName.equals("result")) {
			members.add(memberInfo);
		}

		// Cleared on every end tag, so text after a closing tag is not passed to the previous
		// tag's setter. An example is whitespace between </memberid> and <membername>.
		inElement = false;
	}

	@Override
	public final void startElement(String uri, String localName,
								   String qName, Attributes attributes) {

		tagName = localName;
		if (tagName.equals("result")) {
			// Each result element gets its own object, so values never carry over between members.
			memberInfo = new MemberInfo();
		}
		inElement = true;
	}




}
