/*
 * Builds and applies property-editor rows for plan items: levels, rooms, room edges, walls kept in
 * a room's pillars list, doors and windows, furniture, labels and the project itself. A static
 * factory captures one item and returns an instance whose RowBuilder fills a list of Widget rows
 * from that item's current values. handleSelection then passes that list, the item kind, its id, a
 * hint and style flags to PlanController.addFromList. An instance made by the public constructor
 * has no builder and holds edited rows instead. For such an instance, handleSelection finds the
 * item by kind and id in the Project and writes each row back by its title. Several values are
 * shown negated or inverted and flipped back on apply, so the build and apply sides must change
 * together.
 */
package app.tools;

import app.action.Action;

import strings.pages.PageStrings;

import strings.steps.StepStrings;

import annotation.PlanCanvas;

import app.collision.Connector;
import app.collision.Level;
import app.collision.PointUtil;
import app.collision.Project;
import app.collision.Room;
import app.collision.Selectable;
import app.collision.Shape;
import app.collision.Wall;
import app.collision.Wall2;
import app.collision.XmlNode;

import app.dimension.Dimension;

import app.form.Binder2;
import app.form.Formula;
import app.form.PropertyType;
import app.form.Widget;

import app.furniture.Furniture;
import app.furniture.NumberedLabel;

import app.label.PlanUtils;
import app.label.StyledLabel;

import app.math.MathUtil;
import app.math.PurchaseManager;
import app.math.StringUtils;

import com.google.android.material.behavior.kkx.doTFNMhbOX;
import com.ml.planik.android.activity.collision.rows.RowStrings;

import strings.formats.FormatStrings;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class ItemProperties extends BaseTool {
    /**
     * Present only in display mode. It is null for instances from the public constructor, and that
     * null selects the apply path in handleSelection.
     */
    private final RowBuilder builder;
    /**
     * Holds the code of the Binder2.PageKind given at construction. It is GENERIC unless
     * ofFurniture picks MEASUREMENT_POINT, and it is passed to addFromList unchanged.
     */
    private final int styleFlags;
    /**
     * Id of the edited item. The apply path matches it against getId() of rooms, edges, walls,
     * connectors and furniture, or passes it to findLevel and findItemById.
     */
    private final int targetId;
    /**
     * Zero only for apply-mode instances, since every factory passes a nonzero value.
     * acceptsAction returns true exactly when it is zero.
     */
    private final int hint;
    /**
     * Selects the branch in handleSelection. The apply path compares it with literals such as
     * "project", "level" and "room", and isSelectable tests it for "level".
     */
    private final String kind;
    /**
     * Edited Widget rows read by the apply path. It is null in display mode, where fresh rows come
     * from the builder instead.
     */
    private final ArrayList rows;

    // Builds the property rows shown for an item; when absent, the rows are applied instead
    private interface RowBuilder {
        ArrayList build(ArrayList arrayList);
    }

    /**
     * Display-mode constructor that defaults the page kind to GENERIC.
     */
    private ItemProperties(RowBuilder builder, ArrayList rows, String kind, int targetId, int hint) {
        this(builder, rows, kind, targetId, hint, Binder2.PageKind.GENERIC);
    }

    /**
     * Only the page kind's code is kept, not the enum value itself.
     */
    private ItemProperties(RowBuilder rowBuilder, ArrayList rows, String str, int i, int i2, Binder2.PageKind pageKind) {
        this.builder = rowBuilder;
        this.rows = rows;
        this.kind = str;
        this.targetId = i;
        this.hint = i2;
        this.styleFlags = pageKind.code;
    }

    /**
     * Apply-mode constructor. With no builder and a zero hint, handleSelection writes the given
     * rows into the item named by str and i, and acceptsAction returns true.
     */
    public ItemProperties(ArrayList arrayList, String str, int i) {
        this(null, arrayList, str, i, 0);
    }

    /**
     * Label rows hold a single BOOL "fill" widget seeded from isFillEnabled. The "label" apply
     * branch reads only that title back.
     */
    public static ItemProperties ofLabel(final StyledLabel styledLabel) {
        return new ItemProperties(new RowBuilder() {
            @Override
            public ArrayList build(ArrayList arrayList) {
                arrayList.add(new Widget(PropertyType.BOOL, "fill", Boolean.valueOf(styledLabel.isFillEnabled()), 2131887155, 2131887156, new Formula.Identity()));
                return arrayList;
            }
        }, null, "label", styledLabel.getId(), 2131887150);
    }

    /**
     * Returns null for hidden furniture, so callers must handle a null result. Two flags, computed
     * once here, decide which rows appear. getWidth() > getDepth() enables "top", and together
     * with the second flag also "bottom". getMaxHeight() > getMinHeight() enables "height".
     */
    public static ItemProperties ofFurniture(final Furniture furniture) {
        if (furniture.isHidden()) {
            return null;
        }
        // NumberedLabel furniture gets the MEASUREMENT_POINT page kind; all other furniture gets
        // GENERIC.
        Binder2.PageKind pageKind = furniture instanceof NumberedLabel ? Binder2.PageKind.MEASUREMENT_POINT : Binder2.PageKind.GENERIC;
        final boolean widthExceedsDepth = furniture.getWidth() > furniture.getDepth();
        final boolean lengthExceedsBreadth = furniture.getMaxHeight() > furniture.getMinHeight();
        return new ItemProperties(new RowBuilder() {
            @Override
            public ArrayList build(ArrayList arrayList) {
                if (widthExceedsDepth) {
                    // When both flags hold, top, bottom and height all use a BoundedStep over the
                    // level height, linked through the "top", "height" and "bottom" titles. When
                    // only one flag holds, its row falls back to a plain NumericRange, for example
                    // top limited to -3000..3000.
                    arrayList.add(new Widget(PropertyType.LENGTH, "top", Double.valueOf(furniture.getTop()), 2131887176, lengthExceedsBreadth ? new Formula.BoundedStep(furniture.getLevel().getHeight(), -3000.0d, 3000.0d, 10, "top", "height", "bottom") : new Formula.NumericRange(-3000.0d, 3000.0d)));
                }
                if (widthExceedsDepth && lengthExceedsBreadth) {
                    arrayList.add(new Widget(PropertyType.LENGTH, "bottom", Double.valueOf(furniture.getBottom()), 2131887174, new Formula.BoundedStep(furniture.getLevel().getHeight(), -3000.0d, 3000.0d, -10, StepStrings.FIRST_BOUND_KEY, "height", "bottom")));
                }
                if (lengthExceedsBreadth) {
                    // Height is shown as top minus bottom, so top 90 and bottom 20 show 70,
                    // bounded by the furniture's min and max height. The apply branch writes it
                    // with setHeight rather than by moving bottom.
                    arrayList.add(new Widget(PropertyType.LENGTH, "height", Double.valueOf(furniture.getTop() - furniture.getBottom()), 2131887175, widthExceedsDepth ? new Formula.BoundedStep(furniture.getLevel().getHeight(), furniture.getMinHeight(), furniture.getMaxHeight(), 0, "top", "height", "bottom") : new Formula.NumericRange(furniture.getMinHeight(), furniture.getMaxHeight())));
                }
                if (furniture.isRotatable() && !furniture.isRotateLocked()) {
                    // The stored angle is negated before it is normalized and converted to
                    // degrees. The apply branch negates it again, so a submitted 90 becomes
                    // setAngle(-π/2).
                    arrayList.add(new Widget(PropertyType.NUMBER, "rotation", Double.valueOf(Math.toDegrees(MathUtil.normalizeAngle(-furniture.getAngle()))), 2131887173, Formula.FormattedRange.degrees(-360.0d, 720.0d)));
                }
                arrayList.add(new Widget(PropertyType.TEXT, "customName", furniture.getCustomName(), 2131887137, new Formula.Identity()));
                // Furniture-specific rows are inserted between customName and tag. On apply, every
                // title not handled explicitly is gathered and passed back to applyProperties.
                furniture.addProperties(arrayList);
                PropertyType type = PropertyType.TEXT;
                arrayList.add(new Widget(type, "tag", furniture.getName(), 2131887177, new Formula.Identity()));
                arrayList.add(new Widget(type, "note", furniture.getNote(), 2131887163, new Formula.Identity()));
                return arrayList;
            }
        }, null, "furniture", furniture.getId(), 2131887172, pageKind);
    }

    /**
     * Scans every level, room and room edge in order and returns the first Wall2 whose id equals
     * targetId. Returns null when there is no match; the cost grows with the total edge count.
     */
    private Wall2 findEdge(Project project) {
        Iterator<Level> levelIterator = project.iterator();
        while (levelIterator.hasNext()) {
            Iterator<Room> roomIterator = levelIterator.next().rooms.iterator();
            while (roomIterator.hasNext()) {
                Iterator<Wall2> edgeIterator = roomIterator.next().edges.iterator();
                while (edgeIterator.hasNext()) {
                    Wall2 next = edgeIterator.next();
                    if (next.getId() == this.targetId) {
                        return next;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns the first room across all levels whose id equals targetId, or null.
     */
    private Room findRoom(Project project) {
        Iterator<Level> levelIterator = project.iterator();
        while (levelIterator.hasNext()) {
            Iterator<Room> roomIterator = levelIterator.next().rooms.iterator();
            while (roomIterator.hasNext()) {
                Room next = roomIterator.next();
                if (next.getId() == this.targetId) {
                    return next;
                }
            }
        }
        return null;
    }

    /**
     * Walls are searched in each room's pillars list, not its edges. Returns the first id match or
     * null.
     */
    private Wall findWall(Project project) {
        Iterator<Level> levelIterator = project.iterator();
        while (levelIterator.hasNext()) {
            Iterator<Room> roomIterator = levelIterator.next().rooms.iterator();
            while (roomIterator.hasNext()) {
                Iterator<Wall> wallIterator = roomIterator.next().pillars.iterator();
                while (wallIterator.hasNext()) {
                    Wall next = wallIterator.next();
                    if (next.getId() == this.targetId) {
                        return next;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Door rows use these bounds: top 20..950 with step 10, bottom 0..900 with step -10, and
     * height 20..950 with step -1. Each is a BoundedStep over the level height, linked by the
     * three titles. The hint value depends on whether the connector kind is a window.
     */
    public static ItemProperties ofDoor(final Connector connector) {
        return new ItemProperties(new RowBuilder() {
            @Override
            public ArrayList build(ArrayList arrayList) {
                PropertyType propertyType = PropertyType.LENGTH;
                arrayList.add(new Widget(propertyType, "top", Double.valueOf(connector.getTop()), 2131887141, new Formula.BoundedStep(connector.getLevel().getHeight(), 20.0d, 950.0d, 10, "top", "height", "bottom")));
                arrayList.add(new Widget(propertyType, "bottom", Double.valueOf(connector.getBottom()), 2131887139, new Formula.BoundedStep(connector.getLevel().getHeight(), 0.0d, 900.0d, -10, "top", "height", "bottom")));
                // Height is derived as top minus bottom. On apply it is written by moving bottom
                // to top minus the new height.
                arrayList.add(new Widget(propertyType, "height", Double.valueOf(connector.getTop() - connector.getBottom()), 2131887140, new Formula.BoundedStep(connector.getLevel().getHeight(), 20.0d, 950.0d, -1, "top", "height", "bottom")));
                connector.addProperties(arrayList);
                PropertyType textType = PropertyType.TEXT;
                arrayList.add(new Widget(textType, "tag", connector.getName(), 2131887177, new Formula.Identity()));
                arrayList.add(new Widget(textType, "note", connector.getNote(), 2131887163, new Formula.Identity()));
                return arrayList;
            }
        }, null, "door", connector.getId(), connector.getKind().isWindow ? 2131887142 : 2131887138);
    }

    /**
     * Edge rows are limited to the dimension toggle and a note, matching the two titles the "edge"
     * apply branch handles.
     */
    public static ItemProperties ofEdge(final Wall2 wall2) {
        return new ItemProperties(new RowBuilder() {
            @Override
            public ArrayList build(ArrayList arrayList) {
                // The row shows the negation of isDimensioned, and the apply branch passes the
                // negated value to setDimensioned, so checking the box turns dimensioning off.
                arrayList.add(new Widget(PropertyType.BOOL, "ignoreDim", Boolean.valueOf(!wall2.isDimensioned()), 2131887149, new Formula.Identity()));
                arrayList.add(new Widget(PropertyType.TEXT, "note", wall2.getNote(), 2131887163, new Formula.Identity()));
                return arrayList;
            }
        }, null, "edge", wall2.getId(), 2131887143);
    }

    /**
     * Level height is limited to 0..950, ceiling thickness to 0..500 and yOffset to -10000..10000.
     */
    public static ItemProperties ofLevel(final Level level) {
        return new ItemProperties(new RowBuilder() {
            @Override
            public ArrayList build(ArrayList arrayList) {
                PropertyType propertyType = PropertyType.LENGTH;
                arrayList.add(new Widget(propertyType, "height", Double.valueOf(level.getHeight()), 2131887161, new Formula.NumericRange(0.0d, 950.0d)));
                arrayList.add(new Widget(propertyType, "ceilingThickness", Double.valueOf(level.getCeilingThickness()), 2131887158, new Formula.NumericRange(0.0d, 500.0d)));
                arrayList.add(new Widget(propertyType, "yOffset", Double.valueOf(level.getYOffset()), 2131887162, new Formula.NumericRange(-10000.0d, 10000.0d)));
                return arrayList;
            }
        }, null, "level", level.getId(), 2131887157);
    }

    /**
     * Builds the exterior-thickness row once, outside the builder, so every build reuses the same
     * Widget instance. The two heatmap rows are added only when purchaseManager.isRtkEnabled() is
     * true at build time.
     */
    public static ItemProperties ofProject(final Project project, final PurchaseManager purchaseManager, PreferenceStore preferenceStore, Project.LayoutMode layoutMode) {
        Iterator<Level> iterator = project.getLevels().iterator();
        boolean first = true;
        double thickness = -1.0d;
        // Common exterior wall thickness, 0 when the walls differ
        while (iterator.hasNext()) {
            Iterator<Room> roomIterator = iterator.next().rooms.iterator();
            while (roomIterator.hasNext()) {
                Room room = roomIterator.next();
                // Balcony rooms are skipped, so their edge thickness never affects this value. The
                // apply branch never changes their thickness either.
                if (!room.isBalcony()) {
                    Iterator<Wall2> edgeIterator = room.edges.iterator();
                    while (edgeIterator.hasNext()) {
                        Wall2 edge = edgeIterator.next();
                        if (first) {
                            thickness = edge.getThickness();
                            first = false;
                        } else if (thickness != edge.getThickness()) {
                            // The break leaves only the current room's edge loop. Later rooms
                            // compare their edges against 0, so the result stays 0 unless an edge
                            // itself has zero thickness.
                            thickness = 0.0d;
                            break;
                        }
                    }
                }
            }
        }
        // Reached when no non-balcony edge was seen, as in an empty project. The value then comes
        // from the "exteriorWallThickness" preference, which the apply branch writes, defaulting
        // to 16.51 for imperial layouts and 37.0 otherwise.
        if (first) {
            thickness = preferenceStore.getFloat("exteriorWallThickness", layoutMode.imperial ? 16.51f : 37.0f);
        }
        final Widget widget = new Widget(PropertyType.LENGTH, "exteriorThickness", Double.valueOf(thickness), 2131887130, new Formula.TruncatedValue());
        return new ItemProperties(new RowBuilder() {
            @Override
            public ArrayList build(ArrayList arrayList) {
                PropertyType propertyType = PropertyType.BOOL;
                arrayList.add(new Widget(propertyType, "readonly", Boolean.valueOf(project.isReadOnly()), 2131887126, new Formula.Identity()));
                PropertyType textType = PropertyType.TEXT;
                arrayList.add(new Widget(textType, "title", project.getTitle(), 2131887128, new Formula.Identity()));
                arrayList.add(widget);
                arrayList.add(new Widget(PropertyType.LENGTH, "interiorSnap", Double.valueOf(project.getInteriorSnap()), 2131887131, new Formula.RoundedValue()));
                arrayList.add(new Widget(textType, "addr", project.getAddress(), 2131887121, new Formula.PairValue(4, 30)));
                arrayList.add(new Widget(textType, "note", project.getNote(), 2131887163, new Formula.PairValue(3, 30)));
                arrayList.add(new Widget(propertyType, "hideBack", Boolean.valueOf(project.isHideBack()), 2131887122, new Formula.Identity()));
                arrayList.add(new Widget(PropertyType.COLOR, "wallFill", Integer.valueOf(project.getWallFill()), 2131887129, new Formula.Identity()));
                if (purchaseManager.isRtkEnabled()) {
                    arrayList.add(new Widget(propertyType, "hideHeatmap", Boolean.valueOf(project.isHideHeatmap()), 2131887124, new Formula.Identity()));
                    arrayList.add(new Widget(propertyType, "hideHeatmapMarker", Boolean.valueOf(project.isHideHeatmapMarker()), 2131887125, new Formula.Identity()));
                }
                return arrayList;
            }
        }, null, "project", project.getId(), 2131887123);
    }

    /**
     * Room rows read areaMult from encodeCoordinates(), raisedFloor from getRotation() and
     * loweredCeiling from computeRanges(). The apply branch writes them with setAreaUnit,
     * setRaisedFloor and setLoweredCeiling. Balcony rooms get no floor or ceiling rows.
     */
    public static ItemProperties ofRoom(final Room room) {
        return new ItemProperties(new RowBuilder() {
            @Override
            public ArrayList build(ArrayList arrayList) {
                PropertyType propertyType = PropertyType.BOOL;
                // useArea and showCeiling are the inverses of isIgnoreArea and isHideCeiling, and
                // the apply branch negates them back.
                arrayList.add(new Widget(propertyType, "useArea", Boolean.valueOf(!room.isIgnoreArea()), 2131887171, new Formula.Identity()));
                // The area multiplier is limited to 0.001..10.
                arrayList.add(new Widget(PropertyType.NUMBER, "areaMult", Double.valueOf(room.encodeCoordinates()), 2131887165, new Formula.FormattedRange(FormatStrings.AREA_MULT_FORMAT, 0.001d, 10.0d)));
                if (!room.isBalcony()) {
                    // Raised floor and lowered ceiling are each capped 5 below the room's layer
                    // height, so a height of 250 allows at most 245.
                    arrayList.add(new Widget(PropertyType.LENGTH, "raisedFloor", Double.valueOf(room.getRotation()), 2131887170, new Formula.NumericRange(0.0d, room.getLayer().getHeight() - 5.0d)));
                    arrayList.add(new Widget(propertyType, "showCeiling", Boolean.valueOf(!room.isHideCeiling()), 2131887166, new Formula.Identity()));
                    arrayList.add(new Widget(PropertyType.LENGTH, "loweredCeiling", Double.valueOf(room.computeRanges()), 2131887167, new Formula.NumericRange(0.0d, room.getLayer().getHeight() - 5.0d)));
                }
                PropertyType textType = PropertyType.TEXT;
                arrayList.add(new Widget(textType, "tag", room.getName(), 2131887177, new Formula.Identity()));
                arrayList.add(new Widget(textType, RowStrings.LAST_ROW_KEY, room.getNote(), 2131887163, new Formula.Identity()));
                return arrayList;
            }
        }, null, PageStrings.PAGE_KIND, room.getId(), 2131887164);
    }

    /**
     * Wall rows offer height, slope, rotation unless locked, gross and a note, all handled by the
     * "wall" apply branch.
     */
    public static ItemProperties ofWall(final Wall wall) {
        return new ItemProperties(new RowBuilder() {
            @Override
            public ArrayList build(ArrayList arrayList) {
                // The ScaledRange uses the layer height minus the parent room's getRotation(),
                // which is the value ofRoom shows as raised floor. A height of 250 and a value of
                // 20 give 230.
                arrayList.add(new Widget(PropertyType.LENGTH, "height", Double.valueOf(wall.getHeight()), 2131887187, new Formula.ScaledRange(0.0d, 3000.0d, wall.getParent().getLayer().getHeight() - wall.getParent().getRotation())));
                // Slope is shown as a percent in 0..10000 from getSlopeLimit and written back with
                // setSlope.
                arrayList.add(new Widget(PropertyType.NUMBER, "slope", Double.valueOf(wall.getSlopeLimit()), 2131887190, Formula.FormattedRange.percent(0.0d, 10000.0d)));
                if (!wall.isRotateLocked()) {
                    // Uses the same negate-and-degrees scheme as furniture rotation, based on
                    // encodeCoordinates(). The row is offered only while the wall is not
                    // rotation-locked.
                    arrayList.add(new Widget(PropertyType.NUMBER, "rotation", Double.valueOf(Math.toDegrees(MathUtil.normalizeAngle(-wall.encodeCoordinates()))), 2131887173, Formula.FormattedRange.degrees(-360.0d, 720.0d)));
                }
                // "gross" is the inverse of isIgg, and the apply branch negates it back.
                arrayList.add(new Widget(PropertyType.BOOL, "gross", Boolean.valueOf(!wall.isIgg()), 2131887186, new Formula.Identity()));
                arrayList.add(new Widget(PropertyType.TEXT, "note", wall.getNote(), 2131887163, new Formula.Identity()));
                return arrayList;
            }
        }, null, "wall", wall.getId(), 2131887180);
    }

    /**
     * In display mode, a fresh list with initial capacity 5 is filled by the builder and handed to
     * addFromList. In apply mode, the method dispatches on kind, and each branch looks up its
     * target and changes nothing when the target is absent. It always returns true.
     */
    @Override
    public boolean handleSelection(PlanController planController, Project project, Level level, PlanCanvas planCanvas, Action[] actionArr) {
        RowBuilder rowBuilder = this.builder;
        if (rowBuilder != null) {
            planController.addFromList(rowBuilder.build(new ArrayList(5)), this.kind, this.targetId, this.hint, this.styleFlags);
        } else {
            if ("project".equals(this.kind)) {
                Iterator it = this.rows.iterator();
                while (it.hasNext()) {
                    Widget widget = (Widget) it.next();
                    // Text values pass through StringUtils.clean before being stored, here and in
                    // every other branch.
                    if ("title".equals(widget.title)) {
                        project.setTitle(StringUtils.clean((String) widget.value));
                    } else if ("exteriorThickness".equals(widget.title)) {
                        double doubleValue = ((Double) widget.value).doubleValue();
                        // A value of 0 is what the row shows when thicknesses differ, and it
                        // leaves every edge untouched. Positive values are capped at 120, so 150
                        // becomes 120.
                        if (doubleValue > 0.0d) {
                            if (doubleValue > 120.0d) {
                                doubleValue = 120.0d;
                            }
                            Iterator<Level> iterator = project.getLevels().iterator();
                            while (iterator.hasNext()) {
                                Iterator<Room> roomIterator = iterator.next().rooms.iterator();
                                while (roomIterator.hasNext()) {
                                    Room next = roomIterator.next();
                                    if (!next.isBalcony()) {
                                        Iterator<Wall2> edgeIterator = next.edges.iterator();
                                        while (edgeIterator.hasNext()) {
                                            edgeIterator.next().setThickness(doubleValue);
                                        }
                                    }
                                }
                            }
                            // A second pass, run after every thickness has been set, resets each
                            // level's edge items through XmlNode.resetAll.
                            Iterator<Level> resetIterator = project.getLevels().iterator();
                            while (resetIterator.hasNext()) {
                                XmlNode.resetAll(resetIterator.next().edges.items());
                            }
                            // Stores the applied value, which the display side falls back to when
                            // the project has no edges.
                            planController.activity.putFloat("exteriorWallThickness", (float) doubleValue);
                        }
                    } else if ("interiorSnap".equals(widget.title)) {
                        project.setInteriorSnap(((Double) widget.value).doubleValue());
                    } else if ("addr".equals(widget.title)) {
                        project.setAddress(StringUtils.clean((String) widget.value));
                    } else if ("note".equals(widget.title)) {
                        project.setNote(StringUtils.clean((String) widget.value));
                    } else if ("hideBack".equals(widget.title)) {
                        project.setHideBack(((Boolean) widget.value).booleanValue());
                    } else if ("readonly".equals(widget.title)) {
                        project.setReadOnly(((Boolean) widget.value).booleanValue());
                    } else if ("hideHeatmap".equals(widget.title)) {
                        project.setHideHeatmap(((Boolean) widget.value).booleanValue());
                    } else if ("hideHeatmapMarker".equals(widget.title)) {
                        project.setHideHeatmapMarker(((Boolean) widget.value).booleanValue());
                    } else if ("wallFill".equals(widget.title)) {
                        project.setWallFill(((Integer) widget.value).intValue());
                    }
                }
            } else if ("level".equals(this.kind)) {
                // Levels are looked up with findLevel instead of a scan over rooms.
                Level targetLevel = project.findLevel(this.targetId);
                if (targetLevel != null) {
                    Iterator it = this.rows.iterator();
                    while (it.hasNext()) {
                        Widget widget = (Widget) it.next();
                        if ("height".equals(widget.title)) {
                            targetLevel.setHeight(((Double) widget.value).doubleValue());
                            // Height is also saved as the "defLevelHeight" preference.
                            planController.activity.putFloat("defLevelHeight", (float) ((Double) widget.value).doubleValue());
                        } else if ("ceilingThickness".equals(widget.title)) {
                            targetLevel.setCeilingThickness(((Double) widget.value).doubleValue());
                        } else if ("yOffset".equals(widget.title)) {
                            targetLevel.setYOffset(((Double) widget.value).doubleValue());
                        }
                    }
                }
                // notifyHost runs even when no level with targetId exists.
                planController.notifyHost();
            } else if ("room".equals(this.kind)) {
                Room room = findRoom(project);
                if (room != null) {
                    Iterator it = this.rows.iterator();
                    while (it.hasNext()) {
                        Widget widget = (Widget) it.next();
                        if ("useArea".equals(widget.title)) {
                            room.setIgnoreArea(!((Boolean) widget.value).booleanValue());
                        } else if ("areaMult".equals(widget.title)) {
                            room.setAreaUnit(((Double) widget.value).doubleValue());
                        } else if ("tag".equals(widget.title)) {
                            // Renames the room only when the cleaned text differs by
                            // MathUtil.textEquals. Only then is the level's wallLayer invalidated.
                            String tag = room.getName();
                            String cleaned = StringUtils.clean((String) widget.value);
                            if (!MathUtil.textEquals(tag, cleaned)) {
                                room.setTag(cleaned);
                                room.getLayer().wallLayer.invalidate();
                            }
                        } else if ("note".equals(widget.title)) {
                            room.setNote(StringUtils.clean((String) widget.value));
                        } else if ("showCeiling".equals(widget.title)) {
                            room.setHideCeiling(!((Boolean) widget.value).booleanValue());
                        } else if (doTFNMhbOX.RpyCEEIoQGFHkmg.equals(widget.title)) {
                            room.setLoweredCeiling(((Double) widget.value).doubleValue());
                        } else if ("raisedFloor".equals(widget.title)) {
                            room.setRaisedFloor(((Double) widget.value).doubleValue());
                        }
                    }
                }
            } else if ("edge".equals(this.kind)) {
                Wall2 edge = findEdge(project);
                if (edge != null) {
                    Iterator it = this.rows.iterator();
                    while (it.hasNext()) {
                        Widget widget = (Widget) it.next();
                        if ("ignoreDim".equals(widget.title)) {
                            // Dimensions are updated only when setDimensioned returns true.
                            if (edge.setDimensioned(!((Boolean) widget.value).booleanValue())) {
                                // The value returned by layer.getPath() is not used; the call is
                                // made before the dimensions are updated.
                                Level layer = edge.getPlan().getLayer();
                                layer.getPath();
                                // Every dimension on the edge's layer gets updateOnHit, each with
                                // a newly created editor for this edge.
                                Iterator dimensionIterator = layer.dimensions.iterator();
                                while (dimensionIterator.hasNext()) {
                                    ((Dimension) dimensionIterator.next()).updateOnHit(edge.createEditor(project, layer), edge);
                                }
                            }
                        } else if ("note".equals(widget.title)) {
                            edge.setNote(StringUtils.clean((String) widget.value));
                        }
                    }
                }
            } else if ("wall".equals(this.kind)) {
                Wall wall = findWall(project);
                if (wall != null) {
                    Iterator it = this.rows.iterator();
                    while (it.hasNext()) {
                        Widget widget = (Widget) it.next();
                        if ("height".equals(widget.title)) {
                            wall.setHeight(((Double) widget.value).doubleValue());
                        } else if ("slope".equals(widget.title)) {
                            wall.setSlope(((Double) widget.value).doubleValue());
                        } else if ("rotation".equals(widget.title)) {
                            // Converts back from degrees and negates, mirroring ofWall, so 90
                            // becomes -π/2.
                            double radians = Math.toRadians(((Double) widget.value).doubleValue());
                            double angleDelta = MathUtil.normalizeAngleDiff(-radians, wall.encodeCoordinates());
                            // Rotates only when the normalized difference exceeds 0.001 radians. A
                            // value that changed only through degree conversion therefore does not
                            // rotate the wall.
                            if (Math.abs(angleDelta) > 0.001d) {
                                wall.rotateTo(-radians);
                            }
                        } else if ("note".equals(widget.title)) {
                            wall.setNote(StringUtils.clean((String) widget.value));
                        } else if ("gross".equals(widget.title)) {
                            boolean igg = !((Boolean) widget.value).booleanValue();
                            // The level outline's gross value is reset only when the flag actually
                            // changes and the outline exists. setIgg runs either way.
                            if (wall.isIgg() ^ igg) {
                                Level.Outline outline = wall.getParent().getLayer().computeRanges();
                                if (outline != null) {
                                    outline.resetGross();
                                }
                            }
                            wall.setIgg(igg);
                        }
                    }
                }
            } else if ("furniture".equals(this.kind)) {
                // Scans every level's attachments and does not stop at the first match.
                for (Level current : project) {
                    Iterator furnitureIterator = ((Collection) current.attachments.getItems()).iterator();
                    while (furnitureIterator.hasNext()) {
                        Furniture furniture = (Furniture) furnitureIterator.next();
                        if (furniture.getId() == this.targetId) {
                            // Collects the rows not handled by title here, such as those added by
                            // furniture.addProperties, for a single applyProperties call.
                            ArrayList arrayList = new ArrayList(this.rows.size());
                            // The position is captured before any change. If it is non-null, it is
                            // handed to applyMove after all rows are applied.
                            double[] point = PointUtil.toPoint(furniture);
                            Iterator it = this.rows.iterator();
                            while (it.hasNext()) {
                                Widget widget = (Widget) it.next();
                                if ("top".equals(widget.title)) {
                                    furniture.setTop(((Double) widget.value).doubleValue());
                                } else if ("height".equals(widget.title)) {
                                    furniture.setHeight(((Double) widget.value).doubleValue());
                                } else if ("rotation".equals(widget.title)) {
                                    double radians = Math.toRadians(((Double) widget.value).doubleValue());
                                    // Uses an exact comparison, so any nonzero normalized
                                    // difference sets the angle. The wall branch uses a 0.001
                                    // tolerance instead.
                                    if (MathUtil.normalizeAngleDiff(-radians, furniture.getAngle()) != 0.0d) {
                                        furniture.setAngle(-radians);
                                    }
                                } else if ("note".equals(widget.title)) {
                                    furniture.setNote(StringUtils.clean((String) widget.value));
                                } else if ("tag".equals(widget.title)) {
                                    String name = furniture.getName();
                                    String cleaned = StringUtils.clean((String) widget.value);
                                    if (!MathUtil.textEquals(name, cleaned)) {
                                        furniture.setName(cleaned);
                                        current.wallLayer.invalidate();
                                    }
                                } else if ("customName".equals(widget.title)) {
                                    furniture.setCustomName(StringUtils.clean((String) widget.value));
                                } else {
                                    arrayList.add(widget);
                                }
                            }
                            // applyProperties is skipped when every row was handled above.
                            if (!arrayList.isEmpty()) {
                                furniture.applyProperties(arrayList, current, planController);
                            }
                            if (point != null) {
                                current.wallLayer.applyMove(furniture, point);
                            }
                            // The UPDATE notification runs once per matched item, after all rows
                            // are applied.
                            furniture.apply(current, Selectable.ActionType.UPDATE);
                        }
                    }
                }
            } else if ("door".equals(this.kind)) {
                for (Level current : project) {
                    // Doors are looked up among each level's edge items, cast to Connector.
                    Iterator connectorIterator = ((Collection) current.edges.items()).iterator();
                    while (connectorIterator.hasNext()) {
                        Connector connector = (Connector) connectorIterator.next();
                        if (connector.getId() == this.targetId) {
                            Iterator it = this.rows.iterator();
                            while (it.hasNext()) {
                                Widget widget = (Widget) it.next();
                                if ("top".equals(widget.title)) {
                                    double top = ((Double) widget.value).doubleValue();
                                    // The new top is saved as the kind's topKey preference only
                                    // when setTop returns true.
                                    if (connector.setTop(top)) {
                                        planController.activity.putFloat(connector.getKind().topKey, (float) top);
                                    }
                                } else if ("height".equals(widget.title)) {
                                    double height = ((Double) widget.value).doubleValue();
                                    // getTop() here already reflects any "top" row applied earlier
                                    // in the list, so bottom is derived from the new top: top 210
                                    // and height 200 give bottom 10. The heightKey preference is
                                    // written only when the height differs from the current top
                                    // minus bottom.
                                    if (height != connector.getTop() - connector.getBottom()) {
                                        planController.activity.putFloat(connector.getKind().heightKey, (float) height);
                                    }
                                    connector.setBottom(connector.getTop() - ((Double) widget.value).doubleValue());
                                } else if ("note".equals(widget.title)) {
                                    connector.setNote(StringUtils.clean((String) widget.value));
                                } else if ("tag".equals(widget.title)) {
                                    String name = connector.getName();
                                    String cleaned = StringUtils.clean((String) widget.value);
                                    if (!MathUtil.textEquals(name, cleaned)) {
                                        connector.setTag(cleaned);
                                        current.wallLayer.invalidate();
                                    }
                                } else {
                                    // Titles not handled here, including "bottom" and rows added
                                    // by connector.addProperties, go to applyProperty one at a
                                    // time with the current level.
                                    connector.applyProperty(widget.title, widget.value, current);
                                }
                            }
                            // After all rows are applied, the level, the connector's shape and
                            // every wall shape from computeSamples are reset. The break then ends
                            // this level's connector scan, while later levels are still visited.
                            connector.getLevel().reset();
                            connector.getShape().reset();
                            Iterator<Shape> shapeIterator = connector.computeSamples(project, current).getWalls().iterator();
                            while (shapeIterator.hasNext()) {
                                shapeIterator.next().reset();
                            }
                            break;
                        }
                    }
                }
            } else if ("label".equals(this.kind)) {
                for (Level current : project) {
                    // Each level is searched with PlanUtils.findItemById, and every level that
                    // returns a label gets the fill row applied.
                    StyledLabel styledLabel = PlanUtils.findItemById(current, this.targetId);
                    if (styledLabel != null) {
                        Iterator it = this.rows.iterator();
                        while (it.hasNext()) {
                            Widget widget = (Widget) it.next();
                            if ("fill".equals(widget.title)) {
                                styledLabel.setFillEnabled(((Boolean) widget.value).booleanValue());
                            }
                        }
                    }
                }
            }
        }
        return true;
    }

    @Override
    public boolean isSelectable() {
        // Only instances of kind "level" report as selectable.
        return "level".equals(this.kind);
    }

    @Override
    public boolean acceptsAction(EditorTool.PointerAction pointerAction) {
        // True only for apply-mode instances built by the public constructor, whose hint is zero.
        return this.hint == 0;
    }

    @Override
    public int getPriority() {
        // Returns the same constant for every instance, whatever its kind or mode.
        return 2131231096;
    }

    @Override
    public int getLayer() {
        // Also fixed for every instance, whatever its kind or mode.
        return 2131886274;
    }
}
