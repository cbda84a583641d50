/*
 * SAX handler that keeps the text of a resources element. Each start tag records its name, and
 * each end tag stops capture. getResources returns null when no resources element holds text.
 */
package com.norletia.looltv.p2p;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 解析返回的xml, 读取 resources 标签中的内容
 */
public final class ResourcesXmlHandler extends DefaultHandler {
	private boolean inElement;
	private String tagName;
	private String resources;


	public final String getResources() {
		return resources;
	}

	@Override
	public final void startDocument() {
	}

	@Override
	public final void characters(char[] ch, int start, int length) {

		if (inElement) {
			// 根据当前标签获取标签中的内容
			if (tagName.equals("resources")) {
				// A later resources element overwrites an earlier one.
				resources = new String(ch, start, length);
			}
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

		inElement = true;
	}
}
