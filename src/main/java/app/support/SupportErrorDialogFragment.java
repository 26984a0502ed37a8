/*
 * Androidx counterpart of the platform error dialog fragment. It shows a dialog given to
 * newInstance and relays cancel events to an optional listener. The dialog is held only in a
 * field, so a fragment rebuilt through the no-arg constructor has none. It then shows an empty
 * AlertDialog placeholder instead.
 */
package app.support;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import common.Preconditions;

public class SupportErrorDialogFragment extends DialogFragment {

    private Dialog dialog;
    private DialogInterface.OnCancelListener cancelListener;

    private Dialog fallbackDialog;

    public static SupportErrorDialogFragment newInstance(Dialog dialog, DialogInterface.OnCancelListener cancelListener) {
        SupportErrorDialogFragment errorDialogFragment = new SupportErrorDialogFragment();
        Dialog dialog1 = (Dialog) Preconditions.checkNotNull(dialog, "Cannot display null dialog");
        // The caller's cancel and dismiss listeners are cleared, so cancellation is reported only
        // through onCancel and the stored listener.
        dialog1.setOnCancelListener(null);
        dialog1.setOnDismissListener(null);
        errorDialogFragment.dialog = dialog1;
        if (cancelListener != null) {
            errorDialogFragment.cancelListener = cancelListener;
        }
        return errorDialogFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        Dialog dialog1;
        Dialog dialog2 = dialog;
        // With no held dialog, a placeholder AlertDialog is built once from the checked context
        // and reused on later calls.
        if (dialog2 == null) {
            L1(false);
            if (fallbackDialog == null) {
                Context context = (Context) Preconditions.checkNotNull(o());
                fallbackDialog = new AlertDialog.Builder(context).create();
            }
            dialog1 = fallbackDialog;
        } else {
            dialog1 = dialog2;
        }
        return dialog1;
    }

    @Override
    public void N1(FragmentManager fragmentManager, String string) {
        super.N1(fragmentManager, string);
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        DialogInterface.OnCancelListener listener;
        listener = cancelListener;
        // A null listener means cancellation is silently ignored.
        if (listener != null) {
            listener.onCancel(dialogInterface);
        }
    }
}
