package com.ml.planik.android.activity.plan;

import androidx.lifecycle.MethodCallsLogger;

public class PlanMieszkaniaActivity_LifecycleAdapter implements androidx.lifecycle.GeneratedAdapter {
  final PlanMieszkaniaActivity activity;

  /**
   * Keeps the activity that receives the forwarded lifecycle callback.
   */
  PlanMieszkaniaActivity_LifecycleAdapter(PlanMieszkaniaActivity receiver) {
    activity = receiver;
  }

  @Override
  public void callMethods(androidx.lifecycle.LifecycleOwner owner, androidx.lifecycle.Lifecycle.Event event,
      boolean onAny, MethodCallsLogger logger) {
    int hasLogger = logger != null ? 1 : 0;
    // Calls flagged as onAny do nothing here, so only a specific ON_RESUME event reaches the
    // activity.
    if (onAny) {
    } else {
      if (event == androidx.lifecycle.Lifecycle.Event.ON_RESUME) {
        // With no logger the call always runs; with one, it runs only if the logger approves it.
        if (hasLogger == 0 || logger.approveCall("onEnterForeground", 1)) {
          activity.onEnterForeground();
        }
      }
    }
  }
}
