// Stand-in for the data kept by the app's web service (see WebService): sync accounts, their
// projects with versions, their uploaded images, and the reports, purchase checks, coupons and
// licence requests that were sent. Kept in memory; with a data folder also written to disk
// (data.json and images/<account>/<hash>) and read back at the next start. The data folder may
// also hold, written by hand and read at start, notices.json (the start-up notices: an array of
// {from, to, lang, title, text, action}) and videos.json (the help video ids: {tutorial, capture}).
package serversim;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

final class ServiceData {

	/** A project as the server holds it. */
	static final class Plan {
		final long id;
		long version;
		String model;
		long modified;
		boolean deleted;
		/** Account change counter at the last write; incremental syncs send what is newer. */
		long seq;

		Plan(long id) {
			this.id = id;
		}
	}

	static final class Account {
		final String email;
		/** SHA-1 hex of the password, as the app sends it. */
		final String pass;
		final long created;
		/** Licence level of the account's verified purchases (0: unpaid). */
		int level;
		long seq;
		String token;
		final TreeMap<Long, Plan> plans = new TreeMap<>();
		final Set<String> images = new HashSet<>();
		/** Plans sent down during the sync run in progress (remote id to version). */
		final Map<Long, Long> sentDown = new HashMap<>();

		Account(String email, String pass, long created) {
			this.email = email;
			this.pass = pass;
			this.created = created;
		}
	}

	final Map<String, Account> accounts = new HashMap<>();
	/** Remote ids are unique over all accounts. */
	long nextPlanId = 1;
	final List<JSONObject> crashReports = new ArrayList<>();
	final List<JSONObject> purchaseChecks = new ArrayList<>();
	final List<String> coupons = new ArrayList<>();
	final List<String> licenceRequests = new ArrayList<>();
	/** Start-up notice requests, and the e-mails that asked for a new password (it would be mailed). */
	final List<JSONObject> startupRequests = new ArrayList<>();
	final List<String> passwordRequests = new ArrayList<>();
	/** The start-up notices and the help video ids of the data folder (none without one). */
	final JSONArray notices;
	final JSONObject videos;

	private final File dir;

	ServiceData(File dir) throws IOException {
		this.dir = dir;
		if (dir != null) {
			load();
		}
		try {
			notices = new JSONArray(readKept("notices.json", "[]"));
			videos = new JSONObject(readKept("videos.json", "{}"));
		} catch (JSONException e) {
			throw new IOException("unreadable notices.json or videos.json in " + dir, e);
		}
	}

	/** The text of a file kept by hand in the data folder, or the given text when there is none. */
	private String readKept(String name, String none) throws IOException {
		final File f = new File(dir, name);
		return dir != null && f.isFile() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8) : none;
	}

	static String key(String email) {
		return email == null ? "" : email.trim().toLowerCase(Locale.ROOT);
	}

	Account account(String email) {
		return accounts.get(key(email));
	}

	Account createAccount(String email, String pass) {
		final Account a = new Account(key(email), pass, System.currentTimeMillis());
		accounts.put(a.email, a);
		return a;
	}

	Plan newPlan(Account a) {
		final Plan p = new Plan(nextPlanId++);
		a.plans.put(p.id, p);
		return p;
	}

	/** The account's images live in their own folder, named by a hash of the e-mail. */
	File imageFile(Account a, String hash) {
		return new File(new File(dir, "images"), Integer.toHexString(a.email.hashCode()) + "/" + hash);
	}

	final Map<String, byte[]> memoryImages = new HashMap<>();

	void putImage(Account a, String hash, byte[] data) throws IOException {
		a.images.add(hash);
		if (dir == null) {
			memoryImages.put(a.email + "/" + hash, data);
		} else {
			final File f = imageFile(a, hash);
			f.getParentFile().mkdirs();
			try (FileOutputStream out = new FileOutputStream(f)) {
				out.write(data);
			}
		}
	}

	byte[] getImage(Account a, String hash) throws IOException {
		if (!a.images.contains(hash)) {
			return null;
		}
		return dir == null ? memoryImages.get(a.email + "/" + hash) : Files.readAllBytes(imageFile(a, hash).toPath());
	}

	/** Writes everything but the images (already on disk) to data.json. */
	void save() throws IOException {
		if (dir == null) {
			return;
		}
		try {
			final JSONObject root = new JSONObject();
			root.put("nextPlanId", nextPlanId);
			final JSONArray list = new JSONArray();
			for (Account a : accounts.values()) {
				final JSONObject o = new JSONObject().put("email", a.email).put("pass", a.pass)
						.put("created", a.created).put("level", a.level).put("seq", a.seq)
						.put("images", new JSONArray(a.images));
				final JSONArray plans = new JSONArray();
				for (Plan p : a.plans.values()) {
					plans.put(new JSONObject().put("id", p.id).put("version", p.version).put("model", p.model)
							.put("modified", p.modified).put("deleted", p.deleted).put("seq", p.seq));
				}
				list.put(o.put("plans", plans));
			}
			root.put("accounts", list);
			root.put("crash", new JSONArray(crashReports));
			root.put("purchase", new JSONArray(purchaseChecks));
			root.put("coupon", new JSONArray(coupons));
			root.put("licence", new JSONArray(licenceRequests));
			dir.mkdirs();
			final File tmp = new File(dir, "data.json.tmp");
			Files.write(tmp.toPath(), root.toString().getBytes(StandardCharsets.UTF_8));
			if (!tmp.renameTo(new File(dir, "data.json"))) {
				throw new IOException("cannot write " + dir);
			}
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	private void load() throws IOException {
		final File f = new File(dir, "data.json");
		if (!f.isFile()) {
			return;
		}
		try {
			final JSONObject root = new JSONObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
			nextPlanId = root.getLong("nextPlanId");
			final JSONArray list = root.getJSONArray("accounts");
			for (int i = 0; i < list.length(); i++) {
				final JSONObject o = list.getJSONObject(i);
				final Account a = new Account(o.getString("email"), o.getString("pass"), o.getLong("created"));
				a.level = o.getInt("level");
				a.seq = o.getLong("seq");
				final JSONArray images = o.getJSONArray("images");
				for (int j = 0; j < images.length(); j++) {
					a.images.add(images.getString(j));
				}
				final JSONArray plans = o.getJSONArray("plans");
				for (int j = 0; j < plans.length(); j++) {
					final JSONObject po = plans.getJSONObject(j);
					final Plan p = new Plan(po.getLong("id"));
					p.version = po.getLong("version");
					p.model = po.optString("model", "");
					p.modified = po.getLong("modified");
					p.deleted = po.getBoolean("deleted");
					p.seq = po.getLong("seq");
					a.plans.put(p.id, p);
				}
				accounts.put(a.email, a);
			}
			addAll(root.optJSONArray("crash"), crashReports);
			addAll(root.optJSONArray("purchase"), purchaseChecks);
			final JSONArray c = root.optJSONArray("coupon");
			for (int i = 0; c != null && i < c.length(); i++) {
				coupons.add(c.getString(i));
			}
			final JSONArray l = root.optJSONArray("licence");
			for (int i = 0; l != null && i < l.length(); i++) {
				licenceRequests.add(l.getString(i));
			}
		} catch (JSONException e) {
			throw new IOException("unreadable " + f, e);
		}
	}

	private static void addAll(JSONArray from, List<JSONObject> to) throws JSONException {
		for (int i = 0; from != null && i < from.length(); i++) {
			to.add(from.getJSONObject(i));
		}
	}
}
