/*
 * Shows an in-layout rating prompt once the user has reached it often enough and has enough plans.
 * showRatePanel counts calls in preferences; from the eleventh call on, with at least three active
 * plans, it makes the panel visible and wires its two buttons. Both buttons call dismissRatePanel,
 * which hides the panel and stores plan_rated so the prompt never returns.
 */
package app.backup;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import app.helpers.PlanDatabase;

import com.ml.planik.android.R;

public abstract class RatePanel
{
  public static void showRatePanel(final Activity activity, final SharedPreferences prefs)
  {
    if (prefs.getBoolean("plan_rated", false))
    {
      return;
    }
    int displays = prefs.getInt("ratePanelDisplay", 0);

    // Calls one to ten read 0 to 9 and only increment; once the count reaches 10 it stays there.
    if (displays < 10)
    {
      // Wait for ten displays to show
      final Editor edit = prefs.edit();
      edit.putInt("ratePanelDisplay", displays + 1);
      edit.apply();
      return;
    }

    // Need some plans to show
    PlanDatabase db = PlanDatabase.getInstance();
    int plans = db.open(activity).countActivePlans();
    db.close();
    if (plans < 3)
    {
      return;
    }

    activity.findViewById(R.id.ratePanel).setVisibility(View.VISIBLE);
    // The button with id noThanksButton dismisses the panel and then opens the app's market page.
    // If starting that fails, a toast reports it.
    activity.findViewById(R.id.noThanksButton).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        dismissRatePanel(activity, prefs);
        try
        {
          Intent marketIntent = new Intent(Intent.ACTION_VIEW,
            Uri.parse("market://details?id=" + activity.getPackageName()));
          marketIntent
            .addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK
              | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
          activity.startActivity(marketIntent);
        }
        catch (Exception ex)
        {
          Toast.makeText(activity, R.string.rating_failed, Toast.LENGTH_SHORT).show();
        }
      }
    });

    activity.findViewById(R.id.okButton).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        dismissRatePanel(activity, prefs);
      }
    });
  }

  private static void dismissRatePanel(Activity activity, SharedPreferences prefs)
  {
    activity.findViewById(R.id.ratePanel).setVisibility(View.GONE);
    final Editor edit = prefs.edit();
    edit.putBoolean("plan_rated", true);
    edit.apply();
  }
}
