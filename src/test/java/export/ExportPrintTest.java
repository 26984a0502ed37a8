/*
 * Opens the sample project, clicks Print and takes the adapter that PrintShadow recorded. It then
 * calls onStart, onLayout and onWrite in the order the print framework would, with A4 colour
 * attributes. Layout must report "Flat.pdf" with one page. The written file, read back through
 * ExportPdfShadow.read, must hold one A4 page with more than 1000 non-white pixels.
 */
package export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;

import com.ml.planik.android.R;
import com.ml.planik.android.activity.plan.PlanMieszkaniaActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/** Printing from the editor's menu: the print job lays out one page and writes it as a PDF. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {ExportPdfShadow.class, ExportPdfShadow.PrintShadow.class})
public class ExportPrintTest {

    @Test
    public void printJobLaysOutAndWritesOnePage() throws Exception {
        PlanMieszkaniaActivity editor = ExportEditor.open(ExportEditor.sampleProject());
        shadowOf(editor).clickMenuItem(R.id.plan_menu_print);
        // The job name matches the layout's document name without ".pdf".
        assertEquals("Flat", ExportPdfShadow.PrintShadow.jobName);
        PrintDocumentAdapter adapter = ExportPdfShadow.PrintShadow.adapter;

        // what the print framework does: start, lay out for the chosen paper, write the pages
        adapter.onStart();
        // Margins are in mils, so 500 is half an inch on each side.
        PrintAttributes a4 = new PrintAttributes.Builder().setMediaSize(PrintAttributes.MediaSize.ISO_A4)
                .setMinMargins(new PrintAttributes.Margins(500, 500, 500, 500))
                .setResolution(new PrintAttributes.Resolution("r", "300 dpi", 300, 300))
                .setColorMode(PrintAttributes.COLOR_MODE_COLOR).build();
        // One-element arrays let the anonymous callbacks pass results out; they are read straight
        // after each call, so both callbacks must run before their calls return.
        PrintDocumentInfo[] info = new PrintDocumentInfo[1];
        // Null old attributes means a first layout.
        adapter.onLayout(null, a4, new CancellationSignal(), new PrintDocumentAdapter.LayoutResultCallback() {
            @Override
            public void onLayoutFinished(PrintDocumentInfo result, boolean changed) {
                info[0] = result;
            }
        }, null);
        assertEquals("Flat.pdf", info[0].getName());
        assertEquals(1, info[0].getPageCount());

        File file = new File(editor.getCacheDir(), "print.pdf");
        ParcelFileDescriptor destination = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_READ_WRITE);
        PageRange[][] written = new PageRange[1][];
        adapter.onWrite(new PageRange[] {PageRange.ALL_PAGES}, destination, new CancellationSignal(), new PrintDocumentAdapter.WriteResultCallback() {
            @Override
            public void onWriteFinished(PageRange[] pages) {
                written[0] = pages;
            }

            @Override
            public void onWriteFailed(CharSequence error) {
                fail(String.valueOf(error));
            }
        });
        assertEquals(1, written[0].length);
        // Page indices start at 0, so a single page is the range 0..0.
        assertEquals(0, written[0][0].getEnd());
        List<ExportPdfShadow.Page> pages = ExportPdfShadow.read(Files.readAllBytes(file.toPath()));
        assertEquals(1, pages.size());
        // ISO A4 in points
        assertEquals(595, pages.get(0).width);
        assertEquals(841, pages.get(0).height, 1);
        // More than 1000 inked pixels shows that the plan was drawn, not just a blank white page.
        assertTrue(pages.get(0).inked > 1000);
    }
}
