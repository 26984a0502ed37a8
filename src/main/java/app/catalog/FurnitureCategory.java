/*
 * Defines the catalog's categories as enum constants, each with a numeric code, a name resource id
 * and an expanded flag, and each overriding createItems to build the entries for that category.
 * Most constants fill a fixed array of key, style, section or descriptor items and wrap it with
 * the given target in a new CompositeItemProvider. ANNOTATION and TOOLS build a list whose
 * contents depend on the ViewState, and USERLIB reloads and returns the shared
 * Resources2.userLibrary. LayerHooks preset placed furniture, PreferenceItems switch the
 * PlanController into a tool, and fromCode maps a stored code back to a constant.
 */
package app.catalog;

import app.action.Action;

import app.shadow.LayerHook;

import app.tools.DeleteUnselectedAction;
import app.tools.WallTracer;
import app.tools.HeatmapRadiusAction;
import app.tools.InfoTool;
import app.tools.NameFilterAction;
import app.tools.NearestObjectAction;
import app.tools.PlanController;
import app.tools.PolygonTool;
import app.tools.PolylineConnectAction;
import app.tools.ShapeInsertTool;

import app.furniture.Cabinet;
import app.furniture.DoorFront;
import app.furniture.Furniture;
import app.furniture.HeatmapMarker;
import app.furniture.HelitechShape;
import app.furniture.Marker;
import app.furniture.Shelf;
import app.furniture.StairFlight;
import app.furniture.Staircase;
import app.furniture.StyledPanel;
import app.furniture.TubeShape;

import app.collision.Connector;
import app.collision.Project;

import app.label.StyledLabel;

import app.drawing.Resources2;

import annotation.AppSettings;
import annotation.IconType;

import com.ml.planik.android.R;

import M3.ioH.wgUSzbbros;

import Q0.CkE.ltTlNd;

import app.support.BtOF.bfnpvUhTqxRcs;

import com.google.android.datatransport.cct.Toj.bJSJdoakwmce;
import com.google.android.datatransport.cct.Toj.yxVz;

import com.google.android.gms.common.internal.uPd.GrQSrpWLMxzMGW;

import com.google.android.material.snackbar.HBQ.rTxSbcxPv;

import com.ml.planik.android.activity.collision.JU.COgVx;

import com.ml.planik.android.activity.plan.QwI.NNujbpGFMOmviq;

import app.constants3.nRvNCC;

import o.Df.JZNNDNfRYl;

import java.util.ArrayList;
import java.util.List;

/**
 * Categories of the item catalog. Each entry carries a code, the string resource
 * of its name and a flag, and builds the list of items it shows.
 */
public enum FurnitureCategory {

    /**
     * Code 0 with the expanded flag off; the category consists only of eleven KeyItems whose keys
     * share the "ohs." prefix, with no hooks or tool entries.
     */
    OHS(0, 2131887442, false) {
        // The viewState argument is not read here, so this category's content is the same whatever
        // the view state; each call allocates fresh item objects, so two providers built by
        // separate calls never share an item instance.
        @Override public ItemProvider createItems(final ViewState viewState, final DataSetTarget target) {

            // The position of each item in this array is the position it has inside the provider
            // built below, so reordering lines here reorders the entries handed to
            // CompositeItemProvider.
            final BaseItem[] items = new BaseItem[] {

                    new KeyItem("ohs.airlock"),
                    new KeyItem("ohs.asbestos"),
                    new KeyItem("ohs.baglock"),
                    new KeyItem("ohs.cctv"),
                    new KeyItem("ohs.dcu"),
                    new KeyItem("ohs.viewingPanel"),
                    new KeyItem("ohs.npu"),
                    new KeyItem("ohs.pump"),
                    new KeyItem("ohs.skip"),
                    new KeyItem("ohs.transit"),
                    new KeyItem("ohs.waste"),
            };

            // Pairs the fixed array with the caller's target; nearly every category ends with this
            // same two-step pattern, so a change to how providers are built has to be repeated in
            // each constant.
            final ItemProvider item = new CompositeItemProvider(target, items);
            return item;
        }
    },
    /**
     * Code 1; mixes three preset heatmap markers with key items, one section item with the DOUBLE
     * line pattern and a hatched rectangle style.
     */
    RTK(1, 2131887444, false) {
        @Override public ItemProvider createItems(final ViewState viewState, final DataSetTarget target) {

            // The plain HEATMAP entry comes first, followed by three HEATMAP_MARKER variants that
            // differ only in their hook's pointCount and the colour they preset.
            final BaseItem[] items = new BaseItem[] {

                    new StyleItem(Furniture.Type.HEATMAP),
                    new StyleItem(Furniture.Type.HEATMAP_MARKER).attach(new LayerHook() {
                        // The three marker hooks return 0, 1 and 2 from pointCount, and each uses
                        // that same number as the index into defaultColors, so variant n starts
                        // with colour n.
                        @Override public int pointCount() { return 0; }
                        @Override public void onBody(final Furniture furniture) {
                            // Writes the chosen default colour into point slot 0 of the new
                            // marker; the cast on the next step needs the furniture built for
                            // HEATMAP_MARKER to be a HeatmapMarker, otherwise it throws
                            // ClassCastException.
                            furniture.setPoint(0, IconType.HEATMAP_MARKER.defaultColors[0]);
                            ((HeatmapMarker)furniture).setSizeAndValue(150, 1);
                        }
                    }),
                    new StyleItem(Furniture.Type.HEATMAP_MARKER).attach(new LayerHook() {
                        // Second marker variant; apart from this count and the colour index it
                        // matches the first one, including the size and value of 150 and 1.
                        @Override public int pointCount() { return 1; }
                        @Override public void onBody(final Furniture furniture) {
                            // Reads defaultColors[1]; together with the third variant this needs
                            // the array to hold at least three entries, or the hook fails with
                            // ArrayIndexOutOfBoundsException when it runs.
                            furniture.setPoint(0, IconType.HEATMAP_MARKER.defaultColors[1]);
                            ((HeatmapMarker)furniture).setSizeAndValue(150, 1);
                        }
                    }),
                    new StyleItem(Furniture.Type.HEATMAP_MARKER).attach(new LayerHook() {
                        // Third marker variant, distinguished from the other two only by this
                        // count of 2 and by taking defaultColors[2].
                        @Override public int pointCount() { return 2; }
                        @Override public void onBody(final Furniture furniture) {
                            // Same preset as the other variants but with the third default colour;
                            // all three still set size 150 and value 1 on the marker.
                            furniture.setPoint(0, IconType.HEATMAP_MARKER.defaultColors[2]);
                            ((HeatmapMarker)furniture).setSizeAndValue(150, 1);
                        }
                    }),
                    new KeyItem("rtk.airVent"),
                    new KeyItem("rtk.arrow1"),
                    new KeyItem("rtk.arrow2"),
                    new KeyItem("rtk.arrow3"),
                    new KeyItem("rtk.arrow4"),
                    new KeyItem("rtk.solidFloor"),
                    new KeyItem("rtk.timberFloor"),
                    new KeyItem("rtk.storageRadiator"),
                    new KeyItem("rtk.breakLine"),
                    new KeyItem("rtk.joists"),
                    new SectionItem(Marker.LinePattern.DOUBLE),
                    new StyleItem(Furniture.Type.RECTANGLE_HATCH),

            };

            // Wraps the heatmap, key, section and hatch items in order; the three marker variants
            // sit right after the plain HEATMAP entry.
            final ItemProvider item = new CompositeItemProvider(target, items);
            return item;
        }
    },
    /**
     * Code 2; mostly key items, plus two crack shapes built on the WAVE type and five section
     * items with the HELITECH line patterns at the end.
     */
    HELITECH(2, 2131887436, false) {
        @Override public ItemProvider createItems(final ViewState viewState, final DataSetTarget target) {

            // After the key items come two WAVE style items that replace the default label and
            // preset orientation and size, then four more keys and five section items.
            final BaseItem[] items = new BaseItem[] {

                    new KeyItem("helitech.phoneLine"),
                    new KeyItem("helitech.waterLine"),
                    new KeyItem("helitech.electric"),
                    new KeyItem("helitech.sewer"),
                    new KeyItem("helitech.resistancePier"),
                    new KeyItem("helitech.helicalPier"),
                    new KeyItem("helitech.duraGrip"),
                    new KeyItem("helitech.duraGripC"),
                    new KeyItem("helitech.helicalPierWA"),
                    new KeyItem("helitech.wallAnchorC"),
                    new KeyItem("helitech.carbonBond"),
                    new KeyItem("helitech.carbonBondCI"),
                    new KeyItem("helitech.crackInjection"),
                    new KeyItem("helitech.concretePad"),
                    new KeyItem("helitech.steelPost"),
                    new KeyItem("helitech.concreteBellPost"),
                    new KeyItem("helitech.woodBeam"),
                    new KeyItem("helitech.steelBeam"),
                    new KeyItem("helitech.sumpPump"),
                    new KeyItem("helitech.grateDrain"),
                    new KeyItem("helitech.yardBasin"),
                    new KeyItem("helitech.windowWellIDN"),
                    new KeyItem("helitech.windowWellD"),
                    new KeyItem("helitech.windowWellND"),
                    new KeyItem("helitech.hydrabreezeDeh"),
                    new KeyItem("helitech.egreesWindow"),
                    new KeyItem("helitech.streetCreepBuffer"),
                    new KeyItem("helitech.excavation"),
                    new StyleItem(Furniture.Type.WAVE) {
                        // Overriding writeTo swaps the entry's default text for the
                        // "helitech_hcrack" key while still writing the inherited style and owner,
                        // so the entry keeps its WAVE styling but gets its own label.
                        @Override
                        public void writeTo(final ItemWriter writer) {
                            // The text is written before the style; the vertical variant below
                            // uses the same two-call order with a different key.
                            writer.writeText("helitech_hcrack", true);
                            // style and owner are fields inherited from StyleItem; here style
                            // holds the WAVE type passed to the constructor.
                            writer.writeStyle(style, owner);
                        }
                    }.attach(new LayerHook() {
                        // The two WAVE variants return 0 and 1 from pointCount, which is all their
                        // hooks differ in apart from orientation and size.
                        @Override public int pointCount() { return 0; }
                        // Casts to HelitechShape, so the furniture created for WAVE must be one,
                        // then sets horizontal orientation and a size of 100 by 5.08, long along
                        // the first axis.
                        @Override public void onBody(final Furniture furniture) {
                            ((HelitechShape) furniture).setOrientation(HelitechShape.HelitechOrientation.HELITECH_HORIZONTAL);
                            // setSize runs after setOrientation, so the orientation is already
                            // horizontal when the size is applied.
                            furniture.setSize(100, 5.08);
                        }
                    }),
                    new StyleItem(Furniture.Type.WAVE) {
                        // Second crack entry; same writeTo pattern as the horizontal one but with
                        // the "helitech_vcrack" text key.
                        @Override
                        public void writeTo(final ItemWriter writer) {
                            // Only the text key differs from the horizontal variant; the style and
                            // owner writes are the same.
                            writer.writeText("helitech_vcrack", true);
                            writer.writeStyle(style, owner);
                        }
                    }.attach(new LayerHook() {
                        // Count 1 keeps this hook apart from the horizontal crack's count of 0.
                        @Override public int pointCount() { return 1; }
                        // Vertical orientation with the size swapped to 7.62 by 100, so the long
                        // side lies along the second axis, the opposite of the horizontal
                        // variant's 100 by 5.08.
                        @Override public void onBody(final Furniture furniture) {
                            ((HelitechShape) furniture).setOrientation(HelitechShape.HelitechOrientation.HELITECH_VERTICAL);
                            furniture.setSize(7.62, 100);
                        }
                    }),
                    new KeyItem("helitech.tree"),
                    new KeyItem("helitech.shrub"),
                    new KeyItem(ltTlNd.zHRai),
                    new KeyItem("helitech.spa"),
                    new SectionItem(Marker.LinePattern.HELITECH_WR),
                    new SectionItem(Marker.LinePattern.HELITECH_HW_W),
                    new SectionItem(Marker.LinePattern.HELITECH_SPD),
                    new SectionItem(Marker.LinePattern.HELITECH_HW),
                    new SectionItem(Marker.LinePattern.HELITECH_GE),

            };

            // Wraps the HELITECH items; the section items stay last in the provider because they
            // are last in the array.
            final ItemProvider item = new CompositeItemProvider(target, items);
            return item;
        }
    },
    /**
     * Code 3; besides its items this constant is what fromCode returns for any code that matches
     * no constant.
     */
    STRUCTURE(3, 2131887445, false) {
        @Override public ItemProvider createItems(final ViewState viewState, final DataSetTarget target) {

            // Four ShapeItems first, then a stairs tool, several stair and void style items, and
            // finally a resource-management entry.
            final BaseItem[] items = new BaseItem[] {

                    new ShapeItem(ShapeItem.Shape.SQUARE),
                    new ShapeItem(ShapeItem.Shape.L),
                    new ShapeItem(ShapeItem.Shape.U),
                    new ShapeItem(ShapeItem.Shape.T),
                    new PreferenceItem(null, 0) {

                        // Returns a fixed integer; the same value is returned by the EESS drawing
                        // tools and by ANNOTATION's line tool, so these entries share it.
                        @Override public int getIndex() {
                            return 2131231085;
                        }

                        // Label for this tool entry; the PreferenceItem is built with a null first
                        // argument and 0, like most other tool entries here.
                        @Override public int getLabelRes() {
                            return R.string.drawing_stairs;
                        }

                        // Hides the target before switching to WallTracer and relies on the
                        // callback to show it again, so the target stays hidden until WallTracer
                        // calls onFinished; returning true reports the selection as handled.
                        @Override public boolean onSelect(final PlanController controller) {
                            target.setVisible(false);
                            // The anonymous Callback captures the final target parameter, which is
                            // why target must be declared final in createItems.
                            controller.setMode(new WallTracer(new WallTracer.Callback() {
                                @Override public void onFinished() {
                                    target.setVisible(true);
                                }
                            }));
                            return true;
                        }

                        // A tap at x, y starts a ShapeInsertTool at that point; unlike onSelect,
                        // this path leaves the target visible and installs no callback.
                        @Override public boolean onTap(final PlanController controller, final double x, final double y){
                            controller.setMode(new ShapeInsertTool(x, y));
                            return true;
                        }
                    },
                    new StyleItem(Furniture.Type.STAIRS),
                    new StyleItem(Furniture.Type.STAIRS) {
                        // Writes the landing label and passes Furniture.Type.STAIRS explicitly
                        // rather than the inherited style field; here both are STAIRS because of
                        // the constructor argument.
                        @Override
                        public void writeTo(final ItemWriter writer) {
                            // The label comes from a string resource through writeResource,
                            // whereas the WAVE and kitchen variants use writeText with a text key.
                            writer.writeResource(R.string.app_label_stairs_landing);
                            writer.writeStyle(Furniture.Type.STAIRS, owner);
                        }
                    }.attach(new LayerHook() {
                        // Count 1 separates this landing variant from the plain STAIRS entry just
                        // above, which has no hook.
                        @Override public int pointCount() { return 1; }
                        // The cast needs the STAIRS furniture to be a Staircase; the landing is
                        // switched on first, then top 150 and bottom 130 and size 100 by 220 are
                        // set, and refresh and invalidate run last so both see the final values.
                        @Override public void onBody(Furniture furniture) {
                            ((Staircase)furniture).setLanding(true);
                            furniture.setTop(150);
                            furniture.setBottom(130);
                            furniture.setSize(100, 220);
                            furniture.refresh();
                            furniture.invalidate();
                        }
                    }),
                    new StyleItem(Furniture.Type.STAIRS_CIRCLE),
                    new StyleItem(Furniture.Type.LADDER),
                    new StyleItem(Furniture.Type.RECTANGLE_VOID),
                    new StyleItem(Furniture.Type.X),

                    new PreferenceItem(null, 0) {

                        // Returns a different fixed integer from the stairs tool above.
                        @Override public int getIndex() {
                            return 2131230963;
                        }

                        // This entry opens resource management instead of a drawing tool.
                        @Override public int getLabelRes() {
                            return R.string.title_manage_resources;
                        }

                        // Registers the controller with Resources2.strings and returns true; no
                        // tool mode is set and the target's visibility is not touched.
                        @Override public boolean onSelect(final PlanController controller) {
                            Resources2.strings.register(controller);
                            return true;
                        }
                    },

            };

            // Wraps the STRUCTURE items, including both PreferenceItems, in the order they were
            // listed.
            final ItemProvider item = new CompositeItemProvider(target, items);
            return item;
        }
    },
    /**
     * Code 4; eighteen key items in three groups of single, double and triple fittings, four, six
     * and eight entries long.
     */
    GUYMIN_FLURO_SURFACE(4, 2131887434, false) {
        @Override public ItemProvider createItems(final ViewState viewState, final DataSetTarget target) {

            // The blank lines only group the keys; all eighteen entries go into the same flat
            // array in this order.
            final BaseItem[] items = new BaseItem[] {

                    new KeyItem("guymin.surfaceSingleMagnetic0"),
                    new KeyItem("guymin.surfaceSingleMagnetic1"),
                    new KeyItem("guymin.surfaceSingleElectronic0"),
                    new KeyItem("guymin.surfaceSingleElectronic1"),

                    new KeyItem("guymin.surfaceDoubleMagnetic0"),
                    new KeyItem("guymin.surfaceDoubleMagnetic1"),
                    new KeyItem("guymin.surfaceDoubleMagnetic2"),
                    new KeyItem("guymin.surfaceDoubleElectronic0"),
                    new KeyItem("guymin.surfaceDoubleElectronic1"),
                    new KeyItem("guymin.surfaceDoubleElectronic2"),

                    new KeyItem("guymin.surfaceTripleMagnetic0"),
                    new KeyItem("guymin.surfaceTripleMagnetic1"),
                    new KeyItem("guymin.surfaceTripleMagnetic2"),
                    new KeyItem(bJSJdoakwmce.jRpUAJF),
                    new KeyItem("guymin.surfaceTripleElectronic0"),
                    new KeyItem(yxVz.szGaLiqZgIMS),
                    new KeyItem("guymin.surfaceTripleElectronic2"),
                    new KeyItem("guymin.surfaceTripleElectronic3"),
            };

            // Wraps the surface fittings; no hooks or tool entries appear in this category.
            final ItemProvider item = new CompositeItemProvider(target, items);
            return item;
        }
    },
    /**
     * Code 5; twenty-eight key items grouped as single, double, triple and quad fittings of four,
     * six, eight and ten entries.
     */
    GUYMIN_FLURO_RECESSED(5, 2131887433, false) {
        @Override public ItemProvider createItems(final ViewState viewState, final DataSetTarget target) {

            // Each group lists its Magnetic keys before its Electronic keys, and that order
            // carries straight into the provider.
            final BaseItem[] items = new BaseItem[] {

                    new KeyItem("guymin.recessedSingleMagnetic0"),
                    new KeyItem("guymin.recessedSingleMagnetic1"),
                    new KeyItem("guymin.recessedSingleElectronic0"),
                    new KeyItem("guymin.recessedSingleElectronic1"),

                    new KeyItem("guymin.recessedDoubleMagnetic0"),
                    new KeyItem("guymin.recessedDoubleMagnetic1"),
                    new KeyItem("guymin.recessedDoubleMagnetic2"),
                    new KeyItem("guymin.recessedDoubleElectronic0"),
                    new KeyItem("guymin.recessedDoubleElectronic1"),
                    new KeyItem("guymin.recessedDoubleElectronic2"),

                    new KeyItem("guymin.recessedTripleMagnetic0"),
                    new KeyItem("guymin.recessedTripleMagnetic1"),
                    new KeyItem("guymin.recessedTripleMagnetic2"),
                    new KeyItem("guymin.recessedTripleMagnetic3"),
                    new KeyItem("guymin.recessedTripleElectronic0"),
                    new KeyItem("guymin.recessedTripleElectronic1"),
                    new KeyItem("guymin.recessedTripleElectronic2"),
                    new KeyItem("guymin.recessedTripleElectronic3"),

                    new KeyItem("guymin.recessedQuadMagnetic0"),
                    new KeyItem("guymin.recessedQuadMagnetic1"),
                    new KeyItem("guymin.recessedQuadMagnetic2"),
                    new KeyItem("guymin.recessedQuadMagnetic3"),
                    new KeyItem("guymin.recessedQuadMagnetic4"),
                    new KeyItem("guymin.recessedQuadElectronic0"),
                    new KeyItem("guymin.recessedQuadElectronic1"),
                    new KeyItem("guymin.recessedQuadElectronic2"),
                    new KeyItem("guymin.recessedQuadElectronic3"),
                    new KeyItem("guymin.recessedQuadElectronic4"),
            };

            // Wraps the recessed fittings the same way as the surface category.
            final ItemProvider item = new CompositeItemProvider(target, items);
            return item;
        }
    },
    /**
     * Code 6; key items with one DescriptionItem in the DOTTED_FRAME label style between the
     * high-bay and outlet groups.
     */
    GUYMIN_FLURO_OTHER(6, 2131887432, false) {
        @Override public ItemProvider createItems(final ViewState viewState, final DataSetTarget target) {

            // The DescriptionItem is an ordinary array entry, so it takes the sixth position,
            // after four light keys.
            final BaseItem[] items = new BaseItem[] {

                    new KeyItem("guymin.downlight0"),
                    new KeyItem("guymin.downlight1"),

                    new KeyItem("guymin.highbaylight0"),
                    new KeyItem("guymin.highbaylight1"),

                    new DescriptionItem(StyledLabel.Style.DOTTED_FRAME),

                    new KeyItem("guymin.acOutlet0"),
                    new KeyItem("guymin.acOutlet1"),
                    new KeyItem(COgVx.pXCfr),

                    new KeyItem(JZNNDNfRYl.CgwONr),
                    new KeyItem("guymin.sl0"),
                    new KeyItem(bfnpvUhTqxRcs.ngIWm),
                    new KeyItem(rTxSbcxPv.IfmkjrvDlVsVfIt),
                    new KeyItem("guymin.slOut1"),

            };

            // Wraps the remaining fittings in the order listed.
            final ItemProvider item = new CompositeItemProvider(target, items);
            return item;
        }
    },
    /**
     * Code 20 although EESS is the eighth constant, so from here on a constant's code no longer
     * equals its ordinal and lookups have to go through fromCode.
     */
    EESS(20, 2131887429, false) {
        @Override public ItemProvider createItems(final ViewState viewState, final DataSetTarget target) {

            // Eight key items, then a hatched reception area preset, then three drawing tools that
            // differ only in label, line pattern and action mode.
            final BaseItem[] items = new BaseItem[] {

                    new KeyItem("eess.airlocks"),
                    new KeyItem("eess.npu"),
                    new KeyItem("eess.dcu"),
                    new KeyItem("eess.skip"),
                    new KeyItem("eess.arc"),
                    new KeyItem("eess.sym"),
                    new KeyItem("eess.viewingPanel"),
                    new KeyItem("eess.sampleLocations"),
                    new StyleItem(Furniture.Type.RECTANGLE_HATCH) {
                        // Uses the key_reception resource as the entry label while keeping the
                        // RECTANGLE_HATCH style.
                        @Override
                        public void writeTo(final ItemWriter writer) {
                            // The onBody hook below reads the same resource, so the catalog label
                            // and the label on the placed shape agree.
                            writer.writeResource(R.string.key_reception);
                            writer.writeStyle(Furniture.Type.RECTANGLE_HATCH, owner);
                        }
                    }.attach(new LayerHook() {
                        // Count 1, the only hook on a RECTANGLE_HATCH entry in this category.
                        @Override public int pointCount() { return 1; }
                        // Sets the label from Resources2.strings, the size of 120 by 100 and calls
                        // refresh, and only then sets top 299 and bottom 289, a height difference
                        // of 10.
                        @Override public void onBody(final Furniture f) {
                            f.setLabel(Resources2.strings.getString(R.string.key_reception));
                            f.setSize(120, 100);
                            f.refresh();
                            f.setTop(299);
                            f.setBottom(289);
                        }
                    }),
                    new PreferenceItem("symbolsVisible", 0) {
                        @Override public int getIndex() {
                            // Same fixed value as the stairs tool in STRUCTURE and the line tool
                            // in ANNOTATION.
                            return 2131231085;
                        }
                        @Override public int getLabelRes() {
                            return R.string.drawing_transit;
                        }
                        // Hides the target, then enters PolylineConnectAction with the TRANSIT
                        // pattern and DRAWING_TRANSIT mode; the callback shows the target again
                        // when the action finishes.
                        @Override public boolean onSelect(final PlanController controller) {
                            target.setVisible(false);
                            // Besides the callback, the pattern and mode arguments decide which
                            // kind of line this tool draws; the next two entries change only these
                            // two values and the label.
                            controller.setMode(new PolylineConnectAction(new WallTracer.Callback() {
                                @Override public void onFinished() {
                                    target.setVisible(true);
                                }
                            }, Marker.LinePattern.TRANSIT, Action.ActionMode.DRAWING_TRANSIT));
                            return true;
                        }
                    },
                    new PreferenceItem("symbolsVisible", 0) {
                        // Second drawing tool, sharing the fixed index value with the transit
                        // tool.
                        @Override public int getIndex() {
                            return 2131231085;
                        }
                        @Override public int getLabelRes() {
                            return R.string.drawing_polythene;
                        }
                        // Same hide-then-restore sequence as the transit tool, here with the
                        // POLYTHENE pattern and DRAWING_POLYTHENE mode.
                        @Override public boolean onSelect(final PlanController controller) {
                            target.setVisible(false);
                            // If onFinished is never called, the target remains hidden after this
                            // tool ends.
                            controller.setMode(new PolylineConnectAction(new WallTracer.Callback() {
                                @Override public void onFinished() {
                                    target.setVisible(true);
                                }
                            }, Marker.LinePattern.POLYTHENE, Action.ActionMode.DRAWING_POLYTHENE));
                            return true;
                        }
                    },
                    new PreferenceItem("symbolsVisible", 0) {
                        // Third drawing tool, with the same constructor arguments and index value
                        // as the other two.
                        @Override public int getIndex() {
                            return 2131231085;
                        }
                        @Override public int getLabelRes() {
                            return R.string.drawing_ducting;
                        }
                        // Same sequence again with the DUCTING pattern and DRAWING_DUCTING mode.
                        @Override public boolean onSelect(final PlanController controller) {
                            target.setVisible(false);
                            // Each tool gets its own callback instance, but all of them restore
                            // the same target captured from createItems.
                            controller.setMode(new PolylineConnectAction(new WallTracer.Callback() {
                                @Override public void onFinished() {
                                    target.setVisible(true);
                                }
                            }, Marker.LinePattern.DUCTING, Action.ActionMode.DRAWING_DUCTING));
                            return true;
                        }
                    },

            };

            // Wraps the EESS items; the three tools end up last because they are last in the
            // array.
            final ItemProvider item = new CompositeItemProvider(target, items);
            return item;
        }
    },
    /**
     * Code 7 while DOORS is the ninth constant, so looking it up by ordinal gives the wrong
     * constant; for example values()[7] is EESS, whereas fromCode(7) returns DOORS.
     */
    DOORS(7, 2131887428, false) {
        @Override public ItemProvider createItems(final ViewState viewState, final DataSetTarget target) {

            // One DescriptorItem for each of twelve Connector.Kind values, from single door
            // through double pocket.
            final BaseItem[] items = new BaseItem[] {

                    new DescriptorItem(Connector.Kind.DOOR),
                    new DescriptorItem(Connector.Kind.WINDOW),
                    new DescriptorItem(Connector.Kind.HOLE),
                    new DescriptorItem(Connector.Kind.DOUBLE_DOOR),
                    new DescriptorItem(Connector.Kind.GARAGE_DOOR),
                    new DescriptorItem(Connector.Kind.DOUBLE_GARAGE_DOOR),
                    new DescriptorItem(Connector.Kind.SLIDING_DOOR),
                    new DescriptorItem(Connector.Kind.DOUBLE_SLIDING_DOOR),
                    new DescriptorItem(Connector.Kind.FOLDING_DOOR),
                    new DescriptorItem(Connector.Kind.DOUBLE_FOLDING_DOOR),
                    new DescriptorItem(Connector.Kind.POCKET),
                    new DescriptorItem(Connector.Kind.DOUBLE_POCKET),

            };

            // Wraps the door and window descriptors in the order listed.
            final ItemProvider item = new CompositeItemProvider(target, items);
            return item;
        }
    },
    /**
     * Code 8; plain style items alternate with preset variants of the same type, and key items are
     * mixed in.
     */
    GENERAL(8, 2131887435, false) {
        @Override public ItemProvider createItems(final ViewState viewState, final DataSetTarget target) {

            // CLOSET, COAT_HANGER, BOOKCASE, BOX and CYLINDER appear both plain and with a hook,
            // and the BOX pair sits in two separate places in the list.
            final BaseItem[] items = new BaseItem[] {

                    new StyleItem(Furniture.Type.CLOSET),
                    new StyleItem(Furniture.Type.CLOSET).attach(new LayerHook() {
                        // Count 1 marks the preset closet variant next to the plain CLOSET entry.
                        @Override public int pointCount() { return 1; }
                        // The cast needs CLOSET furniture to be a StyledPanel; the preset only
                        // switches it to style index 1.
                        @Override public void onBody(final Furniture f) {
                            ((StyledPanel)f).setStyleIndex(1);
                        }
                    }),
                    new StyleItem(Furniture.Type.COAT_HANGER),
                    new StyleItem(Furniture.Type.COAT_HANGER).attach(new LayerHook() {
                        // Count 1 marks the preset coat hanger next to the plain one.
                        @Override public int pointCount() { return 1; }
                        @Override public void onBody(final Furniture f) {
                            // Resizes to 96 by 36 and then calls refresh, so the refresh sees the
                            // new size.
                            f.setSize(96, 36);
                            f.refresh();
                        }
                    }),
                    new StyleItem(Furniture.Type.BOOKCASE),
                    new StyleItem(Furniture.Type.BOOKCASE) {
                        @Override
                        public void writeTo(final ItemWriter writer) {
                            // Labels this bookcase variant with the category_furniture_bookcase
                            // resource while keeping the BOOKCASE style.
                            writer.writeResource(R.string.category_furniture_bookcase);
                            writer.writeStyle(Furniture.Type.BOOKCASE, owner);
                        }
                    }.attach(new LayerHook() {
                        // Count 1; the OFFICE bookcase variant uses count 2 with a different
                        // preset.
                        @Override public int pointCount() { return 1; }
                        // The cast needs BOOKCASE furniture to be a StairFlight, otherwise it
                        // throws ClassCastException; options are set to true and false, with top
                        // 110 over bottom 0.
                        @Override public void onBody(final Furniture furniture) {
                            ((StairFlight)furniture).setOptions(true, false);
                            furniture.setTop(110);
                            furniture.setBottom(0);
                        }
                    }),
                    new StyleItem(Furniture.Type.BOX) {
                        @Override
                        public void writeTo(final ItemWriter writer) {
                            // The leaflet box label comes from the key_leaflet_box resource, which
                            // onBody also applies to the placed shape.
                            writer.writeResource(R.string.key_leaflet_box);
                            writer.writeStyle(Furniture.Type.BOX, owner);
                        }
                    }.attach(new LayerHook() {
                        @Override public int pointCount() { return 1; }
                        // Sets the label, a size of 150 by 30 and calls refresh, then top 185 and
                        // bottom 180, which leaves a height difference of 5.
                        @Override public void onBody(final Furniture f) {
                            f.setLabel(Resources2.strings.getString(R.string.key_leaflet_box));
                            f.setSize(150, 30);
                            f.refresh();
                            f.setTop(185);
                            f.setBottom(180);
                        }
                    }),
                    new StyleItem(Furniture.Type.RACKS),
                    new KeyItem("general.coatRack"),
                    new StyleItem(Furniture.Type.TABLE),
                    new StyleItem(Furniture.Type.TABLEROUND),
                    new StyleItem(Furniture.Type.TABLE_CORNER),
                    new StyleItem(Furniture.Type.CHAIR),
                    new KeyItem("general.pillow"),
                    new KeyItem("general.plant"),
                    new KeyItem("general.flowerPot"),
                    new StyleItem(Furniture.Type.CLOCK),
                    new StyleItem(Furniture.Type.VENTS),
                    new StyleItem(Furniture.Type.RAILING),
                    new StyleItem(Furniture.Type.LAMP),

                    new KeyItem("general.ceilingfan"),
                    new KeyItem(GrQSrpWLMxzMGW.RAXyA),

                    new StyleItem(Furniture.Type.RADIATOR),
                    new KeyItem("general.rug"),
                    new KeyItem("general.rugOval"),
                    new StyleItem(Furniture.Type.CURTAIN),
                    new KeyItem("general.man"),
                    new KeyItem("general.woman"),
                    new StyleItem(Furniture.Type.STOOL),
                    new StyleItem(Furniture.Type.BOX),
                    new StyleItem(Furniture.Type.TRIANGLE),
                    new StyleItem(Furniture.Type.CYLINDER),
                    new StyleItem(Furniture.Type.CYLINDER) {
                        // The CYLINDER variant gets its own drawing_cylinder label while keeping
                        // the CYLINDER style.
                        @Override
                        public void writeTo(final ItemWriter writer) {
                            writer.writeResource(R.string.drawing_cylinder);
                            writer.writeStyle(Furniture.Type.CYLINDER, owner);
                        }
                    }.attach(new LayerHook() {
                        // Count 1 marks this preset cylinder next to the plain CYLINDER entry.
                        @Override public int pointCount() { return 1; }
                        // The cast needs CYLINDER furniture to be a TubeShape; it is laid
                        // horizontal and sized 100 by 20 before refresh.
                        @Override public void onBody(final Furniture f) {
                            final TubeShape tube = (TubeShape)f;
                            tube.setHorizontal(true);
                            tube.setSize(100, 20);
                            f.refresh();
                            // Top and bottom are set after refresh, 100 and 80, a difference of 20
                            // that equals the size's second value.
                            f.setTop(100);
                            f.setBottom(80);
                        }
                    }),
                    new KeyItem("general.sphere"),

            };

            // Wraps the GENERAL items, ending with the sphere key.
            final ItemProvider item = new CompositeItemProvider(target, items);
            return item;
        }
    },

    // ------------------------------------------------------------------
    // Living room furniture category
    // ------------------------------------------------------------------
    LIVING(9, 2131887440, false) {
        // Code 9; three sofa entries and three TV entries built as a plain item plus two preset
        // variants each.
        @Override public ItemProvider createItems(final ViewState viewState, final DataSetTarget target) {

            // Shows that attach works on KeyItem as well as StyleItem: the "general.tv" key
            // appears three times with different hooks.
            final BaseItem[] items = new BaseItem[] {

                    new StyleItem(Furniture.Type.SOFA),
                    new StyleItem(Furniture.Type.SOFA).attach(new LayerHook() {
                        // Count 1 resizes the sofa to 250 by 140; the plain SOFA above keeps its
                        // default size.
                        @Override public int pointCount() { return 1; }
                        @Override public void onBody(final Furniture furniture) {
                            furniture.setSize(250, 140);
                            furniture.refresh();
                        }
                    }),
                    new StyleItem(Furniture.Type.SOFA).attach(new LayerHook() {
                        // Count 2 resizes it to a square 250 by 250.
                        @Override public int pointCount() { return 2; }
                        @Override public void onBody(final Furniture furniture) {
                            furniture.setSize(250, 250);
                            furniture.refresh();
                        }
                    }),
                    new KeyItem("living.armchair"),
                    new KeyItem(nRvNCC.cbzAMlszYXhtCUM),
                    new KeyItem("living.chairModern"),
                    new StyleItem(Furniture.Type.FIREPLACE),
                    new KeyItem("general.tv"),
                    new KeyItem("general.tv").attach(new LayerHook() {
                        // Count 1 gives a TV of 100 by 8, refreshed after resizing.
                        @Override public int pointCount() { return 1; }
                        @Override public void onBody(final Furniture furniture) {
                            furniture.setSize(100,8);
                            furniture.refresh();
                        }
                    }),
                    new KeyItem("general.tv").attach(new LayerHook() {
                        // Count 2 gives a TV of 65 by 45.
                        @Override public int pointCount() { return 2; }
                        @Override public void onBody(final Furniture furniture) {
                            furniture.setSize(65,45);
                            furniture.refresh();
                        }
                    }),
                    new KeyItem("living.stereo"),
                    new KeyItem("living.speaker"),
                    new StyleItem(Furniture.Type.BILLIARD),
            };

            // Wraps the living room items.
            final ItemProvider item = new CompositeItemProvider(target, items);

            return item;
        }
    },

    // ------------------------------------------------------------------
    // Bedroom furniture category
    // ------------------------------------------------------------------
    BEDROOM(10, 2131887427, false) {
        // Code 10; the smallest category, with one style item and two key items.
        @Override public ItemProvider createItems(final ViewState viewState, final DataSetTarget target) {

            final BaseItem[] items = new BaseItem[] {

                    new StyleItem(Furniture.Type.BED),
                    new KeyItem("bedroom.bunkbed"),
                    new KeyItem("bedroom.crib"),
            };

            // Wraps the three bedroom items.
            final ItemProvider item = new CompositeItemProvider(target, items);


            return item;
        }
    },

    // ------------------------------------------------------------------
    // Kitchen furniture category
    // ------------------------------------------------------------------
    KITCHEN(11, 2131887439, false) {
        // Code 11; cabinet and corner cabinet entries each come as a plain item plus preset
        // variants that change the front style, the heights or both.
        @Override public ItemProvider createItems(final ViewState viewState, final DataSetTarget target) {

            // Variants of the same type are told apart by pointCount values running from 1 to 3.
            final BaseItem[] items = new BaseItem[] {

                    new StyleItem(Furniture.Type.CABINET),
                    new StyleItem(Furniture.Type.CABINET) {
                        @Override
                        public void writeTo(final ItemWriter writer) {
                            // Labels the lower cabinet with the "kitchen.cabinet_lower" text key.
                            writer.writeText("kitchen.cabinet_lower", true);
                            writer.writeStyle(Furniture.Type.CABINET, owner);
                        }
                    }.attach(new LayerHook() {
                        // Count 1: the lower cabinet preset.
                        @Override public int pointCount() { return 1; }
                        @Override public void onBody(final Furniture furniture) {
                            // Top 85 over bottom 0 with a size of 90 by 60, followed by refresh
                            // and invalidate.
                            furniture.setTop(85);
                            furniture.setBottom(0);
                            furniture.setSize(90, 60);
                            furniture.refresh();
                            furniture.invalidate();
                        }
                    }),
                    new StyleItem(Furniture.Type.CABINET) {
                        @Override
                        public void writeTo(final ItemWriter writer) {
                            writer.writeText("kitchen.cabinetHalf", true);
                            writer.writeStyle(Furniture.Type.CABINET, owner);
                        }
                    }.attach(new LayerHook() {
                        // Count 2: the half cabinet, which changes the front and size but sets no
                        // top or bottom.
                        @Override public int pointCount() { return 2; }
                        @Override public void onBody(final Furniture furniture) {
                            ((Cabinet)furniture).setFrontStyle(1);
                            // The cast just before this needs CABINET furniture to be a Cabinet;
                            // front style 1 is applied before resizing to 45 by 31.
                            furniture.setSize(45, 31);
                            furniture.refresh();
                            furniture.invalidate();
                        }
                    }),
                    new StyleItem(Furniture.Type.CABINET) {
                        @Override
                        public void writeTo(final ItemWriter writer) {
                            // Text key for the combined half and lower variant.
                            writer.writeText("kitchen.cabinetHalf_lower", true);
                            writer.writeStyle(Furniture.Type.CABINET, owner);
                        }
                    }.attach(new LayerHook() {
                        // Count 3 merges the two earlier presets: front style 1 from the half
                        // cabinet and the top 85, bottom 0 heights from the lower one.
                        @Override public int pointCount() { return 3; }
                        @Override public void onBody(final Furniture furniture) {
                            ((Cabinet)furniture).setFrontStyle(1);
                            furniture.setTop(85);
                            furniture.setBottom(0);
                            // Width 45 as for the half cabinet, but depth 60 as for the lower
                            // cabinet instead of 31.
                            furniture.setSize(45, 60);
                            furniture.refresh();
                            furniture.invalidate();
                        }
                    }),
                    new StyleItem(Furniture.Type.CORNER_CABINET),
                    new StyleItem(Furniture.Type.CORNER_CABINET) {
                        @Override
                        public void writeTo(final ItemWriter writer) {
                            // Text key for the lower corner cabinet; the style-1 lower variant
                            // further down uses the same key.
                            writer.writeText("kitchen.cornerCabinet_lower", true);
                            writer.writeStyle(Furniture.Type.CORNER_CABINET, owner);
                        }
                    }.attach(new LayerHook() {
                        // Count 1: lower corner cabinet.
                        @Override public int pointCount() { return 1; }
                        @Override public void onBody(final Furniture furniture) {
                            // Casts to DoorFront, so CORNER_CABINET furniture must be one; it gets
                            // top 85 over bottom 0 and a size of 90 by 90.
                            final DoorFront corner = (DoorFront)furniture;
                            corner.setTop(85f);
                            corner.setBottom(0f);
                            corner.setSize(90, 90);
                            // Moves point 0 to 60, 60 after the resize, so the point is placed
                            // within the final 90 by 90 bounds before refresh.
                            corner.movePoint(0, 60, 60);
                            corner.refresh();
                            corner.invalidate();
                        }
                    }),
                    new StyleItem(Furniture.Type.CORNER_CABINET).attach(new LayerHook() {
                        // Count 2 only switches the corner cabinet to style 1, keeping the default
                        // heights and size.
                        @Override public int pointCount() { return 2; }
                        @Override public void onBody(final Furniture furniture) {
                            ((DoorFront)furniture).setStyle(1);
                        }
                    }),
                    new StyleItem(Furniture.Type.CORNER_CABINET) {
                        @Override
                        public void writeTo(final ItemWriter writer) {
                            // Carries the same label key as the count-1 variant; only the style
                            // set in the hook below tells these two entries apart.
                            writer.writeText("kitchen.cornerCabinet_lower", true);
                            writer.writeStyle(Furniture.Type.CORNER_CABINET, owner);
                        }
                    }.attach(new LayerHook() {
                        // Count 3 combines style 1 with the lower corner preset of top 85, bottom
                        // 0, size 90 by 90 and point 0 at 60, 60.
                        @Override public int pointCount() { return 3; }
                        @Override public void onBody(final Furniture furniture) {
                            final DoorFront corner = (DoorFront)furniture;
                            corner.setStyle(1);
                            corner.setTop(85);
                            corner.setBottom(0);
                            corner.setSize(90, 90);
                            corner.movePoint(0, 60, 60);
                            corner.refresh();
                            corner.invalidate();
                        }
                    }),
                    new StyleItem(Furniture.Type.STOWE),
                    new KeyItem("general.owen"),
                    new StyleItem(Furniture.Type.DISHWASHER),
                    new KeyItem("general.microwave"),
                    new KeyItem("kitchen.coffeeMachine"),
                    new KeyItem("kitchen.kettle"),
                    new KeyItem("kitchen.hood"),
                    new StyleItem(Furniture.Type.FRIDGE),
                    new StyleItem(Furniture.Type.SINK),
                    new StyleItem(Furniture.Type.SINK_DOUBLE),
            };

            // Wraps the kitchen items, ending with the two sink styles.
            final ItemProvider item = new CompositeItemProvider(target, items);

            return item;
        }
    },

    // ------------------------------------------------------------------
    // Bathroom furniture category
    // ------------------------------------------------------------------
    BATHROOM(12, 2131887426, false) {
        // Code 12; style items and key items, with two keys rotated in advance.
        @Override public ItemProvider createItems(final ViewState viewState, final DataSetTarget target) {

            // Both rotated entries use hooks with a pointCount of 0.
            final BaseItem[] items = new BaseItem[] {
                    new StyleItem(Furniture.Type.TUB),
                    new StyleItem(Furniture.Type.CORNERTUB),
                    new StyleItem(Furniture.Type.SHOWER),
                    new StyleItem(Furniture.Type.JACUZZI),
                    new StyleItem(Furniture.Type.SHOWER_RECT),
                    new StyleItem(Furniture.Type.SHOWER_ARC),
                    new StyleItem(Furniture.Type.SHOWER_CORNER),
                    new KeyItem("bathroom.showerSystem"),
                    new StyleItem(Furniture.Type.TOILET),
                    new KeyItem("bathroom.wc").attach(new LayerHook() {
                        // Hook for the "bathroom.wc" key; it only sets the rotation.
                        @Override public int pointCount() { return 0; }
                        @Override public void onBody(final Furniture furniture) {
                            // Math.PI radians turns the placed item by half a turn.
                            furniture.setAngle(Math.PI);
                        }
                    }),
                    new KeyItem(wgUSzbbros.BOtXLhLsEJknCU).attach(new LayerHook() {
                        // Second rotated key; besides the half turn it sets reversedY.
                        @Override public int pointCount() { return 0; }
                        @Override public void onBody(final Furniture furniture) {
                            // The angle is set first and the reversal second; both are applied
                            // before the item is used.
                            furniture.setAngle(Math.PI);
                            furniture.setReversedY(true);
                        }
                    }),
                    new KeyItem("bathroom.brush"),
                    new StyleItem(Furniture.Type.URINAL),
                    new KeyItem("general.bidet"),
                    new KeyItem("bathroom.bidetShower"),
                    new StyleItem(Furniture.Type.HANDBASIN),
                    new KeyItem("bathroom.rectBasin"),
                    new KeyItem("bathroom.cornerBasin"),
                    new StyleItem(Furniture.Type.BATHROOM_RADIATOR),
                    new KeyItem("bathroom.mirror"),
                    new KeyItem("bathroom.tp"),
                    new StyleItem(Furniture.Type.LAUNDRY),
                    new KeyItem("bathroom.dryer"),
                    new KeyItem("electrical_gb.water_heater"),
                    new KeyItem("general.drain"),
             };

            // Wraps the bathroom items.
            final ItemProvider item = new CompositeItemProvider(target, items);

            return item;
        }
    },

    // ------------------------------------------------------------------
    // Office furniture category
    // ------------------------------------------------------------------
    OFFICE(13, 2131887441, false) {
        // Code 13; a bookcase preset sits among style and key items for office equipment.
        @Override public ItemProvider createItems(final ViewState viewState, final DataSetTarget target) {

            final BaseItem[] items = new BaseItem[] {
                    new StyleItem(Furniture.Type.OFFICE_DESK),
                    new KeyItem("office.lamp"),
                    new StyleItem(Furniture.Type.BOOKCASE) {
                        // The label comes from the key_office_bookcase resource, and the style is
                        // still BOOKCASE.
                        @Override
                        public void writeTo(final ItemWriter writer) {
                            writer.writeResource(R.string.key_office_bookcase);
                            writer.writeStyle(Furniture.Type.BOOKCASE, owner);
                        }
                    }.attach(new LayerHook() {
                        // Count 2, unlike the GENERAL bookcase variant's 1.
                        @Override public int pointCount() { return 2; }
                        // Needs StairFlight like the GENERAL variant but sets the options to true
                        // and true, with a size of 45 by 60 and top 55 over bottom 0.
                        @Override public void onBody(final Furniture furniture) {
                            ((StairFlight)furniture).setOptions(true, true);
                            furniture.setSize(45, 60);
                            furniture.setTop(55f);
                            furniture.setBottom(0f);
                        }
                    }),
                    new StyleItem(Furniture.Type.OFFICE_CHAIR),
                    new StyleItem(Furniture.Type.OFFICE_MONITOR),
                    new KeyItem("office.laptop"),
                    new KeyItem("office.computer"),
                    new KeyItem("office.keyboard"),
                    new KeyItem("office.mouse"),
                    new KeyItem("office.printer"),
                    new KeyItem("office.waterDispenser"),
                    new KeyItem(COgVx.VQrIOM),
            };

            // Wraps the office items.
            final ItemProvider item = new CompositeItemProvider(target, items);

            return item;
        }
    },

    // ------------------------------------------------------------------
    // Outdoor furniture category
    // ------------------------------------------------------------------
    OUTDOOR(14, 2131887443, false) {
        // Code 14; key items for vehicles and plants, plus one PERGOLA style item.
        @Override public ItemProvider createItems(final ViewState viewState, final DataSetTarget target) {

            final BaseItem[] items = new BaseItem[] {

                    new KeyItem("outdoor.sedan"),
                    new KeyItem("outdoor.suv"),
                    new KeyItem("outdoor.pickup"),
                    new KeyItem("outdoor.motorbike"),
                    new KeyItem("outdoor.tricyclePush"),
                    new KeyItem("outdoor.treeBig"),
                    new KeyItem("outdoor.treeMed"),
                    new KeyItem("outdoor.treeSmall"),
                    new KeyItem("outdoor.palmTree"),
                    new KeyItem("outdoor.thuja"),
                    new KeyItem("outdoor.grassHigh"),
                    new StyleItem(Furniture.Type.PERGOLA),
                    new KeyItem("outdoor.jacuzzi"),
                    new KeyItem("outdoor.swingChair"),
                    new KeyItem("outdoor.shade"),
            };

            // Wraps the outdoor items.
            final ItemProvider item = new CompositeItemProvider(target, items);

            return item;
        }
    },

    // ------------------------------------------------------------------
    // Electrical furniture category
    // ------------------------------------------------------------------
    ELECTRICAL(15, 2131887430, false) {
        // Code 15; only key items, grouped by lights, sockets, communication and sensors,
        // detectors, a push button and switches.
        @Override public ItemProvider createItems(final ViewState viewState, final DataSetTarget target) {

            final BaseItem[] items = new BaseItem[] {

                    new KeyItem("electrical.ceilingLight"),
                    new KeyItem("electrical.fluorescentLight"),
                    new KeyItem("electrical.lighting"),
                    new KeyItem("electrical_gb.walllight"),
                    new KeyItem("electrical_gb.floodlightpir"),

                    new KeyItem("electrical_gb.singlesocket"),
                    new KeyItem("electrical_gb.doublesocket"),
                    new KeyItem("electrical.singleReceptacle"),
                    new KeyItem("electrical.doubleReceptacle"),
                    new KeyItem("electrical.4plexReceptacle"),
                    new KeyItem("electrical.240vReceptacle"),
                    new KeyItem("electrical_pl.230V"),
                    new KeyItem("electrical_pl.3phase"),

                    new KeyItem("electrical.telephone"),
                    new KeyItem("electrical_pl.videophone"),
                    new KeyItem("electrical_pl.alarmpanel"),
                    new KeyItem("electrical_pl.camera"),
                    new KeyItem("electrical_pl.ceilingmotionsensor"),
                    new KeyItem("electrical_pl.motionsensor"),

                    new KeyItem("electrical.smokeDetector"),
                    new KeyItem("electrical_gb.smokedetector"),

                    new KeyItem("electrical.pushButton"),

                    new KeyItem("electrical.switch"),
                    new KeyItem("electrical.2waySwitch"),
                    new KeyItem("electrical.3waySwitch"),
                    new KeyItem("electrical.4waySwitch"),
                    new KeyItem("electrical.dimmerSwitch"),
                    new KeyItem("electrical_gb.1wayswitch"),
                    new KeyItem("electrical_gb.pullcordwitch"),
                    new KeyItem("electrical_gb.2wayswitch"),
                    new KeyItem("electrical_gb.intermediateswitch"),
            };

            // Wraps the electrical keys in the order listed.
            final ItemProvider item = new CompositeItemProvider(target, items);

            return item;
        }
    },

    // ------------------------------------------------------------------
    // Fire safety symbols category
    // ------------------------------------------------------------------
    FIRE(16, 2131887431, false) {
        // Code 16; a FIRE_EXIT style item followed by key items.
        @Override public ItemProvider createItems(final ViewState viewState, final DataSetTarget target) {

            final BaseItem[] items = new BaseItem[] {

                    new StyleItem(Furniture.Type.FIRE_EXIT),
                    new KeyItem("fire.epwap"),
                    new KeyItem("fire.ecppqs"),
                    new KeyItem("fire.ecdco2"),
                    new KeyItem("fire.epabc"),

                    new KeyItem("fire.pfa"),

                    new KeyItem("fire.sns"),
                    new KeyItem("fire.so"),

                    new KeyItem("fire.poel2x8w"),
                    new KeyItem("fire.im2x100w"),

                    new KeyItem(NNujbpGFMOmviq.BgBExMCUhPcJ),
                    new KeyItem("fire.battery"),
                    new KeyItem("fire.ao"),
                    new KeyItem("fire.ph"),
                    new KeyItem("fire.hp"),
                    new KeyItem(COgVx.xlqzjs),
                    new KeyItem("fire.cm"),
                    new KeyItem("fire.fdp60"),
                    new KeyItem("fire.fab"),
            };

            // Wraps the fire items.
            final ItemProvider item = new CompositeItemProvider(target, items);

            return item;
        }
    },

    // ------------------------------------------------------------------
    // Annotation / drawing tools category
    // ------------------------------------------------------------------
    ANNOTATION(17, 2131887425, true) {
        // Code 17 with the expanded flag set; a list is used instead of a fixed array because
        // which items appear, and where, depends on viewState.isEnabled().
        @Override public ItemProvider createItems(final ViewState viewState, final DataSetTarget target) {

            // Growable list that is turned into an array only at the end, once every conditional
            // add has run.
            final List<BaseItem> items = new ArrayList<>();
            // When enabled, the plain numbered circle and two polygon tools come first; when
            // disabled, the list opens with the three DescriptionItems and a relabelled numbered
            // circle follows them, so either way exactly one numbered circle is present.
            if (viewState.isEnabled()) {
                items.add(new StyleItem(Furniture.Type.NUMBERED_CIRCLE));

                // Tool items to automatically enter polygon drawing mode
                items.add(new PreferenceItem(null, 0) {
                    // Both polygon tools return different fixed integers here.
                    @Override public int getIndex() {
                        return 2131230969;
                    }
                    @Override public int getLabelRes() {
                        return R.string.drawing_room_cross;
                    }
                    // Hides the target and starts a PolygonTool with false as its first argument;
                    // the callback shows the target again when drawing finishes.
                    @Override public boolean onSelect(final PlanController controller) {
                        target.setVisible(false);
                        controller.setMode(new PolygonTool(false, new WallTracer.Callback() {
                            @Override public void onFinished() {
                                target.setVisible(true);
                            }
                        }));
                        return true;
                    }
                });
                items.add(new PreferenceItem(null, 0) {
                    @Override public int getIndex() {
                        return 2131230968;
                    }
                    @Override public int getLabelRes() {
                        return R.string.drawing_room_cross_h;
                    }
                    // Same as the previous tool except for the true argument passed to PolygonTool
                    // and the label.
                    @Override public boolean onSelect(final PlanController controller) {
                        target.setVisible(false);
                        controller.setMode(new PolygonTool(true, new WallTracer.Callback() {
                            @Override public void onFinished() {
                                target.setVisible(true);
                            }
                        }));
                        return true;
                    }
                });
            }

            // These three label styles are added unconditionally, so their position depends on
            // whether the enabled block above added three items first.
            items.add(new DescriptionItem(StyledLabel.Style.TRANSPARENT));
            items.add(new DescriptionItem(StyledLabel.Style.FRAME));
            items.add(new DescriptionItem(StyledLabel.Style.HANDLE));

            // Runs only when the enabled block above was skipped, so the two NUMBERED_CIRCLE
            // entries never appear together.
            if (!viewState.isEnabled()) {
                items.add(new StyleItem(Furniture.Type.NUMBERED_CIRCLE) {
                    @Override
                    public void writeTo(final ItemWriter writer) {
                        // The generic text key replaces the default label while the inherited
                        // style and owner are still written.
                        writer.writeText("numberedCircle_generic", true);
                        writer.writeStyle(style, owner);
                    }
                });
            }

            // Two DimensionItems follow, first with false and then with true.
            items.add(new DimensionItem(false));

            items.add(new DimensionItem(true));

            items.add(new StyleItem(Furniture.Type.RADIAL));
            items.add(new KeyItem("general.northArrow"));

            // Scale bar entry whose hook presets the placed furniture in onBody and also overrides
            // isVisible.
            items.add(new StyleItem(Furniture.Type.SCALE_BAR).attach(new LayerHook() {
                @Override public int pointCount() { return 0; }
                // Sets point 1 to 0, then chooses the size from AppSettings.layoutMode.imperial as
                // read at this moment: 457.2 by 20 when it is true, otherwise 500 by 20.
                @Override public void onBody(final Furniture furniture) {
                    furniture.setPoint(1, 0);
                    if (AppSettings.layoutMode.imperial) {
                        furniture.setSize(457.2, 20);
                    } else {
                        furniture.setSize(500, 20);
                    }
                }

                // Casts to Shelf and reconfigures it each time it is called: count 2, point 1 at
                // 0, and style and size taken from the current layout mode.
                @Override public boolean isVisible(final Furniture furniture) {
                    final Shelf six = (Shelf) furniture;
                    six.setCount(2);
                    six.setPoint(1, 0);
                    // The imperial branch pairs FEET with 60.96 by 25, the other branch METERS
                    // with 100 by 30, so changing the setting affects the next call.
                    if (AppSettings.layoutMode.imperial) {
                        six.setStyle(Project.LayoutMode.FEET);
                        six.setSize(60.96, 25);
                    } else {
                        six.setStyle(Project.LayoutMode.METERS);
                        six.setSize(100, 30);
                    }
                    furniture.invalidate();
                    // After invalidating, the method returns false in both branches.
                    return false;
                }
            }));

            // Layer styles items
            items.add(new LayerItem(Marker.LineStyle.SOLID));
            // The LayerItems with the different Marker.LineStyle values are added one after
            // another, with the free line tool placed after DASH_DOT.
            items.add(new LayerItem(Marker.LineStyle.DASHED));
            items.add(new LayerItem(Marker.LineStyle.DOTTED));
            items.add(new LayerItem(Marker.LineStyle.DASH_DOT));
            // Line tool that shares the fixed index value with the EESS drawing tools.
            items.add(new PreferenceItem(null, 0) {
                @Override public int getIndex() {
                    return 2131231085;
                }
                @Override public int getLabelRes() {
                    return R.string.key_line;
                }
                // Hides the target and starts PolylineConnectAction with only a callback, without
                // the pattern and mode arguments that the EESS tools pass.
                @Override public boolean onSelect(final PlanController controller) {
                    target.setVisible(false);
                    controller.setMode(new PolylineConnectAction(new WallTracer.Callback() {
                        @Override public void onFinished() {
                            target.setVisible(true);
                        }
                    }));
                    return true;
                }
            });
            // The two remaining line styles and the curve item close the list.
            items.add(new LayerItem(Marker.LineStyle.ARROW));
            items.add(new LayerItem(Marker.LineStyle.DOUBLE_DASH));
            items.add(new CurveShapeItem());

            // toArray with an array already of the list's size fills that array directly, and the
            // result goes to the same CompositeItemProvider as in the array-based categories.
            final ItemProvider item = new CompositeItemProvider(target, items.toArray(new BaseItem[items.size()]));
            return item;
        }
    },

    // ------------------------------------------------------------------
    // Utility / plan editing tools category
    // ------------------------------------------------------------------
    TOOLS(18, 2131887446, true) {
        // Code 18 with the expanded flag set; every entry is a PreferenceItem that switches the
        // controller into a tool.
        @Override public ItemProvider createItems(final ViewState viewState, final DataSetTarget target) {

            // Four tools are always added; a fifth depends on viewState.isVisible().
            final List<BaseItem> items = new ArrayList<>();
            // None of the tools in this category hide the target, so they need no finish callback.
            items.add(new PreferenceItem(null, 0) {
                @Override public int getIndex() {
                    return 2131230871;
                }

                @Override public int getLabelRes() {
                    return R.string.title_furniture_properties;
                }

                @Override public boolean onSelect(final PlanController controller) {
                    // Puts the controller into InfoTool mode and reports the selection as handled.
                    controller.setMode(new InfoTool());
                    return true;
                }
            });
            items.add(new PreferenceItem(null, 0) {
                @Override public int getIndex() {
                    return 2131230972;
                }

                @Override public int getLabelRes() {
                    return R.string.title_menu_closest;
                }

                @Override public boolean onSelect(final PlanController controller) {
                    // Switches to NearestObjectAction; like the other tools here it just sets the
                    // mode and returns true.
                    controller.setMode(new NearestObjectAction());
                    return true;
                }
            });
            items.add(new PreferenceItem(null, 0) {
                @Override public int getIndex() {
                    return 2131231073;
                }

                @Override public int getLabelRes() {
                    return R.string.title_menu_furniture;
                }

                @Override public boolean onSelect(final PlanController controller) {
                    // NameFilterAction is created with null, true and null.
                    controller.setMode(new NameFilterAction(null, true, null));
                    return true;
                }
            });
            items.add(new PreferenceItem(null, 0) {
                @Override public int getIndex() {
                    return 2131230906;
                }

                @Override public int getLabelRes() {
                    return R.string.title_furniture_delete_unmarked;
                }

                @Override public boolean onSelect(final PlanController controller) {
                    // Switches to DeleteUnselectedAction.
                    controller.setMode(new DeleteUnselectedAction());
                    return true;
                }
            });
            // With isVisible false the heatmap radius tool is left out and the category holds four
            // entries; with it true there are five, the heatmap tool last.
            if (viewState.isVisible()) {
                items.add(new PreferenceItem(null, 0) {
                    @Override public int getIndex() {
                        return 2131230843;
                    }
                    @Override public int getLabelRes() {
                        return R.string.title_action_heatmap_radius;
                    }
                    @Override public boolean onSelect(final PlanController controller) {
                        // Switches to HeatmapRadiusAction.
                        controller.setMode(new HeatmapRadiusAction());
                        return true;
                    }
                });
            }

            // Builds and returns the provider in one step instead of through a local variable.
            return new CompositeItemProvider(target, items.toArray(new BaseItem[items.size()]));
        }
    },

    // ------------------------------------------------------------------
    // User library category
    // ------------------------------------------------------------------
    USERLIB(19, 2131887447, false) {
        // Code 19; the only category that does not build a new CompositeItemProvider.
        @Override public ItemProvider createItems(final ViewState viewState, final DataSetTarget target) {
            // Loads the user library against the current target on every call, before the shared
            // instance is handed out.
            Resources2.userLibrary.load(target);
            // Returns the single shared Resources2.userLibrary, so repeated calls give back the
            // same object, reloaded for whichever target was passed last.
            return Resources2.userLibrary;
        }
    };

    // -----------------------------------------------------------------------
    // Enum fields and static factory
    // -----------------------------------------------------------------------

// The code constant
    public final int code;

    /**
     * Each constant passes a different literal value here; only the enum constructor sets it.
     */
    public final int nameResId;

    /**
     * Set true only for ANNOTATION and TOOLS; every other constant passes false.
     */
    public final boolean expanded;

    /**
     * Enum constructors are implicitly private, so only the constants above can supply these three
     * values.
     */
    FurnitureCategory(final int code, final int nameResId, final boolean expanded) {
        this.code = code;
        this.nameResId = nameResId;
        this.expanded = expanded;
    }

    /**
     * Scans values() in declaration order and returns the first constant whose code matches;
     * because codes and ordinals differ from EESS on, this is the way to map a stored code back.
     */
    public static FurnitureCategory fromCode(final int code) {
        for (final FurnitureCategory c : values()) {
            // The codes 0 to 20 are unique among the constants, so declaration order does not
            // change which constant matches; for example 20 gives EESS and 8 gives GENERAL.
            if (c.code == code) return c;
        }
        // Any code without a match, such as 99 or a negative value, falls back to STRUCTURE, so
        // callers never receive null.
        return FurnitureCategory.STRUCTURE;
    }

    /**
     * Creates the item provider for this category.
     * @param viewState state that decides which optional items are added
     * @param target target the items are shown for
     * @return item provider to show
     */
    public abstract ItemProvider createItems(final ViewState viewState, final DataSetTarget target);

}
