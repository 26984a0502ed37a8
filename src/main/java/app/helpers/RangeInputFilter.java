package app.helpers;

import android.text.InputFilter;
import android.text.Spanned;

import com.ml.planik.android.DialogHelper;

/**
 * Lets a text field hold only a whole number from 1 to 100 (see DialogHelper.filterPercentInput).
 */
public class RangeInputFilter implements InputFilter {
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        return DialogHelper.filterPercentInput(source, start, end, dest, dstart, dend);
    }
}
