/*
 * Parses a channel configuration XML document through SAX callbacks into a list of ChannelGroup
 * objects plus three top-level settings. startElement opens a group, then a channel inside the
 * open group, then address or image entries inside the open channel. endElement adds each finished
 * channel to its group's list, and each finished group to liveTypes. Element text collects in a
 * shared buffer that startElement clears, and characters copies it into version, rollTitles or
 * rollLeft according to the element last opened. liveTypes exists only once startDocument has run,
 * so read it after parsing.
 */
package com.norletia.looltv.widget;

import com.caldeza.tools.AppTools;
import com.caldeza.tools.TextCodec;
import com.norletia.looltv.ChannelGroup;
import com.norletia.looltv.ChannelInfo;
import com.norletia.looltv.FilmLinkInfo;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public final class ConfigParser extends DefaultHandler {
	
	/**
	 * Created fresh in startDocument; holds each ChannelGroup in the order its closing tag is
	 * seen.
	 */
	public List liveTypes;
	public String version = "";
	public String rollTitles = "";
	public boolean rollLeft = false;
	
	/**
	 * Local name of the most recently opened element, or empty after any end tag.
	 */
	private String currentTag = "";
	private final StringBuilder text = new StringBuilder();
	private ChannelGroup currentLiveType = null;
	private ChannelInfo currentChannel = null;
	/**
	 * Channels of the open group; they become that group's entries when the group closes.
	 */
	private List currentChannels = null;

	// Splits "name@tag[@extra...]"; everything after the second '@' goes into extra.
	private static void splitAddress(String addr, FilmLinkInfo info) {
		String s[] = addr.split("@");
		if (s != null && s.length >= 2) {
			String name = s[0];
			String tag = s[1];
			info.filmId = name;
			info.server = tag;
			if (s.length == 3) {
				info.linkId = s[2];
			} else if (s.length > 3) {
				String extra = "";
				for (int i = 2; i < s.length; i++) {
					extra += s[i];
					if (i != s.length - 1) {
						extra += "@";
					}
				}
				info.linkId = extra;
			}
		}
	}

	@Override
	public final void characters(char[] ch, int start, int length) throws SAXException {
		// SAX may deliver one text node in several calls; the value is the element's text so far.
		String value = text.append(ch, start, length).toString();
		if (currentTag.equals("version")) {
			version = value;
		}
		if (currentTag.equals("rollTitles")) {
			rollTitles = value;
		}
		if (currentTag.equals("rollLetf")) {
			if((new String(ch, start, length)).equals("1")) {
				rollLeft = true;
			}
		}
		super.characters(ch, start, length);
	}

	@Override
	public final void endElement(String uri, String localName, String qName) throws SAXException {
		if (localName.equals("liveType")) {
			if (currentLiveType != null) {
				currentLiveType.entries = currentChannels;
				liveTypes.add(currentLiveType);
				currentLiveType = null;
				currentChannels = null;
			}
		}
		if (localName.equals("channel")) {
			if (currentChannel != null && currentChannels != null) {
				currentChannels.add(currentChannel);
				currentChannel = null;
			}
		}
		// Clearing the tag here means whitespace between a closing tag and the next element is not
		// written into version or rollTitles.
		currentTag = "";
		super.endElement(uri, localName, qName);
	}

	@Override
	public final void startDocument() {
		liveTypes = new ArrayList();
	}

	@Override
	public final void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
		currentTag = localName;
		text.setLength(0);
		if (localName.equals("liveType")) {
			currentLiveType = new ChannelGroup();
			currentLiveType.title = atts.getValue("name");
			currentChannels = new ArrayList();
		}
		if (localName.equals("channel")) {
			// A channel outside any liveType is not created, so its address entries are not
			// collected.
			if (currentLiveType != null) {
				currentChannel = new ChannelInfo();
				currentChannel.name = atts.getValue("name");
				currentChannel.type = atts.getValue("type");
				if (currentChannel.type == null) {
					currentChannel.type = "0";
				}
				currentChannel.mode = atts.getValue("mode");
				if (currentChannel.mode == null) {
					currentChannel.mode = "sw";
				}
				String logo = atts.getValue("logo");
				if(logo != null) {
					logo = logo.trim();
					currentChannel.logo = logo;
				}
				currentChannel.items = new ArrayList();
			}
		}
		if (localName.equals("addressInfo")) {
			if (currentChannel != null && currentChannel.items != null) {
				FilmLinkInfo item = new FilmLinkInfo();
				item.url = atts.getValue("url");
				item.url = item.url.trim();
				item.format = atts.getValue("format");
				if (item.format != null) {
					item.format = item.format.trim();
				}
				item.type = atts.getValue("type");
				if (item.type == null) {
					item.type = "0";
				} else if (item.type.trim().equals("6")) {
					// Type 6 addresses are encoded; decode them and point the url at the local server.
					try {
						// The url attribute is decrypted with the app key and split into filmId,
						// server and linkId, then replaced by a loopback URL ending in filmId and
						// format; if anything throws, the trace is printed and the item keeps
						// whatever url it had at that point.
						String aesKey = AppTools.getAesKey();
						item.url = TextCodec.decrypt(item.url, aesKey);
						splitAddress(item.url, item);
						item.url = "http://127.0.0.1:9906/" + item.filmId + "." + item.format;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				item.mode = atts.getValue("mode");
				if (item.mode == null) {
					item.mode = "sw";
				}
				// The address is added even when decoding failed; missing type and mode default to
				// "0" and "sw".
				currentChannel.items.add(item);
			}
		}
		if (localName.equals("imageInfo")) {
			// A logo attribute on the channel takes precedence, and only the first imageInfo fills
			// a logo that is still empty.
			if (currentChannel != null && currentChannel.logo == null) {
				String logo = atts.getValue("image");
				logo = logo.trim();				
				currentChannel.logo = logo;
			}
		}
		super.startElement(uri, localName, qName, atts);
	}
}
