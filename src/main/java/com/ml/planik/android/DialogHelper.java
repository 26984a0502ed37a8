/*
 * Builds the app's modal dialogs in response to GameListener requests: numeric entry through a
 * calculator keypad, a color-tagged item picker, multi- and single-choice lists, room name entry,
 * a hatch pattern picker, a furniture arrange dialog and a yes/no confirmation. Each dialog
 * returns its outcome asynchronously through the Callback or ResultCallback passed in, from its
 * button listeners. Every instance method builds its views, inflaters and resource lookups from
 * the activity field, so setActivity must run before any of them. The arrange dialog reuses
 * onTextRequest to edit its per-axis offsets. Static helpers show the soft keyboard and filter
 * percent input to 1..100.
 */
package com.ml.planik.android;

import app.math.MathUtil;
import app.math.StringUtils;

import app.helpers.RangeInputFilter;
import app.helpers.ShowKeyboardTask;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ml.planik.android.activity.plan.CalculatorKeypad;
import com.ml.planik.android.activity.plan.PlanMieszkaniaActivity;
import com.ml.planik.android.picker.PickerDialog;
import com.ml.planik.android.picker.PickerItem;

import annotation.AppSettings;
import annotation.BoundingBox;

import app.backup.ConfirmDialogBuilder;

import app.collision.HatchStyle;
import app.collision.Level;
import app.collision.Polyline;
import app.collision.Project;

import app.drawing.GameListener;

import app.furniture.Furniture;

import app.label.RoomType;

import colors.ColorDialogs;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Various dialogs used in the application. */
public class DialogHelper implements GameListener {
    
    /**
     * Host context for every instance dialog, inflater and resource lookup; it is unset until
     * setActivity is called.
     */
    private Activity activity;

    /** Show keyboard helper. */
    public static void showKeyboard(Context context, final EditText editText) {
        // Asks for the keyboard at once; showKeyboardDelayed sends the same request 100 ms later
        // instead.
        showSoftInput(context, editText);
    }


    /**
     * Matches the InputFilter.filter signature, so an InputFilter can delegate to it directly; the
     * rules are in filterPercent.
     */
    public static CharSequence filterPercentInput(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        return filterPercent(source, start, end, dest, dstart, dend);
    }

    /**
     * Turns a dotted key into a string resource name by replacing dots with underscores, e.g.
     * "a.b" becomes "a_b". getIdentifier returns 0 when no such resource exists in the app
     * package, and the raw key is then shown instead.
     */
    private String resolveLabel(String key) {
        Resources r = this.activity.getResources();
        int resId = r.getIdentifier(key.replace('.', '_'), "string", PlanMieszkaniaActivity.packageName);
        if (resId > 0) {
            return r.getString(resId);
        } else {
            return key;
        }
    }
    /**
     * Rebuilds the text the field would hold after the edit (text before dstart, the inserted
     * source range, text after dend) and parses it. For example, typing "0" into "5" gives "50",
     * which is accepted by returning null. Typing "0" into "100" gives "1000", which is rejected:
     * returning "" drops the inserted characters. A result that does not parse, such as "", is
     * also rejected. Since "" replaces only the inserted text, a deletion still goes through even
     * if it leaves "0" or an empty field.
     */
    private static CharSequence filterPercent(CharSequence source,
                                              int start, int end, Spanned dest, int dstart, int dend) {
        try {
            int value = Integer.parseInt(dest.subSequence(0, dstart)
                    + source.subSequence(start, end).toString()
                    + dest.subSequence(dend, dest.length()));
            if (value < 1 || value > 100) {
                // Invalid value.
                return "";
            }
        } catch (Exception e) {
            // Not a number.
            return "";
        }
        // Return null to keep source value.
        return null;
    }

    /**
     * getSystemService may return null, and the request is then silently skipped.
     */
    private static void showSoftInput(Context context, final EditText editText) {
        InputMethodManager inputMethodManager = (InputMethodManager)(context.getSystemService(Context.INPUT_METHOD_SERVICE));
        if (inputMethodManager != null) {
            inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * new Handler() binds to the calling thread's Looper, so this must run on a thread that has
     * one, such as the UI thread. The 100 ms delay gives the field time to be laid out and focused
     * before the keyboard is requested.
     */
    public static void showKeyboardDelayed(final Context context, final EditText editText) {
        new Handler().postDelayed(new ShowKeyboardTask(context, editText), 100);
    }

    /**
     * The keypad reports each value it computes through adjustValue and reads the current value
     * back through getCurrentValue. The dialog itself shows only the inflated keypad view. Cancel
     * has a null listener, so the callback hears nothing when the input is abandoned.
     */
    @Override
    public void onTextRequest(String title, Double defaultValue, Project.LayoutMode layoutMode, final Callback callback) {
        final View view = LayoutInflater.from(this.activity).inflate(R.layout.dialog_input, null);

        // A one-element array, so the anonymous listener can both read and overwrite the value; it
        // starts at defaultValue, or 0 when that is null.
        final double[] value = {0};
        if (defaultValue != null) {
            value[0] = defaultValue;
        }
        final CalculatorKeypad keypad = new CalculatorKeypad(this.activity, view, new CalculatorKeypad.CalculatorListener() {
            @Override
            public double adjustValue(double d) {
                return value[0] = d;
            }

            // Returns the same stored value whichever way the keypad is stepping.
            @Override
            public double getCurrentValue(boolean increasing) {
                return value[0];
            }

            // Cancel, Bluetooth and unit-change events are ignored here; a unit change does not
            // convert the stored value.
            @Override
            public void cancel() {
            }

            @Override
            public void onBluetooth() {
            }

            @Override
            public void onUnitChanged(Project.LayoutMode m, boolean isPolygon) {
            }
        }, false);

        keypad.open(layoutMode, false, false, false);

        new AlertDialog.Builder(this.activity)
            .setTitle(title)
            .setView(view)
            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The "ok" key goes to the keypad before value[0] is read, so anything the
                    // keypad stores through adjustValue during that call is included in the
                    // result.
                    keypad.handleKey("ok");
                    callback.onResult(value[0]);
                }
            })
            .setNegativeButton(android.R.string.cancel, null)
            .show();
    }

    /**
     * The adapter's own list stays empty: getItem and getCount read ids directly, and
     * super.getView still inflates the standard row. Only the Cancel button reports onCancel;
     * closing the dialog another way reports nothing.
     */
    @Override
    public void showItemPicker(final int[] ids, final Polyline p, final Callback callback) {
        ArrayAdapter<Integer> aa = new ArrayAdapter<Integer>(this.activity, android.R.layout.select_dialog_item, android.R.id.text1) {
            @Override
            public Integer getItem(int position) {
                return ids[position];
            }

            @Override
            public int getCount() {
                return ids.length;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView labelView = (TextView) view.findViewById(android.R.id.text1);
                // Each row gets a color swatch for the polyline point that the id maps to, sized
                // by room_name_indicator_size.
                Drawable d = ColorDialogs.createDrawable(activity, p.getPointIndex(ids[position]));
                int size = activity.getResources().getDimensionPixelSize(R.dimen.room_name_indicator_size);
                d.setBounds(0, 0, size, size);
                labelView.setCompoundDrawables(d, null, null, null);
                String name = p.getPointName(ids[position]);
                // A point without a name gets a generic label: the start label for the first row
                // and the end label for every later row.
                if (name == null) {
                    name = activity.getResources().getString(position == 0 ? R.string.room_nick_auto_start : R.string.room_nick_auto_end);
                }
                labelView.setText(name);
                // Converts 10 dp to pixels with rounding, e.g. density 2.75 gives 27.5 + 0.5,
                // which truncates to 28 px.
                labelView.setCompoundDrawablePadding((int) (10 * activity.getResources().getDisplayMetrics().density + 0.5f));
                return view;
            }
        };
        new AlertDialog.Builder(this.activity)
                .setTitle(R.string.colorpick_title)
                .setAdapter(aa, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int index) {
                        // The callback receives the id stored at the tapped position, not the
                        // position itself.
                        callback.onResult(ids[index]);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        callback.onCancel();
                        arg0.dismiss();
                    }
                })
                .show();
    }

    /**
     * types must hold Strings, because it is copied into a String[]. The local checked array
     * tracks each tap, and OK reports exactly the checked entries, so an empty list yields an
     * empty set.
     */
    @Override
    public void showMultiChoice(String title, final List types, final Callback callback) {
        final boolean[] checked = new boolean[types.size()];
        // The local array and the dialog's initial checked items must agree. With a single entry,
        // both start checked, so OK without any tap still returns that entry; longer lists start
        // with nothing checked.
        if (types.size() == 1) {
            // Preselect single choice item.
            checked[0] = true;
        }
        new AlertDialog.Builder(this.activity)
            .setTitle(title)
            .setMultiChoiceItems((CharSequence[]) types.toArray(new String[types.size()]), types.size() == 1 ? new boolean[] {true} : null, new DialogInterface.OnMultiChoiceClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                    checked[which] = isChecked;
                }
            })
            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The result is a set, so two equal labels collapse into one entry, and the
                    // list order is not kept.
                    Set<String> response = new HashSet<>();
                    for (int i = 0, l = types.size(); i < l; ++i) {
                        if (checked[i]) {
                            response.add((String) types.get(i));
                        }
                    }
                    callback.onResult(response);
                }
            })
            .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    callback.onCancel();
                }
            })
            .show();
    }

    /**
     * When selectAll is set and the default is not blank, the ROOMNAME key token is selected if
     * the default contains it, so typing replaces just that token. For example, a token of length
     * 6 at index 4 selects 4..10. Otherwise the whole text is selected. The title is the raw key
     * in db mode, or else the resolved "command_<key>_title" label. The callback may be null, in
     * which case all outcomes are dropped.
     */
    @Override
    public void showRoomNameDialog(boolean titleDbmode, final String key, String defaultValue, int type, TypedEntry[] recommendations, final Callback callback, boolean selectAll) {
        final View view = View.inflate(this.activity, R.layout.roomname_dialog, null);
        RoomNamePreference.setupView(this.activity, view, type, defaultValue, recommendations);
        final AutoCompleteTextView input = view.findViewById(R.id.textfield);
        if (selectAll && !MathUtil.isBlank(defaultValue)) {
            int ri = defaultValue.indexOf(RoomType.ItemKind.ROOMNAME.key);
            if (ri >= 0) {
                input.setSelection(ri, ri + RoomType.ItemKind.ROOMNAME.key.length());
            }  else {
                input.selectAll();
            }
        }

        
        AlertDialog.Builder b = new AlertDialog.Builder(this.activity).setTitle(titleDbmode ? key : resolveLabel("command_" + key + "_title"))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (callback != null) {
                            // The entered text is normalized by StringUtils before it is returned.
                            callback.onResult(StringUtils.normalize(input.getText().toString()));
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (callback != null) {
                            callback.onCancel();
                        }
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (callback != null) {
                            callback.onCancel();
                        }
                    }
                })
                .setView(view);
        // A help button that opens the dynamic label page appears only when there are
        // recommendations to explain.
        if (recommendations != null && recommendations.length > 0) {
            b.setNeutralButton(R.string.roomname_help_button_label, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    activity.startActivity(new Intent(activity, HelpActivity.class).putExtra("page", "dynamiclabel.html"));
                }
            });
        }
        // The dialog is created, not shown, so RoomNamePreference.setupDialog can configure it
        // together with the input before show().
        AlertDialog ad = b.create();

        RoomNamePreference.setupDialog(ad, input);

        ad.show();
    }



    /**
     * PickerDialog asks for the item count and one view per index, then routes selections through
     * the listener built by createListener. A pick reports the pattern and dismisses the dialog,
     * and a cancel reports onCancel. The current item is marked by reference equality with
     * currentItem, not by equals.
     */
    @Override
    public void showPatternPicker(final HatchStyle[] patterns, final HatchStyle currentItem, final Callback callback) {
        new PickerDialog() {

            @Override
            protected PickerItem.PickerItemListener createListener(final AlertDialog dialog) {
                return new PickerItem.PickerItemListener() {
                    @Override
                    public void onSelected(Object item) {
                        HatchStyle selected = (HatchStyle) item;
                        select(selected);
                    }

                    public void select(HatchStyle p) {
                        callback.onResult(p);
                        dialog.dismiss();
                    }
                };
            }

            @Override
            protected int getItemCount() {
                return patterns.length;
            }

            @Override
            protected void onCancelled() {
                callback.onCancel();
            }

            @Override
            protected View createItemView(int index, int size, PickerItem.PickerItemListener pickerItemListener) {
                final HatchStyle pattern = patterns[index];
                return new PickerItem(DialogHelper.this.activity, pattern, pattern == currentItem, pickerItemListener) {

                    // Previews are size x size. A bordered or unfilled pattern gets a one-pixel
                    // black outline. A bordered pattern also has its asset image tiled at half
                    // scale through a color filter inside that outline, inset by one pixel. Any
                    // other pattern is drawn as a solid black square. Any exception, such as a
                    // missing asset, is printed, and no drawable is set.
                    protected void drawPreview(HatchStyle item) {
                        Bitmap b = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
                        try {
                            Paint p = new Paint();
                            Canvas c = new Canvas(b);
                            p.setColor(0xFF000000);
                            if (pattern.bordered || !pattern.filled) {
                                p.setStyle(Paint.Style.STROKE);
                                c.drawRect(0, 0, b.getWidth() - 1, b.getHeight() - 1, p);
                                
                                if (pattern.bordered) {
                                    Bitmap ips;
                                    try (InputStream in = DialogHelper.this.activity.getAssets().open(pattern.imageFile)) {
                                        ips = BitmapFactory.decodeStream(in);
                                    }
                                    BitmapShader bs = new BitmapShader(ips, BitmapShader.TileMode.REPEAT, BitmapShader.TileMode.REPEAT);
                                    Matrix m = new Matrix();
                                    m.setScale(0.5f, 0.5f);
                                    bs.setLocalMatrix(m);
                                    p.setShader(bs);
                                    p.setStyle(Paint.Style.FILL);
    
                                    ColorMatrix cm = new ColorMatrix();
                                    cm.setSaturation(0.0f);
                                    cm.setScale(1.0f, 0.0f, 0.0f, 1.0f);
                                    p.setColorFilter(new ColorMatrixColorFilter(cm));
    
    
                                    c.drawRect(1, 1, b.getWidth() - 2, b.getHeight() - 2, p);
                                }
                            } else {
                                p.setStyle(Paint.Style.FILL);
                                c.drawRect(0, 0, b.getWidth() - 1, b.getHeight() - 1, p);
                            }
                            imageView.setImageDrawable(new BitmapDrawable(DialogHelper.this.activity.getResources(), b));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // Each time the picker sets a value, the preview bitmap is drawn again.
                    @Override
                    protected void setValue(Object item) {
                        drawPreview((HatchStyle) item);
                    }
                };
            }
        }.show(this.activity, R.string.select_hatch_pattern_title);
    }

    /**
     * Level choices are a reversed copy of the project's levels, so the spinner position indexes
     * that same copy when the result is built. The current level is preselected and shown bold in
     * the dropdown. The bold entry stays on the current level and does not follow later picks.
     * Counts along x, y and z start as "1", "" and "". Each offset starts as the object's size on
     * that axis plus 10, e.g. a width of 80 gives an x offset of 90.
     */
    @Override
    public void showShiftDialog(Project project, Furniture f, final Callback callback) {
        final BoundingBox bb = f.bounds;

        View shiftDialogView = LayoutInflater.from(this.activity).inflate(R.layout.furniture_arrange, null);
        final Spinner levelSpinner = shiftDialogView.findViewById(R.id.furniture_arrange_level);
        final int[] selectedLevelIndex = {-1};
        // Bolds only the entry whose index equals selectedLevelIndex, which is fixed after the
        // loop below.
        ArrayAdapter<String> levelAdapter = new ArrayAdapter<String>(this.activity, android.R.layout.simple_spinner_dropdown_item) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                CheckedTextView ctv = (CheckedTextView) super.getDropDownView(position, convertView, parent);
                ctv.setTypeface(null, selectedLevelIndex[0] == position ? Typeface.BOLD : Typeface.NORMAL);
                return ctv;
            }
        };
        final List<Level> levels = new ArrayList<>(project.getLevels());
        Collections.reverse(levels);
        int currentLevelIndex = -1;
        int ix = 0;
        for (Level l : levels) {
            levelAdapter.add(l.getDescription() == null ? "" : l.getDescription());
            if (l.isCurrent()) {
                currentLevelIndex = ix;
                selectedLevelIndex[0] = ix;
            }
            ++ix;
        }
        levelSpinner.setAdapter(levelAdapter);
        // When no level is current, the spinner keeps its default first entry.
        if (currentLevelIndex != -1) {
            levelSpinner.setSelection(currentLevelIndex);
        }

        InputFilter[] filter = new InputFilter[]{new RangeInputFilter()};
        final EditText xInput = shiftDialogView.findViewById(R.id.furniture_arrange_x);
        xInput.setFilters(filter);
        final EditText yInput = shiftDialogView.findViewById(R.id.furniture_arrange_y);
        yInput.setFilters(filter);
        final EditText zInput = shiftDialogView.findViewById(R.id.furniture_arrange_z);
        zInput.setFilters(filter);
        xInput.setText("1");
        yInput.setText("");
        zInput.setText("");
        ((TextView)shiftDialogView.findViewById(R.id.furniture_arrange_x_size)).setText(AppSettings.layoutMode.formatLength(bb.getWidth(), true));
        ((TextView)shiftDialogView.findViewById(R.id.furniture_arrange_y_size)).setText(AppSettings.layoutMode.formatLength(bb.getHeight(), true));
        ((TextView)shiftDialogView.findViewById(R.id.furniture_arrange_z_size)).setText(AppSettings.layoutMode.formatLength(f.getTop() - f.getBottom(), true));

        final CheckBox cb = shiftDialogView.findViewById(R.id.furniture_arrange_global);
        final double[] offsets = {bb.getWidth() + 10, bb.getHeight() + 10, f.getTop() - f.getBottom() + 10};
        final Button[] offsetButtons = { shiftDialogView.findViewById(R.id.furniture_arrange_x_offset), shiftDialogView.findViewById(R.id.furniture_arrange_y_offset), shiftDialogView.findViewById(R.id.furniture_arrange_z_offset) };
        // The view tag carries the axis (0 = x, 1 = y, 2 = z). The offset prompt reuses
        // onTextRequest, and a result overwrites offsets[axis] and relabels its button; a cancel
        // leaves both as they were.
        View.OnClickListener offsetChanger = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int axis = (Integer) v.getTag();
                onTextRequest("offset", offsets[axis], AppSettings.layoutMode, new Callback() {
                    @Override
                    public void onResult(Object param) {
                        applyOffset((Double) param);
                    }

                    @Override
                    public void onCancel() {
                    }

                    void applyOffset(Double value) {
                        offsets[axis] = value;
                        offsetButtons[axis].setText(AppSettings.layoutMode.formatLength(value, true));
                    }
                });
            }
        };
        for (int i = 0; i < 3; ++i) {
            offsetButtons[i].setTag(i);
            offsetButtons[i].setText(AppSettings.layoutMode.formatLength(offsets[i], true));
            offsetButtons[i].setOnClickListener(offsetChanger);
        }

        DialogInterface.OnClickListener listener;
        listener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                int x = MathUtil.parseInt(xInput.getText().toString());
                int y = MathUtil.parseInt(yInput.getText().toString());
                int z = MathUtil.parseInt(zInput.getText().toString());
                // All counts at zero means there is nothing to arrange, so this counts as a
                // cancel. Otherwise the grid size is (x+1)(y+1)(z+1): 9, 9, 9 gives exactly 1000
                // and is accepted, while 10, 9, 9 gives 1100 and only shows a toast.
                if (x == 0 && y == 0 && z == 0) {
                    dialog.dismiss();
                    callback.onCancel();
                } else if ((x + 1) * (y + 1) * (z + 1) > 1000) {
                    Toast.makeText(activity, R.string.too_many_items, Toast.LENGTH_LONG).show();
                } else {
                    // The offsets array passed here is the same array the offset buttons edit,
                    // holding the latest values entered.
                    callback.onResult(new CubeState(levels.get(levelSpinner.getSelectedItemPosition()), new int[] {x, y, z}, offsets, cb.isChecked()));
                    dialog.dismiss();
                }
            }
        };

        // Create dialog
        new ConfirmDialogBuilder(this.activity).setView(shiftDialogView)
            .setPositiveButton(R.string.action_bar_items_arrange, listener)
            .setNegativeButton(android.R.string.cancel, null)
            .show();
    }

    /**
     * Uses a title resolved from the "command_<key>_title" resource, never the raw key.
     */
    @Override
    public void showRoomNameDialogDefault(String key, String defaultValue, int type, TypedEntry[] recommendations, final Callback callback, boolean selectAll) {
        showRoomNameDialog(false, key, defaultValue, type, recommendations, callback, selectAll);
    }

    /**
     * Lists the levels in reversed order, with the current level checked at first, or the first
     * entry when none is current. Each tap moves the index, and the arrange button returns the
     * level at that index. Cancel has a null listener, so the callback is not notified.
     */
    @Override
    public void showSingleChoice(Project p, final ResultCallback callback) {
        ArrayAdapter<String> levelAdapter = new ArrayAdapter<String>(this.activity, android.R.layout.select_dialog_singlechoice);
        final List<Level> levels = new ArrayList<Level>(p.getLevels());
        Collections.reverse(levels);
        final int[] currentLevelIndex = new int[] {0};
        int ix = 0;
        for (Level l : levels) {
            levelAdapter.add(l.getDescription() == null ? "" : l.getDescription());
            if (l.isCurrent()) {
                currentLevelIndex[0] = ix;
            }
            ++ix;
        }
        new AlertDialog.Builder(this.activity).setTitle(R.string.furniture_window_bulk)
                .setSingleChoiceItems(levelAdapter, currentLevelIndex[0], new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        currentLevelIndex[0] = which;
                    }
                })
                .setPositiveButton(R.string.action_bar_items_arrange, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onResult(levels.get(currentLevelIndex[0]));
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * The title id is shown as the dialog message, and there is no title. The buttons report TRUE
     * or FALSE, while closing the dialog another way reports nothing.
     */
    @Override
    public void showConfirm(int title, int positiveButton, int negativeButton, final Callback callback) {
        new AlertDialog.Builder(this.activity)
            .setMessage(title)
            .setPositiveButton(positiveButton, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    callback.onResult(Boolean.TRUE);
                }
            })
            .setNegativeButton(negativeButton, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    callback.onResult(Boolean.FALSE);
                }
            })
            .show();
    }

    /**
     * Later dialogs use the new activity; dialogs already shown keep the context they were built
     * with.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }
}
