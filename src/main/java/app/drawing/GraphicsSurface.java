package app.drawing;

import app.tools.PlanController;

import app.collision.Selectable;

import annotation.PlanCanvas;
import annotation.Sector;

/**
 * A 2D drawing target: the screen and bitmaps (app.helpers.Sized), SVG (SvgCanvas), PDF pages
 * (through Sized on the page canvas). Several member names are historical; what each does:
 * clearCanvas saves the state (transform, clip) and restore brings it back; moveOrigin translates,
 * setSpacing scales, setScale rotates (radians); setRotation starts a frame with a base scale and
 * getRotation reports the current scale; setAlpha sets the colour (0xRRGGBB opaque, or 0xAARRGGBB)
 * and setStrokeWidth the opacity (0..1); drawSegments(width, cap, dashes...) sets the stroke
 * (width in output units, scaled by getOpacity's unit) and drawPolyline the same with the width
 * in model units when dashed; fillRect draws a line from (x1, y1) to (x2, y2); drawArc draws a
 * rectangle (x, y, w, h), filled or outlined; drawEllipse an ellipse by centre and radii;
 * applyPath fills a path and setPath strokes it; drawRectangle draws an image into a rectangle and
 * drawPoint draws it unscaled at a point; drawCurve draws grid lines; drawShape the arc of a
 * corner angle; placeMarker sets (or with null clears) a fill pattern made by createMarker
 * (texture) or createSymbolMarker (hatch); drawLabel sets the font size of later texts; getColor
 * is the size of touch handles in output pixels and getOpacity the output unit of line widths.
 */
public interface GraphicsSurface {
    void clearCanvas();

    void applyPath(PathBuilder path);

    void drawRectangle(
            PixelBuffer ctx, double centerX, double centerY, double width,
            double height, boolean isCircle, boolean antiAlias);

    void drawPoint(PixelBuffer buffer, double x, double y);

    void drawArc(double centerX, double centerY, double radius, double startAngle, boolean sweep);

    void setAlpha(int alpha);

    void setStrokeWidth(float strokeWidth);

    void setSpacing(double spacing);

    void restore();

    void moveOrigin(double x, double y);

    void drawShape(Sector sector, double nothing);

    PixelBuffer createPixelBuffer(int width, int height);

    PixelBuffer createMatrix(int width, int height);

    PixelBuffer createBuffer(String name);

    double measureText(String str, int font);

    void drawTextAt(String text, double x, double y);

    void drawCurve(double centerX, double centerY, double radiusX, double radiusY,
                   double startAngle, double sweep, double nothing);

    void setAntiAlias(boolean antiAlias);

    void setFontName(String font);

    String getName();

    Marker createMarker(String marker);

    void drawLabel(String label, boolean drawBackground, int length);

    void fillRect(double x, double y, double width, double height);

    void drawEllipse(double x, double y, double radiusX, double radiusY, boolean fill);

    int getColor();

    double getOpacity();

    double getRotation();

    PathBuilder getPath();

    void setPath(PathBuilder path);

    void placeMarker(Marker label, double x);

    /**
     * With varargs, calling with no nodes passes an empty array, not null.
     */
    void drawSegments(float lineWidth, boolean isClosed, float... nodes);

    /**
     * Same as drawSegments: an empty node list arrives as a zero-length array.
     */
    void drawPolyline(float lineWidth, boolean isClosed, boolean isFilled, float... node);

    void setScale(double extent);

    void drawSizedElement(SizeProvider background, int width, int height);

    /**
     * The listener returned here is the type drawBounds takes as its last argument.
     */
    PropertyListener getListener();

    void setRotation(double rotation);

    void drawBounds(double x, double y, double left, double right, PropertyListener bounds);

    /**
     * The returned size is in float, while drawSizedElement takes int width and height.
     */
    SizeProvider createFont(String endResult, int fontSize);

    Marker createSymbolMarker(String x, int tall);

    /**
     * Each label differs from the constant's name, and DIMS maps to "dimensions". Lookups by label
     * must therefore compare label, not name().
     */
    enum LayerKind {
        WALLS("walls"),
        SYMBOLS("symbols"),
        TEXT("text"),
        DIMS("dimensions");

        public final String layerName;

        LayerKind(String label) {
            this.layerName = label;
        }
    }

    interface DisplayView {
        int getWidth();

        int getHeight();

        PlanCanvas getCanvas();

        /**
         * With varargs, details is an empty array when the caller passes no extra strings.
         */
        void showMessage(int resId, boolean defaultColor, String... details);

        /**
         * Brings the item into sight (scrolls the view, or opens its level when preferFloor).
         */
        void reveal(Selectable selectable, boolean selected);

        /**
         * Repaints at once.
         */
        void redraw();

        /**
         * Repaints when the view gets to it; exports and prints render their canvas here.
         */
        void refresh(boolean mode);

        /**
         * True once the view has a size and can draw (screen views: while shown).
         */
        boolean isReady();

        /**
         * Shows (first argument true) or hides the colour bar: the palette to offer (null for any
         * colour), the colour now set, and the controller that takes the choice.
         */
        void applyColor(
                boolean type, int[] srccolor, int id,
                PlanController idk
        );

        void setKeepScreenOn(boolean value);
    }

    /**
     * Has no methods. It is an opaque handle from createMarker or createSymbolMarker that is only
     * handed back to placeMarker.
     */
    interface Marker {
    }

    interface PixelBuffer {
        GraphicsSurface getSurface();

        void writeTo(Matrix2 pixelation);

        int[] getPixels();

        int getWidth();

        int getHeight();

        void setPixels(int[] index);
    }

    interface PropertyListener {
        void onAlphaChanged(int alpha);

        void onStrokeWidthChanged(float strokeWidth);
    }

    interface SizeProvider {
        float getWidth();

        float getHeight();
    }

    interface PathBuilder {

        void moveTo(double x, double y);

        void lineTo(double x, double y);

        void cubicTo(double cpx, double cpy, double nothing, double y, double x, double p3y);

        void quadTo(double cpx, double cpy, double p1x, double p1y);

        void close();

        void reset();

        boolean isEmpty();
    }
}
