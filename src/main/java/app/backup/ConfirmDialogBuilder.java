/*
 * Builds an alert dialog whose positive button does not close it. setPositiveButton keeps the
 * listener and registers none, and show creates and shows the dialog, then replaces the button's
 * click handler with one that calls the kept listener. create throws, so show is the only way to
 * get a dialog from this builder.
 */
package app.backup;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.ml.planik.android.activity.collision.strings.PropertyKeys;

public class ConfirmDialogBuilder extends AlertDialog.Builder
{
  private DialogInterface.OnClickListener positiveListener;

  public ConfirmDialogBuilder(Context context)
  {
    super(context);
  }

  @Override
  public AlertDialog create()
  {
    throw new UnsupportedOperationException(PropertyKeys.unsupportedBuilderMessage);
  }

  @Override
  public AlertDialog.Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener)
  {
    positiveListener = listener;
    return super.setPositiveButton(textId, null);
  }

  @Override
  public AlertDialog show()
  {
    final AlertDialog dialog = super.create();
    dialog.show();

    // replaces the default button handler, so the dialog stays open after the click
    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        positiveListener.onClick(dialog, AlertDialog.BUTTON_POSITIVE);
      }
    });
    return dialog;
  }
}
