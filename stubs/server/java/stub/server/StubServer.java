/*
 * Stand-in for the app's server (PetDogData.INTERFACE_URL + "Controller/action"), which does not
 * exist. Plain JDK HTTP server on 127.0.0.1 with its data in memory, seeded from the JSON files in
 * stub/server/ on the class path. Tests and the start program run it in-process and point
 * PetDogData.INTERFACE_URL / APP_URL at it.
 *
 * Conventions the app reads: every reply has "Result"; "1" success, "-2" not logged in, "4" already
 * done; no failure code ends in "1". Calls signed with NetTools.getUserSignature carry the token
 * that Public/login handed out; a signed call without a valid token gets "-2".
 */
package stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class StubServer {

	/** One endpoint: reads the call and returns the reply (which must hold "Result"). */
	public interface Action {
		JSONObject handle(Call call) throws Exception;
	}

	/** A file part of a multipart request. */
	public static class Upload {
		public final String name;
		public final String fileName;
		public final byte[] data;

		Upload(String name, String fileName, byte[] data) {
			this.name = name;
			this.fileName = fileName;
			this.data = data;
		}
	}

	/** One request: its fields, files and the user its token belongs to. */
	public static class Call {
		public final Map<String, String> params = new HashMap<String, String>();
		public final List<Upload> files = new ArrayList<Upload>();
		public JSONObject user;

		/** The field's value, or "" when the request has none. */
		public String param(String name) {
			String value = params.get(name);
			return value == null ? "" : value;
		}

		public String uid() {
			return user == null ? "" : user.optString("id");
		}
	}

	private static final String[] SEEDS = {"users", "walk", "dynamic", "task", "shop", "backpack"};

	private final HttpServer http;
	private final Map<String, Action> actions = new HashMap<String, Action>();
	private final Map<String, Boolean> signed = new HashMap<String, Boolean>();
	private final Map<String, String> tokens = new HashMap<String, String>();
	private final Map<String, byte[]> uploaded = new HashMap<String, byte[]>();
	/** All data, one JSONArray or JSONObject per key, from the seed files; handlers change it. */
	public final JSONObject db = new JSONObject();
	/** The paths of the calls answered so far, in order. */
	public final List<String> calls = new java.util.concurrent.CopyOnWriteArrayList<String>();
	/** Log files received by Public/uploadLog. */
	public final List<Upload> logs = new ArrayList<Upload>();
	private int nextId = 1000;

	public StubServer() throws Exception {
		for (String seed : SEEDS) {
			InputStream in = StubServer.class.getResourceAsStream(seed + ".json");
			if (in == null) {
				continue;
			}
			JSONObject part = new JSONObject(new String(readAll(in), StandardCharsets.UTF_8));
			for (Iterator<String> keys = part.keys(); keys.hasNext();) {
				String key = keys.next();
				db.put(key, part.get(key));
			}
		}
		PublicApi.register(this);
		UserApi.register(this);
		WalkApi.register(this);
		DynamicApi.register(this);
		TaskApi.register(this);
		ShopApi.register(this);
		BackpackApi.register(this);
		FeedbackApi.register(this);
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", this::serve);
		http.start();
	}

	/** Base URL of the server, e.g. "http://127.0.0.1:40123/": the app's APP_URL. */
	public String appUrl() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
	}

	/** The app's INTERFACE_URL. */
	public String interfaceUrl() {
		return appUrl() + "Api/";
	}

	public void stop() {
		http.stop(0);
	}

	/** Registers "Controller/action"; a signed action needs a valid token. */
	public void on(String path, boolean needsToken, Action action) {
		actions.put(path, action);
		signed.put(path, needsToken);
	}

	/** Hands out a login token for the user. */
	public synchronized String newToken(JSONObject user) {
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, user.optString("id"));
		return token;
	}

	/**
	 * The payment provider's notice that the order was paid (see ShopApi.paid). Only tests make
	 * it: the pay stand-ins answer unpaid, and nothing in the app or the start program calls it.
	 */
	public synchronized boolean orderPaid(String orderId) throws JSONException {
		return ShopApi.paid(this, orderId);
	}

	/** A fresh id for a stored item. */
	public synchronized String newId() {
		return String.valueOf(nextId++);
	}

	/** Keeps an uploaded file and returns its path relative to appUrl(). */
	public synchronized String store(String folder, Upload file) {
		String extension = file.fileName.contains(".") ? file.fileName.substring(file.fileName.lastIndexOf('.')) : "";
		String path = "Uploads/" + folder + "/" + newId() + extension;
		uploaded.put(path, file.data);
		return path;
	}

	/** The JSONArray stored under key, created empty when the seeds have none. */
	public JSONArray table(String key) throws JSONException {
		JSONArray array = db.optJSONArray(key);
		if (array == null) {
			array = new JSONArray();
			db.put(key, array);
		}
		return array;
	}

	/** The first item of the table whose field equals value, or null. */
	public JSONObject find(String table, String field, String value) throws JSONException {
		JSONArray array = table(table);
		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.optJSONObject(i);
			if (item != null && value.equals(item.optString(field))) {
				return item;
			}
		}
		return null;
	}

	public JSONObject user(String id) throws JSONException {
		return find("users", "id", id);
	}

	/** A reply with just the result code. */
	public static JSONObject result(String code) throws JSONException {
		return new JSONObject().put("Result", code);
	}

	/** The items of one page (page numbers from 1, as the app counts), newest order kept. */
	public static JSONArray page(List<JSONObject> items, String page, int size) {
		int p = 1;
		try {
			p = Math.max(1, Integer.parseInt(page));
		} catch (NumberFormatException e) {
			// no page asked: the first one
		}
		JSONArray out = new JSONArray();
		for (int i = (p - 1) * size; i < Math.min(items.size(), p * size); i++) {
			out.put(items.get(i));
		}
		return out;
	}

	private synchronized void serve(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().substring(1);
		byte[] body;
		String type = "application/json; charset=utf-8";
		int status = 200;
		try {
			if (path.startsWith("Api/")) {
				body = call(path.substring(4), exchange).toString().getBytes(StandardCharsets.UTF_8);
			} else {
				body = file(path);
				type = path.endsWith(".png") ? "image/png" : "image/jpeg";
				if (body == null) {
					status = 404;
					body = new byte[0];
				}
			}
		} catch (Exception e) {
			status = 500;
			body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private JSONObject call(String path, HttpExchange exchange) throws Exception {
		Action action = actions.get(path);
		if (action == null) {
			return result("-404");
		}
		Call call = new Call();
		parseForm(exchange.getRequestURI().getRawQuery(), call.params);
		byte[] data = readAll(exchange.getRequestBody());
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("multipart/form-data")) {
			parseMultipart(data, type.substring(type.indexOf("boundary=") + 9), call);
		} else {
			parseForm(new String(data, StandardCharsets.UTF_8), call.params);
		}
		String uid = tokens.get(call.param("token"));
		call.user = uid == null ? null : user(uid);
		calls.add(path);
		if (signed.get(path) && call.user == null) {
			return result("-2");
		}
		return action.handle(call);
	}

	private byte[] file(String path) throws IOException {
		byte[] data = uploaded.get(path);
		if (data == null) {
			InputStream in = StubServer.class.getResourceAsStream(path);
			data = in == null ? null : readAll(in);
		}
		return data;
	}

	private static void parseForm(String text, Map<String, String> into) throws IOException {
		if (text == null || text.isEmpty()) {
			return;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
						URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
	}

	private static void parseMultipart(byte[] data, String boundary, Call call) {
		String text = new String(data, StandardCharsets.ISO_8859_1);
		String dash = "--" + boundary;
		int at = text.indexOf(dash);
		while (at >= 0) {
			int headStart = at + dash.length() + 2;
			int headEnd = text.indexOf("\r\n\r\n", headStart);
			int next = text.indexOf("\r\n" + dash, headEnd);
			if (headEnd < 0 || next < 0) {
				break;
			}
			String head = text.substring(headStart, headEnd);
			String name = attribute(head, "name");
			String fileName = attribute(head, "filename");
			byte[] value = text.substring(headEnd + 4, next).getBytes(StandardCharsets.ISO_8859_1);
			if (fileName != null) {
				call.files.add(new Upload(name, fileName, value));
			} else if (name != null) {
				call.params.put(name, new String(value, StandardCharsets.UTF_8));
			}
			at = next + 2;
		}
	}

	private static String attribute(String head, String key) {
		int at = head.indexOf("; " + key + "=\"");
		return at < 0 ? null : head.substring(at + key.length() + 4, head.indexOf('"', at + key.length() + 4));
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toByteArray();
	}
}
