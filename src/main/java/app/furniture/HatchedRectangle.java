/*
 * Draws a flat rectangle filled with a hatch pattern whose line spacing comes from a user-chosen
 * scale, and offers that scale as a single list of options. selectOption sets the scale and also
 * stores it as the default for new items. loadStyle reads that default back, along with the hatch
 * style and a colour. The scale is kept through saveProperties/loadProperties and copy, and
 * layoutContent divides it by ten when it fills the rectangle.
 */
package app.furniture;

import app.collision.Bounds;
import app.collision.Configurable;
import app.collision.HatchStyle;
import app.collision.Level;
import app.collision.PositionedItem;
import app.math.MathUtil;
import app.tools.PreferenceStore;
import com.google.android.gms.common.internal.uPd.GrQSrpWLMxzMGW;
import annotation.Painter;

import java.util.Map;

public class HatchedRectangle extends Furniture implements Configurable {
    private int hatchScale = 5;

    HatchedRectangle(int id) {
        super(id);
    }

    @Override
    public int getKind() {
        return 1;
    }

    @Override
    protected void layoutContent(Painter pt) {
        // The four corner points make the outline, and the hatch spacing passed is hatchScale /
        // 10, so the default 5 gives 0.5.
        addRectangleFull(pointN, 0, pointQ, 0, pointP, 0, pointO, 0, true, 0, null, this.hatch, hatchScale / 10.0);
    }

    @Override
    public void selectOption(int id, PreferenceStore options) {
        // id is an index into ParamKind.HATCH_SCALE.values, and the chosen value is also written
        // as the default that loadStyle reads for later items.
        hatchScale = ParamKind.HATCH_SCALE.values[id];
        options.putInt("defHatchScale", hatchScale);
        // reset() makes the layout rebuild with the new spacing.
        reset();
    }

    @Override
    public void loadStyle(PreferenceStore options, Level level) {
        hatchScale = options.getInt("defHatchScale", 5);

        // The hatch style is read from its stored code, falling back to the cross pattern.
        setHatch(HatchStyle.fromCode(options.getString(GrQSrpWLMxzMGW.UTgx, HatchStyle.CROSS.code)));

        setPoint(0, options.getInt("defRectangleHatchColor", 0xFF_00_00));
    }

    @Override
    public double computeBottom() {
        return 299;
    }

    @Override
    public double computeTop() {
        return 300;
    }

    public double getBaseHeight() {
        return 0;
    }

    @Override
    public int getSelectedOption() {
        // Reverse of selectOption: it looks up the position of the current scale among the option
        // values.
        return MathUtil.indexOf(ParamKind.HATCH_SCALE.values, hatchScale);
    }

    @Override
    public int getTitleId() {
        return R.string.basic_params;
    }

    @Override
    public String[] getOptionNames() {
        return Configurable.ParamKind.HATCH_SCALE.getLabels();
    }

    @Override
    protected void loadProperties(Map<String, String> p) {
        int n = MathUtil.parseInt(p.get("hatchScale"));
        // A parsed value of 0 is replaced by the default 5, so a zero hatch spacing is never used
        // after loading.
        this.hatchScale = n != 0 ? n : 5;
    }

    @Override
    public void saveProperties(Map<String, String> p) {
        super.saveProperties(p);
        p.put("hatchScale", MathUtil.formatInt(this.hatchScale));
    }

    @Override
    public final HatchStyle[] getHatchTypes() {
        return new HatchStyle[]{HatchStyle.LEFT, HatchStyle.RIGHT, HatchStyle.VERTICAL, HatchStyle.HORIZONTAL, HatchStyle.CROSS, HatchStyle.HOR_VER};
    }

    @Override
    protected Furniture copy(PositionedItem owner, double dx, double dy, Bounds dest) {
        HatchedRectangle copy = (HatchedRectangle) super.copy(owner, dx, dy, dest);
        // The scale is set on the copy after super.copy returns it.
        copy.hatchScale = hatchScale;
        return copy;
    }
}
