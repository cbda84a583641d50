/*
 * Checks the parsing and signing layer that the start sequence relies on. ResponseParser2 splits
 * CMS text into ServiceEndpoint name and source pairs, and ServiceEndpoint builds signed request
 * URLs from an AuthResult. UpgradeManager compares versions served by a local Loopback server, and
 * two SAX handlers turn XML replies into AuthResult and MemberInfo objects. Apart from the upgrade
 * check, every input is a string fed straight to a parser, so no network is involved.
 */
package com.norletia.looltv.p2p;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.caldeza.tools.TripleDes;
import com.norletia.looltv.Fixtures;
import com.norletia.looltv.start.Loopback;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xml.sax.helpers.DefaultHandler;

/** The rules the start rests on: the CMS's config lines, signed URLs, the version compare and the XML answers. */
@RunWith(RobolectricTestRunner.class)
public class CmsAnswersTest {
	/**
	 * Runs ResponseParser2 over the text with the given separator and returns the entries it
	 * collected. Bytes use the platform charset, which is enough for the ASCII inputs here.
	 */
	static List<ServiceEndpoint> parse(String text, String split) {
		ResponseParser2 parser = new ResponseParser2();
		parser.parse(new ByteArrayInputStream(text.getBytes()), split);
		return parser.getEntries();
	}

	/**
	 * Uses a fresh SAX parser for each call, so only the state the handler object itself keeps
	 * carries from one parse to the next.
	 */
	static void sax(String xml, DefaultHandler handler) throws Exception {
		SAXParserFactory.newInstance().newSAXParser().parse(new ByteArrayInputStream(xml.getBytes()), handler);
	}

	@Test
	public void responseParser2SplitsNameValueLinesAndStopsAtResult() {
		List<ServiceEndpoint> list = parse("UserInfo = http://h:8090/u.do?a=b\nno separator\n LiveEn  =  http://h/ch/ \n", " = ");
		assertEquals(2, list.size());
		assertEquals("UserInfo", list.get(0).name);
		assertEquals("http://h:8090/u.do?a=b", list.get(0).source);
		assertEquals("http://h/ch/", list.get(1).source);
		// A {result:'...'} line becomes an entry named "result:" holding the quoted value, and
		// parsing stops there. The "y = 2" after it is never read, which leaves two entries.
		list = parse("x = 1\n{result:'0'}\ny = 2\n", " = ");
		assertEquals(2, list.size());
		assertEquals("result:", list.get(1).name);
		assertEquals("0", list.get(1).source);
		assertEquals("-2", parse("{result:'-2'}\n", " = ").get(0).source);
		// With "=" as the separator, "version=1.1" yields "1.1", so the same parser also serves
		// the upgrade answers.
		assertEquals("1.1", parse("version=1.1\n", "=").get(0).source);
	}

	@Test
	public void serviceEndpointSignsWithPathTimestampNonceAndKey() throws Exception {
		TripleDes.text = "";
		AuthResult auth = new AuthResult();
		auth.setDencrypt(Fixtures.encrypt("secret", ""));
		auth.setTimestamp("11");
		auth.setNonce("22");
		// The expected sign is the MD5 of path + timestamp + nonce + key, here "/amazetv/u.do" +
		// "11" + "22" + "secret", as 32 lowercase hex digits. Host, port and query are not part of
		// the signed text. %032x keeps leading zeros that BigInteger would drop.
		String sign = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5")
				.digest("/amazetv/u.do1122secret".getBytes())));
		String tail = "&timestamp=11&nonce=22&sign=" + sign;
		ServiceEndpoint user = new ServiceEndpoint("UserInfo", "http://h:8090/amazetv/u.do");
		// Each builder puts its own parameters first and the same timestamp, nonce and sign tail
		// last. buildAmpUrl keeps the query already in the source, ?type=live, and appends the
		// rest after it.
		assertEquals("http://h:8090/amazetv/u.do?sn=m&mac=m" + tail, user.buildUrl("m", auth));
		assertEquals("http://h:8090/amazetv/u.do?mac=m&sn=m" + tail, user.buildMacUrl("m", auth));
		assertEquals("http://h:8090/amazetv/u.do?mac=m&stbversion=1.0&sn=m&type=test&n" + tail, user.buildTestUrl("1.0", "m", auth));
		assertEquals("http://h:8090/amazetv/u.do?type=live&sn=m&mac=m" + tail,
				new ServiceEndpoint("LiveEpg", "http://h:8090/amazetv/u.do?type=live").buildAmpUrl("m", auth));
	}

	@Test
	public void checkUpdateIsTrueOnlyForNewerVersionWithFile() throws Exception {
		// UpgradeManager is cached in a static field, so the field is cleared by reflection and
		// getInstance builds a fresh instance for this application, free of what earlier tests
		// left.
		Field instance = UpgradeManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		UpgradeManager upgrade = UpgradeManager.getInstance(RuntimeEnvironment.getApplication());
		// The app reports version 1.0 under the test, the baseline each answer below is compared
		// with.
		assertEquals("1.0", upgrade.getVersionName());
		try (Loopback cms = new Loopback()) {
			// Expected outcomes: 1.1 is newer, even written with spaces around '='. 1.0 and 0.9
			// are refused, 2.0 without a filepath is refused, and a path with no answer, which
			// gets a 404, is refused. The three-part 1.0.1 counts as newer than 1.0.
			cms.put("newer", "version = 1.1\nfilepath=http://h/dir/new.apk\n");
			cms.put("same", "version=1.0\nfilepath=http://h/dir/same.apk\n");
			cms.put("older", "version=0.9\nfilepath=http://h/dir/old.apk\n");
			cms.put("nofile", "version=2.0\n");
			cms.put("three", "version=1.0.1\nfilepath=http://h/dir/three.apk\n");
			assertTrue(upgrade.checkUpdate(cms.url("/newer")));
			// apkName is the last path segment of filepath, and the download goes to the app's
			// files directory.
			assertEquals("new.apk", upgrade.apkName);
			assertEquals(RuntimeEnvironment.getApplication().getFilesDir().getAbsolutePath(), upgrade.filesDirPath);
			assertFalse(upgrade.checkUpdate(cms.url("/same")));
			assertFalse(upgrade.checkUpdate(cms.url("/older")));
			assertFalse(upgrade.checkUpdate(cms.url("/nofile")));
			assertFalse(upgrade.checkUpdate(cms.url("/missing")));
			assertTrue(upgrade.checkUpdate(cms.url("/three")));
		}
	}

	@Test
	public void authXmlHandlerReadsTheRootAttributes() throws Exception {
		AuthXmlHandler handler = new AuthXmlHandler();
		// Only a root element named root fills currentResult, from its attributes. The nested
		// item's result="9" does not replace the 2, and a different root element leaves the result
		// null.
		sax("<root result=\"2\" dencrypt=\"d\" timestamp=\"t\" nonce=\"n\"><item result=\"9\"/></root>", handler);
		AuthResult auth = handler.currentResult;
		assertEquals("2 d t n", auth.getResult() + " " + auth.getDencrypt() + " " + auth.getTimestamp() + " " + auth.getNonce());
		handler = new AuthXmlHandler();
		sax("<other result=\"1\"/>", handler);
		assertNull(handler.currentResult);
	}

	@Test
	public void memberListXmlHandlerReadsEachResult() throws Exception {
		TripleDes.text = "";
		MemberListXmlHandler handler = new MemberListXmlHandler();
		// Each <result> becomes one MemberInfo in document order, and the epgkey text is decrypted
		// back to "key7" on the way.
		sax("<results><result><memberid>7</memberid><status>1</status><epgkey>" + Fixtures.encrypt("key7", "")
				+ "</epgkey><expire>12</expire><message>call 555</message></result>"
				+ "<result><memberid>8</memberid><status>0</status></result></results>", handler);
		List<MemberInfo> members = handler.getMembers();
		assertEquals(2, members.size());
		MemberInfo first = members.get(0);
		assertEquals("7 1 key7 12 call 555", first.getMemberId() + " " + first.getStatus() + " " + first.getEpgkey()
				+ " " + first.getExpire() + " " + first.getMessage());
		// Fields absent from the second <result> stay null, so its expire prints as "null".
		assertEquals("8 0 null", members.get(1).getMemberId() + " " + members.get(1).getStatus() + " " + members.get(1).getExpire());
	}
}
