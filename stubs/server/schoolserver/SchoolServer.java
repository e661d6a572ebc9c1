/*
 * Stand-in for the school's server (the app's only backend, on the placeholder hosts
 * www.school.example, www.campus-app.example, files.campus-app.example, www.school-app.example,
 * www.school-portal.example). The app reaches it through http.proxyHost/http.proxyPort, so it
 * routes on the request path alone, whatever the host. It keeps a store seeded from seed.json and
 * files/ beside this class, answers the JSON envelope {"code":200,"object":..} or
 * {"code":303,"errorMsg":".."}, and serves stored files (seeded and uploaded) by key.
 * Run alone: java schoolserver.SchoolServer [port]
 */
package schoolserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class SchoolServer {
	private final JsonObject store;
	private final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
	private int nextId = 1000;
	private HttpServer http;

	public SchoolServer() {
		try (InputStream in = resource("seed.json")) {
			store = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
			for (JsonElement name : store.getAsJsonArray("files")) {
				try (InputStream f = resource("files/" + name.getAsString())) {
					files.put(name.getAsString(), f.readAllBytes());
				}
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static InputStream resource(String name) throws IOException {
		InputStream in = SchoolServer.class.getResourceAsStream(name);
		if (in == null)
			throw new IOException("missing resource schoolserver/" + name);
		return in;
	}

	/** Starts listening on 127.0.0.1 at port (0: a free one). */
	public SchoolServer start(int port) {
		try {
			http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		http.createContext("/", this::handle);
		http.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "school-server");
			t.setDaemon(true);
			return t;
		}));
		http.start();
		return this;
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	public static void main(String[] args) {
		SchoolServer server = new SchoolServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("school server on 127.0.0.1:" + server.port());
	}

	// ---- HTTP ----

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getRawPath().replaceAll("/{2,}", "/");
			Map<String, String> params = new HashMap<String, String>();
			List<byte[]> uploads = new ArrayList<byte[]>();
			form(ex.getRequestURI().getRawQuery(), params);
			byte[] body = ex.getRequestBody().readAllBytes();
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("multipart/"))
				multipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), params, uploads);
			else if (body.length > 0)
				form(new String(body, StandardCharsets.UTF_8), params);
			if (path.endsWith(".json")) {
				String[] parts = path.split("/");
				String route = parts[parts.length - 2] + "/" + parts[parts.length - 1];
				JsonObject reply;
				synchronized (this) {
					reply = answer(route, params, uploads);
				}
				send(ex, 200, "application/json;charset=UTF-8", reply.toString().getBytes(StandardCharsets.UTF_8));
			} else {
				byte[] data = files.get(path.substring(1));
				if (data == null)
					send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
				else
					send(ex, 200, contentType(path), data);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, data.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(data);
		}
	}

	private static String contentType(String path) {
		if (path.endsWith(".png"))
			return "image/png";
		if (path.endsWith(".wav"))
			return "audio/wav";
		if (path.endsWith(".apk"))
			return "application/vnd.android.package-archive";
		return "application/octet-stream";
	}

	private static void form(String raw, Map<String, String> params) {
		if (raw == null || raw.isEmpty())
			return;
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			params.put(decode(name), eq < 0 ? "" : decode(pair.substring(eq + 1)));
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (UnsupportedEncodingException | IllegalArgumentException e) {
			return s;
		}
	}

	/** Splits a multipart/form-data body: parts with a filename are uploads, the others parameters. */
	private static void multipart(byte[] body, String boundary, Map<String, String> params, List<byte[]> uploads) {
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int at = indexOf(body, delim, 0);
		while (at >= 0) {
			int start = at + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-')
				break;
			start += 2; // CRLF
			int next = indexOf(body, delim, start);
			if (next < 0)
				break;
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			byte[] content = java.util.Arrays.copyOfRange(body, headEnd + 4, next - 2);
			String name = attribute(head, "name");
			if (attribute(head, "filename") != null)
				uploads.add(content);
			else if (name != null)
				params.put(name, new String(content, StandardCharsets.UTF_8));
			at = next;
		}
	}

	private static String attribute(String head, String name) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + name + "=\"([^\"]*)\"").matcher(head);
		return m.find() ? m.group(1) : null;
	}

	private static int indexOf(byte[] data, byte[] part, int from) {
		outer: for (int i = from; i <= data.length - part.length; i++) {
			for (int j = 0; j < part.length; j++)
				if (data[i + j] != part[j])
					continue outer;
			return i;
		}
		return -1;
	}

	// ---- envelope ----

	private static JsonObject ok(Object object) {
		JsonObject reply = new JsonObject();
		reply.addProperty("code", 200);
		reply.add("object", object instanceof JsonElement ? (JsonElement) object : new Gson().toJsonTree(object));
		return reply;
	}

	private static JsonObject error(String msg) {
		JsonObject reply = new JsonObject();
		reply.addProperty("code", 303);
		reply.addProperty("errorMsg", msg);
		return reply;
	}

	/** Thrown for a missing required parameter and other refusals; answered as code 303. */
	private static class Refused extends RuntimeException {
		Refused(String msg) {
			super(msg);
		}
	}

	private static String need(Map<String, String> p, String name) {
		String v = p.get(name);
		if (v == null || v.isEmpty())
			throw new Refused("缺少参数 " + name);
		return v;
	}

	// ---- store ----

	private JsonArray table(String name) {
		if (!store.has(name))
			store.add(name, new JsonArray());
		return store.getAsJsonArray(name);
	}

	private static String str(JsonObject o, String field) {
		JsonElement e = o.get(field);
		return e == null || e.isJsonNull() ? null : e.getAsString();
	}

	private JsonObject find(String table, String field, String value) {
		for (JsonElement e : table(table))
			if (value != null && value.equals(str(e.getAsJsonObject(), field)))
				return e.getAsJsonObject();
		return null;
	}

	private static JsonObject pick(JsonObject from, String... fields) {
		JsonObject o = new JsonObject();
		for (String f : fields)
			if (from.has(f))
				o.add(f, from.get(f));
		return o;
	}

	// ---- routes ----

	private JsonObject answer(String route, Map<String, String> p, List<byte[]> uploads) {
		try {
			switch (route) {
			case "LoginRpc/phoneLogin.json":
				return login(p);
			case "deviceRpc/deviceAdd.json":
				return deviceAdd(p);
			default:
				return error("unknown call " + route);
			}
		} catch (Refused e) {
			return error(e.getMessage());
		}
	}

	private JsonObject user(Map<String, String> p, String param) {
		JsonObject u = find("users", "userid", need(p, param));
		if (u == null)
			throw new Refused("没有此用户");
		return u;
	}

	private JsonObject login(Map<String, String> p) {
		JsonObject u = find("users", "username", need(p, "username"));
		if (u == null || !need(p, "password").equals(str(u, "password")))
			return error("用户名或密码错误");
		JsonObject o = pick(u, "userid", "role", "classid", "name", "schoolid", "im_code", "image");
		o.addProperty("className", str(find("classes", "id", str(u, "classid")), "classname"));
		o.addProperty("schoolName", str(find("schools", "id", str(u, "schoolid")), "name"));
		return ok(o);
	}

	private JsonObject deviceAdd(Map<String, String> p) {
		JsonObject u = user(p, "userid");
		u.addProperty("appid", p.get("appid"));
		u.addProperty("deviceType", p.get("deviceType"));
		return ok(new JsonObject());
	}
}
