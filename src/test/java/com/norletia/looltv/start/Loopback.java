/*
 * Serves canned bodies over HTTP from a free loopback port, so tests can stand in for the CMS.
 * Answers are keyed by the last path segment, so "/ch/chan1.xml" and "/chan1.xml" get the same
 * body. Every request URI is logged in arrival order, and close stops the server at once.
 */
package com.norletia.looltv.start;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/** A test's own server on 127.0.0.1: answers by the last path segment, 404 otherwise; keeps the requests. */
public final class Loopback implements AutoCloseable {
	/**
	 * Concurrent, because the server's handler thread reads it while the test thread may still add
	 * answers.
	 */
	public final Map<String, byte[]> answers = new ConcurrentHashMap<>();
	/**
	 * Holds each request's raw path and query as received.
	 */
	public final List<String> requests = new CopyOnWriteArrayList<>();
	private final HttpServer server;

	public Loopback() throws IOException {
		// Port 0 lets the system pick a free port, and backlog 0 takes its default.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getRawPath();
			requests.add(exchange.getRequestURI().toString());
			byte[] body = answers.get(path.substring(path.lastIndexOf('/') + 1));
			// An empty body is sent with length -1, meaning no body at all. For HttpExchange, 0
			// would mean a chunked body of unknown length.
			exchange.sendResponseHeaders(body == null ? 404 : 200, body == null || body.length == 0 ? -1 : body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				if (body != null) {
					out.write(body);
				}
			}
		});
		server.start();
	}

	public Loopback put(String name, String body) {
		answers.put(name, body.getBytes());
		return this;
	}

	/** http://127.0.0.1:port + path */
	public String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	/** A server name for AppConfig.serverIp: the code's ":8090/..." then lands in this server's path. */
	public String host() {
		return "127.0.0.1:" + server.getAddress().getPort() + "/cms";
	}

	@Override
	public void close() {
		server.stop(0);
	}
}
