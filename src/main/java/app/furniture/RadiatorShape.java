/*
 * Models a wall radiator whose 3D geometry is a 6-unit thermostat strip at the left, then a left
 * end section, a row of middle sections and a mirrored right end section. All of them are drawn
 * through the shared renderContext.lidStrip with widths derived from their materials. lidStrip
 * keeps its profile, size, modifiers and colour index between draws, so buildGeometry sets each of
 * them before every draw. layoutContent builds the plan symbol from bars and rectangles on two
 * reused scratch points.
 */
package app.furniture;

import app.drawing.Resources2;
import app.render.torus.Material;
import app.render.torus.MatrixStack;
import app.render.torus.MirroredMesh;
import app.render.torus.RenderContext;
import annotation.Painter;

public class RadiatorShape
extends Furniture
{
    /**
     * Scratch points reused by layoutContent instead of being allocated on each call.
     */
    private final LayoutPoint tmpPath = new LayoutPoint();
    private final LayoutPoint tmpPoint = new LayoutPoint();
    RadiatorShape(int floorIndex)
    {
        super(floorIndex);
    }
    
    @Override
    public double getDefaultWidth()
    {
        return 15;
    }
    
    @Override
    public double getDefaultHeight()
    {
        return 75;
    }
    
    public boolean isSelectable()
    {
        return true;
    }
    
    public double getSnapSize()
    {
        return 20;
    }
    
    @Override
    public void buildGeometry(RenderContext renderContext,
        MatrixStack matrixStack, double height)
    {
        matrixStack.setBounds(renderContext.lidStrip);
        Resources2.LayerRegistry resources = Resources2.materials;
        Material material = resources.get("RadiatorThermostat");
        int count;

        // Draw thermostat.
        renderContext.lidStrip.clearModifiers();
        // lidStrip keeps its modifiers between draws. The clearing just above drops the mirrorX
        // left by the previous call's right end section before the thermostat is drawn in
        // colours[0].
        renderContext.lidStrip.setProfile(material);
        renderContext.lidStrip.setSizeFromWidth(6);
        renderContext.lidStrip.setIndex(colors[0], 1);
        renderContext.lidStrip.draw(
            matrixStack.copyTop().alignLeft(0).alignBottom(1));

        // Draw radiators.
        Material sideMaterial = resources.get("RadiatorLeft");

        // Each section keeps its material's width/depth ratio at the furniture's depth. A ratio of
        // 0.5 at depth 10 gives a width of 5.
        double sideSlope = sideMaterial.getWidth()
                / sideMaterial.getDepth(),
            sideWidth = sideSlope * getDepth();

        Material midMaterial = resources.get("RadiatorMiddle");

        double midSlope = midMaterial.getWidth()
                / midMaterial.getDepth();
        double midWidth = midSlope * getDepth();
        // count2 is the smallest possible run: two end sections plus one middle section.
        double count2 = 2 * sideWidth + midWidth;

        // Shrink the sections if they don't fit next to the thermostat.
        if(count2 > getWidth() - 6)
        {
            // Both widths are divided by the same factor so the smallest run fits exactly. Width
            // 20 with count2 18 gives a factor of 18/14 ≈ 1.29, turning sideWidth 5 into about 3.9
            // and midWidth 8 into about 6.2.
            double size = count2 / (getWidth() - 6);

            sideWidth /= size;
            midWidth /= size;
        }

        renderContext.lidStrip.setProfile(sideMaterial);
        renderContext.lidStrip.setWidth(sideWidth);
        renderContext.lidStrip.setDepth(getDepth());
        renderContext.lidStrip.setHeight(height);
        renderContext.lidStrip.setIndex(colors[1], 1);
        renderContext.lidStrip.draw(matrixStack.copyTop().alignLeft(6));

        // This is the space left for middle sections after the thermostat and both end sections.
        double width = getWidth() - 6 - 2 * sideWidth;

        // The middle sections are counted by rounding and then stretched to fill the space
        // exactly. Width 100 with sideWidth 5 leaves 84, which at midWidth 8 gives 11 sections of
        // about 7.64.
        count = (int)Math.round(width / midWidth);

        // At least one middle section is always drawn.
        if(count == 0) count = 1;

        midWidth = width / count;
        renderContext.lidStrip.setProfile(midMaterial);
        renderContext.lidStrip.setWidth(midWidth);
        renderContext.lidStrip.setDepth(getDepth());
        renderContext.lidStrip.setHeight(height);
        renderContext.lidStrip.setIndex(colors[1], 1);

        for(int i = 0; i < count; i++)
        {
            // Each middle section starts after the thermostat and the left end section, offset by
            // its index times midWidth.
            renderContext.lidStrip.draw(matrixStack.copyTop().alignLeft(
                sideWidth + 6 + i * midWidth));
        }

        renderContext.lidStrip.setProfile(sideMaterial);
        // The right end section reuses the left-end material mirrored in x and aligned to the
        // right edge. This modifier stays set on lidStrip after the call returns.
        renderContext.lidStrip.setModifier(MirroredMesh.MirrorMode.mirrorX);
        renderContext.lidStrip.setWidth(sideWidth);
        renderContext.lidStrip.setDepth(getDepth());
        renderContext.lidStrip.setHeight(height);
        renderContext.lidStrip.setIndex(colors[1], 1);
        renderContext.lidStrip.draw(matrixStack.copyTop().alignRight(0));
    }
    
    @Override
    public int getPointCount()
    {
        return 2;
    }
    
    @Override
    protected void layoutContent(Painter painter)
    {
        // Positions the bars and rectangles of the plan symbol through setPoint on the two scratch
        // points, then commits them together.
        setPoint(tmpPoint, 2.5, 0, 0, 0, 0, 0.5);
        addBarAt(tmpPoint, 2.5, true);
        addBarAt(tmpPoint, 2.5, false);
        addBarAt(tmpPoint, 1, false);
        setPoint(tmpPoint, 5, 0, 0, 0, 0, 0);
        setPoint(tmpPath, 5, 0, 0, 0, 0, 1);
        addRectangleAt(tmpPath, 2, pointP, 2, pointO, 2,
            tmpPoint, 2, true, 1);
        addRectangle(tmpPath, 2, pointP, 2, pointO,
            2, tmpPoint, 2, false);
        commitShapes();
    }

    public double getHeight()
    {
        // The reported height is offsetY, not a separately stored size.
        return offsetY;
    }

    protected double getBorderWidth()
    {
        return 20;
    }

    protected double getMaxRadius()
    {
        return 400;
    }

    @Override
    public double getPadding() { return 5; }

    protected double getGap()
    {
        return 15;
    }
}
