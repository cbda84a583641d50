/*
 * SAX handler that builds one Message2. A messager start tag creates it, and the text of messName,
 * messContent, startTime, endTime and fontSize goes to its setters; messContent is passed to
 * setUrl. getMessage returns null until a messager element is seen, and a later messager replaces
 * the earlier one.
 */
package com.norletia.looltv.p2p;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public final class MessageXmlHandler extends DefaultHandler {
	private boolean inElement;

	private String tagName;
	/**
	 * Null before the first messager start tag.
	 */
	private Message2 message;
	// the element's text so far: the parser may hand it over in several pieces
	private final StringBuilder text = new StringBuilder();

	public final Message2 getMessage() {
		return message;
	}

	@Override
	public final void startDocument() {
	}

	@Override
	public final void characters(char[] ch, int start, int length) {
		if (inElement) {
			// Each piece re-sets the field with all text gathered so far, so the last call leaves
			// the full value. Example: "Hel" then "lo" sets "Hel", then "Hello".
			String value = text.append(ch, start, length).toString();
			// 根据当前标签获取标签中的内容
			if (tagName.equals("messName"))
				message.setTitle(value);
			else if (tagName.equals("messContent"))
				message.setUrl(value);
			else if (tagName.equals("startTime"))
				message.setStartTime(value);
			else if (tagName.equals("endTime"))
				message.setEndTime(value);
			else if (tagName.equals("fontSize"))
				message.setFontSize(value);
		}

	}

	@Override
	public final void endElement(String uri, String localName, String qName) {
		inElement = false;
	}

	@Override
	public final void startElement(String uri, String localName,
								   String qName, Attributes attributes) {

		tagName = localName;// 记录当前标签
		// Cleared for each new element, so one tag's text never leaks into the next.
		text.setLength(0);
		if (tagName.equals("messager")) {
			message = new Message2();
		}
		inElement = true;
	}



}
