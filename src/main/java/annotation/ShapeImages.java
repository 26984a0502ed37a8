/*
 * Renders small preview bitmaps of plan elements (curves, dimensions, door and window openings,
 * styled labels, furniture shapes and line markers) and keeps them in one memory-bounded LRU cache
 * keyed by string. Each getter first checks the cache. On a miss it configures one of the static
 * shared drawers with a scratch model and hands it to render, which measures it, pads its bounds,
 * picks an image size from `size`, maps the bounds into the image and draws. The drawers, scratch
 * room and label are static and mutated on every miss with no locking. setSize must run before
 * renderSpec, because it creates shadowRenderer.
 */
package annotation;

import app.collision.Connector;
import app.collision.Level;
import app.collision.HatchStyle;
import app.collision.Project;
import app.collision.Renderer;
import app.collision.Room;
import app.collision.Selectable;
import app.collision.Wall;
import app.dimension.Dimension;
import app.dimension.ValueFormatter;
import app.drawing.GraphicsSurface;
import app.drawing.Resources2;
import app.furniture.CurveShape;
import app.furniture.Furniture;
import app.furniture.Marker;
import app.furniture.SegmentPath;
import app.label.StyledLabel;
import app.shadow.LayerHook;
import app.tools.PlanController;
import app.view.AnimatedView;

public abstract class ShapeImages {
   /**
    * Shared parent room for every scratch shape; callers clear its children before creating a new
    * shape so earlier preview shapes do not pile up in it.
    */
   private static final Room scratchContext = new Room(0, 0.0D, 0.0D, 0, null);
   private static final ShapeDrawer shapeDrawer = new ShapeDrawer();
   /**
    * Single label reused by renderSpec; setSize gives it sample text and a handle offset, and
    * renderSpec swaps its style before each render.
    */
   private static final StyledLabel scene = new StyledLabel(new Level.LabelLayer(), false, false, false, null);
   private static DoorDrawer doorDrawer = new DoorDrawer(scratchContext);
   private static DimensionDrawer dimensionDrawer = new DimensionDrawer();
   private static SketchRenderer sketchDrawer = new SketchRenderer();
   /**
    * Target edge length in pixels for the longer side of a preview; stays 0 until setSize is
    * called.
    */
   public static int size;
   /**
    * Capacity is the maximum heap in kilobytes divided by 16, and sizeOf reports each entry in
    * kilobytes, so cached pixel data is kept to about a sixteenth of the heap; with a 256 MB heap
    * that is 262144 / 16 = 16384 KB.
    */
   private static android.util.LruCache imageCache = new android.util.LruCache((int)(Runtime.getRuntime().maxMemory() / 1024L / 16L)) {
      @Override
      protected int sizeOf(Object key, Object value) {
         return this.weigh((String)key, (GraphicsSurface.PixelBuffer)value);
      }

      // size of the image in kilobytes, four bytes per pixel
      protected int weigh(String key, GraphicsSurface.PixelBuffer image) {
         // For example, a 100×80 image weighs 100*80*4/1024 = 31 after integer truncation;
         // anything under 256 pixels, such as 15×15, weighs 0.
         return image.getWidth() * image.getHeight() * 4 / 1024;
      }
   };
   /**
    * Created only by setSize, with a canvas size of one eighth of the preview size; null before
    * that.
    */
   private static CanvasRenderer shadowRenderer;


   /**
    * Measures the drawable into fresh bounds, pads them, then sizes the image so the longer bounds
    * side gets `size` pixels and the other side follows the aspect ratio. Direct drawables instead
    * get a square of 1.4 × size and draw in raw image coordinates. If the new image has no
    * surface, the blank image is returned and nothing is drawn.
    */
   private static GraphicsSurface.PixelBuffer render(Drawable2 drawable, GraphicsSurface base) {
      BoundingBox bounds = new BoundingBox();
      drawable.measure(null, bounds);
      // Pads by a fifth of the longer side, so 200×120 bounds are expanded by 40 model units.
      bounds.expand(Math.max(bounds.getWidth(), bounds.getHeight()) / 5.0D);
      int height;
      int width;
      if(drawable.isDirect()) {
         // With size 100 a direct drawable gets a 140×140 image, the same square NullCanvas
         // reports.
         width = (int)(size * 1.4D);
         height = width;
      } else if(bounds.getWidth() > bounds.getHeight()) {
         width = size;
         height = (int)(width / bounds.padIfDegenerate().getAspectRatio());
      } else {
         width = (int)(size * bounds.padIfDegenerate().getAspectRatio());
         height = size;
      }

      Painter.SizingPainter painter = new Painter.SizingPainter();
      // The painter's updateTransform fills the offset, scale and origin from the image size and
      // the padded bounds.
      ViewTransform transform = new ViewTransform(painter, width, height, bounds);
      GraphicsSurface.PixelBuffer image = base.createMatrix(width, height);
      GraphicsSurface surface = image.getSurface();
      if(surface == null) {
         return image;
      } else {
         surface.setRotation(1.0D);
         surface.setAntiAlias(true);
         // Same order as ViewTransform.apply: move to the offset, scale, then shift by the
         // negative bounds origin so model points land where toScreen would put them.
         if(!drawable.isDirect()) {
            surface.moveOrigin(transform.offsetX, transform.offsetY);
            surface.setSpacing(transform.scale);
            surface.moveOrigin(-transform.originX, -transform.originY);
         }

         surface.drawSegments(1.0F, true);
         // Drawing happens only after the transform is applied, so drawables paint in model units.
         drawable.draw(surface, painter, transform);
         return image;
      }
   }

   /**
    * Cached under "curve"; on a miss a new curve shape is created in the cleared scratch room and
    * rendered on the default canvas.
    */
   public static GraphicsSurface.PixelBuffer getCurveImage() {
      GraphicsSurface.PixelBuffer image = (GraphicsSurface.PixelBuffer)imageCache.get("curve");
      if(image == null) {
         Room context = scratchContext;
         context.getChildren().clear();
         android.util.LruCache cache = imageCache;
         image = render(shapeDrawer.attach(new CurveShape(0, context), null), Resources2.defaultCanvas);
         cache.put("curve", image);
      }

      return image;
   }

   /**
    * Cached under "dim"; the dimension drawer is fixed, so this image only depends on `size` at
    * the time of the first call.
    */
   public static GraphicsSurface.PixelBuffer getDimImage() {
      GraphicsSurface.PixelBuffer image = (GraphicsSurface.PixelBuffer)imageCache.get("dim");
      if(image == null) {
         android.util.LruCache cache = imageCache;
         image = render(dimensionDrawer, Resources2.defaultCanvas);
         cache.put("dim", image);
      }

      return image;
   }

   /**
    * Builds a PARSED furniture shape from the source text and renders it on the given base
    * surface. There is no cache lookup: every call re-renders and replaces the entry under key.
    * getCached can then retrieve it.
    */
   public static GraphicsSurface.PixelBuffer renderParsed(String source, LayerHook hook, GraphicsSurface surface, String key) {
      Room context = scratchContext;
      context.getChildren().clear();
      Furniture shape = Furniture.Type.PARSED.create(0, context, source, 0.0D, 0.0D);
      // The hook sees the body only when it is non-null and reports the shape visible; the same
      // hook is also attached to the drawer for measuring and painting.
      if(hook != null && hook.isVisible(shape)) {
         hook.onBody(shape);
      }

      GraphicsSurface.PixelBuffer image = render(shapeDrawer.attach(shape, hook), surface);
      imageCache.put(key, image);
      return image;
   }

   /**
    * Keyed by the enum constant's name, so there is one cached image per connector kind.
    */
   public static GraphicsSurface.PixelBuffer renderPreset(Connector.Kind type) {
      String key = type.name();
      GraphicsSurface.PixelBuffer image = (GraphicsSurface.PixelBuffer)imageCache.get(key);
      if(image == null) {
         android.util.LruCache cache = imageCache;
         // setType reconfigures the shared door drawer, including its height, before render
         // measures it.
         image = render(doorDrawer.setType(type), Resources2.defaultCanvas);
         cache.put(key, image);
      }

      return image;
   }

   /**
    * Keyed by the style's key. The shared label takes the new style before it is attached, and
    * attach sets the label's index to the renderer's canvas size.
    */
   public static GraphicsSurface.PixelBuffer renderSpec(StyledLabel.Style style) {
      String key = style.key;
      GraphicsSurface.PixelBuffer image = (GraphicsSurface.PixelBuffer)imageCache.get(key);
      if(image == null) {
         StyledLabel label = scene;
         label.setStyle(style);
         android.util.LruCache cache = imageCache;
         image = render(shadowRenderer.attach(label), Resources2.defaultCanvas);
         cache.put(key, image);
      }

      return image;
   }

   /**
    * Same path as renderParsed, but the furniture comes from the given type with no source text;
    * it always re-renders and overwrites the entry under key.
    */
   public static GraphicsSurface.PixelBuffer renderWith(Furniture.Type source, LayerHook hook, GraphicsSurface surface, String key) {
      Room context = scratchContext;
      context.getChildren().clear();
      Furniture shape = source.create(0, context, null, 0.0D, 0.0D);
      if(hook != null && hook.isVisible(shape)) {
         hook.onBody(shape);
      }

      GraphicsSurface.PixelBuffer image = render(shapeDrawer.attach(shape, hook), surface);
      imageCache.put(key, image);
      return image;
   }

   public static GraphicsSurface.PixelBuffer renderSpecial(Marker.LineStyle lineStyle) {
      // Key is the prefix plus the style code, so code 3 is cached as "lss3".
      String key = "lss" + lineStyle.code;
      GraphicsSurface.PixelBuffer image = (GraphicsSurface.PixelBuffer)imageCache.get(key);
      if(image == null) {
         Room context = scratchContext;
         context.getChildren().clear();
         android.util.LruCache cache = imageCache;
         image = render(shapeDrawer.attach(new Marker(0, context, 5.0D, lineStyle), null), Resources2.defaultCanvas);
         cache.put(key, image);
      }

      return image;
   }

   public static GraphicsSurface.PixelBuffer renderLst(Marker.LinePattern pattern) {
      // Uses the "lst" prefix so pattern codes get their own keys, separate from line-style codes
      // that have the same number.
      String key = "lst" + pattern.code;
      GraphicsSurface.PixelBuffer image = (GraphicsSurface.PixelBuffer)imageCache.get(key);
      if(image == null) {
         Room context = scratchContext;
         context.getChildren().clear();
         android.util.LruCache cache = imageCache;
         image = render(shapeDrawer.attach(new Marker(0, context, pattern), null), Resources2.defaultCanvas);
         cache.put(key, image);
      }

      return image;
   }

   /**
    * Lookup only: returns null on a miss and never renders.
    */
   public static GraphicsSurface.PixelBuffer getCached(String key) {
      return (GraphicsSurface.PixelBuffer)imageCache.get(key);
   }

   /**
    * Already cached images are not cleared here, so entries rendered at an earlier size stay in
    * the cache until evicted.
    */
   public static void setSize(int newSize) {
      size = newSize;
      // With a size of 96 the label renderer gets a canvas size of 12 and the handle offset
      // becomes (24, -24).
      shadowRenderer = new CanvasRenderer(newSize / 8);
      StyledLabel label = scene;
      label.setText("Abc");
      label.handle.setHandleOffset(newSize / 4, -newSize / 4);
   }

   /**
    * Drawable that paints the shared label. Its measure treats the label as centred on the origin.
    */
   private static class CanvasRenderer implements Drawable2 {
      private final int canvasSize;
      private StyledLabel scene;


      public CanvasRenderer(int canvasSize) {
         this.canvasSize = canvasSize;
      }

      /**
       * Stores the label and sets its index to this renderer's canvas size before measuring or
       * drawing.
       */
      private ShapeImages.CanvasRenderer attach(StyledLabel label) {
         this.scene = label;
         label.setIndex(this.canvasSize);
         return this;
      }

      @Override
      public void draw(GraphicsSurface surface, Painter painter, ViewTransform transform) {
         this.scene.renderLabel(surface, painter, null, null);
      }

      @Override
      public boolean isDirect() {
         return false;
      }

      /**
       * render passes a null surface, so a canvas of canvasSize is created to measure the text.
       * Example: an extent of 60×20 with a half height of 10 gives bounds (-40,-20) to (40,20);
       * the TRANSPARENT style drops the vertical pad, giving (-40,-10) to (40,10).
       */
      @Override
      public void measure(GraphicsSurface surface, BoundingBox bounds) {
         if(surface == null) {
            surface = Resources2.createCanvas(this.canvasSize);
         }

         double[] extent = this.scene.fillBounds(surface);
         int padX = this.scene.getHalfHeight();
         int padY = this.scene.getStyle() == StyledLabel.Style.TRANSPARENT?0:padX;
         double halfWidth = extent[0] / 2.0D + padX;
         double halfHeight = extent[1] / 2.0D + padY;
         bounds.include(-halfWidth, -halfHeight);
         bounds.include(halfWidth, halfHeight);
         // For handle styles, the handle is first moved to half the text width and -1.5 × text
         // height, then its resulting position is added so the handle stays inside the preview.
         if(this.scene.getStyle().usesHandles) {
            this.scene.handle.setHandleOffset(extent[0] / 2.0D, -extent[1] * 1.5D);
            bounds.include(this.scene.handle.getHandleX(), this.scene.handle.getHandleY());
         }
      }
   }

   /**
    * Contract used by render: measure adds model-space extents to the bounds and receives a null
    * surface from render. draw paints, and isDirect true makes render skip the model transform.
    */
   private interface Drawable2 {

      void draw(GraphicsSurface surface, Painter painter, ViewTransform transform);

      boolean isDirect();

      void measure(GraphicsSurface surface, BoundingBox bounds);
   }

   /**
    * Dimension running from (0,0) to (200,0); its measure uses a fixed box from (-10,10) to
    * (210,-80) around that line instead of querying the dimension.
    */
   private static class DimensionDrawer implements Drawable2 {
      private final Dimension dimension = new Dimension(0, 0.0D, 0.0D, 200.0D, 0.0D, null, null, ValueFormatter.instance, Dimension.AttachMode.DIMENSION, 25);


      public DimensionDrawer() {
         // Moves marker A 40 units up, inside the measured box, which reaches down to -80.
         this.dimension.markerA.moveTo(null, 0.0D, -40.0D);
      }

      @Override
      public void draw(GraphicsSurface surface, Painter painter, ViewTransform transform) {
         this.dimension.draw(surface, painter, null);
      }

      @Override
      public boolean isDirect() {
         return false;
      }

      @Override
      public void measure(GraphicsSurface surface, BoundingBox bounds) {
         bounds.include(-10.0D, 10.0D);
         bounds.include(210.0D, -80.0D);
      }
   }

   /**
    * Draws a short wall piece above and below an opening whose length along y is doorHeight, then
    * the connector's own sprite inside the opening. setType must run before measure or draw,
    * because both read doorType and doorHeight.
    */
   private static class DoorDrawer implements Drawable2 {
      private static final Project DOOR_STYLE = new Project(0);
      private Connector doorScene;
      private Connector.Kind doorType;
      private double doorHeight;
      private Wall doorShape;


      public DoorDrawer(Room context) {
         this.doorShape = new Wall(0, context, 0.0D, 0.0D, 0.0D, 250.0D, 25.0D, 0.0D);
      }

      /**
       * Garage doors use an opening of 250, every other kind 100. A new connector is built on the
       * wall each time, and only non-garage kinds pass true as setSide's second argument.
       */
      private ShapeImages.DoorDrawer setType(Connector.Kind type) {
         switch(type) {
         case GARAGE_DOOR:
            this.doorHeight = 250.0D;
            break;
         default:
            this.doorHeight = 100.0D;
         }

         this.doorType = type;
         // Clears the wall's children before creating the new connector, so children from an
         // earlier setType call do not carry over.
         this.doorShape.getChildren().clear();
         this.doorScene = new Connector(0, type, this.doorShape, this.doorHeight, 0.0D, type.width, type.width - type.inset, 0);
         this.doorScene.setSide(false, type != Connector.Kind.GARAGE_DOOR);
         return this;
      }

      @Override
      public void draw(GraphicsSurface surface, Painter painter, ViewTransform transform) {
         // The lower jamb is 25 long, except for kind C, where it grows by the opening length:
         // with doorHeight 100 it is 125.
         double jambLength = 25.0D;
         if(this.doorType == Connector.Kind.C) {
            jambLength = 25.0D + this.doorHeight;
         }

         surface.setAlpha(PlanCanvas.PlanColor.WALLFILL.fillColor);
         double pocketWidth;
         double sideWidth;
         // Pocket kinds split the 25-wide wall into two side pieces around a gap of
         // SegmentPath.clampSize(25). If that returned 5, each side would be 10 wide and the right
         // piece would start at 10 - 12 + 5 = 3.
         if(this.doorType == Connector.Kind.POCKET) {
            pocketWidth = SegmentPath.clampSize(25.0D);
            sideWidth = (25.0D - pocketWidth) / 2.0D;
            surface.drawArc(-12.0D, -25.0D, 25.0D, 25.0D, true);
            surface.drawArc(-12.0D, this.doorHeight, sideWidth, jambLength, true);
            surface.drawArc(sideWidth + -12.0D + pocketWidth, this.doorHeight, sideWidth, jambLength, true);
         } else if(this.doorType == Connector.Kind.DOUBLE_POCKET) {
            pocketWidth = SegmentPath.clampSize(25.0D);
            sideWidth = (25.0D - pocketWidth) / 2.0D;
            surface.drawArc(-12.0D, -25.0D, sideWidth, 25.0D, true);
            surface.drawArc(-12.0D, this.doorHeight, sideWidth, jambLength, true);
            double rightX = sideWidth + -12.0D + pocketWidth;
            surface.drawArc(rightX, -25.0D, sideWidth, 25.0D, true);
            surface.drawArc(rightX, this.doorHeight, sideWidth, jambLength, true);
         } else {
            surface.drawArc(-12.0D, -25.0D, 25.0D, 25.0D, true);
            surface.drawArc(-12.0D, this.doorHeight, 25.0D, jambLength, true);
         }

         // Windows also fill the opening itself, from y 0 to doorHeight, with the window fill
         // colour.
         if(this.doorType == Connector.Kind.WINDOW) {
            surface.setAlpha(PlanCanvas.PlanColor.WINDOWFILL.fillColor);
            surface.drawArc(-12.0D, 0.0D, 25.0D, this.doorHeight, true);
         }

         surface.setAlpha(0);
         surface.drawSegments(2.0F, true);
         // Each call below passes two endpoints on x = ±12, on a stepped-in x, or on a shared y,
         // tracing the jamb outlines around the fills.
         surface.fillRect(-12.0D, -25.0D, -12.0D, 0.0D);
         surface.fillRect(12.0D, 0.0D, 12.0D, -25.0D);
         surface.fillRect(-12.0D, this.doorHeight + jambLength, -12.0D, this.doorHeight);
         surface.fillRect(12.0D, this.doorHeight, 12.0D, this.doorHeight + jambLength);
         // Pocket: the top edge at y 0 spans the full width, while the bottom edge steps in by
         // sideWidth on both sides, leaving the pocket gap open.
         if(this.doorType == Connector.Kind.POCKET) {
            surface.fillRect(-12.0D, 0.0D, 12.0D, 0.0D);
            sideWidth = (25.0D - SegmentPath.clampSize(25.0D)) / 2.0D;
            double leftX = sideWidth + -12.0D;
            surface.fillRect(-12.0D, this.doorHeight, leftX, this.doorHeight);
            surface.fillRect(leftX, this.doorHeight, leftX, this.doorHeight + jambLength);
            double rightX = 12.0D - sideWidth;
            surface.fillRect(rightX, this.doorHeight, rightX, this.doorHeight + jambLength);
            surface.fillRect(rightX, this.doorHeight, 12.0D, this.doorHeight);
         } else if(this.doorType == Connector.Kind.DOUBLE_POCKET) {
            sideWidth = (25.0D - SegmentPath.clampSize(25.0D)) / 2.0D;
            double leftX = sideWidth + -12.0D;
            surface.fillRect(-12.0D, this.doorHeight, leftX, this.doorHeight);
            surface.fillRect(leftX, this.doorHeight, leftX, this.doorHeight + jambLength);
            double rightX = 12.0D - sideWidth;
            surface.fillRect(rightX, this.doorHeight, rightX, this.doorHeight + jambLength);
            surface.fillRect(rightX, this.doorHeight, 12.0D, this.doorHeight);
            surface.fillRect(-12.0D, 0.0D, leftX, 0.0D);
            surface.fillRect(leftX, 0.0D, leftX, -25.0D);
            surface.fillRect(rightX, 0.0D, rightX, -25.0D);
            surface.fillRect(rightX, 0.0D, 12.0D, 0.0D);
         } else {
            surface.fillRect(-12.0D, 0.0D, 12.0D, 0.0D);
            surface.fillRect(-12.0D, this.doorHeight, 12.0D, this.doorHeight);
         }

         surface.drawSegments(1.0F, false);
         // Finally renders the connector's sprite, resolved against the static project, on top of
         // the wall pieces.
         this.doorScene.resolveSprite(DOOR_STYLE, null).sprite.render(surface, painter);
      }

      @Override
      public boolean isDirect() {
         return false;
      }

      /**
       * Base box spans x -12 to 12 and y 0 to doorHeight. Kinds with a swing reach further left:
       * DOOR by doorHeight (100), DOUBLE_DOOR by half (50), folding kinds by a fifth (20),
       * GARAGE_DOOR by the kind's width. C reaches to x -24 and y 2 × doorHeight, and every other
       * kind keeps the base box.
       */
      @Override
      public void measure(GraphicsSurface surface, BoundingBox bounds) {
         bounds.include(-12.0D, -0.0D);
         bounds.include(12.0D, this.doorHeight + 0.0D);
         switch(this.doorType) {
         case GARAGE_DOOR:
            bounds.include(-this.doorType.width, 0.0D);
            break;
         case DOOR:
            bounds.include(-this.doorHeight, 0.0D);
            break;
         case DOUBLE_DOOR:
            bounds.include(-this.doorHeight / 2.0D, 0.0D);
            break;
         case C:
            bounds.include(-24.0D, this.doorHeight * 2.0D);
            break;
         case FOLDING_DOOR:
         case DOUBLE_FOLDING_DOOR:
            bounds.include(-this.doorHeight / 5.0D, 0.0D);
            break;
         default:
            break;
         }

      }
   }

   /**
    * Display stub for sketch rendering whose callbacks do nothing. It reports itself ready and
    * square at 1.4 × size, matching the image size render picks for direct drawables; getCanvas
    * returns null.
    */
   private static class NullCanvas implements GraphicsSurface.DisplayView {
      @Override
      public void applyColor(boolean flag, int[] pixels, int count, PlanController controller) {}

      @Override
      public void refresh(boolean visible) {}

      @Override
      public void showMessage(int code, boolean flag, String ... args) {}

      @Override
      public void redraw() {}

      @Override
      public boolean isReady() {
         return true;
      }

      @Override
      public void reveal(Selectable selection, boolean flag) {}

      @Override
      public PlanCanvas getCanvas() {
         return null;
      }

      @Override
      public int getHeight() {
         return (int)(ShapeImages.size * 1.4D);
      }

      @Override
      public int getWidth() {
         return (int)(ShapeImages.size * 1.4D);
      }

      @Override
      public void setKeepScreenOn(boolean keepOn) {}
   }

   /**
    * Drawable for a single furniture shape plus an optional hook, which may paint under the shape
    * and may veto the shape's extents when measuring.
    */
   private static class ShapeDrawer implements Drawable2 {
      private Furniture shape;
      private LayerHook hook;


      private ShapeImages.ShapeDrawer attach(Furniture shape, LayerHook hook) {
         this.shape = shape;
         this.hook = hook;
         // Positions the shape at half its width and depth: a shape 80 wide and 40 deep goes to
         // (40, 20), which lines up with the (0,0) to (width, depth) box measure adds.
         shape.setPosition(shape.getWidth() / 2.0D, shape.getDepth() / 2.0D);
         boolean labelled;
         if(shape.getLabel() != null) {
            labelled = true;
         } else {
            labelled = false;
         }

         // For labelled shapes only: point 0 is reset when the shape has at least one point, which
         // avoids setPoint on an empty point list, and the hatch is set to CROSS.
         if(labelled && shape.getPointCount() > 0) {
            shape.setPoint(0, 0);
         }

         if(labelled) {
            shape.setHatch(HatchStyle.CROSS);
         }

         return this;
      }

      @Override
      public void draw(GraphicsSurface surface, Painter painter, ViewTransform transform) {
         // The hook paints first, so its output lies under the shape.
         if(this.hook != null) {
            this.hook.onPaint(this.shape, surface, painter, transform);
         }

         this.shape.render(surface, painter);
         // Shapes that also implement Renderer get their handler's path painted over the shape in
         // a fixed colour.
         if(this.shape instanceof Renderer) {
            surface.setAlpha(-12303292);
            surface.applyPath(((Renderer)this.shape).createHandler(surface).output);
         }

      }

      @Override
      public boolean isDirect() {
         return false;
      }

      @Override
      public void measure(GraphicsSurface surface, BoundingBox bounds) {
         // When hook.accepts returns false nothing is added here, and the bounds keep only what
         // the hook itself put in.
         if(this.hook == null || this.hook.accepts(this.shape, bounds)) {
            bounds.include(0.0D, 0.0D);
            bounds.include(this.shape.getWidth(), this.shape.getDepth());
            this.shape.extendBounds(bounds);
         }

      }
   }

   /**
    * Direct drawable that paints a whole plan through a full canvas, view and controller,
    * bypassing render's model transform.
    */
   private static class SketchRenderer implements Drawable2 {
      private Project sketchScene;
      private BoundingBox sketchBounds;
      private final GraphicsSurface.DisplayView sketchCanvas = new ShapeImages.NullCanvas();


      @Override
      public void draw(GraphicsSurface surface, Painter painter, ViewTransform transform) {
         // The painter is scaled by a tenth of the larger sketch bounds side, so 300×200 bounds
         // give 30. The view state and host are attached before paint, which is the last call.
         Painter.ScaledPainter scaledPainter = new Painter.ScaledPainter(Math.max(this.sketchBounds.getWidth(), this.sketchBounds.getHeight()) / 10.0D);
         PlanCanvas canvas = new PlanCanvas(this.sketchCanvas, this.sketchScene, scaledPainter);
         AnimatedView levelView = new AnimatedView(canvas, this.sketchScene, scaledPainter);
         PlanController controller = new PlanController(null, this.sketchScene, this.sketchCanvas, null, null);
         canvas.setViewState(levelView);
         canvas.attachHost(controller);
         canvas.paint(surface);
      }

      @Override
      public boolean isDirect() {
         return true;
      }

      @Override
      public void measure(GraphicsSurface surface, BoundingBox bounds) {
         bounds.includeBox(this.sketchBounds);
      }
   }
}
