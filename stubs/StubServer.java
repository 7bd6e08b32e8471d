/*
 * Stand-in for the servers the app calls over HTTP on port 80, which can't be had here:
 * the quote feed hq.sinajs.cn (GET /list=<codes>, prices from stubs/quotes.txt, read again on every
 * request) and the app's account server (a plain stand-in for a sign-in service: users kept in
 * memory for this run, every account unpaid, type 0). stubs/hosts points the host names at 127.0.0.1.
 * Run from the project root: java stubs/StubServer.java [quotes file]
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class StubServer {

	/** A registered user: password, registration time, and the phone of an open login (null when none). */
	static final class User {
		String pass;
		Date registered = new Date();
		String loginImei;
	}

	static final Map<String, User> users = new HashMap<>();
	static Path quotes;

	public static void main(String[] args) throws IOException {
		quotes = Path.of(args.length > 0 ? args[0] : "stubs/quotes.txt");
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/", StubServer::handle);
		server.start();
		System.out.println("stub server on 127.0.0.1:80, quotes from " + quotes);
	}

	static void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getRawPath();
		String body;
		Charset charset = StandardCharsets.UTF_8;
		if (path.startsWith("/list=")) {
			body = quoteLines(path.substring("/list=".length()));
			charset = Charset.forName("GB2312");
		} else if (path.startsWith("/stock_android/account/")) {
			body = account(path.substring("/stock_android/account/".length()), query(exchange.getRequestURI().getRawQuery()));
		} else {
			body = null;
		}
		byte[] bytes = body == null ? new byte[0] : body.getBytes(charset);
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=" + charset.name());
		exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** One line a requested code, in order: name, price, change, change %, volume, amount. */
	static String quoteLines(String codes) throws IOException {
		Map<String, String> known = new HashMap<>();
		for (String line : Files.readAllLines(quotes, StandardCharsets.UTF_8)) {
			String[] f = line.trim().split("\\s+");
			if (f.length < 4 || f[0].startsWith("#")) continue;
			float price = Float.parseFloat(f[2]);
			float close = Float.parseFloat(f[3]);
			known.put(f[0], String.format(Locale.ROOT, "%s,%.2f,%.2f,%.2f,0,0",
					f[1], price, price - close, (price - close) / close * 100));
		}
		StringBuilder out = new StringBuilder();
		for (String code : URLDecoder.decode(codes, StandardCharsets.UTF_8).split(",")) {
			if (code.isEmpty()) continue;
			String plain = code.startsWith("s_") ? code.substring(2) : code;
			out.append("var hq_str_").append(code).append("=\"").append(known.getOrDefault(plain, "")).append("\";\n");
		}
		return out.toString();
	}

	static synchronized String account(String page, Map<String, String> q) {
		String name = q.get("user");
		User user = users.get(name);
		boolean valid = user != null && user.pass.equals(q.get("pass"));
		switch (page) {
		case "adduser.aspx":
			if (name == null || user != null) return "fail";
			user = new User();
			user.pass = q.getOrDefault("pass", "");
			users.put(name, user);
			return "succeed";
		case "register3.aspx":
			if (!valid) return "fail";
			String imei = q.get("phone_imei");
			if (user.loginImei != null && !user.loginImei.equals(imei)) return "loginedin";
			user.loginImei = imei;
			return "name=" + name + "&pass=" + user.pass + "&account_value=0&account_type=0&expire_time="
					+ new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(user.registered);
		case "logout3.aspx":
			if (!valid) return "fail";
			user.loginImei = null;
			return "succeed";
		case "checkAccount.aspx":
			if (!valid) return "fail";
			return "name=" + name + "&account_value=0&account_type=0&expire_time="
					+ new SimpleDateFormat("yyyy-MM-dd").format(user.registered);
		default:
			return null;
		}
	}

	static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<>();
		if (raw == null) return q;
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return q;
	}
}
