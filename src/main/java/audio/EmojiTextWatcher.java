package audio;

import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.widget.EditText;

import androidx.emoji2.text.EmojiCompat;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

/**
 * TextWatcher for processing EditText and providing emoji span for newly added edit area.
 *
 * <p>Can be enabled and disabled.
 */
final class EmojiTextWatcher implements TextWatcher {

    private final EditText editText;
    /** true if emojis are processed even when emoji compat is not configured */
    private final boolean ignoreDefaultEmoji;

    private EmojiCompat.InitCallback spanWatcher;
    private boolean enabled;
    /**
     * No cap unless changed; passed with the flags to every range processing call.
     */
    private int maxEmojiCount = Integer.MAX_VALUE;
    private int emojiMetadataFlags = 0;

    /**
     * @param editText           EditText instance.
     * @param ignoreDefaultEmoji whether to process emojis even when emoji compat is not
     *                           configured.
     */
    EmojiTextWatcher(EditText editText, boolean ignoreDefaultEmoji) {
        super();
        this.editText = editText;
        this.ignoreDefaultEmoji = ignoreDefaultEmoji;
        this.enabled = true;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count,
                                  int after) {
        // do nothing
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // do nothing
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int after) {
        // Layout editor previews, a disabled watcher and an unconfigured emoji setup are all
        // skipped.
        if (this.editText.isInEditMode() || shouldSkipProcessing()) {
            return;
        }

        // if this is a removal event, or the text is not spannable, don't try and update the
        // spannables
        if (before > after || !(charSequence instanceof Spannable)) {
            return;
        }

        // Exclusive end of the inserted range, e.g. start 4 with 3 added chars gives 7.
        final int selectionEnd = start + after;
        final Spannable spannable = (Spannable) charSequence;
        final int cursorMode = EmojiCompat.c().e();
        // state 1 processes right away; states 0 and 3 wait for initialization
        switch (cursorMode) {
            case 1:
                EmojiCompat.c().s(spannable, start, selectionEnd,
                        maxEmojiCount, emojiMetadataFlags);
                break;
            case 0:
                // fall through
            case 3:
                // Registers the shared callback instead of processing now; once it fires, the
                // whole text is processed.
                EmojiCompat.c().t(getSpanWatcher());
                break;
            // Any other state drops this change without processing.
            default:
                break;
        }
    }

    /**
     * Does nothing when the value is unchanged. Any registered callback is unregistered on each
     * toggle, and enabling reprocesses the whole text only in state 1.
     */
    void setEnabled(boolean enabled) {
        if (this.enabled == enabled) {
            return;
        }

        if (spanWatcher != null) {
            EmojiCompat.c().u(spanWatcher);
        }

        this.enabled = enabled;
        if (enabled) {
            processEditText(editText, EmojiCompat.c().e());
        }
    }

    /**
     * Created once and reused, so every registration and unregistration uses the same instance.
     */
    private EmojiCompat.InitCallback getSpanWatcher() {
        if (spanWatcher == null) {
            spanWatcher = new WeakEditTextInitCallback(editText);
        }
        return spanWatcher;
    }

    /**
     * Processes the whole editable, only in state 1 and when attached. The selection is read first
     * and restored after, so the cursor stays where it was.
     */
    static void processEditText(EditText editText, int cursorMode) {
        if (cursorMode != 1 || editText == null || !editText.isAttachedToWindow()) {
            return;
        }

        final Editable editable = editText.getEditableText();
        final int selectionStart = Selection.getSelectionStart(editable);
        final int selectionEnd = Selection.getSelectionEnd(editable);
        EmojiCompat.c().p(editable);
        Cursor2.restoreSelection(editable, selectionStart, selectionEnd);
    }

    private boolean shouldSkipProcessing() {
        // A disabled watcher always skips; otherwise i() must hold unless ignoreDefaultEmoji is
        // set.
        return !this.enabled || (!ignoreDefaultEmoji && !EmojiCompat.i());
    }

    /**
     * Holds the EditText weakly so a pending callback does not keep the view alive; a cleared
     * reference ends in processEditText's null check.
     */
    private static class WeakEditTextInitCallback extends EmojiCompat.InitCallback {

        private final Reference<EditText> editTextRef;

        WeakEditTextInitCallback(EditText editText) {
            editTextRef = new WeakReference<>(editText);
        }

        @Override
        public void b() {
            super.b();
            processEditText(editTextRef.get(), 1);
        }
    }
}
