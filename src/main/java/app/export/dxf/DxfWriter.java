package app.export.dxf;

import M3.ioH.wgUSzbbros;

import O3.NWa.FMXdIfAWJmcp;

import app.math.MathUtil;
import app.math.Updatable;

import android.content.res.AssetManager;

import app.support.BtOF.bfnpvUhTqxRcs;

import com.google.android.datatransport.cct.Toj.bJSJdoakwmce;
import com.google.android.material.stateful.Qj.EVOM;
import com.ml.planik.android.activity.collision.JU.COgVx;

import e.Zf.GNeuAZWBom;

import app.ads.config.QfFt;

import annotation.BoundingBox;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Set;

import app.collision.Point;
import app.collision.Project;

import app.dimension.Dimension;
import app.dimension.Track;

import app.drawing.GraphicsSurface;

import annotation.ViewTransform;

import app.util.DoubleList;

/**
 * Allows writing a drawing into the DXF file format.
 */
public final class DxfWriter {
    /**
     * Ascending order matters: lineWeightCode stops at the first entry whose distance no longer
     * shrinks.
     */
    private static final int[] LINE_WEIGHTS = new int[]{0, 5, 9, 13, 15, 18, 20, 25, 30, 35, 40, 50, 53, 60, 70, 80,
            90, 100, 106, 120, 140, 158, 200, 211};
    private final BufferedWriter out;
    private final ViewTransform transform;
    private final double height;
    private final double scale;
    private final AssetManager assets;
    private final boolean keepUnicode;
    private int blockHandleBase;
    /**
     * Handles are written as uppercase hex from this counter, e.g. 74 becomes "4A". Every entity,
     * block and block record takes the next value, so handles never repeat within one writer.
     */
    private int handleCounter = 74; // handle to use for next entity

    /**
     * New ASCII DXF writer.
     *
     * @param logicalPlanSize logical plan coordinates of printed floor plan.
     * @param stream          output stream to render to
     * @param assets          access to DXF template data
     * @param metric          true to use DXF file with metric units, false for imperial
     * @param transform       current transformation
     * @param keepUnicode     true if non-ASCII characters in text are left as they are, false to replace with escape sequences
     * @throws IOException if stream cannot be written to.
     */
    public DxfWriter(BoundingBox logicalPlanSize,
                     OutputStream stream,
                     AssetManager assets,
                     boolean metric,
                     ViewTransform transform,
                     boolean keepUnicode) throws IOException {
        // The output is ISO-8859-2. When keepUnicode is true, characters outside that charset are
        // replaced by the writer on output instead of being kept.
        this.out = new BufferedWriter(new OutputStreamWriter(stream, "ISO8859_2"));
        // See if we're writing metric or imperial units
        this.scale = metric ? 1.0 : 2.54;
        height = logicalPlanSize.getHeight();
        this.transform = transform;
        this.assets = assets;
        this.keepUnicode = keepUnicode;

        // Copies the template up to the block record marker, so a fresh writer leaves out
        // positioned where writeAll continues. Markers only match when they make up a whole line.
        final BufferedReader r = new BufferedReader(new InputStreamReader(assets.open("empty.dxf")));
        try {
            String sLine;
            while ((sLine = r.readLine()) != null) {
                if ("#{creator}".equals(sLine)) {
                    sLine = "Created with Floor Plan Creator on Android";
                }
                if ("#{maxx}".equals(sLine)) {
                    sLine = formatScaled(logicalPlanSize.getWidth(), scale);
                }
                if ("#{maxy}".equals(sLine)) {
                    sLine = formatScaled(logicalPlanSize.getHeight(), scale);
                }
                if ("#{units}".equals(sLine)) {
                    sLine = metric ? "2" : "3";
                }
                if ("#{unit}".equals(sLine)) {
                    sLine = metric ? "5" : "1";
                }
                // The marker itself is not written; writeAll resumes copying at the line after it.
                if ("#{blockrecord}".equals(sLine)) {
                    break;
                }
                out.append(sLine).append("\n");
            }
        } finally {
            try {
                r.close();
            } catch (IOException ignore) {
            }
        }
    }

    /**
     * Writes all blocks for dimension labels.
     *
     * @param first        dimension whose segments get blocks
     * @param firstBlockId id of the first block to write
     * @param options      options
     * @return next free block id
     * @throws IOException if output stream is not accepting written bytes.
     */
    private int writeBlocks(Dimension first, int firstBlockId, Project.LayoutMode options) throws IOException {
        // Pairs each segment with the one before it in key-set order, so n segments give n - 1
        // blocks numbered from firstBlockId. writeBlockRecords and writeDimensions must see the
        // same count and order so that the *D numbers match.
        Track prev = null;
        int blockId = firstBlockId;
        for (Track current : (Set<Track>) first.segments.keySet()) {
            if (prev != null) {
                out.append("0\nBLOCK\n");
                out.append("5\n").append(allocateHandle()).append("\n");
                // The owner is block record *D<blockId>. Its handle is blockHandleBase + blockId
                // because the records were written first, back to back.
                out.append("330\n").append(toHexHandle(blockHandleBase + blockId)).append("\n");
                out.append("100\nAcDbEntity\n8\n0\n100\nAcDbBlockBegin\n");
                out.append("2\n*D").append(String.valueOf(blockId)).append("\n");
                out.append("70\n1\n10\n0\n20\n0\n");
                out.append("3\n*D").append(String.valueOf(blockId)).append("\n");
                out.append("1\n\n");
                // Label entities go inside the block and take handles after all the records, so
                // they cannot disturb the record handles.
                first.exportDxf(this, current, prev, options);
                out.append("0\nENDBLK\n");
                out.append("5\n").append(allocateHandle()).append("\n");
                out.append("330\n46\n100\nAcDbEntity\n8\n0\n100\nAcDbBlockEnd\n");
                ++blockId;
            }
            prev = current;
        }
        return blockId;
    }

    /**
     * Writes all DXF block records (definition table entries) for dimension labels.
     *
     * @param first        dimension whose segments get block records
     * @param firstBlockId id of the first block record to write
     * @return next free block record id
     * @throws IOException if output stream is not accepting written bytes.
     */
    private int writeBlockRecords(Dimension first, int firstBlockId) throws IOException {
        int blockId = firstBlockId;
        // Writes one record per consecutive segment pair, size - 1 in all. An empty or
        // single-segment map writes none.
        for (int i = 0; i < first.segments.size() - 1; i++) {
            out.append("0\nBLOCK_RECORD\n");
            out.append(GNeuAZWBom.HPsAYDKBewDgjV).append(allocateHandle()).append("\n");
            out.append("330\n1\n100\nAcDbSymbolTableRecord\n100\nAcDbBlockTableRecord\n");
            out.append("2\n*D").append(String.valueOf(blockId)).append("\n");
            out.append("70\n0\n280\n1\n281\n0\n");
            ++blockId;
        }
        return blockId;
    }

    /**
     * Copies DXF template parts to the output stream.
     *
     * @param startRegion marker line after which copying starts, excluded from output; null to copy from the start.
     * @param endRegion   marker line at which copying stops, which will not be copied; null to copy to the end
     *                    and close the output.
     */
    private void copyTemplate(String startRegion, String endRegion) throws IOException {
        // The template is reopened and scanned from its first line on every call, so any region
        // can be copied at any time.
        final BufferedReader r = new BufferedReader(new InputStreamReader(assets.open("empty.dxf")));
        boolean active = startRegion == null;
        try {
            String sLine;
            while ((sLine = r.readLine()) != null) {
                if (!active) {
                    // The start marker line is skipped; copying begins with the line after it.
                    active = sLine.equals(startRegion);
                } else if (sLine.equals(endRegion)) {
                    break;
                } else {
                    out.append(sLine).append("\n");
                }
            }
            out.flush();
        } finally {
            try {
                r.close();
            } catch (IOException ignore) {
            }
            // Only the final copy closes out. After that, any further write through this writer
            // throws IOException.
            if (endRegion == null) {
                try {
                    out.close();
                } catch (IOException ignore) {
                }
            }
        }
    }

    /**
     * Writes all dimensions.
     *
     * @param first         dimension whose segments are written
     * @param firstBlockRef block reference
     * @return next free block reference
     * @throws IOException if output stream is not accepting written bytes.
     */
    private int writeDimensions(Dimension first, int firstBlockRef) throws IOException {
        Track prev = null;
        int blockRef = firstBlockRef;
        // Uses the same pairing and numbering as writeBlocks, so dimension n refers to block *Dn
        // drawn for the same pair of segments.
        for (Track current : (Set<Track>) first.segments.keySet()) {
            if (prev != null) {
                out.append("0\nDIMENSION\n");
                out.append("5\n").append(allocateHandle()).append("\n");
                out.append("100\nAcDbEntity\n");
                out.append("8\n").append(GraphicsSurface.LayerKind.DIMS.layerName).append("\n");
                out.append("6\nByLayer\n62\n256\n370\n-1\n100\nAcDbDimension\n");
                out.append("2\n*D").append(String.valueOf(blockRef)).append("\n");

                Point primary = transform.toScreenShared(current.centerX, current.centerY);
                out.append("10\n").append(formatScaled(primary.x, scale)).append("\n");
                // Y is mirrored against the plan height. With height 500, a y of 120 is written as
                // 380, before unit scaling.
                out.append("20\n").append(formatScaled(height - primary.y, scale)).append("\n");
                out.append("30\n0\n");

                // Midpoint of the two segment centers in logical coordinates, e.g. (0,0) and
                // (100,40) give (50,20), which is then transformed.
                double centerX = (prev.centerX + current.centerX) / 2.0;
                double centerY = (prev.centerY + current.centerY) / 2.0;
                Point center = transform.toScreenShared(centerX, centerY);
                out.append(QfFt.fPBqe).append(formatScaled(center.x, scale)).append("\n");
                out.append("21\n").append(formatScaled(height - center.y, scale)).append("\n");
                out.append("31\n0\n");

                out.append("70\n33\n71\n5\n3\nStandard\n53\n0\n");
                out.append("210\n0\n220\n0\n230\n1\n");

                out.append(bJSJdoakwmce.TNcFohTt);

                // The two extension points are the start points of the previous and the current
                // segment.
                Point ext1a = transform.toScreenShared(prev.startX, prev.startY);
                out.append("13\n").append(formatScaled(ext1a.x, scale)).append("\n");
                out.append("23\n").append(formatScaled(height - ext1a.y, scale)).append("\n");
                out.append("33\n0\n");

                Point ext2a = transform.toScreenShared(current.startX, current.startY);
                out.append("14\n").append(formatScaled(ext2a.x, scale)).append("\n");
                out.append("24\n").append(formatScaled(height - ext2a.y, scale)).append("\n");
                out.append("34\n0\n");

                ++blockRef;
            }
            prev = current;
        }
        return blockRef;
    }

    /**
     * Converts given string to string containing DXF escape sequences
     *
     * @param s string to convert (may contain non-ASCII characters).
     * @return converted string with escape sequences, unless non-ASCII characters are kept.
     */
    private String escapeText(String s) {
        if (keepUnicode) return s;

        final StringBuilder sb = new StringBuilder(s.length());
        for (char c : s.toCharArray()) {
            // ASCII passes through. Every other char is escaped by its UTF-16 code unit, so a
            // supplementary character becomes two escapes.
            if (c < 0x80) {
                sb.append(c);
            } else {
                // get the unicode number for this character
                sb.append(FMXdIfAWJmcp.HNsHGDg);
                final String unicode = Integer.toHexString(c);
                // Pads the lowercase hex to four digits: é (0xE9) gives "00e9" after the escape
                // prefix. A char never needs more than four digits.
                for (int i = 0; i < 4 - unicode.length(); i++) {
                    sb.append('0');
                }
                sb.append(unicode);
            }
        }
        return sb.toString();
    }

    /**
     * Formats dimension.
     *
     * @param pixels dimension in drawing units
     * @param scale  inch / cm factor
     * @return value as String
     */
    private static String formatScaled(double pixels, double scale) {
        // Drawing units are divided by scale: with imperial scale 2.54, 254 becomes 100 before
        // formatting, while metric leaves values unchanged.
        return MathUtil.formatRounded(pixels / scale, false, 1e+08);
    }

    private static String toHexHandle(int handle) {
        return Integer.toHexString(handle).toUpperCase();
    }

    /**
     * Picks the table weight nearest to w * 1000, truncated. For example, 0.113 gives 113, which
     * ties between 106 and 120 and keeps 106. Widths below 0.1 give -1, and anything from 0.211 up
     * gives 211.
     */
    private static int lineWeightCode(double w) {
        if (w < 0.1) return -1;
        int result = -1;
        int r = Integer.MAX_VALUE;
        final int wI = (int) (w * 1000);
        for (int lineWeight : LINE_WEIGHTS) {
            final int r2 = Math.abs(wI - lineWeight);
            // The distance stopped shrinking, and the table is ascending, so no later entry can be
            // closer. On a tie the smaller weight is kept.
            if (r2 >= r) break;
            r = r2;
            result = lineWeight;
        }
        return result;
    }

    private String allocateHandle() {
        return toHexHandle(handleCounter++);
    }

    /**
     * Writes a new DXF Circle.
     *
     * @param x      X center position
     * @param y      Y center position
     * @param radius circle radius
     * @throws IOException if output stream is not accepting written bytes.
     */
    public void writeCircle(GraphicsSurface.LayerKind layer, double x, double y, double radius) throws IOException {
        final Point basePoint = transform.toScreenShared(x, y);
        // The radius goes through the same length and unit scaling as the coordinates, so the
        // circle stays in proportion.
        final double r = transform.scaleLength(radius);

        out.append("0\nCIRCLE\n");
        out.append(EVOM.BZXK).append(allocateHandle()).append("\n");
        out.append("100\nAcDbEntity\n");
        out.append("8\n").append(layer.layerName).append("\n");
        out.append("6\nByLayer\n62\n256\n370\n-1\n100\nAcDbCircle\n");
        out.append("10\n").append(formatScaled(basePoint.x, scale)).append("\n");
        out.append("20\n").append(formatScaled(height - basePoint.y, scale)).append("\n");
        out.append("40\n").append(formatScaled(r, scale)).append("\n");
    }

    /**
     * Writes a new DXF Hatch.
     *
     * @param x      X center position
     * @param y      Y center position
     * @param radius circle radius
     * @throws IOException if output stream is not accepting written bytes.
     */
    public void writeHatch(GraphicsSurface.LayerKind layer, double x, double y, double radius) throws IOException {
        final Point basePoint = transform.toScreenShared(x, y);
        final double rs = transform.scaleLength(radius);

        out.append("0\nHATCH\n");
        out.append("5\n").append(allocateHandle()).append("\n");
        out.append("100\nAcDbEntity\n");
        out.append("8\n").append(layer.layerName).append("\n");
        out.append("6\nByLayer\n62\n256\n370\n-1\n100\nAcDbHatch\n");
        // A solid hatch with one boundary path made of a single arc edge. The arc runs from 0 to
        // 360 degrees, so it fills the whole circle written below.
        out.append("10\n0\n20\n0\n30\n0\n210\n0\n220\n0\n230\n1\n2\nSOLID\n");
        out.append("70\n1\n71\n0\n91\n1\n92\n0\n93\n1\n72\n2\n");
        out.append("10\n").append(formatScaled(basePoint.x, scale)).append("\n");
        out.append("20\n").append(formatScaled(height - basePoint.y, scale)).append("\n");
        out.append("40\n").append(formatScaled(rs, scale)).append("\n");
        out.append("50\n0\n51\n360\n73\n1\n97\n0\n75\n0\n76\n1\n98\n0\n");
    }

    /**
     * Copies the rest of the template following the entities marker and closes the output.
     *
     * @throws IOException if stream cannot be written to.
     */
    public void beginEntities() throws IOException {
        // Copies from the line after the entities marker to the template end and closes out, so
        // this must be the last call on the writer.
        copyTemplate("#{entities}", null);
    }

    /**
     * Writes block records, blocks and dimension entities for all dimensions reached through the
     * given listener, copying the template sections in between.
     *
     * @param updater listener that hands the dimensions to each writer pass.
     * @param options configuration options for drawing.
     * @throws IOException if an IO error occurs during writing the dimension elements.
     */
    public void writeAll(Updatable.UpdateListener updater, Project.LayoutMode options) throws IOException {
        // The next handle allocated is blockHandleBase + 1, which goes to record *D1 because every
        // pass starts at index 1. Nothing may allocate a handle between here and the record pass.
        blockHandleBase = handleCounter - 1;
        // The order is fixed: records, blocks and then dimensions, each followed by the template
        // region between its markers. The listener must hand out the same dimensions in the same
        // order on every pass.
        blockRecordWriter.run(updater, options);
        copyTemplate("#{blockrecord}", "#{blocks}");
        blockWriter.run(updater, options);
        copyTemplate("#{blocks}", "#{entities}");

        // Afterwards out stands just after the entities marker. Further entities may follow until
        // beginEntities closes the file.
        dimensionWriter.run(updater, options);
    }

    private final WriterPass blockRecordWriter = new WriterPass() {
        @Override
        public boolean accepts(Object o) {
            // Every object handed out must be a Dimension, or the cast throws ClassCastException.
            return process((Dimension) o);
        }

        public boolean process(Dimension e) {
            // After the first failure the remaining dimensions are skipped, so only that first
            // exception is kept and then rethrown by run.
            if (!hasError()) {
                try {
                    index = writeBlockRecords(e, index);
                } catch (IOException ex) {
                    setError(ex);
                }
            }
            return false;
        }
    };
    private final WriterPass blockWriter = new WriterPass() {
        @Override
        public boolean accepts(Object o) {
            return process((Dimension) o);
        }

        public boolean process(Dimension e) {
            if (!hasError()) {
                try {
                    index = writeBlocks(e, index, options);
                } catch (IOException ex) {
                    setError(ex);
                }
            }
            return false;
        }
    };
    private final WriterPass dimensionWriter = new WriterPass() {
        @Override
        public boolean accepts(Object o) {
            return process((Dimension) o);
        }

        public boolean process(Dimension e) {
            if (!hasError()) {
                try {
                    index = writeDimensions(e, index);
                } catch (IOException ex) {
                    setError(ex);
                }
            }
            return false;
        }
    };

    /**
     * Writer pass over the drawing's objects that keeps the first write error.
     */
    private static abstract class WriterPass extends Updatable {
        protected int index;
        protected Project.LayoutMode options;
        private IOException error;

        @Override
        public void notifyListener(UpdateListener listener) {
            // Passes only receive objects from a listener; notifying through them is not
            // supported.
            throw new IllegalStateException();
        }

        protected boolean hasError() {
            return error != null;
        }

        void setError(IOException e) {
            error = e;
        }

        /**
         * Runs this pass over all objects handed out by the listener and rethrows the first
         * write error.
         */
        public void run(UpdateListener listener, Project.LayoutMode options) throws IOException {
            // Numbering restarts at 1 on every run, which keeps the *D numbers aligned across the
            // three passes.
            index = 1;
            this.options = options;
            error = null;
            listener.onNotified(this);
            if (hasError()) throw error;
        }
    }

    /**
     * Writes text to the DXF stream.
     *
     * @param text      text as String
     * @param x         x coordinate of the text anchor
     * @param y         y coordinate of the text anchor
     * @param angle     counterclockwise rotation of text
     * @param charSize  size of a character
     * @param alignment horizontal alignment: 0 centered, 1 left, 2 right
     * @return bounding box of text.
     * @throws IOException if output stream is not accepting written bytes.
     */
    public BoundingBox writeText(String text, double x, double y, double angle, double charSize, int alignment)
            throws IOException {
        final Point basePoint = transform.toScreenShared(x, y);
        final double scaledHeight = transform.scaleLength(charSize);

        // The text is trimmed, then split on LF or CRLF. Empty text still yields one empty line of
        // zero width.
        final String[] lines = text.trim().split("\\r?\\n");
        // Width is estimated at 0.9 of the height per character, so with height 10 a six-character
        // line is 54 wide.
        double charWidth = scaledHeight * 0.9;
        double lineHeight = scaledHeight * 1.3;
        double width = 0;
        for (String line : lines) {
            width = Math.max(width, line.length() * charWidth);
        }
        double halfWidth = width / 2;

        for (int i = 0; i < lines.length; i++) {
            final String line = lines[i];
            final double currentWidth = line.length() * charWidth;
            // All lines sit in a frame as wide as the longest line and centered on x. Left-aligned
            // lines start at its left edge, and right-aligned lines end at its right edge.
            double alignmentX = basePoint.x;
            if (alignment == 1) {
                alignmentX -= halfWidth;
            } else if (alignment == 2) {
                alignmentX += halfWidth;
            }
            // With 3 lines and height 10 (line height 13), the baselines land at y - 8, y + 5 and
            // y + 18, which centers the block on y.
            final double yPos = basePoint.y
                    // first line is center +
                    + scaledHeight * 0.5
                    // shift all lines to center - half a height for each line
                    - (lines.length - 1) * lineHeight * 0.5
                    // after that the height of preceding lines needs to be added
                    + i * lineHeight;

            out.append("0\nTEXT\n");
            final String suffix = bJSJdoakwmce.YnxcjfVqLdnpjyw;
            out.append("5\n").append(allocateHandle()).append(suffix);
            out.append("100\nAcDbEntity\n");
            out.append("8\n").append(GraphicsSurface.LayerKind.TEXT.layerName).append(suffix);
            out.append("6\nByLayer\n62\n256\n370\n-1\n100\nAcDbText\n");
            double translation = 0;
            // Code 10 is the start point. Centered lines start half their own width left of
            // alignmentX, and right-aligned lines start a full width left of it.
            if (alignment == 0) {
                translation = -currentWidth / 2;
            } else if (alignment == 2) {
                translation = -currentWidth;
            }

            out.append("10\n").append(formatScaled(translation + alignmentX, scale)).append(suffix);
            out.append("20\n").append(formatScaled(height - yPos, scale)).append(suffix);
            out.append("30\n").append("0\n");
            out.append("40\n").append(formatScaled(scaledHeight, scale)).append(suffix);
            out.append("1\n").append(escapeText(lines[i])).append(suffix);
            // The angle is negated because Y is mirrored; π/2 becomes -90 degrees.
            out.append("50\n").append(MathUtil.formatDecimal(Math.toDegrees(-angle), false)).append(suffix);
            // Matches the 0.9 character width used for the estimate above.
            out.append("41\n").append(MathUtil.formatDecimal(0.9, false)).append(suffix);
            out.append(COgVx.stZ);
            // Left is the default justification. Code 72 and the second alignment point are
            // written only for centered (1) and right (2).
            if (alignment != 1) {
                out.append("72\n")
                        .append(alignment == 0 ? "1" : "2").append(suffix);
                out.append("11\n").append(formatScaled(alignmentX, scale)).append(suffix);
                out.append("21\n").append(formatScaled(height - yPos, scale)).append(suffix);
                out.append("31\n").append("0\n");
            }
            out.append("100\nAcDbText\n");
        }
        // The box is mapped back to logical coordinates from the widest line and all the lines,
        // then inflated by half a character size.
        final Point pt1 = transform.toWorld(basePoint.x - halfWidth,
                basePoint.y + 0.5 * scaledHeight
                        - (lines.length + 1) * lineHeight * 0.5);

        final double textWidth = transform.toModel(halfWidth * 2);
        final double textHeight = transform.toModel(0.25 * scaledHeight
                + lines.length * lineHeight);

        final BoundingBox r = new BoundingBox();
        r.include(pt1.x, pt1.y);
        r.include(pt1.x + textWidth, pt1.y + textHeight);
        r.expand(charSize / 2);
        return r;
    }

    /**
     * Preventing this class from being converted into a string.
     *
     * @return never
     * @throws IllegalStateException always
     */
    @Override
    public String toString() {
        throw new IllegalStateException();
    }

    /**
     * pattern is written as the linetype name in group 6.
     */
    public enum LineStyle {
        SOLID("CONTINUOUS"), DOTTED("DOT2"), DASHED("DASHED2"), DASHDOT("DASHDOT2");

        private final String pattern;

        LineStyle(String pattern) {
            this.pattern = pattern;
        }
    }

    /**
     * Writes the given points as polyline.
     *
     * @param layer  target layer
     * @param points point elements, representing (x1, y1, x2, y2, ..., x_n, y_n)
     * @param closed true if polygon must be closed, false for open polyline
     * @param width  line width
     * @param style  line style, null for the layer's style
     * @throws IOException if stream cannot be written to.
     */
    public void writePolyline(GraphicsSurface.LayerKind layer, DoubleList points,
                              boolean closed, double width, LineStyle style) throws IOException {
        out.append("0\nLWPOLYLINE\n");
        out.append("5\n").append(allocateHandle()).append("\n");
        out.append("100\nAcDbEntity\n");
        out.append("8\n").append(layer.layerName).append("\n");
        // A null style falls back to ByLayer here; writeStyledLine has no such fallback.
        out.append("6\n").append(style == null ? "ByLayer" : style.pattern).append("\n62\n256\n");
        out.append("370\n").append(String.valueOf(lineWeightCode(width))).append("\n100\nAcDbPolyline\n");
        // points must hold an even count. The vertex count is half of it, and the loop reads two
        // values per vertex.
        out.append("90\n").append(String.valueOf(points.size() / 2)).append("\n");
        out.append("70\n").append(closed ? "1" : "0").append("\n");
        Point gps;
        for (int i = 0; i < points.size();) {
            // Java evaluates arguments left to right, so the first get is x and the second is y.
            gps = transform.toScreenShared(points.get(i++), points.get(i++));
            out.append("10\n").append(formatScaled(gps.x, scale)).append("\n");
            out.append("20\n").append(formatScaled(height - gps.y, scale)).append("\n");
        }
    }

    /**
     * Writes a line to DXF.
     *
     * @param layer target layer
     * @param x1    start point X coordinate
     * @param y1    start point Y coordinate
     * @param x2    end point X coordinate
     * @param y2    end point Y coordinate
     * @throws IOException if stream cannot be written to.
     */
    public void writeLine(GraphicsSurface.LayerKind layer, double x1, double y1, double x2, double y2) throws IOException {
        final Point gp1 = transform.toScreenShared(x1, y1);
        final double basePointX = gp1.x;
        final double basePointY = gp1.y;
        final Point actPt = transform.toScreenShared(x2, y2);
        out.append("0\nLINE\n");
        out.append("5\n").append(allocateHandle()).append("\n");
        out.append("100\nAcDbEntity\n");
        out.append("8\n").append(layer.layerName).append("\n");
        out.append("6\nByLayer\n62\n256\n370\n-1\n100\nAcDbLine\n");
        out.append("10\n").append(formatScaled(basePointX, scale)).append("\n");
        out.append("20\n").append(formatScaled(height - basePointY, scale)).append("\n");
        out.append("11\n").append(formatScaled(actPt.x, scale)).append("\n");
        out.append(bfnpvUhTqxRcs.wwKjKCqbMHRzgvi).append(formatScaled(height - actPt.y, scale)).append("\n");
    }

    /**
     * Writes a new DXF line with given width and linestyle.
     *
     * @param layer  target layer
     * @param x1     start point X coordinate
     * @param y1     start point Y coordinate
     * @param x2     end point X coordinate
     * @param y2     end point Y coordinate
     * @param width  line width
     * @param style  line style
     * @throws IOException if stream cannot be written to.
     */
    public void writeStyledLine(GraphicsSurface.LayerKind layer, double x1, double y1, double x2, double y2,
                                double width, LineStyle style) throws IOException {
        final Point gp1 = transform.toScreenShared(x1, y1);
        final double basePointX = gp1.x;
        final double basePointY = gp1.y;
        final Point actPt = transform.toScreenShared(x2, y2);

        out.append("0\nLINE\n");
        out.append("5\n").append(allocateHandle()).append("\n");
        out.append(wgUSzbbros.WMGhzitPpopo);
        out.append("8\n").append(layer.layerName).append("\n");
        // style must be non-null here.
        out.append("6\n").append(style.pattern).append("\n62\n256\n");
        out.append("370\n").append(String.valueOf(lineWeightCode(width))).append("\n100\nAcDbLine\n");
        out.append("10\n").append(formatScaled(basePointX, scale)).append("\n");
        out.append("20\n").append(formatScaled(height - basePointY, scale)).append("\n");
        out.append("11\n").append(formatScaled(actPt.x, scale)).append("\n");
        out.append("21\n").append(formatScaled(height - actPt.y, scale)).append("\n");
    }
}
