/*
 * Holds what every sync variant shares: credentials, the request header, plan serialization,
 * progress and message broadcasts, and writing server-assigned ids and versions back to the
 * database. A subclass builds requests with buildRequest and posts them. On a successful response
 * it calls applyServerState, then applyIds and applyVersions, which need the database open.
 * proLevel, lastUpdateDate, firstPlanId and tagged are filled in along the way and exposed through
 * getters.
 */
package com.ml.planik.android.sync;

import app.math.PurchaseManager;
import app.math.StringUtils;

import app.helpers.PrefsStore;
import app.helpers.PlanDatabase;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.tools.FloorplanLoader;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

abstract class SyncTask {

	enum SyncResult { OK, USEFULL }

	/**
	 * Remote id to local id, filled by FullSync's plan encoding and by applyIds.
	 */
	protected Map<Long,Long> idMap = new HashMap<>(500);

	private final String email;

	private final String passHash;

	private int proLevel = -1;

	private boolean tagged = false;

	/**
	 * The license block goes out only with the first request of this task.
	 */
	private boolean firstRequest = true;
	
	protected final Context context;
	protected final PlanDatabase db = PlanDatabase.getInstance();
	
	private final boolean fullSync;
	protected final String updateDate;
	/**
	 * Starts null and takes the server's value once; the constructor's date goes to updateDate
	 * instead.
	 */
	private String lastUpdateDate;
    protected long firstPlanId;

	private JSONObject licenseJson;

	private final boolean noAds;
	
	/**
	 * Writes two lowercase hex digits per byte, high nibble first. The unsigned shift and mask
	 * handle negative bytes, e.g. (byte)0xAF gives "af".
	 */
	private static String toHex(byte[] data) {
		StringBuilder result = new StringBuilder();
		for(byte val : data) {
			int b = (val >>> 4) & 0x0F;
			for(int i=1; i>=0; i--) {
				result.append((char) ((b <= 9) ? ('0' + b) : ('a' + b - 10)));
				b = val & 0x0f;
			}
		}
		return result.toString();
	}
	
	/**
	 * Returns the SHA-1 digest as 40 hex characters; if hashing throws, the input comes back
	 * unchanged.
	 */
	private static String sha1(String text) {
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-1");
			digest.update(text.getBytes(StandardCharsets.UTF_8));
			return toHex(digest.digest());
		}
		catch(Exception x) {
			return text;
		}
	}
	
	SyncTask(Context context, Intent intent, boolean fullSync, String lastUpdateDate, long firstPlanId) {
		this.context = context;
		this.email = StringUtils.normalize(intent.getStringExtra("email")).trim();
		this.passHash = sha1(intent.getStringExtra("pass"));
		this.fullSync = fullSync;
		this.updateDate = lastUpdateDate;
		this.firstPlanId = firstPlanId;

		final PurchaseManager plm = PurchaseManager.getInstance(PrefsStore.getInstance(context));
		// Ad-free is reported only when the FULL product is free and NOADS is enabled.
		noAds = plm.isFree(PurchaseManager.Product.FULL) && plm.isEnabled(PurchaseManager.Product.NOADS.key);

		// A license that cannot be serialized is sent as an empty object.
		try {
			licenseJson = plm.toJsonObject();
		}
		catch (JSONException e) {
			licenseJson = new JSONObject();
		}
	}

	/**
	 * Every request carries the app version, normalized and trimmed email, and password hash.
	 */
	JSONObject buildRequest() throws JSONException {
		JSONObject request = new JSONObject()
				.put("apkversion", 150)
				.put("email", email)
				.put("pass", passHash)
				;
		if(firstRequest) {
			request.put("p", licenseJson);
			request.put("pp", noAds ? "1" : "0");
			request.put("pkg", context.getPackageName());

			firstRequest = false;
		}
		return request;
	}

	protected JSONObject planToJson(PlanDatabase.PlanRecord plan) throws JSONException {
		final JSONObject obj = new JSONObject()
			.put("id", plan.localId)
			.put("idr", plan.remoteId)
			.put("v", plan.version)
			.put("vr", plan.remoteVersion)
			.put("m", plan.modified)
			.put("mo", plan.model)
			.put("del", plan.deleted ? "1" : "");
		// tagged latches true the first time a full sync serializes a model that FloorplanLoader
		// reports has a texture rect; it never resets.
		if(fullSync && !tagged && FloorplanLoader.hasTextureRect(plan.model))
			tagged = true;
		return obj;
	}

	String getEmail() {
		return email;
	}

	public long getFirstPlanId() {
		return firstPlanId;
	}

	public int getProLevel() {
		return proLevel;
	}

	String getLastUpdateDate() {
		return lastUpdateDate;
	}

	public boolean isTagged() {
		return tagged;
	}

	abstract void putSyncExtras(Intent intent);


	protected void applyServerState(JSONObject response) {
		// pro defaults to -1 when absent; firstplan is overwritten on every response, and optInt
		// gives 0 when it is missing.
		proLevel = response.optInt("pro", -1);
		if(lastUpdateDate == null)
			lastUpdateDate = response.optString("updatedate");
		firstPlanId = response.optInt("firstplan");
	}
	
	abstract SyncResult performSync(Set<PlanDatabase.SyncChange> changes) throws IOException, JSONException;
	
	protected void sendProgress(int progress) {
		Intent intent = new Intent();
		intent.setAction("pl.planmieszkania.pl.intent.action.SYNC_RESPONSE");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("progress", progress);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);	
	}
	
	/**
	 * messageExtra is added only when pu is positive while pl is zero, negative or absent.
	 */
	protected void sendMessage(String message, JSONObject response) {
		int pushbackProLevel = response.optInt("pu");
		int ourProLevel = response.optInt("pl");
		Intent intent = new Intent();
		intent.setAction("pl.planmieszkania.pl.intent.action.SYNC_RESPONSE");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("message", message);
		if(pushbackProLevel>0 && ourProLevel <= 0) {
			intent.putExtra("messageExtra", true);
		}
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	/**
	 * Keys are local ids as strings and values are remote ids; each pair goes to the database and
	 * to idMap inside one transaction. A non-numeric key throws before markTransactionSuccessful,
	 * and endTransaction still runs.
	 */
	protected void applyIds(JSONObject ids) throws JSONException {
		if(ids != null) {
			db.beginTransaction();
			try {
				final Iterator<String> keyIt = ids.keys();
				while(keyIt.hasNext()) {
					final String localIdStr = keyIt.next();
					final long localId = Long.parseLong(localIdStr);
					final long remoteId = ids.getLong(localIdStr);
					db.assignRemoteId(localId, remoteId);
					idMap.put(remoteId, localId);
				}
				db.markTransactionSuccessful();
			}
			finally {
				db.endTransaction();
			}
		}
	}

	/**
	 * Each key is parsed as a long and passed with its value to setVersionRemote, all in one
	 * transaction; null input does nothing.
	 */
	protected void applyVersions(JSONObject versions) throws JSONException {
		if(versions != null) {
			db.beginTransaction();
			try {
				final Iterator<String> keyIt = versions.keys();
				while(keyIt.hasNext()) {
					final String localIdStr = keyIt.next();
					final long localVersion = Long.parseLong(localIdStr);
					final long remoteVersion = versions.getLong(localIdStr);
					db.setVersionRemote(localVersion, remoteVersion);
				}
				db.markTransactionSuccessful();
			}
			finally {
				db.endTransaction();
			}
		}
	}

}
