/*
 * Computes a scrim strength from a saturation value and the display density, then mixes theme
 * colors into a given color by that strength. The Context constructor reads the enabled flag and
 * the scrim, tint and text colors from theme attributes, falling back to false and 0. It also
 * reads the screen density. The second constructor takes the same values directly.
 * applyScrimIfEnabled is the entry point: it calls applyScrim, and through it computeScrimAlpha,
 * only for colors that pass matchesTextColor.
 */
package ads.color;

import android.content.Context;
import android.graphics.Color;

import app.colors.ColorBlend;
import app.ids.Attrs;
import app.themes.ThemeAttrs;

public class ScrimCalculator {

    private static final double OVERLAY_OPACITY = 2.;
    /**
     * 0xFF * 2 / 100 = 5.1, which rounds to 5, the alpha passed with the tint color in the overlay
     * step.
     */
    private static final int OVERLAY_ALPHA = (int) Math.round(0xFF * OVERLAY_OPACITY / 100);

    private final float density;
    private final boolean enabled;
    private final int scrimColor;
    private final int tintColor;
    private final int textColor;

    public ScrimCalculator(Context context) {
        this(ThemeAttrs.resolveBoolean(context, Attrs.scrimEnabled, false),
             ColorBlend.resolveColor(context, Attrs.scrimColor, 0),
             ColorBlend.resolveColor(context, Attrs.tintColor, 0),
             ColorBlend.resolveColor(context, Attrs.textColor, 0),
             context.getResources().getDisplayMetrics().density);
    }

    public ScrimCalculator(boolean enabled, int scrimColor, int tintColor, int textColor, float density) {
        this.enabled = enabled;
        this.scrimColor = scrimColor;
        this.tintColor = tintColor;
        this.textColor = textColor;
        this.density = density;
    }

    private boolean matchesTextColor(int color) {
        return androidx.core.graphics.a_2.k(color, 0xFF) == textColor;
    }

    public float computeScrimAlpha(float saturation) {
        // Zero or negative density or saturation yields no scrim at all, and the division below
        // never sees a zero density.
        if (density <= 0 || saturation <= 0) return 0;
        // Grows logarithmically and is capped at 1. For example, saturation equal to density gives
        // (ln 2 * 4.5 + 2) / 100, about 0.051.
        return Math.min(((float) Math.log1p(saturation / density) * 4.5f + 2.0f) / 100.0f, 1.0f);
    }

    public int applyScrim(int color, float saturation) {
        float alpha = computeScrimAlpha(saturation);
        // Saved before blending so that the final call receives the input color's original alpha.
        int alphaMask = Color.alpha(color);
        color = ColorBlend.blend(androidx.core.graphics.a_2.k(color, 0xFF), scrimColor, alpha);
        // Skipped when no scrim applies (alpha 0) or no tint color is set (0).
        if (alpha > 0 && tintColor != 0) {
            color = ColorBlend.overlay(color, androidx.core.graphics.a_2.k(tintColor, OVERLAY_ALPHA));
        }
        return androidx.core.graphics.a_2.k(color, alphaMask);
    }

    public int applyScrimIfEnabled(int color, float saturation) {
        return enabled && matchesTextColor(color)
               ? applyScrim(color, saturation)
               : color;
    }

    public boolean isEnabled() {
        return enabled;
    }

}
