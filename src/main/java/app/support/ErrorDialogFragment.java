/*
 * Platform DialogFragment that shows a dialog handed to newInstance and forwards cancel events to
 * an optional listener. The dialog lives only in a field, not in the fragment arguments. If the
 * framework recreates the fragment through its no-arg constructor, that field is null.
 * onCreateDialog then turns off dialog display and returns an empty AlertDialog, because it still
 * has to return a dialog.
 */
package app.support;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.core.util.Preconditions;

public class ErrorDialogFragment extends DialogFragment {
    private Dialog dialog;
    private DialogInterface.OnCancelListener cancelListener;

    private Dialog fallbackDialog;

    public static ErrorDialogFragment newInstance(Dialog dialog, DialogInterface.OnCancelListener cancelListener) {
        ErrorDialogFragment errorDialogFragment = new ErrorDialogFragment();
        Dialog dialog1 = (Dialog) Preconditions.checkNotNull(dialog, "Cannot display null dialog");
        // Listeners the caller set on the dialog are cleared, so cancellation reaches the caller
        // only through this fragment's onCancel and the stored listener.
        dialog1.setOnCancelListener(null);
        dialog1.setOnDismissListener(null);
        errorDialogFragment.dialog = dialog1;
        if (cancelListener != null) {
            errorDialogFragment.cancelListener = cancelListener;
        }
        return errorDialogFragment;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        DialogInterface.OnCancelListener listener;
        listener = cancelListener;
        if (listener != null) {
            listener.onCancel(dialogInterface);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        Dialog dialog2;
        Dialog dialog1 = dialog;
        if (dialog1 == null) {
            // Without a held dialog the fragment stops acting as a dialog. The placeholder is
            // built once from the activity and reused on later calls.
            setShowsDialog(false);
            if (fallbackDialog == null) {
                Context context = (Context) Preconditions.checkNotNull(getActivity());
                fallbackDialog = new AlertDialog.Builder(context).create();
            }
            dialog2 = fallbackDialog;
        } else {
            dialog2 = dialog1;
        }
        return dialog2;
    }

    @Override
    public void show(FragmentManager fragmentManager, String string) {
        // Delegates unchanged to the platform show.
        super.show(fragmentManager, string);
    }
}
