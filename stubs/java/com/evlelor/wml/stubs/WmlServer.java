package com.evlelor.wml.stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the WML back-end server, which can't be had here. It serves the endpoints the app
 * calls through ServerServices, answering from the seed data in stubs/data (seed.json and the
 * files beside it), keeps what every request (and so every POST) delivered, and prints one line per
 * request.
 */
public class WmlServer {
	private final HttpServer http;
	private final JsonObject seed;
	private final Path files;
	/** Every request path, in the order received. */
	public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	/** The parameters of every request (a POST's form fields), by request path. */
	public final Map<String, List<Map<String, String>>> received =
			Collections.synchronizedMap(new HashMap<String, List<Map<String, String>>>());

	public WmlServer(Path dataDir) throws IOException {
		try (Reader r = new InputStreamReader(Files.newInputStream(dataDir.resolve("seed.json")),
				StandardCharsets.UTF_8)) {
			seed = new Gson().fromJson(r, JsonObject.class);
		}
		files = dataDir.resolve("files");
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().replaceFirst("^/", "");
		Map<String, String> q = query(ex.getRequestURI().getRawQuery());
		if ("POST".equals(ex.getRequestMethod())) q = form(ex);
		received.computeIfAbsent(path, k -> Collections.synchronizedList(new ArrayList<>())).add(q);
		requests.add(path);
		System.out.println("[wml-server] " + ex.getRequestMethod() + " " + path + " " + q);
		switch (path) {
		case "user/isValid":
			text(ex, String.valueOf(findUser(q.get("userName"), q.get("userPassword")) != null));
			break;
		case "user/getDetail":
			JsonObject user = findUser(q.get("id_md"), null);
			if (user == null) send(ex, 404, new byte[0], "text/plain"); else json(ex, user);
			break;
		case "product/version":
			int version = 0;
			for (JsonElement p : seed.getAsJsonArray("products"))
				version = Math.max(version, p.getAsJsonObject().get("data_version").getAsInt());
			text(ex, String.valueOf(version));
			break;
		case "product/list": json(ex, seed.get("products")); break;
		case "Product/File":
			JsonObject product = byField("products", "id", q.get("id"));
			file(ex, product == null ? null : product.get("FotoName").getAsString() + ".jpg");
			break;
		case "journal/getCategory": json(ex, seed.get("categories")); break;
		case "journal/getSubCategory": json(ex, seed.get("subcategories")); break;
		case "journal/getJournal": json(ex, journals(null, q.get("category"))); break;
		case "journal/getJournalByTitle": json(ex, journals(q.get("title"), q.get("category"))); break;
		case "File/GetFile":
			JsonObject journal = byField("journals", "JnlID", q.get("id"));
			file(ex, journal == null ? null : journal.get("FilePathLarge").getAsString());
			break;
		case "journal/requestJournal":
			text(ex, byField("journals", "JnlID", q.get("id_journal")) != null ? "success" : "fail");
			break;
		case "pv/submitPV": text(ex, "success"); break;
		case "message/sendMessage":
			text(ex, filled(q.get("sender")) && filled(q.get("message")) ? "success" : "fail");
			break;
		case "msc/getMSC": json(ex, seed.get("msc")); break;
		case "File/GetImageMSC":
			file(ex, byField("msc", "image_name", q.get("fileName")) == null ? null : q.get("fileName"));
			break;
		case "news/getNews": json(ex, seed.get("news")); break;
		default: send(ex, 404, new byte[0], "text/plain");
		}
	}

	private JsonObject findUser(String userName, String password) {
		JsonObject user = byField("users", "username", userName);
		if (user != null && password != null && !password.equals(user.get("password").getAsString()))
			return null;
		return user;
	}

	private JsonObject byField(String table, String field, String value) {
		for (JsonElement e : seed.getAsJsonArray(table)) {
			JsonObject o = e.getAsJsonObject();
			if (value != null && value.equals(o.get(field).getAsString())) return o;
		}
		return null;
	}

	/** Journals whose title contains title (any when null), in category when it is given. */
	private JsonArray journals(String title, String category) {
		JsonArray result = new JsonArray();
		for (JsonElement e : seed.getAsJsonArray("journals")) {
			JsonObject j = e.getAsJsonObject();
			boolean inCategory = !filled(category) && title != null
					|| j.get("JnlCatTitle").getAsString().equals(category)
					|| j.get("SubCatName").getAsString().equals(category);
			boolean titled = title == null
					|| j.get("JnlTitle").getAsString().toLowerCase().contains(title.toLowerCase());
			if (inCategory && titled) result.add(j);
		}
		return result;
	}

	private static boolean filled(String s) {
		return s != null && !s.isEmpty();
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<String, String>();
		if (raw == null) return q;
		for (String pair : raw.split("&")) {
			String[] kv = pair.split("=", 2);
			q.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
					kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
		return q;
	}

	/** Reads the fields of a multipart/form-data body. */
	private static Map<String, String> form(HttpExchange ex) throws IOException {
		Map<String, String> fields = new HashMap<String, String>();
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
		Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
		if (!b.find()) return fields;
		Pattern name = Pattern.compile("name=\"([^\"]*)\"");
		for (String part : body.split(Pattern.quote("--" + b.group(1)))) {
			int split = part.indexOf("\r\n\r\n");
			Matcher n = name.matcher(split < 0 ? "" : part.substring(0, split));
			if (n.find()) fields.put(n.group(1), part.substring(split + 4).replaceFirst("\r\n$", ""));
		}
		return fields;
	}

	private void file(HttpExchange ex, String name) throws IOException {
		Path f = name == null ? null : files.resolve(name).normalize();
		if (f == null || !f.startsWith(files) || !Files.isRegularFile(f))
			send(ex, 404, new byte[0], "text/plain");
		else
			send(ex, 200, Files.readAllBytes(f), name.endsWith(".pdf") ? "application/pdf" : "image/jpeg");
	}

	private static void text(HttpExchange ex, String s) throws IOException {
		send(ex, 200, s.getBytes(StandardCharsets.UTF_8), "text/plain");
	}

	private static void json(HttpExchange ex, JsonElement e) throws IOException {
		send(ex, 200, e.toString().getBytes(StandardCharsets.UTF_8), "application/json");
	}

	private static void send(HttpExchange ex, int code, byte[] body, String type) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
