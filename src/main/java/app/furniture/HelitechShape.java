/*
 * Describes a furniture piece whose plan is a zigzag line of equal segments along one axis. An
 * orientation enum decides which axis carries the zigzag, and it pins the length of that axis to a
 * fixed value. loadProperties and saveProperties store the orientation as its integer code under
 * "conf", and each change calls invalidate so the outline is rebuilt. Height runs from 1 to 250,
 * with the bottom at 249.
 */
package app.furniture;

import annotation.Painter;
import app.math.MathUtil;
import java.util.Map;

public class HelitechShape extends Furniture {
    /**
     * This defaults to horizontal until loadProperties or setOrientation replaces it.
     */
    private HelitechOrientation orientation = HelitechOrientation.HELITECH_HORIZONTAL;

    HelitechShape(int id) {
        super(id);
    }

    @Override
    public double computeBottom() {
        return 249;
    }

    @Override
    public double getMaxHeight() {
        return 250;
    }

    public boolean isLockedAspect() {
        return this.orientation.locked;
    }

    @Override
    public double getMinHeight() {
        return 1;
    }

    @Override
    protected void loadProperties(Map params) {
        // Unknown or unparsable codes fall back to HELITECH_HORIZONTAL through fromCode.
        // invalidate forces the outline to be laid out again with the new axis limits.
        this.orientation = HelitechOrientation.fromCode(MathUtil.parseInt((String) params.get("conf")));
        invalidate();
    }

    @Override
    protected void layoutContent(Painter painter) {
        double reference;     // basis for gap frequency
        double secondDimension; // other dimension of furniture
        if (orientation.horizontal) {
            reference = offsetX;
            secondDimension = offsetY;
        } else {
            reference = offsetY;
            secondDimension = offsetX;
        }
        // The number of segments grows with the aspect ratio and is scaled by 0.7. For example, a
        // 50.8 by 5.08 footprint in horizontal gives ceil(10 * 0.7) = 7 segments. When the ratio
        // is small the ceiling still gives at least 1.
        int segments = (int) Math.ceil(reference / secondDimension * .7);
        // measure the space between gaps
        double gap = (orientation.horizontal ? offsetX : offsetY) / segments;

        // The path starts at the origin corner. Every later point is added as pending, so all
        // segments join into one line.
        addPoint(setPoint(labelPoint, 0, 0, 0, 0, 0, 0));
        for (int gapIndex = 0; gapIndex < segments; gapIndex++) {

            double start = gap * gapIndex;
            if (orientation.horizontal) {
                // Each segment adds a midpoint with 1 in the cross-axis fraction and an end point
                // with 0, so consecutive points alternate between the two long edges.
                addPendingPoint(setPoint(labelPoint, start + (gap / 2), 0, 0, 0, 0, 1));
                addPendingPoint(setPoint(labelPoint, start + gap, 0, 0, 0, 0, 0));
            } else {
                addPendingPoint(setPoint(labelPoint, 0, 0, 1, start + (gap / 2), 0, 0));
                addPendingPoint(setPoint(labelPoint, 0, 0, 0, start + gap, 0, 0));
            }
        } // for segments
    } // buildPaths(Painter)

    @Override
    public void saveProperties(Map params) {
        super.saveProperties(params);
        params.put("conf", MathUtil.formatInt(orientation.code));
    }

    public void setOrientation(HelitechOrientation orientation) {
        // Reassigning the same orientation returns early and skips a needless invalidate.
        if (orientation == this.orientation) {
            return;
        }
        this.orientation = orientation;
        invalidate();
    }

    protected double getMaxLengthA() {
        // When horizontal, the minimum and maximum for A are both orientation.length, so A is
        // pinned to that value. The other axis stays free between 0.1 and 10000. A negative length
        // would unpin it.
        return orientation.horizontal ? (orientation.length < 0 ?
                10000.0 : orientation.length) : 10000.0;
    }

    protected double getMaxLengthB() {
        return orientation.horizontal ? 10000.0 : (orientation.length < 0 ?
                10000.0 : orientation.length);
    }

    protected double getMinLengthA() {
        return orientation.horizontal ? (orientation.length < 0 ?
                0.1 : orientation.length) : 0.1;
    }

    protected double getMinLengthB() {
        return orientation.horizontal ? 0.1 : (orientation.length < 0 ?
                0.1 : orientation.length);
    }

    public int getNameResId() {
        return orientation.labelResId;
    }

    /**
     * Each constant carries its persisted code, the label id returned by getNameResId, its axis,
     * its fixed length and the value that isLockedAspect reports.
     */
    public enum HelitechOrientation {
        HELITECH_HORIZONTAL(0, 2131886505, true, 5.08, false),
        HELITECH_VERTICAL(1, 2131886506,
                false, 7.62, false);

        final int code;
        final int labelResId;
        final boolean horizontal;
        final double length; // fixed length along the orientation axis, ignored when negative
        final boolean locked; // true if the aspect ratio is locked

        HelitechOrientation(int code, int labelResId, boolean horizontal, double length, boolean locked) {
            this.code = code;
            this.labelResId = labelResId;
            this.horizontal = horizontal;
            this.length = length;
            this.locked = locked;
        }

        /**
         * Gets the enum value corresponding to the code, or HELITECH_HORIZONTAL if one isn't
         * found.
         */
        static HelitechOrientation fromCode(int code) {
            // This is a linear scan over all constants, and the first one whose code matches wins.
            for (HelitechOrientation o : HelitechOrientation.values()) {
                if (o.code == code) {
                    return o;
                }
            }
            return HELITECH_HORIZONTAL;
        }
    }
}
