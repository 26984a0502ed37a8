/*
 * Shows a preference dialog where a room label is edited in an auto-completing text field, then
 * stores the text as both the preference value and its summary. The static setupView fills in
 * suggestions from a string array and adds a row of template buttons that insert a placeholder at
 * the caret. setupEditText places the caret and raises the soft keyboard; both helpers are
 * package-level. onBindDialogView fills the field from the persisted string, and onDialogClosed
 * writes it back only when the dialog is confirmed.
 */
package com.ml.planik.android;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;

import com.ml.planik.android.activity.plan.FlowLayout;

import app.drawing.GameListener.TypedEntry;
import app.label.MeasureLabel;
import app.label.RoomType;

import pl.planmieszkania.android.R;

public class RoomNamePreference extends DialogPreference {
    
    /**
     * Set each time the dialog view is bound and read when the dialog closes, so onDialogClosed
     * relies on onBindDialogView having run first.
     */
    private AutoCompleteTextView textView;
    
    private Context context;

    public RoomNamePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setContext(context);
    }

    public RoomNamePreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setContext(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public RoomNamePreference(Context context) {
        super(context);
        setContext(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public RoomNamePreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setContext(context);
    }
    
    private void setContext(Context context) {
        this.context = context;
    }

    @Override
    public CharSequence getSummary() {
        // With nothing persisted, the summary falls back to the area kind's key.
        return getPersistedString(RoomType.ItemKind.AREA.key);
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);
        textView = setupView(context, view, R.array.room_names, getPersistedString(RoomType.ItemKind.AREA.key), MeasureLabel.VALUES);
    }

    static AutoCompleteTextView setupView(final Context context, View view, int arrayId, String roomLabel,
            final TypedEntry[] templates) {
        // Setup autocompletion
        final AutoCompleteTextView textView = (AutoCompleteTextView) view.findViewById(R.id.textfield);
        // A non-positive array id skips autocompletion entirely.
        if (arrayId > 0) {
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, 
                    context.getResources().getStringArray(arrayId));
            textView.setAdapter(adapter);
            // Suggestions appear from the first typed character.
            textView.setThreshold(1);
        }
        textView.setText(roomLabel);
        setupEditText(textView);
        
        // Setup template buttons; each tag is "<caret offset>:<inserted text>"
        if (templates != null && templates.length > 0) {
            // Every button shares one listener, which reads what to insert from the clicked
            // button's tag.
            FlowLayout buttons = (FlowLayout) view.findViewById(R.id.buttons);
            
            View.OnClickListener listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int caret = textView.getSelectionStart();
                        String label = v.getTag().toString();
                        // Only the first colon splits the tag, so the inserted text may itself
                        // contain colons.
                        int delimiter = label.indexOf(':');
                        int adjustCaretBy = Integer.valueOf(label.substring(0, delimiter));
                        label = label.substring(delimiter + 1);
                        // The current selection is replaced, so selected text is overwritten; e.g.
                        // tag "3:abc" with the caret at 5 inserts abc and moves the caret to 8,
                        // right after it.
                        textView.getEditableText().replace(caret, textView.getSelectionEnd(), label);
                        textView.setSelection(caret + adjustCaretBy);
                    }
            };
            for (TypedEntry template : templates) {
                Button btn = new Button(context);
                btn.setText(template.getLabelResId());
                // The placeholder of the measure is inserted and the caret put after it.
                btn.setTag(template.getType().key.length() + ":" + template.getType().key);
                btn.setOnClickListener(listener);
                buttons.addView(btn);
            }
        }

        return textView;
    }

    /**
     * Puts the caret after the existing text, focuses the field and shows the keyboard.
     */
    static void setupEditText(final EditText textView) {
        final Context context = textView.getContext();
        if (textView.getText() != null) {
            // Puts the caret after the existing text.
            textView.setSelection(textView.getText().length());
        }
        // Focus is requested now, but the keyboard is shown only after a 100 ms delay posted to
        // the main looper; if no input method manager is available, that step is skipped.
        textView.requestFocus();
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager mgr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (mgr != null) {
                    mgr.showSoftInput(textView, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        }, 100);
    }

    /**
     * Before the dialog is shown: the keyboard opens with it.
     */
    static void setupDialog(final AlertDialog dialog, AutoCompleteTextView input) {
        // The window may be absent, in which case the dialog is left unchanged.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
    }
    
    @Override
    protected void onDialogClosed(boolean positiveResult) {
        // A cancelled dialog leaves the stored value untouched; a confirmed one persists the field
        // text and refreshes the preference's display.
        if (positiveResult) {
            persistString(textView.getText().toString());
            notifyChanged();
        }
    }

}
