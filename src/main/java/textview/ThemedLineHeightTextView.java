/*
 * Text view that sets its line height from the lineHeight or lineHeightFallback attribute. When
 * the view's own attributes or style already give a line height, it leaves that alone; otherwise
 * it applies the one from the referenced textAppearance, and it applies it again on each
 * setTextAppearance call. All of this is skipped when the theme's lineHeightEnabled attribute is
 * false, and that attribute counts as true when absent.
 */
package textview;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import res.Attr;
import res.Styleable;

import resources.AttributeResolver;
import resources.DimensionResolver;

import themes.ThemeOverlay;

/**
 * A TextView that can take its line height from the theme or from a text appearance.
 */
public class ThemedLineHeightTextView extends AppCompatTextView {

    public ThemedLineHeightTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public ThemedLineHeightTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        // The context is wrapped before super runs, so the superclass and every later getContext()
        // see the overlaid theme; 0 is passed as defStyleRes.
        super(ThemeOverlay.wrap(context, attrs, defStyleAttr, 0), attrs, defStyleAttr);
        applyThemeLineHeight(attrs, defStyleAttr, 0);
    }

    @Override
    public void setTextAppearance(Context context, int resId) {
        super.setTextAppearance(context, resId);
        // Only the appearance passed here is read; the view's own lineHeight attributes are not
        // checked again, so this call can override them.
        if (isThemeEnabled(context)) {
            applyLineHeight(context.getTheme(), resId);
        }
    }

    private void applyThemeLineHeight(AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        Context context = getContext();
        if (!isThemeEnabled(context)) {
            return;
        }
        final Resources.Theme theme = context.getTheme();
        // A line height set directly on the view or in its style wins, so the text appearance is
        // consulted only when none of those attributes resolves.
        if (!hasLineHeightAttr(context, theme, attrs, defStyleAttr, defStyleRes)) {
            // delegate to text appearance for line height attribute.
            int resId = getLineHeightResId(theme, attrs, defStyleAttr, defStyleRes);
            // -1 means no textAppearance was referenced, so nothing is applied.
            if (resId != -1) {
                applyLineHeight(theme, resId);
            }
        }
    }

    private void applyLineHeight(Resources.Theme theme, int resId) {
        TypedArray a = theme.obtainStyledAttributes(resId, Styleable.TextAppearance);
        int lineHeight = getFirstLineHeight(
                getContext(), a, Styleable.TextAppearance_lineHeight,
                Styleable.TextAppearance_lineHeightFallback);
        a.recycle();
        // A negative result means neither attribute resolved, and the current line height is kept.
        if (lineHeight >= 0) {
            setLineHeight(lineHeight);
        }
    }

    private static boolean hasLineHeightAttr(
            Context context, Resources.Theme theme, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        TypedArray a = theme.obtainStyledAttributes(
                attrs, Styleable.TextView, defStyleAttr, defStyleRes);
        int lineHeight = getFirstLineHeight(
                context, a, Styleable.TextView_lineHeight, Styleable.TextView_lineHeightFallback);
        a.recycle();
        return lineHeight != -1;
    }

    private static int getFirstLineHeight(Context context, TypedArray ta, int... types) {
        int lineHeight = -1;
        // Attributes are tried in order, and the loop stops at the first non-negative size: if
        // lineHeight is missing (-1) and lineHeightFallback is 24px, the result is 24.
        for (int i = 0; i < types.length && lineHeight < 0; i++) {
            int type = types[i];
            lineHeight = DimensionResolver.getDimensionPixelSize(context, ta, type, -1);
        }
        return lineHeight;
    }

    private static int getLineHeightResId(Resources.Theme theme, AttributeSet attrs,
                                          int defStyleAttr, int defStyleRes) {
        final TypedArray a = theme.obtainStyledAttributes(attrs, Styleable.TextView, defStyleAttr,
                defStyleRes);
        final int id = a.getResourceId(Styleable.TextView_textAppearance, -1);
        a.recycle();
        return id;
    }

    private static boolean isThemeEnabled(Context context) {
        return AttributeResolver.resolveBoolean(context, Attr.lineHeightEnabled, true);
    }
}
