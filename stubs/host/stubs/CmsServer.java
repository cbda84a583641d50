package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the CMS server, the licence and billing server the app reaches at
 * http://&lt;domain&gt;:8090/amazetv/cms/jsp/frontmember/... (StbConfigTask, BuyProductTask,
 * BuyRunnable). Runs on 127.0.0.1 with the JDK's HttpServer.
 *
 * geinfo.do always refuses: it answers {@code <root result="0"/>}, which
 * ResponseParser.parseValidity reads as result "0" (not authorized).
 * buyproduct.do answers unpaid, a msg other than "consume success", unless a test has called
 * {@link #setPaid(boolean)} with true on this instance. Every other path answers 404.
 */
public final class CmsServer {

	public static final int DEFAULT_PORT = 8090;
	public static final String BASE = "/amazetv/cms/jsp/frontmember/";

	static final String REFUSED = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><root result=\"0\"/>";
	static final String UNPAID = "{\"result\":\"0\",\"msg\":\"consume failed\"}";
	static final String PAID = "{\"result\":\"1\",\"msg\":\"consume success\"}";

	private final int port;
	private HttpServer server;
	private volatile boolean paid = false;

	public CmsServer() {
		this(DEFAULT_PORT);
	}

	/** A port of 0 takes any free port; see {@link #getPort()} once started. */
	public CmsServer(int port) {
		this.port = port;
	}

	/** Starts a server on 127.0.0.1:port and returns it. */
	public static CmsServer start(int port) throws IOException {
		return new CmsServer(port).start();
	}

	public synchronized CmsServer start() throws IOException {
		if (server == null) {
			server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
			server.createContext("/", this::handle);
			server.start();
		}
		return this;
	}

	public synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	/** The port listened on: the bound one once started, else the one asked for. */
	public synchronized int getPort() {
		return server != null ? server.getAddress().getPort() : port;
	}

	/** Whether buyproduct.do answers "consume success". False until a test sets it. */
	public void setPaid(boolean paid) {
		this.paid = paid;
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		if (path.equals(BASE + "geinfo.do")) {
			send(exchange, 200, "text/xml; charset=UTF-8", REFUSED);
		} else if (path.equals(BASE + "buyproduct.do")) {
			send(exchange, 200, "text/plain; charset=UTF-8", paid ? PAID : UNPAID);
		} else {
			send(exchange, 404, "text/plain; charset=UTF-8", "not found");
		}
	}

	private static void send(HttpExchange exchange, int code, String type, String body)
			throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
