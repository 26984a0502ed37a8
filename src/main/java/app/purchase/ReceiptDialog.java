/*
 * Marks purchased products as unlocked in the default SharedPreferences and shows a dialog whose
 * secondary button emails an encoded receipt.
 */
package app.purchase;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.widget.Toast;

import app.encoding.ByteEncoding;
import app.support.keys.ExtraKeys;
import app.support.strings.LogTemplates;

import java.util.List;

public abstract class ReceiptDialog {
    public static void showUnlockedDialog(final Context context, final List<String> skus, final String payload) {
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        // Each product gets a true flag keyed by its id followed by the payload; for example, ids
        // [a, b] with payload p give keys ap and bp.
        for (String str : skus) {
            edit.putBoolean(str + payload, true);
        }
        edit.apply();
        new AlertDialog.Builder(context).setTitle(2131887195).setMessage(2131887194).setPositiveButton(android.R.string.ok, null).setNegativeButton(2131887192, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The receipt is built from the prefix g:, the ids joined by a comma and space,
                // and then the payload (for example g:a, bp), encoded with ByteEncoding.DEFAULT.
                String receipt = ByteEncoding.DEFAULT.encode(("g:" + TextUtils.join(", ", skus) + payload).getBytes());
                Intent it = new Intent("android.intent.action.SEND");
                it.setType("message/rfc822");
                it.putExtra(ExtraKeys.arrayExtraKey, new String[]{"support@mail.example"});
                it.putExtra("android.intent.extra.SUBJECT", LogTemplates.mailSubject);
                it.putExtra("android.intent.extra.TEXT", "Receipt: " + receipt);
                // When no app can handle the chooser, a toast is shown and the dialog does not
                // crash.
                try {
                    context.startActivity(Intent.createChooser(it, context.getResources().getString(2131887193)));
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(context, "No email application found", 1).show();
                }
            }
        }).show();
    }
}
