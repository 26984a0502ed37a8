package app.drawing;

import app.tools.PlanController;

import app.collision.Selectable;

import annotation.PlanCanvas;
import annotation.Sector;

public interface GraphicsSurface {
    void clearCanvas();

    void applyPath(PathBuilder path);

    void drawRectangle(
            PixelBuffer ctx, double centerX, double centerY, double width,
            double height, boolean isCircle, boolean antiAlias);

    void drawBuffer(PixelBuffer buffer, double x, double y);

    void drawArc(double centerX, double centerY, double radius, double startAngle, boolean sweep);

    void setAlpha(int alpha);

    void setStrokeWidth(float strokeWidth);

    void setSpacing(double spacing);

    void restore();

    void moveOrigin(double x, double y);

    void drawShape(Sector sector, double nothing);

    PixelBuffer createPixelBuffer(int width, int height);

    PixelBuffer createMatrix(int width, int height);

    PixelBuffer loadPixelBuffer(String name);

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

    int getAlpha();

    double getScale();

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

        public final String label;

        LayerKind(String label) {
            this.label = label;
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

        void setSelected(Selectable selectable, boolean selected);

        void redraw();

        void setInteractive(boolean mode);

        boolean isReady();

        void onPointerEvent(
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
        GraphicsSurface createSurface();

        void setTransform(Matrix2 pixelation);

        int[] getPixels();

        int getWidth();

        int getHeight();

        void fillPixels(int[] index);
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

        void curveTo(double cpx, double cpy, double nothing, double y, double x, double p3y);

        void quadTo(double cpx, double cpy, double p1x, double p1y);

        void close();

        void reset();

        boolean isEmpty();
    }
}
