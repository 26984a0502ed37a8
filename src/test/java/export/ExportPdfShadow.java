/*
 * Replaces PdfDocument's page drawing and writing for tests. startPage gives each page a canvas on
 * a white bitmap sized to the page, and keeps the bitmap and the page info in order. writeTo
 * writes them out as a minimal PDF 1.4 with one image per page. read understands only that layout,
 * and it inflates each image to count non-white pixels. Objects are numbered 1 for the catalog and
 * 2 for the page tree, then for page i 3+3i for the page, 4+3i for its contents and 5+3i for its
 * image.
 */
package export;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.pdf.PdfDocument;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

/**
 * Test stand-in for the host's PDF writer (android.graphics.pdf.PdfDocument), whose native part
 * Robolectric lacks: each page is drawn on a white bitmap of the page size (1 pt = 1 px) and
 * written as a PDF page showing that picture. {@link #read} reads such a file back. Also holds
 * the print service stand-in, which keeps the job the app hands to PrintManager.
 */
@Implements(PdfDocument.class)
public class ExportPdfShadow {
    /**
     * infos and pictures grow together: index i of each is page i.
     */
    private final List<PdfDocument.PageInfo> infos = new ArrayList<>();
    private final List<Bitmap> pictures = new ArrayList<>();
    /**
     * Only blocks new pages; writeTo still works after close.
     */
    private boolean closed;

    @Implementation
    protected PdfDocument.Page startPage(PdfDocument.PageInfo info) {
        if (closed) {
            throw new IllegalStateException("document is closed!");
        }
        // One pixel per point: a 100 x 200 page gives a bitmap of 20,000 pixels.
        Bitmap picture = Bitmap.createBitmap(info.getPageWidth(), info.getPageHeight(), Bitmap.Config.ARGB_8888);
        // A new bitmap is transparent; erasing it to white makes undrawn areas count as not inked
        // in read.
        picture.eraseColor(Color.WHITE);
        // Page has no public constructor, so reflection builds it around a canvas that draws
        // straight into the kept bitmap; that is why finishPage has nothing to do.
        PdfDocument.Page page = ReflectionHelpers.callConstructor(PdfDocument.Page.class,
                ClassParameter.from(Canvas.class, new Canvas(picture)), ClassParameter.from(PdfDocument.PageInfo.class, info));
        infos.add(info);
        pictures.add(picture);
        return page;
    }

    @Implementation
    protected void finishPage(PdfDocument.Page page) {
    }

    @Implementation
    protected List<PdfDocument.PageInfo> getPages() {
        // Returns the live list, not a copy.
        return infos;
    }

    @Implementation
    protected void close() {
        closed = true;
    }

    @Implementation
    protected void writeTo(OutputStream out) throws IOException {
        // Buffered because the xref table needs every object's byte offset, and startxref needs
        // the table's own offset.
        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        List<Integer> offsets = new ArrayList<>();
        write(pdf, "%PDF-1.4\n");
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < pictures.size(); i++) {
            // With two pages the kids read "3 0 R 6 0 R ".
            kids.append(3 + 3 * i).append(" 0 R ");
        }
        // Numbers come from the order of writing, so the catalog must go first to be object 1, and
        // the page tree second to be object 2.
        object(pdf, offsets, "<< /Type /Catalog /Pages 2 0 R >>");
        object(pdf, offsets, "<< /Type /Pages /Kids [" + kids + "] /Count " + pictures.size() + " >>");
        for (int i = 0; i < pictures.size(); i++) {
            Bitmap b = pictures.get(i);
            int w = b.getWidth();
            int h = b.getHeight();
            // The page, its contents and its image are written in that order so that they get the
            // numbers 3+3i, 4+3i and 5+3i referenced here.
            object(pdf, offsets, "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + w + " " + h + "] /Resources << /XObject << /P0 "
                    + (5 + 3 * i) + " 0 R >> >> /Contents " + (4 + 3 * i) + " 0 R >>");
            // The matrix [w 0 0 h 0 0] stretches the image's unit square over the whole w by h
            // page before painting it.
            byte[] content = ("q " + w + " 0 0 " + h + " 0 0 cm /P0 Do Q").getBytes(StandardCharsets.US_ASCII);
            stream(pdf, offsets, "", content);
            // Pixels go row by row from the top as three RGB bytes, with alpha dropped; a 2 x 1
            // page gives 6 raw bytes before deflating.
            ByteArrayOutputStream rgb = new ByteArrayOutputStream();
            // Closing the deflater finishes the compressed data before rgb is read.
            try (DeflaterOutputStream z = new DeflaterOutputStream(rgb)) {
                for (int y = 0; y < h; y++) {
                    for (int x = 0; x < w; x++) {
                        int c = b.getPixel(x, y);
                        z.write(Color.red(c));
                        z.write(Color.green(c));
                        z.write(Color.blue(c));
                    }
                }
            }
            stream(pdf, offsets, "/Type /XObject /Subtype /Image /Width " + w + " /Height " + h
                    + " /ColorSpace /DeviceRGB /BitsPerComponent 8 /Filter /FlateDecode ", rgb.toByteArray());
        }
        int xref = pdf.size();
        // Entry 0 heads the free list, so the count is one more than the objects: one page gives 5
        // objects and "0 6".
        StringBuilder table = new StringBuilder("xref\n0 " + (offsets.size() + 1) + "\n0000000000 65535 f \n");
        for (int offset : offsets) {
            // Each entry is 20 bytes: a 10-digit offset, a generation, "n", a space and a newline.
            table.append(String.format("%010d 00000 n \n", offset));
        }
        table.append("trailer\n<< /Size ").append(offsets.size() + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        write(pdf, table.toString());
        pdf.writeTo(out);
    }

    private static void write(ByteArrayOutputStream out, String text) {
        out.writeBytes(text.getBytes(StandardCharsets.US_ASCII));
    }

    private static void object(ByteArrayOutputStream out, List<Integer> offsets, String body) {
        // An object's number is the list size after its offset is added, so numbering starts at 1
        // in the order of writing.
        offsets.add(out.size());
        write(out, offsets.size() + " 0 obj\n" + body + "\nendobj\n");
    }

    private static void stream(ByteArrayOutputStream out, List<Integer> offsets, String dict, byte[] data) {
        offsets.add(out.size());
        // Length is the raw byte count, which read uses to bound the inflater.
        write(out, offsets.size() + " 0 obj\n<< " + dict + "/Length " + data.length + " >>\nstream\n");
        out.writeBytes(data);
        write(out, "\nendstream\nendobj\n");
    }

    /** A page read back from a PDF: its size in points and how many of its pixels aren't white. */
    static final class Page {
        final int width;
        final int height;
        final int inked;

        Page(int width, int height, int inked) {
            this.width = width;
            this.height = height;
            this.inked = inked;
        }
    }

    /** The pages of a PDF written by this stand-in. */
    static List<Page> read(byte[] pdf) throws IOException {
        // ISO-8859-1 maps each byte to one char, so positions in text are byte offsets into pdf;
        // image.end() relies on this.
        String text = new String(pdf, StandardCharsets.ISO_8859_1);
        if (!text.startsWith("%PDF-") || !text.trim().endsWith("%%EOF")) {
            throw new IOException("not a PDF");
        }
        List<Page> pages = new ArrayList<>();
        // Only image dictionaries carry /Width, so content streams are skipped; [^>]* spans the
        // colour space and filter keys.
        Matcher image = Pattern.compile("/Width (\\d+) /Height (\\d+) [^>]*/Length (\\d+) >>\nstream\n").matcher(text);
        Matcher box = Pattern.compile("/Type /Page /Parent 2 0 R /MediaBox \\[0 0 (\\d+) (\\d+)\\]").matcher(text);
        // Pairs the n-th page box with the n-th image in file order, which holds because writeTo
        // writes each page before its image; it stops when either runs out.
        while (box.find() && image.find()) {
            int inked = 0;
            try (InflaterInputStream in = new InflaterInputStream(new java.io.ByteArrayInputStream(pdf, image.end(), Integer.parseInt(image.group(3))))) {
                byte[] rgb = in.readAllBytes();
                for (int i = 0; i + 2 < rgb.length; i += 3) {
                    // The AND equals 0xff only when all three channels are 255, so (200, 255, 255)
                    // counts as inked.
                    if ((rgb[i] & rgb[i + 1] & rgb[i + 2] & 0xff) != 0xff) {
                        inked++;
                    }
                }
            }
            pages.add(new Page(Integer.parseInt(box.group(1)), Integer.parseInt(box.group(2)), inked));
        }
        return pages;
    }

    /** The print service: keeps the last job's name and document adapter instead of starting a print. */
    @Implements(PrintManager.class)
    public static class PrintShadow {
        /**
         * Static so that the test can read them without a shadow instance; each print call
         * overwrites both.
         */
        static String jobName;
        static PrintDocumentAdapter adapter;

        @Implementation
        protected PrintJob print(String name, PrintDocumentAdapter documentAdapter, android.print.PrintAttributes attributes) {
            jobName = name;
            adapter = documentAdapter;
            // No PrintJob is returned; the test relies only on the recorded fields.
            return null;
        }
    }
}
