package com.norletia.looltv.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.caldeza.tools.TextCodec;
import com.norletia.looltv.ChannelGroup;
import com.norletia.looltv.ChannelInfo;
import com.norletia.looltv.FilmLinkInfo;

import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/** channel.xml as ChannelListPopup parses it: groups, defaults, logos and type 6 addresses. */
@RunWith(RobolectricTestRunner.class)
public class ConfigParserTest {
	/**
	 * Joins one FilmLinkInfo's fields with spaces, so a field that is unset prints as "null" and a
	 * whole entry is checked with a single string.
	 */
	static String link(ChannelInfo channel, int i) {
		FilmLinkInfo l = (FilmLinkInfo) channel.items.get(i);
		return l.url + " " + l.type + " " + l.mode + " " + l.format + " " + l.filmId + " " + l.server + " " + l.linkId;
	}

	@Test
	public void groupsDefaultsLogosAndAddressSplit() throws Exception {
		// The "Orphan" channel sits outside any liveType and must not appear in the result.
		// Channel A has both a logo attribute and an imageInfo, and the asserts show that the
		// attribute wins. Values padded with spaces check trimming.
		String xml = "<response method=\"x\"><version>7</version><rollTitles>Hi</rollTitles><rollLetf>1</rollLetf>"
				+ "<channel name=\"Orphan\"><addressInfo url=\"http://s/o\"/></channel><liveType name=\"G\">"
				+ "<channel name=\"A\" type=\"3\" mode=\"hw\" logo=\" http://h/a.png \"><imageInfo image=\"http://h/x.png\"/>"
				+ "<addressInfo url=\" http://s/a \" format=\" ts \" mode=\"hw\" type=\"1\"/></channel>"
				+ "<channel name=\"B\"><imageInfo image=\" http://h/b.png \"/><addressInfo url=\"http://s/b\"/>"
				+ "<addressInfo url=\"" + TextCodec.encode("f1@s1") + "\" type=\"6\" format=\"m3u8\"/>"
				+ "<addressInfo url=\"" + TextCodec.encode("f2@s2@l2") + "\" type=\"6\" format=\"ts\"/>"
				+ "<addressInfo url=\"" + TextCodec.encode("f3@s3@x@y") + "\" type=\"6\" format=\"ts\"/>"
				+ "</channel></liveType></response>";
		// newInstance uses the factory named by the javax.xml.parsers.SAXParserFactory system
		// property when one is set.
		XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
		ConfigParser parser = new ConfigParser();
		reader.setContentHandler(parser);
		reader.parse(new InputSource(new StringReader(xml)));

		assertEquals("7 Hi", parser.version + " " + parser.rollTitles);
		assertTrue(parser.rollLeft);
		// There is only one group: the orphan channel is dropped, not gathered into a group of its
		// own.
		assertEquals(1, parser.liveTypes.size());
		ChannelGroup group = (ChannelGroup) parser.liveTypes.get(0);
		assertEquals("G", group.title);
		assertEquals(2, group.entries.size());
		ChannelInfo a = (ChannelInfo) group.entries.get(0);
		assertEquals("A 3 hw http://h/a.png", a.name + " " + a.type + " " + a.mode + " " + a.logo);
		assertEquals("http://s/a 1 hw ts null null null", link(a, 0));
		ChannelInfo b = (ChannelInfo) group.entries.get(1);
		// B sets no type or mode, so it gets the defaults 0 and "sw". With no logo attribute, its
		// logo comes from the trimmed imageInfo image.
		assertEquals("B 0 sw http://h/b.png", b.name + " " + b.type + " " + b.mode + " " + b.logo);
		assertEquals("http://s/b 0 sw null null null null", link(b, 0));
		assertEquals("http://127.0.0.1:9906/f1.m3u8 6 sw m3u8 f1 s1 null", link(b, 1));
		assertEquals("http://127.0.0.1:9906/f2.ts 6 sw ts f2 s2 l2", link(b, 2));
		// The split stops at three parts: "f3@s3@x@y" keeps "x@y" whole as the linkId.
		assertEquals("http://127.0.0.1:9906/f3.ts 6 sw ts f3 s3 x@y", link(b, 3));
	}
}
