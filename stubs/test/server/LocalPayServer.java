package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the servers: the pay gateway (check_version.json, down.json), the client APK
 * download and the score URL, on 127.0.0.1. It answers from the request and its own settings.
 */
public class LocalPayServer implements HttpHandler {
	public int minSdkVersion = 1;
	public int clientVersion = 2;
	public byte[] clientApk; // null: the download answers 404
	public String downloadBase; // the download URL's scheme and host, this server by default
	public String signSalt = "YOUR_SIGN_SALT";
	public final List<String> scores = new ArrayList<String>(); // accepted "game_id user_id score"

	private final HttpServer server;

	public LocalPayServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this);
		server.start();
		downloadBase = url();
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		Map<String, String> q = new HashMap<String, String>();
		String query = exchange.getRequestURI().getQuery();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			String[] kv = pair.split("=", 2);
			q.put(kv[0], kv.length > 1 ? kv[1] : "");
		}
		String path = exchange.getRequestURI().getPath();
		byte[] body = null;
		if (path.endsWith("/check_version.json")) {
			boolean pass = Integer.parseInt(q.get("sdk_version")) >= minSdkVersion;
			body = ("{\"code\":0,\"pass\":" + pass + "}").getBytes();
		} else if (path.endsWith("/down.json")) {
			boolean update = Integer.parseInt(q.get("local_version")) < clientVersion;
			body = ("{\"code\":0,\"version\":" + clientVersion + ",\"url\":\""
					+ (update ? downloadBase + "/client.apk" : "") + "\"}").getBytes();
		} else if (path.equals("/client.apk")) {
			body = clientApk;
		} else if (path.equals("/score")) {
			String score = q.get("game_id") + " " + q.get("user_id") + " " + q.get("game_score");
			boolean signed = md5(signSalt + score.replace(" ", "")).equals(q.get("sign"));
			if (signed) {
				scores.add(score);
			}
			body = ("{\"code\":" + (signed ? 0 : -2) + "}").getBytes();
		}
		exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
		if (body != null) {
			exchange.getResponseBody().write(body);
		}
		exchange.close();
	}

	private static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes());
			return String.format("%032x", new BigInteger(1, digest));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
