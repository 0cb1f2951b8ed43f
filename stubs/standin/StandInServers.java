/*
 * Stand-in for the servers the SDK talks to: the ad server, the stats server, third-party DSPs,
 * the ads' tracking endpoints and the debug-log sink. One plain HTTP server on 127.0.0.1 that the
 * SDK reaches as the device's HTTP proxy (http.proxyHost / http.proxyPort). It answers a URL
 * (host and path, any query) with the status and body registered for it, anything else with 200
 * and an empty body, and records and prints every request it gets.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StandInServers {

	/** One request as it reached the stand-in. */
	public static class Request {
		public final String method;
		public final String url;
		public final String body;

		Request(String method, String url, String body) {
			this.method = method;
			this.url = url;
			this.body = body;
		}

		@Override
		public String toString() {
			return method + " " + url + (body.isEmpty() ? "" : "\n    body: " + body.replace("\r", "\n          "));
		}
	}

	private static class Answer {
		final int status;
		final byte[] body;

		Answer(int status, byte[] body) {
			this.status = status;
			this.body = body;
		}
	}

	private final Map<String, Answer> answers = new ConcurrentHashMap<String, Answer>();
	private final List<Request> requests = new ArrayList<Request>();
	private HttpServer server;
	private volatile long lastRequestAt = System.currentTimeMillis();

	/** Starts on a free port of 127.0.0.1 and becomes this JVM's HTTP proxy. */
	public static StandInServers start() throws IOException {
		StandInServers servers = new StandInServers();
		servers.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		servers.server.createContext("/", servers::handle);
		servers.server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(servers.server.getAddress().getPort()));
		return servers;
	}

	public void stop() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		server.stop(0);
	}

	/** Answers "host/path" (e.g. "ark.video.example/s") with this status and body. */
	public StandInServers answer(String hostAndPath, int status, byte[] body) {
		answers.put(hostAndPath, new Answer(status, body));
		return this;
	}

	public StandInServers answer(String hostAndPath, int status, String body) {
		return answer(hostAndPath, status, body.getBytes(StandardCharsets.UTF_8));
	}

	public synchronized List<Request> requests() {
		return new ArrayList<Request>(requests);
	}

	/** The recorded requests whose URL contains every one of these parts. */
	public List<Request> requests(String... parts) {
		List<Request> found = new ArrayList<Request>();
		for (Request request : requests()) {
			boolean all = true;
			for (String part : parts) {
				all &= request.url.contains(part);
			}
			if (all) {
				found.add(request);
			}
		}
		return found;
	}

	/** Waits up to timeoutMillis for a request whose URL contains every part; null if none came. */
	public Request await(long timeoutMillis, String... parts) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMillis;
		do {
			List<Request> found = requests(parts);
			if (!found.isEmpty()) {
				return found.get(0);
			}
			Thread.sleep(20);
		} while (System.currentTimeMillis() < end);
		return null;
	}

	/** Waits until no request has come for quietMillis. */
	public void awaitQuiet(long quietMillis) throws InterruptedException {
		while (System.currentTimeMillis() - lastRequestAt < quietMillis) {
			Thread.sleep(20);
		}
	}

	private void handle(HttpExchange exchange) throws IOException {
		URI uri = exchange.getRequestURI();
		String host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host");
		String url = uri.isAbsolute() ? uri.toString() : "http://" + host + uri;
		String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
		Request request = new Request(exchange.getRequestMethod(), url, body);
		synchronized (this) {
			requests.add(request);
		}
		lastRequestAt = System.currentTimeMillis();
		System.out.println("[stand-in] " + request);

		Answer answer = answers.get(host.replaceFirst(":\\d+$", "") + uri.getPath());
		if (answer == null) {
			answer = new Answer(200, new byte[0]);
		}
		exchange.sendResponseHeaders(answer.status, answer.body.length == 0 ? -1 : answer.body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(answer.body);
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}
