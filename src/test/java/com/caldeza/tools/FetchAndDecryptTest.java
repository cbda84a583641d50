/*
 * Serves an encrypted body from a local HTTP server and checks that fetchAndDecrypt joins its
 * lines before decrypting. A wrong key gives null, and so does a path the server does not serve.
 */
package com.caldeza.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.norletia.looltv.Fixtures;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

import org.junit.Test;

/** AppTools.fetchAndDecrypt, under the user info and the live EPG: lines joined, then TripleDes. */
public class FetchAndDecryptTest {
	@Test
	public void joinsLinesDecryptsAndFailsToNull() throws Exception {
		String hex = Fixtures.encrypt("<results><result/></results>", "key1");
		// The text is cut after 16 characters, with CRLF pairs and an empty line between the parts
		// and a newline at the end, so only a join that drops every line break and empty line
		// restores it.
		String body = hex.substring(0, 16) + "\r\n\r\n" + hex.substring(16) + "\n";
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/user", exchange -> {
			exchange.sendResponseHeaders(200, body.length());
			exchange.getResponseBody().write(body.getBytes());
			exchange.close();
		});
		server.start();
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		try {
			assertEquals("<results><result/></results>", AppTools.fetchAndDecrypt(base + "/user", "key1"));
			// The same body under another key must fail to null.
			assertNull(AppTools.fetchAndDecrypt(base + "/user", "other"));
			// HttpServer answers 404 for a path with no context.
			assertNull(AppTools.fetchAndDecrypt(base + "/none", "key1"));
		} finally {
			server.stop(0);
		}
	}
}
