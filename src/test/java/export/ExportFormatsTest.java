/*
 * Tests each export format by opening the sample plan in the editor before every test, unlocking
 * the full version, sharing the plan through ExportEditor.export and decoding the returned bytes
 * with a reader for that format. PNG and JPEG go through BitmapFactory, PDF through the page list
 * of ExportPdfShadow (installed by the Config annotation), DXF through group-code pairs, SVG
 * through an XML parser, CSV through comma splitting, and JSON through org.json. Preferences
 * written with setPreference are read by the next export, so a test sets them before the export
 * they must change.
 */
package export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.preference.PreferenceManager;

import app.collision.Project;
import app.report.BuildingJsonExporter;

import com.ml.planik.android.activity.plan.PlanMieszkaniaActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Each export format of the editor's menu (and the JSON of the API) written from a small plan and
 * read back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ExportPdfShadow.class)
public class ExportFormatsTest {
    /**
     * The editor showing the sample plan; each test shares from it.
     */
    private PlanMieszkaniaActivity editor;

    @Before
    public void openPlan() {
        // ExportEditor.open resets the app singletons, billing state included, so the purchase has
        // to follow it or it would be cleared.
        editor = ExportEditor.open(ExportEditor.sampleProject());
        ExportEditor.buyFullVersion();
    }

    private static void setPreference(String key, String value) {
        // commit() writes synchronously, so the export started next already sees the new value.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString(key, value).commit();
    }

    /** Share of the pixels that aren't white. */
    private static double inked(Bitmap b) {
        // The mask drops the alpha byte, so a pixel is counted when its colour isn't white,
        // whatever its transparency; for example, 500000 such pixels in a 2048 x 1000 bitmap give
        // about 0.24.
        int n = 0;
        for (int y = 0; y < b.getHeight(); y++) {
            for (int x = 0; x < b.getWidth(); x++) {
                if ((b.getPixel(x, y) & 0xffffff) != 0xffffff) {
                    n++;
                }
            }
        }
        return n / (double) (b.getWidth() * b.getHeight());
    }

    @Test
    public void pngAtPresetSizeAndJpegAtChosenSize() throws Exception {
        Bitmap png = BitmapFactory.decodeStream(new ByteArrayInputStream(ExportEditor.export(editor, ImageRenderer.ExportFormat.IMAGE_PNG)));
        // the plan is wider than deep: the largest preset is its width
        assertEquals(2048, png.getWidth());
        // Only the width is fixed by the preset. The height follows the plan's proportions,
        // roughly 440/860 of 2048 plus whatever the drawing adds around it.
        assertTrue(png.getHeight() > 800 && png.getHeight() < 2048);
        assertTrue(inked(png) > 0.2);

        // An explicit size overrides the preset and sets both sides, as the asserts below check.
        setPreference("imageSize", "640x480");
        byte[] jpeg = ExportEditor.export(editor, ImageRenderer.ExportFormat.IMAGE_JPEG);
        // 0xff 0xd8 is the JPEG start-of-image marker; bytes are signed in Java, so they are
        // masked before comparing.
        assertEquals(0xff, jpeg[0] & 0xff);
        assertEquals(0xd8, jpeg[1] & 0xff);
        Bitmap picture = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertEquals(640, picture.getWidth());
        assertEquals(480, picture.getHeight());
        assertTrue(inked(picture) > 0.2);
    }

    @Test
    public void pdfPageFollowsSizeOrientationAndScale() throws Exception {
        // A4, orientation from the plan's shape (wider than deep: landscape), plan fitted to the page
        ExportPdfShadow.Page fitted = ExportPdfShadow.read(ExportEditor.export(editor, ImageRenderer.ExportFormat.PDF)).get(0);
        // 842 x 595 points is A4 in landscape.
        assertEquals(842, fitted.width);
        assertEquals(595, fitted.height);

        // 612 x 792 points is US Letter. With fixed scaling the page is no longer fitted, and the
        // scale value gives 1:200.
        setPreference("pdfPageSize", "612x792");
        setPreference("pdfPageOrientation", "portrait");
        setPreference("pageScaling", "fixed");
        setPreference("scale", "200");
        List<ExportPdfShadow.Page> pages = ExportPdfShadow.read(ExportEditor.export(editor, ImageRenderer.ExportFormat.PDF));
        assertEquals(1, pages.size());
        assertEquals(612, pages.get(0).width);
        assertEquals(792, pages.get(0).height);
        assertTrue(pages.get(0).inked > 0);
        // at 1:200 the plan (about 9 m wide) takes about 4.5 cm of the page, far less than fitted
        assertTrue(pages.get(0).inked * 4 < fitted.inked);
    }

    /** The DXF as group code / value pairs. */
    private static List<String[]> pairs(byte[] dxf) {
        // ISO-8859-1 maps every byte to one character, so no input fails to decode. The split
        // accepts both CRLF and LF line ends.
        String[] lines = new String(dxf, StandardCharsets.ISO_8859_1).split("\r?\n");
        List<String[]> pairs = new ArrayList<>();
        // A trailing line without a partner is dropped. Codes are trimmed because DXF right-aligns
        // them, while values keep their spaces.
        for (int i = 0; i + 1 < lines.length; i += 2) {
            pairs.add(new String[] {lines[i].trim(), lines[i + 1]});
        }
        return pairs;
    }

    @Test
    public void dxfHoldsWallsSymbolsAndDimensions() throws Exception {
        List<String[]> pairs = pairs(ExportEditor.export(editor, ImageRenderer.ExportFormat.DXF));
        assertEquals("EOF", pairs.get(pairs.size() - 1)[1]);
        // entities of the ENTITIES section by type and layer, handles, dimension blocks, the walls' x extent
        Map<String, Integer> entities = new HashMap<>();
        Set<String> handles = new HashSet<>();
        Set<String> blocks = new HashSet<>();
        String section = null;
        String type = null;
        String layer = null;
        String units = null;
        double minX = Double.MAX_VALUE;
        double maxX = -Double.MAX_VALUE;
        for (int i = 1; i < pairs.size(); i++) {
            String code = pairs.get(i)[0];
            String value = pairs.get(i)[1];
            // Group code 0 starts a new entity or section marker. Clearing the layer keeps later
            // coordinates from being credited to the previous entity's layer.
            if (code.equals("0")) {
                type = value;
                layer = null;
            } else if (code.equals("2") && "SECTION".equals(type)) {
                section = value;
            } else if (code.equals("5") || code.equals("105")) {
                assertTrue("handle used twice: " + value, handles.add(value));
            } else if (code.equals("9") && value.equals("$INSUNITS")) {
                units = pairs.get(i + 1)[1];
            } else if (code.equals("2") && "BLOCK".equals(type)) {
                blocks.add(value);
            } else if (code.equals("2") && "DIMENSION".equals(type)) {
                assertTrue("dimension without its block " + value, blocks.contains(value));
            } else if (code.equals("8") && "ENTITIES".equals(section)) {
                layer = value;
                entities.merge(type + "/" + value, 1, Integer::sum);
            } else if (code.equals("10") && "LWPOLYLINE".equals(type) && "walls".equals(layer)) {
                minX = Math.min(minX, Double.parseDouble(value));
                maxX = Math.max(maxX, Double.parseDouble(value));
            }
        }
        // centimetres, at full size: two 400 cm rooms with 20 cm walls are 860 cm from outer wall to outer wall
        assertEquals("5", units);
        // 400 + 400 cm rooms plus 20 cm between them, as the rooms were placed at x 0 and 420,
        // plus two 20 cm outer walls give 860.
        assertEquals(860, maxX - minX, 0.5);
        assertTrue(entities.containsKey("LWPOLYLINE/walls"));
        assertTrue(entities.getOrDefault("LWPOLYLINE/symbols", 0) > 0);
        assertTrue(entities.getOrDefault("DIMENSION/dimensions", 0) > 0);
    }

    @Test
    public void svgIsAnXmlDrawingOfThePlan() throws Exception {
        byte[] svg = ExportEditor.export(editor, ImageRenderer.ExportFormat.SVG);
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // This Xerces feature stops the parser from fetching the SVG DTD a document may declare.
        factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        Document doc = factory.newDocumentBuilder().parse(new ByteArrayInputStream(svg));
        Element root = doc.getDocumentElement();
        assertEquals("svg", root.getTagName());
        assertTrue(root.getAttribute("width").endsWith("pt"));
        // Walls, door and symbols should give at least three path elements.
        assertTrue(doc.getElementsByTagName("path").getLength() >= 3);
    }

    @Test
    public void csvListsRoomsWithTheirAreas() throws Exception {
        String[] rows = new String(ExportEditor.export(editor, ImageRenderer.ExportFormat.CSV), StandardCharsets.UTF_8).split("\n");
        // the level: name, rooms, balconies, doors, windows, height, gross area, area
        String[] level = rows[1].split(",");
        assertEquals("Ground floor", level[0]);
        assertEquals("2", level[1]);
        assertEquals("1", level[3]);
        assertEquals("250", level[5]);
        assertEquals(32, Double.parseDouble(level[7]), 0.01);
        // each room: 4 walls, 400 x 400, 16 m², perimeter 1600
        assertTrue(rows[3].startsWith("Room name,Walls"));
        for (int i = 4; i <= 5; i++) {
            String[] room = rows[i].split(",");
            assertEquals("4", room[1]);
            assertEquals("400", room[5]);
            assertEquals(16, Double.parseDouble(room[7]), 0.01);
            // Perimeter 1600 is 4 x 400 cm.
            assertEquals("1600", room[11]);
        }
    }

    @Test
    public void jsonHoldsMeasuringPointsAndRoomAreas() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Project project = ExportEditor.sampleProject();
        File file = new File(context.getCacheDir(), "plan.json");
        // as the API's batch export writes it
        assertTrue(ImageRenderer.render(project, context, ImageRenderer.ExportFormat.JSON, null, file));
        JSONObject json = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        JSONArray points = json.getJSONArray("measurementPoints");
        assertEquals(1, points.length());
        JSONObject m = points.getJSONObject(0).getJSONArray("measurements").getJSONObject(0);
        // The exporter writes the measurement's material under the key type.
        assertEquals("concrete", m.getString("type"));
        assertEquals("gann", m.getString("method"));
        assertEquals("A", m.getString("sign"));
        assertEquals(4, m.getDouble("depth"), 0);
        // The digit entry of the measurement list becomes a name/value detail.
        JSONObject digit = m.getJSONArray("details").getJSONObject(0);
        assertEquals("digit", digit.getString("name"));
        assertEquals(42, digit.getInt("value"));

        // the levels' JSON the API sends with it: rooms with areas (m²) and openings (mm)
        JSONArray rooms = BuildingJsonExporter.toJsonArray(project, true).getJSONObject(0).getJSONArray("rooms");
        assertEquals(2, rooms.length());
        assertEquals(16, rooms.getJSONObject(0).getDouble("area"), 1e-6);
        assertEquals(16, rooms.getJSONObject(1).getDouble("area"), 1e-6);
        // 4 x 400 cm is 1600 cm, or 16000 mm, and 400 cm x 400 cm is 16 m².
        assertEquals(16000, rooms.getJSONObject(0).getDouble("circumference"), 1e-6);
        assertEquals(900, rooms.getJSONObject(0).getJSONArray("doors").getJSONObject(0).getDouble("width"), 1e-6);
    }
}
