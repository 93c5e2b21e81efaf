import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's account server (the real one behind AppUtils.HOST is not available).
 * HTTPS on 127.0.0.1:<port> (default 8443) with the key in target/account/keystore.p12; accounts
 * live in memory, keyed by e-mail. Each *.php takes a form-urlencoded POST and answers HTTP 200
 * with JSON {"success": bool, "code": int, ...}. Codes: 200 ok, 450 missing field, 451 unknown
 * e-mail, 452 wrong password, 455 e-mail already registered. Run: java stubs/account/AccountServer.java [port]
 */
public class AccountServer {

	static final String[] FIELDS = {"nombre", "apellido", "pais", "fecha_parto", "fecha_descarga", "auth_comercial"};
	static final Map<String, Map<String, String>> accounts = new ConcurrentHashMap<>();

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8443;
		char[] pass = "heroembarazo".toCharArray();
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream("target/account/keystore.p12")) {
			ks.load(in, pass);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, pass);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		for (String name : new String[] {"register", "login", "update", "delete", "requestPassword"})
			server.createContext("/" + name + ".php", ex -> handle(name, ex));
		server.start();
		System.out.println("Account server on https://127.0.0.1:" + port);
	}

	static void handle(String name, HttpExchange ex) {
		try {
			Map<String, String> p = parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			String answer = answer(name, p);
			System.out.println(name + ".php email=" + p.get("email") + " -> " + answer);
			byte[] body = answer.getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			ex.sendResponseHeaders(200, body.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(body);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			ex.close();
		}
	}

	static String answer(String name, Map<String, String> p) {
		String email = p.get("email");
		if (email == null || email.isEmpty()) return fail(450);
		email = email.toLowerCase();
		Map<String, String> account = accounts.get(email);
		String password = p.get("password");
		switch (name) {
			case "register":
				if (password == null || password.isEmpty() || p.get("fecha_parto") == null) return fail(450);
				Map<String, String> nueva = new ConcurrentHashMap<>(p);
				nueva.put("email", email);
				if (accounts.putIfAbsent(email, nueva) != null) return fail(455);
				return ok("");
			case "login":
				if (account == null) return fail(451);
				if (!account.get("password").equals(password)) return fail(452);
				StringBuilder sb = new StringBuilder(",\"email\":" + quote(email));
				for (String f : FIELDS) sb.append(",").append(quote(f)).append(":").append(quote(account.getOrDefault(f, "")));
				return ok(sb.toString());
			case "update":
				if (account == null) return fail(451);
				for (String f : FIELDS) if (p.containsKey(f)) account.put(f, p.get(f));
				if (password != null && !password.isEmpty()) account.put("password", password);
				return ok("");
			case "delete":
				if (account == null) return fail(451);
				if (!account.get("password").equals(password)) return fail(452);
				accounts.remove(email);
				return ok("");
			default: // requestPassword
				if (account == null) return fail(451);
				System.out.println("MAIL To: " + email + "\nSubject: Tu contraseña\n\nHola " + account.getOrDefault("nombre", "")
						+ ",\ntu contraseña es: " + account.get("password") + "\n-- end of mail");
				return ok("");
		}
	}

	static String ok(String more) {
		return "{\"success\":true,\"code\":200" + more + "}";
	}

	static String fail(int code) {
		return "{\"success\":false,\"code\":" + code + "}";
	}

	static Map<String, String> parse(String body) {
		Map<String, String> p = new HashMap<>();
		for (String pair : body.split("&")) {
			int i = pair.indexOf('=');
			if (i > 0) p.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
		}
		return p;
	}

	static String quote(String s) {
		StringBuilder sb = new StringBuilder("\"");
		for (char c : s.toCharArray()) {
			if (c == '"' || c == '\\') sb.append('\\').append(c);
			else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
			else sb.append(c);
		}
		return sb.append('"').toString();
	}
}
