/*
 * Runs a complete sync with the server in rounds. Each round posts every local plan record of the
 * chosen project, starting from firstPlanId, as compact strings. It also sends any plans the
 * server asked for in the previous round, then merges the returned plans into the database. Server
 * state from each response moves firstPlanId and fills idMap, so each request builds on the
 * previous response. The loop ends when the server has no more plans and has asked for no uploads;
 * any other status is broadcast as a message.
 */
package com.ml.planik.android.sync;

import app.backup.ServerConnection;

import app.helpers.PlanDatabase;

import android.content.Context;
import android.content.Intent;

import androidx.core.graphics.drawable.fx.RkZFcjZwAyY;

import com.google.android.gms.ads.mediation.rtb.Bc.dUjMkKhTNaSML;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class FullSync extends SyncTask {

	/**
	 * Project to sync, read from the intent; -1 when the extra is absent, which leaves out the
	 * single flag.
	 */
	final long projectId;
	/**
	 * Progress base: the server's count plus what this task has already merged in earlier rounds.
	 */
	int totalCount;
	int processed = 0;

	FullSync(Context context, Intent intent, boolean fullSync, String lastUpdateDate, long firstPlanId) {
		super(context, intent, fullSync, lastUpdateDate, firstPlanId);
		this.projectId = intent.getLongExtra("project", -1L);
	}

	/**
	 * Reads the records under one short database open, then writes each as
	 * localId:remoteId:version:remoteVersion:deleted, e.g. 4:17:2:1:0. It also records remoteId to
	 * localId in planIds, the map later passed to mergeRemotePlan.
	 */
	private JSONArray encodePlans(long projectId, Map<Long,Long> planIds) {
		final PlanDatabase paintSet = PlanDatabase.getInstance();
		paintSet.open(context);
		
		final List<PlanDatabase.PlanRecord> plans = paintSet.queryRecordsForSync(projectId, firstPlanId);
		
		paintSet.close();
		final StringBuilder sb = new StringBuilder();
		final JSONArray planArray = new JSONArray();
		for(PlanDatabase.PlanRecord plan : plans) {
			sb.setLength(0);
			sb.append(plan.localId);
			sb.append(':');
			sb.append(plan.remoteId);
			sb.append(':');
			sb.append(plan.version);
			sb.append(':');
			sb.append(plan.remoteVersion);
			sb.append(':');
			sb.append(plan.deleted ? "1" : "0");
			planArray.put(sb.toString());
			planIds.put(plan.remoteId, plan.localId);
		}
		return planArray;
	}

	@Override
	void putSyncExtras(Intent intent) {
		intent.putExtra("project", projectId);
	}

	@Override
	SyncResult performSync(Set<PlanDatabase.SyncChange> changes) throws IOException, JSONException {
		// up is empty for the first time
		JSONArray up = new JSONArray();
		// Each pass is one request and response round.
		while(true) {
			final JSONObject request = buildRequest()
					.put("plans", encodePlans(projectId, idMap));
			request.put("firstplan", this.firstPlanId);
			if (projectId >= 0)
				request.put("single", "1");
			if (up.length() > 0)
				request.put("up", up);
			final JSONObject response = ServerConnection.postJson(dUjMkKhTNaSML.oLdiZGCPGffEnC, request, context);
			String status = response.getString("status");
			// Only the status held in this constant counts as success; any other value ends the
			// sync after it is sent as a message.
			if (RkZFcjZwAyY.ixxzEz.equals(status)) {
				this.applyServerState(response);
				boolean more = response.getBoolean("more");
				// Adding processed carries the merges of earlier rounds into the progress base.
				this.totalCount = response.getInt("count") + processed;
				db.openDatabase(context);
				
				JSONArray down = response.optJSONArray("down");
				db.beginTransaction();
				try {
					if (down != null) {
						for (int i = 0; i < down.length(); i++) {
							// Limit 5 keeps any further colons inside the last part. parts[3] is
							// in seconds and is scaled to milliseconds, e.g. 7:3:x:5:0 passes 7,
							// 3, "x", 5000 and false.
							String[] parts = down.getString(i).split(":", 5);
							PlanDatabase.SyncChange change = db.mergeRemotePlan(idMap,
									Long.parseLong(parts[0]), 
									Long.parseLong(parts[1]), 
									parts[2], 
									Long.parseLong(parts[3])*1000L, 
									"1".equals(parts[4]));
							if(change != null)
								changes.add(change);
							// Post-increment sends progress on the 1st, 101st, 201st merge; with
							// totalCount 250 that sends 0, 40 and 80.
							if(processed++ %100 == 0)
								this.sendProgress(100*processed/totalCount);
						}
					}
					db.markTransactionSuccessful();
				}
				finally {
					db.endTransaction();
				}
				// prepare up for the next iteration
				up = new JSONArray();
				JSONArray ids = response.optJSONArray("up");
				if (ids != null) {
					for (int i = 0; i < ids.length(); i++) {
						PlanDatabase.PlanRecord plan = db.findPlanById(ids.getLong(i));
						up.put(planToJson(plan));
					}
				}
				applyIds(response.optJSONObject("ids"));
				applyVersions(response.optJSONObject("versions"));
				db.close();
				// Stops only when nothing is queued for upload and the server reported no more
				// plans.
				if(up.length()==0 && !more)
					break;
			}
			else {
				sendMessage(status, response);
				return SyncResult.OK;
			}
		}
		return SyncResult.OK;
	}
}
