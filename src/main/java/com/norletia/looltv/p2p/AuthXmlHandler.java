/*
 * SAX handler for an auth response. When an element with local name root starts, it puts a new
 * AuthResult in currentResult and copies the result, dencrypt, timestamp and nonce attributes into
 * it. Text and end events only pass through to DefaultHandler.
 */
package com.norletia.looltv.p2p;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import com.caldeza.tools.AppTools;

public final class AuthXmlHandler extends DefaultHandler {

	/**
	 * Null until a root element is parsed. A second root element replaces the earlier result.
	 */
	AuthResult currentResult = null;

	@Override
	public final void characters(char[] ch, int start, int length) throws SAXException {
		super.characters(ch, start, length);
	}

	@Override
	public final void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
	}

	@Override
	public final void startDocument() throws SAXException {
	}

	@Override
	public final void startElement(String uri, String localName,
								   String qName, Attributes attributes) throws SAXException {
		// 如果现在解析的是xml文档根结点就创建对象
		if (localName.equals("root")) {
			// SAX fills localName only when the parser is namespace-aware. Otherwise it is empty
			// and no AuthResult is ever created.
			currentResult = new AuthResult();

			// Attributes.getValue returns null for an absent attribute, and that null is stored as
			// is.
			String result = attributes.getValue("result");

			String dencrypt = attributes.getValue("dencrypt");

			String timestamp = attributes.getValue("timestamp");

			String nonce = attributes.getValue("nonce");

			new StringBuilder("result = ").append(result).append(", dencrypt = ").append(dencrypt)
					.append(", timestamp = ").append(timestamp).append(", nonce = ").append(nonce);
			AppTools.noOp();

			currentResult.setResult(result);
			currentResult.setDencrypt(dencrypt);
			currentResult.setTimestamp(timestamp);
			currentResult.setNonce(nonce);
		}
		super.startElement(uri, localName, qName, attributes);
	}


}
