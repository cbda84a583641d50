package com.norletia.looltv.p2p;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import com.caldeza.tools.AppTools;

public final class MessageXmlHandler extends DefaultHandler {
	private boolean inElement;

	private String tagName;
	private Message2 message;

	public final Message2 getMessage() {
		return message;
	}

	@Override
	public final void startDocument() {
	}

	@Override
	public final void characters(char[] ch, int start, int length) {
		if (inElement) {
			// 根据当前标签获取标签中的内容
			if (tagName.equals("messName"))
				message.setTitle(new String(ch, start, length));
			else if (tagName.equals("messContent"))
				message.setUrl(new String(ch, start, length));
			else if (tagName.equals("startTime"))
				message.setKey(new String(ch, start, length));
			else if (tagName.equals("endTime"))
				message.setValue(new String(ch, start, length));
			else if (tagName.equals("fontSize"))
				message.setText(new String(ch, start, length));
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
		new StringBuilder("XmlMessageHandler --tagName = ").append(tagName);
		AppTools.noOp();
		if (tagName.equals("messager")) {
			message = new Message2();
		}
		inElement = true;
	}



}
