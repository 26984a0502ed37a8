package annotation;

import app.collision.Project;
import app.math.MathUtil;

/**
 * All settings are mutable static fields shared across the process, and nothing here synchronizes
 * access to them.
 */
public abstract class AppSettings {
    public static int accentColor = 7593594;
    public static boolean allowOffline = false;
    public static boolean animated = true;
    public static boolean autoRefresh = false;
    public static boolean compactMode = false;
    public static double customDuration = 0.0d;
    public static double defaultDuration = 100.0d;
    public static int defaultValue = -1;
    public static String endTime = "30";
    public static float height = 1.0f;
    public static int highlightColor = 65280;
    public static double interval = 6.0d;
    public static Project.LayoutMode layoutMode = Project.LayoutMode.CM;
    public static String label;
    public static int limit = 100;
    public static int mode = 0;
    public static boolean showBanner = true;
    public static boolean showBorders = true;
    public static boolean showFooter = true;
    public static boolean showHeader = true;
    public static boolean showIcons = true;
    public static boolean showLabels = true;
    public static boolean showTitle = true;
    public static boolean snapEnabled = true;
    public static String startTime = "00";
    public static boolean fullscreenMode = false;
    public static Project.LayoutMode emptyState = Project.LayoutMode.EMPTY;
    public static double offset = 0.0d;
    public static double zoom = 1.0d;
    public static boolean verbose = false;
    public static String theme = "paper";
    public static double ratio = 0.5d;
    public static double timeoutSeconds = 5.0d;
    public static boolean hasFocus = false;
    public static int tintColor = 26112;
    public static boolean enableCache = true;
    public static boolean skipIntro = false;
    public static boolean includeHidden = false;
    public static boolean enabled = false;
    public static float width = 36.0f;
    public static double maxValue = 100.0d;
    public static double threshold = 0.0d;
    public static double scale = 1.0d;
    public static double scaleFactor;
    /** Layers shown in the plan view; a hidden layer's items can't stay selected. */
    public static boolean furnitureEnabled = true;
    public static boolean labelsEnabled = true;
    public static boolean dimensionsEnabled = true;
    public static boolean wallDimensionsEnabled = true;
    /** Texts of exports are plain black whatever their colour. */
    public static boolean forceBlackText = false;
    /** Dragging inside a room moves the whole room. */
    public static boolean dragRooms = true;
    /** Unit settings of the app. */
    public static final Units instance = new Units();

    /**
     * Unit choices read from the settings.
     */
    public static final class Units {
        /** Feet and inches instead of metric units. */
        public boolean imperialUnits;
    }

    /**
     * Whether hidden items count as visible for the painter: only the editor shows them, and only
     * when the setting asks for it.
     */
    public static boolean isVisible(Painter painter, Project project) {
        return includeHidden && painter != null && !painter.isCompact() && !project.isReadOnly();
    }

    /**
     * The largest number of grid cells across the view, or 0 when the painter draws no grid. The
     * grid (mode 1 fixed, 2 adaptive) is drawn in the editor only.
     */
    public static int getPriority(Painter painter) {
        return mode != 0 && painter != null && !painter.isCompact() ? limit : 0;
    }

    public static boolean canInteract(Hittable hittable, Project project) {
        // Interaction needs an unlocked project and an active hittable; a hidden hittable
        // qualifies only while allowOffline is true.
        return !project.isReadOnly() && hittable.isActive() && !(hittable.isHidden() && !allowOffline);
    }

    public static boolean isAutoRefreshActive() {
        // Mode 0 always turns auto refresh off, whatever autoRefresh holds.
        return mode != 0 && autoRefresh;
    }

    public static int getCountFor(Hittable hittable) {
        // Mode 0 always yields 0; hidden hittables count only when includeHidden is set.
        if (mode != 0 && (includeHidden || !hittable.isHidden())) {
            return hittable.getCount();
        }
        return 0;
    }

    /* In mode 2 a non-zero custom duration takes precedence over the default. */
    public static double getDuration() {
        if (mode == 2) {
            double d = customDuration;
            // For example, mode 2 with customDuration 0.0 returns defaultDuration, which is 100.0
            // unless changed.
            return d == 0.0d ? defaultDuration : d;
        }
        return defaultDuration;
    }

    public static void setLimit(String str) {
        // Input that MathUtil.isEmpty accepts resets the limit to 100; other text goes to
        // Integer.parseInt, which throws NumberFormatException when the text is not numeric.
        limit = MathUtil.isBlank(str) ? 100 : Integer.parseInt(str);
    }

    public static void setSize(float f, float f2) {
        width = f;
        height = f2;
    }
}
