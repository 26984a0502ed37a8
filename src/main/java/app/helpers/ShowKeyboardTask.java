package app.helpers;

import android.content.Context;
import android.widget.EditText;

import com.ml.planik.android.DialogHelper;

/**
 * Shows the soft keyboard for a text field when run (posted after the field got its window).
 */
public class ShowKeyboardTask implements Runnable {
    private final Context context;
    private final EditText editText;

    public ShowKeyboardTask(Context context, EditText editText) {
        this.context = context;
        this.editText = editText;
    }

    @Override
    public void run() {
        DialogHelper.showKeyboard(context, editText);
    }
}
