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

public class SchoolServer {
	private final JsonObject store;
	private final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
	private int nextId = 1000;
	private HttpServer http;

	public SchoolServer() {
		try (InputStream in = resource("seed.json")) {
			store = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
			resolveDays(store);
			for (JsonElement name : store.getAsJsonArray("files")) {
				try (InputStream f = resource("files/" + name.getAsString())) {
					files.put(name.getAsString(), f.readAllBytes());
				}
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Seed times are written "@day-N HH:mm" (N days from today); they become epoch milliseconds. */
	private static void resolveDays(JsonElement e) {
		if (e.isJsonArray()) {
			JsonArray a = e.getAsJsonArray();
			for (int i = 0; i < a.size(); i++)
				if (a.get(i).isJsonPrimitive() && a.get(i).getAsString().startsWith("@day"))
					a.set(i, new JsonPrimitive(time(a.get(i).getAsString())));
				else
					resolveDays(a.get(i));
		} else if (e.isJsonObject()) {
			for (Map.Entry<String, JsonElement> f : e.getAsJsonObject().entrySet())
				if (f.getValue().isJsonPrimitive() && f.getValue().getAsString().startsWith("@day"))
					f.setValue(new JsonPrimitive(time(f.getValue().getAsString())));
				else
					resolveDays(f.getValue());
		}
	}

	private static String time(String spec) {
		String[] parts = spec.substring(4).split(" ");
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, Integer.parseInt(parts[0].replace("+", "")));
		String[] hm = parts[1].split(":");
		c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hm[0]));
		c.set(Calendar.MINUTE, Integer.parseInt(hm[1]));
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return String.valueOf(c.getTimeInMillis());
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

	public static void main(String[] args) {
		SchoolServer server = new SchoolServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("school server on 127.0.0.1:" + server.port());
	}

	// ---- HTTP ----

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getRawPath().replaceAll("/{2,}", "/");
			Map<String, String> params = new HashMap<String, String>();
			Map<String, byte[]> uploads = new LinkedHashMap<String, byte[]>();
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
		if (path.endsWith(".html"))
			return "text/html;charset=UTF-8";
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
	private static void multipart(byte[] body, String boundary, Map<String, String> params, Map<String, byte[]> uploads) {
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
				uploads.put(attribute(head, "filename"), content);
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

	private JsonObject answer(String route, Map<String, String> p, Map<String, byte[]> uploads) {
		try {
			switch (route) {
			case "LoginRpc/phoneLogin.json":
				return login(p);
			case "deviceRpc/deviceAdd.json":
				return deviceAdd(p);
			case "TeacherInfo/teacher.json":
			case "StudentInfo/student.json":
				return contacts(p);
			case "TeacherInfo/queryByClassList.json":
				return classList(p);
			case "ClientDeviceRecordRpc/queryLastDevice.json":
				return lastVersion(p);
			case "Info/listClassinfo.json":
				return notices(p);
			case "Info/seaveMsgLog.json":
				return saveNotice(p);
			case "addLeaveRpc/saveLeave.json":
				return saveLeave(p);
			case "AddLeaveRpc/listLeave.json":
				return leaves(p);
			case "addLeaveRpc/updateLeave.json":
				return agreeLeave(p);
			case "PunchRecordRpc/queryStudentPunch.json":
				return classPunches(p);
			case "PunchRecordRpc/editPunch.json":
				return punch(p);
			case "PunchRecordRpc/queryStudentPunchRecord.json":
				return childPunches(p);
			case "CourseRpc/findBydate.json":
				return byWeekday("courses", "classId", need(p, "classId"), need(p, "createDate"));
			case "MealRpc/findMealBydate.json":
				return byWeekday("meals", "schoolid", need(p, "schoolid"), need(p, "mealDate"));
			case "SongRpc/querySongInfo.json":
				return songs(p);
			case "PhotoRpc/listPhotoFile.json":
				return albums(p);
			case "PhotoRpc/savePhotoFile.json":
				return saveAlbum(p);
			case "PhotoRpc/listPhoto.json":
				return photos(p);
			case "PhotoRpc/deletePhoto.json":
				return deletePhotos(p);
			case "PhotoRpc/savePhoto.json":
				return savePhoto(p, uploads);
			case "InfantLoopRpc/fileUpload.json":
				return ok(store(uploads));
			case "InfantLoopRpc/addLoop.json":
				return addLoop(p);
			case "ShareListRpc/queryParkShare.json":
			case "ShareListRpc/queryClassShare.json":
			case "ShareListRpc/myShare.json":
				return loops(route, p);
			case "InfantLoopRpc/praiseLoop.json":
				return praise(p);
			case "QueryReviewRpc/queryListByLooid.json":
				return comments(p);
			case "commentLoopRpc/addComment.json":
				return addComment(p);
			case "ShareListRpc/queryReview.json":
				return aboutComments(p);
			case "ShareListRpc/queryPraise.json":
				return aboutPraises(p);
			case "UserInfo/editUserinfo.json":
				return editUser(p);
			case "UserInfo/editPasswrod.json":
				return editPassword(p);
			case "UserInfo/SeaveMsg.json":
				return feedback(p);
			default:
				System.err.println("school server: unknown call " + route);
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

	/** type=P: the students of the user's class; type=T: the teachers of the user's school. */
	private JsonObject contacts(Map<String, String> p) {
		JsonObject me = user(p, "userid");
		String type = need(p, "type");
		JsonArray list = new JsonArray();
		for (JsonElement e : table("users")) {
			JsonObject u = e.getAsJsonObject();
			if (!type.equals(str(u, "role")) || !str(me, "schoolid").equals(str(u, "schoolid")))
				continue;
			if ("P".equals(type) && !str(me, "classid").equals(str(u, "classid")))
				continue;
			JsonObject o = pick(u, "username", "name", "im_code", "address", "birthday", "phone", "sex", "role",
					"personname");
			o.addProperty("id", Integer.parseInt(str(u, "userid")));
			o.addProperty("avatarKey", str(u, "image"));
			o.addProperty("schoolId", str(u, "schoolid"));
			list.add(o);
		}
		return ok(list);
	}

	private JsonObject classList(Map<String, String> p) {
		JsonObject me = user(p, "userid");
		JsonObject c = find("classes", "id", str(me, "classid"));
		JsonArray list = new JsonArray();
		JsonObject o = new JsonObject();
		o.addProperty("id", Integer.parseInt(str(c, "id")));
		o.addProperty("classname", str(c, "classname"));
		list.add(o);
		return ok(list);
	}

	private JsonObject lastVersion(Map<String, String> p) {
		String device = need(p, "deviceType");
		JsonObject last = null;
		for (JsonElement e : table("versions"))
			if (device.equals(str(e.getAsJsonObject(), "deviceType"))
					&& (last == null || e.getAsJsonObject().get("version").getAsInt() > last.get("version").getAsInt()))
				last = e.getAsJsonObject();
		if (last == null)
			return error("没有版本信息");
		return ok(pick(last, "version", "sourceKey", "updates"));
	}

	// notices: P sees its class's and school-wide ones; T also those it sent
	private JsonObject notices(Map<String, String> p) {
		JsonObject me = user(p, "id");
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonElement e : table("notices")) {
			JsonObject n = e.getAsJsonObject();
			String to = str(n, "acceptId");
			if (to == null || to.equals(str(me, "classid")) || str(me, "userid").equals(str(n, "sendId")))
				list.add(pick(n, "msgTitle", "msgContent", "msgDate", "name"));
		}
		return ok(page(newestFirst(list, "msgDate"), p, 10));
	}

	private JsonObject saveNotice(Map<String, String> p) {
		JsonObject sender = user(p, "sendId");
		JsonObject n = new JsonObject();
		n.addProperty("sendId", str(sender, "userid"));
		n.addProperty("acceptId", need(p, "acceptId"));
		n.addProperty("msgTitle", need(p, "msgTitle"));
		n.addProperty("msgContent", need(p, "msgContent"));
		n.addProperty("msgDate", String.valueOf(System.currentTimeMillis()));
		n.addProperty("name", str(sender, "name"));
		n.addProperty("id", nextId++);
		table("notices").add(n);
		return ok(new JsonObject());
	}

	// ---- leave ----

	private JsonObject saveLeave(Map<String, String> p) {
		JsonObject parent = user(p, "userid");
		JsonObject teacher = user(p, "teacherId");
		JsonObject l = new JsonObject();
		l.addProperty("userid", str(parent, "userid"));
		l.addProperty("teacherId", str(teacher, "userid"));
		l.addProperty("startDate", day(need(p, "startDate")));
		l.addProperty("endDate", day(need(p, "endDate")));
		l.addProperty("countDate", p.get("countDate"));
		l.addProperty("remark", p.containsKey("remark") ? p.get("remark") : "");
		l.addProperty("status", "new");
		l.addProperty("gmtCreate", String.valueOf(System.currentTimeMillis()));
		l.addProperty("id", nextId++);
		table("leaves").add(l);
		return ok(new JsonObject());
	}

	/** P: its own requests; T: those addressed to it. The avatar is the other side's. */
	private JsonObject leaves(Map<String, String> p) {
		JsonObject me = user(p, "userid");
		boolean teacher = "T".equals(str(me, "role"));
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonElement e : table("leaves")) {
			JsonObject l = e.getAsJsonObject();
			if (!str(me, "userid").equals(str(l, teacher ? "teacherId" : "userid")))
				continue;
			JsonObject applicant = find("users", "userid", str(l, "userid"));
			JsonObject to = find("users", "userid", str(l, "teacherId"));
			JsonObject o = pick(l, "id", "remark", "startDate", "endDate", "status", "gmtCreate");
			o.addProperty("name", str(applicant, "name"));
			o.addProperty("teacherName", str(to, "name"));
			o.addProperty("userKey", str(teacher ? applicant : to, "image"));
			list.add(o);
		}
		return ok(page(newestFirst(list, "gmtCreate"), p, 10));
	}

	private JsonObject agreeLeave(Map<String, String> p) {
		JsonObject l = find("leaves", "id", need(p, "id"));
		if (l == null)
			return error("没有此请假");
		l.addProperty("status", "agree");
		return ok(new JsonObject());
	}

	// ---- attendance ----

	private JsonObject classPunches(Map<String, String> p) {
		String classid = need(p, "classid");
		String date = need(p, "queryDate");
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonElement e : table("users")) {
			JsonObject u = e.getAsJsonObject();
			if (!"P".equals(str(u, "role")) || !classid.equals(str(u, "classid")))
				continue;
			JsonObject o = new JsonObject();
			o.addProperty("id", str(u, "userid"));
			o.addProperty("name", str(u, "name"));
			o.addProperty("avatarKey", str(u, "image"));
			o.addProperty("is_punch", punched(str(u, "userid"), date, "1") ? "y" : "n");
			o.addProperty("is_punchpm", punched(str(u, "userid"), date, "2") ? "y" : "n");
			list.add(o);
		}
		return ok(page(list, p, 50));
	}

	private boolean punched(String userid, String date, String cardState) {
		for (JsonElement e : table("punches")) {
			JsonObject r = e.getAsJsonObject();
			if (userid.equals(str(r, "userid")) && cardState.equals(str(r, "cardState"))
					&& date.equals(new SimpleDateFormat("yyyy-MM-dd").format(new Date(Long.parseLong(str(r, "gmtCreate"))))))
				return true;
		}
		return false;
	}

	private JsonObject punch(Map<String, String> p) {
		String type = need(p, "type");
		if (!type.equals("1") && !type.equals("2"))
			throw new Refused("type 应为 1 或 2");
		for (String id : need(p, "str").split(",")) {
			if (id.trim().isEmpty())
				continue;
			if (find("users", "userid", id.trim()) == null)
				throw new Refused("没有此学生 " + id);
			JsonObject r = new JsonObject();
			r.addProperty("userid", id.trim());
			r.addProperty("cardState", type);
			r.addProperty("gmtCreate", String.valueOf(System.currentTimeMillis()));
			table("punches").add(r);
		}
		return ok(new JsonObject());
	}

	private JsonObject childPunches(Map<String, String> p) {
		JsonObject me = user(p, "userid");
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonElement e : table("punches"))
			if (str(me, "userid").equals(str(e.getAsJsonObject(), "userid")))
				list.add(pick(e.getAsJsonObject(), "gmtCreate", "cardState"));
		return ok(page(newestFirst(list, "gmtCreate"), p, 10));
	}

	/** Courses and meals are a weekly plan: the entries for the weekday of the asked date. */
	private JsonObject byWeekday(String table, String field, String owner, String date) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(Long.parseLong(day(date)));
		int weekday = c.get(Calendar.DAY_OF_WEEK) - 1; // 1 = Monday ... 5 = Friday
		JsonArray list = new JsonArray();
		for (JsonElement e : table(table)) {
			JsonObject o = e.getAsJsonObject();
			if (owner.equals(str(o, field)) && o.get("weekday").getAsInt() == weekday) {
				JsonObject copy = o.deepCopy();
				copy.remove("weekday");
				copy.remove(field);
				list.add(copy);
			}
		}
		return ok(list);
	}

	private JsonObject songs(Map<String, String> p) {
		String type = need(p, "type");
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonElement e : table("songs")) {
			JsonObject s = e.getAsJsonObject();
			if (type.equals(str(s, "type"))) {
				JsonObject o = pick(s, "id", "songName", "playKey", "playTime", "songImg");
				o.addProperty("imgeUrl", "http://media.school-app.example/" + str(s, "songImg"));
				list.add(o);
			}
		}
		return ok(page(list, p, p.containsKey("pagesize") ? Integer.parseInt(p.get("pagesize")) : 10));
	}

	// ---- albums ----

	private JsonObject albums(Map<String, String> p) {
		String classId = need(p, "classId");
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonElement e : table("albums"))
			if (classId.equals(str(e.getAsJsonObject(), "classId")))
				list.add(e.getAsJsonObject());
		return ok(newestFirst(list, "gmtCreate"));
	}

	private JsonObject saveAlbum(Map<String, String> p) {
		JsonObject a = new JsonObject();
		a.addProperty("schoolId", p.get("schoolId"));
		a.addProperty("classId", need(p, "classId"));
		a.addProperty("fileName", need(p, "fileName"));
		a.addProperty("content", p.containsKey("content") ? p.get("content") : "");
		a.addProperty("gmtCreate", String.valueOf(System.currentTimeMillis()));
		a.addProperty("id", nextId++);
		table("albums").add(a);
		return ok(a);
	}

	private JsonObject photos(Map<String, String> p) {
		String album = need(p, "fileId");
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonElement e : table("photos"))
			if (album.equals(str(e.getAsJsonObject(), "fileId")))
				list.add(e.getAsJsonObject());
		if (list.isEmpty())
			return error("该相册还没有照片");
		return ok(newestFirst(list, "gmtCreate"));
	}

	private JsonObject deletePhotos(Map<String, String> p) {
		for (String id : need(p, "str").split(",")) {
			JsonObject photo = find("photos", "id", id.trim());
			if (photo != null)
				table("photos").remove(photo);
		}
		return ok(new JsonObject());
	}

	private JsonObject savePhoto(Map<String, String> p, Map<String, byte[]> uploads) {
		if (find("albums", "id", need(p, "fileId")) == null)
			throw new Refused("没有此相册");
		String key = store(uploads);
		JsonObject photo = new JsonObject();
		photo.addProperty("fileId", p.get("fileId"));
		photo.addProperty("avatarKey", key);
		photo.addProperty("smallKey", key);
		photo.addProperty("content", p.containsKey("content") ? p.get("content") : "");
		photo.addProperty("userId", p.get("userId"));
		photo.addProperty("gmtCreate", String.valueOf(System.currentTimeMillis()));
		photo.addProperty("id", nextId++);
		table("photos").add(photo);
		return ok(photo);
	}

	/** Keeps the uploaded file under a new key and returns the key. */
	private String store(Map<String, byte[]> uploads) {
		if (uploads.isEmpty())
			throw new Refused("缺少文件");
		Map.Entry<String, byte[]> file = uploads.entrySet().iterator().next();
		String name = file.getKey();
		String key = "upload" + (nextId++) + (name.lastIndexOf('.') > 0 ? name.substring(name.lastIndexOf('.')) : "");
		files.put(key, file.getValue());
		return key;
	}

	// ---- class circle ----

	private JsonObject addLoop(Map<String, String> p) {
		JsonObject poster = user(p, "userid");
		JsonObject loop = new JsonObject();
		loop.addProperty("userId", str(poster, "userid"));
		loop.addProperty("msgContent", p.containsKey("msgContent") ? p.get("msgContent") : "");
		loop.addProperty("visibleRange", p.containsKey("visibleRange") ? p.get("visibleRange") : "open");
		JsonArray keys = new JsonArray();
		if (p.containsKey("imgKeys"))
			for (String k : p.get("imgKeys").split(","))
				if (!k.trim().isEmpty())
					keys.add(k.trim());
		loop.add("imgKeys", keys);
		loop.addProperty("sendDatetime", String.valueOf(System.currentTimeMillis()));
		loop.addProperty("id", nextId++);
		table("loops").add(loop);
		return ok(new JsonObject());
	}

	private boolean visible(JsonObject loop, JsonObject viewer) {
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
	private JsonObject loops(String route, Map<String, String> p) {
		JsonObject me = user(p, "userid");
		long before = Long.parseLong(need(p, "sendDatetime"));
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonElement e : table("loops")) {
			JsonObject loop = e.getAsJsonObject();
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
		JsonObject poster = find("users", "userid", str(loop, "userId"));
		JsonObject o = pick(loop, "id", "sendDatetime", "msgContent");
		o.addProperty("userId", Integer.parseInt(str(poster, "userid")));
		o.addProperty("sendName", str(poster, "name"));
		o.addProperty("userKey", str(poster, "image"));
		JsonArray imgs = new JsonArray();
		for (JsonElement k : loop.getAsJsonArray("imgKeys")) {
			JsonObject img = new JsonObject();
			img.add("smallImg", k);
			img.add("largeImg", k);
			imgs.add(img);
		}
		if (loop.has("article")) {
			JsonObject a = loop.getAsJsonObject("article");
			JsonObject article = pick(a, "url", "title");
			article.addProperty("img", "http://images.school-app.example/" + str(a, "imgKey"));
			article.addProperty("thumbnail", str(a, "summary"));
			o.add("article", article);
		}
		o.addProperty("loopType", loop.has("article") ? "URL" : imgs.size() > 0 ? "IMG" : "TEXT");
		o.add("imgs", imgs);
		JsonArray comments = new JsonArray();
		for (JsonElement c : table("comments"))
			if (str(loop, "id").equals(str(c.getAsJsonObject(), "loopId")))
				comments.add(comment(c.getAsJsonObject()));
		o.add("comments", comments);
		o.addProperty("commentCount", comments.size());
		int praises = 0;
		boolean mine = false;
		for (JsonElement e : table("praises"))
			if (str(loop, "id").equals(str(e.getAsJsonObject(), "loopId"))) {
				praises++;
				mine |= str(viewer, "userid").equals(str(e.getAsJsonObject(), "userId"));
			}
		o.addProperty("praiseCount", praises);
		o.addProperty("is_praise", mine);
		return o;
	}

	private JsonObject comment(JsonObject c) {
		JsonObject sender = find("users", "userid", str(c, "sendUserId"));
		JsonObject o = pick(c, "id", "loopId", "quoteId", "acceptUserId", "acceptUserName", "commentMsg", "commentDatetime");
		o.addProperty("sendUserId", Integer.parseInt(str(sender, "userid")));
		o.addProperty("sendUserName", str(sender, "name"));
		o.addProperty("sendUserKey", str(sender, "image"));
		o.addProperty("userKey", str(sender, "image"));
		return o;
	}

	private JsonObject praise(Map<String, String> p) {
		JsonObject me = user(p, "userid");
		JsonObject loop = find("loops", "id", need(p, "loopId"));
		if (loop == null)
			throw new Refused("没有此动态");
		for (JsonElement e : table("praises"))
			if (str(loop, "id").equals(str(e.getAsJsonObject(), "loopId")) && str(me, "userid").equals(str(e.getAsJsonObject(), "userId")))
				throw new Refused("已经赞过了");
		JsonObject pr = new JsonObject();
		pr.addProperty("loopId", str(loop, "id"));
		pr.addProperty("userId", str(me, "userid"));
		pr.addProperty("praiseDatetime", String.valueOf(System.currentTimeMillis()));
		table("praises").add(pr);
		return ok(new JsonObject());
	}

	private JsonObject comments(Map<String, String> p) {
		String loop = need(p, "loopid");
		long before = Long.parseLong(need(p, "sendDatetime"));
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonElement e : table("comments")) {
			JsonObject c = e.getAsJsonObject();
			if (loop.equals(str(c, "loopId")) && Long.parseLong(str(c, "commentDatetime")) < before)
				list.add(comment(c));
		}
		return ok(page(newestFirst(list, "commentDatetime"), new HashMap<String, String>(), 10));
	}

	private JsonObject addComment(Map<String, String> p) {
		JsonObject me = user(p, "userid");
		if (find("loops", "id", need(p, "loopId")) == null)
			throw new Refused("没有此动态");
		JsonObject c = new JsonObject();
		c.addProperty("loopId", p.get("loopId"));
		c.addProperty("sendUserId", str(me, "userid"));
		c.addProperty("commentMsg", need(p, "commentMsg"));
		if (p.containsKey("quoteId"))
			c.addProperty("quoteId", p.get("quoteId"));
		if (p.containsKey("acceptUserId"))
			c.addProperty("acceptUserId", p.get("acceptUserId"));
		if (p.containsKey("acceptUserName"))
			c.addProperty("acceptUserName", p.get("acceptUserName"));
		c.addProperty("commentDatetime", String.valueOf(System.currentTimeMillis()));
		c.addProperty("id", nextId++);
		table("comments").add(c);
		return ok(comment(c));
	}

	/** Others' comments on the user's posts, older than the cursor, newest first. */
	private JsonObject aboutComments(Map<String, String> p) {
		JsonObject me = user(p, "userid");
		long before = Long.parseLong(need(p, "sendDatetime"));
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonElement e : table("comments")) {
			JsonObject c = e.getAsJsonObject();
			JsonObject loop = find("loops", "id", str(c, "loopId"));
			JsonObject sender = find("users", "userid", str(c, "sendUserId"));
			if (sender == me || !str(me, "userid").equals(str(loop, "userId")) || Long.parseLong(str(c, "commentDatetime")) >= before)
				continue;
			JsonObject o = pick(c, "commentDatetime", "commentMsg", "loopId");
			o.addProperty("commentid", c.get("id").getAsLong());
			o.addProperty("commentName", str(sender, "name"));
			o.addProperty("userId", Integer.parseInt(str(sender, "userid")));
			o.addProperty("avatarLarge", str(sender, "image"));
			o.add("infantLoop", message(loop, me));
			list.add(o);
		}
		return ok(page(newestFirst(list, "commentDatetime"), new HashMap<String, String>(), 10));
	}

	private JsonObject aboutPraises(Map<String, String> p) {
		JsonObject me = user(p, "userid");
		long before = Long.parseLong(need(p, "sendDatetime"));
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonElement e : table("praises")) {
			JsonObject pr = e.getAsJsonObject();
			JsonObject loop = find("loops", "id", str(pr, "loopId"));
			JsonObject sender = find("users", "userid", str(pr, "userId"));
			if (sender == me || !str(me, "userid").equals(str(loop, "userId")) || Long.parseLong(str(pr, "praiseDatetime")) >= before)
				continue;
			JsonObject o = pick(pr, "praiseDatetime");
			o.addProperty("loopId", loop.get("id").getAsLong());
			o.addProperty("praiseName", str(sender, "name"));
			o.addProperty("userId", Long.parseLong(str(sender, "userid")));
			o.addProperty("avatarLarge", str(sender, "image"));
			o.add("infantLoop", message(loop, me));
			list.add(o);
		}
		return ok(page(newestFirst(list, "praiseDatetime"), new HashMap<String, String>(), 10));
	}

	// ---- profile ----

	private JsonObject editUser(Map<String, String> p) {
		JsonObject u = user(p, "id");
		for (String f : new String[] { "name", "phone", "address", "personname", "personid", "sex" })
			if (p.containsKey(f))
				u.addProperty(f, p.get(f));
		return ok(new JsonObject());
	}

	private JsonObject editPassword(Map<String, String> p) {
		JsonObject u = user(p, "userid");
		if (!need(p, "pass").equals(str(u, "password")))
			return error("原密码错误");
		u.addProperty("password", need(p, "password"));
		return ok(new JsonObject());
	}

	private JsonObject feedback(Map<String, String> p) {
		JsonObject f = new JsonObject();
		f.addProperty("schoolId", p.get("schoolId"));
		f.addProperty("sendId", user(p, "sendId").get("userid").getAsString());
		f.addProperty("sendName", p.get("sendName"));
		f.addProperty("msgContent", need(p, "msgContent"));
		f.addProperty("gmtCreate", String.valueOf(System.currentTimeMillis()));
		table("feedback").add(f);
		return ok(new JsonObject());
	}

	// ---- list helpers ----

	private static List<JsonObject> newestFirst(List<JsonObject> list, final String field) {
		Collections.sort(list, new Comparator<JsonObject>() {
			public int compare(JsonObject a, JsonObject b) {
				return Long.compare(Long.parseLong(str(b, field)), Long.parseLong(str(a, field)));
			}
		});
		return list;
	}

	/** Page `page` (from 1) of `size` entries. */
	private static JsonArray page(List<JsonObject> list, Map<String, String> p, int size) {
		int page = p.containsKey("page") ? Math.max(1, Integer.parseInt(p.get("page"))) : 1;
		JsonArray out = new JsonArray();
		for (int i = (page - 1) * size; i < Math.min(list.size(), page * size); i++)
			out.add(list.get(i));
		return out;
	}

	/** "yyyy-MM-dd" to epoch milliseconds as a string. */
	private static String day(String date) {
		try {
			return String.valueOf(new SimpleDateFormat("yyyy-MM-dd").parse(date).getTime());
		} catch (ParseException e) {
			throw new Refused("日期格式错误 " + date);
		}
	}
}
