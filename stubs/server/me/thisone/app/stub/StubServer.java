// Stand-in for the app's server (http://api.example/app): an in-memory HTTP server on port 80 of the
// address api.example resolves to (127.0.0.1 through stubs/hosts), seeded from stubs/server/data/seed.json.
package me.thisone.app.stub;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {
	public static final String BASE = "http://api.example/app";
	static final String IMAGES = BASE + "/images";
	static final File DATA = new File("stubs/server/data");
	static final ObjectMapper JSON = new ObjectMapper();
	private static HttpServer server;
	private static StubServer state;

	static class User { String id, nickname, avatar, gender, email, profile; long birthday, time; }

	static class Article { String id, title, user; String[] pics = new String[2]; long time; Map<String, Integer> votes = new HashMap<>(); }

	static class Fail extends RuntimeException {
		final int code;
		Fail(int code, String msg) { super(msg); this.code = code; }
	}

	final JsonNode seed;
	final long loaded = System.currentTimeMillis();
	final Map<String, User> users = new LinkedHashMap<>();
	final Map<String, String> logins = new HashMap<>(), tokens = new HashMap<>();
	final Map<String, Long> follows = new LinkedHashMap<>(); // "follower followed" -> time
	final Map<String, Article> articles = new LinkedHashMap<>();
	final Map<String, byte[]> uploads = new HashMap<>();
	final List<String> daily = new ArrayList<>(), expired = new ArrayList<>();
	final List<String[]> reports = new ArrayList<>();
	int seq = 100;

	StubServer(JsonNode s) {
		seed = s;
		int n = s.get("users").size();
		for (JsonNode u : s.get("users")) {
			User user = addUser(u, u.get("id").asText(), loaded - 60000L * n--);
			tokens.put(u.get("token").asText(), user.id);
			for (JsonNode l : u.get("logins")) logins.put(l.asText(), user.id);
		}
		for (JsonNode t : s.get("expiredTokens")) expired.add(t.asText());
		n = s.get("follows").size();
		for (JsonNode f : s.get("follows")) follows.put(f.get(0).asText() + " " + f.get(1).asText(), loaded - 60000L * n--);
		for (JsonNode a : s.get("articles")) {
			Article art = new Article();
			art.id = a.get("id").asText();
			art.title = a.get("title").asText();
			art.user = a.get("user").asText();
			art.time = loaded - 60000L * a.get("minutesAgo").asLong();
			for (int i = 0; i < 2; i++) art.pics[i] = IMAGES + "/" + a.get("pictures").get(i).asText();
			for (Iterator<String> v = a.get("votes").fieldNames(); v.hasNext(); ) {
				String voter = v.next();
				art.votes.put(voter, a.get("votes").get(voter).asInt());
			}
			articles.put(art.id, art);
		}
		for (JsonNode d : s.get("daily")) daily.add(d.asText());
	}

	/** Starts the server once per JVM on daemon threads. */
	public static synchronized void start() {
		if (server != null) return;
		reset();
		try {
			server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("api.example"), 80), 0);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		server.createContext("/", StubServer::handle);
		server.setExecutor(Executors.newSingleThreadExecutor(r -> {
			Thread t = new Thread(r, "stub-server");
			t.setDaemon(true);
			return t;
		}));
		// The dispatcher thread takes the daemon flag of the thread that starts it.
		Thread starter = new Thread(server::start);
		starter.setDaemon(true);
		starter.start();
		try {
			starter.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** Drops every change and reloads the seeded state. */
	public static synchronized void reset() {
		try {
			state = new StubServer(JSON.readTree(new File(DATA, "seed.json")));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** The answer to a request with its values in the query string, e.g. "/users/show?token=token-u1". */
	public static synchronized JsonNode call(String pathAndQuery) {
		Map<String, String> p = new HashMap<>();
		int q = pathAndQuery.indexOf('?');
		if (q >= 0) params(pathAndQuery.substring(q + 1), p);
		return JSON.valueToTree(state.answer(q < 0 ? pathAndQuery : pathAndQuery.substring(0, q), p, Collections.<String, byte[]>emptyMap()));
	}

	/** Reports received: user id, article id, report_type, report_content. */
	public static synchronized List<String[]> reports() {
		return new ArrayList<>(state.reports);
	}

	static void handle(HttpExchange ex) throws IOException {
		Map<String, String> p = new HashMap<>();
		params(ex.getRequestURI().getRawQuery(), p);
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int r; (r = ex.getRequestBody().read(buf)) > 0; ) body.write(buf, 0, r);
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		Map<String, byte[]> parts = new TreeMap<>();
		if (type.startsWith("application/x-www-form-urlencoded")) params(body.toString("UTF-8"), p);
		if (type.startsWith("multipart/")) parts(type, body.toByteArray(), parts);
		Object[] r;
		synchronized (StubServer.class) {
			r = state.serve(ex.getRequestURI().getPath(), p, parts);
		}
		byte[] out = r == null ? "not found".getBytes(StandardCharsets.UTF_8) : (byte[]) r[1];
		ex.getResponseHeaders().set("Content-Type", r == null ? "text/plain" : (String) r[0]);
		ex.sendResponseHeaders(r == null ? 404 : 200, out.length);
		ex.getResponseBody().write(out);
		ex.close();
	}

	Object[] serve(String path, Map<String, String> p, Map<String, byte[]> parts) throws IOException {
		if (!path.startsWith("/app/")) return null;
		path = path.substring(4);
		String name = path.substring(path.lastIndexOf('/') + 1);
		if (path.startsWith("/images/")) {
			// Any processing segment (e.g. /images/c_zoom,w_375,q_70/red.png) gets the stored image.
			byte[] b = uploads.get(name);
			File f = new File(DATA, "images/" + name);
			if (b == null && f.isFile()) b = Files.readAllBytes(f.toPath());
			return b == null ? null : new Object[] {name.endsWith(".png") ? "image/png" : "image/jpeg", b};
		}
		if (path.startsWith("/release/"))
			return !path.equals("/release/" + seed.get("release").get("file").asText()) ? null
					: new Object[] {"application/vnd.android.package-archive", Files.readAllBytes(new File(DATA, name).toPath())};
		if (path.equals("/shares/page")) {
			try {
				return new Object[] {"text/html; charset=utf-8", sharePage(p.get("article_id")).getBytes(StandardCharsets.UTF_8)};
			} catch (Fail f) {
				return null;
			}
		}
		Map<String, Object> answer = answer(path, p, parts);
		return answer == null ? null : new Object[] {"application/json; charset=utf-8", JSON.writeValueAsBytes(answer)};
	}

	Map<String, Object> answer(String path, Map<String, String> p, Map<String, byte[]> parts) {
		int code;
		String msg;
		try {
			String me = null;
			if (!path.startsWith("/login/")) {
				if (expired.contains(p.get("token"))) throw new Fail(20003, "token expired");
				me = tokens.get(p.get("token"));
				if (me == null) throw new Fail(20002, "invalid token");
			}
			return map("resultInfo", map("resultCode", 200, "resultMsg", "ok"), "result", result(path, me, p, parts));
		} catch (Fail f) {
			code = f.code;
			msg = f.getMessage();
		} catch (RuntimeException e) {
			code = 40000;
			msg = String.valueOf(e);
		}
		return code == 404 ? null : map("resultInfo", map("resultCode", code, "resultMsg", msg), "result", null);
	}

	Object result(String path, String me, Map<String, String> p, Map<String, byte[]> parts) {
		long now = System.currentTimeMillis();
		switch (path) {
		case "/login/doVersionCheck":
			return map("versionCode", seed.get("release").get("versionCode").asInt(), "downloadUrl", BASE + "/release/" + seed.get("release").get("file").asText());
		case "/login/thirdParty": {
			if (blank(p.get("accessToken"))) throw new Fail(40000, "accessToken missing");
			String key = p.get("type") + ":" + (blank(p.get("openid")) ? p.get("accessToken") : p.get("openid"));
			if (!logins.containsKey(key)) {
				User u = addUser(seed.get("newUser"), "u" + ++seq, now);
				u.nickname += seq;
				logins.put(key, u.id);
			}
			String token = UUID.randomUUID().toString();
			tokens.put(token, logins.get(key));
			return map("token", token, "userInfo", user(logins.get(key), logins.get(key)));
		}
		case "/users/show":
			return user(or(p.get("user_id"), me), me);
		case "/users/edit": {
			User u = users.get(me);
			if (p.containsKey("nickname")) u.nickname = p.get("nickname");
			if (p.containsKey("avatar_url")) u.avatar = p.get("avatar_url");
			if (p.containsKey("gender")) u.gender = p.get("gender");
			if (p.containsKey("birthday")) u.birthday = Long.parseLong(p.get("birthday"));
			if (p.containsKey("email")) u.email = p.get("email");
			if (p.containsKey("profile")) u.profile = p.get("profile");
			return user(me, me);
		}
		case "/articles/daily":
		case "/articles/trend": {
			boolean isDaily = path.endsWith("daily");
			List<Article> list = isDaily ? new ArrayList<Article>() : newest();
			for (String id : isDaily ? daily : Collections.<String>emptyList()) list.add(articles.get(id));
			if (!isDaily) list.sort(Comparator.comparingInt((Article a) -> a.votes.size()).reversed());
			List<Object> out = new ArrayList<>();
			for (Article a : list) out.add(article(a, me));
			Map<String, Object> r = map("list", out, "totalCount", out.size(), "updateTimeStamp", loaded, "nextUpdateTimeStamp", now + 3600000 - (now - loaded) % 3600000);
			int type = seed.get("dailyType").asInt();
			if (isDaily) r.putAll(map("updateTimeType", type, "nextUpdateType", 1 - type,
					"finalPageImageUrl", IMAGES + "/" + seed.get("finalPageImage").asText(), "finalPageShareUrl", BASE + "/shares/page"));
			return r;
		}
		case "/articles/follow/cursor":
		case "/articles/user/cursor": {
			String owner = user(or(p.get("user_id"), me), me).get("id").toString();
			List<Object[]> items = new ArrayList<>();
			for (Article a : newest())
				if (path.contains("follow") ? follows.containsKey(me + " " + a.user) : a.user.equals(owner)) items.add(new Object[] {a.id, a.time, article(a, me)});
			return page(items, p);
		}
		case "/relations/follower/cursor":
		case "/relations/follow/cursor": {
			String owner = user(or(p.get("user_id"), me), me).get("id").toString();
			int side = path.contains("follower") ? 1 : 0;
			List<Map.Entry<String, Long>> list = new ArrayList<>(follows.entrySet());
			list.sort(Map.Entry.<String, Long>comparingByValue().reversed());
			List<Object[]> items = new ArrayList<>();
			for (Map.Entry<String, Long> e : list) {
				String[] ids = e.getKey().split(" ");
				if (ids[side].equals(owner)) items.add(new Object[] {ids[1 - side], e.getValue(), user(ids[1 - side], me)});
			}
			return page(items, p);
		}
		case "/relations/potential": {
			List<Object[]> items = new ArrayList<>();
			for (User u : users.values())
				if (!u.id.equals(me) && !follows.containsKey(me + " " + u.id)) items.add(0, new Object[] {u.id, u.time, user(u.id, me)});
			return page(items, p);
		}
		case "/relations/create/single":
		case "/relations/delete/single": {
			String target = user(p.get("target"), me).get("id").toString();
			if (target.equals(me)) throw new Fail(40000, "cannot follow oneself");
			if (path.contains("create")) follows.putIfAbsent(me + " " + target, now);
			else follows.remove(me + " " + target);
			return user(target, me);
		}
		case "/articles/vote": {
			Article a = article(p.get("article_id"));
			int i = Arrays.asList(a.id + "-0", a.id + "-1").indexOf(p.get("selection_id"));
			if (i < 0) throw new Fail(40004, "no such selection");
			a.votes.putIfAbsent(me, i);
			return article(a, me);
		}
		case "/articles/create": {
			Article a = new Article();
			a.id = "a" + ++seq;
			a.user = me;
			a.title = p.get("title");
			a.time = now;
			a.pics[0] = p.get("pic_one_url");
			a.pics[1] = p.get("pic_two_url");
			if (blank(a.title) || blank(a.pics[0]) || blank(a.pics[1])) throw new Fail(40000, "title and two pictures needed");
			articles.put(a.id, a);
			return article(a, me);
		}
		case "/articles/delete": {
			Article a = article(p.get("article_id"));
			if (!a.user.equals(me)) throw new Fail(40003, "not your article");
			articles.remove(a.id);
			daily.remove(a.id);
			return null;
		}
		case "/articles/report":
			reports.add(new String[] {me, article(p.get("article_id")).id, p.get("report_type"), p.get("report_content")});
			return null;
		case "/pictures/uploads":
		case "/pictures/uploads/avatar": {
			List<Map<String, Object>> list = new ArrayList<>();
			for (byte[] b : parts.values()) {
				String name = "up" + ++seq + ".jpg";
				uploads.put(name, b);
				list.add(map("url", IMAGES + "/" + name));
			}
			if (!path.endsWith("avatar")) return map("totalCount", list.size(), "list", list);
			if (list.isEmpty()) throw new Fail(40000, "no image");
			users.get(me).avatar = (String) list.get(0).get("url");
			return list.get(0);
		}
		case "/shares/info": {
			Article a = article(p.get("article_id"));
			return map("sharePageUrl", BASE + "/shares/page?article_id=" + a.id, "thumbnailUrl", a.pics[0]);
		}
		default:
			throw new Fail(404, "no such path");
		}
	}

	User addUser(JsonNode u, String id, long time) {
		User user = new User();
		user.id = id;
		user.time = time;
		user.nickname = u.get("nickname").asText();
		user.avatar = IMAGES + "/" + u.get("avatar").asText();
		user.gender = u.get("gender").asText();
		user.birthday = LocalDate.parse(u.get("birthday").asText()).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
		user.email = u.get("email").asText();
		user.profile = u.get("profile").asText();
		users.put(id, user);
		return user;
	}

	Map<String, Object> user(String id, String me) {
		User u = users.get(id);
		if (u == null) throw new Fail(40004, "no such user");
		int followers = 0, following = 0;
		for (String k : follows.keySet()) {
			if (k.endsWith(" " + id)) followers++;
			if (k.startsWith(id + " ")) following++;
		}
		int k = u.avatar.lastIndexOf('/');
		return map("id", id, "nickname", u.nickname, "urlPath", u.avatar.substring(0, k), "urlName", u.avatar.substring(k + 1), "gender", u.gender,
				"birthday", u.birthday, "email", u.email, "profile", u.profile, "followerCount", followers, "followCount", following,
				"followed", follows.containsKey(me + " " + id));
	}

	Article article(String id) {
		Article a = articles.get(id);
		if (a == null) throw new Fail(40004, "no such article");
		return a;
	}

	Map<String, Object> article(Article a, String me) {
		return map("id", a.id, "title", a.title, "user", user(a.user, me), "choice", or(a.votes.get(me), -1), "createTime", a.time,
				"selectionOne", selection(a, 0), "selectionTwo", selection(a, 1));
	}

	Map<String, Object> selection(Article a, int i) {
		int k = a.pics[i].lastIndexOf('/'), votes = 0;
		for (int c : a.votes.values()) if (c == i) votes++;
		return map("id", a.id + "-" + i, "urlPath", a.pics[i].substring(0, k), "urlName", a.pics[i].substring(k + 1), "voteCount", votes, "commentCount", 0);
	}

	List<Article> newest() {
		List<Article> list = new ArrayList<>(articles.values());
		list.sort(Comparator.comparingLong((Article a) -> a.time).reversed());
		return list;
	}

	/** One page of a list ordered newest first: the items after the cursor (id, or time if that id is gone). */
	static Map<String, Object> page(List<Object[]> items, Map<String, String> p) {
		String id = p.get("id");
		long time = Long.parseLong(or(p.get("time"), "0"));
		int from = 0, count = Integer.parseInt(or(p.get("count"), "10"));
		for (int i = 0; i < items.size() && (id != null || time > 0); i++) {
			if (items.get(i)[0].equals(id)) {
				from = i + 1;
				break;
			}
			if ((Long) items.get(i)[1] >= time) from = i + 1;
		}
		List<Object> list = new ArrayList<>();
		Object lastId = id, lastTime = time;
		for (int i = from; i < Math.min(items.size(), from + count); i++) {
			list.add(items.get(i)[2]);
			lastId = items.get(i)[0];
			lastTime = items.get(i)[1];
		}
		return map("list", list, "id", lastId, "time", lastTime, "hasNext", from + count < items.size(), "completeCount", items.size());
	}

	String sharePage(String articleId) {
		StringBuilder h = new StringBuilder("<html><body>");
		for (String id : articleId == null ? daily : Collections.singletonList(articleId)) {
			Article a = article(id);
			h.append("<h3>").append(a.title.replace("&", "&amp;").replace("<", "&lt;")).append("</h3><img src=\"").append(a.pics[0])
					.append("\"><img src=\"").append(a.pics[1]).append("\">");
		}
		return h.append("</body></html>").toString();
	}

	static void params(String query, Map<String, String> p) {
		if (query == null || query.isEmpty()) return;
		try {
			for (String kv : query.split("&")) {
				int e = kv.indexOf('=');
				if (e > 0) p.put(URLDecoder.decode(kv.substring(0, e), "UTF-8"), URLDecoder.decode(kv.substring(e + 1), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Splits a multipart body at CRLF "--" boundary; each named part's bytes under its name. */
	static void parts(String type, byte[] body, Map<String, byte[]> parts) {
		Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
		if (!b.find()) return;
		String s = "\r\n" + new String(body, StandardCharsets.ISO_8859_1);
		for (String part : s.split(Pattern.quote("\r\n--" + b.group(1)))) {
			int h = part.indexOf("\r\n\r\n");
			Matcher n = Pattern.compile("\\bname=\"([^\"]*)\"").matcher(h < 0 ? "" : part.substring(0, h));
			if (n.find()) parts.put(n.group(1), part.substring(h + 4).getBytes(StandardCharsets.ISO_8859_1));
		}
	}

	static <T> T or(T value, T otherwise) {
		return value == null ? otherwise : value;
	}

	static boolean blank(String s) {
		return s == null || s.trim().isEmpty();
	}

	static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
		return m;
	}
}
