package com.ml.planik.android.activity.list;

import android.content.Intent;
import android.content.SharedPreferences;

import com.ml.planik.android.EulaActivity;

import app.backup.CouponUtils;
import app.helpers.PlanDatabase;
import app.helpers.PrefsStore;
import app.math.PurchaseManager;

/**
 * Work done once the project list is shown: the terms must be accepted first (else the terms
 * screen replaces the list), then the re-check of redeemed coupons.
 */
final class ListSetup {

	private ListSetup() {
	}

	static void init(ListActivity activity, SharedPreferences preferences, PlanDatabase store) {
		if (!EulaActivity.isEulaAcceptedOrExempt(preferences, activity)) {
			activity.startActivity(new Intent(activity, EulaActivity.class));
			activity.finish();
			return;
		}
		CouponUtils.startCouponCheck(activity, PurchaseManager.getInstance(PrefsStore.getInstance(activity)));
	}
}
