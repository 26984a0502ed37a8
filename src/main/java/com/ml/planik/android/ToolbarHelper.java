/*
 * Configures toolbars and window insets for edge-to-edge layouts. Both setup methods call
 * createToolbar, which styles the system bars, finds the toolbar and pads it by the system bar and
 * cutout insets; they then install it as the support action bar with an Up arrow. applyMargins and
 * applyPadding install inset listeners that compute each side as offset + scale × inset, reading
 * the per-side values from an InsetsSpec builder. applyNightMode maps a stored 0, 1 or -1 to
 * follow-system, light or dark.
 */
package com.ml.planik.android;

import app.helpers.NavBarUtils;
import app.helpers.ToolbarActivity;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowCompat;

/** Common toolbar configuration. */
public abstract class ToolbarHelper {

    /** Sets up the toolbar as the action bar of the given activity. */
    public static Toolbar setupToolbar(ToolbarActivity activity, boolean fullscreen, int toolbarResId) {
        // A null toolbar (resource id 0) is returned as is, with no action bar installed.
        Toolbar toolbar = createToolbar(activity, fullscreen, toolbarResId);
        if (toolbar != null) {
            activity.setSupportActionBar(toolbar);
            ActionBar ab = activity.getSupportActionBar();
            if (ab != null) {
                ab.setDisplayHomeAsUpEnabled(true);
            }
        }
        return toolbar;
    }

    /** Sets up the toolbar as the support action bar of the given activity. */
    public static Toolbar setupAppCompatToolbar(AppCompatActivity activity, boolean fullscreen, int toolbarResId) {
        // Same steps as setupToolbar, for an AppCompatActivity.
        Toolbar toolbar = createToolbar(activity, fullscreen, toolbarResId);
        if (toolbar != null) {
            activity.setSupportActionBar(toolbar);
            ActionBar ab = activity.getSupportActionBar();
            if (ab != null) {
                ab.setDisplayHomeAsUpEnabled(true);
            }
        }
        return toolbar;
    }

    public static Toolbar createToolbar(android.app.Activity activity, boolean fullscreen, int toolbarResId) {
        Window window = activity.getWindow();
        // Dark status bar icons are used in day mode and light icons in night mode, so they stay
        // readable on the bar background.
        WindowCompat.getInsetsController(window, window.getDecorView()).setAppearanceLightStatusBars(!isNightMode(activity));

        // Navigation bar contrast enforcement exists only from Android 10 on; it is enabled unless
        // the screen is fullscreen.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            NavBarUtils.setContrastEnforced(window, !fullscreen);
        }

        // The bar styling above is applied even when no toolbar is requested.
        if (toolbarResId == 0) {
            return null;
        }

        Toolbar toolbar = (Toolbar) activity.findViewById(toolbarResId);

        // Apply insets at top and left/right only.
        ViewCompat.setOnApplyWindowInsetsListener(toolbar, new OnApplyWindowInsetsListener() {
            @Override
            public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat i) {
                Insets b = i.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
                // The bottom padding is 0, so the toolbar never grows downward. These values
                // replace any padding the layout gave the toolbar. The insets are returned
                // unconsumed, so other views still receive them.
                v.setPadding(b.left, b.top, b.right, 0);
                return i;
            }
        });

        return toolbar;
    }

    static public boolean isNightMode(Context context) {
        // Only the night bits of uiMode are compared, so an undefined night state counts as day.
        return (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }

    /** Applies the night mode setting. */
    static public void applyNightMode(int mode) {
        // Any value other than 0, 1 or -1 leaves the current default unchanged.
        if (mode == 0) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        } else if (mode == 1) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        } else if (mode == -1) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        }
    }

    /** Resizes margin of the given view based on the insets. */
    static public void applyMargins(final View view, final int insetsType, final InsetsSpec spec, final boolean consume) {
        // Each margin is offset + scale × inset, e.g. bottomOffset 16 with scale 1 and a 48 px
        // inset gives 64 px. The view's layout params must be MarginLayoutParams, or the cast
        // throws. Setting this listener replaces any earlier inset listener on the view. When
        // consume is true, descendants receive CONSUMED, that is, no insets.
        ViewCompat.setOnApplyWindowInsetsListener(view, new OnApplyWindowInsetsListener() {
            @Override
            public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat i) {
                Insets navBarInsets = i.getInsets(insetsType);
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams)v.getLayoutParams();
                lp.topMargin = spec.topOffset + spec.topScale * navBarInsets.top;
                lp.rightMargin = spec.rightOffset + spec.rightScale * navBarInsets.right;
                lp.bottomMargin = spec.bottomOffset + spec.bottomScale * navBarInsets.bottom;
                lp.leftMargin = spec.leftOffset + spec.leftScale * navBarInsets.left;
                v.setLayoutParams(lp);
                return consume ? WindowInsetsCompat.CONSUMED : i;
            }
        });
    }

    /** Resizes padding of the given view based on the insets. */
    static public void applyPadding(final View view, final int insetsType, final InsetsSpec spec, final boolean consume) {
        // Uses the same per-side formula as applyMargins, but sets padding, overwriting the
        // padding the layout defined.
        ViewCompat.setOnApplyWindowInsetsListener(view, new OnApplyWindowInsetsListener() {
            @Override
            public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat i) {
                Insets navBarInsets = i.getInsets(insetsType);
                v.setPadding(spec.leftOffset + spec.leftScale * navBarInsets.left,
                        spec.topOffset + spec.topScale * navBarInsets.top,
                        spec.rightOffset + spec.rightScale * navBarInsets.right,
                        spec.bottomOffset + spec.bottomScale * navBarInsets.bottom);
                return consume ? WindowInsetsCompat.CONSUMED : i;
            }
        });
    }

    /**
     * Defaults are offset 0 and scale 1, so an untouched spec makes each side equal to its inset.
     * The spec is read on every inset dispatch, so later edits to the same instance apply from the
     * next dispatch.
     */
    public static class InsetsSpec {

        private int topOffset;

        private int leftOffset;

        private int rightOffset;

        private int bottomOffset;

        /**
         * Scales multiply the inset: 1 uses the full inset and 0 ignores it, leaving only the
         * offset.
         */
        private int topScale = 1;

        private int leftScale = 1;

        private int rightScale = 1;

        private int bottomScale = 1;


        /**
         * Offset setters keep the current scale.
         */
        public InsetsSpec setTopOffset(int offset) {
            this.topOffset = offset;
            return this;
        }

        public InsetsSpec setLeftOffset(int offset) {
            this.leftOffset = offset;
            return this;
        }

        public InsetsSpec setRightOffset(int offset) {
            this.rightOffset = offset;
            return this;
        }

        public InsetsSpec setBottomOffset(int offset) {
            this.bottomOffset = offset;
            return this;
        }

        /**
         * The first argument is the scale, e.g. setLeft(0, 8) fixes the left side at 8 px; this is
         * the only way to ignore the left inset.
         */
        public InsetsSpec setLeft(int value, int offset) {
            this.leftOffset = offset;
            this.leftScale = value;
            return this;
        }

        public InsetsSpec setRight(int value, int offset) {
            this.rightOffset = offset;
            this.rightScale = value;
            return this;
        }

        public InsetsSpec setTop(int value, int offset) {
            this.topOffset = offset;
            this.topScale = value;
            return this;
        }

        /** Disables bottom margin/padding resizing. */
        public InsetsSpec disableBottom() {
            this.bottomScale = 0;
            return this;
        }

        /** Disables right margin/padding resizing. */
        public InsetsSpec disableRight() {
            this.rightScale = 0;
            return this;
        }

        /** Disables top margin/padding resizing. */
        public InsetsSpec disableTop() {
            this.topScale = 0;
            return this;
        }
    }
}
