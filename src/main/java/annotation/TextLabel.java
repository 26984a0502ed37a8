/*
 * Holds a label's text and font size and lazily builds a rendered font image from a surface;
 * changing the text or font size drops the image so the next draw or size query rebuilds it. The
 * scale percent is Constants.FIXED_SIZE for scaled labels and 100 otherwise. measure gives a
 * character-count estimate without any surface, while getSize reports the built image only if one
 * exists. An optional outline icon, shared between labels through a static cache keyed by outline
 * size, is drawn left of the text.
 */
package annotation;

import app.drawing.GraphicsSurface;
import app.math.MathUtil;

public class TextLabel {
   /**
    * With no sizeOf override, android.util.LruCache counts each entry as one, so this limit is an
    * entry count, not bytes.
    */
   private static final android.util.LruCache imageCache = new android.util.LruCache(4194304);
   public final boolean scaled;
   private int anchor = -1;
   private OutlineImage outline;
   private int fontSize;
   private int scalePercent = 100;
   private String text;
   private GraphicsSurface.SizeProvider image;


   public TextLabel(boolean scaled) {
      this.scaled = scaled;
   }

   /**
    * Rebuilds when the image is missing or the percent changed. Font size 20 at 150 percent gives
    * createFont size 30; integer division truncates, so 15 at 150 gives 22. Blank text is passed
    * as null.
    */
   private void updateImage(GraphicsSurface surface) {
      boolean useFixed = this.scaled;
      int percent = Constants.FIXED_SIZE;
      if(!useFixed) {
         percent = 100;
      }

      if(this.image == null || percent != this.scalePercent) {
         this.scalePercent = percent;
         this.image = surface.createFont(MathUtil.isBlank(this.text)?null:this.text, this.fontSize * this.scalePercent / 100);
      }

   }

   public int getAnchor() {
      return this.anchor;
   }

   /**
    * setText must have been called first, since text starts null and trim would throw. Example:
    * "ab\ncde" at font size 20 and 100 percent gives a line height of 20, a height of 2*20 +
    * 1*20*0.3 = 46 and a width of 3*20*0.7 = 42.
    */
   public void measure(double[] size) {
      int percent;
      if(this.scaled) {
         percent = Constants.FIXED_SIZE;
      } else {
         percent = this.scalePercent;
      }

      // Trimming first means leading and trailing blank lines are not counted; both \n and \r\n
      // separate lines.
      String[] lines = this.text.trim().split("\\r?\\n");
      int lineHeight = this.fontSize * percent / 100;
      size[0] = 0.0D;
      size[1] = lines.length * lineHeight + (lines.length - 1) * lineHeight * 0.3D;
      int lineCount = lines.length;

      for(int index = 0; index < lineCount; ++index) {
         // rough width estimate from the character count
         double lineWidth = lines[index].length() * lineHeight * 0.7D;
         if(lineWidth > size[0]) {
            size[0] = lineWidth;
         }
      }

   }

   /**
    * Builds the image if needed, so the text width and height getters need a real surface.
    */
   public float getTextHeight(GraphicsSurface surface) {
      this.updateImage(surface);
      return this.image.getHeight();
   }

   public int getFontSize() {
      return this.fontSize;
   }

   /**
    * Returns false and leaves the array untouched when no image has been built yet.
    */
   public boolean getSize(double[] size) {
      if(this.image == null) {
         return false;
      } else {
         size[0] = this.image.getWidth();
         size[1] = this.image.getHeight();
         return true;
      }
   }

   public void layoutInto(GraphicsSurface surface, double[] size) {
      this.updateImage(surface);
      size[0] = this.image.getWidth();
      size[1] = this.image.getHeight();
   }

   public float getTextWidth(GraphicsSurface surface) {
      this.updateImage(surface);
      return this.image.getWidth();
   }

   public void clearImage() {
      this.image = null;
   }

   /**
    * Blank text draws nothing. The offset is 0 when Constants.USE_FIXED_OFFSET is set, otherwise
    * the painter's offset for this anchor.
    */
   public void draw(GraphicsSurface surface, Painter painter, int flags) {
      if(!MathUtil.isBlank(this.text)) {
         this.updateImage(surface);
         surface.drawSizedElement(this.image, Constants.USE_FIXED_OFFSET?0:painter.getOffset(this.anchor), flags);
      }

   }

   /**
    * Skipped when the text image is under one pixel tall. For a 100×20 text image and a 34×34
    * outline: icon height 17, width 17, left = -17 - 8 - 50 = -75, top -18.7.
    */
   public void drawOutline(GraphicsSurface surface) {
      if(this.outline != null) {
         this.updateImage(surface);
         if(!(this.image.getHeight() < 1.0F)) {
            this.outline.build(surface);
            float iconHeight = this.image.getHeight() * 0.85F;
            float iconWidth = this.outline.outlined.getWidth() * iconHeight / this.outline.outlined.getHeight();
            double left = -iconWidth - this.image.getHeight() * 0.4D - this.image.getWidth() / 2.0F;
            surface.drawRectangle(this.outline.outlined, left, -iconHeight * 1.1D, iconWidth, iconHeight, true, false);
         }
      }
   }

   public void setAnchor(int anchor) {
      this.anchor = anchor;
   }

   /**
    * The image is dropped only when the size actually changes, so setting the same size keeps it.
    */
   public void setFontSize(int fontSize) {
      if(fontSize != this.fontSize) {
         this.image = null;
      }

      this.fontSize = fontSize;
   }

   /**
    * Zero or a negative size removes the outline. Otherwise labels with the same size share one
    * instance, and that instance builds its bitmap only once.
    */
   public void setOutline(int outlineSize) {
      if(outlineSize <= 0) {
         this.outline = null;
      } else {
         android.util.LruCache cache = imageCache;
         this.outline = (OutlineImage)cache.get(outlineSize);
         if(this.outline == null) {
            this.outline = new OutlineImage(outlineSize);
            cache.put(outlineSize, this.outline);
         }
      }

   }

   /**
    * A null text is stored as "", so text is never null after this call. The image is kept when
    * the text is unchanged, and the label is returned for chaining.
    */
   public TextLabel setText(String text) {
      if(text == null) {
         text = "";
      }

      if(!text.equals(this.text)) {
         this.image = null;
      }

      this.text = text;
      return this;
   }

   private static final class OutlineImage {
      private final int size;
      GraphicsSurface.PixelBuffer outlined;


      OutlineImage(int size) {
         this.size = size;
      }

      // keeps each pixel's alpha and gives every non-transparent pixel the given color
      private static void addOutline(GraphicsSurface.PixelBuffer buffer, int[] pixels, int color) {
         // The second call in build works on the array the first call rewrote; because alpha is
         // kept, the same pixels take the new colour.
         for(int index = 0; index < pixels.length; ++index) {
            int pixel = pixels[index];
            pixels[index] = pixel & -16777216;
            pixels[index] += (pixel & -16777216) == 0?0:color;
         }

         buffer.setPixels(pixels);
      }

      /**
       * Runs once per instance: the source is drawn with colour 0 at the eight one-pixel shifts
       * into a target two pixels larger each way, forming a border, then drawn with colour
       * 16777215 at the centre (1,1) on top. If the target has no surface, outlined stays set but
       * blank and is never rebuilt.
       */
      void build(GraphicsSurface base) {
         if(this.outlined == null) {
            GraphicsSurface.PixelBuffer source = base.createPixelBuffer(this.size, 32);
            int[] pixels = source.getPixels();
            GraphicsSurface surface = (this.outlined = base.createMatrix(source.getWidth() + 2, source.getHeight() + 2)).getSurface();
            if(surface != null) {
               addOutline(source, pixels, 0);
               surface.drawPoint(source, 1.0D, 0.0D);
               surface.drawPoint(source, 1.0D, 2.0D);
               surface.drawPoint(source, 0.0D, 1.0D);
               surface.drawPoint(source, 2.0D, 1.0D);
               surface.drawPoint(source, 0.0D, 0.0D);
               surface.drawPoint(source, 2.0D, 0.0D);
               surface.drawPoint(source, 2.0D, 2.0D);
               surface.drawPoint(source, 0.0D, 2.0D);
               addOutline(source, pixels, 16777215);
               surface.drawPoint(source, 1.0D, 1.0D);
            }
         }

      }
   }
}
