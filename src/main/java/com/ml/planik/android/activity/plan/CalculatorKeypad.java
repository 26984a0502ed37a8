/*
 * Drives an on-screen calculator keypad tied to an EditText. Each button click passes its view tag
 * to handleKey, which edits the text at the cursor and then re-parses the whole text with
 * ExpressionParser into at most two signed operands and one operator. Typing an operator at the
 * end of a complete two-operand expression replaces the expression with its result and keeps the
 * new operator. OK evaluates the text, checks the zero and negative rules, and passes the number
 * to the CalculatorListener, whose adjustValue may change it. The unit field has no value until
 * open calls setUnit, and format reads it, so open must run before any key is handled.
 */
package com.ml.planik.android.activity.plan;

import math.RenderFrame;
import app.math.MathUtil;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.google.android.datatransport.cct.Toj.yxVz;

import app.constants2.AppConstants;

import java.text.DecimalFormatSymbols;

import app.collision.Project;

public class CalculatorKeypad implements View.OnClickListener {
    /**
     * Division, multiplication, plus and minus: the only characters isOperator accepts, and the
     * characters the mul, div, add and sub keys insert.
     */
    private final static char[] OPERATORS = new char[]{'\u00f7', '\u00d7', '+', '-'};
    /**
     * Comes from the default locale in the constructor. The dot key inserts it, and it is turned
     * back into '.' before parsing.
     */
    private final char decimalSeparator;

    /**
     * Callbacks to the keypad's owner. cancel closes it. adjustValue receives the value confirmed
     * with OK and returns the value actually applied. getCurrentValue supplies the value shown
     * when a unit is set. onUnitChanged reports a unit picked in the dialog. onBluetooth answers
     * the bluetooth key.
     */
    public interface CalculatorListener {
        void cancel();

        double adjustValue(double value);

        double getCurrentValue(boolean isDot);

        void onUnitChanged(Project.LayoutMode newUnit, boolean isNewDefault);

        void onBluetooth();
    }

    /**
     * Splits a trimmed string into a signed first operand, an operator, a signed second operand
     * and an optional trailing operator, using a four-state scan; it computes nothing. Signs go
     * into negative and are left out of the operand substrings, so "-3'6\"+2" gives first "3'6\""
     * with negative[0] set, operator '+' and second "2". A rejected character sets invalid and
     * stops the scan before the substrings are taken, so both operands stay null.
     */
    private static class ExpressionParser {
        private String firstOperand;
        private String secondOperand;
        private char operator;
        private boolean invalid;
        /**
         * Set when an operator is the very last character after a second operand. handleKey writes
         * the evaluated result and then appends this operator after it.
         */
        char pendingOperator;
        /**
         * Index 0 is the first operand and index 1 the second. A second minus before the same
         * operand makes the string invalid.
         */
        private boolean[] negative = new boolean[2];
        /**
         * Records whether each operand contained a foot mark or an inch mark. isAdditive reads
         * both arrays, and once an inch mark appears, any later ordinary character in that operand
         * is rejected.
         */
        boolean[] feet = new boolean[2];
        boolean[] inches = new boolean[2];

        private ExpressionParser(final String string) {
            // _idxS holds each operand's start index, where -1 means the operand never began.
            // _idxE holds the index of its last accepted character.
            int[]_idxS = new int[]{-1, -1};
            int[] _idxE = new int[2];
            boolean[] _dot = new boolean[2];
            boolean[] _slash = new boolean[2];
            boolean[] _space = new boolean[2];
            // The state only moves forward: before the first operand, inside it, after the
            // operator, then inside the second operand.
            int STA_INIT = 0, STA_FIRST = 1, STA_SECOND = 2, STA_EXTRA = 3;
            int state = STA_INIT;
            int which = 0;
            for (int i = 0; i < string.length(); i++) {
                char c = string.charAt(i);
                switch (state) {
                    // Before the first operand only signs are consumed. A unit mark, separator or
                    // multiplicative operator here has no number to attach to, so it is rejected.
                    case 0: // initial
                        switch (c) {
                            case '-':
                                if (negative[which]) {
                                    invalid = true;
                                    return;
                                }
                                negative[which] = true;
                                break;
                            case '+':
                                break;
                            case ' ':
                            case '"':
                            case '\'':
                            case '/':
                            case '\u00d7':
                            case '\u00f7':
                                invalid = true;
                                return;
                            // Falls through, so a leading decimal point starts the operand and
                            // counts as its single dot.
                            case '.':
                                _dot[which] = true;
                                // no break
                            default:
                                _idxE[which] = i;
                                _idxS[which] = i;
                                state = STA_FIRST;
                                break;
                        }
                        break;
                    case 1: // first operand
                        switch (c) {
                            // Within an operand, space, inch mark, foot mark, dot and slash may
                            // each appear once. testAndSet sets invalid on a second occurrence,
                            // and the early return leaves the parser invalid.
                            case ' ':
                                if (testAndSet(_space, which)) {
                                    return;
                                }
                                _idxE[which] = i;
                                break;
                            case '"':
                                if (testAndSet(inches, which)) {
                                    return;
                                }
                                _idxE[which] = i;
                                break;
                            case '\'':
                                if (testAndSet(feet, which)) {
                                    return;
                                }
                                _idxE[which] = i;
                                break;

                            case '.':
                                if (testAndSet(_dot, which)) {
                                    return;
                                }
                                _idxE[which] = i;
                                break;
                            case '/':
                                if (testAndSet(_slash, which)) {
                                    return;
                                }
                                _idxE[which] = i;
                                break;
                            // The first operator after the first operand ends it and moves the
                            // scan to the second operand.
                            case '+':
                            case '-':
                            case '\u00d7':
                            case '\u00f7':
                                operator = c;
                                state = STA_SECOND;
                                which = 1;
                                break;
                            default:
                                // Any other character after an inch mark is refused, so 5"3 is
                                // invalid while 5'3" is accepted.
                                if (inches[which]) {
                                    invalid = true;
                                    return;
                                }
                                _idxE[which] = i;
                                break;
                        }
                        break;

                    case 2: // second operand
                        switch (c) {
                            // Directly after the operator, only a minus sign or the start of a
                            // number is accepted.
                            case ' ':
                            case '"':
                            case '\'':
                            case '+':
                            case '/':
                            case '\u00d7':
                            case '\u00f7':
                                invalid = true;
                                return;
                            case '-':
                                // A minus directly after a minus operator is refused. So 5--3 is
                                // invalid, while 5+-3 or 5×-3 give a negative second operand.
                                if (operator == '-') {
                                    invalid = true;
                                    return;
                                }
                                if (negative[which]) {
                                    invalid = true;
                                    return;
                                }
                                negative[which] = true;
                                break;
                            case '.':
                                _dot[which] = true;
                                // no break
                            default:
                                _idxE[which] = i;
                                _idxS[which] = i;
                                state = STA_EXTRA;
                                break;
                        }
                        break;
                    case 3: // extra
                        switch (c) {
                            case ' ':
                                if (testAndSet(_space, which)) {
                                    return;
                                }
                                _idxE[which] = i;
                                break;
                            case '"':
                                if (testAndSet(inches, which)) {
                                    return;
                                }
                                _idxE[which] = i;
                                break;
                            case '\'':
                                if (testAndSet(feet, which)) {
                                    return;
                                }
                                _idxE[which] = i;
                                break;
                            case '.':
                                if (testAndSet(_dot, which)) {
                                    return;
                                }
                                _idxE[which] = i;
                                break;
                            case '/':
                                if (testAndSet(_slash, which)) {
                                    return;
                                }
                                _idxE[which] = i;
                                break;
                            // An operator after the second operand is accepted only as the last
                            // character, where it becomes pendingOperator. Anywhere else it would
                            // begin a third operand, so it is rejected.
                            case '+':
                            case '\u00d7':
                            case '\u00f7':
                            case '-':
                                if (i != string.length() - 1) {
                                    invalid = true;
                                    return;
                                }
                                pendingOperator = c;
                                break;
                            default:
                                if (inches[which]) {
                                    invalid = true;
                                    return;
                                }
                                _idxE[which] = i;
                                break;
                        }
                        break;
                }
            }
            // An operand that never started stays null. Otherwise the substring runs from its
            // start to its last accepted character, so a trailing operator is never included.
            firstOperand = _idxS[0] < 0 ? null : string.substring(_idxS[0], Math.min(_idxE[0] + 1, string.length()));
            secondOperand = _idxS[1] < 0 ? null : string.substring(_idxS[1], Math.min(_idxE[1] + 1, string.length()));
        }

        /**
         * Marks the flag for the given operand and reports whether it was already set. The result
         * is also stored in invalid, so a true result must end the scan.
         */
        private boolean testAndSet(final boolean[] possible, int which) {
            invalid = possible[which];
            possible[which] = true;
            return invalid;
        }

        /**
         * True only when an operator and two non-empty operands were found. For a lone number it
         * is false, and handleKey then uses the first operand alone.
         */
        public boolean isValid() {
            return operator != 0 && firstOperand != null && secondOperand != null && firstOperand.length() > 0 && secondOperand.length() > 0;
        }

        boolean isAdditive() {
            // False only for multiplication or division where both operands carry a foot or inch
            // mark, such as 3'×2'. Every other combination can be evaluated.
            return !(operator == '\u00d7' || operator == '\u00f7') || !(feet[0] || inches[0]) || !(feet[1] || inches[1]);
        }
    }

    /**
     * Linear search of OPERATORS. The zero character that means "no key" is not in the list, so it
     * returns false for it.
     */
    private static boolean isOperator(final char operator) {
        for (char op : OPERATORS) {
            if (op == operator) {
                return true;
            }
        }
        return false;
    }

    private final EditText inputField;
    private final CalculatorListener listener;
    private final Button unitsButton;
    private final Context context;
    private final Button featureButton;
    private final Button secondaryButton;
    /**
     * Minimum pixel width applied to every button, or -1 to keep the layout widths.
     */
    private final int minWidth;
    /**
     * Has no value until open calls setUnit. Formatting, parsing and the unit dialog all read it.
     */
    private Project.LayoutMode unit;
    private boolean fractionMode;
    /**
     * Together with allowNegative, decides whether OK accepts a zero or a negative result. Both
     * flags are set by open.
     */
    private boolean allowZero;
    private boolean allowNegative;

    /**
     * Finds each key by id in the given view and registers this object as its click listener. The
     * tag of each button is the string handleKey later receives.
     */
    public CalculatorKeypad(final Context context, final View view, final CalculatorListener listener,
            final boolean minimizeWidth) {
        this.context = context;
        this.listener = listener;
        inputField = (EditText) view.findViewById(R.id.editText);
        inputField.setFocusable(true);
        inputField.setCursorVisible(true);
        minWidth = minimizeWidth ? context.getResources().getDimensionPixelSize(R.dimen.unit_min_width) : -1;
        // The separator depends on the default locale, so in locales that use a comma the dot key
        // inserts a comma.
        final DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols();
        decimalSeparator = decimalFormatSymbols.getDecimalSeparator();
        setupButton(view, R.id.buttonSeven).setOnClickListener(this);
        setupButton(view, R.id.buttonEight).setOnClickListener(this);
        setupButton(view, R.id.buttonNine).setOnClickListener(this);
        setupButton(view, R.id.buttonFour).setOnClickListener(this);
        setupButton(view, R.id.buttonFive).setOnClickListener(this);
        setupButton(view, R.id.buttonSix).setOnClickListener(this);
        setupButton(view, R.id.buttonOne).setOnClickListener(this);
        setupButton(view, R.id.buttonTwo).setOnClickListener(this);
        setupButton(view, R.id.buttonThree).setOnClickListener(this);
        setupButton(view, R.id.buttonCancel).setOnClickListener(this);
        setupButton(view, R.id.buttonOk).setOnClickListener(this);
        setupButton(view, R.id.buttonZero).setOnClickListener(this);
        setupButton(view, R.id.buttonComma).setOnClickListener(this);
        setupButton(view, R.id.buttonDel).setOnClickListener(this);
        // The foot key is optional in the layout and is wired only when it is present.
        secondaryButton = setupButton(view, R.id.buttonFeet);
        if (secondaryButton != null) {
            secondaryButton.setOnClickListener(this);
        }
        featureButton = setupButton(view, R.id.buttonMul);
        featureButton.setOnClickListener(this);
        setupButton(view, R.id.buttonDiv).setOnClickListener(this);
        setupButton(view, R.id.buttonPlus).setOnClickListener(this);
        // bindButton skips ids the layout does not contain.
        bindButton(view, R.id.buttonMinus);
        bindButton(view, R.id.buttonEquals);
        ImageButton button = (ImageButton) view.findViewById(R.id.buttonBluetooth);
        if (button != null) {
            button.setOnClickListener(this);
            // The bluetooth key is hidden when the device reports no adapter.
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            button.setVisibility(adapter == null ? View.GONE : View.VISIBLE);
        }
        unitsButton = setupButton(view, R.id.buttonUnits);
        unitsButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Scans the unit key array backwards for the current unit's key. If nothing
                // matches, index ends at -1 and the dialog opens with no row checked.
                TypedArray values = context.getResources().obtainTypedArray(R.array.units_layout);
                int index = values.length() - 1;
                for (; index >= 0; --index) {
                    if (unit.key != null && unit.key.equals(values.getString(index))) {
                        break;
                    }
                }
                values.recycle();
                new AlertDialog.Builder(context).setTitle(R.string.units_title)
                        .setSingleChoiceItems(R.array.units_layout_labels, index, null)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The checked row is looked up by position in units_layout, while
                                // the rows shown come from units_layout_labels, so the two arrays
                                // must stay in the same order.
                                int selectedPosition = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
                                TypedArray values = context.getResources().obtainTypedArray(R.array.units_layout);
                                if (selectedPosition >= 0) {
                                    // Passing true makes setUnit notify the listener and store the
                                    // key as the preferred unit.
                                    setUnit(Project.LayoutMode.fromKey(values.getString(selectedPosition), false), true);
                                }
                                values.recycle();
                                dialog.dismiss();
                            }
                        }).setNegativeButton(android.R.string.cancel, null).show();
            }
        });
        // Tapping the field hides the system soft keyboard, since input comes from the keypad
        // buttons. Any failure while hiding it is ignored.
        inputField.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View view) {
                try {
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(inputField.getWindowToken(), 0);
                } catch (Exception ignored) {
                }
            }
        });
        // A long press selects the whole text instead of starting the default text-selection
        // handling.
        inputField.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(final View v) {
                selectAll();
                return true;
            }
        });
    }

    /**
     * Returns null when the view has no such id. Clearing the transformation method shows the
     * label text exactly as written.
     */
    private Button setupButton(final View view, final int buttontag) {
        Button button = (Button) view.findViewById(buttontag);
        if (button != null) {
            button.setTransformationMethod(null);
            if (minWidth > 0) {
                button.setMinimumWidth(minWidth);
                button.setMinWidth(minWidth);
            }
        }
        return button;
    }

    /**
     * Uses the unit's fraction formatting when fractionMode is set, and its plain formatting
     * otherwise.
     */
    private String format(final double number) {
        return fractionMode ? unit.formatFraction(number) : unit.format(number);
    }

    /**
     * Any parsing exception yields NaN. OK then reports the input as invalid.
     */
    private double parseNumber(final String string) {
        double result;
        try {
            result = RenderFrame.parse(string, unit);
        } catch (Exception e) {
            result = Double.NaN;
        }
        return result;
    }

    /**
     * Handles the 'i' and 'f' keys, which cycle the character left of the cursor through foot
     * mark, space and slash; every other key is returned unchanged. It returns the character to
     * insert, or zero when it has already replaced the previous character or no symbol is allowed.
     * Replacements are applied to both builder and the field text, so the later parse sees them.
     * With 'i' the foot mark is never allowed.
     */
    private static char resolveSymbol(char key, StringBuilder builder, Editable edit, int key_a) {
        if ('i' == key || 'f' == key) {
            boolean feetOk = key != 'f';
            boolean[] allowed = new boolean[]{!feetOk, true, true};
            // first 'parse'
            boolean haveNumber = false;
            // Scans back from the cursor to the nearest operator. Any digit counts as a number to
            // mark. A foot mark, space or slash already present rules that symbol out, except the
            // character just left of the cursor, which is the one that may be replaced.
            for (int i = key_a - 1; i >= 0; --i) {
                char c = builder.charAt(i);
                haveNumber |= Character.isDigit(c);
                if (c == '+' || c == '-' || c == '\u00d7' || c == '\u00f7') {
                    break;
                }
                if (i != (key_a - 1)) {
                    if (c == '\'') {
                        allowed[0] = false;
                    } else if (c == ' ') {
                        allowed[1] = false;
                    } else if (c == '/') {
                        allowed[2] = false;
                    }
                }
            }
            // With no digit before the cursor, no symbol is inserted.
            if (!haveNumber) { // there should be number before
                return (char) 0;
            }
            final char wheel[] = new char[]{'\'', ' ', '/'};
            // In one number a slash cannot come before a space, and a space cannot come before a
            // foot mark. Once a later symbol is used, the earlier ones are disallowed too.
            if (!allowed[2]) {
                allowed[1] = false;
            }
            if (!allowed[1]) {
                allowed[0] = false;
            }
            char prev = (char) 0;
            if (key_a > 0) {
                prev = builder.charAt(key_a - 1);
            }
            // find where we are now + cycle one further
            for (int i = 0; i < wheel.length; ++i) {
                if (wheel[i] == prev) {
                    for (int left = wheel.length; left > 0; --left) {
                        if (++i == wheel.length) {
                            i = 0;
                        }
                        if (allowed[i]) {
                            // have matching match
                            builder.replace(key_a - 1, key_a, String.valueOf(wheel[i]));
                            edit.replace(key_a - 1, key_a, String.valueOf(wheel[i]));
                            return (char) 0;
                        }
                    }
                    return (char) 0; // no other symbol allowed
                }
            }
            // When the cursor is not on a symbol, the first allowed symbol is returned for
            // insertion as a new character.
            for (int i = 0; i < wheel.length; ++i) {
                if (allowed[i]) {
                    return wheel[i];
                }
            }
            return (char) 0;
        }
        return key;
    }

    private void bindButton(final View view, final int buttontag) {
        Button button = setupButton(view, buttontag);
        if (button != null) {
            button.setOnClickListener(this);
        }
    }

    /**
     * Shows the foot and feature keys only for imperial units, and hides the units button in RAW
     * and ANGLE modes. It then redisplays the listener's current value in the new unit. Only when
     * reformat is true is the change reported to the listener and saved under the "units"
     * preference.
     */
    private void setUnit(Project.LayoutMode unit, boolean reformat) {
        this.unit = unit;
        if (secondaryButton != null) {
            secondaryButton.setVisibility(unit.imperial ? View.VISIBLE : View.INVISIBLE);
        }
        featureButton.setVisibility(unit.imperial ? View.VISIBLE : View.INVISIBLE);
        unitsButton.setVisibility(unit != Project.LayoutMode.RAW && unit != Project.LayoutMode.ANGLE ? View.VISIBLE : View.GONE);
        unitsButton.setText(unit.label);

        // setValue with false only writes the formatted value and does not submit it.
        double size = listener.getCurrentValue(true);
        this.setValue(size, false);
        this.inputField.setText(format(size));

        if (reformat) {
            listener.onUnitChanged(unit, true);
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
            editor.putString("units", unit.key);
            editor.apply();
        }
    }

    /**
     * Processes one key tag. Control tags act directly; any other tag becomes a character inserted
     * at the selection. The text, with that character included, is re-parsed on every key. An
     * operator typed at the end of a complete expression replaces the expression with its result
     * followed by the operator. For OK the value is computed, checked and passed to the listener.
     */
    public void handleKey(String tag) {
        int key_a = inputField.getSelectionStart();
        int key_e = inputField.getSelectionEnd();
        Editable text = inputField.getText();
        int action = 0; // 0 - write to screen 1 - apply and close
        char key = (char) 0;
        if ("cancel".equals(tag)) {
            action = 0;
            listener.cancel();
        } else if ("ok".equals(tag)) {
            action = 1;
        } else if (yxVz.jrHWMBBOpF.equals(tag)) {
            if (key_a != key_e && key_a < key_e) {
                text.replace(key_a, key_e, "");
            } else {
                if (key_a > 0) {
                    text.replace(key_a - 1, key_a, "");
                }
            }
        } else if ("bluetooth".equals(tag)) {
            listener.onBluetooth();

        } else if ("dot".equals(tag)) {
            key = decimalSeparator;
        } else if ("feet".equals(tag)) {
            key = '\'';
        } else if ("mul".equals(tag)) {
            key = '\u00d7';
        } else if ("div".equals(tag)) {
            key = '\u00f7';
        } else if (AppConstants.addOperation.equals(tag)) {
            key = '+';
        } else if ("sub".equals(tag)) {
            key = '-';
        } else {
            // Every tag not matched above contributes its first character, which is how digits and
            // the 'i' and 'f' tags are passed on.
            key = tag.charAt(0);
        }

        // The character is first inserted into a copy so the resulting string can be checked. The
        // field is changed only at the end, and only if parsing succeeds, apart from the in-place
        // replacement resolveSymbol may make.
        StringBuilder builder = new StringBuilder(inputField.getText().toString());
        if (key != (char) 0) {
            // An end index before the start collapses to the start, so the replaced range is never
            // negative.
            if (key_e < key_a) {
                key_e = key_a;
            }
            if (key_a > builder.length()) {
                key_a = builder.length();
            }
            key = resolveSymbol(key, builder, text, key_a);
            if (key != (char) 0) {
                if (key_a >= builder.length()) {
                    builder.append(key);
                } else {
                    builder.replace(key_a, key_e, String.valueOf(key));
                }
            }
        }
        // now parse
        String _string = builder.toString().trim();
        // The degree sign is dropped and the locale separator becomes '.', so the parser and
        // RenderFrame.parse always see '.' as the decimal point.
        _string = _string.replaceAll("\u00b0", "");
        _string = _string.replace(decimalSeparator, '.');
        ExpressionParser parser = new ExpressionParser(_string);
        // An invalid string silently drops the typed key. Only OK reports it.
        if (parser.invalid) {
            // invalid string
            if (action == 1) {
                Toast.makeText(context, R.string.input_invalid, Toast.LENGTH_LONG).show();
            }
        } else {
            double value = 0;
            // Evaluation happens on OK, or when the key is an operator and the cursor is at the
            // end. The field length checked here is the length before the key is inserted.
            if ((action == 1) || (key_a == inputField.length() && isOperator(key))) {
                if (!parser.isValid()) {
                    if (action == 1) {
                        // Without a full expression, OK uses the first operand alone, so "-2.5"
                        // gives -2.5.
                        value = parseNumber(parser.firstOperand) * (parser.negative[0] ? -1 : 1);
                    }
                } else if (!parser.isAdditive()) {
                    // Foot or inch values on both sides of × or ÷ are refused with a message, and
                    // the key is dropped.
                    Toast.makeText(context, R.string.input_invalid_operation, Toast.LENGTH_LONG).show();
                    action = (char) 0;
                    key = (char) 0;
                } else {
                    // apply # 1 to 2
                    double val1 = parseNumber(parser.firstOperand) * (parser.negative[0] ? -1 : 1);
                    double val2 = parseNumber(parser.secondOperand) * (parser.negative[1] ? -1 : 1);
                    switch (parser.operator) {
                        case '-':
                            value = val1 - val2;
                            break;
                        case '+':
                            value = val1 + val2;
                            break;
                        case '\u00f7':
                            // Both products and quotients are scaled once by unit.scale. With
                            // scale 100, 200×300 gives 200·300/100 = 600, and 600÷300 gives
                            // 600/(300/100) = 200.
                            value = val1 / (val2 / unit.scale);
                            break;
                        case '\u00d7':
                            value = val1 * val2 / unit.scale;
                            break;
                    }
                    if (action == 0 && !Double.isNaN(value)) {
                        text.replace(0, text.length(), format(value));
                        // pendingOperator is the operator just typed at the end of the string.
                        // Appending it lets the user keep chaining operations.
                        text.replace(text.length(), text.length(), String.valueOf(parser.pendingOperator));
                    }
                    key = (char) 0; // no key was added
                }
            } else {
                if (action == 1) {
                    value = parseNumber(parser.firstOperand) * (parser.negative[0] ? -1 : 1);
                }
            }
            if (action == 1) {
                // apply and close
                if (Double.isNaN(value)) {
                    Toast.makeText(context, R.string.input_invalid, Toast.LENGTH_LONG).show();
                } else if ((value < 0 && !allowNegative) || (value == 0 && !allowZero)) {
                    Toast.makeText(context, R.string.input_not_allowed, Toast.LENGTH_LONG).show();
                } else {
                    double adjusted = listener.adjustValue(value);
                    // The listener's result is capped at 100000.
                    if (adjusted > 100000.0) {
                        adjusted = 100000.0;
                    }
                    String newString = format(adjusted);
                    // If the listener kept the value, either within MathUtil.isZero or with the
                    // same formatted text, the keypad closes through cancel. Otherwise the changed
                    // value is shown selected with a notice, and the keypad stays open.
                    if (MathUtil.isZero(adjusted - value) || format(value).equals(newString)) {
                        listener.cancel();
                    } else {
                        // the listener changed the value, show the result
                        inputField.setText(newString);
                        inputField.setSelection(0, newString.length());
                        Toast.makeText(context, R.string.input_trimmed, Toast.LENGTH_LONG).show();
                    }
                }
            }
            // Finally the typed character goes into the field, replacing the selection or appended
            // at the end.
            if (key != (char) 0) {
                if (key_a >= text.length()) {
                    text.append(key);
                } else {
                    text.replace(key_a, key_e, String.valueOf(key));
                }
                // After a selection is replaced, the cursor is placed just after the new
                // character.
                if (key_a != key_e) {
                    inputField.setSelection(key_a + 1);
                }
            }
        }
    }

    @Override
    public void onClick(final View view) {
        // Every button wired to this listener must carry a tag, because the tag string selects the
        // action.
        handleKey(view.getTag().toString());
    }

    private void selectAll() {
        try {
            // Exceptions are swallowed because the field may no longer be attached when this runs.
            inputField.setSelection(0, inputField.getText().length());
        } catch (RuntimeException ignored) {
            // sth like Trying to access selection of removed object
        }
    }

    /**
     * With andCancel true, the value is submitted at once as if OK were pressed, going through the
     * same checks and listener adjustment.
     */
    public void setValue(double use, boolean andCancel) {
        inputField.setText(format(use));
        if (andCancel) {
            handleKey("ok");
        }
    }

    /**
     * Must run before keys are handled. setUnit with false fills the field with the listener's
     * current value without saving a preference. The whole text is then selected, so the first
     * digit typed replaces it.
     */
    public void open(final Project.LayoutMode mode, final boolean fractions, final boolean zeroAllowed, final boolean negativeAllowed) {
        this.fractionMode = fractions;
        allowZero = zeroAllowed;
        allowNegative = negativeAllowed;
        setUnit(mode, false);
        try {
            inputField.requestFocus();
        } catch (Exception ignored) {
        }
        selectAll();
    }
}
