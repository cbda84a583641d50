package com.norletia.looltv.p2p;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the marquee and the list refresh rest on: the message parser, App.checkValidity. */
@RunWith(RobolectricTestRunner.class) // App's native key library loads in the sandbox's class loader
public class BackgroundRulesTest {
	private static Message2 parse(String xml) throws Exception {
		MessageXmlHandler handler = new MessageXmlHandler();
		SAXParserFactory.newInstance().newSAXParser().parse(new ByteArrayInputStream(xml.getBytes("UTF-8")), handler);
		return handler.getMessage();
	}

	@Test
	public void messageXmlHandlerTakesMessContentAsTheText() throws Exception {
		Message2 message = parse("<messagers>\n <messager>\n  <messName>Notice</messName>\n"
				+ "  <messContent>Maintenance at 2:00</messContent>\n  <startTime>1</startTime>\n"
				+ "  <endTime>2</endTime>\n  <fontSize>20</fontSize>\n </messager>\n</messagers>");
		assertEquals("Maintenance at 2:00", message.getUrl());
		assertEquals("News & sport", parse("<messager><messContent>News &amp; sport</messContent></messager>").getUrl());
		assertNull(parse("<messagers/>"));
	}

	@Test
	public void checkValidityTakesTheMembersEpgKey() throws Exception {
		MemberInfo member = new MemberInfo();
		member.setEpgkey(com.norletia.looltv.Fixtures.encrypt("k9", com.caldeza.tools.TripleDes.text));
		App.setUserInfo(member);
		App.validityInfo = "old";
		assertTrue(App.checkValidity());
		assertEquals("k9", App.validityInfo);
		// no member (or no key): false after its six one-second tries, the old key stays
		App.setUserInfo(null);
		assertFalse(App.checkValidity());
		assertEquals("k9", App.validityInfo);
	}
}
