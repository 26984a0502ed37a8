// Stand-in for the app's web service (app.backup.ServerConnection talks to it under
// <base>/<group>/<page>; the real host can't be reached here). A small plain-http server on this
// machine built on the JDK's com.sun.net.httpserver, written from ServerConnection's calls and
// their callers. It keeps what it is sent (ServiceData) and answers from it:
//   android/sync    full project sync (FullSync), android/sync2 incremental sync (IncrementalSync),
//   android/token   a sign-in token for a sync account,
//   resource/check, resource/up, resource/down   background images of a sync account,
//   android/crash   crash and log reports,
//   android/purchase   store purchase check: no payment is ever on record here, so it answers -1,
//   android/coupon  coupon check: no coupon is on record here, so it answers "ko",
//   android/partner, android/license   partner / account licence: always refused ("ko"),
//   android/startup the stored notice (notices.json) that fits the app's version and language,
//   android/tutorial, android/capture (GET)   the stored help video id (videos.json).
// A sync account is made by the first sync with a new e-mail; later requests must bring the same
// password (SHA-1 hex) or get AUTH_FAIL. Sync is paid: an account's level comes from verified
// purchases alone (none can be made here; a test may set one in its own code), never from the level a device
// reports; an unpaid account is served for the trial period from its first sync (72 h) and then
// answered TRIAL_EXPIRED.
// Start: new WebService(0, null).start() (0 = a free port; a data folder keeps the data on disk),
// then point the setting "serverAddress" at getAddress(). Alone: java serversim.WebService [port [folder]].
package serversim;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public final class WebService {

	/** Oldest app protocol served (the older sync client sends 114, the current one 150). */
	static final int MIN_APK_VERSION = 114;
	/** Plans sent down in one answer of a full sync; the app asks again while "more" is set. */
	static final int DOWN_BATCH = 50;
	/** An incremental sync with more changes than this is answered USEFULL (run a full sync). */
	static final int INCREMENTAL_LIMIT = 200;
	static final long TRIAL_MILLIS = 72L * 3600 * 1000;

	private final ServiceData data;
	private final HttpServer http;
	private final long trialMillis;

	public WebService(int port, File folder) throws IOException {
		this(port, folder, TRIAL_MILLIS);
	}

	/** trialMillis: length of the sync trial of an unpaid account. */
	public WebService(int port, File folder, long trialMillis) throws IOException {
		this.data = new ServiceData(folder);
		this.trialMillis = trialMillis;
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this::handle);
	}

	public WebService start() {
		http.start();
		return this;
	}

	public void stop() {
		http.stop(0);
	}

	/** Base address for the "serverAddress" setting, e.g. http://127.0.0.1:40123/ */
	public String getAddress() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
	}

	public static void main(String[] args) throws IOException {
		final WebService s = new WebService(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
				args.length > 1 ? new File(args[1]) : null).start();
		System.out.println("serverAddress=" + s.getAddress());
	}

	// ---- what a test may read back ----

	/** Remote ids of the account's projects (deleted ones too), or empty. */
	public synchronized List<Long> planIds(String email) {
		final ServiceData.Account a = data.account(email);
		return a == null ? new ArrayList<Long>() : new ArrayList<>(a.plans.keySet());
	}

	/** The stored model (Base64) of a project, or null. */
	public synchronized String planModel(String email, long id) {
		final ServiceData.Plan p = plan(email, id);
		return p == null ? null : p.model;
	}

	/** The server's version of a project, or -1. */
	public synchronized long planVersion(String email, long id) {
		final ServiceData.Plan p = plan(email, id);
		return p == null ? -1 : p.version;
	}

	public synchronized boolean planDeleted(String email, long id) {
		final ServiceData.Plan p = plan(email, id);
		return p != null && p.deleted;
	}

	/** Names (SHA-256 hex) of the account's images. */
	public synchronized Set<String> images(String email) {
		final ServiceData.Account a = data.account(email);
		return a == null ? new HashSet<String>() : new HashSet<>(a.images);
	}

	/** The crash reports received (JSON text each). */
	public synchronized List<String> crashReports() {
		final List<String> r = new ArrayList<>();
		for (JSONObject o : data.crashReports) {
			r.add(o.toString());
		}
		return r;
	}

	private ServiceData.Plan plan(String email, long id) {
		final ServiceData.Account a = data.account(email);
		return a == null ? null : a.plans.get(id);
	}

	// ---- HTTP ----

	private static final class Reply {
		final int status;
		final byte[] body;

		Reply(int status, byte[] body) {
			this.status = status;
			this.body = body;
		}

		static Reply text(int status, String text) {
			return new Reply(status, text.getBytes(StandardCharsets.UTF_8));
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		Reply r;
		try {
			final byte[] body = readAll(ex.getRequestBody());
			final String path = ex.getRequestURI().getPath();
			if ("GET".equals(ex.getRequestMethod()) && (path.equals("/android/tutorial") || path.equals("/android/capture"))) {
				// the help video's id as plain text, empty when none is stored
				r = Reply.text(200, data.videos.optString(path.substring("/android/".length())));
			} else if (!"POST".equals(ex.getRequestMethod())) {
				r = Reply.text(405, "POST only");
			} else {
				synchronized (this) {
					r = dispatch(path, body);
					data.save();
				}
			}
		} catch (Exception e) {
			r = Reply.text(500, String.valueOf(e));
		}
		ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
		ex.sendResponseHeaders(r.status, r.body.length == 0 ? -1 : r.body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(r.body);
		}
		ex.close();
	}

	private Reply dispatch(String path, byte[] body) throws Exception {
		switch (path) {
			case "/android/sync":
				return Reply.text(200, sync(json(body), true).toString());
			case "/android/sync2":
				return Reply.text(200, sync(json(body), false).toString());
			case "/android/token":
				return token(json(body));
			case "/android/crash":
				data.crashReports.add(json(body));
				return Reply.text(200, "OK");
			case "/android/purchase":
				data.purchaseChecks.add(json(body));
				return Reply.text(200, "-1");
			case "/android/coupon":
				data.coupons.add(new String(body, StandardCharsets.UTF_8));
				return Reply.text(200, "ko");
			case "/android/partner":
			case "/android/license":
				data.licenceRequests.add(new String(body, StandardCharsets.UTF_8));
				return Reply.text(200, "ko");
			case "/android/startup":
				data.startupRequests.add(json(body));
				return Reply.text(200, notice(json(body)).toString());
			case "/android/password": {
				final JSONObject req = json(body);
				data.passwordRequests.add(req.optString("email"));
				final boolean known = data.account(req.optString("email")) != null;
				return Reply.text(200, new JSONObject().put("status", known ? "OK" : "UNKNOWN").toString());
			}
			case "/resource/check":
				return imageCheck(json(body));
			case "/resource/up":
				return imageUp(body);
			case "/resource/down":
				return imageDown(json(body));
			default:
				return Reply.text(404, "no page " + path);
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		final byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0; ) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	private static JSONObject json(byte[] body) throws JSONException {
		return new JSONObject(new String(body, StandardCharsets.UTF_8));
	}

	// ---- start-up notices ----

	/**
	 * The first stored notice that fits the request: its version within the notice's "from" and
	 * "to" (both optional, inclusive) and its language the notice's "lang" (none: any language).
	 * Answers the notice's fields that the app reads (title, text, action), or {} when none fits.
	 */
	private JSONObject notice(JSONObject req) throws JSONException {
		final String version = req.optString("version");
		for (int i = 0; i < data.notices.length(); i++) {
			final JSONObject n = data.notices.getJSONObject(i);
			if ((!n.has("from") || compareVersions(version, n.getString("from")) >= 0)
					&& (!n.has("to") || compareVersions(version, n.getString("to")) <= 0)
					&& (n.optString("lang").isEmpty() || n.optString("lang").equals(req.optString("lang")))) {
				final JSONObject r = new JSONObject();
				for (String k : new String[] {"title", "text", "action"}) {
					if (n.has(k)) {
						r.put(k, n.get(k));
					}
				}
				return r;
			}
		}
		return new JSONObject();
	}

	/** Compares dotted versions ("1.50") part by part as numbers; a missing part counts 0. */
	private static int compareVersions(String x, String y) {
		final String[] a = x.split("\\."), b = y.split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			final int c = Integer.compare(versionPart(a, i), versionPart(b, i));
			if (c != 0) {
				return c;
			}
		}
		return 0;
	}

	private static int versionPart(String[] parts, int i) {
		final String digits = i < parts.length ? parts[i].replaceAll("\\D", "") : "";
		return digits.isEmpty() ? 0 : Integer.parseInt(digits);
	}

	// ---- accounts ----

	/** The account these credentials open, or null when the password is wrong or none is known. */
	private ServiceData.Account signIn(JSONObject req) {
		final ServiceData.Account a = data.account(req.optString("email"));
		return a != null && a.pass.equals(req.optString("pass")) ? a : null;
	}

	private Reply token(JSONObject req) {
		final ServiceData.Account a = signIn(req);
		if (a == null) {
			return Reply.text(403, "AUTH_FAIL");
		}
		final byte[] t = new byte[16];
		new SecureRandom().nextBytes(t);
		a.token = hex(t);
		return Reply.text(200, a.token);
	}

	// ---- projects ----

	private JSONObject sync(JSONObject req, boolean full) throws JSONException {
		final JSONObject res = new JSONObject();
		final String email = ServiceData.key(req.optString("email"));
		final String pass = req.optString("pass");
		if (email.indexOf('@') <= 0 || pass.isEmpty()) {
			return res.put("status", "AUTH_FAIL");
		}
		ServiceData.Account a = data.account(email);
		final int level = req.has("p") ? req.getJSONObject("p").optInt("level", 0) : 0;
		res.put("pl", level);
		res.put("pu", a == null ? 0 : a.level);
		if (req.optInt("apkversion", 0) < MIN_APK_VERSION) {
			return res.put("status", "APK_VERSION");
		}
		if (a == null) {
			a = data.createAccount(email, pass);
		} else if (!a.pass.equals(pass)) {
			return res.put("status", "AUTH_FAIL");
		}
		if (req.has("p")) {
			// first request of a sync run
			a.sentDown.clear();
		}
		if (a.level <= 0 && System.currentTimeMillis() - a.created >= trialMillis) {
			return res.put("status", "TRIAL_EXPIRED");
		}
		final List<ServiceData.Plan> down = new ArrayList<>();
		final Set<Long> uploadedLocal = new HashSet<>();
		final Set<Long> uploadedRemote = new HashSet<>();
		final JSONObject ids = new JSONObject();
		final JSONObject versions = new JSONObject();
		if (full) {
			receive(a, req.optJSONArray("up"), ids, versions, down, uploadedLocal, uploadedRemote);
			final JSONArray wanted = new JSONArray();
			final Set<Long> listed = new HashSet<>();
			final JSONArray plans = req.optJSONArray("plans");
			for (int i = 0; plans != null && i < plans.length(); i++) {
				// localId:remoteId:version:remoteVersion:deleted
				final String[] f = plans.getString(i).split(":");
				final long local = Long.parseLong(f[0]), remote = Long.parseLong(f[1]);
				final long version = Long.parseLong(f[2]), remoteVersion = Long.parseLong(f[3]);
				if (uploadedLocal.contains(local)) {
					continue;
				}
				final ServiceData.Plan p = remote > 0 ? a.plans.get(remote) : null;
				if (p == null) {
					if ("1".equals(f[4])) {
						// deleted here and unknown to the server: nothing to keep
						versions.put(String.valueOf(local), version);
					} else {
						wanted.put(local);
					}
					continue;
				}
				listed.add(p.id);
				if (p.version > remoteVersion) {
					// changed on the server (and, when version > remoteVersion, on the device too:
					// the app keeps that as a conflict)
					sendOnce(a, p, down);
				} else if (version > remoteVersion) {
					wanted.put(local);
				}
			}
			if (!"1".equals(req.optString("single"))) {
				for (ServiceData.Plan p : a.plans.values()) {
					if (!p.deleted && !listed.contains(p.id)) {
						sendOnce(a, p, down);
					}
				}
			}
			final int count = down.size();
			while (down.size() > DOWN_BATCH) {
				a.sentDown.remove(down.remove(down.size() - 1).id);
			}
			res.put("more", count > down.size());
			res.put("count", count);
			res.put("up", wanted);
		} else {
			final long since;
			try {
				since = Long.parseLong(req.optString("updatedate"));
			} catch (NumberFormatException e) {
				return res.put("status", "USEFULL");
			}
			int changed = 0;
			for (ServiceData.Plan p : a.plans.values()) {
				if (p.seq > since) {
					changed++;
				}
			}
			if (since > a.seq || changed > INCREMENTAL_LIMIT) {
				return res.put("status", "USEFULL");
			}
			receive(a, req.optJSONArray("up"), ids, versions, down, uploadedLocal, uploadedRemote);
			final Set<Long> sent = new HashSet<>();
			for (ServiceData.Plan p : down) {
				sent.add(p.id);
			}
			for (ServiceData.Plan p : a.plans.values()) {
				if (p.seq > since && !sent.contains(p.id) && !uploadedRemote.contains(p.id)) {
					down.add(p);
					sent.add(p.id);
				}
			}
			// remoteId:remoteVersion of plans the device holds unchanged
			final JSONArray local = req.optJSONArray("local");
			for (int i = 0; local != null && i < local.length(); i++) {
				final String[] f = local.getString(i).split(":");
				final ServiceData.Plan p = a.plans.get(Long.parseLong(f[0]));
				if (p != null && p.version != Long.parseLong(f[1]) && sent.add(p.id)) {
					down.add(p);
				}
			}
		}
		final JSONArray downJson = new JSONArray();
		for (ServiceData.Plan p : down) {
			// remoteId:version:model:modified (s):deleted
			downJson.put(p.id + ":" + p.version + ":" + (p.model == null ? "" : p.model) + ":"
					+ p.modified / 1000 + ":" + (p.deleted ? "1" : "0"));
		}
		res.put("down", downJson);
		res.put("ids", ids);
		res.put("versions", versions);
		res.put("pro", a.level > 0 ? 1 : 0);
		res.put("updatedate", String.valueOf(a.seq));
		res.put("firstplan", a.plans.isEmpty() ? data.nextPlanId : a.plans.firstKey());
		return res.put("status", "OK");
	}

	private static void sendOnce(ServiceData.Account a, ServiceData.Plan p, List<ServiceData.Plan> down) {
		final Long sent = a.sentDown.get(p.id);
		if (sent == null || sent != p.version) {
			a.sentDown.put(p.id, p.version);
			down.add(p);
		}
	}

	/**
	 * Takes the uploaded plans {id, idr, v, vr, m, mo, del}. A plan based on the server's current
	 * version replaces it; one based on an older version is a conflict and the server's copy goes
	 * back down. Collects the local ids of the plans received and the remote ids of those stored.
	 */
	private void receive(ServiceData.Account a, JSONArray up, JSONObject ids, JSONObject versions,
			List<ServiceData.Plan> down, Set<Long> locals, Set<Long> remotes) throws JSONException {
		for (int i = 0; up != null && i < up.length(); i++) {
			final JSONObject o = up.getJSONObject(i);
			final long local = o.getLong("id");
			final long remote = o.optLong("idr", 0);
			final long version = o.optLong("v", 0);
			final long remoteVersion = o.optLong("vr", 0);
			final boolean deleted = "1".equals(o.optString("del"));
			ServiceData.Plan p = remote > 0 ? a.plans.get(remote) : null;
			if (p == null) {
				if (!deleted) {
					p = data.newPlan(a);
					p.version = 0;
					p.model = o.optString("mo", "");
					p.modified = o.optLong("m", System.currentTimeMillis());
					p.seq = ++a.seq;
					ids.put(String.valueOf(local), p.id);
					versions.put(String.valueOf(local), p.version);
					remotes.add(p.id);
				} else {
					versions.put(String.valueOf(local), version);
				}
			} else if (remoteVersion >= p.version) {
				p.version = Math.max(version, p.version + 1);
				if (!deleted) {
					p.model = o.optString("mo", p.model);
				}
				p.deleted = deleted;
				p.modified = o.optLong("m", System.currentTimeMillis());
				p.seq = ++a.seq;
				a.sentDown.put(p.id, p.version);
				versions.put(String.valueOf(local), p.version);
				remotes.add(p.id);
			} else if (!down.contains(p)) {
				a.sentDown.put(p.id, p.version);
				down.add(p);
			}
			locals.add(local);
		}
	}

	// ---- images ----

	private Reply imageCheck(JSONObject req) {
		final ServiceData.Account a = signIn(req);
		if (a == null) {
			return Reply.text(403, "AUTH_FAIL");
		}
		final String hash = req.optString("hash");
		if (!isHash(hash)) {
			return Reply.text(400, "bad name");
		}
		// 200: send it; 409: the server has it already
		return a.images.contains(hash) ? Reply.text(409, "present") : Reply.text(200, "OK");
	}

	/** Body: int length, the file, then the JSON {email, pass, hash} of the check. */
	private Reply imageUp(byte[] body) throws Exception {
		final DataInputStream in = new DataInputStream(new ByteArrayInputStream(body));
		final int length = in.readInt();
		if (length < 0 || length > body.length - 4) {
			return Reply.text(400, "bad length");
		}
		final byte[] file = new byte[length];
		in.readFully(file);
		final JSONObject req = json(readAll(in));
		final ServiceData.Account a = signIn(req);
		if (a == null) {
			return Reply.text(403, "AUTH_FAIL");
		}
		final String hash = req.optString("hash");
		if (!isHash(hash) || !hash.equalsIgnoreCase(hex(MessageDigest.getInstance("SHA-256").digest(file)))) {
			return Reply.text(400, "content does not match its name");
		}
		data.putImage(a, hash, file);
		return Reply.text(200, "OK");
	}

	private Reply imageDown(JSONObject req) throws IOException {
		final ServiceData.Account a = signIn(req);
		if (a == null) {
			return Reply.text(403, "AUTH_FAIL");
		}
		final byte[] file = data.getImage(a, req.optString("hash"));
		return file == null ? Reply.text(404, "no such image") : new Reply(200, file);
	}

	/** Image names are SHA-256 hex (ImageImportTask names files so). */
	private static boolean isHash(String s) {
		return s.matches("[0-9a-fA-F]{64}");
	}

	private static String hex(byte[] b) {
		final StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format(Locale.ROOT, "%02x", x));
		}
		return sb.toString();
	}
}
