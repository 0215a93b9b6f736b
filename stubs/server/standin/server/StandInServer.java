package standin.server;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import standin.server.Catalogue.Article;
import standin.server.Catalogue.Bank;
import standin.server.Catalogue.Question;
import standin.server.Catalogue.Slot;
import standin.server.Catalogue.Stage;

/**
 * Stand-in for the app's backend server, which can't be had here. An HTTP server on 127.0.0.1
 * that answers what com.torsatra.util.NetUtil sends (see ../shared/notes/protocol.md):
 * POST /index.php?app=api&mod=...&act=... with form fields, answered with JSON and errcode
 * "0" (done), "1" (error, errinfo says why) or "2" (the sesid is not logged in);
 * POST /public/captcha.php draws the captcha picture; GET /upload/... serves the pictures the app
 * uploaded. Users, sessions and everything the app posts live in memory; question banks,
 * papers, news, the exam date and the latest version come from data.json (see Catalogue).
 *
 * Run alone: mvn -B -q test-compile exec:java@server -Dexec.args=8080 (port 0 = a free one);
 * in-process: StandInServer.start(port), getUrl(), stop().
 */
public final class StandInServer {
	static {
		System.setProperty("java.awt.headless", "true");
	}

	private static final String CAPTCHA_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";

	private interface Act {
		JSONObject run(Call c) throws Exception;
	}

	/** One endpoint: its handler, whether it serves a sesid that is not logged in, and the keys
	 * its parser requires, which every error reply carries too. */
	private static final class Route {
		final Act act;
		final boolean anonymous;
		final Object[] required;

		Route(Act act, boolean anonymous, Object[] required) {
			this.act = act;
			this.anonymous = anonymous;
			this.required = required;
		}
	}

	/** One API request: its fields, its session and the user the session is bound to. */
	private static final class Call {
		final Form form;
		final Route route;
		final String sesid;
		final User user;

		Call(Form form, Route route, String sesid, User user) {
			this.form = form;
			this.route = route;
			this.sesid = sesid;
			this.user = user;
		}

		String p(String name) {
			return form.get(name);
		}

		JSONObject fail(String errcode, String errinfo) {
			JSONObject o = json("errcode", errcode, "errinfo", errinfo);
			for (int i = 0; i < route.required.length; i += 2) {
				put(o, (String) route.required[i], route.required[i + 1]);
			}
			return o;
		}
	}

	private static final class User {
		final String uid, email;
		String pwd, uname, sex = "0", hosp = "", sign = "", avatar = "";
		Double lng, lat; // where the user last logged in
		final Map<String, String> friends = new LinkedHashMap<>(); // friend's uid -> the accepted request's id

		User(String uid, String email, String pwd, String uname) {
			this.uid = uid;
			this.email = email;
			this.pwd = pwd;
			this.uname = uname;
		}

		/** "1" once the member details are complete; the app nags about them until then. */
		String state() {
			return hosp.isEmpty() || sign.isEmpty() ? "0" : "1";
		}
	}

	private static final class Message {
		final String id, from, to, text, time;

		Message(String id, String from, String to, String text, String time) {
			this.id = id;
			this.from = from;
			this.to = to;
			this.text = text;
			this.time = time;
		}
	}

	private static final class Post {
		final String id, uid, text, image, time;
		final List<String[]> comments = new ArrayList<>(); // {uid, text}

		Post(String id, String uid, String text, String image, String time) {
			this.id = id;
			this.uid = uid;
			this.text = text;
			this.image = image;
			this.time = time;
		}
	}

	private static final class Invite {
		final String id, from, to;
		boolean accepted;

		Invite(String id, String from, String to) {
			this.id = id;
			this.from = from;
			this.to = to;
		}
	}

	private final Catalogue data;
	private final HttpServer http;
	private final ExecutorService workers;
	private final Map<String, Route> routes = new HashMap<>();
	private final SecureRandom random = new SecureRandom();

	private final Map<String, String> sessions = new HashMap<>(); // sesid -> uid, "" until login
	private final Map<String, String> captchas = new HashMap<>(); // sesid -> code drawn
	private final Map<String, User> users = new LinkedHashMap<>(); // uid -> user
	private final Map<String, String> sentPasswords = new HashMap<>(); // email -> password sent by forget
	private final List<Message> messages = new ArrayList<>();
	private final List<Post> posts = new ArrayList<>();
	private final List<Invite> invites = new ArrayList<>();
	private final Map<String, Map<String, String>> results = new HashMap<>(); // uid -> eq_id -> "1"/"0"
	private final List<String[]> feedback = new ArrayList<>(); // {uid, contact, content, time}
	private final Map<String, byte[]> pictures = new HashMap<>(); // path -> bytes
	private long userIds, messageIds, postIds, inviteIds, pictureIds;

	private StandInServer(Catalogue data, int port) throws IOException {
		this.data = data;
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		workers = Executors.newFixedThreadPool(4, r -> {
			Thread t = new Thread(r, "stand-in server");
			t.setDaemon(true);
			return t;
		});
		http.setExecutor(workers);
		http.createContext("/", this::handle);

		on("nurse", "logon", true, this::logon, "sesid", "");
		on("nurse", "reg", true, this::reg, "uid", "");
		on("nurse", "login", true, this::login, "uid", "");
		on("nurse", "forget", true, this::forget);
		on("nurse", "itembank", true, this::itembank, "num", 0, "data", new JSONArray());
		on("nurse", "stagelist", true, this::stagelist, "total", 0, "data", new JSONArray());
		on("nurse", "exercises", true, this::exercises);
		on("nurse", "zhenti", false, this::zhenti);
		on("nurse", "subresault", false, this::subresault);
		on("nurse", "ansrstart", false, c -> ok());
		on("nurse", "yicuo", false, this::yicuo);
		on("friend", "chatfrd", false, this::chatfrd);
		on("friend", "chatlog", false, this::chatlog, "num", 0, "data", new JSONArray());
		on("friend", "say", false, c -> send(c, c.p("uid"), c.p("say")));
		on("friend", "share", false, c -> posts(c, false));
		on("friend", "myshare", false, c -> posts(c, true));
		on("friend", "cmt", false, this::cmt);
		on("friend", "upmyinfo", false, this::upmyinfo);
		on("friend", "doshare", false, this::doshare);
		on("friend", "invitenum", false, this::invitenum, "num", 0);
		on("extend", "infolist", false, this::infolist);
		on("extend", "info", false, this::info);
		on("extend", "feedback", true, this::feedback);
		on("extend", "checkver", true, this::checkver, "url", "", "ver", data.latest);
		on("extend", "findpeolist", false, this::findpeolist);
		on("extend", "myfindlist", false, this::myfindlist);
		on("extend", "invitefrd", false, this::invitefrd);
		on("extend", "agreefrd", false, this::agreefrd);
		on("extend", "sendchat", false, c -> send(c, c.p("fid"), c.p("text")));
		on("extend", "examdate", true, this::examdate, "date", "");
		http.start();
	}

	/** Starts a server on 127.0.0.1:port (0 = a free port) with the data file
	 * stubs/server/data.json, or the one system property standin.data names. */
	public static StandInServer start(int port) {
		try {
			return new StandInServer(new Catalogue(Paths.get(System.getProperty("standin.data", "stubs/server/data.json"))), port);
		} catch (JSONException e) {
			throw new IllegalStateException("bad data file: " + e.getMessage(), e);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public String getUrl() {
		return "http://127.0.0.1:" + getPort();
	}

	public void stop() {
		http.stop(0);
		workers.shutdownNow();
	}

	/** The code the last captcha picture drawn for this sesid shows, as a user reads it. */
	public synchronized String captchaCode(String sesid) {
		return captchas.get(sesid == null ? "" : sesid);
	}

	/** The new password forget sent to this user (by mail or SMS), as the user reads it there. */
	public synchronized String sentPassword(String email) {
		return sentPasswords.get(email);
	}

	public static void main(String[] args) {
		StandInServer s = start(args.length > 0 && args[0].matches("\\d+") ? Integer.parseInt(args[0]) : 8080);
		System.out.println("stand-in server: " + s.getUrl());
	}

	// ---- HTTP ----

	private void on(String mod, String act, boolean anonymous, Act a, Object... required) {
		routes.put(mod + "/" + act, new Route(a, anonymous, required));
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Form form = Form.read(ex);
			synchronized (this) {
				if (pictures.containsKey(path)) {
					byte[] pic = pictures.get(path);
					respond(ex, 200, imageType(pic), pic);
				} else if (path.endsWith("/public/captcha.php")) {
					String code = randomText(4, CAPTCHA_CHARS);
					captchas.put(form.get("sesid"), code);
					respond(ex, 200, "image/png", drawCaptcha(code));
				} else if (path.endsWith("/index.php")) {
					respond(ex, 200, "application/json; charset=utf-8", api(form).toString().getBytes(StandardCharsets.UTF_8));
				} else {
					respond(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			respond(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private JSONObject api(Form form) throws Exception {
		Route route = routes.get(form.get("mod") + "/" + form.get("act"));
		if (route == null) {
			return json("errcode", "1", "errinfo", "没有这个接口：" + form.get("mod") + "/" + form.get("act"));
		}
		String sesid = form.get("sesid");
		String uid = sessions.get(sesid);
		Call c = new Call(form, route, sesid, uid == null ? null : users.get(uid));
		if (!route.anonymous && c.user == null) {
			return c.fail("2", "请先登录");
		}
		return route.act.run(c);
	}

	private static void respond(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	// ---- account ----

	private JSONObject logon(Call c) {
		String sesid = newSesid();
		sessions.put(sesid, "");
		return ok("errinfo", "", "sesid", sesid);
	}

	private JSONObject reg(Call c) {
		String email = c.p("email").trim(), pwd = c.p("pwd"), uname = c.p("uname").trim();
		String code = captchas.get(c.sesid);
		if (code == null || !code.equalsIgnoreCase(c.p("authcode").trim())) {
			return c.fail("1", "验证码错误");
		}
		if (email.isEmpty() || pwd.isEmpty()) {
			return c.fail("1", "用户名和密码不能为空");
		}
		if (!pwd.equals(c.p("repwd"))) {
			return c.fail("1", "两次输入的密码不一致");
		}
		if (userByEmail(email) != null) {
			return c.fail("1", "该用户名已被注册");
		}
		User u = new User(String.valueOf(++userIds), email, pwd, uname.isEmpty() ? email : uname);
		users.put(u.uid, u);
		captchas.remove(c.sesid);
		return ok("uid", u.uid);
	}

	private JSONObject login(Call c) {
		User u = userByEmail(c.p("email").trim());
		if (u == null || !u.pwd.equals(c.p("pwd"))) {
			return c.fail("1", "用户名或密码错误");
		}
		String sesid = c.sesid.isEmpty() ? newSesid() : c.sesid;
		sessions.put(sesid, u.uid);
		Double lng = number(c.p("lng")), lat = number(c.p("lat"));
		if (lng != null && lat != null) {
			u.lng = lng;
			u.lat = lat;
		}
		return ok("uid", u.uid, "sesid", sesid, "state", u.state(),
				"data", array(json("avatar", u.avatar, "uname", u.uname, "sex", u.sex, "hosp", u.hosp, "sign", u.sign)));
	}

	private JSONObject forget(Call c) {
		User u = userByEmail(c.p("email").trim());
		if (u == null) {
			return c.fail("1", "该用户不存在");
		}
		u.pwd = randomText(8, "abcdefghijkmnpqrstuvwxyz23456789");
		sentPasswords.put(u.email, u.pwd);
		String by = "2".equals(c.p("type")) ? "短信" : "邮件";
		System.out.println("stand-in server: " + by + "发给 " + u.email + "：新密码 " + u.pwd);
		return ok("errinfo", "新密码已通过" + by + "发出");
	}

	private JSONObject feedback(Call c) {
		if (c.p("content").trim().isEmpty()) {
			return c.fail("1", "反馈内容不能为空");
		}
		feedback.add(new String[] { c.user == null ? "" : c.user.uid, c.p("contact"), c.p("content"), now() });
		return ok();
	}

	private JSONObject checkver(Call c) {
		boolean older = compareVersions(c.p("ver"), data.latest) < 0;
		return ok("url", older ? getUrl() + data.download : "", "ver", data.latest);
	}

	private JSONObject examdate(Call c) {
		return ok("date", data.examDate);
	}

	// ---- questions ----

	/** Practice banks of rank and category; with a year, the papers of that year and type ("0" = all). */
	private JSONObject itembank(Call c) {
		String category = c.p("category"), year = c.p("year"), type = c.p("type");
		if (!"0".equals(category) && c.user == null) {
			return c.fail("2", "请先登录");
		}
		long lid = id(c.p("lid"));
		JSONArray rows = new JSONArray();
		for (Bank b : data.banks) {
			if (b.rank.equals(c.p("rank")) && b.category.equals(category) && id(b.id) > lid
					&& (year.isEmpty() || year.equals(b.year))
					&& (year.isEmpty() || type.isEmpty() || "0".equals(type) || type.equals(b.type))) {
				rows.put(json("ib_id", b.id, "ib_title", b.title, "type", b.type));
			}
		}
		return ok("num", rows.length(), "data", rows);
	}

	/** Every stage of the bank in order, whatever lid says: the app opens the first of each batch. */
	private JSONObject stagelist(Call c) {
		Bank b = data.bankById.get(c.p("ib_id"));
		if (b == null || b.stages.isEmpty()) {
			return c.fail("1", "没有这个题库");
		}
		JSONArray rows = new JSONArray();
		for (Stage s : b.stages) {
			rows.put(json("stage_id", s.id, "q_num", s.slots.size()));
		}
		return ok("total", rows.length(), "data", rows);
	}

	private JSONObject exercises(Call c) {
		Bank b = data.bankById.get(c.p("ib_id"));
		for (Stage s : b == null ? new ArrayList<Stage>() : b.stages) {
			if (s.id.equals(c.p("stage_id"))) {
				return questions(s.slots, id(c.p("lid")));
			}
		}
		return c.fail("1", "没有这个关卡");
	}

	private JSONObject zhenti(Call c) {
		Bank b = data.bankById.get(c.p("ib_id"));
		if (b == null || b.paper.isEmpty()) {
			return c.fail("1", "没有这份试卷");
		}
		return questions(b.paper, id(c.p("lid")));
	}

	private JSONObject subresault(Call c) throws JSONException {
		JSONArray rows;
		try {
			rows = new JSONObject(c.p("data")).getJSONArray("data");
		} catch (JSONException e) {
			return c.fail("1", "答题数据有误");
		}
		Map<String, String> mine = results.computeIfAbsent(c.user.uid, k -> new HashMap<>());
		int kept = 0;
		for (int i = 0; i < rows.length(); i++) {
			JSONObject r = rows.getJSONObject(i);
			if (data.slotById.containsKey(r.optString("id"))) {
				mine.put(r.optString("id"), "1".equals(r.optString("res")) ? "1" : "0");
				kept++;
			}
		}
		return ok("num", kept);
	}

	/** The bank's 20 questions most often answered wrong in everybody's kept results. */
	private JSONObject yicuo(Call c) {
		Bank b = data.bankById.get(c.p("ib_id"));
		if (b == null) {
			return c.fail("1", "没有这个题库");
		}
		Map<String, Integer> wrong = new HashMap<>();
		for (Map<String, String> r : results.values()) {
			for (Map.Entry<String, String> e : r.entrySet()) {
				if ("0".equals(e.getValue()) && data.slotById.get(e.getKey()).bank == b) {
					wrong.merge(e.getKey(), 1, Integer::sum);
				}
			}
		}
		List<Slot> top = new ArrayList<>();
		for (Slot s : b.slots()) {
			if (wrong.containsKey(s.eqId)) {
				top.add(s);
			}
		}
		top.sort(Comparator.comparing((Slot s) -> -wrong.get(s.eqId)).thenComparing(s -> id(s.eqId)));
		return questions(top.subList(0, Math.min(20, top.size())), 0);
	}

	/** The questions with eq_id above lid, and the shared stems they use. */
	private JSONObject questions(List<Slot> slots, long lid) {
		JSONArray tigan = new JSONArray(), rows = new JSONArray();
		Set<String> stems = new HashSet<>();
		for (Slot s : slots) {
			if (id(s.eqId) <= lid) {
				continue;
			}
			Question q = s.q;
			if (q.theme != null && stems.add(q.eqtId)) {
				tigan.put(json("eqt_id", q.eqtId, "eqt_theme", q.theme));
			}
			rows.put(json("eq_id", s.eqId, "eqt_id", q.eqtId, "eq_question", q.stem.replace("&", "&amp;").replace("<", "&lt;"),
					"A", q.a, "B", q.b, "C", q.c, "D", q.d, "E", q.e, "result", q.answer, "explain", q.explain));
		}
		return ok("total", slots.size(), "tigan", tigan, "question", rows);
	}

	// ---- chat, friends, posts ----

	private JSONObject chatfrd(Call c) {
		JSONArray rows = new JSONArray();
		for (Map.Entry<String, String> f : c.user.friends.entrySet()) {
			User u = users.get(f.getKey());
			rows.put(json("uid", u.uid, "uname", u.uname, "lib", f.getValue(), "avatar", u.avatar, "qianming", u.sign,
					"sex", u.sex, "hosp", u.hosp, "email", u.email));
		}
		return ok("total", rows.length(), "data", rows);
	}

	/** Messages to the user with id above lid, oldest first; errcode "1" when there is none. */
	private JSONObject chatlog(Call c) {
		long lid = id(c.p("lid"));
		JSONArray rows = new JSONArray();
		for (Message m : messages) {
			if (m.to.equals(c.user.uid) && id(m.id) > lid) {
				User from = users.get(m.from);
				rows.put(json("lid", m.id, "uid", from.uid, "uname", from.uname, "avatar", from.avatar, "text", m.text, "time", m.time));
			}
		}
		return rows.length() == 0 ? c.fail("1", "没有新消息") : ok("num", rows.length(), "data", rows);
	}

	/** say and sendchat: a message from the user to another. */
	private JSONObject send(Call c, String to, String text) {
		User peer = users.get(to);
		if (peer == null || peer == c.user) {
			return c.fail("1", "没有这个收信人");
		}
		if (text.trim().isEmpty()) {
			return c.fail("1", "消息不能为空");
		}
		Message m = new Message(String.valueOf(++messageIds), c.user.uid, peer.uid, text, now());
		messages.add(m);
		return ok("lid", m.id);
	}

	/** share (everybody's) and myshare (the user's): newest first, 20 at most, below lid if one is sent. */
	private JSONObject posts(Call c, boolean mine) {
		long lid = id(c.p("lid"));
		JSONArray rows = new JSONArray();
		for (int i = posts.size() - 1; i >= 0 && rows.length() < 20; i--) {
			Post p = posts.get(i);
			if ((mine && !p.uid.equals(c.user.uid)) || (lid > 0 && id(p.id) >= lid)) {
				continue;
			}
			User u = users.get(p.uid);
			JSONArray cmt = new JSONArray();
			for (String[] k : p.comments) {
				cmt.put(json("uid", k[0], "uname", users.get(k[0]).uname, "text", k[1]));
			}
			rows.put(json("lid", p.id, "uid", u.uid, "avatar", u.avatar, "uname", u.uname, "image", p.image, "text", p.text,
					"time", p.time, "cmt_num", p.comments.size(), "cmt", cmt));
		}
		return ok("num", rows.length(), "data", rows);
	}

	private JSONObject cmt(Call c) {
		for (Post p : posts) {
			if (p.id.equals(c.p("sid"))) {
				if (c.p("text").trim().isEmpty()) {
					return c.fail("1", "评论不能为空");
				}
				p.comments.add(new String[] { c.user.uid, c.p("text") });
				return ok("cmt_num", p.comments.size());
			}
		}
		return c.fail("1", "没有这条分享");
	}

	private JSONObject doshare(Call c) {
		if (c.p("text").trim().isEmpty()) {
			return c.fail("1", "分享内容不能为空");
		}
		byte[] pic = c.form.file("Filedata");
		Post p = new Post(String.valueOf(++postIds), c.user.uid, c.p("text"), pic == null ? "" : store(pic), now());
		posts.add(p);
		return ok("lid", p.id);
	}

	private JSONObject upmyinfo(Call c) {
		User u = c.user;
		if (!c.p("uname").trim().isEmpty()) {
			u.uname = c.p("uname").trim();
		}
		if (c.form.fields.containsKey("sex")) {
			u.sex = "1".equals(c.p("sex")) ? "1" : "0";
		}
		if (c.form.fields.containsKey("hosp")) {
			u.hosp = c.p("hosp");
		}
		if (c.form.fields.containsKey("sign")) {
			u.sign = c.p("sign");
		}
		byte[] pic = c.form.file("Filedata");
		if (pic != null) {
			u.avatar = store(pic);
		}
		return ok("avatar", u.avatar);
	}

	// ---- people nearby and friend requests ----

	/** Other users by distance from the position sent, each where they last logged in. */
	private JSONObject myfindlist(Call c) {
		Double lng = number(c.p("lng")), lat = number(c.p("lat"));
		if (lng == null || lat == null) {
			return c.fail("1", "无法获取您的位置");
		}
		List<User> near = new ArrayList<>();
		for (User u : users.values()) {
			if (u != c.user && u.lng != null) {
				near.add(u);
			}
		}
		near.sort(Comparator.comparingDouble(u -> metres(lng, lat, u)));
		JSONArray rows = new JSONArray();
		for (User u : near.subList(0, Math.min(20, near.size()))) {
			rows.put(person(u, distance(metres(lng, lat, u))));
		}
		return ok("num", String.valueOf(rows.length()), "data", rows);
	}

	/** The users who asked the user to be friends and wait for an answer, newest first. */
	private JSONObject findpeolist(Call c) {
		JSONArray rows = new JSONArray();
		Set<String> seen = new HashSet<>();
		for (int i = invites.size() - 1; i >= 0; i--) {
			Invite v = invites.get(i);
			if (!v.accepted && v.to.equals(c.user.uid) && seen.add(v.from)) {
				User u = users.get(v.from);
				boolean known = c.user.lng != null && u.lng != null;
				rows.put(person(u, known ? distance(metres(c.user.lng, c.user.lat, u)) : ""));
			}
		}
		return ok("num", String.valueOf(rows.length()), "data", rows);
	}

	private JSONObject invitefrd(Call c) {
		User peer = users.get(c.p("fid"));
		if (peer == null || peer == c.user) {
			return c.fail("1", "没有这个用户");
		}
		if (c.user.friends.containsKey(peer.uid)) {
			return c.fail("1", "你们已经是好友了");
		}
		for (Invite v : invites) {
			if (!v.accepted && v.from.equals(c.user.uid) && v.to.equals(peer.uid)) {
				return ok("id", v.id);
			}
		}
		Invite v = new Invite(String.valueOf(++inviteIds), c.user.uid, peer.uid);
		invites.add(v);
		return ok("id", v.id);
	}

	/** fid's request accepted: both become friends (and so does any request the other way). */
	private JSONObject agreefrd(Call c) {
		String fid = c.p("fid"), me = c.user.uid;
		Invite asked = null;
		for (Invite v : invites) {
			if (!v.accepted && v.from.equals(fid) && v.to.equals(me)) {
				asked = v;
			}
		}
		if (asked == null) {
			return c.user.friends.containsKey(fid) ? ok() : c.fail("1", "没有这个好友请求");
		}
		for (Invite v : invites) {
			if ((v.from.equals(fid) && v.to.equals(me)) || (v.from.equals(me) && v.to.equals(fid))) {
				v.accepted = true;
			}
		}
		c.user.friends.put(fid, asked.id);
		users.get(fid).friends.put(me, asked.id);
		return ok();
	}

	/** Requests to the user waiting for an answer with id above lid; maxlid is the largest id. */
	private JSONObject invitenum(Call c) {
		long lid = id(c.p("lid"));
		int num = 0;
		String max = null;
		for (Invite v : invites) {
			if (!v.accepted && v.to.equals(c.user.uid) && id(v.id) > lid) {
				num++;
				max = v.id;
			}
		}
		return num == 0 ? ok("num", 0) : ok("num", num, "maxlid", max);
	}

	private static JSONObject person(User u, String info) {
		return json("uid", u.uid, "uname", u.uname, "avatar", u.avatar, "qianming", u.sign, "sex", u.sex, "info", info);
	}

	private static double metres(double lng, double lat, User u) {
		double p1 = Math.toRadians(lat), p2 = Math.toRadians(u.lat);
		double dp = p2 - p1, dl = Math.toRadians(u.lng - lng);
		double h = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
		return 2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(h)));
	}

	private static String distance(double m) {
		return m < 1000 ? Math.round(m) + "米" : String.format("%.1f公里", m / 1000);
	}

	// ---- news ----

	/** The articles of the data file, newest first; below lid if one is sent. */
	private JSONObject infolist(Call c) {
		long lid = id(c.p("lid"));
		JSONArray rows = new JSONArray();
		for (int i = data.news.size() - 1; i >= 0; i--) {
			Article a = data.news.get(i);
			if (lid == 0 || id(a.id) < lid) {
				rows.put(json("id", a.id, "title", a.title, "text", a.text));
			}
		}
		return ok("num", rows.length(), "data", rows);
	}

	private JSONObject info(Call c) {
		for (Article a : data.news) {
			if (a.id.equals(c.p("id"))) {
				return ok("data", array(json("id", a.id, "title", a.title, "text", a.text)));
			}
		}
		return c.fail("1", "没有这篇文章");
	}

	// ---- helpers ----

	private User userByEmail(String email) {
		for (User u : users.values()) {
			if (u.email.equals(email)) {
				return u;
			}
		}
		return null;
	}

	/** Keeps an uploaded picture and gives the address it is served at. */
	private String store(byte[] pic) {
		String type = imageType(pic);
		String path = "/upload/" + (++pictureIds) + "." + (type.endsWith("png") ? "png" : type.endsWith("gif") ? "gif" : "jpg");
		pictures.put(path, pic);
		return getUrl() + path;
	}

	private static String imageType(byte[] b) {
		if (b.length > 3 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') {
			return "image/png";
		}
		if (b.length > 3 && b[0] == 'G' && b[1] == 'I' && b[2] == 'F') {
			return "image/gif";
		}
		return "image/jpeg";
	}

	private static byte[] drawCaptcha(String code) throws IOException {
		SecureRandom r = new SecureRandom();
		BufferedImage img = new BufferedImage(100, 40, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setColor(new Color(0xF2F5F8));
		g.fillRect(0, 0, 100, 40);
		g.setStroke(new BasicStroke(1.5f));
		for (int i = 0; i < 5; i++) {
			g.setColor(new Color(150 + r.nextInt(90), 150 + r.nextInt(90), 150 + r.nextInt(90)));
			g.drawLine(r.nextInt(100), r.nextInt(40), r.nextInt(100), r.nextInt(40));
		}
		g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 26));
		for (int i = 0; i < code.length(); i++) {
			g.setColor(new Color(r.nextInt(110), r.nextInt(110), 60 + r.nextInt(110)));
			g.drawString(String.valueOf(code.charAt(i)), 8 + i * 22, 29 + r.nextInt(5) - 2);
		}
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	private String newSesid() {
		return randomText(32, "0123456789abcdef");
	}

	private String randomText(int length, String chars) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < length; i++) {
			s.append(chars.charAt(random.nextInt(chars.length())));
		}
		return s.toString();
	}

	/** The format the app's own message times use. */
	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** An id or lid as a number; 0 when it is none. */
	private static long id(String s) {
		try {
			return Long.parseLong(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static Double number(String s) {
		try {
			double d = Double.parseDouble(s.trim());
			return Double.isNaN(d) || Double.isInfinite(d) ? null : d;
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** Compares dotted version numbers part by part ("1.10" is newer than "1.9"). */
	static int compareVersions(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			long p = i < x.length ? id(x[i].replaceAll("\\D.*", "")) : 0, q = i < y.length ? id(y[i].replaceAll("\\D.*", "")) : 0;
			if (p != q) {
				return Long.compare(p, q);
			}
		}
		return 0;
	}

	private static JSONObject ok(Object... kv) {
		JSONObject o = json("errcode", "0");
		for (int i = 0; i < kv.length; i += 2) {
			put(o, (String) kv[i], kv[i + 1]);
		}
		return o;
	}

	private static JSONObject json(Object... kv) {
		JSONObject o = new JSONObject();
		for (int i = 0; i < kv.length; i += 2) {
			put(o, (String) kv[i], kv[i + 1]);
		}
		return o;
	}

	/** Puts a value; a null value leaves the key out. */
	private static void put(JSONObject o, String key, Object value) {
		try {
			o.put(key, value);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	private static JSONArray array(Object... items) {
		JSONArray a = new JSONArray();
		for (Object i : items) {
			a.put(i);
		}
		return a;
	}
}
