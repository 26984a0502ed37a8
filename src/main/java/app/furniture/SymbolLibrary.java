/*
 * Lookup tables for the built-in plan symbols: three public HashMaps keyed by a dotted symbol key
 * (a group prefix such as bathroom or guymin, a dot, then a name), filled by the static
 * initializer when the class is first initialized, which Java does once, before the first read of
 * any of these fields. Each block puts a drawing string into drawingCommands. Only some groups
 * also add a label to displayNames, and only the guymin fluorescent fittings add a description, so
 * a lookup can find a drawing with no label. A drawing string is a list of '|'-separated tokens,
 * '#' header settings first and drawing tokens after, and several keys and values are read from
 * constants on other classes instead of being written inline. The maps are filled in source order
 * with put, so a later put with an equal key replaces the earlier value.
 */
package app.furniture;

import androidx.core.graphics.drawable.fx.RkZFcjZwAyY;

import app.strings2.AppStrings;
import app.constants5.Constants;
import app.intents.IntentExtras;
import app.strings.StringConstants;

import com.google.android.datatransport.cct.Toj.bJSJdoakwmce;
import com.google.android.gms.appset.ads.gcYSz;
import com.google.android.gms.common.internal.uPd.GrQSrpWLMxzMGW;
import com.google.android.material.stateful.Qj.EVOM;
import com.ml.planik.android.activity.collision.keys.PropertyKeys;
import com.ml.planik.android.activity.plan.text.PlanStrings;

import java.util.HashMap;
import java.util.Map;

import constants.strings.ConstantStrings;
import text.drawing.DrawingStrings;
import text.fire.FireKeys;
import text.fittings.FittingStrings;
import text.keys.KeyStrings;
import text.lighting.LightingStrings;
import text.lights.LightKeys;
import text.messages.MessageStrings;
import text.shapes.ShapeStrings;
import text.tables.DbTables;
import text.wells.WellNames;

/**
 * Built-in symbols: display names, descriptions and drawing command strings, each keyed by symbol key.
 */
public abstract class SymbolLibrary {
    /**
     * Label per symbol key. Only the bc2e, eess, guymin, helitech, mediapointti and rtk groups and
     * three ohs keys (skip, cctv, viewingPanel) put labels here. For the bathroom, bedroom,
     * electrical, fire, general, kitchen, living, office and outdoor keys, HashMap.get returns
     * null, so a reader needs its own fallback.
     */
    public static final Map<String, String> displayNames = new HashMap<>();
    /**
     * Description per symbol key. Only the guymin surface and recessed fluorescent blocks put
     * entries here, each with an empty value. get therefore returns a non-null string for those
     * keys and null for every other symbol, including the guymin downlights, outlets and switches.
     */
    public static final Map<String, String> descriptions = new HashMap<>();
    /**
     * Drawing string per symbol key; every block below writes one. A value begins with '#'
     * settings such as #size, #min, #max, #top and #bottom, then the drawing tokens. The field is
     * final, so the map reference cannot change, but any caller can still add, replace or remove
     * entries through put and remove.
     */
    public static final Map<String, String> drawingCommands = new HashMap<>();

    static {
        // #ratio=1.3333 agrees with #size 16 by 12 (16 / 12 = 1.3333), and #min and #max both
        // equal #size, so the header leaves no range between its bounds. Each R1:2:3:4 rectangle
        // first appears with an :f0 or :f1 suffix, within the two COL entries. The outlines are
        // then drawn again without a suffix, partly as R rectangles and partly as M/L paths,
        // before the closing EXT3D token.
        drawingCommands.put("bathroom.tp",
                "#ratio=1.3333|#size=16,12|#min=16,12|#max=16,12|#top=86|#bottom=75|#mirrorx|COL:ffffff,ffffff|V1:0.24,1|V2:0.86,1|V3:0.86,0.1|V4:0.24,0.1|R1:2:3:4:f0|V1:0.86,0.58|V2:1,0.58|V3:1,0.53|V4:0.86,0.53|R1:2:3:4:f1|V1:0.19,0.58|V2:0.24,0.58|V3:0.24,0.53|V4:0.19,0.53|R1:2:3:4:f1|V1:0.07,0.58|V2:0.19,0.58|V3:0.19,0.04|V4:0.07,0.04|R1:2:3:4:f1|V1:0,0.04|V2:0.26,0.04|V3:0.26,0|V4:0,0|R1:2:3:4:f1|V1:0.24,1|V2:0.86,1|V3:0.86,0.1|V4:0.24,0.1|R1:2:3:4|CLOSE|V1:0.86,0.58|V2:1,0.58|V3:1,0.53|V4:0.86,0.53|R1:2:3:4|V1:0.24,0.58|V2:0.07,0.58|V3:0.07,0.04|M1|L2|L3|V3:0.24,0.53|V4:0.19,0.53|V1:0.24,0.53|V2:0.19,0.53|M1|L2|V1:0.19,0.58|V2:0.19,0.04|M1|L2|V1:0,0.04|V2:0.26,0.04|V3:0.26,0|V4:0,0|R1:2:3:4|CLOSE|EXT3D:ToiletPaper:0,1");
        // #ratio=0.55 agrees with #size 30 by 54.5 (30 / 54.5 ≈ 0.5505), and #min and #max again
        // equal #size. The tall rectangle writes ;1.2 after every vertex reference
        // (R1;1.2:2;1.2:3;1.2:4;1.2), the same corner-suffix form that bedroom.crib uses with a
        // named value. This entry ends in MOD3D, while the other nine bathroom entries each carry
        // an EXT3D token.
        drawingCommands.put("bathroom.showerSystem",
                "#ratio=0.55|#size=30,54.5|#min=30,54.5|#max=30,54.5|#top=220|#bottom=58|#minYSize=90|#mirrorx|COL:ffffff|V1:0,0.2|V2:1,0.2|V3:1,0.125|V4:0,0.125|R1:2:3:4:f0|V1:0.14,0.063|V2:0.36,0.063|V3:0.36,0|V4:0.14,0|R1:2:3:4:f0|V1:0.64,0.063|V2:0.86,0.063|V3:0.86,0|V4:0.64,0|R1:2:3:4:f0|V1:0.205,0.125|V2:0.295,0.125|V3:0.295,0.063|V4:0.205,0.063|R1:2:3:4:f0|V1:0.705,0.125|V2:0.795,0.125|V3:0.795,0.063|V4:0.705,0.063|R1:2:3:4:f0|V1:0.44,0.125|V2:0.56,0.125|V3:0.56,0|V4:0.44,0|R1:2:3:4:f0|V1:0.46,0.72|V2:0.54,0.72|V3:0.54,0.2|V4:0.46,0.2|R1:2:3:4:f0|V1:0.246,1|V2:0.754,1|V3:0.754,0.72|V4:0.246,0.72|R1:2:3:4:f0|V1:0.44,0.125|M1|V1:0,0.125|L1|V1:0,0.2|L1|V1:0.46,0.2|L1|V1:0.56,0.125|M1|V1:1,0.125|L1|V1:1,0.2|L1|V1:0.54,0.2|L1|V1:0.188,0.125|V2:0.188,0.2|M1|L2|V1:0.812,0.125|V2:0.812,0.2|M1|L2|V1:0.46,0.72|M1|V1:0.246,0.72|L1|V1:0.246,1|L1|V1:0.754,1|L1|V1:0.754,0.72|L1|V1:0.54,0.72|L1|V1:0.46,0.186|M1|V1:0.44,0.186|L1|V1:0.44,0|L1|V1:0.56,0|L1|V1:0.56,0.186|L1|V1:0.54,0.186|L1|V1:0.14,0.063|V2:0.36,0.063|V3:0.36,0|V4:0.14,0|R1:2:3:4|CLOSE|V1:0.64,0.063|V2:0.86,0.063|V3:0.86,0|V4:0.64,0|R1:2:3:4|CLOSE|V1:0.205,0.125|M1|V1:0.205,0.063|L1|V1:0.295,0.125|M1|V1:0.295,0.063|L1|V1:0.705,0.125|M1|V1:0.705,0.063|L1|V1:0.795,0.125|M1|V1:0.795,0.063|L1|V1:0.46,0.88|V2:0.54,0.88|V3:0.54,0.133|V4:0.46,0.133|R1;1.2:2;1.2:3;1.2:4;1.2|CLOSE|V1:0.568,0.185|V2:0.673,0.185|V3:0.673,0.127|V4:0.568,0.127|R1:2:3:4|CLOSE|MOD3D:showerSystem");
        // The rectangle names its corners directly (Rbl:br:tr:tl) instead of pointing at numbered
        // V vertices, so this string needs no V tokens at all. The #size height of 0.5 equals the
        // #min height, while #max allows up to 10, and #minYSize is set to 0.
        drawingCommands.put("bathroom.mirror",
                "#size=94,0.5|#min=10,0.5|#max=500,10|#top=182|#bottom=120|#minYSize=0|COL:ffffff|Rbl:br:tr:tl:f0|Rbl:br:tr:tl|CLOSE|EXT3D:BathroomMirror:0");
        // The outline is one long M/L path with two A1:2 steps, each preceded by its own V1/V2
        // pair. It is written once after M1:f0 and then repeated verbatim after a bare M1, so any
        // coordinate change has to be made in both copies. The tail adds separate M1/L1 interior
        // strokes, and the EXT3D list starts with -1.
        drawingCommands.put("bathroom.bidetShower",
                "#size=13,7|#min=1,1|#max=200,200|#top=90|#bottom=25|#mirrorx|COL:ffffff|V1:1,0.46|M1:f0|V1:0.65,0.46|L1|V1:0.65,0.1|L1|V1:0.71,0.1|L1|V1:0.71,0|L1|V1:0.45,0|L1|V1:0.45,0.1|L1|V1:0.51,0.1|L1|V1:0.51,0.46|L1|V1:0.45,0.46|L1|V1:0.45,0.223|L1|V1:0.23,0.223|L1|V1:0.23,0.46|L1|V1:0.166,0.46|L1|V1:0.166,0.518|L1|V1:0.05,0.518|L1|V1:0,0.518|V2:0,0.609|A1:2|V1:0,0.7|V2:0.05,0.7|A1:2|V1:0.166,0.7|L1|V1:0.166,0.764|L1|V1:0.23,0.764|L1|V1:0.23,0.841|L1|V1:0.213,0.883|L1|V1:0.213,0.934|L1|V1:0.261,0.97|L1|V1:0.336,1|L1|V1:0.421,0.97|L1|V1:0.466,0.934|L1|V1:0.466,0.883|L1|V1:0.449,0.841|L1|V1:0.449,0.764|L1|V1:1,0.764|L1|CLOSE|V1:1,0.46|M1|V1:0.65,0.46|L1|V1:0.65,0.1|L1|V1:0.71,0.1|L1|V1:0.71,0|L1|V1:0.45,0|L1|V1:0.45,0.1|L1|V1:0.51,0.1|L1|V1:0.51,0.46|L1|V1:0.45,0.46|L1|V1:0.45,0.223|L1|V1:0.23,0.223|L1|V1:0.23,0.46|L1|V1:0.166,0.46|L1|V1:0.166,0.518|L1|V1:0.05,0.518|L1|V1:0,0.518|V2:0,0.609|A1:2|V1:0,0.7|V2:0.05,0.7|A1:2|V1:0.166,0.7|L1|V1:0.166,0.764|L1|V1:0.23,0.764|L1|V1:0.23,0.841|L1|V1:0.213,0.883|L1|V1:0.213,0.934|L1|V1:0.261,0.97|L1|V1:0.336,1|L1|V1:0.421,0.97|L1|V1:0.466,0.934|L1|V1:0.466,0.883|L1|V1:0.449,0.841|L1|V1:0.449,0.764|L1|V1:1,0.764|L1|CLOSE|V1:0.738,0.46|M1|V1:0.738,0.764|L1|V1:0.51,0.46|M1|V1:0.65,0.46|L1|V1:0.51,0.1|M1|V1:0.65,0.1|L1|V1:0.45,0.46|M1|V1:0.449,0.764|L1|V1:0.23,0.46|M1|V1:0.23,0.764|L1|V1:0.166,0.518|M1|V1:0.166,0.7|L1|V1:0.23,0.365|M1|V1:0.45,0.365|L1|V1:0.23,0.841|M1|V1:0.449,0.841|L1|V1:0.213,0.883|M1|V1:0.466,0.883|L1|V1:0.213,0.934|M1|V1:0.466,0.934|L1|EXT3D:BathroomBidetShower:-1,0");
        // COL holds three entries, each written as colour:name:e, and the highest fill suffix used
        // is f2. #ratio=1 agrees with #size 45 by 45. Mtl:f0|Ltr|Abr:bl builds the first shape
        // from corner names alone. The string carries both an EXT3D and a MOD3D token.
        drawingCommands.put("bathroom.cornerBasin",
                "#size=45,45|#min=22,22|#max=200,200|#ratio=1|#top=86|#bottom=72|#minYSize=1|#mirrorx|COL:ffffff:command_stuff_handBasin_color_ceramic:e,ffffff:command_stuff_handBasin_color_battery:e,ffffff:command_stuff_handBasin_color_drain:e|Mtl:f0|Ltr|Abr:bl|CLOSE|Mtl|Ltr|Abr:bl|CLOSE|V1:0.5,0.03|M1|V1:0.97,0.03|L1|V1:0.97,0.53|V2:0.53,0.97|V3:0.03,0.97|C1:2:3|V1:0.03,0.5|L1|CLOSE|V1:0.37,0.37|V2:0.42,0.42|CI2:1:2:f2|V1:0.37,0.37|V2:0.42,0.42|CI2:1:2|V1:0.17,0.13|M1:f1|V1:0.37,0.33|L1|V1:0.33,0.37|L1|V1:0.13,0.17|L1|CLOSE|V1:0.17,0.13|M1|V1:0.37,0.33|L1|V1:0.33,0.37|L1|V1:0.13,0.17|L1|CLOSE|EXT3D:BathroomHandbasinCorner:2,0|MOD3D:cornerBasinBattery");
        // V tokens come in two shapes here: two numbers (V1:0.43,0.59) and six numbers
        // (V1:1,0,0,-1,0,1). Both shapes feed the same R rectangles, so a vertex keeps the form it
        // was written in. R references carry corner suffixes ;4 and ;2, and the string ends with
        // EXT3D followed by MOD3D:basinBattery.
        drawingCommands.put("bathroom.rectBasin",
                "#size=60,40|#min=35,20|#max=200,70|#top=86|#bottom=72|#minYSize=1|COL:ffffff:command_stuff_handBasin_color_ceramic:e,ffffff:command_stuff_handBasin_color_battery:e|Rbl;4:br;4:tr;4:tl;4:f0|Rbl;4:br;4:tr;4:tl;4|CLOSE|V1:1,0,0,-1,0,1|V2:-1,0,1,-1,0,1|V3:-1,0,1,0,0,0.3|V4:1,0,0,0,0,0.3|R1;4:2;4:3;4:4;4|CLOSE|V1:0.43,0.59|V2:0.57,0.59|V3:0.57,0.38|V4:0.43,0.38|R1;2:2;2:3;2:4;2|CLOSE|V1:-1.5,0,0.5,0,0,0.45|V2:1.5,0,0.5,0,0,0.45|V3:1.5,0,0.5,0,0,0.15|V4:-1.5,0,0.5,0,0,0.15|R1:2:3:4:f1|R1:2:3:4|CLOSE|EXT3D:BathroomHandbasinSquare:-1,0|MOD3D:basinBattery");
        // There is no COL token. One corner-named rectangle is drawn with :f0 and then bare before
        // CLOSE, followed by a T0 text token with the label D. The EXT3D list holds six values,
        // five of them -1.
        drawingCommands.put("bathroom.dryer",
                "#size=60,64|#min=40,40|#max=200,200|#top=85|#bottom=0|#minYSize=30|Rbl:br:tr:tl:f0|Rbl:br:tr:tl|CLOSE|T0:D:0.25:0.5:0.5|EXT3D:BathroomDryer:-1,-1,-1,-1,-1,0");
        // #axisY and #snapPoint=0.5,0 are header flags shared with wcButton below. The bowl path
        // alternates V1 with SM1 and ends curve runs with SMC. It appears once after M1:f1 and
        // once bare, and the seat block (M1:f0 with Ltr/Ltl) sits between those two copies.
        drawingCommands.put("bathroom.wc",
                "#size=37,56.5|#min=30,50|#max=55,70|#top=50|#bottom=9.5|#axisY|#snapPoint=0.5,0|COL:ffffff:command_stuff_toilet_color_ceramic:e,ffffff:command_stuff_toilet_color_seat:e|V1:0.036,0.141|M1:f1|V1:0.964,0.141|L1|V1:1,0.259|L1|V1:1,0.737|L1|V1:0.889,0.923|SM1|V1:0.5,1|SM1|SMC|V1:0.111,0.923|SM1|V1:0,0.737|SM1|SMC|V1:0,0.259|L1|CLOSE|V1:1,0.259|M1:f0|Ltr|Ltl|V1:0,0.259|L1|V1:0.036,0.141|L1|V1:0.964,0.141|L1|CLOSE|V1:0.036,0.141|M1|V1:0.964,0.141|L1|V1:1,0.259|L1|V1:1,0.737|L1|V1:0.889,0.923|SM1|V1:0.5,1|SM1|SMC|V1:0.111,0.923|SM1|V1:0,0.737|SM1|SMC|V1:0,0.259|L1|CLOSE|V1:1,0.259|M1|Ltr|Ltl|V1:0,0.259|L1|EXT3D:Wc:1,0");
        // #size 25 by 1.4 lies between #min 10,1 and #max 100,10. The plate takes f0 and the two
        // small triangles take f1, matching the two named COL entries. The outline pass then
        // redraws the plate and the triangles' edges as plain M/L strokes. The entry repeats wc's
        // #axisY and #snapPoint=0.5,0.
        drawingCommands.put("bathroom.wcButton",
                "#size=25,1.4|#min=10,1|#max=100,10|#top=108|#bottom=94|#axisY|#snapPoint=0.5,0|COL:ffffff:command_stuff_bathroom_wcButton_color_body:e,ffffff:command_stuff_bathroom_wcButton_color_button:e|Mtl:f0|Ltr|V1:1,0.7|L1|V1:0,0.7|L1|CLOSE|V1:0.587,0.7|M1:f1|V1:0.776,0.7|L1|V1:0.615,1|L1|CLOSE|V1:0.404,0.7|M1:f1|V1:0.584,0.7|L1|V1:0.557,1|L1|CLOSE|Mtl|Ltr|V1:1,0.7|L1|V1:0,0.7|L1|CLOSE|V1:0.404,0.7|M1|V1:0.557,1|L1|V1:0.584,0.7|L1|V1:0.587,0.7|M1|V1:0.615,1|L1|V1:0.776,0.7|L1|EXT3D:WcButton:-1,1,1,0");
        // Both circles share V1 at 0.5,0.5. CI2:1:2 reaches V2 at x=1 and CI2:1:3 reaches V3 at
        // x=0.57, each drawn once with a fill suffix (f1, then f0) and once bare. #ratio=1 agrees
        // with #size 9.3 by 9.3.
        drawingCommands.put("bathroom.brush",
                "#size=9.3,9.3|#ratio=1|#min=1,1|#max=50,50|#top=40|#bottom=0|COL:ffffff:command_stuff_bathroom_brush_color_body:e,ffffff:command_stuff_bathroom_brush_color_cover:e|V1:0.5,0.5|V2:1,0.5|V3:0.57,0.5|CI2:1:2:f1|CI2:1:2|CI2:1:3:f0|CI2:1:3|EXT3D:ToiletBrush:0,1");
        // bc2e is the first group to fill displayNames next to drawingCommands.
        displayNames.put("bc2e.circle", "Circle");
        // The circle's whole string is read from ShapeStrings.circleCommands, so its header and
        // tokens are kept on that class.
        drawingCommands.put("bc2e.circle", ShapeStrings.circleCommands);
        displayNames.put("bc2e.rectangle", "Rectangle");
        // The bare #hatch flag sits among the header settings. The rectangle walks its corners tl,
        // tr, br, bl, once with :f0 and once bare before CLOSE.
        drawingCommands.put("bc2e.rectangle",
                "#size=10,80|#min=15,10|#max=1500,1000|#hatch|#top=250|#bottom=240|Rtl:tr:br:bl:f0|Rtl:tr:br:bl|CLOSE");
        // Named values t, h0, h1, r, b and by are assigned at the head of the body and used inside
        // four-number V tokens, with a minus sign allowed in front (V1:0,0,-t,1). Changing t=2 to
        // t=3 therefore moves every vertex that names t in one edit. R1;r:2;r:3;r:4;r attaches the
        // named r to each corner reference.
        drawingCommands.put("bedroom.crib",
                "#size=65,124|#min=20,20|#max=300,300|#top=93|#bottom=0|COL:ffffff,ffffff|t=2|h0=0.5|h1=2.5|r=2|b=4.5|by=4|V1:0,0,-t,1|V2:0,1,-t,1|Rbl:br:2:1:f0|V1:0,0,t,0|V2:0,1,t,0|R1:2:tr:tl:f0|V1:h0,0,-t,1|V2:h1,0,-t,1|V3:h1,0,t,0|V4:h0,0,t,0|R1:2:3:4:f0|V1:-h0,1,-t,1|V2:-h1,1,-t,1|V3:-h1,1,t,0|V4:-h0,1,t,0|R1:2:3:4:f0|V1:h1,0,-t,1|V2:-h1,1,-t,1|V3:-h1,1,t,0|V4:h1,0,t,0|R1;r:2;r:3;r:4;r:f1|R1;r:2;r:3;r:4;r|CLOSE|V1:b,0,-t,1|M1|V1:0,0,-t,1|L1|Lbl|Lbr|V1:0,1,-t,1|L1|V1:-b,1,-t,1|L1|V1:b,0,t,0|M1|V1:0,0,t,0|L1|Ltl|Ltr|V1:0,1,t,0|L1|V1:-b,1,t,0|L1|V1:h0,0,t,0|M1|V1:h0,0,-t,1|L1|V1:h1,0,-t,1|M1|V1:h1,0,-by,1|L1|V1:h1,0,t,0|M1|V1:h1,0,by,0|L1|V1:-h0,1,t,0|M1|V1:-h0,1,-t,1|L1|V1:-h1,1,-t,1|M1|V1:-h1,1,-by,1|L1|V1:-h1,1,t,0|M1|V1:-h1,1,by,0|L1|EXT3D:BedroomToddlerBed:1,0");
        // Names d, m, rm, a, b, c and rp are assigned along the string: c=8 only just before its
        // first use, and rp=5 just before the last rectangle pair. CI:1:d takes a named value as
        // its last argument, unlike the vertex-pair CI2 used elsewhere. Fill suffixes run f0 to f2
        // against three COL entries, and EXT3D lists 0,2,1.
        drawingCommands.put("bedroom.bunkbed",
                "#size=95,208|#min=45,70|#max=150,300|#top=150|#bottom=0|#mirrorx|COL:ffffff,ffffff,ffffff|d=3|V1:d,0,d,0|CI:1:d:f1|V1:-d,1,d,0|CI:1:d:f1|V1:-d,1,-d,1|CI:1:d:f1|V1:d,0,-d,1|CI:1:d:f1|m=4|rm=4|V1:m,0,-m,1|V2:-m,1,-m,1|V3:-m,1,m,0|V4:m,0,m,0|R1;rm:2;rm:3;rm:4;rm:f0|a=2|b=5.83|V1:a,0,-b,1|V2:rm,0,-b,1|V3:rm,0,b,0|V4:a,0,b,0|R1:2:3:4:f1|V1:-rm,1,-b,1|V2:-a,1,-b,1|V3:-a,1,b,0|V4:-rm,1,b,0|R1:2:3:4:f1|V1:b,0,-a,1|V2:-b,1,-a,1|V3:-b,1,-rm,1|V4:b,0,-rm,1|R1:2:3:4:f1|V1:b,0,rm,0|V2:-b,1,rm,0|V3:-b,1,a,0|V4:b,0,a,0|R1:2:3:4:f1|V1:m,0,-m,1|V2:-m,1,-m,1|V3:-m,1,m,0|V4:m,0,m,0|R1;rm:2;rm:3;rm:4;rm|CLOSE|V1:d,0,d,0|CI:1:d|V1:-d,1,d,0|CI:1:d|V1:-d,1,-d,1|CI:1:d|V1:d,0,-d,1|CI:1:d|V1:a,0,-b,1|V4:a,0,b,0|M1|L4|c=8|V1:rm,0,b,0|V4:rm,0,c,0|M1|L4|V1:rm,0,-b,1|V4:rm,0,-c,1|M1|L4|V1:-a,1,-b,1|V4:-a,1,b,0|M1|L4|V1:-rm,1,b,0|V4:-rm,1,c,0|M1|L4|V1:-rm,1,-b,1|V4:-rm,1,-c,1|M1|L4|V1:b,0,-a,1|V2:-b,1,-a,1|M1|L2|V1:b,0,-rm,1|V2:c,0,-rm,1|M1|L2|V1:-b,1,-rm,1|V2:-c,1,-rm,1|M1|L2|V3:-b,1,a,0|V4:b,0,a,0|M3|L4|V1:b,0,rm,0|V2:c,0,rm,0|M1|L2|V1:-b,1,rm,0|V2:-c,1,rm,0|M1|L2|V1:a,0,0,0.24|V2:rm,0,0,0.24|M1|L2|V1:a,0,0,0.6|V2:rm,0,0,0.6|M1|L2|V1:a,0,0,0.85|V2:0,0,0,0.85|V3:0,0,0,0.7|V4:a,0,0,0.7|M1|L2|L3|L4|rp=5|V1:0.28,0.21|V2:0.89,0.23|V3:0.91,0.06|V4:0.3,0.04|R1;rp:2;rp:3;rp:4;rp:f2|R1;rp:2;rp:3;rp:4;rp|CLOSE|EXT3D:BedroomBunkBed:0,2,1");
        // eess symbols carry a label in displayNames next to each drawing, except where the key
        // comes from a constant.
        displayNames.put("eess.airlocks", "Air locks");
        // Two dividers sit at 0.33 and 0.67 of the width, written as six-number V tokens that
        // differ only in the last slot (0 or 1). A single COL colour precedes the filled
        // rectangle.
        drawingCommands.put("eess.airlocks",
                "#size=120,68|#min=20,11|#max=2000,1136|#top=299|#bottom=289|COL:0063ff|Rbl:br:tr:tl:f0|Rbl:br:tr:tl|CLOSE|V1:0,0,0.33,0,0,0|V2:0,0,0.33,0,0,1|M1|L2|V1:0,0,0.67,0,0,0|V2:0,0,0.67,0,0,1|M1|L2");
        displayNames.put("eess.npu", "NPU");
        // A single-value #size=120, with single-value #min and #max, is paired with #ratio=1.6
        // here, as in the other one-number headers. The second path starts with M1:f, with no
        // digit after f, and has no bare outline repeat.
        drawingCommands.put("eess.npu",
                "#ratio=1.6|#size=120|#min=20|#max=2000|#top=299|#bottom=289|V1:0,0,0.67,0,0,0|V2:0,0,0.67,0,0,1|Rbl:2:1:tl:f0|Rbl:2:1:tl|CLOSE|V1:0,0,1,0,0,0.46|M1:f|V2:0,0,0.52,0,0,0.46|L2|V2:0,0,0.52,0,0,0.30|L2|V2:0,0,0.26,0,0,0.5|L2|V2:0,0,0.52,0,0,0.70|L2|V2:0,0,0.52,0,0,0.54|L2|V2:0,0,1,0,0,0.54|L2|CLOSE");
        displayNames.put("eess.dcu", "DCU");
        // DCU and ARC share this string apart from the T0 label, so a layout edit to one has to be
        // copied to the other to keep them alike.
        drawingCommands.put("eess.dcu",
                "#ratio=2.5|#size=120|#min=20|#max=2000|#top=299|#bottom=289|Rbl:br:tr:tl:f0|Rbl:br:tr:tl|CLOSE|T0:DCU:0.4:0.5:0.5");
        displayNames.put("eess.skip", "SKIP");
        // The string is read from GrQSrpWLMxzMGW.MYsvV, so this key's header and tokens live on
        // that class.
        drawingCommands.put("eess.skip", GrQSrpWLMxzMGW.MYsvV);
        displayNames.put("eess.arc", "ARC");
        // Same tokens as eess.dcu with the label ARC.
        drawingCommands.put("eess.arc",
                "#ratio=2.5|#size=120|#min=20|#max=2000|#top=299|#bottom=289|Rbl:br:tr:tl:f0|Rbl:br:tr:tl|CLOSE|T0:ARC:0.4:0.5:0.5");
        displayNames.put("eess.viewingPanel", "Viewing panel");
        // The label above goes in under the literal eess.viewingPanel, but this drawing goes in
        // under RkZFcjZwAyY.tBrmzXtIpuV, so label and drawing meet on one key only if that
        // constant holds the same string. The body is four C1:2:3 curve steps round the edge, once
        // after M1:f1 and once bare, then two CI2 tokens sharing V1 at 0.5,0.5.
        drawingCommands.put(RkZFcjZwAyY.tBrmzXtIpuV,
                "#ratio=2.1|#size=75|#min=10|#max=2000|#top=299|#bottom=289|V1:0,0,0.5,0,0,0|M1:f1|V1:0,0,0.75,0,0,0|V2:0,0,1,0,0,0.2|V3:0,0,1,0,0,0.5|C1:2:3|V1:0,0,1,0,0,0.8|V2:0,0,0.75,0,0,1|V3:0,0,0.5,0,0,1|C1:2:3|V1:0,0,0.25,0,0,1|V2:0,0,0,0,0,0.8|V3:0,0,0,0,0,0.5|C1:2:3|V1:0,0,0,0,0,0.2|V2:0,0,0.25,0,0,0|V3:0,0,0.5,0,0,0|C1:2:3|CLOSE|V1:0,0,0.5,0,0,0|M1|V1:0,0,0.75,0,0,0|V2:0,0,1,0,0,0.2|V3:0,0,1,0,0,0.5|C1:2:3|V1:0,0,1,0,0,0.8|V2:0,0,0.75,0,0,1|V3:0,0,0.5,0,0,1|C1:2:3|V1:0,0,0.25,0,0,1|V2:0,0,0,0,0,0.8|V3:0,0,0,0,0,0.5|C1:2:3|V1:0,0,0,0,0,0.2|V2:0,0,0.25,0,0,0|V3:0,0,0.5,0,0,0|C1:2:3|V1:0,0,0.5,0,0,0.5|V2:0,0,0.72,0,0,0.5|V3:0,0,0.62,0,0,0.5|CI2:1:2|CI2:1:3:f");
        displayNames.put("eess.sampleLocations", "Sample Locations");
        // One filled path (M1:f) mixes corner names with six-number vertices and has no bare
        // outline repeat, so the mark has no separate edge stroke.
        drawingCommands.put("eess.sampleLocations",
                "#ratio=0.75|#size=25|#min=5|#max=2000|#top=299|#bottom=289|Mtl:f|V1:0,0,0.2,0,0,0|L1|V1:0,0,0.5,0,0,0.4|L1|V1:0,0,0.8,0,0,0|L1|Ltr|V1:0,0,0.6,0,0,0.5|L1|Lbr|V1:0,0,0.8,0,0,1|L1|V1:0,0,0.5,0,0,0.6|L1|V1:0,0,0.2,0,0,1|L1|Lbl|V1:0,0,0.4,0,0,0.5|L1|CLOSE");
        displayNames.put("eess.asbestos", "Asbestos");
        // The fill suffix here is :f followed by a .png file name instead of a digit, and no COL
        // token comes before it. There is also no outline pass after the rectangle.
        drawingCommands.put("eess.asbestos",
                "#size=120,100|#min=10,10|#max=1000,1000|#top=299|#bottom=289|Rbl:br:tr:tl:fred-pattern.png");
        displayNames.put("eess.sym", "DCON unit");
        // Dividers at x 0.34 and 0.66 cut the box into three bands. The second number after each
        // label (0.17, 0.5, 0.83) is each band's midpoint: (0 + 0.34) / 2 = 0.17, (0.34 + 0.66) /
        // 2 = 0.5, (0.66 + 1) / 2 = 0.83. Moving a divider means moving the matching label too.
        // #top=292 differs from the 299 used by the other literal eess headers.
        drawingCommands.put("eess.sym",
                "#ratio=2.2|#size=120|#min=20|#max=2000|#top=292|#bottom=289|Rbl:br:tr:tl:f0|Rbl:br:tr:tl|CLOSE|V1:0.34,0|V2:0.34,1|M1|L2|V1:0.66,0|V2:0.66,1|M1|L2|T0:CLEAN:0.07:0.17:0.25|T1:SHOWER:0.07:0.5:0.25|T2:DIRTY:0.07:0.83:0.25|V1:0.34,0.61|V2:0.28,0.45|M1|L2|V1:0.29,0.38|V2:0.32,0.37|V3:0.34,0.39|C1:2:3|V1:0.66,0.61|V2:0.6,0.45|M1|L2|V1:0.61,0.38|V2:0.64,0.37|V3:0.66,0.39|C1:2:3");
        // The electrical group puts drawings only, no labels. This key's string is read from
        // RkZFcjZwAyY.Tfrt.
        drawingCommands.put("electrical.ceilingLight", RkZFcjZwAyY.Tfrt);
        // String read from DbTables.singleReceptacleCommands.
        drawingCommands.put("electrical.singleReceptacle", DbTables.singleReceptacleCommands);
        // #240VReceptacle is a bare '#' name token with no '=', unlike #size=..., and several
        // electrical and ohs headers start with such a name. #ratio=1.42 equals 28.4 / 20, and
        // #min and #max keep that proportion (14.2 / 10, 142 / 100). V1:0,0.5|M2|L1 is the one
        // stroke this adds over doubleReceptacle.
        drawingCommands.put("electrical.240vReceptacle",
                "#240VReceptacle|#size=28.4,20|#min=14.2,10|#max=142,100|#ratio=1.42|#top=35|#bottom=25|#symVert|V1:0.65,0.5|V2:1,0.5|CI2:1:2:f0|CI2:1:2|V1:0,0.5|M2|L1|V1:0,0.35|V2:0.984,0.35|M1|L2|V1:0,0.65|V2:0.984,0.65|M1|L2");
        // Uses the same header numbers as 240vReceptacle. Two parallel strokes at y 0.35 and 0.65
        // run from x 0 to 0.984 beside the circle.
        drawingCommands.put("electrical.doubleReceptacle",
                "#DoubleReceptacle|#size=28.4,20|#min=14.2,10|#max=142,100|#ratio=1.42|#top=35|#bottom=25|#symVert|V1:0.65,0.5|V2:1,0.5|CI2:1:2:f0|CI2:1:2|V1:0,0.35|V2:0.984,0.35|M1|L2|V1:0,0.65|V2:0.984,0.65|M1|L2");
        // Adds two vertical strokes at x 0.542 and 0.753 over doubleReceptacle, each spanning y
        // 0.025 to 0.975.
        drawingCommands.put("electrical.4plexReceptacle",
                "#4-PlexReceptacle|#size=28.4,20|#min=14.2,10|#max=142,100|#ratio=1.42|#top=35|#bottom=25|#symVert|V1:0.65,0.5|V2:1,0.5|CI2:1:2:f0|CI2:1:2|V1:0,0.35|V2:0.984,0.35|M1|L2|V1:0,0.65|V2:0.984,0.65|M1|L2|V1:0.542,0.025|V2:0.542,0.975|M1|L2|V1:0.753,0.025|V2:0.753,0.975|M1|L2");
        // String read from ConstantStrings.telephoneOutletSpec.
        drawingCommands.put("electrical.telephone", ConstantStrings.telephoneOutletSpec);
        // #size 100 by 10 sits between #min 20,5 and #max 250,250. The CI2 from 0.5,0.5 to 0.5,0.8
        // is drawn only bare, with no fill pass.
        drawingCommands.put("electrical.fluorescentLight",
                "#Fluorescentlight|#size=100,10|#min=20,5|#max=250,250|#top=250|#bottom=240|Rtl:tr:br:bl:f0|Rtl:tr:br:bl|CLOSE|V1:0.5,0.5|V2:0.5,0.8|CI2:1:2");
        // xa, ya, xb and yb are assigned after the circle and used only by the three-point stroke
        // that follows. Moving that stroke is a matter of editing these four values rather than
        // the V tokens.
        drawingCommands.put("electrical.lighting",
                "#ratio=1|#size=20,20|#min=10,10|#max=100,100|#top=250|#bottom=240|V1:0.5,0.5|V2:0.5,1|CI2:1:2:f0|CI2:1:2|xa=0.37|ya=0.25|xb=0.7|yb=0.75|V1:xa,ya|M1|V1:xa,yb|L1|V1:xb,yb|L1");
        // V2 is reassigned twice (0.5,1, then 0.5,0.85, then 0.5,0.7) while every circle is
        // written CI2:1:2, so each CI2 reads the V2 set most recently before it. Moving a V2 token
        // changes which circle it shapes. Only the last circle takes the bare :f suffix.
        drawingCommands.put("electrical.smokeDetector",
                "#ratio=1|#size=20,20|#min=10,10|#max=100,100|#top=250|#bottom=245|V1:0.5,0.5|V2:0.5,1|CI2:1:2:f0|CI2:1:2|V2:0.5,0.85|CI2:1:2|V2:0.5,0.7|CI2:1:2:f");
        // #ratio=1.5 equals 30 / 20. R1:tr:br:2 mixes numbered vertices with corner names inside
        // one rectangle.
        drawingCommands.put("electrical.pushButton",
                "#ratio=1.5|#size=30,20|#min=15,10|#max=150,100|#top=105|#bottom=95|#symVert|V1:0.33,0|V2:0.33,1|R1:tr:br:2:f0|R1:tr:br:2|CLOSE|V1:0,0.5|V2:0.33,0.5|M1|L2|V1:0.66,0.5|V2:0.66,0.7|CI2:1:2:f");
        // #ratio=0.5 equals 10 / 20. The curve is a run of V1/SM1 pairs ending in SMC, followed by
        // a separate straight stroke from 0.5,0 to 0.5,1.
        drawingCommands.put("electrical.switch",
                "#ratio=0.5|#size=10,20|#min=5,10|#max=50,100|#top=105|#bottom=95|V1:1,0.20|M1|V1:0.5,0.1|SM1|V1:0.05,0.25|SM1|V1:1,0.48|SM1|V1:0.57,0.7|SM1|V1:0,0.57|SM1|SMC|V1:0.5,0|M1|V1:0.5,1|L1");
        // The 2-, 3-, 4-way and dimmer switches share this string apart from the T0 label (2, 3,
        // 4, D). Each label ends with the six-digit colour 000000. #ratio=0.825 goes with the
        // single-value #size=16.5.
        drawingCommands.put("electrical.2waySwitch",
                "#ratio=0.825|#size=16.5|#min=5|#max=50|#top=105|#bottom=95|V1:0.61,0.20|M1|V1:0.305,0.1|SM1|V1:0.0305,0.25|SM1|V1:0.61,0.48|SM1|V1:0.3477,0.7|SM1|V1:0,0.57|SM1|SMC|V1:0.305,0|M1|V1:0.305,1|L1|T0:2:0.5:0.85:0.8:000000");
        // Same as 2waySwitch with the label 3.
        drawingCommands.put("electrical.3waySwitch",
                "#ratio=0.825|#size=16.5|#min=5|#max=50|#top=105|#bottom=95|V1:0.61,0.20|M1|V1:0.305,0.1|SM1|V1:0.0305,0.25|SM1|V1:0.61,0.48|SM1|V1:0.3477,0.7|SM1|V1:0,0.57|SM1|SMC|V1:0.305,0|M1|V1:0.305,1|L1|T0:3:0.5:0.85:0.8:000000");
        // Same as 2waySwitch with the label 4.
        drawingCommands.put("electrical.4waySwitch",
                "#ratio=0.825|#size=16.5|#min=5|#max=50|#top=105|#bottom=95|V1:0.61,0.20|M1|V1:0.305,0.1|SM1|V1:0.0305,0.25|SM1|V1:0.61,0.48|SM1|V1:0.3477,0.7|SM1|V1:0,0.57|SM1|SMC|V1:0.305,0|M1|V1:0.305,1|L1|T0:4:0.5:0.85:0.8:000000");
        // Same as 2waySwitch with the label D.
        drawingCommands.put("electrical.dimmerSwitch",
                "#ratio=0.825|#size=16.5|#min=5|#max=50|#top=105|#bottom=95|V1:0.61,0.20|M1|V1:0.305,0.1|SM1|V1:0.0305,0.25|SM1|V1:0.61,0.48|SM1|V1:0.3477,0.7|SM1|V1:0,0.57|SM1|SMC|V1:0.305,0|M1|V1:0.305,1|L1|T0:D:0.5:0.85:0.8:000000");
        // Compared with 4plexReceptacle, this string has no #symVert. Its two vertical strokes sit
        // at 0.544 and 0.755 (not 0.542 and 0.753) and are written as V1/M1, V1/L1 pairs.
        drawingCommands.put("electrical.fourPlexReceptacle",
                "#FourPlexReceptacle|#size=28.4,20|#min=14.2,10|#max=142,100|#ratio=1.42|#top=35|#bottom=25|V1:0.65,0.5|V2:1,0.5|CI2:1:2:f0|CI2:1:2|V1:0,0.35|V2:0.984,0.35|M1|L2|V1:0,0.65|V2:0.984,0.65|M1|L2|V1:0.544,0.026|M1|V1:0.544,0.974|L1|V1:0.755,0.026|M1|V1:0.755,0.974|L1");
        // The #WIP header carries #ratio, #top and #bottom but no #size, #min or #max. CI2:3:2 and
        // the later M2/V3 tokens reuse V2 and V3 from the two half shapes built just before.
        drawingCommands.put("electrical.wip",
                "#WIP|#ratio=1|#top=250|#bottom=240|V1:0.5,0|V2:1,0.5|V3:0.5,0.5|M1:f|Atr:2|L3|CLOSE|V1:0.5,1|V2:0,0.5|M1:f|Abl:2|L3|CLOSE|CI2:3:2|M2|V3:1,0.5|L3|V1:0.5,0|V2:0.5,1|M1|L2");
        // The electrical_gb group begins; it puts drawings only, no labels. #ratio=1.24 with
        // #size=20, #min=10 and #max=400.
        drawingCommands.put("electrical_gb.1wayswitch",
                "#ratio=1.24|#size=20|#min=10|#max=400|#top=105|#bottom=95|V1:0.16,0.8|V2:0.16,1|CI2:1:2:f0|CI2:1:2|V1:0.268,0.651|V2:0.78,0.02|M1|L2|V3:1,0.3|L3");
        // String read from GrQSrpWLMxzMGW.SGPSPtcWJ.
        drawingCommands.put("electrical_gb.pullcordwitch", GrQSrpWLMxzMGW.SGPSPtcWJ);
        // String read from Constants.RATIO_CONFIG_STRING.
        drawingCommands.put("electrical_gb.2wayswitch", Constants.RATIO_CONFIG_STRING);
        // Four three-point strokes leave the small centre circle, one toward each corner. Their
        // coordinates mirror about 0.5: 0.55/0.45 near the centre, 0.80/0.2 and 0.05/0.95 further
        // out, and 0.98/0.02 with 0.17/0.83 at the tips.
        drawingCommands.put("electrical_gb.intermediateswitch",
                "#ratio=1|#size=20|#min=10|#max=400|#top=105|#bottom=95|V1:0.5,0.5|V2:0.59,0.5|CI2:1:2:f0|CI2:1:2|V1:0.55,0.425|V2:0.80,0.05|V3:0.98,0.17|M1|L2|L3|V1:0.45,0.575|V2:0.2,0.95|V3:0.02,0.83|M1|L2|L3|V1:0.55,0.575|V2:0.8,0.95|V3:0.98,0.83|M1|L2|L3|V1:0.45,0.425|V2:0.2,0.05|V3:0.02,0.17|M1|L2|L3");
        // The circle takes f1. The two half shapes are each closed with the bare :f suffix from a
        // corner arc (Atr:2 and Abl:2) back to the centre V3.
        drawingCommands.put("electrical_gb.smokedetector",
                "#ratio=1|#size=20|#min=10|#max=200|#top=250|#bottom=245|V1:0.5,0.5|V2:1,0.5|CI2:1:2:f1|CI2:1:2|V1:1,0.5|V2:0.5,0|V3:0.5,0.5|M1:f|Atr:2|L3|CLOSE|V1:0,0.5|V2:0.5,1|M1:f|Abl:2|L3|CLOSE");
        // #ratio=1.85 with a single-value #size=37. Mtl|Lbl draws the left edge from corner names,
        // and the two strokes between x 0.556 and 0.924 cross each other.
        drawingCommands.put("electrical_gb.walllight",
                "#ratio=1.85|#size=37|#min=10|#max=400|#top=200|#bottom=190|#symVert|V1:0.74,0.5|V2:0.48,0.5|CI2:1:2:f0|CI2:1:2|V1:0,0.5|M2|L1|Mtl|Lbl|V1:0.556,0.16|V2:0.924,0.84|M1|L2|V1:0.556,0.84|V2:0.924,0.16|M1|L2");
        // Mbl:f0|A1:3|A2:br is repeated bare and closed. M3 then reuses V3 (0.5,0.5) as the start
        // of a stroke up to 0.5,0, so V3 must not be reassigned before that point.
        drawingCommands.put("electrical_gb.singlesocket",
                "#ratio=1|#size=10|#min=5|#max=200|#top=35|#bottom=25|V1:0,0.5|V2:1,0.5|V3:0.5,0.5|Mbl:f0|A1:3|A2:br|Mbl|A1:3|A2:br|CLOSE|M3|V1:0.5,0|L1");
        // The right half repeats the left with every x moved by 0.5: V1 0.0 → 0.5, V2 0.5 → 1
        // (written as br), V3 0.25 → 0.75, and the stem at 0.25 → 0.75. #ratio=2 keeps each half
        // square. Changing one half means applying the same offset to the other.
        drawingCommands.put("electrical_gb.doublesocket",
                "#ratio=2|#size=20|#min=5|#max=200|#top=35|#bottom=25|V1:0.0,0.5|V2:0.5,0.5|V3:0.25,0.5|V4:0.5,1|Mbl:f0|A1:3|A2:4|Mbl|A1:3|A2:4|CLOSE|M3|V1:0.25,0|L1|V1:0.5,0.5|V2:1,0.5|V3:0.75,0.5|V4:0.5,1|M4:f0|A1:3|A2:br|M4|A1:3|A2:br|CLOSE|M3|V1:0.75,0|L1");
        // G and g are separate names holding 0.75 and 0.25, and d=0.03 sets the x of the arc's
        // inner points. The corner marks reuse V2 at 0.75,0.25 and 0.75,0.75 as the inner end of
        // each L stroke.
        drawingCommands.put("electrical_gb.floodlightpir",
                "#ratio=0.9|#size=20|#min=5|#max=200|#top=250|#bottom=245|#symVert|V1:0.45,0.5|V2:0.2,0.5|CI2:1:2:f1|CI2:1:2|V1:0.274,0.34|V2:0.626,0.66|M1|L2|V1:0.274,0.66|V2:0.626,0.34|M1|L2|d=0.03|V1:0.45,0.11|V2:d,0.12|V3:d,0.5|M1|A2:3|V2:d,0.88|V3:0.45,0.87|A2:3|G=0.75|g=0.25|V1:G,0|M1|Ltr|V1:1,g|L1|V2:0.75,0.25|Mtr|L2|V1:1,G|M1|Lbr|V1:G,1|L1|V2:0.75,0.75|Mbr|L2");
        // String read from ConstantStrings.layoutSpecString.
        drawingCommands.put("electrical_gb.switchedspur", ConstantStrings.layoutSpecString);
        // #minYSize=40, the label WH and MOD3D:waterHeater follow the circle.
        drawingCommands.put("electrical_gb.water_heater",
                "#ratio=1|#size=40|#min=10|#max=200|#top=190|#bottom=130|#minYSize=40|V1:0.5,0.5|V2:1,0.5|CI2:1:2:f0|CI2:1:2|T0:WH:0.25:0.5:0.5|MOD3D:waterHeater");
        // The electrical_pl group begins. x=0.55 is the x of every vertex in the arc and in both
        // strokes, so moving that edge takes one edit.
        drawingCommands.put("electrical_pl.230V",
                "#ratio=1|#size=20|#min=10|#max=400|#top=35|#bottom=25|#symVert|Mtl|x=0.55|V1:x,0|V2:x,0.5|A1:2|V1:x,1|A1:bl|V1:x,0.5|V2:1,0.5|M1|L2|V1:x,0|V2:x,1|M1|L2");
        // Same as the 230V entry plus a T0 label 3 in colour 000000.
        drawingCommands.put("electrical_pl.3phase",
                "#ratio=1|#size=20|#min=10|#max=400|#top=35|#bottom=25|#symVert|Mtl|x=0.55|V1:x,0|V2:x,0.5|A1:2|V1:x,1|A1:bl|V1:x,0.5|V2:1,0.5|M1|L2|V1:x,0|V2:x,1|M1|L2|T0:3:0.4:0:0.5:000000");
        // The key is read from StringConstants.symbolKey. The names are reassigned along the
        // string: y1 is 0.1, then 0.55, then 0.75, and x1/x2 are redefined between the top panel
        // and the rows. Each V token therefore uses the assignment that precedes it, and moving a
        // token across an assignment changes its numbers. The two rows at y 0.55–0.65 and
        // 0.75–0.85 each hold three small rectangles.
        drawingCommands.put(StringConstants.symbolKey,
                "#ratio=1.32|#size=20|#min=5|#max=200|#top=150|#bottom=140|Rtl:tr:br:bl:f0|Rtl:tr:br:bl|CLOSE|x1=0.1|x2=0.9|y1=0.1|y2=0.46|V1:x1,y1|V2:x2,y1|V3:x2,y2|V4:x1,y2|R1:2:3:4|CLOSE|x1=0.15|x2=0.30|x3=0.425|x4=0.575|x5=0.7|x6=0.85|y1=0.55|y2=0.65|V1:x1,y1|V2:x2,y1|V3:x2,y2|V4:x1,y2|R1:2:3:4|CLOSE|V1:x3,y1|V2:x4,y1|V3:x4,y2|V4:x3,y2|R1:2:3:4|CLOSE|V1:x5,y1|V2:x6,y1|V3:x6,y2|V4:x5,y2|R1:2:3:4|CLOSE|y1=0.75|y2=0.85|V1:x1,y1|V2:x2,y1|V3:x2,y2|V4:x1,y2|R1:2:3:4|CLOSE|V1:x3,y1|V2:x4,y1|V3:x4,y2|V4:x3,y2|R1:2:3:4|CLOSE|V1:x5,y1|V2:x6,y1|V3:x6,y2|V4:x5,y2|R1:2:3:4|CLOSE");
        // Rtl:1:2:bl mixes corner names with numbered vertices V1/V2 at x1=0.7. The lens
        // rectangles use x2=0.88 and y3/y4 (0.35/0.65), symmetric about 0.5.
        drawingCommands.put("electrical_pl.camera",
                "#ratio=2.14|#size=40|#min=10|#max=200|#top=240|#bottom=230|#symVert|x1=0.7|x2=0.88|y1=0.2|y2=0.8|y3=0.35|y4=0.65|V1:x1,0|V2:x1,1|Rtl:1:2:bl:f0|V1:x1,y1|V2:x2,y1|V3:x2,y2|V4:x1,y2|R1:2:3:4:f0|V1:x2,y3|V2:1,y3|V3:1,y4|V4:x2,y4|R1:2:3:4:f0|V1:x1,0|V2:x1,1|Rtl:1:2:bl|CLOSE|V1:x1,y1|M1|V1:x2,y1|L1|V1:x2,y2|L1|V1:x1,y2|L1|V1:x2,y3|M1|V1:1,y3|L1|V1:1,y4|L1|V1:x2,y4|L1");
        // a and b are first 0.34 and 0.66 for the inner circle and cross strokes, then reassigned
        // to 0.14645 and 0.85355 along with c=0.3869 and d=0.6131 for the diagonal strokes. Each
        // pair adds up to 1, so the diagonals mirror each other about 0.5 on both axes.
        drawingCommands.put("electrical_pl.ceilingmotionsensor",
                "#ratio=1|#size=20|#min=10|#max=200|#top=250|#bottom=245|a=0.34|b=0.66|V1:0.5,0.5|V2:1,0.5|V3:b,0.5|CI2:1:2:f0|CI2:1:2|CI2:1:3|V1:0.5,0|V2:0.5,a|M1|L2|V1:0.5,b|V2:0.5,1|M1|L2|V1:0,0.5|V2:a,0.5|M1|L2|V1:b,0.5|V2:1,0.5|M1|L2|a=0.14645|b=0.85355|c=0.3869|d=0.6131|V1:b,a|M1|V1:d,c|L1|V1:a,a|M1|V1:c,c|L1|V1:b,b|M1|V1:d,d|L1|V1:a,b|M1|V1:c,d|L1");
        // x1, x2, y1 and y2 are set once for the body (0.4/0.6, 0.2/0.8) and reassigned (x1=0.6,
        // y1=0.23, y2=0.77) for the three strokes on the right, which need the later values.
        drawingCommands.put("electrical_pl.motionsensor",
                "#ratio=1.8|#size=20|#min=10|#max=200|#top=250|#bottom=245|#symVert|x1=0.4|x2=0.6|y1=0.2|y2=0.8|V1:0,0.5|M1:f0|V1:x1,y1|L1|V1:x2,y1|V2:x2,0.5|A1:2|V1:x2,y2|V2:x1,y2|A1:2|V1:0,0.5|M1|V1:x1,y1|L1|V1:x2,y1|V2:x2,0.5|A1:2|V1:x2,y2|V2:x1,y2|A1:2|CLOSE|x1=0.6|x2=0.67|x3=0.9|y1=0.23|y2=0.77|V1:x1,y1|M1|V1:x3,0|L1|V1:x1,y2|M1|V1:x3,1|L1|V1:x2,0.5|M1|V1:1,0.5|L1");
        // The key is read from EVOM.ADbxWt. Some vertices lie outside 0..1 (0.915,1.25 and
        // 0.76,1.14), so this drawing reaches past the bottom edge that the header box implies.
        drawingCommands.put(EVOM.ADbxWt,
                "#ratio=1.3|#size=30|#min=10|#max=200|#mirrorx|#top=150|#bottom=140|x=0.8|V1:x,0|V2:x,1|Rtl:1:2:bl:f0|Rtl:1:2:bl|CLOSE|x1=0.1|x2=0.7|y1=0.2|y2=0.8|V1:x1,y1|V2:x2,y1|V3:x2,y2|V4:x1,y2|R1:2:3:4|CLOSE|x=0.82|V1:x,0|V2:x,1|R1:tr:br:2:f0|R1:tr:br:2|CLOSE|V1:0.915,1|M1|V1:0.915,1.25|L1|V1:0.76,1.25|L1|V1:0.76,1.14|L1|V1:0.84,1.14|L1|V1:0.84,1.20|L1|V1:0.70,1.2|L1|V1:0.7,0.95|L1");
        // The fire group puts drawings only. epwap is an outlined circle with an inner filled
        // circle whose edge vertex V3 sits at y 0.6.
        drawingCommands.put("fire.epwap",
                "#ratio=1|#size=50|#min=10|#max=200|#top=150|#bottom=140|V1:0.5,0.5|V2:0.5,1|V3:0.5,0.6|CI2:1:2:f0|CI2:1:2|CI2:1:3:f");
        // Adds a centre cross over the epwap shape, with the inner vertex at y 0.68. V2 is reset
        // to 0,0.5 for the horizontal stroke after serving as the circle point.
        drawingCommands.put("fire.epabc",
                "#ratio=1|#size=50|#min=10|#max=200|#top=150|#bottom=140|V1:0.5,0.5|V2:0.5,1|V3:0.5,0.68|CI2:1:2:f0|CI2:1:2|CI2:1:3:f|V2:0,0.5|M1|L2|V1:0.5,0|V2:0.5,1|M1|L2");
        // The same cross and outer circle as epabc without the inner filled circle.
        drawingCommands.put("fire.ecppqs",
                "#ratio=1|#size=50|#min=10|#max=200|#top=150|#bottom=140|V1:0.5,0.5|V2:0.5,1|CI2:1:2:f0|CI2:1:2|V2:0,0.5|M1|L2|V1:0.5,0|V2:0.5,1|M1|L2");
        // The key is read from FireKeys.symbolKey. V3 at 0,0.5 with M2|L1|L3 draws from the top
        // point V2 to the centre V1 and on to the left point.
        drawingCommands.put(FireKeys.symbolKey,
                "#ratio=1|#size=50|#min=10|#max=200|#top=150|#bottom=140|V1:0.5,0.5|V2:0.5,0|CI2:1:2:f0|CI2:1:2|V3:0,0.5|M2|L1|L3");
        // Circle with label A. This entry writes single-value #size/#min/#max while fire.sns below
        // writes them as pairs.
        drawingCommands.put("fire.pfa",
                "#ratio=1|#size=50|#min=10|#max=200|#top=150|#bottom=140|V1:0.5,0.5|V2:0.5,0|CI2:1:2:f0|CI2:1:2|T0:A:0.3:0.5:0.5");
        // Circle with label P1, using paired #size/#min/#max values.
        drawingCommands.put("fire.sns",
                "#ratio=1|#size=50,50|#min=10,10|#max=200,200|#top=150|#bottom=140|V1:0.5,0.5|V2:0.5,0|CI2:1:2:f0|CI2:1:2|T0:P1:0.3:0.5:0.5");
        // #ratio=2.60 with #size=100, giving a wide rectangle with the label Output.
        drawingCommands.put("fire.so",
                "#ratio=2.60|#size=100|#min=50|#max=400|#top=150|#bottom=140|Rtl:tr:br:bl:f0|Rtl:tr:br:bl|CLOSE|T0:Output:0.4:0.5:0.5");
        // V1..V5 set a base line at y 0.53 and a curved top. V4 and V3 are reassigned (0.74,0 and
        // 0.94,0.2) between C3:4:5 and C4:3:2, so the second curve mirrors the first across x 0.5.
        // After the filled pass, the same curve is redrawn bare with a stem from 0.5,0.53 to
        // 0.5,1.
        drawingCommands.put("fire.poel2x8w",
                "#ratio=1.54|#size=60|#min=10|#max=300|#top=150|#bottom=140|V1:0,0.53|V2:1,0.53|V3:0.06,0.2|V4:0.26,0|V5:0.5,0|M1:f0|C3:4:5|V4:0.74,0|V3:0.94,0.2|C4:3:2|V1:0.5,0.53|V2:0.5,1|M1|L2|V1:0,0.53|V2:1,0.53|M1|L2|V3:0.06,0.2|V4:0.26,0|V5:0.5,0|M1|C3:4:5|V4:0.74,0|V3:0.94,0.2|C4:3:2");
        // Same tokens as poel2x8w plus the T0 label MA.
        drawingCommands.put("fire.im2x100w",
                "#ratio=1.54|#size=60|#min=10|#max=300|#top=150|#bottom=140|V1:0,0.53|V2:1,0.53|V3:0.06,0.2|V4:0.26,0|V5:0.5,0|M1:f0|C3:4:5|V4:0.74,0|V3:0.94,0.2|C4:3:2|V1:0.5,0.53|V2:0.5,1|M1|L2|V1:0,0.53|V2:1,0.53|M1|L2|V3:0.06,0.2|V4:0.26,0|V5:0.5,0|M1|C3:4:5|V4:0.74,0|V3:0.94,0.2|C4:3:2|T0:MA:0.19:0.5:0.35");
        // Rectangle with the label C.E.L.
        drawingCommands.put("fire.cie",
                "#ratio=2.2|#size=100|#min=50|#max=400|#top=150|#bottom=140|Rtl:tr:br:bl:f0|Rtl:tr:br:bl|CLOSE|T0:C.E.L.:0.4:0.5:0.5");
        // Square rectangle (ratio 1) with the label B.
        drawingCommands.put("fire.battery",
                "#ratio=1|#size=50|#min=10|#max=400|#top=150|#bottom=140|Rtl:tr:br:bl:f0|Rtl:tr:br:bl|CLOSE|T0:B:0.4:0.5:0.5");
        // #ratio=1.82 rectangle with the label A.
        drawingCommands.put("fire.cfa",
                "#ratio=1.82|#size=90|#min=50|#max=400|#top=150|#bottom=140|Rtl:tr:br:bl:f0|Rtl:tr:br:bl|CLOSE|T0:A:0.4:0.5:0.5");
        // A triangle from tl and tr to 0.5,1, filled with f0 and then outlined.
        drawingCommands.put("fire.ao",
                "#ratio=1|#size=50|#min=10|#max=400|#top=150|#bottom=140|Mtl:f0|Ltr|V1:0.5,1|L1|Mtl|Ltr|V1:0.5,1|L1|CLOSE");
        // Mbl:f fills only the lower half from V1 at 0.5,0.5. The tail draws a small stroke from
        // the centre up to 0.5,0.18, then a two-segment mark through V2/V3 at y 0.13.
        drawingCommands.put("fire.hp",
                "#ratio=1.7|#size=80|#min=20|#max=400|#top=150|#bottom=140|V1:0.5,0.5|Mtl:f0|Ltr|Lbr|L1|Lbl|Mbl:f|L1|Lbr|CLOSE|Mbr|Ltr|Ltl|Lbl|Mtl|L1|Ltr|M1|V1:0.5,0.18|L1|V2:0.43,0.13|V3:0.57,0.13|M2|L1|L3");
        // Rectangle with two diagonals, Mtl|Lbr and Mtr|Lbl, drawn from corner names.
        drawingCommands.put("fire.ph",
                "#ratio=1.7|#size=80|#min=20|#max=400|#top=150|#bottom=140|Rtl:tr:br:bl:f0|Rtl:tr:br:bl|CLOSE|Mtl|Lbr|Mtr|Lbl");
        // The triangle M2|L3|L4 starts at V2 (1,0.5) on the circle edge. Its other points at y
        // 0.0416 and 0.9584 add up to 1, mirroring it about y 0.5.
        drawingCommands.put("fire.cm",
                "#ratio=1|#size=50|#min=10|#max=200|#top=150|#bottom=140|V1:0.5,0.5|V2:1,0.5|CI2:1:2:f0|CI2:1:2|V3:0.3,0.0416|V4:0.3,0.9584|M2|L3|L4|CLOSE");
        // Stroke-only shape: a line, an arc A2:3 between x 0.25 and 0.75, and a text label 60.
        // There is no filled pass.
        drawingCommands.put("fire.fdp60",
                "#ratio=2|#size=100|#min=50|#max=400|#top=150|#bottom=140|Mbl|V1:0.25,1|L1|V1:0.25,0|L1|V2:0.75,0|V3:0.75,1|A2:3|Lbr|T0:60:0.22:0.5:0.85");
        // s=0.46 is the x of the notch points V1/V2, used by the filled outline, the bare outline
        // and the final Mtr|L2|Lbr stroke.
        drawingCommands.put("fire.fab",
                "#ratio=1.60|#size=70|#min=10|#max=400|#top=150|#bottom=140|s=0.46|V1:s,0.16|V2:s,0.84|Mtl:f0|L1|L2|Lbl|Mtl|L1|L2|Lbl|CLOSE|V1:0.73,0.5|V2:s,0.5|CI2:1:2:f0|CI2:1:2|Mtr|L2|Lbr");
        // The string is cut into sections by IF tokens: IFheight>15andheight<40,
        // IFheight<40andheight>=15, IFheight<=15, IFheight>15 and IFheight>=40. Their ranges
        // overlap. A height of 20 meets the first, second and fourth; 10 meets only <=15; 40 meets
        // only >15 and >=40. Sections carry their own EXT3D names (LivingTvLcdBase, LivingTvLcd,
        // LivingTvCrt).
        drawingCommands.put("general.tv",
                "#min=45,5|#max=250,90|#top=110|#bottom=60|#size=100,25|#minYSize=20|IFheight>15andheight<40|V1:0.3,0|V2:0.7,0|V3:0.7,1|V4:0.3,1|R1:2:3:4:f1|EXT3D:LivingTvLcdBase:-1,-1,0,1,-1|IFheight<40andheight>=15|V1:0,0,0,-3,0,0.5|V2:0,0,1,-3,0,0.5|V3:0,0,1,3,0,0.5|V4:0,0,0,3,0,0.5|R1:2:3:4:f0|V1:10,0,0,-3,0,0.5|M1:f0|V1:13,0,0,-6,0,0.5|L1|V1:-13,0,1,-6,0,0.5|L1|V1:-10,0,1,-3,0,0.5|L1|V1:0,0,0,-3,0,0.5|V2:0,0,1,-3,0,0.5|V3:0,0,1,3,0,0.5|V4:0,0,0,3,0,0.5|R1:2:3:4|CLOSE|V1:10,0,0,-3,0,0.5|M1|V1:13,0,0,-6,0,0.5|L1|V1:-13,0,1,-6,0,0.5|L1|V1:-10,0,1,-3,0,0.5|L1|IFheight<=15|EXT3D:LivingTvLcd:-1,-1,0|Mbl:f0|Lbr|V1:0,0,1,0,0,0.6|L1|V1:-10,0,1,0,0,0.6|L1|V1:-13,0,1,0,0,0|L1|V1:13,0,0,0,0,0|L1|V1:10,0,0,0,0,0.6|L1|V1:0,0,0,0,0,0.6|L1|Mbl|Lbr|V1:0,0,1,0,0,0.6|L1|V2:-10,0,1,0,0,0.6|L2|V1:-13,0,1,0,0,0|L1|V1:13,0,0,0,0,0|L1|V3:10,0,0,0,0,0.6|L3|V1:0,0,0,0,0,0.6|L1|CLOSE|M2|L3|IFheight>15|V1:0,0,0.3,-6,0,0.5|M1|V1:0.3,0|L1|V1:0.7,0|L1|V1:0,0,0.7,-6,0,0.5|L1|V1:0,0,0.3,3,0,0.5|M1|V1:0.3,1|L1|V1:0.7,1|L1|V1:0,0,0.7,3,0,0.5|L1|IFheight>=40|V1:0,0.2|V2:1,0.2|R1:2:br:bl:f0|V1:0.2,0.2|M1:f0|V1:0.3,0|L1|V1:0.7,0|L1|V1:0.8,0.2|L1|V1:0,0.2|V2:1,0.2|R1:2:br:bl|CLOSE|V1:0.2,0.2|M1|V1:0.3,0|L1|V1:0.7,0|L1|V1:0.8,0.2|L1|EXT3D:LivingTvCrt:0,-1,-1,0,0,0");
        // t, o, r and R are assigned mid-string, and R and r are separate values (5 and 1). After
        // the 2D blades come tokens of another kind (BS, ST.*, B.b, CS, C.b, C3). The ST.r…B.b
        // group repeats four times, differing only in the ST.rY angle (none, 90, 180, 270).
        drawingCommands.put("general.ceilingfan",
                "#ratio=1|#size=100|#min=50|#max=200|#top=250|#bottom=200|#minYSize=5|V1:0.5,0.5|CI:1:10:f0|CI:1:10|M1|t=6|o=12|r=1|R=5|V1:-t,0,0.5,0,0,0|V2:t,0,0.5,0,0,0|V3:t,0,0.5,-o,0,0.5|V4:-t,0,0.5,-o,0,0.5|R4;R:3;R:2;r:1;r:f1|R4;R:3;R:2;r:1;r|CLOSE|V1:-t,0,0.5,0,0,1|V2:t,0,0.5,0,0,1|V3:t,0,0.5,o,0,0.5|V4:-t,0,0.5,o,0,0.5|R1;r:2;r:3;R:4;R:f1|R1;r:2;r:3;R:4;R|CLOSE|V1:o,0,0.5,-t,0,0.5|V2:0,0,1,-t,0,0.5|V3:0,0,1,t,0,0.5|V4:o,0,0.5,t,0,0.5|R4;R:3;r:2;r:1;R:f1|R4;R:3;r:2;r:1;R|CLOSE|V1:-o,0,0.5,-t,0,0.5|V2:0,0,0,-t,0,0.5|V3:0,0,0,t,0,0.5|V4:-o,0,0.5,t,0,0.5|R3;r:4;R:1;R:2;r:f1|R3;r:4;R:1;R:2;r|CLOSE|C3:1|BS:-o,0.5:0.5,0:o,0|ST.r|ST.d0|ST.l0|ST.rX:10:0,0:0,0|B.b|ST.r|ST.rY:90:0,0:0,0|ST.d0|ST.l0|ST.rX:10:0,0:0,0|B.b|ST.r|ST.rY:180:0,0:0,0|ST.d0|ST.l0|ST.rX:10:0,0:0,0|B.b|ST.r|ST.rY:270:0,0:0,0|ST.d0|ST.l0|ST.rX:10:0,0:0,0|B.b|C3:0|ST.scC|CS:7:10,0:10,0:5,0|ST.r|ST.d-2.5|C.b|CS:7:5,0:5,0:5,0|ST.r|ST.u0|C.b|V3:ct:0|V3:cb:0|CS:3:1,0:1,0:-7.5,1|ST.r|ST.u5|C.b");
        // Stroke marks use six-number vertices measured back from the right edge (-10, -15, -20
        // with fraction 1), so they stay at fixed offsets as width changes. The string ends with
        // MOD3D:microwave.
        drawingCommands.put("general.microwave",
                "#min=20,20|#max=150,150|#size=46,34|#top=113|#bottom=85|#mirrorx|#minYSize=20|Rtl:tr:br:bl:f0|Rtl:tr:br:bl|CLOSE|V1:0,0,0,-3,0,1|M1|V1:-10,0,1,-3,0,1|L1|V1:-10,0,1,0,0,1|L1|V1:-15,0,1,0,0,1|M1|V1:-15,0,1,3,0,1|L1|V1:-20,0,1,3,0,1|L1|MOD3D:microwave");
        // Only the bottom corners carry the ;3 suffix (Rbl;3:br;3:tr:tl). CI:1:0.5 gives the small
        // circle a literal number where bunkbed's CI uses a named value.
        drawingCommands.put("general.aircond",
                "#min=30,10|#max=350,150|#size=100,21|#top=210|#bottom=173|#minYSize=20|Rbl;3:br;3:tr:tl:f0|Rbl;3:br;3:tr:tl|CLOSE|V1:5,0,0,0,0,1|M1|V1:5,0,0,-2,0,1|L1|V1:-5,0,1,-2,0,1|L1|V1:-5,0,1,0,0,1|L1|V1:-5,0,1,-4,0,1|CI:1:0.5|EXT3D:GeneralAirCond:-1,0");
        // The key is read from AppStrings.generalConfigKey. It shares its header and rectangle
        // with general.dishwasher, but has no T0:DW label and uses -20 and -20.5 in two BS tokens
        // where the dishwasher has -10. It also ends with extra BS and CS sections.
        drawingCommands.put(AppStrings.generalConfigKey,
                "#min=20,20|#max=200,140|#size=60,58|#top=82|#bottom=0|#minYSize=40|Rbl;1:br;1:tr:tl:f0|Rbl;1:br;1:tr:tl|CLOSE|V1:0,0,0,-2,0,1|M1|V1:0,0,1,-2,0,1|L1|V1:5,0,0,0,0,1|V2:5,0,0,4,0,1|V3:-5,0,1,4,0,1|V4:-5,0,1,0,0,1|R1:2:3:4|BS:0,1:10,0:-5,1|V3:bu:0|ST.r|ST.d0|ST.b0|B.b|BS:0,1:-20,1:-3,1|ST.r|ST.d10|ST.b0|B.b|V3:bu:1|BS:0,1:-20.5,1:2.8,0|ST.r|ST.d10|ST.f0|B.b|ST.puB|B.pu|C3:888888|BS:-10,1:0.5,0:3,0|ST.r|ST.f-3|ST.u3|B.b|B.po|ST.po|BS:0,1:10,0:0,1|ST.r|ST.u0|B.b|ST.puB|ST.scC|CS:7:2,0:2,0:2,0|C3:888888|V3:cb:0|ST.r|ST.l10|ST.f-2|ST.rX:90:0,0:0,0|C.b|ST.r|ST.r10|ST.f-2|ST.rX:90:0,0:0,0|C.b");
        // A rectangle labelled DW, then BS/ST/B sections. V3:bu:0 and V3:bu:1 switch between the
        // first BS block and the later ones.
        drawingCommands.put("general.dishwasher",
                "#min=20,20|#max=200,140|#size=60,58|#top=82|#bottom=0|#minYSize=40|Rbl;1:br;1:tr:tl:f0|Rbl;1:br;1:tr:tl|CLOSE|V1:0,0,0,-2,0,1|M1|V1:0,0,1,-2,0,1|L1|V1:5,0,0,0,0,1|V2:5,0,0,4,0,1|V3:-5,0,1,4,0,1|V4:-5,0,1,0,0,1|R1:2:3:4|T0:DW:0.2:0.5:0.5:000000|BS:0,1:10,0:-5,1|V3:bu:0|ST.r|ST.d0|ST.b0|B.b|V3:bu:1|BS:0,1:-10,1:-3,1|ST.r|ST.d10|ST.b0|B.b|BS:0,1:-10,1:2.8,0|ST.r|ST.d10|ST.f0|B.b|ST.puB|B.pu|C3:888888|BS:-10,1:0.5,0:3,0|ST.r|ST.f-3|ST.u3|B.b|B.po|ST.po");
        // a=2 and b=16 give the bottom and top corners different suffixes (Rbl;a:br;a:tr;b:tl;b).
        // c=12 is assigned after the first rectangle and used only by the inner one. The string
        // ends with MOD3D:bidet.
        drawingCommands.put("general.bidet",
                "#size=36,57|#min=32,44|#max=45,70|#top=43|#bottom=0|#minYSize=30|COL:ffffff,ffffff|a=2|b=16|Rbl;a:br;a:tr;b:tl;b:f0|Rbl;a:br;a:tr;b:tl;b|CLOSE|V1:4,0,0,-10,0,1|V2:-4,0,1,-10,0,1|V3:-4,0,1,4,0,0|V4:4,0,0,4,0,0|c=12|R1;c:2;c:3;c:4;c|CLOSE|V1:0,0.5,-25,1|CI:1:2|V1:-2,0.5,-3,1|V2:2,0.5,-3,1|V3:2,0.5,-15,1|V4:-2,0.5,-15,1|R1:2:3:4:f1|R1:2:3:4|CLOSE|MOD3D:bidet");
        // A plain rectangle followed by a BCS/ST.r/BC.b section; no COL token is given.
        drawingCommands.put("general.rug",
                "#size=274.32,365.76|#min=10,10|#max=2000,2000|#top=1|#bottom=0|Rbl:br:tr:tl:f0|Rbl:br:tr:tl|CLOSE|BCS:0,1:0,1:0,1|ST.r|BC.b");
        // V1..V4 use four-number form, each with 0.5 in one slot. The arcs Abr:3, Atr:2, Atl:4 and
        // Abl:1 run from V1 back round to V1, once with :f0 and once bare. The CS section that
        // follows ends in C.b.
        drawingCommands.put("general.rugOval",
                "#size=274.32,365.76|#min=10,10|#max=2000,2000|#top=1|#bottom=0|V1:0,0.5,0,1|V2:0,0.5,0,0|V3:0,1,0,0.5|V4:0,0,0,0.5|M1:f0|Abr:3|Atr:2|Atl:4|Abl:1|CLOSE|M1|Abr:3|Atr:2|Atl:4|Abl:1|ST.scC|CS:23:0,0.5:0,0.5:0,1|ST.r|C.b");
        // Uses the same four-arc outline as rugOval with EXT3D:Sphere. #min=0.1,0.1 and
        // #max=10000,10000 give this entry the widest header range in the group.
        drawingCommands.put("general.sphere",
                "#size=50,50|#min=0.1,0.1|#max=10000,10000|#top=50|#bottom=0|V1:0,0.5,0,1|V2:0,0.5,0,0|V3:0,1,0,0.5|V4:0,0,0,0.5|M1:f0|Abr:3|Atr:2|Atl:4|Abl:1|CLOSE|M1|Abr:3|Atr:2|Atl:4|Abl:1|EXT3D:Sphere:0");
        // #top=0.3 is a fractional value. The two circles share V1, with V2 at x=1 and V3 at
        // x=0.95, and a five-point stroke follows.
        drawingCommands.put("general.drain",
                "#size=20,20|#ratio=1|#min=1,1|#max=100,100|#top=0.3|#bottom=0|COL:ffffff|V1:0.5,0.5|V2:1,0.5|V3:0.95,0.5|CI2:1:2:f0|CI2:1:2|CI2:1:3|V1:0.85,0.22|M1|V1:0.75,0.33|L1|V1:0.7,0.5|L1|V1:0.75,0.66|L1|V1:0.85,0.78|L1|EXT3D:BathroomDrain:-1,-1,0");
        // #top and #bottom are both 250, and #renderAbove is set. The two halves of the arrow are
        // filled with f0 and the bare :f, and V3:ba:1 closes the string.
        drawingCommands.put("general.northArrow",
                "#ratio=0.533|#size=100|#min=5|#max=2000|#top=250|#bottom=250|#minYSize=5|#renderAbove|V1:0.5,0|V2:0.5,0.66|Mbl:f0|L1|L2|CLOSE|Mbr:f|L1|L2|CLOSE|M2|Lbr|L1|Lbl|L2|L1|V3:ba:1");
        // Reuses the rugOval four-arc outline. Two CS sections are switched between with V3:ct:0
        // and V3:cb:0, then I3:c:1 and a final C.b.
        drawingCommands.put("general.trashcan",
                "#size=30,30|#min=10,10|#max=300,300|#top=40|#bottom=0|V1:0,0.5,0,1|V2:0,0.5,0,0|V3:0,1,0,0.5|V4:0,0,0,0.5|M1:f0|Abr:3|Atr:2|Atl:4|Abl:1|CLOSE|M1|Abr:3|Atr:2|Atl:4|Abl:1|ST.scC|CS:23:0,0.5:0,0.5:0.5,0|ST.r|ST.d0|C.b|V3:ct:0|V3:cb:0|CS:23:0,0.5:0,0.5:-0.5,1|ST.r|ST.u0|C.b|I3:c:1|C.b");
        // Five named COL entries (shirt, hair, skin, shoes, trousers) take fill suffixes f0 to f3.
        // The EXT3D list 0,2,3,4,1 names indices in a different order from COL, so reordering COL
        // requires checking that list as well.
        drawingCommands.put("general.man",
                "#min=1,1|#max=250,90|#top=178|#bottom=0|#size=60,30|COL:ffffff:command_stuff_general_human_color_shirt:e,5F4936:command_stuff_general_human_color_hair:e,e0ac69:command_stuff_general_human_color_skin:e,000000:command_stuff_general_human_color_shoes:e,000080:command_stuff_general_human_color_trousers:e|V2:0.22,0.7|M2:f3|V1:0.25,0.97|L1|V1:0.3,1|L1|V3:0.37,0.76|L3|CLOSE|V1:0.07,0.5|M1:f2|L2|L3|V1:0.22,0.51|L1|CLOSE|V1:0.07,0.5|M1|L2|L3|M2|V1:0.25,0.97|L1|V1:0.3,1|L1|L3|V2:0.78,0.7|M2:f3|V1:0.75,0.97|L1|V1:0.7,1|L1|V3:0.63,0.76|L3|CLOSE|V1:0.93,0.5|M1:f2|L2|L3|V1:0.78,0.51|L1|CLOSE|M2|V1:0.75,0.97|L1|V1:0.7,1|L1|L3|V1:0.93,0.5|M1|L2|L3|V1:0.5,0|M1:f0|V1:0.88,0.09|SM1|V1:0.97,0.18|SM1|V1:1,0.3|SM1|V1:0.97,0.47|SM1|V1:0.77,0.55|SM1|V1:0.65,0.75|SM1|V1:0.5,0.81|SM1|V1:0.35,0.75|SM1|V1:0.23,0.55|SM1|V1:0.03,0.47|SM1|V1:0,0.3|SM1|V1:0.03,0.18|SM1|V1:0.12,0.09|SM1|SMC2|V1:0.5,0|M1|V1:0.88,0.09|SM1|V1:0.97,0.18|SM1|V1:1,0.3|SM1|V1:0.97,0.47|SM1|V1:0.77,0.55|SM1|V1:0.65,0.75|SM1|V1:0.5,0.81|SM1|V1:0.35,0.75|SM1|V1:0.23,0.55|SM1|V1:0.03,0.47|SM1|V1:0,0.3|SM1|V1:0.03,0.18|SM1|V1:0.12,0.09|SM1|SMC2|V1:0.5,0.1|M1:f1|V1:0.63,0.24|SM1|V1:0.61,0.61|SM1|V1:0.5,0.7|SM1|V1:0.39,0.61|SM1|V1:0.37,0.24|SM1|SMC2|V1:0.5,0.1|M1|V1:0.63,0.24|SM1|V1:0.61,0.61|SM1|V1:0.5,0.7|SM1|V1:0.39,0.61|SM1|V1:0.37,0.24|SM1|SMC2|EXT3D:Man:0,2,3,4,1");
        // One green COL entry fills the leaf outline (M1:f0). The second pass redraws it bare and
        // adds interior veins, reusing V2 at several points as the start of a new M2.
        drawingCommands.put("general.plant",
                "#size=30,29|#min=5,5|#max=300,300|#top=50|#bottom=0|COL:34bf24,ffffff|V1:0.586,0.002|M1:f0|V1:0.711,0.138|L1|V1:0.716,0.161|L1|V1:0.881,0.186|L1|V1:0.887,0.295|L1|V1:0.998,0.365|L1|V1:0.929,0.553|L1|V1:0.873,0.593|L1|V1:0.929,0.731|L1|V1:0.852,0.877|L1|V1:0.695,0.935|L1|V1:0.666,0.916|L1|V1:0.613,0.998|L1|V1:0.522,0.958|L1|V1:0.443,0.999|L1|V1:0.313,0.877|L1|V1:0.302,0.811|L1|V1:0.181,0.823|L1|V1:0.024,0.728|L1|V1:0.054,0.536|L1|V1:0.072,0.522|L1|V1:0.004,0.405|L1|V1:0.089,0.336|L1|V1:0.12,0.196|L1|V1:0.289,0.148|L1|V1:0.362,0.188|L1|V1:0.408,0.094|L1|CLOSE|V1:0.586,0.002|M1|V1:0.711,0.138|L1|V2:0.716,0.161|L2|V1:0.682,0.156|L1|V1:0.486,0.254|L1|V1:0.474,0.291|L1|M2|V1:0.881,0.186|L1|V2:0.887,0.295|L2|M2|V1:0.89,0.387|L1|V1:0.798,0.526|L1|V1:0.576,0.431|M1|V1:0.73,0.448|L1|V1:0.855,0.605|L1|V1:0.698,0.679|L1|V1:0.537,0.673|L1|V1:0.468,0.58|L1|CLOSE|V1:0.565,0.444|M1|V1:0.537,0.399|L1|V1:0.359,0.521|M1|V1:0.379,0.542|L1|V1:0.472,0.573|L1|M2|V1:0.998,0.365|L1|V1:0.929,0.553|L1|V2:0.873,0.593|L2|V1:0.848,0.532|L1|V1:0.804,0.541|L1|M2|V1:0.929,0.731|L1|V1:0.852,0.877|L1|V1:0.695,0.935|L1|V2:0.666,0.916|L2|V1:0.724,0.819|L1|V1:0.728,0.665|L1|M2|V1:0.613,0.998|L1|V2:0.522,0.958|L2|V1:0.43,0.912|L1|V1:0.295,0.691|L1|V1:0.374,0.539|L1|M2|V1:0.443,0.999|L1|V1:0.313,0.877|L1|V2:0.302,0.811|L2|V1:0.363,0.803|L1|M2|V1:0.181,0.823|L1|V1:0.024,0.728|L1|V1:0.054,0.536|L1|V2:0.072,0.522|L2|V1:0.111,0.581|L1|V1:0.295,0.691|L1|M2|V1:0.004,0.405|L1|V2:0.089,0.336|L2|V1:0.163,0.277|L1|V1:0.319,0.267|L1|V1:0.311,0.427|L1|V1:0.351,0.528|L1|V1:0.566,0.38|L1|V1:0.489,0.295|L1|V1:0.322,0.248|L1|V1:0.319,0.267|L1|M2|V1:0.12,0.196|L1|V1:0.289,0.148|L1|V1:0.362,0.188|L1|V1:0.408,0.094|L1|V1:0.586,0.002|L1|V1:0.362,0.188|M1|V1:0.334,0.251|L1|EXT3D:GeneralPlant:0,-1,-1,1");
        // The outline alternates V1/SM1 with SMC, starting and ending at V2 (0.996,0.004). It is
        // drawn after M2:f0 and repeated after a bare M2.
        drawingCommands.put("general.pillow",
                "#size=40,40|#min=10,10|#max=150,150|#top=55|#bottom=45|COL:ffffff|V2:0.996,0.004|M2:f0|V1:0.945,0.555|SM1|V1:0.979,0.993|SM1|SMC|V1:0.482,0.939|SM1|V1:0.009,0.994|SM1|SMC|V1:0.045,0.527|SM1|V1:0.006,0.012|SM1|SMC|V1:0.505,0.05|SM1|SM2|SMC|V2:0.996,0.004|M2|V1:0.945,0.555|SM1|V1:0.979,0.993|SM1|SMC|V1:0.482,0.939|SM1|V1:0.009,0.994|SM1|SMC|V1:0.045,0.527|SM1|V1:0.006,0.012|SM1|SMC|V1:0.505,0.05|SM1|SM2|SMC|EXT3D:GeneralPillow:0");
        // The pot, leaves and flowers take f0, f1 and f2 from three named COL entries. Each flower
        // is a CI2:1:2 pair drawn with :f2 and then bare, so every new V1/V2 pair shapes exactly
        // one flower.
        drawingCommands.put("general.flowerPot",
                "#size=47,51|#min=10,10|#max=250,250|#top=87|#bottom=0|COL:ffffff:command_stuff_general_flowerPot_color_pot:e,639619:command_stuff_general_flowerPot_color_leaves:e,e785ad:command_stuff_general_flowerPot_color_flowers:e|V1:0.654,0.54|V2:0.82,0.54|V3:0.82,0.564|V4:0.654,0.564|M1:f0|L1|L2|L3|L4|CLOSE|M1|L2|L3|L4|M1|V1:0.472,0.545|V2:0.289,0.545|CI2:1:2:f0|CI2:1:2|V1:0.567,0.487|M1:f1|V1:0.658,0.497|L1|V1:0.754,0.497|L1|V1:0.663,0.532|L1|V1:0.785,0.557|L1|V1:0.635,0.589|L1|V1:0.72,0.653|L1|V1:0.56,0.617|L1|V1:0.632,0.768|L1|V1:0.467,0.661|L1|V1:0.39,0.78|L1|V1:0.348,0.711|L1|V1:0.223,0.691|L1|V1:0.375,0.537|L1|V1:0.197,0.448|L1|V1:0.284,0.414|L1|V1:0.286,0.323|L1|V1:0.427,0.373|L1|V1:0.463,0.279|L1|V1:0.515,0.329|L1|V1:0.597,0.25|L1|V1:0.642,0.363|L1|CLOSE|V1:0.567,0.487|M1|V1:0.658,0.497|L1|V1:0.754,0.497|L1|V1:0.663,0.532|L1|V1:0.785,0.557|L1|V1:0.635,0.589|L1|V1:0.72,0.653|L1|V1:0.56,0.617|L1|V1:0.632,0.768|L1|V1:0.467,0.661|L1|V1:0.39,0.78|L1|V1:0.348,0.711|L1|V1:0.223,0.691|L1|V1:0.375,0.537|L1|V1:0.197,0.448|L1|V1:0.284,0.414|L1|V1:0.286,0.323|L1|V1:0.427,0.373|L1|V1:0.463,0.279|L1|V1:0.515,0.329|L1|V1:0.597,0.25|L1|V1:0.642,0.363|L1|CLOSE|V1:0.599,0.317|V2:0.514,0.283|CI2:1:2:f2|CI2:1:2|V1:0.57,0.2|V2:0.646,0.199|CI2:1:2:f2|CI2:1:2|V1:0.666,0.101|V2:0.692,0.041|CI2:1:2:f2|CI2:1:2|V1:0.625,0.516|V2:0.703,0.524|CI2:1:2:f2|CI2:1:2|V1:0.794,0.5|V2:0.858,0.504|CI2:1:2:f2|CI2:1:2|V1:0.926,0.518|V2:0.965,0.492|CI2:1:2:f2|CI2:1:2|V1:0.577,0.681|V2:0.642,0.74|CI2:1:2:f2|CI2:1:2|V1:0.7,0.828|V2:0.749,0.893|CI2:1:2:f2|CI2:1:2|V1:0.743,0.946|V2:0.769,0.989|CI2:1:2:f2|CI2:1:2|V1:0.334,0.722|V2:0.39,0.792|CI2:1:2:f2|CI2:1:2|V1:0.201,0.803|V2:0.223,0.851|CI2:1:2:f2|CI2:1:2|V1:0.068,0.856|V2:0.113,0.854|CI2:1:2:f2|CI2:1:2|V1:0.381,0.438|V2:0.378,0.339|CI2:1:2:f2|CI2:1:2|V1:0.246,0.298|V2:0.302,0.338|CI2:1:2:f2|CI2:1:2|V1:0.167,0.2|V2:0.21,0.192|CI2:1:2:f2|CI2:1:2|V1:0.501,0.521|V2:0.553,0.551|CI2:1:2:f2|CI2:1:2|EXT3D:GeneralFlowerPot:2,1,1,0");
        // Some vertices lie just outside 0..1 (1.006,0.983 and 1.004,0.02). The outline is drawn
        // filled, then bare, then the inner hook is traced through the reused V2, V3 and V4.
        drawingCommands.put("general.coatRack",
                "#size=63,72|#min=10,10|#max=250,250|#top=169|#bottom=0|V1:0,0.482|M1:f0|V1:0,0.518|L1|V2:0.655,0.518|L2|V1:0.976,1|L1|V1:1.006,0.983|L1|V3:0.688,0.502|L3|V1:1.004,0.02|L1|V1:0.973,0.001|L1|V4:0.655,0.482|L4|CLOSE|V1:0,0.482|M1|V1:0,0.518|L1|V2:0.655,0.518|L2|V1:0.976,1|L1|V1:1.006,0.983|L1|V3:0.688,0.502|L3|V1:1.004,0.02|L1|V1:0.973,0.001|L1|V4:0.655,0.482|L4|CLOSE|M2|L3|L4|CLOSE|EXT3D:HallCoatRack:-1,0");
        // Five named COL entries take fills f0, f1, f2 and f4. EXT3D lists 4,0,2,3,1, an order
        // that has to stay consistent with COL if either changes.
        drawingCommands.put("general.woman",
                "#min=1,1|#max=250,90|#top=168|#bottom=0|#size=49,29.86|COL:ffffff:command_stuff_general_human_color_shirt:e,5F4936:command_stuff_general_human_color_hair:e,e0ac69:command_stuff_general_human_color_skin:e,000000:command_stuff_general_human_color_shoes:e,000080:command_stuff_general_human_color_skirt:e|V1:0.578,0.035|M1:f4|V1:0.685,0.055|SM1|V1:0.735,0.118|SM1|SMC|V1:0.618,0.095|L1|CLOSE|V1:0.578,0.035|M1|V1:0.685,0.055|SM1|V1:0.735,0.118|SM1|SMC|V1:0.413,0.034|M1:f4|V1:0.309,0.055|SM1|V1:0.26,0.116|SM1|SMC|V1:0.374,0.089|L1|CLOSE|V1:0.413,0.034|M1|V1:0.309,0.055|SM1|V1:0.26,0.116|SM1|SMC|V1:0.375,0.842|M1:f2|V1:0.442,0.866|L1|V1:0.414,0.847|L1|V1:0.398,0.792|L1|V1:0.442,0.771|L1|V1:0.496,0.787|L1|V1:0.603,0.759|L1|V1:0.602,0.854|L1|V1:0.631,0.898|L1|V1:0.559,0.9|L1|V1:0.58,0.913|L1|V1:0.562,0.958|L1|V1:0.457,0.996|L1|V1:0.347,0.966|L1|CLOSE|V1:0.376,0.842|M1|V1:0.442,0.866|L1|V1:0.414,0.847|L1|V1:0.398,0.792|L1|V1:0.441,0.771|L1|V1:0.348,0.966|M1|V1:0.457,0.996|L1|V1:0.562,0.958|L1|V1:0.58,0.913|L1|V1:0.559,0.9|L1|V1:0.63,0.897|L1|V1:0.442,0.866|M1|V1:0.49,0.897|L1|V1:0.525,0.903|L1|V1:0.559,0.9|L1|V1:0.621,0.091|M1:f0|V1:0.735,0.116|L1|V1:0.804,0.124|L1|V1:0.871,0.205|L1|V1:0.898,0.295|L1|V1:1,0.451|L1|V1:0.993,0.586|L1|V1:0.969,0.63|L1|V1:0.883,0.725|L1|V1:0.692,0.879|L1|V1:0.684,0.868|L1|V1:0.633,0.903|L1|V1:0.602,0.854|L1|V1:0.603,0.759|L1|V1:0.496,0.787|L1|V1:0.317,0.741|L1|V1:0.331,0.758|L1|V1:0.333,0.778|L1|V1:0.377,0.83|L1|V1:0.375,0.923|L1|V1:0.345,0.972|L1|V1:0.309,0.955|L1|V1:0.288,0.932|L1|V1:0.247,0.908|L1|V1:0.188,0.837|L1|V1:0.098,0.75|L1|V1:0.03,0.632|L1|V1:0.01,0.582|L1|V1:0,0.451|L1|V1:0.1,0.29|L1|V1:0.121,0.204|L1|V1:0.185,0.124|L1|V1:0.267,0.114|L1|V1:0.37,0.09|L1|CLOSE|V1:0.621,0.091|M1|V1:0.735,0.116|L1|V1:0.804,0.124|L1|V1:0.871,0.205|L1|V1:0.898,0.295|L1|V1:1,0.451|L1|V1:0.993,0.586|L1|V1:0.969,0.63|L1|V1:0.883,0.725|L1|V1:0.692,0.879|L1|V1:0.684,0.868|L1|V1:0.633,0.903|L1|V1:0.602,0.854|L1|V1:0.603,0.759|L1|V1:0.496,0.787|L1|V1:0.317,0.741|L1|V1:0.331,0.758|L1|V1:0.333,0.778|L1|V1:0.377,0.83|L1|V1:0.375,0.923|L1|V1:0.345,0.972|L1|V1:0.309,0.955|L1|V1:0.288,0.932|L1|V1:0.247,0.908|L1|V1:0.188,0.837|L1|V1:0.098,0.75|L1|V1:0.03,0.632|L1|V1:0.01,0.582|L1|V1:0,0.451|L1|V1:0.1,0.29|L1|V1:0.121,0.204|L1|V1:0.185,0.124|L1|V1:0.267,0.114|L1|V1:0.37,0.09|L1|V1:0.377,0.633|M1:f2|V1:0.399,0.69|L1|V1:0.451,0.704|L1|V1:0.472,0.716|L1|V1:0.496,0.763|L1|V1:0.518,0.716|L1|V1:0.537,0.707|L1|V1:0.469,0.653|L1|CLOSE|V1:0.377,0.633|M1|V1:0.399,0.69|L1|V1:0.451,0.704|L1|V1:0.472,0.716|L1|V1:0.496,0.763|L1|V1:0.518,0.716|L1|V1:0.537,0.707|L1|V1:0.498,0.003|M1:f1|V1:0.577,0.029|L1|V1:0.662,0.154|L1|V1:0.676,0.339|L1|V1:0.673,0.495|L1|V1:0.653,0.629|L1|V1:0.616,0.709|L1|V1:0.538,0.711|L1|V1:0.469,0.653|L1|V1:0.428,0.653|L1|V1:0.372,0.633|L1|V1:0.317,0.543|L1|V1:0.305,0.454|L1|V1:0.302,0.359|L1|V1:0.319,0.327|L1|V1:0.327,0.151|L1|V1:0.413,0.028|L1|CLOSE|V1:0.498,0.003|M1|V1:0.577,0.029|L1|V1:0.662,0.154|L1|V1:0.676,0.339|L1|V1:0.673,0.495|L1|V1:0.653,0.629|L1|V1:0.616,0.709|L1|V1:0.538,0.711|L1|V1:0.469,0.653|L1|V1:0.428,0.653|L1|V1:0.372,0.633|L1|V1:0.317,0.543|L1|V1:0.305,0.454|L1|V1:0.302,0.359|L1|V1:0.319,0.327|L1|V1:0.327,0.151|L1|V1:0.413,0.028|L1|CLOSE|V1:0.317,0.741|M1:f4|V1:0.242,0.532|L1|V1:0.2,0.544|L1|V1:0.276,0.701|L1|CLOSE|V1:0.317,0.741|M1|V1:0.242,0.532|L1|V1:0.2,0.544|L1|V1:0.276,0.701|L1|CLOSE|V1:0.704,0.659|M1:f4|V1:0.749,0.529|L1|V1:0.781,0.552|L1|CLOSE|V1:0.704,0.659|M1|V1:0.749,0.529|L1|V1:0.781,0.552|L1|CLOSE|V1:0.781,0.552|M1|V1:0.852,0.618|L1|V1:0.914,0.634|L1|V1:0.704,0.659|M1|V1:0.675,0.738|L1|V1:0.603,0.759|L1|V1:0.684,0.868|M1|V1:0.651,0.818|L1|V1:0.652,0.745|L1|V1:0.2,0.544|M1|V1:0.163,0.564|L1|V1:0.118,0.628|L1|V1:0.058,0.636|L1|V1:0.333,0.778|M1|V1:0.332,0.872|L1|V1:0.288,0.932|L1|EXT3D:Woman:4,0,2,3,1");
        // The guymin fluorescent fittings start here. Each one sets the label Fluro, an empty
        // description and a drawing whose #sizeKey repeats the literal key name.
        displayNames.put("guymin.surfaceSingleMagnetic0", "Fluro");
        descriptions.put("guymin.surfaceSingleMagnetic0", "");
        // In these fittings the trailing digit of a Magnetic or Electronic key matches how many
        // tube strokes are dash rather than solid, counted from the top. Single0 draws its one
        // tube at y 0.5 as solid. Surface variants draw their ends as SLtl:bl and SLtr:br side
        // strokes instead of a rectangle.
        drawingCommands.put("guymin.surfaceSingleMagnetic0",
                "#size=60,30|#min=60,30|#max=120,30|#widths=60,120|#top=250|#bottom=240|#sizeKey=guymin.surfaceSingleMagnetic0|SLtl:bl,solid,3|SLtr:br,solid,3|V1:0,0.5|V2:1,0.5|SL1:2,solid,3");
        // The local variable keeps one key for the three puts that follow. Its #sizeKey, though,
        // is the literal guymin.surfaceSingleElectronic0, which matches only if
        // KeyStrings.surfaceSingleElectronic0Key holds that same text.
        String surfaceSingleElectronic0 = KeyStrings.surfaceSingleElectronic0Key;
        displayNames.put(surfaceSingleElectronic0, "Fluro");
        descriptions.put(surfaceSingleElectronic0, "");
        // Electronic variants add #extend=20,0,1,14,0,0.5 and two crossing SL strokes between
        // six-number vertices (5 to 20 back from the right edge, 14 above and below the middle) to
        // the Magnetic drawing of the same count. No Magnetic string in this file carries either.
        drawingCommands.put(surfaceSingleElectronic0, "#size=60,30|#min=60,30|#max=120,30|#widths=60,120|#top=250|#bottom=240|#extend=20,0,1,14,0,0.5|#sizeKey=guymin.surfaceSingleElectronic0|SLtl:bl,solid,3|SLtr:br,solid,3|V1:5,0,1,-14,0,0.5|V2:20,0,1,14,0,0.5|SL1:2,solid,3|V1:20,0,1,-14,0,0.5|V2:5,0,1,14,0,0.5|SL1:2,solid,3|V1:0,0.5|V2:1,0.5|SL1:2,solid,3");
        displayNames.put("guymin.surfaceSingleMagnetic1", "Fluro");
        descriptions.put("guymin.surfaceSingleMagnetic1", "");
        // The same as surfaceSingleMagnetic0 with the tube stroke switched to dash, giving one
        // dash tube for suffix 1.
        drawingCommands.put("guymin.surfaceSingleMagnetic1",
                "#size=60,30|#min=60,30|#max=120,30|#widths=60,120|#top=250|#bottom=240|#sizeKey=guymin.surfaceSingleMagnetic1|SLtl:bl,solid,3|SLtr:br,solid,3|V1:0,0.5|V2:1,0.5|SL1:2,dash,3");
        displayNames.put("guymin.surfaceSingleElectronic1", "Fluro");
        descriptions.put("guymin.surfaceSingleElectronic1", "");
        // Same crossing strokes as surfaceSingleElectronic0 with the tube drawn dash.
        drawingCommands.put("guymin.surfaceSingleElectronic1",
                "#size=60,30|#min=60,30|#max=120,30|#widths=60,120|#top=250|#bottom=240|#extend=20,0,1,14,0,0.5|#sizeKey=guymin.surfaceSingleElectronic1|SLtl:bl,solid,3|SLtr:br,solid,3|V1:5,0,1,-14,0,0.5|V2:20,0,1,14,0,0.5|SL1:2,solid,3|V1:20,0,1,-14,0,0.5|V2:5,0,1,14,0,0.5|SL1:2,solid,3|V1:0,0.5|V2:1,0.5|SL1:2,dash,3");
        // The key comes from LightingStrings.surfaceDoubleMagnetic0Key while the #sizeKey inside
        // is the literal guymin.surfaceDoubleMagnetic0. The two agree only if the constant holds
        // that string.
        String surfaceDoubleMagnetic0 = LightingStrings.surfaceDoubleMagnetic0Key;
        displayNames.put(surfaceDoubleMagnetic0, "Fluro");
        descriptions.put(surfaceDoubleMagnetic0, "");
        // Double fittings place their tubes at y 0.3 and 0.7, both solid for suffix 0.
        drawingCommands.put(surfaceDoubleMagnetic0,
                "#size=60,30|#min=60,30|#max=120,30|#widths=60,120|#top=250|#bottom=240|#sizeKey=guymin.surfaceDoubleMagnetic0|SLtl:bl,solid,3|SLtr:br,solid,3|V1:0,0.3|V2:1,0.3|SL1:2,solid,3|V1:0,0.7|V2:1,0.7|SL1:2,solid,3");
        displayNames.put("guymin.surfaceDoubleElectronic0", "Fluro");
        descriptions.put("guymin.surfaceDoubleElectronic0", "");
        // The double tubes at 0.3 and 0.7 stay solid, with the Electronic #extend and crossing
        // strokes added.
        drawingCommands.put("guymin.surfaceDoubleElectronic0",
                "#size=60,30|#min=60,30|#max=120,30|#widths=60,120|#top=250|#bottom=240|#extend=20,0,1,14,0,0.5|#sizeKey=guymin.surfaceDoubleElectronic0|SLtl:bl,solid,3|SLtr:br,solid,3|V1:5,0,1,-14,0,0.5|V2:20,0,1,14,0,0.5|SL1:2,solid,3|V1:20,0,1,-14,0,0.5|V2:5,0,1,14,0,0.5|SL1:2,solid,3|V1:0,0.3|V2:1,0.3|SL1:2,solid,3|V1:0,0.7|V2:1,0.7|SL1:2,solid,3");
        displayNames.put("guymin.surfaceDoubleMagnetic1", "Fluro");
        descriptions.put("guymin.surfaceDoubleMagnetic1", "");
        // String read from gcYSz.FdqjsjcQzUcpeHR; by the digit pattern it holds the suffix-1
        // double, though its tokens are kept on that class.
        drawingCommands.put("guymin.surfaceDoubleMagnetic1", gcYSz.FdqjsjcQzUcpeHR);
        displayNames.put("guymin.surfaceDoubleElectronic1", "Fluro");
        descriptions.put("guymin.surfaceDoubleElectronic1", "");
        // Suffix 1 on a double: the upper tube at 0.3 is dash and the lower at 0.7 solid.
        drawingCommands.put("guymin.surfaceDoubleElectronic1",
                "#size=60,30|#min=60,30|#max=120,30|#widths=60,120|#top=250|#bottom=240|#extend=20,0,1,14,0,0.5|#sizeKey=guymin.surfaceDoubleElectronic1|SLtl:bl,solid,3|SLtr:br,solid,3|V1:5,0,1,-14,0,0.5|V2:20,0,1,14,0,0.5|SL1:2,solid,3|V1:20,0,1,-14,0,0.5|V2:5,0,1,14,0,0.5|SL1:2,solid,3|V1:0,0.3|V2:1,0.3|SL1:2,dash,3|V1:0,0.7|V2:1,0.7|SL1:2,solid,3");
        displayNames.put("guymin.surfaceDoubleMagnetic2", "Fluro");
        descriptions.put("guymin.surfaceDoubleMagnetic2", "");
        // Both double tubes are dash, matching suffix 2.
        drawingCommands.put("guymin.surfaceDoubleMagnetic2",
                "#size=60,30|#min=60,30|#max=120,30|#widths=60,120|#top=250|#bottom=240|#sizeKey=guymin.surfaceDoubleMagnetic2|SLtl:bl,solid,3|SLtr:br,solid,3|V1:0,0.3|V2:1,0.3|SL1:2,dash,3|V1:0,0.7|V2:1,0.7|SL1:2,dash,3");
        displayNames.put("guymin.surfaceDoubleElectronic2", "Fluro");
        descriptions.put("guymin.surfaceDoubleElectronic2", "");
        // Both tubes are dash, with the Electronic crossing strokes.
        drawingCommands.put("guymin.surfaceDoubleElectronic2",
                "#size=60,30|#min=60,30|#max=120,30|#widths=60,120|#top=250|#bottom=240|#extend=20,0,1,14,0,0.5|#sizeKey=guymin.surfaceDoubleElectronic2|SLtl:bl,solid,3|SLtr:br,solid,3|V1:5,0,1,-14,0,0.5|V2:20,0,1,14,0,0.5|SL1:2,solid,3|V1:20,0,1,-14,0,0.5|V2:5,0,1,14,0,0.5|SL1:2,solid,3|V1:0,0.3|V2:1,0.3|SL1:2,dash,3|V1:0,0.7|V2:1,0.7|SL1:2,dash,3");
        displayNames.put("guymin.surfaceTripleMagnetic0", "Fluro");
        descriptions.put("guymin.surfaceTripleMagnetic0", "");
        // Triple fittings space three tubes at 0.25, 0.5 and 0.75, each 0.25 apart, all solid
        // here.
        drawingCommands.put("guymin.surfaceTripleMagnetic0",
                "#size=60,30|#min=60,30|#max=120,30|#widths=60,120|#top=250|#bottom=240|#sizeKey=guymin.surfaceTripleMagnetic0|SLtl:bl,solid,3|SLtr:br,solid,3|V1:0,0.25|V2:1,0.25|SL1:2,solid,3|V1:0,0.5|V2:1,0.5|SL1:2,solid,3|V1:0,0.75|V2:1,0.75|SL1:2,solid,3");
        displayNames.put("guymin.surfaceTripleElectronic0", "Fluro");
        descriptions.put("guymin.surfaceTripleElectronic0", "");
        // Three solid tubes plus the Electronic #extend and crossing strokes.
        drawingCommands.put("guymin.surfaceTripleElectronic0",
                "#size=60,30|#min=60,30|#max=120,30|#widths=60,120|#top=250|#bottom=240|#extend=20,0,1,14,0,0.5|#sizeKey=guymin.surfaceTripleElectronic0|SLtl:bl,solid,3|SLtr:br,solid,3|V1:5,0,1,-14,0,0.5|V2:20,0,1,14,0,0.5|SL1:2,solid,3|V1:20,0,1,-14,0,0.5|V2:5,0,1,14,0,0.5|SL1:2,solid,3|V1:0,0.25|V2:1,0.25|SL1:2,solid,3|V1:0,0.5|V2:1,0.5|SL1:2,solid,3|V1:0,0.75|V2:1,0.75|SL1:2,solid,3");
        displayNames.put("guymin.surfaceTripleMagnetic1", "Fluro");
        descriptions.put("guymin.surfaceTripleMagnetic1", "");
        // The top tube at 0.25 is dash and the other two solid, one dash for suffix 1.
        drawingCommands.put("guymin.surfaceTripleMagnetic1",
                "#size=60,30|#min=60,30|#max=120,30|#widths=60,120|#top=250|#bottom=240|#sizeKey=guymin.surfaceTripleMagnetic1|SLtl:bl,solid,3|SLtr:br,solid,3|V1:0,0.25|V2:1,0.25|SL1:2,dash,3|V1:0,0.5|V2:1,0.5|SL1:2,solid,3|V1:0,0.75|V2:1,0.75|SL1:2,solid,3");
        displayNames.put("guymin.surfaceTripleElectronic1", "Fluro");
        descriptions.put("guymin.surfaceTripleElectronic1", "");
        // The top tube is dash with the Electronic crossing strokes.
        drawingCommands.put("guymin.surfaceTripleElectronic1",
                "#size=60,30|#min=60,30|#max=120,30|#widths=60,120|#top=250|#bottom=240|#extend=20,0,1,14,0,0.5|#sizeKey=guymin.surfaceTripleElectronic1|SLtl:bl,solid,3|SLtr:br,solid,3|V1:5,0,1,-14,0,0.5|V2:20,0,1,14,0,0.5|SL1:2,solid,3|V1:20,0,1,-14,0,0.5|V2:5,0,1,14,0,0.5|SL1:2,solid,3|V1:0,0.25|V2:1,0.25|SL1:2,dash,3|V1:0,0.5|V2:1,0.5|SL1:2,solid,3|V1:0,0.75|V2:1,0.75|SL1:2,solid,3");
        displayNames.put("guymin.surfaceTripleMagnetic2", "Fluro");
        descriptions.put("guymin.surfaceTripleMagnetic2", "");
        // String read from DrawingStrings.surfaceTripleMagnetic2Commands.
        drawingCommands.put("guymin.surfaceTripleMagnetic2", DrawingStrings.surfaceTripleMagnetic2Commands);
        displayNames.put("guymin.surfaceTripleElectronic2", "Fluro");
        descriptions.put("guymin.surfaceTripleElectronic2", "");
        // The tubes at 0.25 and 0.5 are dash and the one at 0.75 solid, two dashes for suffix 2.
        drawingCommands.put("guymin.surfaceTripleElectronic2",
                "#size=60,30|#min=60,30|#max=120,30|#widths=60,120|#top=250|#bottom=240|#extend=20,0,1,14,0,0.5|#sizeKey=guymin.surfaceTripleElectronic2|SLtl:bl,solid,3|SLtr:br,solid,3|V1:5,0,1,-14,0,0.5|V2:20,0,1,14,0,0.5|SL1:2,solid,3|V1:20,0,1,-14,0,0.5|V2:5,0,1,14,0,0.5|SL1:2,solid,3|V1:0,0.25|V2:1,0.25|SL1:2,dash,3|V1:0,0.5|V2:1,0.5|SL1:2,dash,3|V1:0,0.75|V2:1,0.75|SL1:2,solid,3");
        displayNames.put("guymin.surfaceTripleMagnetic3", "Fluro");
        descriptions.put("guymin.surfaceTripleMagnetic3", "");
        // All three tubes are dash for suffix 3, the highest suffix the triple fittings use.
        drawingCommands.put("guymin.surfaceTripleMagnetic3",
                "#size=60,30|#min=60,30|#max=120,30|#widths=60,120|#top=250|#bottom=240|#sizeKey=guymin.surfaceTripleMagnetic3|SLtl:bl,solid,3|SLtr:br,solid,3|V1:0,0.25|V2:1,0.25|SL1:2,dash,3|V1:0,0.5|V2:1,0.5|SL1:2,dash,3|V1:0,0.75|V2:1,0.75|SL1:2,dash,3");
        displayNames.put("guymin.surfaceTripleElectronic3", "Fluro");
        descriptions.put("guymin.surfaceTripleElectronic3", "");
        // Three dash tubes with the Electronic crossing strokes.
        drawingCommands.put("guymin.surfaceTripleElectronic3",
                "#size=60,30|#min=60,30|#max=120,30|#widths=60,120|#top=250|#bottom=240|#extend=20,0,1,14,0,0.5|#sizeKey=guymin.surfaceTripleElectronic3|SLtl:bl,solid,3|SLtr:br,solid,3|V1:5,0,1,-14,0,0.5|V2:20,0,1,14,0,0.5|SL1:2,solid,3|V1:20,0,1,-14,0,0.5|V2:5,0,1,14,0,0.5|SL1:2,solid,3|V1:0,0.25|V2:1,0.25|SL1:2,dash,3|V1:0,0.5|V2:1,0.5|SL1:2,dash,3|V1:0,0.75|V2:1,0.75|SL1:2,dash,3");
        // Recessed fittings follow, keeping the same digit rule.
        displayNames.put("guymin.recessedSingleMagnetic0", "Fluro");
        descriptions.put("guymin.recessedSingleMagnetic0", "");
        // Recessed variants draw a full rectangle (Rbl:br:tr:tl with :f0, then bare and CLOSE)
        // where the surface ones used two side strokes; the tube strokes are unchanged.
        drawingCommands.put("guymin.recessedSingleMagnetic0",
                "#size=60,30|#min=60,30|#max=120,30|#widths=60,120|#top=250|#bottom=240|#sizeKey=guymin.recessedSingleMagnetic0|Rbl:br:tr:tl:f0|Rbl:br:tr:tl|CLOSE|V1:0,0.5|V2:1,0.5|SL1:2,solid,3");
        displayNames.put("guymin.recessedSingleElectronic0", "Fluro");
        descriptions.put("guymin.recessedSingleElectronic0", "");
        // A recessed single with the Electronic #extend and crossing strokes; the tube at 0.5 is
        // solid.
        drawingCommands.put("guymin.recessedSingleElectronic0",
                "#size=60,30|#min=60,30|#max=120,30|#widths=60,120|#top=250|#bottom=240|#extend=20,0,1,14,0,0.5|#sizeKey=guymin.recessedSingleElectronic0|Rbl:br:tr:tl:f0|Rbl:br:tr:tl|CLOSE|V1:5,0,1,-14,0,0.5|V2:20,0,1,14,0,0.5|SL1:2,solid,3|V1:20,0,1,-14,0,0.5|V2:5,0,1,14,0,0.5|SL1:2,solid,3|V1:0,0.5|V2:1,0.5|SL1:2,solid,3");
        displayNames.put("guymin.recessedSingleMagnetic1", "Fluro");
        descriptions.put("guymin.recessedSingleMagnetic1", "");
        // The recessed single tube is dash.
        drawingCommands.put("guymin.recessedSingleMagnetic1",
                "#size=60,30|#min=60,30|#max=120,30|#widths=60,120|#top=250|#bottom=240|#sizeKey=guymin.recessedSingleMagnetic1|Rbl:br:tr:tl:f0|Rbl:br:tr:tl|CLOSE|V1:0,0.5|V2:1,0.5|SL1:2,dash,3");
        displayNames.put("guymin.recessedSingleElectronic1", "Fluro");
        descriptions.put("guymin.recessedSingleElectronic1", "");
        // Dash tube with the Electronic crossing strokes.
        drawingCommands.put("guymin.recessedSingleElectronic1",
                "#size=60,30|#min=60,30|#max=120,30|#widths=60,120|#top=250|#bottom=240|#extend=20,0,1,14,0,0.5|#sizeKey=guymin.recessedSingleElectronic1|Rbl:br:tr:tl:f0|Rbl:br:tr:tl|CLOSE|V1:5,0,1,-14,0,0.5|V2:20,0,1,14,0,0.5|SL1:2,solid,3|V1:20,0,1,-14,0,0.5|V2:5,0,1,14,0,0.5|SL1:2,solid,3|V1:0,0.5|V2:1,0.5|SL1:2,dash,3");
        displayNames.put("guymin.recessedDoubleMagnetic0", "Fluro");
        descriptions.put("guymin.recessedDoubleMagnetic0", "");
        // Recessed doubles add #heights=30,60 and raise the #max height to 60. The other recessed
        // entries keep a fixed #min and #max height.
        drawingCommands.put("guymin.recessedDoubleMagnetic0",
                "#size=60,30|#min=60,30|#max=120,60|#widths=60,120|#heights=30,60|#top=250|#bottom=240|#sizeKey=guymin.recessedDoubleMagnetic0|Rbl:br:tr:tl:f0|Rbl:br:tr:tl|CLOSE|V1:0,0.3|V2:1,0.3|SL1:2,solid,3|V1:0,0.7|V2:1,0.7|SL1:2,solid,3");
        displayNames.put("guymin.recessedDoubleElectronic0", "Fluro");
        descriptions.put("guymin.recessedDoubleElectronic0", "");
        // The key is read from IntentExtras.recessedDoubleElectronicKey while the label and
        // description above sit under the literal guymin.recessedDoubleElectronic0. All three
        // entries share one key only if the constant equals that literal. In the recessed
        // Electronic strings the crossing strokes come after the tubes.
        drawingCommands.put(IntentExtras.recessedDoubleElectronicKey,
                "#size=60,30|#min=60,30|#max=120,60|#widths=60,120|#heights=30,60|#top=250|#bottom=240|#extend=20,0,1,14,0,0.5|#sizeKey=guymin.recessedDoubleElectronic0|Rbl:br:tr:tl:f0|Rbl:br:tr:tl|CLOSE|V1:0,0.3|V2:1,0.3|SL1:2,solid,3|V1:0,0.7|V2:1,0.7|SL1:2,solid,3|V1:5,0,1,-14,0,0.5|V2:20,0,1,14,0,0.5|SL1:2,solid,3|V1:20,0,1,-14,0,0.5|V2:5,0,1,14,0,0.5|SL1:2,solid,3");
        displayNames.put("guymin.recessedDoubleMagnetic1", "Fluro");
        descriptions.put("guymin.recessedDoubleMagnetic1", "");
        // Upper tube dash, lower solid.
        drawingCommands.put("guymin.recessedDoubleMagnetic1",
                "#size=60,30|#min=60,30|#max=120,60|#widths=60,120|#heights=30,60|#top=250|#bottom=240|#sizeKey=guymin.recessedDoubleMagnetic1|Rbl:br:tr:tl:f0|Rbl:br:tr:tl|CLOSE|V1:0,0.3|V2:1,0.3|SL1:2,dash,3|V1:0,0.7|V2:1,0.7|SL1:2,solid,3");
        displayNames.put("guymin.recessedDoubleElectronic1", "Fluro");
        descriptions.put("guymin.recessedDoubleElectronic1", "");
        // String read from PlanStrings.recessedDoubleElectronic1Commands.
        drawingCommands.put("guymin.recessedDoubleElectronic1", PlanStrings.recessedDoubleElectronic1Commands);
        displayNames.put("guymin.recessedDoubleMagnetic2", "Fluro");
        descriptions.put("guymin.recessedDoubleMagnetic2", "");
        // Both recessed double tubes are dash.
        drawingCommands.put("guymin.recessedDoubleMagnetic2",
                "#size=60,30|#min=60,30|#max=120,60|#widths=60,120|#heights=30,60|#top=250|#bottom=240|#sizeKey=guymin.recessedDoubleMagnetic2|Rbl:br:tr:tl:f0|Rbl:br:tr:tl|CLOSE|V1:0,0.3|V2:1,0.3|SL1:2,dash,3|V1:0,0.7|V2:1,0.7|SL1:2,dash,3");
        displayNames.put("guymin.recessedDoubleElectronic2", "Fluro");
        descriptions.put("guymin.recessedDoubleElectronic2", "");
        // Two dash tubes and the Electronic crossing strokes.
        drawingCommands.put("guymin.recessedDoubleElectronic2",
                "#size=60,30|#min=60,30|#max=120,60|#widths=60,120|#heights=30,60|#top=250|#bottom=240|#extend=20,0,1,14,0,0.5|#sizeKey=guymin.recessedDoubleElectronic2|Rbl:br:tr:tl:f0|Rbl:br:tr:tl|CLOSE|V1:0,0.3|V2:1,0.3|SL1:2,dash,3|V1:0,0.7|V2:1,0.7|SL1:2,dash,3|V1:5,0,1,-14,0,0.5|V2:20,0,1,14,0,0.5|SL1:2,solid,3|V1:20,0,1,-14,0,0.5|V2:5,0,1,14,0,0.5|SL1:2,solid,3");
        displayNames.put("guymin.recessedTripleMagnetic0", "Fluro");
        descriptions.put("guymin.recessedTripleMagnetic0", "");
        // Recessed triples start at #size=60,60 with #min=60,60 and #max=120,60, so their height
        // is fixed at 60 by the header. #widths=60,120 is the same as in every guymin fluorescent
        // string here.
        drawingCommands.put("guymin.recessedTripleMagnetic0",
                "#size=60,60|#min=60,60|#max=120,60|#widths=60,120|#top=250|#bottom=240|#sizeKey=guymin.recessedTripleMagnetic0|Rbl:br:tr:tl:f0|Rbl:br:tr:tl|CLOSE|V1:0,0.25|V2:1,0.25|SL1:2,solid,3|V1:0,0.5|V2:1,0.5|SL1:2,solid,3|V1:0,0.75|V2:1,0.75|SL1:2,solid,3");
        displayNames.put("guymin.recessedTripleElectronic0", "Fluro");
        descriptions.put("guymin.recessedTripleElectronic0", "");
        // String read from FittingStrings.recessedTripleElectronic0Commands.
        drawingCommands.put("guymin.recessedTripleElectronic0", FittingStrings.recessedTripleElectronic0Commands);
        displayNames.put("guymin.recessedTripleMagnetic1", "Fluro");
        descriptions.put("guymin.recessedTripleMagnetic1", "");
        // One dash tube at 0.25.
        drawingCommands.put("guymin.recessedTripleMagnetic1",
                "#size=60,60|#min=60,60|#max=120,60|#widths=60,120|#top=250|#bottom=240|#sizeKey=guymin.recessedTripleMagnetic1|Rbl:br:tr:tl:f0|Rbl:br:tr:tl|CLOSE|V1:0,0.25|V2:1,0.25|SL1:2,dash,3|V1:0,0.5|V2:1,0.5|SL1:2,solid,3|V1:0,0.75|V2:1,0.75|SL1:2,solid,3");
        displayNames.put("guymin.recessedTripleElectronic1", "Fluro");
        descriptions.put("guymin.recessedTripleElectronic1", "");
        // One dash tube with the Electronic crossing strokes.
        drawingCommands.put("guymin.recessedTripleElectronic1",
                "#size=60,60|#min=60,60|#max=120,60|#widths=60,120|#top=250|#bottom=240|#extend=20,0,1,14,0,0.5|#sizeKey=guymin.recessedTripleElectronic1|Rbl:br:tr:tl:f0|Rbl:br:tr:tl|CLOSE|V1:0,0.25|V2:1,0.25|SL1:2,dash,3|V1:0,0.5|V2:1,0.5|SL1:2,solid,3|V1:0,0.75|V2:1,0.75|SL1:2,solid,3|V1:5,0,1,-14,0,0.5|V2:20,0,1,14,0,0.5|SL1:2,solid,3|V1:20,0,1,-14,0,0.5|V2:5,0,1,14,0,0.5|SL1:2,solid,3");
        displayNames.put("guymin.recessedTripleMagnetic2", "Fluro");
        descriptions.put("guymin.recessedTripleMagnetic2", "");
        // Dash tubes at 0.25 and 0.5, solid at 0.75.
        drawingCommands.put("guymin.recessedTripleMagnetic2",
                "#size=60,60|#min=60,60|#max=120,60|#widths=60,120|#top=250|#bottom=240|#sizeKey=guymin.recessedTripleMagnetic2|Rbl:br:tr:tl:f0|Rbl:br:tr:tl|CLOSE|V1:0,0.25|V2:1,0.25|SL1:2,dash,3|V1:0,0.5|V2:1,0.5|SL1:2,dash,3|V1:0,0.75|V2:1,0.75|SL1:2,solid,3");
        displayNames.put("guymin.recessedTripleElectronic2", "Fluro");
        descriptions.put("guymin.recessedTripleElectronic2", "");
        // Two dash tubes with the Electronic crossing strokes.
        drawingCommands.put("guymin.recessedTripleElectronic2",
                "#size=60,60|#min=60,60|#max=120,60|#widths=60,120|#top=250|#bottom=240|#extend=20,0,1,14,0,0.5|#sizeKey=guymin.recessedTripleElectronic2|Rbl:br:tr:tl:f0|Rbl:br:tr:tl|CLOSE|V1:0,0.25|V2:1,0.25|SL1:2,dash,3|V1:0,0.5|V2:1,0.5|SL1:2,dash,3|V1:0,0.75|V2:1,0.75|SL1:2,solid,3|V1:5,0,1,-14,0,0.5|V2:20,0,1,14,0,0.5|SL1:2,solid,3|V1:20,0,1,-14,0,0.5|V2:5,0,1,14,0,0.5|SL1:2,solid,3");
        displayNames.put("guymin.recessedTripleMagnetic3", "Fluro");
        descriptions.put("guymin.recessedTripleMagnetic3", "");
        // All three recessed triple tubes are dash.
        drawingCommands.put("guymin.recessedTripleMagnetic3",
                "#size=60,60|#min=60,60|#max=120,60|#widths=60,120|#top=250|#bottom=240|#sizeKey=guymin.recessedTripleMagnetic3|Rbl:br:tr:tl:f0|Rbl:br:tr:tl|CLOSE|V1:0,0.25|V2:1,0.25|SL1:2,dash,3|V1:0,0.5|V2:1,0.5|SL1:2,dash,3|V1:0,0.75|V2:1,0.75|SL1:2,dash,3");
        displayNames.put("guymin.recessedTripleElectronic3", "Fluro");
        descriptions.put("guymin.recessedTripleElectronic3", "");
        // Three dash tubes with the Electronic crossing strokes.
        drawingCommands.put("guymin.recessedTripleElectronic3",
                "#size=60,60|#min=60,60|#max=120,60|#widths=60,120|#top=250|#bottom=240|#extend=20,0,1,14,0,0.5|#sizeKey=guymin.recessedTripleElectronic3|Rbl:br:tr:tl:f0|Rbl:br:tr:tl|CLOSE|V1:0,0.25|V2:1,0.25|SL1:2,dash,3|V1:0,0.5|V2:1,0.5|SL1:2,dash,3|V1:0,0.75|V2:1,0.75|SL1:2,dash,3|V1:5,0,1,-14,0,0.5|V2:20,0,1,14,0,0.5|SL1:2,solid,3|V1:20,0,1,-14,0,0.5|V2:5,0,1,14,0,0.5|SL1:2,solid,3");
        displayNames.put("guymin.recessedQuadMagnetic0", "Fluro");
        descriptions.put("guymin.recessedQuadMagnetic0", "");
        // Quad fittings place four tubes at 0.17, 0.39, 0.61 and 0.83. Each gap is 0.22 (0.39 −
        // 0.17) and the margin 1 − 0.83 = 0.17 equals the top one, so the set is centred.
        drawingCommands.put("guymin.recessedQuadMagnetic0",
                "#size=60,60|#min=60,60|#max=120,60|#widths=60,120|#top=250|#bottom=240|#sizeKey=guymin.recessedQuadMagnetic0|Rbl:br:tr:tl:f0|Rbl:br:tr:tl|CLOSE|V1:0,0.17|V2:1,0.17|SL1:2,solid,3|V1:0,0.39|V2:1,0.39|SL1:2,solid,3|V1:0,0.61|V2:1,0.61|SL1:2,solid,3|V1:0,0.83|V2:1,0.83|SL1:2,solid,3");
        displayNames.put("guymin.recessedQuadElectronic0", "Fluro");
        descriptions.put("guymin.recessedQuadElectronic0", "");
        // Four solid tubes with the Electronic crossing strokes.
        drawingCommands.put("guymin.recessedQuadElectronic0",
                "#size=60,60|#min=60,60|#max=120,60|#widths=60,120|#top=250|#bottom=240|#extend=20,0,1,14,0,0.5|#sizeKey=guymin.recessedQuadElectronic0|Rbl:br:tr:tl:f0|Rbl:br:tr:tl|CLOSE|V1:0,0.17|V2:1,0.17|SL1:2,solid,3|V1:0,0.39|V2:1,0.39|SL1:2,solid,3|V1:0,0.61|V2:1,0.61|SL1:2,solid,3|V1:0,0.83|V2:1,0.83|SL1:2,solid,3|V1:5,0,1,-14,0,0.5|V2:20,0,1,14,0,0.5|SL1:2,solid,3|V1:20,0,1,-14,0,0.5|V2:5,0,1,14,0,0.5|SL1:2,solid,3");
        displayNames.put("guymin.recessedQuadMagnetic1", "Fluro");
        descriptions.put("guymin.recessedQuadMagnetic1", "");
        // One dash tube at 0.17.
        drawingCommands.put("guymin.recessedQuadMagnetic1",
                "#size=60,60|#min=60,60|#max=120,60|#widths=60,120|#top=250|#bottom=240|#sizeKey=guymin.recessedQuadMagnetic1|Rbl:br:tr:tl:f0|Rbl:br:tr:tl|CLOSE|V1:0,0.17|V2:1,0.17|SL1:2,dash,3|V1:0,0.39|V2:1,0.39|SL1:2,solid,3|V1:0,0.61|V2:1,0.61|SL1:2,solid,3|V1:0,0.83|V2:1,0.83|SL1:2,solid,3");
        displayNames.put("guymin.recessedQuadElectronic1", "Fluro");
        descriptions.put("guymin.recessedQuadElectronic1", "");
        // One dash tube with the Electronic crossing strokes.
        drawingCommands.put("guymin.recessedQuadElectronic1",
                "#size=60,60|#min=60,60|#max=120,60|#widths=60,120|#top=250|#bottom=240|#extend=20,0,1,14,0,0.5|#sizeKey=guymin.recessedQuadElectronic1|Rbl:br:tr:tl:f0|Rbl:br:tr:tl|CLOSE|V1:0,0.17|V2:1,0.17|SL1:2,dash,3|V1:0,0.39|V2:1,0.39|SL1:2,solid,3|V1:0,0.61|V2:1,0.61|SL1:2,solid,3|V1:0,0.83|V2:1,0.83|SL1:2,solid,3|V1:5,0,1,-14,0,0.5|V2:20,0,1,14,0,0.5|SL1:2,solid,3|V1:20,0,1,-14,0,0.5|V2:5,0,1,14,0,0.5|SL1:2,solid,3");
        displayNames.put("guymin.recessedQuadMagnetic2", "Fluro");
        descriptions.put("guymin.recessedQuadMagnetic2", "");
        // Dash at 0.17 and 0.39, solid at 0.61 and 0.83.
        drawingCommands.put("guymin.recessedQuadMagnetic2",
                "#size=60,60|#min=60,60|#max=120,60|#widths=60,120|#top=250|#bottom=240|#sizeKey=guymin.recessedQuadMagnetic2|Rbl:br:tr:tl:f0|Rbl:br:tr:tl|CLOSE|V1:0,0.17|V2:1,0.17|SL1:2,dash,3|V1:0,0.39|V2:1,0.39|SL1:2,dash,3|V1:0,0.61|V2:1,0.61|SL1:2,solid,3|V1:0,0.83|V2:1,0.83|SL1:2,solid,3");
        // The label is stored under LightKeys.recessedQuadKey while the description and drawing
        // use the literal guymin.recessedQuadElectronic2. The three line up only if that constant
        // holds the literal.
        displayNames.put(LightKeys.recessedQuadKey, "Fluro");
        descriptions.put("guymin.recessedQuadElectronic2", "");
        // Two dash tubes with the Electronic crossing strokes.
        drawingCommands.put("guymin.recessedQuadElectronic2",
                "#size=60,60|#min=60,60|#max=120,60|#widths=60,120|#top=250|#bottom=240|#extend=20,0,1,14,0,0.5|#sizeKey=guymin.recessedQuadElectronic2|Rbl:br:tr:tl:f0|Rbl:br:tr:tl|CLOSE|V1:0,0.17|V2:1,0.17|SL1:2,dash,3|V1:0,0.39|V2:1,0.39|SL1:2,dash,3|V1:0,0.61|V2:1,0.61|SL1:2,solid,3|V1:0,0.83|V2:1,0.83|SL1:2,solid,3|V1:5,0,1,-14,0,0.5|V2:20,0,1,14,0,0.5|SL1:2,solid,3|V1:20,0,1,-14,0,0.5|V2:5,0,1,14,0,0.5|SL1:2,solid,3");
        displayNames.put("guymin.recessedQuadMagnetic3", "Fluro");
        descriptions.put("guymin.recessedQuadMagnetic3", "");
        // Three dash tubes with the bottom one at 0.83 solid.
        drawingCommands.put("guymin.recessedQuadMagnetic3",
                "#size=60,60|#min=60,60|#max=120,60|#widths=60,120|#top=250|#bottom=240|#sizeKey=guymin.recessedQuadMagnetic3|Rbl:br:tr:tl:f0|Rbl:br:tr:tl|CLOSE|V1:0,0.17|V2:1,0.17|SL1:2,dash,3|V1:0,0.39|V2:1,0.39|SL1:2,dash,3|V1:0,0.61|V2:1,0.61|SL1:2,dash,3|V1:0,0.83|V2:1,0.83|SL1:2,solid,3");
        displayNames.put("guymin.recessedQuadElectronic3", "Fluro");
        descriptions.put("guymin.recessedQuadElectronic3", "");
        // Three dash tubes with the Electronic crossing strokes.
        drawingCommands.put("guymin.recessedQuadElectronic3",
                "#size=60,60|#min=60,60|#max=120,60|#widths=60,120|#top=250|#bottom=240|#extend=20,0,1,14,0,0.5|#sizeKey=guymin.recessedQuadElectronic3|Rbl:br:tr:tl:f0|Rbl:br:tr:tl|CLOSE|V1:0,0.17|V2:1,0.17|SL1:2,dash,3|V1:0,0.39|V2:1,0.39|SL1:2,dash,3|V1:0,0.61|V2:1,0.61|SL1:2,dash,3|V1:0,0.83|V2:1,0.83|SL1:2,solid,3|V1:5,0,1,-14,0,0.5|V2:20,0,1,14,0,0.5|SL1:2,solid,3|V1:20,0,1,-14,0,0.5|V2:5,0,1,14,0,0.5|SL1:2,solid,3");
        displayNames.put("guymin.recessedQuadMagnetic4", "Fluro");
        descriptions.put("guymin.recessedQuadMagnetic4", "");
        // All four tubes are dash for suffix 4, the largest count in the fluorescent set.
        drawingCommands.put("guymin.recessedQuadMagnetic4",
                "#size=60,60|#min=60,60|#max=120,60|#widths=60,120|#top=250|#bottom=240|#sizeKey=guymin.recessedQuadMagnetic4|Rbl:br:tr:tl:f0|Rbl:br:tr:tl|CLOSE|V1:0,0.17|V2:1,0.17|SL1:2,dash,3|V1:0,0.39|V2:1,0.39|SL1:2,dash,3|V1:0,0.61|V2:1,0.61|SL1:2,dash,3|V1:0,0.83|V2:1,0.83|SL1:2,dash,3");
        displayNames.put("guymin.recessedQuadElectronic4", "Fluro");
        descriptions.put("guymin.recessedQuadElectronic4", "");
        // Four dash tubes with the Electronic crossing strokes.
        drawingCommands.put("guymin.recessedQuadElectronic4",
                "#size=60,60|#min=60,60|#max=120,60|#widths=60,120|#top=250|#bottom=240|#extend=20,0,1,14,0,0.5|#sizeKey=guymin.recessedQuadElectronic4|Rbl:br:tr:tl:f0|Rbl:br:tr:tl|CLOSE|V1:0,0.17|V2:1,0.17|SL1:2,dash,3|V1:0,0.39|V2:1,0.39|SL1:2,dash,3|V1:0,0.61|V2:1,0.61|SL1:2,dash,3|V1:0,0.83|V2:1,0.83|SL1:2,dash,3|V1:5,0,1,-14,0,0.5|V2:20,0,1,14,0,0.5|SL1:2,solid,3|V1:20,0,1,-14,0,0.5|V2:5,0,1,14,0,0.5|SL1:2,solid,3");
        // The guymin entries that follow set labels but no descriptions.
        displayNames.put("guymin.downlight0", "DL");
        // #extend=0,0,3,0,0,0.5 and a #sizeKey equal to the key. The circle is drawn with :f0 and
        // then bare.
        drawingCommands.put("guymin.downlight0",
                "#ratio=1|#size=12|#min=10|#max=50|#top=250|#bottom=240|#extend=0,0,3,0,0,0.5|#sizeKey=guymin.downlight0|V1:0.5,0.5|V2:0.5,1|CI2:1:2:f0|CI2:1:2");
        displayNames.put("guymin.downlight1", "DL out");
        // Differs from downlight0 in drawing the circle once with the bare :f suffix and no
        // separate outline.
        drawingCommands.put("guymin.downlight1",
                "#ratio=1|#size=12|#min=10|#max=50|#top=250|#bottom=240|#extend=0,0,3,0,0,0.5|#sizeKey=guymin.downlight1|V1:0.5,0.5|V2:0.5,1|CI2:1:2:f");
        displayNames.put("guymin.highbaylight0", "HB");
        // SL2:3,solid,3 runs from V2 at 1,0.5 to V3 at 0,0.5, straight across the circle through
        // its V1. The header range is 40 to 120 with #size=40.
        drawingCommands.put("guymin.highbaylight0",
                "#ratio=1|#size=40|#min=40|#max=120|#top=250|#bottom=240|#extend=0,0,3,0,0,0.5|#sizeKey=guymin.highbaylight0|V1:0.5,0.5|V2:1,0.5|V3:0,0.5|CI2:1:2:f0|CI2:1:2|SL2:3,solid,3");
        displayNames.put("guymin.highbaylight1", "HB out");
        // Identical to highbaylight0 apart from COL:848484; the "out" variants of HB and SL carry
        // this same colour.
        drawingCommands.put("guymin.highbaylight1",
                "#ratio=1|#size=40|#min=40|#max=120|#top=250|#bottom=240|#extend=0,0,3,0,0,0.5|#sizeKey=guymin.highbaylight1|COL:848484|V1:0.5,0.5|V2:1,0.5|V3:0,0.5|CI2:1:2:f0|CI2:1:2|SL2:3,solid,3");
        // The label is stored under RkZFcjZwAyY.OrKxOHaGSA while the drawing below uses the
        // literal guymin.otherlight, so they share a key only if the constant holds that string.
        displayNames.put(RkZFcjZwAyY.OrKxOHaGSA, "Undesignated light");
        // A small square with the text ?; #sizeKey here comes before #top and #bottom, so header
        // order varies between entries.
        drawingCommands.put("guymin.otherlight",
                "#ratio=1|#size=20|#min=10|#max=50|#sizeKey=guymin.otherlight|#top=250|#bottom=240|Rtl:tr:br:bl:f0|Rtl:tr:br:bl|CLOSE|T0:?:0.4:0.5:0.5");
        displayNames.put("guymin.acOutlet0", "Air conditioner outlet");
        // A rectangle split by two solid SL strokes at x 0.5 and y 0.5 into four quarters.
        drawingCommands.put("guymin.acOutlet0",
                "#ratio=1|#size=40|#min=30|#max=100|#sizeKey=guymin.acOutlet0|#top=250|#bottom=240|Rtl:tr:br:bl:f0|Rtl:tr:br:bl|CLOSE|V1:0,0.5|V2:1,0.5|SL1:2,solid,3|V1:0.5,0|V2:0.5,1|SL1:2,solid,3");
        displayNames.put("guymin.acOutlet1", "Air conditioner outlet");
        // #ratio=0.3666 with #size=40 and a narrow #max=44. Five strokes fan right from x
        // 0.52–0.54. Their y values mirror about 0.5 (0.14 and 0.86, 0.31 and 0.69, 0.02 and
        // 0.98), with the middle one flat at 0.5.
        drawingCommands.put("guymin.acOutlet1",
                "#ratio=0.3666|#size=40|#min=30|#max=44|#sizeKey=guymin.acOutlet1|#top=250|#bottom=240|V1:0,0.12|V2:0.4,0.12|V3:0.4,0.88|V4:0,0.88|R1:2:3:4:f0|R1:2:3:4|CLOSE|V1:0.52,0.14|V2:0.87,0.02|SL1:2,solid,3|V1:0.52,0.86|V2:0.87,0.98|SL1:2,solid,3|V1:0.53,0.31|V2:0.95,0.26|SL1:2,solid,3|V1:0.53,0.69|V2:0.95,0.74|SL1:2,solid,3|V1:0.54,0.5|V2:1,0.5|SL1:2,solid,3");
        displayNames.put("guymin.luxReading", "Lux reading");
        // No rectangle is drawn. Four dash SL strokes (tl–tr, bl–br, bl–tl, br–tr) trace the box
        // edges directly from corner names.
        drawingCommands.put("guymin.luxReading",
                "#size=120,60|#min=10,10|#max=300,300|#sizeKey=guymin.luxReading|#top=250|#bottom=240|SLtl:tr,dash,3|SLbl:br,dash,3|SLbl:tl,dash,3|SLbr:tr,dash,3");
        displayNames.put("guymin.cd", "CD");
        // A rectangle with the text CD; #ratio=1.2 with #size=20.
        drawingCommands.put("guymin.cd",
                "#ratio=1.2|#size=20|#min=10|#max=50|#sizeKey=guymin.cd|#top=250|#bottom=240|Rtl:tr:br:bl:f0|Rtl:tr:br:bl|CLOSE|T0:CD:0.7:0.5:0.5");
        displayNames.put("guymin.nd", "ND");
        // String read from LightingStrings.ndCommands.
        drawingCommands.put("guymin.nd", LightingStrings.ndCommands);
        displayNames.put("guymin.sl0", "SL");
        // Sets #notRotatable, as slOut0 does. a + b = 0.14645 + 0.85355 = 1, so both SL strokes,
        // a,a–b,b and a,b–b,a, have their midpoint at 0.5,0.5 and cross at the circle's V1.
        drawingCommands.put("guymin.sl0",
                "#ratio=1|#size=20|#min=15|#max=30|#notRotatable|#top=250|#bottom=240|V1:0.5,0.5|V2:1,0.5|CI2:1:2:f0|CI2:1:2|a=0.14645|b=0.85355|V1:a,a|V2:b,b|SL1:2,solid,2|V1:a,b|V2:b,a|SL1:2,solid,2");
        displayNames.put("guymin.slOut0", "SL Out");
        // Identical to sl0 plus COL:848484.
        drawingCommands.put("guymin.slOut0",
                "#ratio=1|#size=20|#min=15|#max=30|#notRotatable|#top=250|#bottom=240|COL:848484|V1:0.5,0.5|V2:1,0.5|CI2:1:2:f0|CI2:1:2|a=0.14645|b=0.85355|V1:a,a|V2:b,b|SL1:2,solid,2|V1:a,b|V2:b,a|SL1:2,solid,2");
        displayNames.put("guymin.sl1", "SL");
        // #ratio=1.6 rectangle with two vertical solid SL strokes at a=0.35 and b=0.65, symmetric
        // about 0.5.
        drawingCommands.put("guymin.sl1",
                "#ratio=1.6|#size=20|#min=15|#max=30|#top=250|#bottom=240|Rtl:tr:br:bl:f0|Rtl:tr:br:bl|CLOSE|a=0.35|b=0.65|V1:a,0|V2:a,1|SL1:2,solid,2|V1:b,0|V2:b,1|SL1:2,solid,2");
        displayNames.put("guymin.slOut1", "SL Out");
        // Identical to sl1 plus COL:848484.
        drawingCommands.put("guymin.slOut1",
                "#ratio=1.6|#size=20|#min=15|#max=30|#top=250|#bottom=240|COL:848484|Rtl:tr:br:bl:f0|Rtl:tr:br:bl|CLOSE|a=0.35|b=0.65|V1:a,0|V2:a,1|SL1:2,solid,2|V1:b,0|V2:b,1|SL1:2,solid,2");
        // helitech symbols all carry labels; #top=250 and #bottom=249 are shared across the group.
        displayNames.put("helitech.phoneLine", "Phone Line");
        // STR:m:1 sits between the filled circle and its outline. The T0 label ends in the colour
        // e5b15f.
        drawingCommands.put("helitech.phoneLine",
                "#ratio=1|#size=15.24|#min=5|#max=500|#top=250|#bottom=249|V1:0.5,0.5|V2:0.5,0|CI2:1:2:f0|STR:m:1|CI2:1:2|T0:P:0.7:0.55:0.5:e5b15f");
        displayNames.put("helitech.waterLine", "Water Line");
        // Only the filled circle is drawn, with no STR token or outline, and the label W is white
        // (ffffff) on the COL colour.
        drawingCommands.put("helitech.waterLine",
                "#ratio=1|#size=15.24|#min=5|#max=500|#top=250|#bottom=249|COL:1dafec|V1:0.5,0.5|V2:0.5,0|CI2:1:2:f0|T0:W:0.55:0.5:0.5:ffffff");
        displayNames.put("helitech.electric", "Electric");
        // Same layout as waterLine with COL ea212d and the label E.
        drawingCommands.put("helitech.electric",
                "#ratio=1|#size=15.24|#min=5|#max=500|#top=250|#bottom=249|COL:ea212d|V1:0.5,0.5|V2:0.5,0|CI2:1:2:f0|T0:E:0.55:0.5:0.5:ffffff");
        displayNames.put("helitech.sewer", "Sewer");
        // Same layout as phoneLine with the label SL in colour 009900.
        drawingCommands.put("helitech.sewer",
                "#ratio=1|#size=15.24|#min=5|#max=500|#top=250|#bottom=249|V1:0.5,0.5|V2:0.5,0|CI2:1:2:f0|STR:m:1|CI2:1:2|T0:SL:0.5:0.5:0.5:009900");
        displayNames.put("helitech.resistancePier", "Resistance Pier");
        // CP:0:7 comes before COL. The filled pass uses M1:f1, and after STR:m:1 the outline pass
        // uses M1:0 (a plain 0, not f0). The four corner arcs are the same as rugOval's.
        drawingCommands.put("helitech.resistancePier",
                "#ratio=1.5|#size=22.86|#min=5|#max=500|#top=250|#bottom=249|CP:0:7|COL:de2830|V1:0,0.5,0,1|V2:0,0.5,0,0|V3:0,1,0,0.5|V4:0,0,0,0.5|M1:f1|Abr:3|Atr:2|Atl:4|Abl:1|CLOSE|STR:m:1|M1:0|Abr:3|Atr:2|Atl:4|Abl:1|CLOSE|T0:RP:0.5:0.5:0.5:000000");
        displayNames.put("helitech.helicalPier", "Helical Pier");
        // Same string as resistancePier with the label HP.
        drawingCommands.put("helitech.helicalPier",
                "#ratio=1.5|#size=22.86|#min=5|#max=500|#top=250|#bottom=249|CP:0:7|COL:de2830|V1:0,0.5,0,1|V2:0,0.5,0,0|V3:0,1,0,0.5|V4:0,0,0,0.5|M1:f1|Abr:3|Atr:2|Atl:4|Abl:1|CLOSE|STR:m:1|M1:0|Abr:3|Atr:2|Atl:4|Abl:1|CLOSE|T0:HP:0.5:0.5:0.5:000000");
        displayNames.put("helitech.duraGrip", "Dura-Grip");
        // Same string as resistancePier with the label DG.
        drawingCommands.put("helitech.duraGrip",
                "#ratio=1.5|#size=22.86|#min=5|#max=500|#top=250|#bottom=249|CP:0:7|COL:de2830|V1:0,0.5,0,1|V2:0,0.5,0,0|V3:0,1,0,0.5|V4:0,0,0,0.5|M1:f1|Abr:3|Atr:2|Atl:4|Abl:1|CLOSE|STR:m:1|M1:0|Abr:3|Atr:2|Atl:4|Abl:1|CLOSE|T0:DG:0.5:0.5:0.5:000000");
        displayNames.put("helitech.duraGripC", "Dura-Grip w/C-Channel");
        // String read from PropertyKeys.duraGripCChannelCommands.
        drawingCommands.put("helitech.duraGripC", PropertyKeys.duraGripCChannelCommands);
        displayNames.put("helitech.helicalPierWA", "Helical Pier w/Wall Anchor");
        // Same string as resistancePier with the label WA.
        drawingCommands.put("helitech.helicalPierWA",
                "#ratio=1.5|#size=22.86|#min=5|#max=500|#top=250|#bottom=249|CP:0:7|COL:de2830|V1:0,0.5,0,1|V2:0,0.5,0,0|V3:0,1,0,0.5|V4:0,0,0,0.5|M1:f1|Abr:3|Atr:2|Atl:4|Abl:1|CLOSE|STR:m:1|M1:0|Abr:3|Atr:2|Atl:4|Abl:1|CLOSE|T0:WA:0.5:0.5:0.5:000000");
        // The label is stored under KeyStrings.wallAnchorCKey while the drawing uses the literal
        // helitech.wallAnchorC, so the two meet only if that constant holds the literal.
        displayNames.put(KeyStrings.wallAnchorCKey, "Wall Anchor w/C-Channel");
        // Uses a rectangle instead of the four-arc outline, drawn f1 then :0 around STR:m:1, with
        // the label WA.
        drawingCommands.put("helitech.wallAnchorC",
                "#ratio=1.5|#size=22.86|#min=5|#max=500|#top=250|#bottom=249|CP:0:7|COL:de2830|Rbl:br:tr:tl:f1|STR:m:1|Rbl:br:tr:tl:0|CLOSE|T0:WA:0.5:0.5:0.5:000000");
        displayNames.put("helitech.carbonBond", "Carbon Bond");
        drawingCommands.put("helitech.carbonBond",
                "#ratio=1.5|#size=22.86|#min=5|#max=500|#top=250|#bottom=249|CP:0:7|COL:de2830|V1:0,0.5,0,1|V2:0,0.5,0,0|V3:0,1,0,0.5|V4:0,0,0,0.5|M1:f1|Abr:3|Atr:2|Atl:4|Abl:1|CLOSE|STR:m:1|M1:0|Abr:3|Atr:2|Atl:4|Abl:1|CLOSE|T0:CB:0.5:0.5:0.5:000000");
        displayNames.put("helitech.carbonBondCI", "Carbon Bond w/Crack Injection");
        // Mid-string tokens #right, #left, #top and #bottom carry no '=' value, unlike the
        // header's #top=250 and #bottom=249, so they must not be mistaken for header settings. The
        // SL strokes here take five arguments with a colour last (SL1:2,1,solid,1,cd7567), more
        // than the guymin form SL1:2,solid,3.
        drawingCommands.put("helitech.carbonBondCI",
                "#ratio=0.68|#size=15.24|#min=5|#max=500|#top=250|#bottom=249|V1:0,0.5,0,1|V2:0,0.5,0,0|V3:0,1,0,0.5|V4:0,0,0,0.5|M1:f0|Abr:3|Atr:2|Atl:4|Abl:1|CLOSE|STR:m:1|V1:0.4,0.2|M1|V1:0.7,0.4|L1|V1:0.4,0.6|L1|V1:0.7,0.8|L1|#right|V1:0.85,0.15|V2:1,0.47|SL1:2,1,solid,1,cd7567|V1:0.85,0.85|V2:1,0.53|SL1:2,1,solid,1,cd7567|#left|V1:0.15,0.15|V2:0,0.47|SL1:2,1,solid,1,fde05e|V1:0.15,0.85|V2:0,0.53|SL1:2,1,solid,1,fde05e|#top|V1:0.2,0.1|V2:0.51,0|SL1:2,1,solid,1,fcd164|V1:0.8,0.1|V2:0.5,0|SL1:2,1,solid,1,f8b378|#bottom|V1:0.2,0.9|V2:0.51,1|SL1:2,1,solid,1,fcd164|V1:0.8,0.9|V2:0.5,1|SL1:2,1,solid,1,f8b378");
        displayNames.put("helitech.crackInjection", "Crack Injection");
        // Same crack strokes as carbonBondCI, but the side marks use M1:0|L2 with a single COL
        // colour instead of coloured SL strokes, and CP/COL come after the outline.
        drawingCommands.put("helitech.crackInjection",
                "#ratio=0.68|#size=15.24|#min=5|#max=500|#top=250|#bottom=249|V1:0,0.5,0,1|V2:0,0.5,0,0|V3:0,1,0,0.5|V4:0,0,0,0.5|M1:f1|Abr:3|Atr:2|Atl:4|Abl:1|CLOSE|CP:0:7|COL:f63340|STR:m:1|V1:0.4,0.2|M1|V1:0.7,0.4|L1|V1:0.4,0.6|L1|V1:0.7,0.8|L1|#right|V1:0.85,0.15|V2:1,0.47|M1:0|L2|V1:0.85,0.85|V2:1,0.53|M1:0|L2|#left|V1:0.15,0.15|V2:0,0.47|M1:0|L2|V1:0.15,0.85|V2:0,0.53|M1:0|L2|#top|V1:0.2,0.1|V2:0.51,0|M1:0|L2|V1:0.8,0.1|V2:0.5,0|M1:0|L2|#bottom|V1:0.2,0.9|V2:0.51,1|M1:0|L2|V1:0.8,0.9|V2:0.5,1|M1:0|L2");
        displayNames.put("helitech.concretePad", "Concrete Pad");
        // String read from DrawingStrings.concretePadCommands.
        drawingCommands.put("helitech.concretePad", DrawingStrings.concretePadCommands);
        displayNames.put("helitech.steelPost", "Steel Post");
        // #size=5.08 is just above #min=5. The circle is drawn only with the bare :f suffix.
        drawingCommands.put("helitech.steelPost",
                "#ratio=1|#size=5.08|#min=5|#max=500|#top=250|#bottom=249|V1:0.5,0.5|V2:0.5,0|CI2:1:2:f");
        displayNames.put("helitech.concreteBellPost", "Concrete Bell Post");
        // A triangle from 0.5,0 to br and bl, filled f1, then outlined with :0 after STR:m:1.
        drawingCommands.put("helitech.concreteBellPost",
                "#ratio=1|#size=15.24|#min=5|#max=500|#top=250|#bottom=249|CP:0:7|COL:f63340,c0c0c0|V1:0.5,0|M1:f1|Lbr|Lbl|CLOSE|STR:m:1|M1:0|Lbr|Lbl|CLOSE");
        displayNames.put("helitech.woodBeam", "Wood Beam");
        // The key is read from Constants.WOOD_BEAM_KEY while the label above uses the literal
        // helitech.woodBeam. #min and #max both have height 10.16, the same as #size.
        drawingCommands.put(Constants.WOOD_BEAM_KEY,
                "#size=101.6,10.16|#min=10.16,10.16|#max=1000,10.16|#top=250|#bottom=249|CP:0:7|COL:c61a10,cf9427|Rbl:br:tr:tl:f1|STR:m:2|Rbl:br:tr:tl:0|CLOSE");
        displayNames.put("helitech.steelBeam", "Steel Beam");
        // Same as the wood beam apart from the second COL colour (ce99ff).
        drawingCommands.put("helitech.steelBeam",
                "#size=101.6,10.16|#min=10.16,10.16|#max=1000,10.16|#top=250|#bottom=249|CP:0:7|COL:c61a10,ce99ff|Rbl:br:tr:tl:f1|STR:m:2|Rbl:br:tr:tl:0|CLOSE");
        displayNames.put("helitech.grateDrain", "Grate Drain");
        // #ratio=6 with #size, #min and #max all 91.44. Nine vertical strokes after STR:s:1 sit at
        // x 0.1 to 0.9 in steps of 0.1.
        drawingCommands.put("helitech.grateDrain",
                "#ratio=6|#size=91.44|#min=91.44|#max=91.44|#top=250|#bottom=249|CP:0:7|COL:de2830|Rbl:br:tr:tl:f1|STR:m:1|Rbl:br:tr:tl:0|CLOSE|STR:s:1|V1:0.1,0|V2:0.1,1|M1|L2|V1:0.2,0|V2:0.2,1|M1|L2|V1:0.3,0|V2:0.3,1|M1|L2|V1:0.4,0|V2:0.4,1|M1|L2|V1:0.5,0|V2:0.5,1|M1|L2|V1:0.6,0|V2:0.6,1|M1|L2|V1:0.7,0|V2:0.7,1|M1|L2|V1:0.8,0|V2:0.8,1|M1|L2|V1:0.9,0|V2:0.9,1|M1|L2");
        displayNames.put("helitech.yardBasin", "Yard Basin");
        // A square drawn f1 and then :0 around STR:m:1, with two COL colours.
        drawingCommands.put("helitech.yardBasin",
                "#ratio=1|#size=15.24|#min=5|#max=500|#top=250|#bottom=249|CP:0:7|COL:f63340,9aca27|Rbl:br:tr:tl:f1|STR:m:1|Rbl:br:tr:tl:0|CLOSE");
        displayNames.put("helitech.windowWellIDN", "Window Well - Install Drain Only");
        // With only one COL colour, the second pass uses a bare M1, and the drain circle CI2:1:2:0
        // is added.
        drawingCommands.put("helitech.windowWellIDN",
                "#ratio=1.333333|#size=60.96|#min=5|#max=500|#top=250|#bottom=249|CP:0:7|COL:f63340|V1:1,0.5|V2:0.5,0|V3:0,0.5|M1:f1|Atr:2|Atl:3|Lbl|Lbr|CLOSE|STR:m:1|M1|Atr:2|Atl:3|Lbl|Lbr|CLOSE|V1:0.5,0.5|V2:0.65,0.5|CI2:1:2:0");
        displayNames.put("helitech.windowWellD", "Window Well w/ Drain");
        // Two COL colours; the second pass uses M1:0, and STR:m:2 comes before the drain circle.
        drawingCommands.put("helitech.windowWellD",
                "#ratio=1.333333|#size=60.96|#min=5|#max=500|#top=250|#bottom=249|CP:0:7|COL:f63340,ceffff|V1:1,0.5|V2:0.5,0|V3:0,0.5|M1:f1|Atr:2|Atl:3|Lbl|Lbr|CLOSE|STR:m:1|M1:0|Atr:2|Atl:3|Lbl|Lbr|CLOSE|STR:m:2|V1:0.5,0.5|V2:0.65,0.5|CI2:1:2:0");
        displayNames.put(WellNames.windowWellNoDrainKey, "Window Well w/out Drain");
        // The label is stored under WellNames.windowWellNoDrainKey while the drawing uses
        // helitech.windowWellND. This string is windowWellD without its drain circle.
        drawingCommands.put("helitech.windowWellND",
                "#ratio=1.333333|#size=60.96|#min=5|#max=500|#top=250|#bottom=249|CP:0:7|COL:f63340,ceffff|V1:1,0.5|V2:0.5,0|V3:0,0.5|M1:f1|Atr:2|Atl:3|Lbl|Lbr|CLOSE|STR:m:1|M1:0|Atr:2|Atl:3|Lbl|Lbr|CLOSE");
        displayNames.put("helitech.hydrabreezeDeh", "Hydrabreeze Dehumidifier");
        // #ratio=0.5 rectangle with two stacked labels, H at y 0.3 and B at y 0.7.
        drawingCommands.put("helitech.hydrabreezeDeh",
                "#ratio=0.5|#size=30.48|#min=5|#max=500|#top=250|#bottom=249|CP:0:7|COL:376bfb|Rbl:br:tr:tl:f1|STR:m:2|Rbl:br:tr:tl:0|CLOSE|T0:H:0.3:0.5:0.3:000000|T1:B:0.3:0.5:0.7:000000");
        displayNames.put("helitech.egreesWindow", "Egrees Window");
        // #ratio=2 rectangle with a centre cross drawn after STR:m:1.
        drawingCommands.put("helitech.egreesWindow",
                "#ratio=2|#size=60.96|#min=5|#max=500|#top=250|#bottom=249|CP:0:7|COL:f63340|Rbl:br:tr:tl:f1|STR:m:2|Rbl:br:tr:tl:0|CLOSE|STR:m:1|V1:0.5,0|V2:0.5,1|M1|L2|V1:0,0.5|V2:1,0.5|M1|L2");
        displayNames.put("helitech.streetCreepBuffer", "Street Creep Buffer");
        // A long bar (height fixed at 10.16 by #min and #max) with no CP token, filled f0 and then
        // outlined.
        drawingCommands.put("helitech.streetCreepBuffer",
                "#size=101.6,10.16|#min=10.16,10.16|#max=1000,10.16|#top=250|#bottom=249|COL:f4a856|Rbl:br:tr:tl:f0|STR:m:2|Rbl:br:tr:tl|CLOSE");
        displayNames.put("helitech.excavation", "Excavation");
        // Only the fill rectangle plus four dash SL edges. Their argument order (tl:tr,6,dash,-1)
        // puts the number before the style, unlike guymin's solid,3.
        drawingCommands.put("helitech.excavation",
                "#size=91.44,30.48|#min=10,10|#max=5000,5000|#top=250|#bottom=249|COL:fffed4|Rbl:br:tr:tl:f0|SLtl:tr,6,dash,-1|SLtr:br,6,dash,-1|SLbr:bl,6,dash,-1|SLbl:tl,6,dash,-1");
        displayNames.put("helitech.tree", "Tree");
        // The closed SM1 loop returns to its start vertex 0.12,0.3 before SMC and CLOSE.
        drawingCommands.put("helitech.tree",
                "#ratio=1|#size=30.48,30.48|#min=10,10|#max=500,500|#top=250|#bottom=249|COL:0f7f12|V1:0.12,0.3|M1:f0|V1:0.2,0.15|SM1|V1:0.3,0.05|SM1|V1:0.45,0.02|SM1|V1:0.65,0.12|SM1|V1:0.85,0.2|SM1|V1:0.96,0.5|SM1|V1:0.77,0.9|SM1|V1:0.5,0.95|SM1|V1:0.44,0.9|SM1|V1:0.33,0.9|SM1|V1:0.17,0.8|SM1|V1:0.02,0.6|SM1|V1:0.12,0.3|SM1|SMC|CLOSE");
        displayNames.put("helitech.shrub", "Shrub");
        // A wider SM1 loop in the same form as the tree, starting and ending at 0,0.44/0,0.5.
        drawingCommands.put("helitech.shrub",
                "#size=30.48,15.24|#min=10,10|#max=500,500|#top=250|#bottom=249|COL:0f7f12|V1:0,0.44|M1:f0|V1:0.3,0.2|SM1|V1:0.7,0.24|SM1|V1:0.8,0.1|SM1|V1:0.93,0.1|SM1|V1:0.96,0.3|SM1|V1:1,0.4|SM1|V1:0.9,0.6|SM1|V1:0.6,0.9|SM1|V1:0.5,0.8|SM1|V1:0.3,0.75|SM1|V1:0.1,0.65|SM1|V1:0,0.5|SM1|SMC|CLOSE");
        displayNames.put("helitech.pool", "Pool");
        // The four-arc outline with STR:m:10; the second pass uses M1:1, not a bare M1.
        drawingCommands.put("helitech.pool",
                "#size=609.6,304.8|#min=50,50|#max=5000,5000|#top=250|#bottom=249|COL:9eacfb,053565|V1:0,0.5,0,1|V2:0,0.5,0,0|V3:0,1,0,0.5|V4:0,0,0,0.5|M1:f0|Abr:3|Atr:2|Atl:4|Abl:1|CLOSE|STR:m:10|M1:1|Abr:3|Atr:2|Atl:4|Abl:1|CLOSE|T0:Pool:0.2:0.5:0.5:053565");
        displayNames.put("helitech.spa", "Spa");
        // The same as the pool with STR:m:8 and the label Spa.
        drawingCommands.put("helitech.spa",
                "#size=243.84,243.84|#min=50,50|#max=5000,5000|#top=250|#bottom=249|COL:9eacfb,053565|V1:0,0.5,0,1|V2:0,0.5,0,0|V3:0,1,0,0.5|V4:0,0,0,0.5|M1:f0|Abr:3|Atr:2|Atl:4|Abl:1|CLOSE|STR:m:8|M1:1|Abr:3|Atr:2|Atl:4|Abl:1|CLOSE|T0:Spa:0.2:0.5:0.5:053565");
        displayNames.put("helitech.sumpPump", "Sump Pump");
        // Circle filled f1, then STR:m:2 and CI2:1:2:0, with the label S.
        drawingCommands.put("helitech.sumpPump",
                "#ratio=1|#size=45.72|#min=5|#max=500|#top=250|#bottom=249|CP:0:7|COL:de2830|V1:0.5,0.5|V2:0.5,0|CI2:1:2:f1|STR:m:2|CI2:1:2:0|T0:S:0.7:0.5:0.5:000000");
        // kitchen, living, office and outdoor put drawings only, no labels. The hood rectangle
        // gets an inner U-shaped stroke and an EXT3D token.
        drawingCommands.put("kitchen.hood",
                "#size=60,50|#min=40,30|#max=150,100|#top=230|#bottom=170|COL:ffffff|Rtl:tr:br:bl:f0|Rtl:tr:br:bl|CLOSE|V1:0.23,0|M1|V1:0.23,0.6|L1|V1:0.77,0.6|L1|V1:0.77,0|L1|EXT3D:KitchenHood:-1,-1,-1,0");
        // Three COL entries cover fills f0 to f2. The second half repeats the body outline bare
        // and adds cup and drip-tray strokes, and EXT3D lists -1,1,-1,0,2.
        drawingCommands.put("kitchen.coffeeMachine",
                "#size=20,30|#min=10,10|#max=100,100|#top=115|#bottom=85|COL:ffffff,ffffff,ffffff|Mtl:f0|V1:0.93,0|L1|V1:0.93,0.814|L1|V1:0.87,0.814|L1|V1:0.87,0.442|L1|V1:0.06,0.442|L1|V1:0.06,0.814|L1|V1:0,0.814|L1|CLOSE|V1:0.06,0.442|M1:f1|V1:0.87,0.442|L1|V1:0.87,0.814|L1|V1:0.06,0.814|L1|CLOSE|V1:0.93,0.514|M1:f2|V1:1,0.514|L1|V1:1,0.671|L1|V1:0.93,0.671|L1|CLOSE|V1:0.239,0.814|M1:f0|V1:0.367,0.814|L1|V1:0.257,0.983|L1|V1:0.123,0.938|L1|CLOSE|V1:0.123,0.938|M1:f2|V1:0.257,0.983|L1|V1:0.224,1|L1|V1:0.123,0.965|L1|CLOSE|Mtl|V1:0.93,0|L1|V1:0.93,0.814|L1|V1:0.87,0.814|L1|V1:0.87,0.442|L1|V1:0.06,0.442|L1|V1:0.06,0.814|L1|V1:0,0.814|L1|CLOSE|V1:0.06,0.814|M1|V1:0.87,0.814|L1|V1:0.355,0.79|M1:f2|V1:0.34,0.778|L1|V1:0.341,0.767|L1|V1:0.351,0.758|L1|V1:0.38,0.753|L1|V1:0.425,0.748|L1|V1:0.496,0.747|L1|V1:0.547,0.752|L1|V1:0.581,0.758|L1|V1:0.59,0.766|L1|V1:0.59,0.778|L1|V1:0.582,0.785|L1|V1:0.571,0.788|L1|V1:0.56,0.816|L1|V1:0.425,0.837|L1|V1:0.368,0.827|L1|CLOSE|V1:0.355,0.79|M1|V1:0.34,0.778|L1|V1:0.341,0.767|L1|V1:0.351,0.758|L1|V1:0.38,0.753|L1|V1:0.425,0.748|L1|V1:0.496,0.747|L1|V1:0.547,0.752|L1|V1:0.581,0.758|L1|V1:0.59,0.766|L1|V1:0.59,0.778|L1|V1:0.582,0.785|L1|V1:0.571,0.788|L1|V1:0.56,0.816|L1|V1:0.425,0.837|L1|V1:0.368,0.827|L1|CLOSE|V1:0.368,0.827|M1|V1:0.511,0.8|L1|V1:0.56,0.816|L1|V1:0.511,0.8|M1|V1:0.52,0.765|L1|V1:0.355,0.79|L1|V1:0.239,0.814|M1|V1:0.123,0.938|L1|V1:0.123,0.965|L1|V1:0.224,1|L1|V1:0.257,0.983|L1|V1:0.365,0.819|L1|V1:0.123,0.938|M1|V1:0.257,0.983|L1|V1:0.335,0.382|M1|V1:0.595,0.382|L1|V1:0.595,0.422|L1|V1:0.335,0.422|L1|CLOSE|V1:0.465,0.382|V2:0.465,0.422|M1|L2|V1:0.93,0.514|M1|V1:1,0.514|L1|V1:1,0.671|L1|V1:0.93,0.671|L1|V1:0,0.73|V2:0.93,0.73|M1|L2|EXT3D:KitchenCoffeeMachine:-1,1,-1,0,2");
        // Two circles share V1 at 0.5,0.6 (edges at x 1 and 0.85). The lid block and the spout are
        // each drawn after M1:f1 or M1:f0, then bare.
        drawingCommands.put("kitchen.kettle",
                "#ratio=0.67|#size=15|#min=5|#max=50|#top=109|#bottom=85|COL:ffffff:command_stuff_kitchen_kettle_color_body:e,ffffff:command_stuff_kitchen_kettle_color_handle:e|V1:0.5,0.6|V2:1,0.6|CI2:1:2:f0|CI2:1:2|V1:0.5,0.6|V2:0.85,0.6|CI2:1:2|V1:0.4,0.33|V2:0.4,0|V3:0.6,0|V4:0.6,0.33|M1:f1|L2|L3|L4|CLOSE|M1|L2|L3|L4|CLOSE|V1:0.465,0.53|V2:0.535,0.53|V3:0.535,0.665|V4:0.465,0.665|M1:f1|L2|L3|L4|CLOSE|M1|L2|L3|L4|CLOSE|V1:0.357,0.854|M1:f0|V1:0.41,0.949|L1|V1:0.5,1|L1|V1:0.59,0.949|L1|V1:0.643,0.854|L1|CLOSE|V1:0.357,0.854|M1|V1:0.41,0.949|L1|V1:0.5,1|L1|V1:0.59,0.949|L1|V1:0.643,0.854|L1|EXT3D:KitchenKettle:-1,-1,1,0");
        // The outline runs V1/SM1 pairs with SMC breaks, then repeats bare. EXT3D ends with an
        // extra :2.325 after its list, a form chair (:2) and chairModern (:1.95) also use.
        drawingCommands.put("living.armchair",
                "#size=82,99|#min=40,40|#max=300,300|#top=43|#bottom=0|COL:ffffff,ffffff|V1:0.5,0|M1:f0|V1:0.866,0.007|SM1|V1:0.897,0.014|SM1|V1:0.914,0.037|SM1|V1:0.954,0.168|SM1|V1:0.969,0.244|SM1|V1:0.965,0.294|SM1|V1:0.938,0.319|SM1|V1:0.911,0.316|SM1|SMC|V1:0.999,0.857|SM1|V1:0.999,0.872|SM1|V1:0.989,0.884|SM1|V1:0.923,0.897|SM1|SMC|V1:0.924,0.954|SM1|V1:0.916,0.978|SM1|V1:0.889,0.991|SM1|V1:0.823,0.997|SM1|V1:0.5,1|SM1|SMC|V1:0.177,0.997|SM1|V1:0.111,0.991|SM1|V1:0.084,0.978|SM1|V1:0.076,0.954|SM1|V1:0.077,0.897|SM1|SMC|V1:0.011,0.884|SM1|V1:0.001,0.872|SM1|V1:0.001,0.857|SM1|V1:0.089,0.316|SM1|SMC|V1:0.062,0.319|SM1|V1:0.035,0.294|SM1|V1:0.031,0.244|SM1|V1:0.046,0.168|SM1|V1:0.086,0.037|SM1|V1:0.103,0.014|SM1|V1:0.134,0.007|SM1|V1:0.5,0|SM1|SMC|CLOSE|V1:0.5,0|M1|V1:0.866,0.007|SM1|V1:0.897,0.014|SM1|V1:0.914,0.037|SM1|V1:0.954,0.168|SM1|V1:0.969,0.244|SM1|V1:0.965,0.294|SM1|V1:0.938,0.319|SM1|V1:0.911,0.316|SM1|SMC|V1:0.999,0.857|SM1|V1:0.999,0.872|SM1|V1:0.989,0.884|SM1|V1:0.923,0.897|SM1|SMC|V1:0.924,0.954|SM1|V1:0.916,0.978|SM1|V1:0.889,0.991|SM1|V1:0.823,0.997|SM1|V1:0.5,1|SM1|SMC|V1:0.177,0.997|SM1|V1:0.111,0.991|SM1|V1:0.084,0.978|SM1|V1:0.076,0.954|SM1|V1:0.077,0.897|SM1|SMC|V1:0.011,0.884|SM1|V1:0.001,0.872|SM1|V1:0.001,0.857|SM1|V1:0.089,0.316|SM1|SMC|V1:0.062,0.319|SM1|V1:0.035,0.294|SM1|V1:0.031,0.244|SM1|V1:0.046,0.168|SM1|V1:0.086,0.037|SM1|V1:0.103,0.014|SM1|V1:0.134,0.007|SM1|V1:0.5,0|SM1|SMC|CLOSE|V1:0.923,0.897|M1|V1:0.847,0.895|L1|V2:0.786,0.299|L2|V3:0.214,0.299|L3|V1:0.153,0.895|L1|V1:0.077,0.897|L1|M3|V1:0.182,0.212|SM1|V3:0.137,0.176|SM3|V1:0.119,0.161|SM1|V1:0.114,0.141|SM1|V1:0.153,0.0063|SM1|SMC|M2|V1:0.818,0.212|SM1|V2:0.863,0.176|SM2|V1:0.881,0.161|SM1|V1:0.886,0.141|SM1|V1:0.847,0.0063|SM1|SMC|M2|V1:0.5,0.182|SM1|SM3|SMC|EXT3D:LivingArmchair:1,0:2.325");
        // The back and seat curves reuse V2 and V3 (set at 0.029,0.29 and 0.971,0.29) so the final
        // M2 curve joins them; reassigning those vertices would move the seat line too.
        drawingCommands.put("living.chair",
                "#size=44,57|#min=40,40|#max=300,300|#top=49|#bottom=0|COL:ffffff,ffffff|V1:0.941,0.98|M1:f0|V1:0.5,1|SM1|V1:0.059,0.98|SM1|SMC|V1:0.018,0.59|SM1|V2:0.029,0.29|SM2|SMC|V1:0,0.232|SM1|V1:0.054,0.022|SM1|SMC|V1:0.5,0|SM1|V1:0.946,0.022|SM1|SMC|V1:1,0.232|SM1|V3:0.971,0.29|SM3|SMC|V1:0.982,0.59|SM1|V1:0.941,0.98|SM1|SMC|V1:0.941,0.98|M1|V1:0.5,1|SM1|V1:0.059,0.98|SM1|SMC|V1:0.018,0.59|SM1|V2:0.029,0.29|SM2|SMC|V1:0,0.232|SM1|V1:0.054,0.022|SM1|SMC|V1:0.5,0|SM1|V1:0.946,0.022|SM1|SMC|V1:1,0.232|SM1|V3:0.971,0.29|SM3|SMC|V1:0.982,0.59|SM1|V1:0.941,0.98|SM1|SMC|M2|V1:0.5,0.31|SM1|SM3|SMC|V1:0.038,0.063|M1|V1:0.104,0.084|SM1|V1:0.896,0.084|SM1|V1:0.962,0.063|SM1|SMC|EXT3D:LivingChair:0,1:2");
        // Knob rectangles take f1, and the body and top strip take f0. Each knob is drawn filled
        // with CLOSE and then bare without CLOSE.
        drawingCommands.put("living.stereo",
                "#size=44,40|#min=10,10|#max=150,150|#top=76.8|#bottom=60|#mirrorx|COL:ffffff:command_stuff_living_stereo_color_body:e,ffffff:command_stuff_living_stereo_color_knobs:e|V1:0.01,0.913|V2:0.99,0.913|V3:0.99,0|V4:0.01,0|R1:2:3:4:f0|V1:0,0.94|V2:1,0.94|V3:1,0.913|V4:0,0.913|R1:2:3:4:f0|V1:0.028,0.94|V2:0.028,0.97|V3:0.075,0.97|V4:0.075,0.94|M1:f1|L2|L3|L4|CLOSE|M1|L2|L3|L4|V1:0.294,0.94|V2:0.294,0.97|V3:0.341,0.97|V4:0.341,0.94|M1:f1|L2|L3|L4|CLOSE|M1|L2|L3|L4|V1:0.407,0.94|V2:0.407,0.97|V3:0.455,0.97|V4:0.455,0.94|M1:f1|L2|L3|L4|CLOSE|M1|L2|L3|L4|V1:0.522,0.94|V2:0.522,0.97|V3:0.567,0.97|V4:0.567,0.94|M1:f1|L2|L3|L4|CLOSE|M1|L2|L3|L4|V1:0.634,0.94|V2:0.634,0.97|V3:0.68,0.97|V4:0.68,0.94|M1:f1|L2|L3|L4|CLOSE|M1|L2|L3|L4|V1:0.762,0.94|V2:0.762,1|V3:0.929,1|V4:0.929,0.94|M1:f1|L2|L3|L4|CLOSE|M1|L2|L3|L4|V1:0.99,0.913|V2:0.99,0|V3:0.01,0|V4:0.01,0.913|M1|L2|L3|L4|V1:0,0.94|V2:1,0.94|V3:1,0.913|V4:0,0.913|R1:2:3:4|CLOSE|EXT3D:LivingStereo:-1,-1,1,0");
        // Four named COL entries for body, frame, cone and legs, while only f0 and f1 are used in
        // 2D. MOD3D:speaker closes the string.
        drawingCommands.put("living.speaker",
                "#size=20,28|#min=10,15|#max=100,150|#top=100|#bottom=0|COL:181818:command_stuff_living_speaker_color_body:e,000000:command_stuff_living_speaker_color_speaker_frame:e,f3f3f3:command_stuff_living_speaker_color_speaker_cone:e,f3f3f3:command_stuff_living_speaker_color_speaker_legs:e|V1:0.064,0.985|V2:0.095,1|V3:0.905,1|V4:0.936,0.985|M1:f1|L2|L3|L4|CLOSE|M1|L2|L3|L4|V1:0,0.985|V2:1,0.985|R1:2:tr:tl:f0|R1:2:tr:tl|CLOSE|MOD3D:speaker");
        // The seat outline is shared by fill and outline passes through V2 and V3, which the final
        // M2 curve also reuses.
        drawingCommands.put("living.chairModern",
                "#size=47,52|#min=20,20|#max=70,70|#top=42|#bottom=0|COL:ffffff:command_stuff_living_chairModern_color_seat:e,ffffff:command_stuff_living_chairModern_color_legs:e|V2:0,0.41|M2:f0|V1:0.11,0.13|SM1|V1:0.5,0|SM1|V1:0.89,0.13|SM1|V3:1,0.41|SM3|SMC|V1:0.994,0.68|L1|V1:0.89,0.92|SM1|V1:0.5,1|SM1|V1:0.11,0.92|SM1|V1:0.006,0.68|SM1|SMC|CLOSE|V2:0,0.41|M2|V1:0.11,0.13|SM1|V1:0.5,0|SM1|V1:0.89,0.13|SM1|V3:1,0.41|SM3|SMC|V1:0.994,0.68|L1|V1:0.89,0.92|SM1|V1:0.5,1|SM1|V1:0.11,0.92|SM1|V1:0.006,0.68|SM1|SMC|CLOSE|M2|V1:0.5,0.32|SM1|SM3|SMC|EXT3D:LivingChairModern:0,1:1.95");
        // mediapointti symbols carry labels.
        displayNames.put("mediapointti.electricDevice", "Electric device");
        // Square outline, then one stroke path Mtr → 0.3,0.5 → 0.7,0.5 → bl.
        drawingCommands.put("mediapointti.electricDevice",
                "#ratio=1|#size=50|#min=10|#max=1000|#top=250|#bottom=240|Rtl:tr:br:bl:f0|Rtl:tr:br:bl|CLOSE|Mtr|V1:0.3,0.5|L1|V2:0.7,0.5|L2|Lbl");
        // The label is read from bJSJdoakwmce.OwcgQXDj.
        displayNames.put("mediapointti.electricDevice2", bJSJdoakwmce.OwcgQXDj);
        // The border is drawn as alternating L and M steps along each edge, in 0.2 steps, so every
        // other segment is left undrawn, followed by the same inner stroke as electricDevice.
        drawingCommands.put("mediapointti.electricDevice2",
                "#ratio=1|#size=50|#min=10|#max=1000|#top=250|#bottom=240|Mtr|V1:1,0.2|L1|V1:1,0.4|M1:|V1:1,0.6|L1|V1:1,0.8|M1|Lbr|V1:0.8,1|L1|V1:0.6,1|M1|V1:0.4,1|L1|V1:0.2,1|M1|Lbl|V1:0,0.8|L1|V1:0,0.6|M1|V1:0,0.4|L1|V1:0,0.2|M1|Ltl|V1:0.2,0|L1|V1:0.4,0|M1|V1:0.6,0|L1|V1:0.8,0|M1|Ltr|Mtr|V1:0.3,0.5|L1|V2:0.7,0.5|L2|Lbl");
        displayNames.put("mediapointti.electricDevice3", "Electric device 3");
        // A circle with a stroke through 0.3,0.5 and 0.7,0.5 between points 0.823,0.118 and
        // 0.177,0.882, which add up to 1 on each axis.
        drawingCommands.put("mediapointti.electricDevice3",
                "#ratio=1|#size=50|#min=10|#max=1000|#top=250|#bottom=240|V1:0.5,0.5|V2:0.5,1|CI2:1:2:f0|CI2:1:2|V1:0.823,0.118|M1|V1:0.3,0.5|L1|V2:0.7,0.5|L2|V1:0.177,0.882|L1");
        displayNames.put("mediapointti.sauna", "Sauna");
        // Eight horizontal strokes at 0.111, 0.222 … 0.888, roughly k/9 for k = 1..8, so the box
        // is split into nine bands.
        drawingCommands.put("mediapointti.sauna",
                "#size=50,200|#min=10,10|#max=1000,1000|#top=250|#bottom=0|Rtl:tr:br:bl:f0|Rtl:tr:br:bl|CLOSE|V1:0,0.111|V2:1,0.111|M1|L2|V1:0,0.222|V2:1,0.222|M1|L2|V1:0,0.333|V2:1,0.333|M1|L2|V1:0,0.444|V2:1,0.444|M1|L2|V1:0,0.555|V2:1,0.555|M1|L2|V1:0,0.666|V2:1,0.666|M1|L2|V1:0,0.777|V2:1,0.777|M1|L2|V1:0,0.888|V2:1,0.888|M1|L2");
        displayNames.put("mediapointti.shower", "Shower");
        // #ratio=0.57 with a back strip from x 0.18, a bar at y 0.45–0.55 and a circle whose edge
        // reaches x=1.
        drawingCommands.put("mediapointti.shower",
                "#ratio=0.57|#size=50|#min=10|#max=1000|#top=200|#bottom=0|V1:0.18,0|V2:0.18,1|Rtl:1:2:bl:f0|Rtl:1:2:bl|CLOSE|V1:0.18,0.45|V2:0.6,0.45|V3:0.6,0.55|V4:0.18,0.55|R1:2:3:4:f0|R1:2:3:4|CLOSE|V1:0.75,0.5|V2:1,0.5|CI2:1:2:f0|CI2:1:2");
        // b, b2, cw, cw1, cw2, ch and ch1 feed six-number vertices, mixing fixed offsets with
        // fractions. The key outline uses both passes (f0 and bare) with CLOSE.
        drawingCommands.put("office.keyboard",
                "#size=29,11|#min=10,10|#max=100,50|#top=77|#bottom=75|COL:eeeeee,cccccc|Rtl:tr:br:bl:f1|Rtl:tr:br:bl|CLOSE|b=0.5|b2=1|cw=0.82|cw1=0.88|cw2=0.94|ch=0.84|ch1=0.92|V1:b,0,b,0|M1:f0|V1:-b,1,b,0|L1|V1:-b,1,-b2,ch|L1|V1:-b2,cw,-b2,ch|L1|V1:-b2,cw,-b,1|L1|V1:b,0,-b,1|L1|CLOSE|V1:b,0,b,0|M1|V1:-b,1,b,0|L1|V1:-b,1,-b2,ch|L1|V1:-b2,cw,-b2,ch|L1|V1:-b2,cw,-b,1|L1|V1:b,0,-b,1|L1|CLOSE|V1:-b,1,-b,1|M1:f0|V1:-b,cw,-b,1|L1|V1:-b,cw,-b,ch1|L1|V1:-b,cw1,-b,ch1|L1|V1:-b,cw1,-b,ch|L1|V1:-b,cw2,-b,ch|L1|V1:-b,cw2,-b,ch1|L1|V1:-b,1,-b,ch1|L1|CLOSE|V1:-b,1,-b,1|M1|V1:-b,cw,-b,1|L1|V1:-b,cw,-b,ch1|L1|V1:-b,cw1,-b,ch1|L1|V1:-b,cw1,-b,ch|L1|V1:-b,cw2,-b,ch|L1|V1:-b,cw2,-b,ch1|L1|V1:-b,1,-b,ch1|L1|CLOSE|EXT3D:OfficeKeyboard:1,0");
        // r=3 and R=2.4 put different corner suffixes on the top and bottom corners. The button
        // rectangle uses c=0.3, and the centre strokes use w, h, y and y1.
        drawingCommands.put("office.mouse",
                "#size=7,13|#min=6,8|#max=50,80|#top=79|#bottom=75|COL:eeeeee,888888,666666|r=3|R=2.4|Rbl;R:br;R:tr;r:tl;r:f0|Rbl;R:br;R:tr;r:tl;r|CLOSE|w=0.5|h=1.3|y=0.2|y1=0.4|V1:-w,0.5,h,y|V2:w,0.5,h,y|V3:w,0.5,-h,y|V4:-w,0.5,-h,y|c=0.3|R1;c:2;c:3;c:4;c:f1|R1;c:2;c:3;c:4;c|CLOSE|V1:0,y1|V2:1,y1|M1|L2|V1:0,0.5,0,y1|V2:0,0.5,h,y|M1|L2|V1:0,0.5,0,0|V2:0,0.5,-h,y|M1|L2|EXT3D:OfficeMouse:2,0,1");
        // The screen and the trackpad are drawn with f2 and then bare, and the key area takes f1.
        drawingCommands.put("office.laptop",
                "#size=31,24|#min=15,13|#max=50,40|#top=96|#bottom=75|COL:ffffff,333333,888888,aaaaaa|r=3|R=2.4|Rbl:br:tr:tl:f0|Rbl:br:tr:tl|CLOSE|V1:0.02,0.14|V2:0.98,0.14|V3:0.98,0.02|V4:0.02,0.02|R1:2:3:4:f1|V1:0,0.16|V2:1,0.16|M1|L2|V1:0.06,0.65|V2:0.94,0.65|V3:0.94,0.21|V4:0.06,0.21|R1:2:3:4:f2|R1:2:3:4|CLOSE|V1:0.35,0.95|V2:0.65,0.95|V3:0.65,0.7|V4:0.35,0.7|R1:2:3:4:f2|R1:2:3:4|CLOSE|EXT3D:OfficeLaptopHigh:-1,0,1,-1,2,3");
        // Mixes six-number vertices with fixed offsets (-3, -4, 3) and arcs A1:2 for rounded
        // joints. Four COL entries feed fills f0 to f3.
        drawingCommands.put("office.printer",
                "#size=41,46|#min=30,30|#max=1000,1000|#top=100|#bottom=75|COL:ffffff,ffffff,ffffff,ffffff|V1:0,0.8|V2:0.21,0.8|V3:0,0,0.21,-3,0,0.7|V4:0,0,0,-3,0,0.7|R1;4:2:3:4:f1|V1:0.19,0.8|M1:f1|V1:0.19,0.96|L1|V1:0.27,0.96|L1|V1:0.27,0.8|L1|CLOSE|V1:0.27,1|V2:0.73,1|V3:0.73,0.81|V4:0.27,0.81|R1:2:3:4:f3|V1:0.73,0.81|M1:f1|V1:0.73,0.96|L1|V1:0.81,0.96|L1|V1:0.81,0.81|L1|CLOSE|V1:0,0,0,-3,0,0.7|M1|V1:0,0,0,-4,0,0.8|L1|V1:0,0.8|V2:4,0,0,0,0,0.8|A1:2|V1:0.21,0.8|L1|V1:0.16,0.81|V2:1,0.81|V3:1,0.7|V4:0.16,0.7|R1;3:2;3:3:4:f2|V1:-3,0,1,0,0,0.7|M1:f2|V1:1,0.7|L1|V1:0,0,1,-3,0,0.7|L1|CLOSE|V1:0.16,0.7|M1|V1:0,0,0.16,-3,0,0.81|L1|V1:0.16,0.81|V2:3,0,0.16,0,0,0.81|A1:2|V1:-3,0,1,0,0,0.81|L1|V1:1,0.81|V2:0,0,1,-3,0,0.81|A1:2|V1:0,0,1,-3,0,0.7|L1|V1:0,0.7|V2:1,0.7|R1;3:2;3:tr;3:tl;3:f0|R1;3:2;3:tr;3:tl;3|CLOSE|V1:0.19,0.8|M1|V1:0.19,0.96|L1|V2:0.27,0.96|L2|V1:0.27,1|L1|V1:0.73,1|L1|V3:0.73,0.96|L3|V1:0.81,0.96|L1|V1:0.81,0.81|L1|M2|V1:0.27,0.81|L1|M3|V1:0.73,0.81|L1|V1:0.38,0.77|V2:0.66,0.77|V3:0.66,0.74|V4:0.38,0.74|R1:2:3:4|CLOSE|EXT3D:OfficePrinter:0,-1,-1,1,3,2");
        // #ratio=0.5 with #size=19. After the base circles, the arm path uses V2 as a moving
        // point, reassigned before each L2, so each L2 draws to the newest V2.
        drawingCommands.put("office.lamp",
                "#ratio=0.5|#size=19|#min=5|#max=100|#top=129|#bottom=75|COL:ffffff|V1:0.5,0.435|V2:1,0.435|CI2:1:2:f0|CI2:1:2|V1:0.5,0.435|V2:0.5,0.485|CI2:1:2|V1:0.5,0.84|V2:0.82,0.84|CI2:1:2:f0|CI2:1:2|V1:0.5,0.738|V2:0.59,0.738|CI2:1:2|V1:0.5856,0.724|V2:0.632,0.793|M1|L2|V1:0.4144,0.724|V2:0.368,0.793|M1|L2|V1:0.473,0.63|M1:f0|V2:0.473,0|L2|V2:0.527,0|L2|V3:0.527,0.63|L3|V2:0.608,0.634|L2|V2:0.648,0.649|L2|V2:0.674,0.676|L2|V2:0.674,0.81|L2|V2:0.65,0.81|L2|V2:0.65,0.677|L2|V2:0.621,0.653|L2|V2:0.50,0.647|L2|V2:0.379,0.653|L2|V2:0.35,0.677|L2|V2:0.35,0.81|L2|V2:0.326,0.81|L2|V2:0.326,0.676|L2|V2:0.352,0.649|L2|V2:0.392,0.634|L2|CLOSE|V1:0.473,0.573|V2:0.527,0.573|M1|L2|V1:0.473,0.07|V2:0.527,0.07|M1|L2|V1:0.473,0.63|M1|V2:0.473,0|L2|V2:0.527,0|L2|V3:0.527,0.63|L3|V2:0.608,0.634|L2|V2:0.648,0.649|L2|V2:0.674,0.676|L2|V2:0.674,0.81|L2|V2:0.65,0.81|L2|V2:0.65,0.677|L2|V2:0.621,0.653|L2|V2:0.50,0.647|L2|V2:0.379,0.653|L2|V2:0.35,0.677|L2|V2:0.35,0.81|L2|V2:0.326,0.81|L2|V2:0.326,0.676|L2|V2:0.352,0.649|L2|V2:0.392,0.634|L2|CLOSE|M1|L3|EXT3D:OfficeLamp:-1,-1,0");
        // Three named COL entries. V2, V3 and V4 are set inside the path and reused in the second
        // pass and in the final M3|L4.
        drawingCommands.put("office.computer",
                "#size=17,48|#min=10,30|#max=500,500|#top=45|#bottom=0|COL:ffffff:command_stuff_office_computer_color_body:e,ffffff:command_stuff_office_computer_color_front:e,ffffff:command_stuff_office_computer_color_panels:e|Mtl:f0|Ltr|V1:1,0.96|L1|V2:0,0.96|L2|CLOSE|M1:f1|V3:1,0.976|L3|V4:0.855,1|L4|V4:0.145,1|L4|V4:0,0.976|L4|L2|CLOSE|Mtl|Ltr|V1:1,0.96|L1|V2:0,0.96|L2|CLOSE|M1|L3|V4:0.855,1|L4|V4:0.145,1|L4|V4:0,0.976|L4|L2|M3|V4:0,0.976|L4|EXT3D:OfficeComputer:2,1,-1,0");
        // The bottle circles share V1 at 0.5,0.473 (edges at x 0.925 and 0.8). V2 set at 0.5,0.947
        // is reused to close the tray path.
        drawingCommands.put("office.waterDispenser",
                "#size=32,32|#ratio=0.95|#min=10,10|#max=100,100|#top=150|#bottom=0|COL:ffffff:command_stuff_office_waterDispenser_color_body:e,ffffff:command_stuff_office_waterDispenser_color_tray:e,ffffff:command_stuff_office_waterDispenser_color_bottle:e|V2:0.5,0.947|M2:f1|V1:0.84,0.919|L1|V1:0.742,0.975|L1|V1:0.593,1|L1|V1:0.407,1|L1|V1:0.258,0.975|L1|V1:0.16,0.919|L1|CLOSE|V1:0.84,0.919|M1|V1:0.742,0.975|L1|V1:0.593,1|L1|V1:0.407,1|L1|V1:0.258,0.975|L1|V1:0.16,0.919|L1|V1:0.045,0.044|M1:f0|V1:0.5,0|L1|V1:0.955,0.044|L1|V1:1,0.47|L1|V1:0.955,0.91|L1|L2|V1:0.045,0.91|L1|V1:0,0.47|L1|CLOSE|V1:0.045,0.044|M1|V1:0.5,0|L1|V1:0.955,0.044|L1|V1:1,0.47|L1|V1:0.955,0.91|L1|L2|V1:0.045,0.91|L1|V1:0,0.47|L1|CLOSE|V1:0.5,0.473|V2:0.925,0.473|CI2:1:2:f2|CI2:1:2|V1:0.5,0.473|V2:0.8,0.473|CI2:1:2|EXT3D:OfficeWaterDispenser:-1,0,-1,-1,2,1");
        // The ohs group mostly puts drawings only. This entry's name token is #Pump, and a cross
        // runs through the circle.
        drawingCommands.put("ohs.pump",
                "#Pump|#size=55,55|#min=10,10|#max=400,400|#ratio=1|#top=299|#bottom=289|COL:4f81bd|V1:0.5,0.5|V2:1,0.5|CI2:1:2:f0|CI2:1:2|V1:0.5,0|V2:0.5,1|M1|L2|V1:0,0.5|V2:1,0.5|M1|L2");
        // Dividers at 0.34 and 0.66 with COL 00b0f0.
        drawingCommands.put("ohs.airlock",
                "#Airlock|#size=257,150|#min=25.7,15|#max=685,400|#top=291|#bottom=281|COL:00b0f0|Rbl:br:tr:tl:f0|Rbl:br:tr:tl|CLOSE|V1:0.34,0|V2:0.34,1|M1|L2|V1:0.66,0|V2:0.66,1|M1|L2");
        // Same as ohs.airlock apart from the colour ffff00 and #top/#bottom 290/280.
        drawingCommands.put("ohs.baglock",
                "#Baglock|#size=257,150|#min=25.7,15|#max=685,400|#top=290|#bottom=280|COL:ffff00|Rbl:br:tr:tl:f0|Rbl:br:tr:tl|CLOSE|V1:0.34,0|V2:0.34,1|M1|L2|V1:0.66,0|V2:0.66,1|M1|L2");
        // ohs.skip is one of three ohs keys that get a label.
        displayNames.put("ohs.skip", "Skip");
        // #ratio=2.286 agrees with 800 / 350 ≈ 2.2857, and #min 228.6,100 keeps the same ratio.
        // The two labels sit at y 0.33 and 0.67.
        drawingCommands.put("ohs.skip",
                "#size=800,350|#min=228.6,100|#max=1600,700|#ratio=2.286|#top=293|#bottom=283|COL:ff0000|r=25|Rbl;r:br;r:tr;r:tl;r:f0|Rbl;r:br;r:tr;r:tl;r|CLOSE|T0:Waste:0.17:0.5:0.33|T1:Receptacle:0.17:0.5:0.67");
        // #ratio=2 equals 150 / 75. Dividers at 0.13 and 0.87, with the label NPU centred.
        drawingCommands.put("ohs.npu",
                "#NPU|#size=150,75|#min=25,10|#max=400,200|#ratio=2|#top=292|#bottom=282|COL:9bbb59|Rbl:br:tr:tl:f0|Rbl:br:tr:tl|CLOSE|V1:0.13,0|V2:0.13,1|M1|L2|V1:0.87,0|V2:0.87,1|M1|L2|T0:NPU:0.2:0.5:0.5");
        // A triangle filled with f0 and then stroked M1|L2|L3|L1 back to its start, with the label
        // a at y 0.64.
        drawingCommands.put("ohs.asbestos",
                "#AsbestorLocation|#size=150,150|#min=10,10|#max=400,400|#ratio=1|#top=296|#bottom=286|COL:ff8080|V1:0,1|V2:1,1|V3:0.5,0|M1:f0|L2|L3|M1|L2|L3|L1|T0:a:0.2:0.5:0.64");
        // x1, x2, y1 and y2 shape an arrow, filled with M1:f0 and then outlined with CLOSE. y1 +
        // y2 = 0.26 + 0.74 = 1, so it is symmetric about y 0.5.
        drawingCommands.put("ohs.transit",
                "#TransitRoute|#size=110,110|#min=10,10|#max=400,400|#ratio=1|#top=294|#bottom=284|COL:4f81bd|x1=0.215|x2=0.52|y1=0.26|y2=0.74|V1:x2,0|M1:f0|V1:1,0.5|L1|V1:x2,1|L1|V1:x2,y2|L1|V1:0,y2|L1|V1:x1,0.5|L1|V1:0,y1|L1|V1:x2,y1|L1|V1:x2,0|M1|V1:1,0.5|L1|V1:x2,1|L1|V1:x2,y2|L1|V1:0,y2|L1|V1:x1,0.5|L1|V1:0,y1|L1|V1:x2,y1|L1|CLOSE");
        // The same arrow as ohs.transit apart from COL ff0000, the #WasteRoute name token and
        // #top/#bottom 295/285.
        drawingCommands.put("ohs.waste",
                "#WasteRoute|#size=110,110|#min=10,10|#max=400,400|#ratio=1|#top=295|#bottom=285|COL:ff0000|x1=0.215|x2=0.52|y1=0.26|y2=0.74|V1:x2,0|M1:f0|V1:1,0.5|L1|V1:x2,1|L1|V1:x2,y2|L1|V1:0,y2|L1|V1:x1,0.5|L1|V1:0,y1|L1|V1:x2,y1|L1|V1:x2,0|M1|V1:1,0.5|L1|V1:x2,1|L1|V1:x2,y2|L1|V1:0,y2|L1|V1:x1,0.5|L1|V1:0,y1|L1|V1:x2,y1|L1|CLOSE");
        // Labels D, C and U sit at 0.17, 0.5 and 0.83, the midpoints of the bands cut at 0.34 and
        // 0.66.
        drawingCommands.put("ohs.dcu",
                "#DCU|#size=150,75|#min=25,10|#max=400,200|#ratio=2|#top=292|#bottom=282|COL:ffc80d|Rbl:br:tr:tl:f0|Rbl:br:tr:tl|CLOSE|V1:0.34,0|V2:0.34,1|M1|L2|V1:0.66,0|V2:0.66,1|M1|L2|T0:D:0.2:0.17:0.5|T1:C:0.2:0.5:0.5|T2:U:0.2:0.83:0.5");
        displayNames.put("ohs.cctv", "CCTV");
        // A filled and outlined circle with COL ffff00.
        drawingCommands.put("ohs.cctv",
                "#ratio=1|#size=55|#min=10|#max=400|#top=298|#bottom=288|COL:ffff00|V1:0.5,0.5|V2:1,0.5|CI2:1:2:f0|CI2:1:2");
        displayNames.put("ohs.viewingPanel", "Observation Window");
        // r=6 rounds all four corners. The label here is Observation Window, not the eess wording.
        drawingCommands.put("ohs.viewingPanel",
                "#ratio=1.5|#size=75|#min=10|#max=400|#top=297|#bottom=287|COL:00b0f0|r=6|Rbl;r:br;r:tr;r:tl;r:f0|Rbl;r:br;r:tr;r:tl;r|CLOSE");
        // CI:1:$.24H gives the radius as a $-prefixed value ending in H instead of a plain number.
        // The last CI:1:$.08H:f1 has no V1 of its own, so it reuses the V1 set just before it.
        drawingCommands.put("outdoor.treeBig",
                "#ratio=1|#size=450|#min=50|#max=2500|#top=700|#bottom=0|COL:34bf24:command_stuff_outdoor_tree_color_leaves:e,a27b32:command_stuff_outdoor_tree_color_bark:e|V1:0.35,0.26|CI:1:$.24H:f0|CI:1:$.24H|V1:0.34,0.75|CI:1:$.24H:f0|CI:1:$.24H|V1:0.22,0.49|CI:1:$.22H:f0|CI:1:$.22H|V1:0.765,0.42|CI:1:$.23H:f0|CI:1:$.23H|V1:0.62,0.174|CI:1:$.17H:f0|CI:1:$.17H|V1:0.665,0.72|CI:1:$.2H:f0|CI:1:$.2H|V1:0.49,0.48|CI:1:$.25H:f0|CI:1:$.25H|CI:1:$.08H:f1|EXT3D:OutdoorTreeBig:0,1");
        // Four crown circles, then a final f1 circle that reuses the last V1 at 0.42,0.49.
        drawingCommands.put("outdoor.treeMed",
                "#ratio=1|#size=300|#min=50|#max=2500|#top=500|#bottom=0|COL:34bf24:command_stuff_outdoor_tree_color_leaves:e,a27b32:command_stuff_outdoor_tree_color_bark:e|V1:0.234,0.24|CI:1:$.23H:f0|CI:1:$.23H|V1:0.23,0.78|CI:1:$.22H:f0|CI:1:$.22H|V1:0.765,0.42|CI:1:$.23H:f0|CI:1:$.23H|V1:0.42,0.49|CI:1:$.3H:f0|CI:1:$.3H|CI:1:$.06H:f1|EXT3D:OutdoorTreeMedium:0,1");
        // One crown circle and an f1 circle on the same V1 at 0.5,0.5.
        drawingCommands.put("outdoor.treeSmall",
                "#ratio=1|#size=100|#min=20|#max=2500|#top=300|#bottom=0|COL:34bf24:command_stuff_outdoor_tree_color_leaves:e,a27b32:command_stuff_outdoor_tree_color_bark:e|V1:0.5,0.5|CI:1:$.5H:f0|CI:1:$.5H|CI:1:$.06H:f1|EXT3D:OutdoorTreeSmall:0,1");
        // A single circle with one COL colour and EXT3D:OutdoorTreeThuja:0.
        drawingCommands.put("outdoor.thuja",
                "#ratio=1|#size=50|#min=10|#max=2500|#top=150|#bottom=0|COL:34bf24|V1:0.5,0.5|CI:1:$.5H:f0|CI:1:$.5H|EXT3D:OutdoorTreeThuja:0");
        // Every stroke starts with M1:0 (plain 0), while V1 stays at 0,0.57,0,0.46 throughout, so
        // each blade begins at the same point.
        drawingCommands.put("outdoor.grassHigh",
                "#size=50,50|#min=10,10|#max=400,400|#top=60|#bottom=0|COL:34bf24|V1:0,0.57,0,0.46|V2:0,0.5,0,0.36|V3:0,0.1,0,0.0|M1:0|L2|L3|V2:0,0.56,0,0.39|V3:0,0.45,0,0.11|M1:0|L2|L3|V2:0,0.52,0,0.06|M1:0|L2|V2:0,0.63,0,0.38|V3:0,0.79,0,0.05|M1:0|L2|L3|V2:0,0.99,0,0.2|M1:0|L2|V2:0,0.99,0,0.33|M1:0|L2|V2:0,0.65,0,0.46|V3:0,0.96,0,0.63|M1:0|L2|L3|V2:0,0.65,0,0.54|V3:0,0.88,0,0.99|M1:0|L2|L3|V2:0,0.67,0,0.74|M1:0|L2|V2:0,0.57,0,0.87|M1:0|L2|V2:0,0.45,0,0.99|M1:0|L2|V2:0,0.3,0,0.83|M1:0|L2|V2:0,0.5,0,0.49|V3:0,0.23,0,0.7|M1:0|L2|L3|V2:0,0.0,0,0.46|M1:0|L2|V2:0,0.51,0,0.42|V3:0,0.1,0,0.3|M1:0|L2|L3|EXT3D:OutdoorGrass:0");
        // Five COL entries. The body is filled and outlined, then the windows and lights take f1
        // and f2. EXT3D lists twelve values.
        drawingCommands.put("outdoor.sedan",
                "#size=219,490|#min=5,5|#max=400,800|#top=144|#bottom=0|COL:f00e0e,222222,ffffff,dddddd,bbbbbb|V1:0.5,0|M1:f0|V1:0.69,0.011|SM1|V1:0.81,0.034|SM1|V1:0.89,0.068|SM1|V1:0.94,0.14|SM1|SMC|V1:0.94,0.61|L1|V1:1,0.6|L1|V1:0.998,0.61|L1|V1:0.94,0.64|L1|V1:0.94,0.9|L1|V1:0.9,0.933|SM1|V1:0.8,0.965|SM1|V1:0.72,0.985|SM1|V1:0.50,1|SM1|V1:0.28,0.985|SM1|V1:0.2,0.965|SM1|V1:0.1,0.93|SM1|V1:0.06,0.9|SM1|SMC|V1:0.06,0.64|L1|V1:0.002,0.61|L1|V1:0,0.6|L1|V1:0.06,0.61|L1|V1:0.06,0.14|L1|V1:0.11,0.068|SM1|V1:0.19,0.034|SM1|V1:0.31,0.011|SM1|V1:0.5,0|SM1|SMC|CLOSE|V1:0.5,0|M1|V1:0.69,0.011|SM1|V1:0.81,0.034|SM1|V1:0.89,0.068|SM1|V1:0.94,0.14|SM1|SMC|V1:0.94,0.61|L1|V1:1,0.6|L1|V1:0.998,0.61|L1|V1:0.94,0.64|L1|V1:0.94,0.9|L1|V1:0.9,0.933|SM1|V1:0.8,0.965|SM1|V1:0.72,0.985|SM1|V1:0.50,1|SM1|V1:0.28,0.985|SM1|V1:0.2,0.965|SM1|V1:0.1,0.93|SM1|V1:0.06,0.9|SM1|SMC|V1:0.06,0.64|L1|V1:0.002,0.61|L1|V1:0,0.6|L1|V1:0.06,0.61|L1|V1:0.06,0.14|L1|V1:0.11,0.068|SM1|V1:0.19,0.034|SM1|V1:0.31,0.011|SM1|V1:0.5,0|SM1|SMC|CLOSE|V1:0.94,0.61|M1|V1:0.9,0.615|L1|V1:0.9,0.653|L1|V1:0.94,0.64|L1|V1:0.06,0.61|M1|V1:0.1,0.615|L1|V1:0.1,0.653|L1|V1:0.06,0.64|L1|V1:0.2,0.542|M1:f1|V1:0.15,0.716|L1|V1:0.5,0.754|SM1|V1:0.85,0.716|SM1|SMC|V1:0.8,0.542|L1|V1:0.5,0.57|SM1|V1:0.2,0.542|SM1|SMC|CLOSE|V1:0.24,0.25|M1:f1|V1:0.76,0.25|L1|V1:0.75,0.13|L1|V1:0.7,0.11|SM1|V1:0.5,0.098|SM1|V1:0.3,0.11|SM1|V1:0.25,0.13|SM1|SMC|CLOSE|V1:0.8,0.22|M1:f1|V1:0.8,0.4|SM1|V1:0.843,0.6|SM1|SMC|L1|V1:0.87,0.62|L1|V1:0.87,0.42|SM1|V1:0.82,0.23|SM1|SMC|CLOSE|V1:0.2,0.22|M1:f1|V1:0.2,0.4|SM1|V1:0.167,0.6|SM1|SMC|L1|V1:0.13,0.62|L1|V1:0.13,0.42|SM1|V1:0.18,0.23|SM1|SMC|CLOSE|V1:0.905,0.88|M1:f2|V1:0.71,0.98|L1|V1:0.87,0.93|SM1|V1:0.905,0.88|SM1|SMC|CLOSE|V1:0.095,0.88|M1:f2|V1:0.29,0.98|L1|V1:0.13,0.93|SM1|V1:0.095,0.88|SM1|SMC|CLOSE|V1:0.85,0.716|M1|V1:0.8,0.85|SM1|V1:0.68,0.9897|SM1|SMC|V1:0.15,0.716|M1|V1:0.2,0.85|SM1|V1:0.32,0.9897|SM1|SMC|EXT3D:OutdoorCarSedan:-1,1,2,-1,3,-1,4,-1,-1,-1,0,4");
        // Rounded square (;15 on each corner) with an inner SM1 outline. EXT3D lists -1,-1,1,0,2
        // against three COL entries.
        drawingCommands.put("outdoor.jacuzzi",
                "#size=226,226|#min=50,50|#max=3000,3000|#top=95|#bottom=0|COL:ffffff,cc9547,d9d9d9|Rbl;15:br;15:tr;15:tl;15:f0|Rbl;15:br;15:tr;15:tl;15|CLOSE|V1:0.36,0.11|M1|V1:0.64,0.11|L1|V1:0.82,0.08|SM1|V1:0.92,0.18|SM1|V1:0.89,0.36|SM1|SMC|V1:0.89,0.64|L1|V1:0.92,0.82|SM1|V1:0.82,0.92|SM1|V1:0.64,0.89|SM1|SMC|V1:0.36,0.89|L1|V1:0.18,0.92|SM1|V1:0.08,0.82|SM1|V1:0.11,0.64|SM1|SMC|V1:0.11,0.36|L1|V1:0.08,0.18|SM1|V1:0.18,0.08|SM1|V1:0.36,0.11|SM1|SMC|EXT3D:OutdoorJacuzzi:-1,-1,1,0,2");
        // The key is read from MessageStrings.suvKey. Six COL entries are listed, and fills f0 to
        // f4 are used in 2D.
        drawingCommands.put(MessageStrings.suvKey,
                "#size=223,495|#min=5,5|#max=300,600|#top=178|#bottom=0|COL:2B6CEB,222222,ffffff,ff0000,bbbbbb,dddddd|V1:0.5,0|M1:f0|V1:0.65,0.005|SM1|V1:0.788,0.021|SM1|V1:0.88,0.044|SM1|V1:0.916,0.076|SM1|V1:0.946,0.124|SM1|V1:0.95,0.175|SM1|SMC|V1:0.949,0.621|L1|V1:0.999,0.614|L1|V1:0.995,0.629|SM1|V1:0.949,0.651|SM1|SMC|V1:0.953,0.891|L1|V1:0.945,0.929|L1|V1:0.893,0.951|SM1|V1:0.773,0.984|SM1|V1:0.689,0.992|SM1|V1:0.5,1|SM1|V1:0.311,0.992|SM1|V1:0.227,0.984|SM1|V1:0.107,0.951|SM1|V1:0.055,0.929|SM1|SMC|V1:0.047,0.891|L1|V1:0.051,0.651|L1|V1:0.005,0.629|L1|V1:0.001,0.614|L1|V1:0.051,0.621|L1|V1:0.05,0.175|L1|V1:0.054,0.124|SM1|V1:0.084,0.076|SM1|V1:0.12,0.044|SM1|V1:0.212,0.021|SM1|V1:0.35,0.005|SM1|V1:0.5,0|SM1|SMC|CLOSE|V1:0.5,0|M1|V1:0.65,0.005|SM1|V1:0.788,0.021|SM1|V1:0.88,0.044|SM1|V1:0.916,0.076|SM1|V1:0.946,0.124|SM1|V1:0.95,0.175|SM1|SMC|V1:0.949,0.621|L1|V1:0.999,0.614|L1|V1:0.995,0.629|SM1|V1:0.949,0.651|SM1|SMC|V1:0.953,0.891|L1|V1:0.945,0.929|L1|V1:0.893,0.951|SM1|V1:0.773,0.984|SM1|V1:0.689,0.992|SM1|V1:0.5,1|SM1|V1:0.311,0.992|SM1|V1:0.227,0.984|SM1|V1:0.107,0.951|SM1|V1:0.055,0.929|SM1|SMC|V1:0.047,0.891|L1|V1:0.051,0.651|L1|V1:0.005,0.629|L1|V1:0.001,0.614|L1|V1:0.051,0.621|L1|V1:0.05,0.175|L1|V1:0.054,0.124|SM1|V1:0.084,0.076|SM1|V1:0.12,0.044|SM1|V1:0.212,0.021|SM1|V1:0.35,0.005|SM1|V1:0.5,0|SM1|SMC|V1:0.211,0.576|M1:f1|V1:0.5,0.602|SM1|V1:0.789,0.576|SM1|SMC|V1:0.842,0.682|SM1|V1:0.83,0.707|SM1|V1:0.74,0.723|SM1|V1:0.5,0.734|SM1|V1:0.26,0.723|SM1|V1:0.17,0.707|SM1|V1:0.158,0.682|SM1|SMC|CLOSE|V1:0.216,0.042|M1:f1|V1:0.5,0.018|SM1|V1:0.784,0.042|SM1|SMC|V1:0.776,0.108|L1|V1:0.5,0.087|SM1|V1:0.224,0.108|SM1|SMC|CLOSE|V1:0.5,0.282|M1:f1|V1:0.601,0.283|SM1|V1:0.644,0.285|SM1|V1:0.678,0.29|SM1|V1:0.694,0.298|SM1|V1:0.7,0.305|SM1|V1:0.7,0.31|SM1|SMC|V1:0.7,0.528|L1|V1:0.696,0.537|SM1|V1:0.676,0.544|SM1|V1:0.628,0.55|SM1|V1:0.5,0.555|SM1|V1:0.372,0.55|SM1|V1:0.324,0.544|SM1|V1:0.304,0.537|SM1|V1:0.3,0.528|SM1|SMC|V1:0.3,0.31|L1|V1:0.3,0.305|SM1|V1:0.306,0.298|SM1|V1:0.322,0.29|SM1|V1:0.356,0.285|SM1|V1:0.399,0.283|SM1|V1:0.5,0.282|SM1|SMC|CLOSE|V1:0.879,0.677|M1:f1|V1:0.817,0.568|L1|V1:0.807,0.53|L1|V1:0.801,0.415|L1|V1:0.797,0.245|L1|V1:0.798,0.174|L1|V1:0.807,0.162|L1|V1:0.824,0.145|L1|V1:0.831,0.143|L1|V1:0.838,0.146|L1|V1:0.867,0.251|L1|V1:0.871,0.274|L1|V1:0.883,0.482|L1|CLOSE|V1:0.121,0.677|M1:f1|V1:0.183,0.568|L1|V1:0.193,0.53|L1|V1:0.199,0.415|L1|V1:0.203,0.245|L1|V1:0.202,0.174|L1|V1:0.193,0.162|L1|V1:0.176,0.145|L1|V1:0.169,0.143|L1|V1:0.162,0.146|L1|V1:0.133,0.251|L1|V1:0.129,0.274|L1|V1:0.117,0.482|L1|CLOSE|V1:0.051,0.651|M1|V1:0.085,0.66|L1|V1:0.098,0.648|L1|V1:0.098,0.628|L1|V1:0.051,0.621|L1|V1:0.949,0.651|M1|V1:0.915,0.66|L1|V1:0.902,0.648|L1|V1:0.902,0.628|L1|V1:0.949,0.621|L1|V1:0.121,0.677|M1|V1:0.159,0.902|SM1|V1:0.195,0.947|SM1|V1:0.287,0.976|SM1|V1:0.378,0.983|SM1|V1:0.5,0.985|SM1|V1:0.622,0.983|SM1|V1:0.713,0.976|SM1|V1:0.805,0.947|SM1|V1:0.841,0.902|SM1|V1:0.879,0.677|SM1|SMC|V1:0.256,0.978|M1:f2|V1:0.213,0.964|L1|V1:0.144,0.934|L1|V1:0.102,0.913|L1|V1:0.092,0.913|L1|V1:0.088,0.915|L1|V1:0.092,0.929|SM1|V1:0.164,0.956|SM1|V1:0.229,0.975|SM1|V1:0.256,0.978|SM1|SMC|CLOSE|V1:0.744,0.978|M1:f2|V1:0.787,0.964|L1|V1:0.856,0.934|L1|V1:0.898,0.913|L1|V1:0.908,0.913|L1|V1:0.912,0.915|L1|V1:0.908,0.929|SM1|V1:0.836,0.956|SM1|V1:0.771,0.975|SM1|V1:0.744,0.978|SM1|SMC|CLOSE|V1:0.213,0.04|M1:f3|V1:0.211,0.03|L1|V1:0.16,0.039|SM1|V1:0.105,0.074|SM1|SMC|V1:0.12,0.083|L1|V1:0.178,0.076|L1|V1:0.2,0.042|L1|CLOSE|V1:0.787,0.04|M1:f3|V1:0.789,0.03|L1|V1:0.84,0.039|SM1|V1:0.895,0.074|SM1|SMC|V1:0.88,0.083|L1|V1:0.822,0.076|L1|V1:0.8,0.042|L1|CLOSE|V1:0.068,0.501|M1:f4|V1:0.079,0.501|L1|V1:0.079,0.547|L1|V1:0.068,0.547|L1|CLOSE|V1:0.074,0.278|M1:f4|V1:0.085,0.278|L1|V1:0.083,0.324|L1|V1:0.073,0.324|L1|CLOSE|V1:0.932,0.501|M1:f4|V1:0.921,0.501|L1|V1:0.921,0.547|L1|V1:0.932,0.547|L1|CLOSE|V1:0.926,0.278|M1:f4|V1:0.915,0.278|L1|V1:0.917,0.324|L1|V1:0.927,0.324|L1|CLOSE|EXT3D:OutdoorCarSuv:-1,1,5,2,-1,5,-1,2,-1,0,3,4,3");
        // The truck bed is drawn first with f4 and the tyres with f5, so these sit beneath the
        // body filled afterwards with f0.
        drawingCommands.put("outdoor.pickup",
                "#size=232,535|#min=5,5|#max=400,800|#top=195|#bottom=0|COL:11b819,222222,dddddd,eeeeee,333333,000000|V1:0.5,0|M1:f4|V1:0.857,0.004|L1|V1:0.876,0.017|L1|V1:0.879,0.342|L1|V1:0.769,0.361|L1|V1:0.231,0.361|L1|V1:0.121,0.342|L1|V1:0.124,0.017|L1|V1:0.143,0.004|L1|CLOSE|V1:0.921,0.141|M1:f5|V1:0.967,0.142|L1|V1:0.967,0.301|L1|V1:0.924,0.301|L1|CLOSE|V1:0.079,0.141|M1:f5|V1:0.033,0.142|L1|V1:0.033,0.301|L1|V1:0.076,0.301|L1|CLOSE|V1:0.925,0.742|M1:f5|V1:0.966,0.743|L1|V1:0.966,0.901|L1|V1:0.922,0.901|L1|CLOSE|V1:0.075,0.742|M1:f5|V1:0.034,0.743|L1|V1:0.034,0.901|L1|V1:0.078,0.901|L1|CLOSE|V1:0.876,0.022|M1:f0|V1:0.893,0.039|L1|V1:0.908,0.065|L1|V1:0.919,0.086|L1|V1:0.922,0.103|L1|V1:0.922,0.126|L1|V1:0.938,0.656|L1|V1:1,0.643|L1|V1:0.996,0.656|L1|V1:0.924,0.673|L1|V1:0.925,0.731|L1|V1:0.929,0.75|L1|V1:0.927,0.919|L1|V1:0.77,0.973|SM1|V1:0.5,1|SM1|V1:0.23,0.973|SM1|V1:0.073,0.919|SM1|SMC|V1:0.071,0.75|L1|V1:0.075,0.731|L1|V1:0.076,0.673|L1|V1:0.004,0.656|L1|V1:0,0.643|L1|V1:0.062,0.656|L1|V1:0.078,0.126|L1|V1:0.078,0.103|L1|V1:0.081,0.086|L1|V1:0.092,0.065|L1|V1:0.107,0.039|L1|V1:0.124,0.022|L1|V1:0.121,0.342|L1|V1:0.231,0.361|L1|V1:0.769,0.361|L1|V1:0.879,0.342|L1|CLOSE|V1:0.207,0.625|M1:f1|V1:0.5,0.636|SM1|V1:0.793,0.625|SM1|SMC|V1:0.865,0.723|L1|V1:0.5,0.764|SM1|V1:0.135,0.723|SM1|SMC|CLOSE|V1:0.124,0.394|M1:f1|V1:0.194,0.402|L1|V1:0.197,0.408|L1|V1:0.197,0.549|L1|V1:0.189,0.593|L1|V1:0.135,0.672|L1|V1:0.107,0.666|L1|V1:0.108,0.503|L1|V1:0.115,0.478|L1|V1:0.116,0.399|L1|CLOSE|V1:0.108,0.68|M1:f1|V1:0.126,0.684|L1|V1:0.118,0.695|L1|V1:0.107,0.692|L1|CLOSE|V1:0.876,0.394|M1:f1|V1:0.806,0.402|L1|V1:0.803,0.408|L1|V1:0.803,0.549|L1|V1:0.811,0.593|L1|V1:0.865,0.672|L1|V1:0.893,0.666|L1|V1:0.892,0.503|L1|V1:0.885,0.478|L1|V1:0.884,0.399|L1|CLOSE|V1:0.892,0.68|M1:f1|V1:0.874,0.684|L1|V1:0.882,0.695|L1|V1:0.893,0.692|L1|CLOSE|V1:0.858,0.242|M1:f3|V1:0.87,0.249|L1|V1:0.779,0.322|L1|V1:0.687,0.33|L1|V1:0.313,0.33|L1|V1:0.221,0.322|L1|V1:0.13,0.249|L1|V1:0.142,0.242|L1|V1:0.233,0.314|L1|V1:0.316,0.321|L1|V1:0.684,0.321|L1|V1:0.767,0.314|L1|CLOSE|V1:0.866,0.315|M1:f3|V1:0.87,0.323|L1|V1:0.778,0.339|L1|V1:0.69,0.343|L1|V1:0.31,0.343|L1|V1:0.222,0.339|L1|V1:0.13,0.323|L1|V1:0.134,0.315|L1|V1:0.229,0.331|L1|V1:0.311,0.334|L1|V1:0.689,0.334|L1|V1:0.771,0.331|L1|CLOSE|V1:0.5,0|M1|V1:0.857,0.004|L1|V1:0.876,0.017|L1|V1:0.876,0.022|L1|V1:0.893,0.039|L1|V1:0.908,0.065|L1|V1:0.919,0.086|L1|V1:0.922,0.103|L1|V1:0.922,0.126|L1|V1:0.938,0.656|L1|V1:1,0.643|L1|V1:0.996,0.656|L1|V1:0.924,0.673|L1|V1:0.925,0.731|L1|V1:0.929,0.75|L1|V1:0.927,0.919|L1|V1:0.77,0.973|SM1|V1:0.5,1|SM1|V1:0.23,0.973|SM1|V1:0.073,0.919|SM1|SMC|V1:0.071,0.75|L1|V1:0.075,0.731|L1|V1:0.076,0.673|L1|V1:0.004,0.656|L1|V1:0,0.643|L1|V1:0.062,0.656|L1|V1:0.078,0.126|L1|V1:0.078,0.103|L1|V1:0.081,0.086|L1|V1:0.092,0.065|L1|V1:0.107,0.039|L1|V1:0.124,0.022|L1|V1:0.124,0.017|L1|V1:0.143,0.004|L1|CLOSE|V1:0.062,0.656|M1|V1:0.107,0.666|L1|V1:0.076,0.673|M1|V1:0.108,0.68|L1|V1:0.938,0.656|M1|V1:0.893,0.666|L1|V1:0.924,0.673|M1|V1:0.892,0.68|L1|V1:0.107,0.747|M1|V1:0.208,0.781|L1|V1:0.247,0.948|L1|V1:0.893,0.747|M1|V1:0.792,0.781|L1|V1:0.753,0.948|L1|EXT3D:OutdoorCarPickup:-1,1,2,3,-1,-1,-1,5,-1,-1,0,4");
        // Fill suffixes run up to f6. The long final outline pass repeats shape edges without
        // fills, so a changed vertex usually appears in both a filled block and the outline block.
        drawingCommands.put("outdoor.motorbike",
                "#size=91,219|#min=5,5|#max=200,400|#top=124|#bottom=0|COL:910001:command_stuff_outdoor_motorbike_color_tank:e,e7e7e7:command_stuff_outdoor_motorbike_color_fender:e,000000:command_stuff_outdoor_motorbike_color_seat:e,000000,575757,e7e7e7,000000|V1:0.678,0.311|M1:f4|V1:0.718,0.31|L1|V1:0.737,0.304|L1|V1:0.737,0.126|L1|V1:0.689,0.123|L1|V1:0.636,0.126|L1|V1:0.641,0.271|L1|CLOSE|V1:0.322,0.311|M1:f4|V1:0.282,0.31|L1|V1:0.263,0.304|L1|V1:0.263,0.126|L1|V1:0.311,0.123|L1|V1:0.364,0.126|L1|V1:0.359,0.271|L1|CLOSE|V1:0.409,0.175|M1:f3|V1:0.409,0.035|L1|V1:0.44,0.01|SM1|V1:0.5,0|SM1|V1:0.56,0.01|SM1|V1:0.591,0.035|SM1|SMC|V1:0.591,0.175|L1|V1:0.556,0.133|L1|V1:0.5,0.11|L1|V1:0.444,0.133|L1|CLOSE|V1:0.437,0.828|M1:f3|V1:0.443,0.852|L1|V1:0.473,0.888|L1|V1:0.527,0.888|L1|V1:0.557,0.852|L1|V1:0.563,0.828|L1|V1:0.563,0.971|L1|V1:0.55,0.991|SM1|V1:0.5,1|SM1|V1:0.45,0.991|SM1|V1:0.437,0.971|SM1|SMC|CLOSE|V1:0.5,0.11|M1:f1|V1:0.556,0.133|L1|V1:0.591,0.175|L1|V1:0.604,0.192|L1|V1:0.623,0.251|L1|V1:0.678,0.311|L1|V1:0.655,0.344|L1|V1:0.584,0.291|L1|V1:0.5,0.26|L1|V1:0.416,0.291|L1|V1:0.345,0.344|L1|V1:0.322,0.311|L1|V1:0.377,0.251|L1|V1:0.396,0.192|L1|V1:0.409,0.175|L1|V1:0.444,0.133|L1|CLOSE|V1:0.575,0.696|M1:f1|V1:0.598,0.742|L1|V1:0.591,0.768|L1|V1:0.563,0.774|L1|V1:0.563,0.828|L1|V1:0.557,0.852|L1|V1:0.527,0.888|L1|V1:0.473,0.888|L1|V1:0.443,0.852|L1|V1:0.437,0.828|L1|V1:0.437,0.774|L1|V1:0.409,0.768|L1|V1:0.402,0.742|L1|V1:0.425,0.696|L1|CLOSE|V1:0.5,0.26|M1:f2|V1:0.584,0.291|L1|V1:0.593,0.416|L1|V1:0.565,0.478|L1|V1:0.5,0.472|L1|V1:0.435,0.478|L1|V1:0.407,0.416|L1|V1:0.416,0.291|L1|CLOSE|V1:0.5,0.472|M1:f6|V1:0.565,0.478|L1|V1:0.566,0.582|L1|V1:0.58,0.592|L1|V1:0.661,0.624|L1|V1:0.652,0.659|L1|V1:0.348,0.659|L1|V1:0.339,0.624|L1|V1:0.42,0.592|L1|V1:0.434,0.582|L1|V1:0.435,0.478|L1|CLOSE|V1:0.584,0.291|M1:f0|V1:0.655,0.344|L1|V1:0.637,0.433|L1|V1:0.668,0.551|L1|V1:0.661,0.624|L1|V1:0.58,0.592|L1|V1:0.566,0.582|L1|V1:0.565,0.478|L1|V1:0.593,0.416|L1|CLOSE|V1:0.416,0.291|M1:f0|V1:0.345,0.344|L1|V1:0.363,0.433|L1|V1:0.332,0.551|L1|V1:0.339,0.624|L1|V1:0.42,0.592|L1|V1:0.434,0.582|L1|V1:0.435,0.478|L1|V1:0.407,0.416|L1|CLOSE|V1:0.969,0.602|M1:f6|V1:1,0.616|L1|V1:0.882,0.654|L1|V1:0.726,0.674|L1|V1:0.635,0.678|L1|V1:0.365,0.678|L1|V1:0.274,0.674|L1|V1:0.118,0.654|L1|V1:0,0.616|L1|V1:0.031,0.602|L1|V1:0.143,0.638|L1|V1:0.285,0.656|L1|V1:0.348,0.659|L1|V1:0.652,0.659|L1|V1:0.715,0.656|L1|V1:0.857,0.638|L1|CLOSE|V1:0.647,0.677|M1:f6|V1:0.631,0.742|L1|V1:0.629,0.789|L1|V1:0.617,0.795|L1|V1:0.601,0.797|L1|V1:0.581,0.794|L1|V1:0.574,0.789|L1|V1:0.572,0.772|L1|V1:0.591,0.768|L1|V1:0.598,0.742|L1|V1:0.575,0.696|L1|V1:0.425,0.696|L1|V1:0.402,0.742|L1|V1:0.409,0.768|L1|V1:0.428,0.772|L1|V1:0.426,0.789|L1|V1:0.419,0.794|L1|V1:0.399,0.797|L1|V1:0.383,0.795|L1|V1:0.371,0.789|L1|V1:0.369,0.742|L1|V1:0.353,0.677|L1|CLOSE|V1:0.566,0.84|M1:f6|V1:0.63,0.84|L1|V1:0.63,0.87|L1|V1:0.566,0.87|L1|CLOSE|V1:0.434,0.84|M1:f6|V1:0.37,0.84|L1|V1:0.37,0.87|L1|V1:0.434,0.87|L1|CLOSE|V1:0.581,0.794|M1:f5|V1:0.601,0.797|L1|V1:0.617,0.795|L1|V1:0.622,0.7925|L1|V1:0.622,0.84|L1|V1:0.581,0.84|L1|CLOSE|V1:0.419,0.794|M1:f5|V1:0.399,0.797|L1|V1:0.383,0.795|L1|V1:0.378,0.7925|L1|V1:0.378,0.84|L1|V1:0.419,0.84|L1|CLOSE|V1:0.5,0.11|M1|V1:0.556,0.133|L1|V1:0.591,0.175|L1|V1:0.604,0.192|L1|V1:0.623,0.251|L1|V1:0.678,0.311|L1|V1:0.655,0.344|L1|V1:0.637,0.433|L1|V1:0.668,0.551|L1|V1:0.661,0.624|L1|V1:0.652,0.659|L1|V1:0.348,0.659|L1|V1:0.339,0.624|L1|V1:0.332,0.551|L1|V1:0.363,0.433|L1|V1:0.345,0.344|L1|V1:0.322,0.311|L1|V1:0.377,0.251|L1|V1:0.396,0.192|L1|V1:0.444,0.133|L1|CLOSE|V1:0.345,0.344|M1|V1:0.416,0.291|L1|V1:0.407,0.416|L1|V1:0.435,0.478|L1|V1:0.434,0.582|L1|V1:0.42,0.592|L1|V1:0.339,0.624|L1|V1:0.655,0.344|M1|V1:0.584,0.291|L1|V1:0.593,0.416|L1|V1:0.565,0.478|L1|V1:0.566,0.582|L1|V1:0.58,0.592|L1|V1:0.661,0.624|L1|V1:0.435,0.478|M1|V1:0.5,0.472|L1|V1:0.565,0.478|L1|V1:0.416,0.291|M1|V1:0.5,0.26|L1|V1:0.584,0.291|L1|V1:0.678,0.311|M1|V1:0.718,0.31|L1|V1:0.737,0.304|L1|V1:0.737,0.126|L1|V1:0.689,0.123|L1|V1:0.636,0.126|L1|V1:0.641,0.271|L1|V1:0.636,0.135|M1|V1:0.688,0.137|L1|V1:0.737,0.135|L1|V1:0.322,0.311|M1|V1:0.282,0.31|L1|V1:0.263,0.304|L1|V1:0.263,0.126|L1|V1:0.311,0.123|L1|V1:0.364,0.126|L1|V1:0.359,0.271|L1|V1:0.364,0.135|M1|V1:0.312,0.137|L1|V1:0.263,0.135|L1|V1:0.409,0.175|M1|V1:0.409,0.035|L1|V1:0.44,0.01|SM1|V1:0.5,0|SM1|V1:0.56,0.01|SM1|V1:0.591,0.035|SM1|SMC|V1:0.591,0.175|L1|V1:0.652,0.659|M1|V1:0.715,0.656|L1|V1:0.857,0.638|L1|V1:0.969,0.602|L1|V1:1,0.616|L1|V1:0.882,0.654|L1|V1:0.726,0.674|L1|V1:0.647,0.677|L1|V1:0.353,0.677|L1|V1:0.274,0.674|L1|V1:0.118,0.654|L1|V1:0,0.616|L1|V1:0.031,0.602|L1|V1:0.143,0.638|L1|V1:0.285,0.656|L1|V1:0.348,0.659|L1|V1:0.425,0.696|M1|V1:0.575,0.696|L1|V1:0.598,0.742|L1|V1:0.591,0.768|L1|V1:0.563,0.774|L1|V1:0.557,0.852|L1|V1:0.527,0.888|L1|V1:0.473,0.888|L1|V1:0.443,0.852|L1|V1:0.437,0.774|L1|V1:0.411,0.769|L1|V1:0.402,0.742|L1|CLOSE|V1:0.437,0.774|M1|V1:0.482,0.783|L1|V1:0.518,0.783|L1|V1:0.563,0.774|L1|V1:0.563,0.774|M1|V1:0.563,0.971|L1|V1:0.55,0.991|SM1|V1:0.5,1|SM1|V1:0.45,0.991|SM1|V1:0.437,0.971|SM1|SMC|V1:0.437,0.774|L1|V1:0.566,0.84|M1|V1:0.63,0.84|L1|V1:0.63,0.87|L1|V1:0.566,0.87|L1|CLOSE|V1:0.37,0.84|M1|V1:0.434,0.84|L1|V1:0.434,0.87|L1|V1:0.37,0.87|L1|CLOSE|V1:0.647,0.677|M1|V1:0.631,0.742|L1|V1:0.629,0.789|L1|V1:0.617,0.795|L1|V1:0.601,0.797|L1|V1:0.581,0.794|L1|V1:0.574,0.789|L1|V1:0.572,0.772|L1|V1:0.353,0.677|M1|V1:0.369,0.742|L1|V1:0.371,0.789|L1|V1:0.383,0.795|L1|V1:0.399,0.797|L1|V1:0.419,0.794|L1|V1:0.426,0.789|L1|V1:0.428,0.772|L1|V1:0.622,0.7925|M1|V1:0.622,0.84|L1|V1:0.581,0.794|M1|V1:0.581,0.84|L1|V1:0.378,0.7925|M1|V1:0.378,0.84|L1|V1:0.419,0.794|M1|V1:0.419,0.84|L1|EXT3D:OutdoorMotorbike:-1,-1,-1,-1,1,-1,-1,-1,-1,0,-1,2");
        // A rectangle and one stroke at y 0.53; the four named COL entries are listed for
        // EXT3D:OutdoorSwingChair:1,0,3,2.
        drawingCommands.put("outdoor.swingChair",
                "#size=230,135|#min=50,50|#max=400,400|#top=160|#bottom=0|COL:ffffff:command_stuff_outdoor_swingChair_color_canopy:e,ffffff:command_stuff_outdoor_swingChair_color_seat:e,ffffff:command_stuff_outdoor_swingChair_color_pillows:e,ffffff:command_stuff_outdoor_swingChair_color_frame:e|Rtl:tr:br:bl:f0|Rtl:tr:br:bl|CLOSE|V1:0,0.53|V2:1,0.53|M1|L2|EXT3D:OutdoorSwingChair:1,0,3,2");
        // The last COL entry ends in :n, where every other named entry in this string ends in :e.
        // Wheels take f3 and the handle bar f4.
        drawingCommands.put("outdoor.tricyclePush",
                "#size=51,103|#min=20,20|#max=400,400|#top=63|#bottom=0|COL:DAB888:command_stuff_outdoor_tricyclePush_color_body:e,e71221:command_stuff_outdoor_tricyclePush_color_seat:e,2C6DC5:command_stuff_outdoor_tricyclePush_color_handlebars:e,888888:command_stuff_outdoor_tricyclePush_color_wheels:e,cccccc:command_stuff_outdoor_tricyclePush_color_shaft:n|V1:0,0.15|M1:f4|V1:1,0.15|L1|V1:1,0.165|L1|V1:0,0.166|L1|CLOSE|V1:0,0.15|M1|V1:1,0.15|L1|V1:1,0.165|L1|V1:0,0.166|L1|CLOSE|V1:0.286,0.836|M1:f4|V1:0.286,0.851|L1|V1:0.714,0.851|L1|V1:0.714,0.836|L1|CLOSE|V1:0.286,0.836|M1|V1:0.286,0.851|L1|V1:0.714,0.851|L1|V1:0.714,0.836|L1|CLOSE|V1:0.11,0|M1:f3|V1:0.175,0.014|L1|V1:0.175,0.3|L1|V1:0.11,0.314|L1|V1:0.043,0.3|L1|V1:0.043,0.014|L1|CLOSE|V1:0.11,0|M1|V1:0.175,0.014|L1|V1:0.175,0.3|L1|V1:0.11,0.314|L1|V1:0.043,0.3|L1|V1:0.043,0.014|L1|CLOSE|V1:0.89,0|M1:f3|V1:0.825,0.014|L1|V1:0.825,0.3|L1|V1:0.89,0.314|L1|V1:0.957,0.3|L1|V1:0.957,0.014|L1|CLOSE|V1:0.89,0|M1|V1:0.825,0.014|L1|V1:0.825,0.3|L1|V1:0.89,0.314|L1|V1:0.957,0.3|L1|V1:0.957,0.014|L1|CLOSE|V1:0.42,0.2911|M1:f0|V2:0.42,0.136|L2|V3:0.461,0.136|L3|V4:0.461,0.2729|L4|CLOSE|M1|L2|L3|L4|V1:0.58,0.2911|M1:f0|V2:0.58,0.136|L2|V3:0.539,0.136|L3|V4:0.539,0.2729|L4|CLOSE|M1|L2|L3|L4|V1:0.451,0.4571|M1:f0|V1:0.463,0.534|L1|V1:0.465,0.646|L1|V1:0.268,0.657|L1|V1:0.268,0.692|L1|V1:0.387,0.702|L1|V1:0.387,0.734|L1|V1:0.341,0.79|L1|V1:0.341,0.858|L1|V1:0.407,0.858|L1|V1:0.409,0.794|L1|V1:0.591,0.794|L1|V1:0.593,0.858|L1|V1:0.659,0.858|L1|V1:0.659,0.79|L1|V1:0.613,0.734|L1|V1:0.613,0.702|L1|V1:0.732,0.692|L1|V1:0.732,0.657|L1|V1:0.535,0.646|L1|V1:0.537,0.534|L1|V1:0.549,0.4571|L1|CLOSE|V1:0.5,0.266|M1:f1|V1:0.545,0.274|L1|V1:0.59,0.296|L1|V1:0.617,0.327|L1|V1:0.626,0.367|L1|V1:0.617,0.402|L1|V1:0.59,0.438|L1|V1:0.545,0.459|L1|V1:0.5,0.465|L1|V1:0.455,0.459|L1|V1:0.41,0.438|L1|V1:0.383,0.402|L1|V1:0.374,0.367|L1|V1:0.383,0.327|L1|V1:0.41,0.296|L1|V1:0.455,0.274|L1|CLOSE|V1:0.5,0.266|M1|V1:0.545,0.274|L1|V1:0.59,0.296|L1|V1:0.617,0.327|L1|V1:0.626,0.367|L1|V1:0.617,0.402|L1|V1:0.59,0.438|L1|V1:0.545,0.459|L1|V1:0.5,0.465|L1|V1:0.455,0.459|L1|V1:0.41,0.438|L1|V1:0.383,0.402|L1|V1:0.374,0.367|L1|V1:0.383,0.327|L1|V1:0.41,0.296|L1|V1:0.455,0.274|L1|CLOSE|V1:0.268,0.65|M1:f2|V2:0.03,0.65|L2|V3:0.03,0.7|L3|V4:0.268,0.7|L4|CLOSE|M1|L2|L3|L4|CLOSE|V1:0.732,0.65|M1:f2|V2:0.97,0.65|L2|V3:0.97,0.7|L3|V4:0.732,0.7|L4|CLOSE|M1|L2|L3|L4|CLOSE|V1:0.433,0.794|M1:f3|V2:0.433,0.987|L2|V3:0.5,1|L3|V4:0.567,0.987|L4|V1:0.567,0.794|L1|CLOSE|V1:0.433,0.794|M1|L2|L3|L4|V1:0.567,0.794|L1|V1:0.451,0.4571|M1|V1:0.463,0.534|L1|V1:0.465,0.646|L1|V1:0.268,0.657|L1|V1:0.268,0.692|M1|V2:0.387,0.702|L2|V1:0.387,0.734|L1|V1:0.341,0.79|L1|V1:0.341,0.858|L1|V1:0.407,0.858|L1|V1:0.409,0.794|L1|V1:0.591,0.794|L1|V1:0.593,0.858|L1|V1:0.659,0.858|L1|V1:0.659,0.79|L1|V1:0.613,0.734|L1|V3:0.613,0.702|L3|V1:0.732,0.692|L1|V1:0.732,0.657|M1|V1:0.535,0.646|L1|V1:0.537,0.534|L1|V1:0.549,0.4571|L1|M2|L3|EXT3D:OutdoorTricycle:-1,-1,2,0,3,1");
        // EXT3D:PalmTree lists x2,x1,x0,3, with entries prefixed by x unlike the other EXT3D lists
        // here.
        drawingCommands.put("outdoor.palmTree",
                "#size=515,580|#min=20,20|#max=1000,1000|#top=1066|#bottom=0|COL:639619:command_stuff_outdoor_palmTree_color_leaves_light:e,3F5F10:command_stuff_outdoor_palmTree_color_leaves_dark:e,5F5318:command_stuff_outdoor_palmTree_color_leaves_dry:e,3A2C2A:command_stuff_outdoor_tree_color_bark:e|V1:0.707,0.455|M1:f2|V2:0.715,0.504|L2|V3:0.664,0.485|L3|CLOSE|M1|L2|V1:0.403,0.322|M1:f2|V2:0.358,0.355|L2|V3:0.413,0.373|L3|CLOSE|M1|L2|V1:0.437,0.676|M1:f2|V2:0.383,0.656|L2|V3:0.428,0.623|L3|CLOSE|M1|L2|V1:0.592,0.209|M1:f1|V1:0.641,0.158|L1|V1:0.729,0.138|L1|V1:0.75,0.212|L1|V1:0.721,0.296|L1|V1:0.741,0.286|L1|V1:0.871,0.241|L1|V1:1,0.238|L1|V1:0.931,0.337|L1|V1:0.813,0.42|L1|V1:0.696,0.463|L1|V1:0.817,0.333|L1|V1:0.59,0.373|L1|CLOSE|V1:0.592,0.209|M1|V1:0.641,0.158|L1|V1:0.729,0.138|L1|V1:0.75,0.212|L1|V1:0.721,0.296|L1|V1:0.741,0.286|L1|V1:0.871,0.241|L1|V1:1,0.238|L1|V1:0.931,0.337|L1|V1:0.813,0.42|L1|V1:0.696,0.463|L1|V1:1,0.238|M1|V1:0.817,0.333|L1|V1:0.721,0.296|M1|V1:0.616,0.365|L1|V1:0.729,0.138|M1|V1:0.593,0.353|L1|V1:0.376,0.363|M1:f1|V1:0.272,0.294|L1|V1:0.132,0.243|L1|V1:0,0.239|L1|V1:0.069,0.339|L1|V1:0.188,0.422|L1|V1:0.199,0.426|L1|V1:0.101,0.444|L1|V1:0.038,0.499|L1|V1:0.104,0.558|L1|V1:0.173,0.57|L1|V1:0.34,0.488|L1|V1:0.182,0.334|L1|CLOSE|V1:0.376,0.363|M1|V1:0.272,0.294|L1|V1:0.132,0.243|L1|V1:0,0.239|L1|V1:0.069,0.339|L1|V1:0.188,0.422|L1|V1:0.199,0.426|L1|V1:0.101,0.444|L1|V1:0.038,0.499|L1|V1:0.104,0.558|L1|V1:0.173,0.57|L1|V1:0.038,0.499|M1|V1:0.318,0.497|L1|V1:0.199,0.426|M1|V1:0.326,0.476|L1|V1:0,0.239|M1|V1:0.182,0.334|L1|V1:0.428,0.669|M1:f1|V1:0.417,0.77|L1|V1:0.437,0.904|L1|V1:0.5,1|L1|V1:0.563,0.903|L1|V1:0.583,0.771|L1|V1:0.583,0.762|L1|V1:0.65,0.829|L1|V1:0.733,0.848|L1|V1:0.759,0.77|L1|V1:0.735,0.71|L1|V1:0.574,0.62|L1|V1:0.5,0.827|L1|CLOSE|V1:0.428,0.669|M1|V1:0.417,0.77|L1|V1:0.437,0.904|L1|V1:0.5,1|L1|V1:0.563,0.903|L1|V1:0.583,0.771|L1|V1:0.583,0.762|L1|V1:0.65,0.829|L1|V1:0.733,0.848|L1|V1:0.759,0.77|L1|V1:0.735,0.71|L1|V1:0.733,0.848|M1|V1:0.597,0.64|L1|V1:0.583,0.762|M1|V1:0.569,0.651|L1|V1:0.5,1|M1|V1:0.5,0.827|L1|V1:0.5,0|M1:f0|V1:0.418,0.139|L1|V1:0.392,0.279|L1|V1:0.407,0.366|L1|V1:0.321,0.345|L1|V1:0.182,0.334|L1|V1:0.266,0.437|L1|V1:0.334,0.488|L1|V1:0.235,0.522|L1|V1:0.113,0.612|L1|V1:0.02,0.742|L1|V1:0.192,0.735|L1|V1:0.343,0.686|L1|V1:0.423,0.628|L1|V1:0.43,0.689|L1|V1:0.5,0.827|L1|V1:0.559,0.709|L1|V1:0.577,0.629|L1|V1:0.657,0.685|L1|V1:0.806,0.735|L1|V1:0.98,0.741|L1|V1:0.887,0.612|L1|V1:0.765,0.522|L1|V1:0.668,0.485|L1|V1:0.735,0.434|L1|V1:0.817,0.333|L1|V1:0.674,0.346|L1|V1:0.591,0.372|L1|V1:0.605,0.278|L1|V1:0.579,0.138|L1|CLOSE|V1:0.5,0|M1|V1:0.418,0.139|L1|V1:0.392,0.279|L1|V1:0.407,0.366|L1|V1:0.321,0.345|L1|V1:0.182,0.334|L1|V1:0.266,0.437|L1|V1:0.334,0.488|L1|V1:0.235,0.522|L1|V1:0.113,0.612|L1|V1:0.02,0.742|L1|V1:0.192,0.735|L1|V1:0.343,0.686|L1|V1:0.423,0.628|L1|V1:0.43,0.689|L1|V1:0.5,0.827|L1|V1:0.559,0.709|L1|V1:0.577,0.629|L1|V1:0.657,0.685|L1|V1:0.806,0.735|L1|V1:0.98,0.741|L1|V1:0.887,0.612|L1|V1:0.765,0.522|L1|V1:0.668,0.485|L1|V1:0.735,0.434|L1|V1:0.817,0.333|L1|V1:0.674,0.346|L1|V1:0.591,0.372|L1|V1:0.605,0.278|L1|V1:0.579,0.138|L1|CLOSE|V1:0.5,0|M1|V1:0.499,0.497|L1|V1:0.5,0.827|L1|V1:0.98,0.741|M1|V1:0.499,0.497|L1|V1:0.182,0.334|L1|V1:0.02,0.742|M1|V1:0.499,0.497|L1|V1:0.817,0.333|L1|V1:0.499,0.497|M1|V1:0.487,0.425|L1|V1:0.407,0.366|L1|V1:0.334,0.488|M1|V1:0.351,0.5|L1|V1:0.424,0.521|L1|V1:0.499,0.497|L1|V1:0.437,0.545|L1|V1:0.421,0.613|L1|V1:0.423,0.628|L1|V1:0.577,0.629|M1|V1:0.578,0.609|L1|V1:0.562,0.545|L1|V1:0.499,0.497|L1|V1:0.574,0.521|L1|V1:0.651,0.499|L1|V1:0.668,0.485|L1|V1:0.499,0.497|M1|V1:0.512,0.425|L1|V1:0.569,0.379|L1|V1:0.591,0.372|L1|EXT3D:PalmTree:x2,x1,x0,3");
        // Pole segments reuse V1..V4 under several M tokens (M4:f1, M2:f2), so the order of V
        // assignments decides which rectangle each pass draws.
        drawingCommands.put("outdoor.shade",
                "#size=300,268|#min=20,20|#max=1000,1000|#top=240|#bottom=0|COL:ffffff:command_stuff_outdoor_shade_color_cloth:e,ffffff:command_stuff_outdoor_shade_color_frame:e,ffffff:command_stuff_outdoor_shade_color_plastic:e,ffffff:command_stuff_outdoor_shade_color_base:e|V1:0.347,0.085|V2:0.347,0|V3:0.653,0|V4:0.653,0.085|M1:f3|L2|L3|L4|CLOSE|M1|L2|L3|L4|V1:0,0,0,0,0,0.085|V2:0,0,1,0,0,0.085|M1:f0|L2|Lbr|Lbl|CLOSE|M1|L2|Lbr|Lbl|CLOSE|M1|Lbr|M2|Lbl|V1:0.493,0.01|V2:0.507,0.01|V3:0.507,0.071|V4:0.493,0.071|M1:f2|L2|L3|L4|CLOSE|V1:0.507,0.484|V2:0.493,0.484|M4:f1|L3|L1|L2|CLOSE|M3|L4|V3:0.507,0.553|V4:0.493,0.553|M2:f2|L1|L3|L4|CLOSE|M1|L2|M3|L4|V1:0.493,0.01|L1|V2:0.507,0.01|L2|CLOSE|EXT3D:OutdoorShade:3,1,2,0");
        // rtk symbols carry labels.
        displayNames.put("rtk.airVent", "Air Vent");
        // A zigzag Mbl → tl → br → tr → bl drawn from corner names only.
        drawingCommands.put("rtk.airVent", "#ratio=0.6|#size=55|#min=10|#max=400|#top=299|#bottom=289|Mbl|Ltl|Lbr|Ltr|Lbl");
        displayNames.put("rtk.arrow2", "Arrow2");
        // An outlined arrow: the head ends at y 0.37 and the shaft spans x 0.32 to 0.68.
        drawingCommands.put("rtk.arrow2",
                "#ratio=0.75|#size=55|#min=10|#max=400|#top=299|#bottom=289|V1:0.5,0|M1|V1:1,0.37|L1|V1:0.68,0.37|L1|V1:0.68,1|L1|V1:0.32,1|L1|V1:0.32,0.37|L1|V1:0,0.37|L1|CLOSE");
        displayNames.put("rtk.arrow1", "Arrow1");
        // V2 is reassigned three times; each M2 or L2 uses the V2 set just before it.
        drawingCommands.put("rtk.arrow1",
                "#ratio=0.7|#size=55|#min=10|#max=400|#top=299|#bottom=289|V1:0.5,0|M1|V2:0.5,1|L2|V2:0,0.35|M2|L1|V2:1,0.35|L2");
        // The label is read from PlanStrings.arrow3Name.
        displayNames.put("rtk.arrow3", PlanStrings.arrow3Name);
        // Same shape as arrow2 with the head to y 0.55 and filled with the bare :f.
        drawingCommands.put("rtk.arrow3",
                "#ratio=0.62|#size=55|#min=10|#max=400|#top=299|#bottom=289|V1:0.5,0|M1:f|V1:1,0.55|L1|V1:0.68,0.55|L1|V1:0.68,1|L1|V1:0.32,1|L1|V1:0.32,0.55|L1|V1:0,0.55|L1|CLOSE");
        displayNames.put("rtk.arrow4", "Arrow4");
        // #ratio=1.5 triangle from 0.5,0 to br and bl, filled with :f.
        drawingCommands.put("rtk.arrow4", "#ratio=1.5|#size=55|#min=10|#max=400|#top=299|#bottom=289|V1:0.5,0|M1:f|Lbr|Lbl|CLOSE");
        displayNames.put("rtk.solidFloor", "Solid Floor");
        // Circle with the label S.
        drawingCommands.put("rtk.solidFloor",
                "#ratio=1|#size=55|#min=10|#max=400|#top=299|#bottom=289|V1:0.5,0.5|V2:1,0.5|CI2:1:2:f0|CI2:1:2|T0:S:0.6:0.5:0.5");
        displayNames.put("rtk.timberFloor", "Timber Floor");
        // Square with the label T.
        drawingCommands.put("rtk.timberFloor",
                "#ratio=1|#size=55|#min=10|#max=400|#top=299|#bottom=289|Rtl:tr:br:bl:f0|Rtl:tr:br:bl|CLOSE|T0:T:0.6:0.5:0.5");
        // The label is read from bJSJdoakwmce.cExlwcCERJR.
        displayNames.put("rtk.storageRadiator", bJSJdoakwmce.cExlwcCERJR);
        // #ratio=4, and #top=75/#bottom=15 differ from the 299/289 of the other literal rtk
        // headers. Two strokes leave a gap from 0.3 to 0.7 where the label SR sits.
        drawingCommands.put("rtk.storageRadiator",
                "#ratio=4|#size=55|#min=10|#max=400|#top=75|#bottom=15|V1:0,0.5|M1|V1:0.3,0.5|L1|V1:0.7,0.5|M1|V1:1,0.5|L1|T0:SR:0.7:0.5:0.5");
        // The label is stored under RkZFcjZwAyY.ZXwVkavkCzVdbjg while the drawing uses the literal
        // rtk.breakLine, so the two meet only if the constant holds that string.
        displayNames.put(RkZFcjZwAyY.ZXwVkavkCzVdbjg, "Break Line");
        // #ratio=5.6 with a single stroke that jogs to y 0 and 1 between x 0.4 and 0.55.
        drawingCommands.put("rtk.breakLine",
                "#ratio=5.6|#size=55|#min=10|#max=400|#top=299|#bottom=289|V1:0,0.5|M1|V1:0.4,0.5|L1|V1:0.45,0|L1|V1:0.50,1|L1|V1:0.55,0.5|L1|V1:1,0.5|L1");
        displayNames.put("rtk.joists", "Joists");
        // #ratio=0.4 stroke from 0,0.2 through 0.5,0 and 0.5,1 to 1,0.8. Its ends add up to 1 on y
        // (0.2 + 0.8), so the mark is symmetric about its centre point.
        drawingCommands.put("rtk.joists",
                "#ratio=0.4|#size=55|#min=10|#max=400|#top=299|#bottom=289|V1:0,0.2|M1|V1:0.5,0|L1|V1:0.5,1|L1|V1:1,0.8|L1");
    }
}
