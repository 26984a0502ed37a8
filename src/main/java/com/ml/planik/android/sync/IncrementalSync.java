/*
 * Sends one incremental sync request and merges the plans the server returns. The request carries
 * the pending local changes, the remote id and version of recent plans, and the last update date.
 * It gives up in favour of a full sync when more than 200 changes are pending or when the server
 * answers USEFULL; other non-OK statuses are broadcast as messages.
 */
package com.ml.planik.android.sync;

import app.backup.ServerConnection;

import app.helpers.PlanDatabase;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IncrementalSync extends SyncTask {

	IncrementalSync(Context context, Intent intent, boolean fullSync, String lastUpdateDate, long firstPlanId) {
		super(context, intent, fullSync, lastUpdateDate, firstPlanId);
	}

	@Override
	void putSyncExtras(Intent intent) {
		// Marks the follow-up intent as not a full sync.
		intent.putExtra("full", false);
	}
	
	@Override
	SyncResult performSync(Set<PlanDatabase.SyncChange> changes) throws IOException, JSONException {
		final JSONObject request = buildRequest();
		request.put("updatedate", updateDate);
		// The service may be the first in its process to use the database.
		db.openDatabase(context);
		final List<PlanDatabase.PlanRecord> up = db.queryPendingChanges();
		// too many local changes: ask for a full sync instead
		if (up.size() > 200)
			return SyncResult.USEFULL;
		{
			final JSONArray upJson = new JSONArray();
			for(PlanDatabase.PlanRecord plan : up) {
				upJson.put(planToJson(plan));
			}
			request.put("up", upJson);
		}
		final JSONArray local = new JSONArray();
		for(PlanDatabase.PlanRecord localPlan : db.queryRecentPlans()) {
			// Each entry is remoteId:remoteVersion, e.g. 17:3.
			local.put(localPlan.remoteId + ":" + localPlan.remoteVersion);
		}
		request.put("local", local);
		final JSONObject response = ServerConnection.postJson("sync2", request, context);
		String status = response.getString("status");
		if ("OK".equals(status)) {
			applyServerState(response);
			db.openDatabase(context);
			final JSONArray down = response.optJSONArray("down");
			if (down != null) {
				int processed = 0;
				int totalCount = down.length();
				db.beginTransaction();
				try {
					for (int i = 0; i < down.length(); i++) {
						String[] parts = down.getString(i).split(":", 5);
						// No id map is passed here, unlike the full sync; fields split as there,
						// with parts[3] turned from seconds into milliseconds.
						PlanDatabase.SyncChange change = db.mergeRemotePlan(null,
								Long.parseLong(parts[0]), 
								Long.parseLong(parts[1]), 
								parts[2], 
								Long.parseLong(parts[3])*1000L, 
								"1".equals(parts[4]));
						if(change != null)
							changes.add(change);
						// Progress counts against this response's down length; with 150 entries it
						// fires at merges 1 and 101, sending 0 and 67.
						if(processed++ %100 == 0)
							this.sendProgress(100*processed/totalCount);
					}
					db.markTransactionSuccessful();
				}
				finally {
					db.endTransaction();
				}
			}
			// Ids and versions are applied after the merge and before the database is closed.
			applyIds(response.optJSONObject("ids"));
			applyVersions(response.optJSONObject("versions"));
			db.close();
		}
		else {
			// USEFULL goes back to the caller instead of being broadcast.
			if("USEFULL".equals(status))
				return SyncResult.USEFULL;
			sendMessage(status, response);
		}
		return SyncResult.OK;
	}
}
