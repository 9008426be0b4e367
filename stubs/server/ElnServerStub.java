/*
 * Stands in for the app's e-learning server, which can't be had. A small working replacement on the JDK's
 * com.sun.net.httpserver: its state is seeded from stubs/server/seed.json (property "eln.seed"), its download files
 * live in stubs/server/files/ (each sub-folder there is also served zipped, e.g. files/course-h5.zip), the H5 bundle zip
 * is built from src/main/h5/ (property "eln.h5"), and uploads are stored under target/server-uploads/ (property
 * "eln.uploads"). It answers the endpoints of com.tellenia.eln.utils.ElnUrl that the app itself calls, in the shape
 * the app reads: {success, message|errorMessage, resultCode, returnObject}. It also stands in for the qiniu upload cloud
 * (the app's setting "eln.qiniu" points the SDK here): tokens signed with the seed's qiniu keys, form uploads at "/".
 * No Android classes: it runs in a plain JVM.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class ElnServerStub {

	/** JVM-wide slot for the running server, shared by copies of this class in other class loaders. */
	private static final String RUNNING_KEY = "eln.server.stub.instance";
	private static final String STATUS_PATH = "/front/emcs-server-newMobile/guest/appStatus/genEmcsAppStatus";
	/** Fields holding a URL; a value not starting with "http" is relative to this server's /eln/. */
	private static final Set<String> URL_KEYS = new HashSet<>(Arrays.asList(
			"fileName", "imageURL", "photoUrl", "imageUrl", "linkUrl", "downloadUrl", "domain"));

	private static HttpServer server;
	private static int port;
	private static File filesDir;
	private static JsonObject seed, appStatus, version, module, points;
	private static final Map<String, JsonObject> users = new LinkedHashMap<>();
	private static final Map<String, String[]> sessions = new HashMap<>(); // userId -> {sessionId, imei}
	private static final Map<String, JsonObject> courses = new LinkedHashMap<>();
	private static final Map<String, JsonObject> userCourses = new HashMap<>(); // userId|courseId -> state
	private static final List<JsonObject> reminders = new ArrayList<>();
	private static final List<JsonObject> shares = new ArrayList<>();
	private static final Set<String> awarded = new HashSet<>();
	private static final Set<String> tokens = new HashSet<>();
	private static final Map<String, byte[]> builtFiles = new HashMap<>();
	private static final Map<String, File> lastUploads = new HashMap<>();

	/** Starts the server once on 127.0.0.1 (port 0 = any free port) and returns its port. */
	public static synchronized int start(int wanted) {
		if (server != null) {
			return port;
		}
		try {
			Object running = System.getProperties().get(RUNNING_KEY);
			if (running instanceof HttpServer) {
				// Started by another copy of this class: answer from this copy's state from now on.
				server = (HttpServer) running;
				server.removeContext("/");
			} else {
				server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), wanted), 0);
				server.setExecutor(Executors.newCachedThreadPool(r -> {
					Thread t = new Thread(r, "eln-server");
					t.setDaemon(true);
					return t;
				}));
				// Started from a daemon thread, so the dispatcher is a daemon too and never keeps a test JVM alive.
				Thread starter = new Thread(server::start);
				starter.setDaemon(true);
				starter.start();
				starter.join();
				System.getProperties().put(RUNNING_KEY, server);
			}
			port = server.getAddress().getPort();
			reset();
			server.createContext("/", ElnServerStub::handle);
			return port;
		} catch (IOException e) {
			server = null;
			throw new UncheckedIOException(e);
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}

	public static void main(String[] args) throws InterruptedException {
		int p = start(args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("eln.port", 8080));
		System.out.println("e-learning server stand-in on http://127.0.0.1:" + p + "/  (app: -Deln.server=http://127.0.0.1:" + p + "/)");
		Thread.currentThread().join();
	}

	// ---------------------------------------------------------------- test API

	/** Reloads the whole state from the seed file and drops sessions, tokens and uploads' record. */
	public static synchronized void reset() {
		File seedFile = new File(System.getProperty("eln.seed", "stubs/server/seed.json"));
		try (Reader in = new InputStreamReader(Files.newInputStream(seedFile.toPath()), StandardCharsets.UTF_8)) {
			seed = JsonParser.parseReader(in).getAsJsonObject();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		filesDir = new File(seedFile.getAbsoluteFile().getParentFile(), "files");
		builtFiles.clear();
		File[] dirs = filesDir.listFiles(File::isDirectory);
		for (File dir : dirs == null ? new File[0] : dirs) {
			builtFiles.put(dir.getName() + ".zip", zip(dir, null, null));
		}
		users.clear();
		for (JsonElement u : seed.getAsJsonArray("users")) {
			users.put(str(u.getAsJsonObject(), "userId"), u.getAsJsonObject().deepCopy());
		}
		courses.clear();
		for (JsonElement c : seed.getAsJsonArray("courses")) {
			JsonObject course = c.getAsJsonObject().deepCopy();
			course.addProperty("fileSize", fileBytes(str(course, "fileName")));
			courses.put(str(course, "courseId"), course);
		}
		userCourses.clear();
		for (JsonElement e : seed.getAsJsonArray("userCourses")) {
			JsonObject uc = e.getAsJsonObject().deepCopy();
			userCourses.put(str(uc, "userId") + "|" + str(uc, "courseId"), uc);
		}
		reminders.clear();
		for (JsonElement e : seed.getAsJsonArray("reminders")) {
			reminders.add(e.getAsJsonObject().deepCopy());
		}
		appStatus = seed.getAsJsonObject("appStatus").deepCopy();
		version = seed.getAsJsonObject("version").deepCopy();
		module = seed.getAsJsonObject("module").deepCopy();
		points = seed.getAsJsonObject("points");
		sessions.clear();
		shares.clear();
		awarded.clear();
		tokens.clear();
		lastUploads.clear();
	}

	/** Sets what genEmcsAppStatus answers: "0" stopped, "1" notice, other = running; null = no status at all. */
	public static synchronized void setAppStatus(String status) {
		if (status == null) {
			appStatus.remove("status");
		} else {
			appStatus.addProperty("status", status);
		}
	}

	public static synchronized void setAppStatus(String status, String content) {
		setAppStatus(status);
		appStatus.addProperty("content", content);
	}

	/** updateFlag of the published version (1 optional, 2 forced); answered to clients older than it. */
	public static synchronized void setUpdateFlag(int flag) {
		version.addProperty("updateFlag", flag);
	}

	/** Build number of the H5 bundle module; the app downloads the bundle when it is above its local one. */
	public static synchronized void setModuleBuild(int build) {
		module.addProperty("build", build);
	}

	/** Last file stored by an upload endpoint: "URL_UPLOAD_USER_ICON" or "BATCH_UPLOAD_OPER_LOGS" (null if none). */
	public static synchronized File lastUpload(String endpointName) {
		return lastUploads.get(endpointName);
	}

	// ---------------------------------------------------------------- HTTP

	private static void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> p = new HashMap<>();
			Map<String, Object[]> files = new HashMap<>(); // part name -> {fileName, bytes}
			form(ex.getRequestURI().getRawQuery(), p);
			byte[] body = ex.getRequestBody().readAllBytes();
			String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
			if (type.toLowerCase().startsWith("multipart/")) {
				Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
				if (m.find()) {
					multipart(body, m.group(1), p, files);
				}
			} else if (body.length > 0) {
				form(new String(body, StandardCharsets.UTF_8), p);
			}
			if (path.startsWith("/eln/files/")) {
				String name = path.substring("/eln/files/".length());
				byte[] data;
				synchronized (ElnServerStub.class) {
					data = builtFiles.containsKey(name) ? builtFiles.get(name) : read(safeFile(filesDir, name));
				}
				sendFile(ex, data, name);
			} else if (path.startsWith("/eln/uploads/")) {
				String name = path.substring("/eln/uploads/".length());
				sendFile(ex, read(safeFile(uploadsDir(), name)), name);
			} else if (path.equals("/eln/app/download")) {
				sendFile(ex, read(new File(filesDir, "eln.apk")), "eln.apk");
			} else if (path.equals("/eln/visit")) {
				send(ex, 200, "text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>参观报名</title>"
						+ "</head><body><h3>参观报名</h3><p>请在每周三前到所在分公司报名参观。</p></body></html>").getBytes(StandardCharsets.UTF_8));
			} else if (path.startsWith("/eln/module/bundle/")) {
				String bundle = path.substring("/eln/module/bundle/".length());
				synchronized (ElnServerStub.class) {
					if (!str(seed.getAsJsonObject("client"), "appKey").equals(p.get("appKey"))) {
						send(ex, 403, "text/plain", "bad appKey".getBytes(StandardCharsets.UTF_8));
					} else if (!bundle.equals(str(module, "bundle"))) {
						send(ex, 404, "text/plain", "no such bundle".getBytes(StandardCharsets.UTF_8));
					} else {
						sendFile(ex, bundleZip(), bundle + ".zip");
					}
				}
			} else if (path.equals("/") && "POST".equals(ex.getRequestMethod())) {
				qiniuUpload(ex, p, files);
			} else {
				JsonObject reply;
				synchronized (ElnServerStub.class) {
					reply = route(path, p, files);
				}
				if (reply == null) {
					send(ex, 404, "text/plain", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
				} else {
					send(ex, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
				}
			}
		} catch (java.io.FileNotFoundException e) {
			send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	/** One JSON endpoint; null for an unknown path. Runs under the class lock. */
	private static JsonObject route(String path, Map<String, String> p, Map<String, Object[]> files) throws IOException {
		String uid = p.get("userId");
		if (path.startsWith("/eln/module/token/") && path.endsWith("/validate")) {
			JsonObject client = seed.getAsJsonObject("client");
			if (!str(client, "appKey").equals(p.get("appKey")) || !str(client, "secret").equals(p.get("secret"))) {
				return fail(1, "appKey或secret不正确");
			}
			String token = UUID.randomUUID().toString().replace("-", "");
			tokens.add(token);
			JsonObject r = ok(null);
			r.addProperty("token", token);
			return r;
		}
		if (path.startsWith("/eln/module/list/")) {
			if (!tokens.contains(path.substring("/eln/module/list/".length()))) {
				return fail(1, "token无效");
			}
			JsonObject r = ok(null);
			JsonArray modules = new JsonArray();
			modules.add(module.deepCopy());
			r.add("modules", modules);
			return r;
		}
		switch (path) {
			case STATUS_PATH:
				return ok(withAbsoluteUrls(appStatus));
			case "/eln/app/version": {
				JsonObject v = withAbsoluteUrls(version);
				if (compareVersions(p.get("versionCode"), str(version, "versionCode")) >= 0) {
					v.addProperty("updateFlag", 0);
				}
				return ok(v);
			}
			case "/eln/ad/list": {
				JsonObject r = new JsonObject();
				JsonArray ads = new JsonArray();
				for (JsonElement ad : seed.getAsJsonArray("advertisementes")) {
					ads.add(withAbsoluteUrls(ad.getAsJsonObject()));
				}
				r.add("advertisementes", ads);
				return ok(r);
			}
			case "/eln/course/category":
				return ok(seed.getAsJsonArray("categories").deepCopy());
			case "/eln/login":
				return login(p);
			case "/eln/account/info": {
				String[] s = sessions.get(uid);
				JsonObject u = users.get(uid);
				if (u == null || s == null || !s[0].equals(p.get("sessionId")) || !str(u, "userNo").equals(p.get("userNo"))) {
					return fail(-1, "登录已失效，请重新登录");
				}
				JsonObject r = new JsonObject();
				r.addProperty("sessionId", s[0]);
				r.add("user", userJson(u));
				return ok(r);
			}
			case "/eln/logout":
				if (!users.containsKey(uid)) {
					return fail(-1, "用户不存在");
				}
				sessions.remove(uid);
				return ok(null);
			default:
				break;
		}
		JsonObject denied = checkSession(p);
		if (denied != null) {
			return path.startsWith("/eln/") && known(path) ? denied : null;
		}
		JsonObject user = users.get(uid);
		String courseId = p.get("courseId");
		JsonObject course = courseId == null ? null : courses.get(courseId);
		switch (path) {
			case "/eln/checknet":
				return ok(null);
			case "/eln/user/values": {
				JsonObject r = new JsonObject();
				r.add("totalCredit", user.get("totalCredit"));
				r.add("totalExp", user.get("totalExp"));
				return ok(r);
			}
			case "/eln/course/list":
			case "/eln/course/search": {
				String classify = p.getOrDefault("classify", "0");
				String category = p.get("categoryId");
				String keyword = p.get("keyword") == null ? null : p.get("keyword").toLowerCase();
				List<JsonObject> list = new ArrayList<>();
				for (JsonObject c : courses.values()) {
					JsonObject uc = courseFor(uid, c);
					int learning = uc.get("learningState").getAsInt();
					if (!"ACTIVE".equals(str(c, "courseStatus"))
							|| (category != null && !category.isEmpty() && !"null".equals(category) && !category.equals(str(c, "categoryId")))
							|| ("1".equals(classify) && learning == 2) || ("2".equals(classify) && learning != 2)
							|| ("3".equals(classify) && uc.get("isFavorite").getAsInt() != 1)
							|| (keyword != null && !(str(c, "title") + " " + str(c, "content")).toLowerCase().contains(keyword))) {
						continue;
					}
					list.add(uc);
				}
				return ok(page(list, p));
			}
			case "/eln/course/allByUser": {
				JsonArray all = new JsonArray();
				for (JsonObject c : courses.values()) {
					if ("ACTIVE".equals(str(c, "courseStatus"))) {
						all.add(courseFor(uid, c));
					}
				}
				return ok(all);
			}
			case "/eln/remind/list": {
				JsonArray list = new JsonArray();
				reminders.stream().filter(r -> uid.equals(str(r, "userId")) && courses.containsKey(str(r, "courseId")))
						.sorted((a, b) -> Long.compare(a.get("remindTime").getAsLong(), b.get("remindTime").getAsLong()))
						.forEach(r -> {
							JsonObject item = courseFor(uid, courses.get(str(r, "courseId")));
							item.addProperty("notificationId", str(r, "notificationId"));
							item.addProperty("remindTime", r.get("remindTime").getAsLong());
							list.add(item);
						});
				return ok(list);
			}
			case "/eln/remind/delete":
				for (Iterator<JsonObject> it = reminders.iterator(); it.hasNext(); ) {
					JsonObject r = it.next();
					if (uid.equals(str(r, "userId")) && str(r, "notificationId").equals(p.get("notificationId"))) {
						it.remove();
						return ok(null);
					}
				}
				return fail(0, "提醒不存在");
			case "/eln/share/log": {
				JsonObject share = new JsonObject();
				for (String k : new String[] {"userId", "shareId", "shareSourceType", "shareSourceId", "shareTargetType", "state", "comments"}) {
					share.addProperty(k, p.get(k));
				}
				shares.add(share);
				return ok(award(user, "share", p.get("shareSourceType") + ":" + p.get("shareSourceId") + ":" + LocalDate.now()));
			}
			case "/eln/qiniu/config": {
				JsonObject q = withAbsoluteUrls(seed.getAsJsonObject("qiniu"));
				JsonObject policy = new JsonObject();
				policy.addProperty("scope", str(q, "bucket"));
				policy.addProperty("deadline", System.currentTimeMillis() / 1000 + 3600);
				String encoded = Base64.getUrlEncoder().encodeToString(policy.toString().getBytes(StandardCharsets.UTF_8));
				q.addProperty("token", str(q, "accessKey") + ":" + sign(encoded) + ":" + encoded);
				return ok(q);
			}
			case "/eln/user/uploadIcon":
			case "/eln/log/upload": {
				boolean icon = path.endsWith("uploadIcon");
				Object[] part = files.get("uploadFile");
				if (part == null) {
					return fail(0, "没有上传文件");
				}
				String rel = (icon ? "icon/" : "log/") + uid + "-" + new File(String.valueOf(part[0])).getName();
				File stored = new File(uploadsDir(), rel);
				stored.getParentFile().mkdirs();
				Files.write(stored.toPath(), (byte[]) part[1]);
				lastUploads.put(icon ? "URL_UPLOAD_USER_ICON" : "BATCH_UPLOAD_OPER_LOGS", stored);
				if (!icon) {
					return ok(null);
				}
				user.addProperty("photoUrl", "uploads/" + rel);
				return ok(award(user, "uploadIcon", ""));
			}
			default:
				break;
		}
		// The rest is about one course.
		if (!known(path)) {
			return null;
		}
		if (course == null) {
			return fail(0, "课程不存在");
		}
		JsonObject state = userCourses.computeIfAbsent(uid + "|" + courseId, k -> new JsonObject());
		switch (path) {
			case "/eln/course/detail":
				return ok(courseFor(uid, course));
			case "/eln/course/collect": {
				boolean on = "1".equals(p.get("actionType"));
				state.addProperty("isFavorite", on ? 1 : 0);
				state.addProperty("favoriteTime", on ? System.currentTimeMillis() : 0);
				return ok(on ? award(user, "collect", courseId) : 0);
			}
			case "/eln/course/downloadCredit":
				return ok(award(user, "download", courseId));
			case "/eln/course/learn": {
				int learning = state.has("learningState") ? state.get("learningState").getAsInt() : 0;
				if ("1".equals(p.get("actionType"))) {
					if (learning == 0) {
						state.addProperty("learningState", 1);
						course.addProperty("studyNum", course.get("studyNum").getAsInt() + 1);
					}
					return ok(null);
				}
				if (!"2".equals(p.get("actionType"))) {
					return fail(0, "actionType不正确");
				}
				JsonObject result = new JsonObject();
				String text = "您已完成该课程的学习";
				if (learning != 2) {
					state.addProperty("learningState", 2);
					state.addProperty("leanringScoreTime", System.currentTimeMillis());
					int credit = course.get("credit").getAsInt();
					user.addProperty("totalCredit", user.get("totalCredit").getAsInt() + credit);
					int exp = award(user, "learned", courseId);
					result.addProperty("credit", credit);
					result.addProperty("exp", exp);
					text = "恭喜您完成课程《" + str(course, "title") + "》的学习，获得" + credit + "学分，奖励" + exp + "个积分";
				}
				result.addProperty("totalCredit", user.get("totalCredit").getAsInt());
				result.addProperty("totalExp", user.get("totalExp").getAsInt());
				JsonObject textObj = new JsonObject();
				textObj.addProperty("returnText", text);
				JsonArray arr = new JsonArray();
				arr.add(result);
				arr.add(textObj);
				return ok(arr);
			}
			case "/eln/remind/add": {
				long time;
				try {
					time = Long.parseLong(p.get("remindTime"));
				} catch (NumberFormatException e) {
					return fail(0, "提醒时间不正确");
				}
				String id = p.get("notificationId");
				for (JsonObject r : reminders) {
					if (uid.equals(str(r, "userId")) && (r.get("remindTime").getAsLong() == time || str(r, "notificationId").equals(id))) {
						return fail(0, "两次提醒不能设置为同一时间");
					}
				}
				if (id == null || id.isEmpty()) {
					return fail(0, "缺少notificationId");
				}
				JsonObject r = new JsonObject();
				r.addProperty("userId", uid);
				r.addProperty("notificationId", id);
				r.addProperty("courseId", courseId);
				r.addProperty("remindTime", time);
				r.addProperty("registrationID", p.getOrDefault("registrationID", ""));
				reminders.add(r);
				return ok(award(user, "remind", courseId));
			}
			default:
				return null;
		}
	}

	/**
	 * The upload cloud's form upload (multipart token, key, file), which the qiniu SDK posts to its upload host: a token
	 * this server signed, before its deadline, stores the file under the uploads folder by its key (served at the
	 * seed's qiniu domain); the answer is the SDK's, JSON key and hash with a request id, or a JSON error.
	 */
	private static void qiniuUpload(HttpExchange ex, Map<String, String> p, Map<String, Object[]> files) throws IOException {
		ex.getResponseHeaders().set("X-Reqid", UUID.randomUUID().toString().replace("-", ""));
		JsonObject reply = new JsonObject();
		String[] token = String.valueOf(p.get("token")).split(":");
		String error = null;
		synchronized (ElnServerStub.class) {
			if (token.length != 3 || !token[0].equals(str(seed.getAsJsonObject("qiniu"), "accessKey")) || !token[1].equals(sign(token[2]))) {
				error = "bad token";
			} else if (JsonParser.parseString(new String(Base64.getUrlDecoder().decode(token[2]), StandardCharsets.UTF_8))
					.getAsJsonObject().get("deadline").getAsLong() < System.currentTimeMillis() / 1000) {
				error = "expired token";
			}
		}
		Object[] file = files.get("file");
		String key = p.get("key");
		// A form upload without a key fails here with 400 "file or key missing". The qiniu upload
		// service instead accepts a missing key and names the stored file after the policy's
		// saveKey, or after the file's hash when there is none.
		if (error == null && (file == null || key == null || key.isEmpty())) {
			error = "file or key missing";
		}
		if (error != null) {
			reply.addProperty("error", error);
			send(ex, error.endsWith("token") ? 401 : 400, "application/json", reply.toString().getBytes(StandardCharsets.UTF_8));
			return;
		}
		File stored = safeFile(uploadsDir(), key);
		stored.getParentFile().mkdirs();
		Files.write(stored.toPath(), (byte[]) file[1]);
		try {
			// The hash here is plain URL-safe Base64 of the file's SHA-1. Qiniu's own hash (its
			// etag) for a file of up to 4 MB puts the byte 0x16 in front of the SHA-1 before
			// encoding, so the hash from this stub never equals the one qiniu returns for the same
			// file.
			reply.addProperty("hash", Base64.getUrlEncoder().encodeToString(MessageDigest.getInstance("SHA-1").digest((byte[]) file[1])));
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
		reply.addProperty("key", key);
		send(ex, 200, "application/json", reply.toString().getBytes(StandardCharsets.UTF_8));
	}

	/** URL-safe Base64 of the HMAC-SHA1 of data under the seed's qiniu secret key: an upload token's signature. */
	private static String sign(String data) {
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(str(seed.getAsJsonObject("qiniu"), "secretKey").getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
			return Base64.getUrlEncoder().encodeToString(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Paths answered after the session check. */
	private static boolean known(String path) {
		return Arrays.asList("/eln/checknet", "/eln/user/values", "/eln/course/list", "/eln/course/search", "/eln/course/allByUser",
				"/eln/remind/list", "/eln/remind/delete", "/eln/share/log", "/eln/qiniu/config", "/eln/user/uploadIcon",
				"/eln/log/upload", "/eln/course/detail", "/eln/course/collect", "/eln/course/downloadCredit",
				"/eln/course/learn", "/eln/remind/add").contains(path);
	}

	private static JsonObject login(Map<String, String> p) {
		JsonObject user = null;
		for (JsonObject u : users.values()) {
			if (str(u, "userNo").equals(p.get("userNo"))) {
				user = u;
			}
		}
		if (user == null || !str(user, "password").equals(p.get("userPassword"))) {
			return fail(2, "用户名或密码错误");
		}
		String uid = str(user, "userId");
		String imei = p.getOrDefault("commonParam.imei", p.getOrDefault("imei", ""));
		String[] s = sessions.get(uid);
		if (s != null && !s[1].isEmpty() && !imei.isEmpty() && !s[1].equals(imei) && !"1".equals(p.get("isForceLogin"))) {
			return fail(1, "您的账号已在其他设备登录，继续登录将使其下线");
		}
		String sessionId = UUID.randomUUID().toString().replace("-", "");
		sessions.put(uid, new String[] {sessionId, imei});
		JsonObject r = new JsonObject();
		r.addProperty("sessionId", sessionId);
		r.add("user", userJson(user));
		return ok(r);
	}

	/** null when the request's user has a live session on this device; otherwise the failure to answer. */
	private static JsonObject checkSession(Map<String, String> p) {
		String[] s = sessions.get(p.get("userId"));
		if (!users.containsKey(p.get("userId"))) {
			return fail(-1, "用户不存在，请重新登录");
		}
		String sessionId = p.get("sessionId");
		if (s == null || (sessionId != null && !sessionId.equals(s[0]))) {
			return fail(-1, "登录已失效，请重新登录");
		}
		String imei = p.get("imei");
		if (imei != null && !imei.isEmpty() && !"null".equals(imei) && !s[1].isEmpty() && !s[1].equals(imei)) {
			return fail(-3, "您的账号已在其他设备登录，请重新登录");
		}
		return null;
	}

	private static JsonObject userJson(JsonObject user) {
		JsonObject u = withAbsoluteUrls(user);
		u.remove("password");
		return u;
	}

	/** A course with this user's learning state, favourite flag and times, URLs made absolute. */
	private static JsonObject courseFor(String uid, JsonObject course) {
		JsonObject c = withAbsoluteUrls(course);
		c.addProperty("userId", uid);
		c.addProperty("learningState", 0);
		c.addProperty("isFavorite", 0);
		JsonObject state = userCourses.get(uid + "|" + str(course, "courseId"));
		if (state != null) {
			for (Map.Entry<String, JsonElement> e : state.entrySet()) {
				if (!e.getKey().equals("userId") && !e.getKey().equals("courseId")) {
					c.add(e.getKey(), e.getValue());
				}
			}
		}
		return c;
	}

	private static JsonObject page(List<JsonObject> list, Map<String, String> p) {
		int pageNum = Math.max(1, parseInt(p.get("currPageNum"), 1));
		int size = Math.max(1, parseInt(p.get("pageSize"), 20));
		JsonArray items = new JsonArray();
		for (int i = (pageNum - 1) * size; i < Math.min(list.size(), pageNum * size); i++) {
			items.add(list.get(i));
		}
		JsonObject r = new JsonObject();
		r.addProperty("currPageNum", pageNum);
		r.addProperty("pageSize", size);
		r.addProperty("totalCount", list.size());
		r.addProperty("totalPage", (list.size() + size - 1) / size);
		r.add("courses", items);
		return r;
	}

	/** Points for an action, given once per user, action and object; added to the user's totalExp. */
	private static int award(JsonObject user, String action, String object) {
		if (!awarded.add(str(user, "userId") + "|" + action + "|" + object)) {
			return 0;
		}
		int n = points.has(action) ? points.get(action).getAsInt() : 0;
		user.addProperty("totalExp", user.get("totalExp").getAsInt() + n);
		return n;
	}

	private static JsonObject ok(Object returnObject) {
		JsonObject r = new JsonObject();
		r.addProperty("success", true);
		r.addProperty("message", "");
		r.addProperty("resultCode", 0);
		if (returnObject instanceof JsonElement) {
			r.add("returnObject", (JsonElement) returnObject);
		} else if (returnObject instanceof Number) {
			r.addProperty("returnObject", (Number) returnObject);
		} else {
			r.addProperty("returnObject", "");
		}
		return r;
	}

	private static JsonObject fail(int resultCode, String message) {
		JsonObject r = new JsonObject();
		r.addProperty("success", false);
		r.addProperty("message", message);
		r.addProperty("errorMessage", message);
		r.addProperty("resultCode", resultCode);
		return r;
	}

	/** Copy with relative URL fields turned into this server's absolute URLs. */
	private static JsonObject withAbsoluteUrls(JsonObject o) {
		JsonObject c = o.deepCopy();
		for (String k : URL_KEYS) {
			String v = c.has(k) && c.get(k).isJsonPrimitive() ? c.get(k).getAsString() : null;
			if (v != null && !v.isEmpty() && !v.startsWith("http")) {
				c.addProperty(k, "http://127.0.0.1:" + port + "/eln/" + v);
			}
		}
		return c;
	}

	private static String str(JsonObject o, String key) {
		return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
	}

	private static int parseInt(String s, int def) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return def;
		}
	}

	private static int compareVersions(String a, String b) {
		String[] x = String.valueOf(a).split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = parseInt(i < x.length ? x[i] : "0", 0) - parseInt(i < y.length ? y[i] : "0", 0);
			if (d != 0) {
				return d;
			}
		}
		return 0;
	}

	// ---------------------------------------------------------------- files and parsing

	private static File uploadsDir() {
		return new File(System.getProperty("eln.uploads", "target/server-uploads"));
	}

	private static File safeFile(File dir, String name) throws IOException {
		if (name.isEmpty() || name.contains("..")) {
			throw new java.io.FileNotFoundException(name);
		}
		return new File(dir, name);
	}

	private static byte[] read(File f) throws IOException {
		if (!f.isFile()) {
			throw new java.io.FileNotFoundException(f.getPath());
		}
		return Files.readAllBytes(f.toPath());
	}

	private static long fileBytes(String url) {
		if (!url.startsWith("files/")) {
			return 0;
		}
		String name = url.substring("files/".length());
		return builtFiles.containsKey(name) ? builtFiles.get(name).length : new File(filesDir, name).length();
	}

	/** The H5 bundle: src/main/h5 zipped, with CubeModule.json carrying the module's current build. */
	private static byte[] bundleZip() throws IOException {
		File dir = new File(System.getProperty("eln.h5", "src/main/h5"));
		File cube = new File(dir, "CubeModule.json");
		JsonObject config = cube.isFile() ? JsonParser.parseString(new String(read(cube), StandardCharsets.UTF_8)).getAsJsonObject() : new JsonObject();
		config.add("build", module.get("build"));
		return zip(dir, "CubeModule.json", config.toString().getBytes(StandardCharsets.UTF_8));
	}

	/** Zips a folder's files (paths relative to it); extraName, if given, replaces that entry with extra. */
	private static byte[] zip(File dir, String extraName, byte[] extra) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream out = new ZipOutputStream(bytes)) {
			List<File> all = new ArrayList<>();
			collect(dir, all);
			for (File f : all) {
				String name = dir.toPath().relativize(f.toPath()).toString().replace(File.separatorChar, '/');
				if (!name.equals(extraName)) {
					out.putNextEntry(new ZipEntry(name));
					out.write(Files.readAllBytes(f.toPath()));
				}
			}
			if (extraName != null) {
				out.putNextEntry(new ZipEntry(extraName));
				out.write(extra);
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return bytes.toByteArray();
	}

	private static void collect(File dir, List<File> into) {
		File[] list = dir.listFiles();
		if (list != null) {
			Arrays.sort(list);
			for (File f : list) {
				if (f.isDirectory()) {
					collect(f, into);
				} else {
					into.add(f);
				}
			}
		}
	}

	private static void form(String s, Map<String, String> into) {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
	}

	private static void multipart(byte[] body, String boundary, Map<String, String> fields, Map<String, Object[]> files) {
		byte[] sep = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, sep, 0);
		while (pos >= 0) {
			int start = pos + sep.length;
			if (start + 1 >= body.length || (body[start] == '-' && body[start + 1] == '-')) {
				break;
			}
			start += 2;
			int next = indexOf(body, sep, start);
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (next < 0 || headEnd < 0 || headEnd > next) {
				break;
			}
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			byte[] content = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
			Matcher name = Pattern.compile("(?<![a-zA-Z])name=\"([^\"]*)\"").matcher(head);
			Matcher fileName = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
			if (name.find()) {
				if (fileName.find()) {
					files.put(name.group(1), new Object[] {fileName.group(1), content});
				} else {
					fields.put(name.group(1), new String(content, StandardCharsets.UTF_8));
				}
			}
			pos = next;
		}
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	/** Sends a file; HEAD gets only the length, "Range: bytes=N-" the rest from N (416 when nothing is left). */
	private static void sendFile(HttpExchange ex, byte[] data, String name) throws IOException {
		String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
		String type = Map.of("png", "image/png", "jpg", "image/jpeg", "pdf", "application/pdf", "mp4", "video/mp4", "mp3", "audio/mpeg",
				"zip", "application/zip", "apk", "application/vnd.android.package-archive", "html", "text/html; charset=utf-8",
				"js", "application/javascript", "json", "application/json").getOrDefault(ext, "application/octet-stream");
		if ("HEAD".equals(ex.getRequestMethod())) {
			ex.getResponseHeaders().set("Content-Type", type);
			ex.getResponseHeaders().set("Content-Length", String.valueOf(data.length));
			ex.sendResponseHeaders(200, -1);
			return;
		}
		String range = ex.getRequestHeaders().getFirst("Range");
		Matcher m = range == null ? null : Pattern.compile("bytes=(\\d+)-").matcher(range);
		if (m != null && m.find()) {
			if (Long.parseLong(m.group(1)) >= data.length) {
				ex.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
				ex.sendResponseHeaders(416, -1);
				return;
			}
			int from = Integer.parseInt(m.group(1));
			ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (data.length - 1) + "/" + data.length);
			ex.getResponseHeaders().set("Content-Type", type);
			byte[] rest = Arrays.copyOfRange(data, from, data.length);
			ex.sendResponseHeaders(206, rest.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(rest);
			}
			return;
		}
		send(ex, 200, type, data);
	}

	private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(data);
		}
	}
}
