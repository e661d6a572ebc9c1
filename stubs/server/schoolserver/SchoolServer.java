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

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * One instance keeps the whole school store in memory and serves it over HTTP; every JSON route
 * runs inside a lock on the instance (see handle), so the tables and the id counter are changed by
 * one request at a time, while file downloads read the concurrent files map without taking that
 * lock.
 */
public class SchoolServer {
	/**
	 * Each member is a table: an array of row objects, such as users, classes, notices, leaves,
	 * punches, loops, comments and praises; table() adds a table the seed lacks, and rows are
	 * looked up by their string values through str().
	 */
	private final JsonObject store;
	/**
	 * Stored file bytes, keyed by the request path without its leading slash: seeded file names
	 * and the "upload…" keys made by store().
	 */
	private final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
	/**
	 * Shared counter for the ids of new notices, leaves, albums, photos, posts and comments, and
	 * for upload keys; the first new row or file takes 1000, the next 1001, and so on. It is only
	 * advanced inside answer, which runs under the instance lock.
	 */
	private int nextId = 1000;
	/**
	 * Set by start; port() reads it, so it must be called after start.
	 */
	private HttpServer http;

	/**
	 * The seed is read from the classpath next to this class, with day markers resolved before any
	 * route sees the data, and then each name in its "files" array is loaded from the files/
	 * folder; any missing resource or read failure ends construction with an
	 * IllegalStateException.
	 */
	public SchoolServer() {
		try (InputStream in = resource("seed.json")) {
			store = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
			// Resolved before the first request, so that routes can sort and compare seed times
			// with Long.parseLong just like the times the server stamps itself.
			resolveDays(store);
			// The seed must hold a "files" array of names; the array also stays in the store as a
			// table of that name.
			for (JsonElement name : store.getAsJsonArray("files")) {
				try (InputStream file = resource("files/" + name.getAsString())) {
					files.put(name.getAsString(), file.readAllBytes());
				}
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Seed times are written "@day-N HH:mm" (N days from today); they become epoch milliseconds. */
	private static void resolveDays(JsonElement element) {
		// Walks the tree depth-first and replaces in place each primitive whose text starts with
		// "@day"; numbers, booleans and other strings are kept, and JSON nulls are neither
		// primitives nor containers, so they are skipped.
		if (element.isJsonArray()) {
			JsonArray array = element.getAsJsonArray();
			for (int i = 0; i < array.size(); i++)
				if (array.get(i).isJsonPrimitive() && array.get(i).getAsString().startsWith("@day"))
					array.set(i, new JsonPrimitive(time(array.get(i).getAsString())));
				else
					resolveDays(array.get(i));
		} else if (element.isJsonObject()) {
			// Replacing through the entry changes the member inside the object itself, so the
			// resolved time is what later reads of the store see.
			for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet())
				if (entry.getValue().isJsonPrimitive() && entry.getValue().getAsString().startsWith("@day"))
					entry.setValue(new JsonPrimitive(time(entry.getValue().getAsString())));
				else
					resolveDays(entry.getValue());
		}
	}

	private static String time(String spec) {
		String[] parts = spec.substring(4).split(" ");
		Calendar calendar = Calendar.getInstance();
		// A leading plus sign is dropped from the offset, so "@day+2 09:00" means two days ahead.
		calendar.add(Calendar.DAY_OF_MONTH, Integer.parseInt(parts[0].replace("+", "")));
		String[] hm = parts[1].split(":");
		calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hm[0]));
		calendar.set(Calendar.MINUTE, Integer.parseInt(hm[1]));
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		// Returned as a string so that seed times have the same form as the
		// String.valueOf(currentTimeMillis) stamps that routes add later.
		return String.valueOf(calendar.getTimeInMillis());
	}

	/**
	 * The name is relative, so Class.getResourceAsStream resolves it inside the schoolserver
	 * package; a null stream is turned into an IOException that names the path.
	 */
	private static InputStream resource(String name) throws IOException {
		InputStream in = SchoolServer.class.getResourceAsStream(name);
		if (in == null)
			throw new IOException("missing resource schoolserver/" + name);
		return in;
	}

	/** Starts listening on 127.0.0.1 at port (0: a free one). */
	public SchoolServer start(int port) {
		// Binds to the loopback address only; a backlog of 0 lets the system choose its default
		// queue length.
		try {
			http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		http.createContext("/", this::handle);
		// Requests are handled on a cached pool of daemon threads, so these threads alone do not
		// keep the JVM running.
		http.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "school-server");
			t.setDaemon(true);
			return t;
		}));
		http.start();
		return this;
	}

	/**
	 * After start(0) this reports the port that the system picked.
	 */
	public int port() {
		return http.getAddress().getPort();
	}

	public static void main(String[] args) {
		// Uses port 8080 when no argument is given; a non-numeric argument throws
		// NumberFormatException.
		SchoolServer server = new SchoolServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("school server on 127.0.0.1:" + server.port());
	}

	// ---- HTTP ----

	private void handle(HttpExchange exchange) throws IOException {
		// Query parameters are parsed first and body parameters after them, so a body value
		// replaces a query value of the same name; a body that is not multipart is read as a
		// URL-encoded form.
		try {
			// The path is used raw, not percent-decoded, and runs of slashes are merged, so
			// "/a//b.json" is routed as "/a/b.json".
			String path = exchange.getRequestURI().getRawPath().replaceAll("/{2,}", "/");
			Map<String, String> params = new HashMap<String, String>();
			Map<String, byte[]> uploads = new LinkedHashMap<String, byte[]>();
			form(exchange.getRequestURI().getRawQuery(), params);
			byte[] body = exchange.getRequestBody().readAllBytes();
			String type = exchange.getRequestHeaders().getFirst("Content-Type");
			// The boundary is everything after "boundary=" in the header, with double quotes
			// removed.
			if (type != null && type.startsWith("multipart/"))
				multipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), params, uploads);
			else if (body.length > 0)
				form(new String(body, StandardCharsets.UTF_8), params);
			if (path.endsWith(".json")) {
				String[] parts = path.split("/");
				// Routing uses only the last two path segments, so any host or prefix is ignored:
				// "/app/Info/listClassinfo.json" becomes "Info/listClassinfo.json".
				String route = parts[parts.length - 2] + "/" + parts[parts.length - 1];
				JsonObject reply;
				// Routes read and change the shared store and nextId, so they run one at a time
				// under this lock.
				synchronized (this) {
					reply = answer(route, params, uploads);
				}
				send(exchange, HttpURLConnection.HTTP_OK, "application/json;charset=UTF-8", reply.toString().getBytes(StandardCharsets.UTF_8));
			} else {
				// The file key is the path without its first slash, so "/a/b.png" looks up
				// "a/b.png".
				byte[] data = files.get(path.substring(1));
				if (data == null)
					send(exchange, HttpURLConnection.HTTP_NOT_FOUND, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
				else
					send(exchange, HttpURLConnection.HTTP_OK, contentType(path), data);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(exchange, HttpURLConnection.HTTP_INTERNAL_ERROR, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] data) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		// The length is known in advance, so the response is sent with a fixed length, and closing
		// the stream completes the exchange.
		exchange.sendResponseHeaders(status, data.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(data);
		}
	}

	/**
	 * The type is chosen by file suffix; any other suffix, or an upload key with none, is served
	 * as application/octet-stream.
	 */
	private static String contentType(String path) {
		if (path.endsWith(".png"))
			return "image/png";
		if (path.endsWith(".wav"))
			return "audio/wav";
		if (path.endsWith(".html"))
			return "text/html;charset=UTF-8";
		if (path.endsWith(".apk"))
			return "application/vnd.android.package-archive";
		return "application/octet-stream";
	}

	/**
	 * Example: "a=1&b&c=x%20y" gives a="1", b="" and c="x y"; each pair is split at its first '=',
	 * and a later duplicate name replaces an earlier one. A null or empty string adds nothing.
	 */
	private static void form(String raw, Map<String, String> params) {
		if (raw == null || raw.isEmpty())
			return;
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			params.put(decode(name), eq < 0 ? "" : decode(pair.substring(eq + 1)));
		}
	}

	/**
	 * URLDecoder also turns '+' into a space; a malformed escape such as a lone '%' throws
	 * IllegalArgumentException, and the text is then kept as it is instead of failing the request.
	 */
	private static String decode(String text) {
		try {
			return URLDecoder.decode(text, "UTF-8");
		} catch (UnsupportedEncodingException | IllegalArgumentException e) {
			return text;
		}
	}

	/** Splits a multipart/form-data body: parts with a filename are uploads, the others parameters. */
	private static void multipart(byte[] body, String boundary, Map<String, String> params, Map<String, byte[]> uploads) {
		// Encoded as ISO-8859-1 so that each boundary character is one byte. At each delimiter,
		// "--" right after it marks the closing delimiter; otherwise the CRLF is skipped, the part
		// headers end at the first blank line, and the content runs up to the CRLF before the next
		// delimiter. Example: a part with headers giving name="classId" and the body "12" gives
		// params classId="12".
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
			// A part with a filename is kept as an upload under that filename, so a second file
			// with the same filename replaces the first; a part with neither a name nor a filename
			// is dropped.
			if (attribute(head, "filename") != null)
				uploads.put(attribute(head, "filename"), content);
			else if (name != null)
				params.put(name, new String(content, StandardCharsets.UTF_8));
			at = next;
		}
	}

	private static String attribute(String head, String name) {
		// Requiring ';' or a space before the attribute keeps "name" from matching inside
		// "filename=". Only a double-quoted value matches, so an unquoted value gives null.
		java.util.regex.Matcher matcher = java.util.regex.Pattern.compile("[; ]" + name + "=\"([^\"]*)\"").matcher(head);
		return matcher.find() ? matcher.group(1) : null;
	}

	private static int indexOf(byte[] data, byte[] part, int from) {
		// A plain byte-by-byte search from the given index; it returns -1 when the pattern is
		// longer than what is left of the data.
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
		// A JsonElement is added as it is, while any other value is turned into JSON by Gson; for
		// example, the String key from store() becomes {"code":200,"object":"upload1000.png"}.
		JsonObject reply = new JsonObject();
		reply.addProperty("code", 200);
		reply.add("object", object instanceof JsonElement ? (JsonElement) object : new Gson().toJsonTree(object));
		return reply;
	}

	/**
	 * A refusal still goes out with HTTP status 200; the app must read the code 303 in the body.
	 */
	private static JsonObject error(String msg) {
		JsonObject reply = new JsonObject();
		reply.addProperty("code", 303);
		reply.addProperty("errorMsg", msg);
		return reply;
	}

	/** Thrown for a missing required parameter and other refusals; answered as code 303. */
	private static class Refused extends RuntimeException {
		/**
		 * Unchecked, so helpers at any depth can throw it and answer catches it in one place.
		 */
		Refused(String msg) {
			super(msg);
		}
	}

	private static String need(Map<String, String> params, String name) {
		// An empty value counts as missing, so "userid=" is refused just like an absent userid.
		String value = params.get(name);
		if (value == null || value.isEmpty())
			throw new Refused("缺少参数 " + name);
		return value;
	}

	// ---- store ----

	private JsonArray table(String name) {
		// Adding the empty array to the store means a read of an unknown table yields no rows, and
		// rows added later are kept.
		if (!store.has(name))
			store.add(name, new JsonArray());
		return store.getAsJsonArray(name);
	}

	private static String str(JsonObject object, String field) {
		// A missing field or a JSON null gives null; a number gives its text, so an id stored as
		// 1000 compares equal to the parameter "1000".
		JsonElement value = object.get(field);
		return value == null || value.isJsonNull() ? null : value.getAsString();
	}

	private JsonObject find(String table, String field, String value) {
		// A linear scan that returns the first matching row, which is the stored object itself, so
		// callers that change it change the store. A null value never matches, so find(…, null)
		// gives null.
		for (JsonElement row : table(table))
			if (value != null && value.equals(str(row.getAsJsonObject(), field)))
				return row.getAsJsonObject();
		return null;
	}

	private static JsonObject pick(JsonObject from, String... fields) {
		// Fields the source lacks are left out of the result, not set to null.
		JsonObject picked = new JsonObject();
		for (String field : fields)
			if (from.has(field))
				picked.add(field, from.get(field));
		return picked;
	}

	// ---- routes ----

	private JsonObject answer(String route, Map<String, String> params, Map<String, byte[]> uploads) {
		// Routes match exactly, including case: "addLeaveRpc" and "AddLeaveRpc" are both used and
		// are different keys. An unknown route is logged and answered with code 303, as is any
		// Refused thrown inside a route.
		try {
			switch (route) {
			case "LoginRpc/phoneLogin.json":
				return login(params);
			case "deviceRpc/deviceAdd.json":
				return deviceAdd(params);
			case "TeacherInfo/teacher.json":
			case "StudentInfo/student.json":
				return contacts(params);
			case "TeacherInfo/queryByClassList.json":
				return classList(params);
			case "ClientDeviceRecordRpc/queryLastDevice.json":
				return lastVersion(params);
			case "Info/listClassinfo.json":
				return notices(params);
			case "Info/seaveMsgLog.json":
				return saveNotice(params);
			case "addLeaveRpc/saveLeave.json":
				return saveLeave(params);
			case "AddLeaveRpc/listLeave.json":
				return leaves(params);
			case "addLeaveRpc/updateLeave.json":
				return agreeLeave(params);
			case "PunchRecordRpc/queryStudentPunch.json":
				return classPunches(params);
			case "PunchRecordRpc/editPunch.json":
				return punch(params);
			case "PunchRecordRpc/queryStudentPunchRecord.json":
				return childPunches(params);
			case "CourseRpc/findBydate.json":
				// Courses are owned by a class and meals by a school; both take the date whose
				// weekday selects the plan rows.
				return byWeekday("courses", "classId", need(params, "classId"), need(params, "createDate"));
			case "MealRpc/findMealBydate.json":
				return byWeekday("meals", "schoolid", need(params, "schoolid"), need(params, "mealDate"));
			case "SongRpc/querySongInfo.json":
				return songs(params);
			case "PhotoRpc/listPhotoFile.json":
				return albums(params);
			case "PhotoRpc/savePhotoFile.json":
				return saveAlbum(params);
			case "PhotoRpc/listPhoto.json":
				return photos(params);
			case "PhotoRpc/deletePhoto.json":
				return deletePhotos(params);
			case "PhotoRpc/savePhoto.json":
				return savePhoto(params, uploads);
			case "InfantLoopRpc/fileUpload.json":
				// Answers with the new file key alone, which a client can pass on later, for
				// example in a post's imgKeys.
				return ok(store(uploads));
			case "InfantLoopRpc/addLoop.json":
				return addLoop(params);
			case "ShareListRpc/queryParkShare.json":
			case "ShareListRpc/queryClassShare.json":
			case "ShareListRpc/myShare.json":
				return loops(route, params);
			case "InfantLoopRpc/praiseLoop.json":
				return praise(params);
			case "QueryReviewRpc/queryListByLooid.json":
				return comments(params);
			case "commentLoopRpc/addComment.json":
				return addComment(params);
			case "ShareListRpc/queryReview.json":
				return aboutComments(params);
			case "ShareListRpc/queryPraise.json":
				return aboutPraises(params);
			case "UserInfo/editUserinfo.json":
				return editUser(params);
			case "UserInfo/editPasswrod.json":
				return editPassword(params);
			case "UserInfo/SeaveMsg.json":
				return feedback(params);
			default:
				System.err.println("school server: unknown call " + route);
				return error("unknown call " + route);
			}
		} catch (Refused e) {
			return error(e.getMessage());
		}
	}

	private JsonObject user(Map<String, String> params, String param) {
		// Looks the user up by the value of whichever parameter the route names; a missing
		// parameter and an unknown id are both refused.
		JsonObject user = find("users", "userid", need(params, param));
		if (user == null)
			throw new Refused("没有此用户");
		return user;
	}

	private JsonObject login(Map<String, String> params) {
		// The password is compared as plain text, and an unknown user name gets the same error as
		// a wrong password.
		JsonObject user = find("users", "username", need(params, "username"));
		if (user == null || !need(params, "password").equals(str(user, "password")))
			return error("用户名或密码错误");
		JsonObject object = pick(user, "userid", "role", "classid", "name", "schoolid", "im_code", "image");
		object.addProperty("className", str(find("classes", "id", str(user, "classid")), "classname"));
		object.addProperty("schoolName", str(find("schools", "id", str(user, "schoolid")), "name"));
		return ok(object);
	}

	private JsonObject deviceAdd(Map<String, String> params) {
		// appid and deviceType are stored on the user row; an absent one is stored as a JSON null.
		JsonObject user = user(params, "userid");
		user.addProperty("appid", params.get("appid"));
		user.addProperty("deviceType", params.get("deviceType"));
		return ok(new JsonObject());
	}

	/** type=P: the students of the user's class; type=T: the teachers of the user's school. */
	private JsonObject contacts(Map<String, String> params) {
		// Example: a caller in school 1 and class 3 asking type=P gets users with role P, school 1
		// and class 3; with type=T it gets role-T users of school 1 from any class. The userid
		// must be numeric, because it is sent as an int.
		JsonObject me = user(params, "userid");
		String type = need(params, "type");
		JsonArray list = new JsonArray();
		for (JsonElement row : table("users")) {
			JsonObject user = row.getAsJsonObject();
			if (!type.equals(str(user, "role")) || !str(me, "schoolid").equals(str(user, "schoolid")))
				continue;
			if ("P".equals(type) && !str(me, "classid").equals(str(user, "classid")))
				continue;
			JsonObject contact = pick(user, "username", "name", "im_code", "address", "birthday", "phone", "sex", "role",
					"personname");
			contact.addProperty("id", Integer.parseInt(str(user, "userid")));
			contact.addProperty("avatarKey", str(user, "image"));
			contact.addProperty("schoolId", str(user, "schoolid"));
			list.add(contact);
		}
		return ok(list);
	}

	private JsonObject classList(Map<String, String> params) {
		JsonObject me = user(params, "userid");
		// The caller's own class only, returned as a one-element list.
		JsonObject schoolClass = find("classes", "id", str(me, "classid"));
		JsonArray list = new JsonArray();
		JsonObject entry = new JsonObject();
		entry.addProperty("id", Integer.parseInt(str(schoolClass, "id")));
		entry.addProperty("classname", str(schoolClass, "classname"));
		list.add(entry);
		return ok(list);
	}

	private JsonObject lastVersion(Map<String, String> params) {
		String device = need(params, "deviceType");
		JsonObject last = null;
		// Keeps the row with the highest numeric version for the asked device type; on a tie the
		// first such row stays.
		for (JsonElement row : table("versions"))
			if (device.equals(str(row.getAsJsonObject(), "deviceType"))
					&& (last == null || row.getAsJsonObject().get("version").getAsInt() > last.get("version").getAsInt()))
				last = row.getAsJsonObject();
		if (last == null)
			return error("没有版本信息");
		return ok(pick(last, "version", "sourceKey", "updates"));
	}

	// notices: P sees its class's and school-wide ones; T also those it sent
	private JsonObject notices(Map<String, String> params) {
		// A notice with no acceptId, or a JSON null one, reaches every caller. Results are newest
		// msgDate first, ten to a page.
		JsonObject me = user(params, "id");
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonElement row : table("notices")) {
			JsonObject notice = row.getAsJsonObject();
			String to = str(notice, "acceptId");
			if (to == null || to.equals(str(me, "classid")) || str(me, "userid").equals(str(notice, "sendId")))
				list.add(pick(notice, "msgTitle", "msgContent", "msgDate", "name"));
		}
		return ok(page(newestFirst(list, "msgDate"), params, 10));
	}

	private JsonObject saveNotice(Map<String, String> params) {
		JsonObject sender = user(params, "sendId");
		JsonObject notice = new JsonObject();
		notice.addProperty("sendId", str(sender, "userid"));
		// acceptId is required here, so each notice made through this route has a target; only
		// seed rows can lack one.
		notice.addProperty("acceptId", need(params, "acceptId"));
		notice.addProperty("msgTitle", need(params, "msgTitle"));
		notice.addProperty("msgContent", need(params, "msgContent"));
		notice.addProperty("msgDate", String.valueOf(System.currentTimeMillis()));
		notice.addProperty("name", str(sender, "name"));
		notice.addProperty("id", nextId++);
		table("notices").add(notice);
		return ok(new JsonObject());
	}

	// ---- leave ----

	private JsonObject saveLeave(Map<String, String> params) {
		// Both the parent and the teacher must exist. The dates are stored as local-midnight epoch
		// milliseconds from day(), and status starts as "new".
		JsonObject parent = user(params, "userid");
		JsonObject teacher = user(params, "teacherId");
		JsonObject leave = new JsonObject();
		leave.addProperty("userid", str(parent, "userid"));
		leave.addProperty("teacherId", str(teacher, "userid"));
		leave.addProperty("startDate", day(need(params, "startDate")));
		leave.addProperty("endDate", day(need(params, "endDate")));
		leave.addProperty("countDate", params.get("countDate"));
		leave.addProperty("remark", params.containsKey("remark") ? params.get("remark") : "");
		leave.addProperty("status", "new");
		leave.addProperty("gmtCreate", String.valueOf(System.currentTimeMillis()));
		leave.addProperty("id", nextId++);
		table("leaves").add(leave);
		return ok(new JsonObject());
	}

	/** P: its own requests; T: those addressed to it. The avatar is the other side's. */
	private JsonObject leaves(Map<String, String> params) {
		// For userKey, a teacher sees the applicant's image and a parent sees the teacher's.
		JsonObject me = user(params, "userid");
		boolean teacher = "T".equals(str(me, "role"));
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonElement row : table("leaves")) {
			JsonObject leave = row.getAsJsonObject();
			if (!str(me, "userid").equals(str(leave, teacher ? "teacherId" : "userid")))
				continue;
			JsonObject applicant = find("users", "userid", str(leave, "userid"));
			JsonObject to = find("users", "userid", str(leave, "teacherId"));
			JsonObject item = pick(leave, "id", "remark", "startDate", "endDate", "status", "gmtCreate");
			item.addProperty("name", str(applicant, "name"));
			item.addProperty("teacherName", str(to, "name"));
			item.addProperty("userKey", str(teacher ? applicant : to, "image"));
			list.add(item);
		}
		return ok(page(newestFirst(list, "gmtCreate"), params, 10));
	}

	private JsonObject agreeLeave(Map<String, String> params) {
		// Sets the status to "agree" whatever it was before; an unknown id gives code 303.
		JsonObject leave = find("leaves", "id", need(params, "id"));
		if (leave == null)
			return error("没有此请假");
		leave.addProperty("status", "agree");
		return ok(new JsonObject());
	}

	// ---- attendance ----

	private JsonObject classPunches(Map<String, String> params) {
		// Lists each role-P user of the class with "y" or "n" for a morning punch (cardState 1)
		// and an afternoon punch (cardState 2) on the asked day, fifty to a page.
		String classid = need(params, "classid");
		String date = need(params, "queryDate");
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonElement row : table("users")) {
			JsonObject user = row.getAsJsonObject();
			if (!"P".equals(str(user, "role")) || !classid.equals(str(user, "classid")))
				continue;
			JsonObject item = new JsonObject();
			item.addProperty("id", str(user, "userid"));
			item.addProperty("name", str(user, "name"));
			item.addProperty("avatarKey", str(user, "image"));
			item.addProperty("is_punch", punched(str(user, "userid"), date, "1") ? "y" : "n");
			item.addProperty("is_punchpm", punched(str(user, "userid"), date, "2") ? "y" : "n");
			list.add(item);
		}
		return ok(page(list, params, 50));
	}

	private boolean punched(String userid, String date, String cardState) {
		// The punch time is formatted as a local yyyy-MM-dd date and compared as text, so
		// queryDate must be in that exact zero-padded form to match.
		for (JsonElement row : table("punches")) {
			JsonObject punch = row.getAsJsonObject();
			if (userid.equals(str(punch, "userid")) && cardState.equals(str(punch, "cardState"))
					&& date.equals(new SimpleDateFormat("yyyy-MM-dd").format(new Date(Long.parseLong(str(punch, "gmtCreate"))))))
				return true;
		}
		return false;
	}

	private JsonObject punch(Map<String, String> params) {
		// str is a comma-separated list of user ids; blank entries are skipped, and each id gets
		// its own punch row stamped with the current time.
		String type = need(params, "type");
		if (!type.equals("1") && !type.equals("2"))
			throw new Refused("type 应为 1 或 2");
		for (String id : need(params, "str").split(",")) {
			if (id.trim().isEmpty())
				continue;
			if (find("users", "userid", id.trim()) == null)
				throw new Refused("没有此学生 " + id);
			JsonObject punch = new JsonObject();
			punch.addProperty("userid", id.trim());
			punch.addProperty("cardState", type);
			punch.addProperty("gmtCreate", String.valueOf(System.currentTimeMillis()));
			table("punches").add(punch);
		}
		return ok(new JsonObject());
	}

	private JsonObject childPunches(Map<String, String> params) {
		// All of the caller's punches, newest first, ten to a page.
		JsonObject me = user(params, "userid");
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonElement row : table("punches"))
			if (str(me, "userid").equals(str(row.getAsJsonObject(), "userid")))
				list.add(pick(row.getAsJsonObject(), "gmtCreate", "cardState"));
		return ok(page(newestFirst(list, "gmtCreate"), params, 10));
	}

	/** Courses and meals are a weekly plan: the entries for the weekday of the asked date. */
	private JsonObject byWeekday(String table, String field, String owner, String date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(Long.parseLong(day(date)));
		// DAY_OF_WEEK counts Sunday as 1 through Saturday as 7, so after subtracting 1 Sunday is 0
		// and Saturday is 6; plan rows use these numbers.
		int weekday = calendar.get(Calendar.DAY_OF_WEEK) - 1; // 1 = Monday ... 5 = Friday
		JsonArray list = new JsonArray();
		for (JsonElement row : table(table)) {
			JsonObject entry = row.getAsJsonObject();
			if (owner.equals(str(entry, field)) && entry.get("weekday").getAsInt() == weekday) {
				// Works on a deep copy, so dropping weekday and the owner field does not change
				// the stored plan.
				JsonObject copy = entry.deepCopy();
				copy.remove("weekday");
				copy.remove(field);
				list.add(copy);
			}
		}
		return ok(list);
	}

	private JsonObject songs(Map<String, String> params) {
		String type = need(params, "type");
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonElement row : table("songs")) {
			JsonObject song = row.getAsJsonObject();
			if (type.equals(str(song, "type"))) {
				JsonObject item = pick(song, "id", "songName", "playKey", "playTime", "songImg");
				item.addProperty("imgeUrl", "http://media.school-app.example/" + str(song, "songImg"));
				list.add(item);
			}
		}
		// A pagesize parameter replaces the default of ten; a non-numeric one fails the request
		// with HTTP 500.
		return ok(page(list, params, params.containsKey("pagesize") ? Integer.parseInt(params.get("pagesize")) : 10));
	}

	// ---- albums ----

	private JsonObject albums(Map<String, String> params) {
		// Returns whole album rows of the class, newest first and not paged; each row needs a
		// numeric gmtCreate for the sort.
		String classId = need(params, "classId");
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonElement row : table("albums"))
			if (classId.equals(str(row.getAsJsonObject(), "classId")))
				list.add(row.getAsJsonObject());
		return ok(newestFirst(list, "gmtCreate"));
	}

	private JsonObject saveAlbum(Map<String, String> params) {
		JsonObject album = new JsonObject();
		album.addProperty("schoolId", params.get("schoolId"));
		album.addProperty("classId", need(params, "classId"));
		album.addProperty("fileName", need(params, "fileName"));
		album.addProperty("content", params.containsKey("content") ? params.get("content") : "");
		album.addProperty("gmtCreate", String.valueOf(System.currentTimeMillis()));
		album.addProperty("id", nextId++);
		table("albums").add(album);
		// Answers with the stored row itself, including its new id.
		return ok(album);
	}

	private JsonObject photos(Map<String, String> params) {
		String album = need(params, "fileId");
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonElement row : table("photos"))
			if (album.equals(str(row.getAsJsonObject(), "fileId")))
				list.add(row.getAsJsonObject());
		// An album with no photos is answered with code 303, not an empty list.
		if (list.isEmpty())
			return error("该相册还没有照片");
		return ok(newestFirst(list, "gmtCreate"));
	}

	private JsonObject deletePhotos(Map<String, String> params) {
		// Ids that match no photo are ignored. JsonArray.remove drops the first row equal to the
		// one found.
		for (String id : need(params, "str").split(",")) {
			JsonObject photo = find("photos", "id", id.trim());
			if (photo != null)
				table("photos").remove(photo);
		}
		return ok(new JsonObject());
	}

	private JsonObject savePhoto(Map<String, String> params, Map<String, byte[]> uploads) {
		// The album is checked before the upload is stored, so a refused request leaves no file
		// behind.
		if (find("albums", "id", need(params, "fileId")) == null)
			throw new Refused("没有此相册");
		String key = store(uploads);
		JsonObject photo = new JsonObject();
		photo.addProperty("fileId", params.get("fileId"));
		photo.addProperty("avatarKey", key);
		photo.addProperty("smallKey", key);
		photo.addProperty("content", params.containsKey("content") ? params.get("content") : "");
		photo.addProperty("userId", params.get("userId"));
		photo.addProperty("gmtCreate", String.valueOf(System.currentTimeMillis()));
		photo.addProperty("id", nextId++);
		table("photos").add(photo);
		return ok(photo);
	}

	/** Keeps the uploaded file under a new key and returns the key. */
	private String store(Map<String, byte[]> uploads) {
		// Only the first upload in body order is kept. Example: with nextId 1005, "a.b.jpg"
		// becomes "upload1005.jpg", while "noext" and ".hidden" both become "upload1005", since a
		// dot at index 0 does not count as an extension.
		if (uploads.isEmpty())
			throw new Refused("缺少文件");
		Map.Entry<String, byte[]> file = uploads.entrySet().iterator().next();
		String name = file.getKey();
		String key = "upload" + (nextId++) + (name.lastIndexOf('.') > 0 ? name.substring(name.lastIndexOf('.')) : "");
		files.put(key, file.getValue());
		return key;
	}

	// ---- class circle ----

	private JsonObject addLoop(Map<String, String> params) {
		// visibleRange defaults to "open". imgKeys is split on commas and trimmed, so " k1, ,k2"
		// gives ["k1","k2"]. Posts made here never carry an article.
		JsonObject poster = user(params, "userid");
		JsonObject loop = new JsonObject();
		loop.addProperty("userId", str(poster, "userid"));
		loop.addProperty("msgContent", params.containsKey("msgContent") ? params.get("msgContent") : "");
		loop.addProperty("visibleRange", params.containsKey("visibleRange") ? params.get("visibleRange") : "open");
		JsonArray keys = new JsonArray();
		if (params.containsKey("imgKeys"))
			for (String key : params.get("imgKeys").split(","))
				if (!key.trim().isEmpty())
					keys.add(key.trim());
		loop.add("imgKeys", keys);
		loop.addProperty("sendDatetime", String.valueOf(System.currentTimeMillis()));
		loop.addProperty("id", nextId++);
		table("loops").add(loop);
		return ok(new JsonObject());
	}

	private boolean visible(JsonObject loop, JsonObject viewer) {
		// "my" compares identity, which works because find returns the stored row objects, so the
		// same user is always the same object. Any other range, "open" included, is visible to
		// everyone.
		JsonObject poster = find("users", "userid", str(loop, "userId"));
		switch (str(loop, "visibleRange")) {
		case "school":
			return str(poster, "schoolid").equals(str(viewer, "schoolid"));
		case "class":
			return str(poster, "classid").equals(str(viewer, "classid"));
		case "my":
			return poster == viewer;
		default:
			return true;
		}
	}

	/** queryParkShare: all the user may see; queryClassShare: of those, the user's class's; myShare: the user's own. */
	private JsonObject loops(String route, Map<String, String> params) {
		// sendDatetime is a cursor: only posts strictly older than it are kept, and only the first
		// ten of those, newest first, are returned because the page parameter is ignored. The next
		// call passes the oldest time it received.
		JsonObject me = user(params, "userid");
		long before = Long.parseLong(need(params, "sendDatetime"));
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonElement row : table("loops")) {
			JsonObject loop = row.getAsJsonObject();
			JsonObject poster = find("users", "userid", str(loop, "userId"));
			if (Long.parseLong(str(loop, "sendDatetime")) >= before || !visible(loop, me))
				continue;
			if (route.endsWith("myShare.json") && poster != me)
				continue;
			if (route.endsWith("queryClassShare.json") && !str(poster, "classid").equals(str(me, "classid")))
				continue;
			list.add(loop);
		}
		JsonArray out = new JsonArray();
		for (JsonElement loop : page(newestFirst(list, "sendDatetime"), new HashMap<String, String>(), 10))
			out.add(message(loop.getAsJsonObject(), me));
		return ok(out);
	}

	/** A post as the app's QuanMessage, with is_praise for the asking user. */
	private JsonObject message(JsonObject loop, JsonObject viewer) {
		// loopType is "URL" when the row has an article, "IMG" when it has image keys, and
		// otherwise "TEXT"; each key is used for both the small and the large image.
		JsonObject poster = find("users", "userid", str(loop, "userId"));
		JsonObject post = pick(loop, "id", "sendDatetime", "msgContent");
		post.addProperty("userId", Integer.parseInt(str(poster, "userid")));
		post.addProperty("sendName", str(poster, "name"));
		post.addProperty("userKey", str(poster, "image"));
		JsonArray imgs = new JsonArray();
		for (JsonElement key : loop.getAsJsonArray("imgKeys")) {
			JsonObject img = new JsonObject();
			img.add("smallImg", key);
			img.add("largeImg", key);
			imgs.add(img);
		}
		if (loop.has("article")) {
			JsonObject stored = loop.getAsJsonObject("article");
			JsonObject article = pick(stored, "url", "title");
			article.addProperty("img", "http://images.school-app.example/" + str(stored, "imgKey"));
			article.addProperty("thumbnail", str(stored, "summary"));
			post.add("article", article);
		}
		post.addProperty("loopType", loop.has("article") ? "URL" : imgs.size() > 0 ? "IMG" : "TEXT");
		post.add("imgs", imgs);
		JsonArray comments = new JsonArray();
		for (JsonElement row : table("comments"))
			if (str(loop, "id").equals(str(row.getAsJsonObject(), "loopId")))
				comments.add(comment(row.getAsJsonObject()));
		post.add("comments", comments);
		post.addProperty("commentCount", comments.size());
		int praises = 0;
		boolean mine = false;
		// Counts every praise on the post, and is_praise is true when one of them is the viewer's.
		for (JsonElement row : table("praises"))
			if (str(loop, "id").equals(str(row.getAsJsonObject(), "loopId"))) {
				praises++;
				mine |= str(viewer, "userid").equals(str(row.getAsJsonObject(), "userId"));
			}
		post.addProperty("praiseCount", praises);
		post.addProperty("is_praise", mine);
		return post;
	}

	private JsonObject comment(JsonObject comment) {
		// The sender's image is sent both as sendUserKey and as userKey.
		JsonObject sender = find("users", "userid", str(comment, "sendUserId"));
		JsonObject item = pick(comment, "id", "loopId", "quoteId", "acceptUserId", "acceptUserName", "commentMsg", "commentDatetime");
		item.addProperty("sendUserId", Integer.parseInt(str(sender, "userid")));
		item.addProperty("sendUserName", str(sender, "name"));
		item.addProperty("sendUserKey", str(sender, "image"));
		item.addProperty("userKey", str(sender, "image"));
		return item;
	}

	private JsonObject praise(Map<String, String> params) {
		// A user can praise a post once; a second praise gets code 303.
		JsonObject me = user(params, "userid");
		JsonObject loop = find("loops", "id", need(params, "loopId"));
		if (loop == null)
			throw new Refused("没有此动态");
		for (JsonElement row : table("praises"))
			if (str(loop, "id").equals(str(row.getAsJsonObject(), "loopId")) && str(me, "userid").equals(str(row.getAsJsonObject(), "userId")))
				throw new Refused("已经赞过了");
		JsonObject praise = new JsonObject();
		praise.addProperty("loopId", str(loop, "id"));
		praise.addProperty("userId", str(me, "userid"));
		praise.addProperty("praiseDatetime", String.valueOf(System.currentTimeMillis()));
		table("praises").add(praise);
		return ok(new JsonObject());
	}

	private JsonObject comments(Map<String, String> params) {
		// Same cursor rule as for posts: at most ten comments strictly older than sendDatetime,
		// newest first.
		String loop = need(params, "loopid");
		long before = Long.parseLong(need(params, "sendDatetime"));
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonElement row : table("comments")) {
			JsonObject comment = row.getAsJsonObject();
			if (loop.equals(str(comment, "loopId")) && Long.parseLong(str(comment, "commentDatetime")) < before)
				list.add(comment(comment));
		}
		return ok(page(newestFirst(list, "commentDatetime"), new HashMap<String, String>(), 10));
	}

	private JsonObject addComment(Map<String, String> params) {
		JsonObject me = user(params, "userid");
		if (find("loops", "id", need(params, "loopId")) == null)
			throw new Refused("没有此动态");
		JsonObject comment = new JsonObject();
		comment.addProperty("loopId", params.get("loopId"));
		comment.addProperty("sendUserId", str(me, "userid"));
		comment.addProperty("commentMsg", need(params, "commentMsg"));
		// The quote and reply-target fields are copied only when they are sent.
		if (params.containsKey("quoteId"))
			comment.addProperty("quoteId", params.get("quoteId"));
		if (params.containsKey("acceptUserId"))
			comment.addProperty("acceptUserId", params.get("acceptUserId"));
		if (params.containsKey("acceptUserName"))
			comment.addProperty("acceptUserName", params.get("acceptUserName"));
		comment.addProperty("commentDatetime", String.valueOf(System.currentTimeMillis()));
		comment.addProperty("id", nextId++);
		table("comments").add(comment);
		return ok(comment(comment));
	}

	/** Others' comments on the user's posts, older than the cursor, newest first. */
	private JsonObject aboutComments(Map<String, String> params) {
		// The caller's own comments are left out by identity with the stored user row.
		JsonObject me = user(params, "userid");
		long before = Long.parseLong(need(params, "sendDatetime"));
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonElement row : table("comments")) {
			JsonObject comment = row.getAsJsonObject();
			JsonObject loop = find("loops", "id", str(comment, "loopId"));
			JsonObject sender = find("users", "userid", str(comment, "sendUserId"));
			if (sender == me || !str(me, "userid").equals(str(loop, "userId")) || Long.parseLong(str(comment, "commentDatetime")) >= before)
				continue;
			JsonObject item = pick(comment, "commentDatetime", "commentMsg", "loopId");
			item.addProperty("commentid", comment.get("id").getAsLong());
			item.addProperty("commentName", str(sender, "name"));
			item.addProperty("userId", Integer.parseInt(str(sender, "userid")));
			item.addProperty("avatarLarge", str(sender, "image"));
			item.add("infantLoop", message(loop, me));
			list.add(item);
		}
		return ok(page(newestFirst(list, "commentDatetime"), new HashMap<String, String>(), 10));
	}

	private JsonObject aboutPraises(Map<String, String> params) {
		// Like aboutComments, but for praises: others' praises on the caller's posts that are
		// older than the cursor, newest first, at most ten.
		JsonObject me = user(params, "userid");
		long before = Long.parseLong(need(params, "sendDatetime"));
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonElement row : table("praises")) {
			JsonObject praise = row.getAsJsonObject();
			JsonObject loop = find("loops", "id", str(praise, "loopId"));
			JsonObject sender = find("users", "userid", str(praise, "userId"));
			if (sender == me || !str(me, "userid").equals(str(loop, "userId")) || Long.parseLong(str(praise, "praiseDatetime")) >= before)
				continue;
			JsonObject item = pick(praise, "praiseDatetime");
			item.addProperty("loopId", loop.get("id").getAsLong());
			item.addProperty("praiseName", str(sender, "name"));
			item.addProperty("userId", Long.parseLong(str(sender, "userid")));
			item.addProperty("avatarLarge", str(sender, "image"));
			item.add("infantLoop", message(loop, me));
			list.add(item);
		}
		return ok(page(newestFirst(list, "praiseDatetime"), new HashMap<String, String>(), 10));
	}

	// ---- profile ----

	private JsonObject editUser(Map<String, String> params) {
		// The user is found by "id". Only these six fields can change, and a field that is sent
		// replaces the stored one even when it is empty.
		JsonObject user = user(params, "id");
		for (String field : new String[] { "name", "phone", "address", "personname", "personid", "sex" })
			if (params.containsKey(field))
				user.addProperty(field, params.get(field));
		return ok(new JsonObject());
	}

	private JsonObject editPassword(Map<String, String> params) {
		JsonObject user = user(params, "userid");
		// pass is the current password and password the new one; a wrong current password gets
		// code 303 and nothing changes.
		if (!need(params, "pass").equals(str(user, "password")))
			return error("原密码错误");
		user.addProperty("password", need(params, "password"));
		return ok(new JsonObject());
	}

	private JsonObject feedback(Map<String, String> params) {
		JsonObject feedback = new JsonObject();
		feedback.addProperty("schoolId", params.get("schoolId"));
		// sendId must name an existing user, but sendName is stored just as the client sent it.
		feedback.addProperty("sendId", user(params, "sendId").get("userid").getAsString());
		feedback.addProperty("sendName", params.get("sendName"));
		feedback.addProperty("msgContent", need(params, "msgContent"));
		feedback.addProperty("gmtCreate", String.valueOf(System.currentTimeMillis()));
		table("feedback").add(feedback);
		return ok(new JsonObject());
	}

	// ---- list helpers ----

	private static List<JsonObject> newestFirst(List<JsonObject> list, final String field) {
		// Sorts the list in place, largest number first; each row must hold the field as a numeric
		// string, or parseLong fails the request.
		Collections.sort(list, new Comparator<JsonObject>() {
			public int compare(JsonObject a, JsonObject b) {
				return Long.compare(Long.parseLong(str(b, field)), Long.parseLong(str(a, field)));
			}
		});
		return list;
	}

	/** Page `page` (from 1) of `size` entries. */
	private static JsonArray page(List<JsonObject> list, Map<String, String> params, int size) {
		// Example: with size 10 and page=2, entries 10 through 19 are returned; a page past the
		// end gives an empty array, and a page below 1 counts as 1.
		int page = params.containsKey("page") ? Math.max(1, Integer.parseInt(params.get("page"))) : 1;
		JsonArray out = new JsonArray();
		for (int i = (page - 1) * size; i < Math.min(list.size(), page * size); i++)
			out.add(list.get(i));
		return out;
	}

	/** "yyyy-MM-dd" to epoch milliseconds as a string. */
	private static String day(String date) {
		try {
			// Parses in local time, so a date becomes its local midnight; SimpleDateFormat is
			// lenient by default and ignores text after the date, and an unparseable date is
			// refused with code 303.
			return String.valueOf(new SimpleDateFormat("yyyy-MM-dd").parse(date).getTime());
		} catch (ParseException e) {
			throw new Refused("日期格式错误 " + date);
		}
	}
}
