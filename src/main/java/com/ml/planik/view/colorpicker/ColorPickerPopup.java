/*
 * Hosts an HSV color picker, either in a popup anchored to a view or, with no anchor, as a page
 * layout returned by getView. It builds the HsvPicker, which calls back into bindPads to attach
 * its pads to the two PaletteViews and into toRgb to convert colors. Copy puts the current color
 * on the clipboard as hex. Paste reads hex or Munsell text back, notifies the listener and moves
 * the picker. Popup state lives only in the popup field, set in show and cleared in onDismiss.
 */
package com.ml.planik.view.colorpicker;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.Toast;

import app.math.ColorUtils;

import com.ml.planik.R;

public class ColorPickerPopup implements PopupWindow.OnDismissListener, HsvPicker.PadBinder {

    private final Context context;
    private final HsvPicker hsvPicker;
    /**
     * Scratch HSV array reused by clipboard parsing and setColor.
     */
    private final float[] hsv = new float[3];
    private final View contentView;
    private final HsvPicker.SelectionListener listener;
    private final View anchor;

    private final Button pasteButton;

    private PopupWindow popup;

    public ColorPickerPopup(Context context, View anchor, HsvPicker.SelectionListener listener) {
        this.context = context;
        this.anchor = anchor;

        // A null anchor selects the page layout instead of the popup layout.
        contentView = View.inflate(context, anchor == null ? R.layout.color_picker_page : R.layout.color_picker_popup, null);

        final Resources res = context.getResources();
        int padSize = res.getDimensionPixelSize(R.dimen.color_picker_pad);

        hsvPicker = new HsvPicker(this, padSize, listener);
        this.listener = listener;
        Button copy = contentView.findViewById(R.id.copy_button);
        copy.setVisibility(View.VISIBLE);
        copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // toHexString drops leading zeros, so green copies as ff00; readClipboardColor
                // reads that back as 0x00ff00.
                final String rgb = Integer.toHexString(toRgb(hsvPicker.getHsv()) & 0xffffff);
                if(copyToClipboard(rgb)) {
                    pasteButton.setVisibility(View.VISIBLE);
                    Toast.makeText(context, R.string.color_copied, Toast.LENGTH_SHORT).show();
                }
                else {
                    Toast.makeText(context, R.string.copying_failed, Toast.LENGTH_SHORT).show();
                }
            }
        });

        pasteButton = contentView.findViewById(R.id.paste_button);
        pasteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int color = readClipboardColor();
                if (color != -1) {
                    // The listener hears the pasted color first, then the picker moves to it;
                    // setHsv itself notifies no one.
                    listener.onColorSelected(color);
                    setColor(color);
                }
            }
        });
    }


    /**
     * Returns a 24-bit RGB, or -1 when nothing usable is found; every result is masked to
     * 0xffffff, so -1 cannot be a real color. Munsell notation is tried first, then hex with an
     * optional # and at most six digits. For example, #1a2b3c4d gives 0x1a2b3c and abc gives
     * 0x000abc.
     */
    private int readClipboardColor() {
        final CharSequence text = readClipboardText();
        if(text == null || text.length() < 1)
            return -1;
        String colorText = text.toString().trim();
        if(colorText.length() <= 0)
            return -1;
        if(ColorUtils.parseMunsell(colorText, hsv))
            return toRgb(hsv);
        if(colorText.charAt(0) == '#')
            colorText = colorText.substring(1);
        if(colorText.length() > 6) {
            colorText = colorText.substring(0, 6);
        }
        if(colorText.length() < 1)
            return -1;
        for(int i=0; i < colorText.length(); i++)
            if (Character.digit(colorText.charAt(i), 16) == -1)
                return -1;
        return Integer.parseInt(colorText, 16)&0xffffff;
    }

    /**
     * Only plain text or HTML clips are read, and only their first item; any exception yields
     * null.
     */
    private CharSequence readClipboardText() {
        try {
            ClipboardManager clipboardManager =
                    (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
            if(clipboardManager != null && clipboardManager.hasPrimaryClip()) {
                ClipDescription description = clipboardManager.getPrimaryClipDescription();
                if(description != null && (
                        description.hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN) ||
                        description.hasMimeType(ClipDescription.MIMETYPE_TEXT_HTML))) {
                    final ClipData clipData = clipboardManager.getPrimaryClip();
                    if(clipData != null && clipData.getItemCount() >= 1) {
                        final ClipData.Item clipedEntry = clipData.getItemAt(0);
                        return clipedEntry.getText();
                    }
                }
            }
        }
        catch(Exception x) {
            // clipboard not readable: treat as empty
        }
        return null;
    }

    /**
     * Returns false when the clipboard service is missing or writing throws.
     */
    private boolean copyToClipboard(String text) {
        try {
            ClipboardManager clipboardManager =
                    (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("Color", text);

            if(clipboardManager != null) {
                clipboardManager.setPrimaryClip(clip);
                return true;
            }
        }
        catch(Exception x) {
            // clipboard not writable: report failure
        }
        return false;
    }


    @Override
    public int toRgb(float[] hsv) {
        return Color.HSVToColor(hsv)&0xffffff;
    }

    @Override
    public void bindPads(ColorPad huePad, ColorPad svPad) {
        PaletteView hueView = contentView.findViewById(R.id.palette_hue);
        PaletteView svView = contentView.findViewById(R.id.palette_sv);

        hueView.setBox(huePad);
        svView.setBox(svPad);
    }

    /**
     * HsvPicker has already called the SelectionListener before this runs.
     */
    @Override
    public void onColorChanged(int color) {
        // nop
    }

    public View getView() {
        refreshPasteButton();
        return contentView;
    }

    public void dismiss() {
        if(popup != null) {
            popup.dismiss();
        }
    }

    /**
     * True from show until the popup reports dismissal.
     */
    public boolean isShowing() {
        return popup != null;
    }

    public void refreshPasteButton() {
        // Runs in page mode or while the popup exists; otherwise the button keeps its state.
        if(popup != null || anchor == null) {
            // the paste button is shown only when the clipboard holds a color
            pasteButton.setVisibility(readClipboardColor() == -1 ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Splits 0xRRGGBB into channels, e.g. 0xff8000 gives 255, 128, 0, and pushes the HSV result to
     * the picker, which redraws both pads.
     */
    public void setColor(int rgb) {
        Color.RGBToHSV(
                (rgb >> 16) & 0xff,
                (rgb >> 8) & 0xff,
                rgb&0xff, hsv);
        hsvPicker.setHsv(hsv[0], hsv[1], hsv[2]);
    }

    @Override
    public void onDismiss() {
        // Clearing popup lets the next show create a fresh window.
        popup = null;
        listener.onDismissed();
    }

    /**
     * A second call while showing only refreshes the paste button and color. Placement happens
     * only on creation, with an x offset of 20 dp and the given y offset.
     */
    public void show(int defaultColor, int gravity, int offset) {
        boolean show = (popup == null);
        if(show) {
            popup = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
            popup.setOnDismissListener(this);
        }
        refreshPasteButton();
        setColor(defaultColor);
        if(show) {
            int x = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, context.getResources().getDisplayMetrics());
            popup.showAtLocation(anchor, gravity, x, offset);
        }
    }
}
