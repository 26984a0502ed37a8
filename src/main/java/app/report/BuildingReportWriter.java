/*
 * Builds a CSV report for one level as a single string. It writes a level summary row, a table of
 * rooms and one of balconies, a table of furniture with identical rows grouped, a table of
 * openings grouped the same way, and finally the openings listed per room wall. appendCsvField and
 * endRow write into one shared buffer and track the current column and the widest row so far, and
 * each row is padded with empty fields to that width. ReportRow turns an opening or a furniture
 * item into a sortable row, and TreeMaps keyed by ReportRow merge equal rows into one line with a
 * count. The buffer is never cleared, so a second exportBuilding call on the same writer appends
 * to the first report.
 */
package app.report;

import app.math.MathUtil;
import app.math.StringUtils;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import app.collision.Level;
import app.collision.Room;
import app.collision.Wall;
import app.collision.Wall2;
import app.collision.Connector;
import app.collision.Shape;
import app.collision.PositionedItem;

import app.furniture.ColoredFloorTable;
import app.furniture.Furniture;
import app.furniture.FloorLevel;
import app.furniture.SymbolGroup;

import report.strings.ReportText;

import app.drawing.Resources2;

import annotation.AppSettings;

import app.label.PlanUtils;

public class BuildingReportWriter {

    // One report line; equal rows are merged and counted
    private static class ReportRow implements Comparable {

        /**
         * Starts at 1 for the row first stored in a TreeMap; each later row that compares equal to
         * it only raises this count.
         */
        private int count = 1;
        private final String parentLabel;
        private final String name;
        /**
         * The size keys are rounded to hundredths and used only for ordering in compareRows; the
         * *Text fields are what gets printed.
         */
        private final int widthKey;
        private final int depthKey;
        private final int heightKey;
        private final String widthText;
        private final String lengthText;
        private final String heightText;
        private final String note;
        /**
         * Lower-cased concatenation of the printed fields. equals and hashCode use it, but TreeMap
         * lookups use compareRows, so merging in the maps follows compareRows.
         */
        private final String sortKey;
        /**
         * True for an opening that lies wholly outside its wall; such rows are never added to a
         * report.
         */
        private final boolean skipped;

        /**
         * For an opening, parentLabel is empty and heightKey is 0, so openings compare only by
         * name, width, vertical extent (held in depthKey) and note.
         */
        private ReportRow(Connector opening) {
            parentLabel = "";
            name = Resources2.strings.getString(opening.getKind().titleRes);
            // Clip the opening to the extent of its wall
            double leftArea = opening.getPosition();
            if (leftArea < 0) {
                leftArea = 0;
            }
            double rightArea = opening.getPosition() + opening.getLength();
            double wallArea = opening.getShape().getLength();
            if (rightArea > wallArea) {
                rightArea = wallArea;
            }
            // Example: position -10 and length 100 on a wall of length 80 give left 0 and right
            // 80, so the width is 80.
            double width = rightArea - leftArea;
            // An opening at position 90 on an 80-long wall is skipped. rightArea is clipped only
            // at the wall end, so an opening entirely left of the wall keeps a negative right edge
            // and is caught by rightArea <= 0.
            skipped = leftArea >= wallArea || rightArea <= 0;

            widthKey = toHundredths(width);
            // The vertical extent is stored in depthKey and printed through lengthText, which
            // appears under the Height column.
            depthKey = toHundredths(opening.getTop() - opening.getBottom());
            heightKey = 0;
            widthText = AppSettings.layoutMode.formatLength(width, false);
            lengthText = AppSettings.layoutMode.formatLength(opening.getTop() - opening.getBottom(), false);
            heightText = null;
            note = StringUtils.nonNull(opening.getNote());
            sortKey = name.toLowerCase()
                    + widthText + "|" + lengthText + "|"
                    + note.toLowerCase();
        }

        private ReportRow(Furniture furniture) {
            skipped = false;
            // Furniture inside a SymbolGroup is attributed to the group's parent. A
            // Level.FurnitureLayer host gives an empty parentLabel; any other host is cast to
            // Room, which throws a ClassCastException if it is not one.
            PositionedItem host = furniture.getParent();
            if (host instanceof SymbolGroup) {
                host = ((SymbolGroup) host).getParent();
            }
            parentLabel = host instanceof Level.FurnitureLayer ? "" : roomLabel((Room) host);
            name = StringUtils.nonNull(furniture.getName());
            widthKey = toHundredths(furniture.getWidth());
            // heightKey and heightText hold getDepth(), while depthKey and lengthText hold top
            // minus bottom; the furniture table prints lengthText under Height and heightText
            // under Depth.
            heightKey = toHundredths(furniture.getDepth());
            depthKey = toHundredths(furniture.getTop() - furniture.getBottom());
            widthText = AppSettings.layoutMode.formatLength(furniture.getWidth(), false);
            lengthText = AppSettings.layoutMode.formatLength(furniture.getTop() - furniture.getBottom(), false);
            heightText = AppSettings.layoutMode.formatLength(furniture.getDepth(), false);
            note = StringUtils.nonNull(furniture.getNote());
            sortKey = name.toLowerCase() + parentLabel.toLowerCase()
                    + widthText + "|" + lengthText + heightText
                    + note.toLowerCase();
        }

        /**
         * Rounds to the nearest hundredth: 2.5 gives 250 and 0.126 gives 13.
         */
        private static int toHundredths(double value) {
            return (int) Math.round(value * 100);
        }

        @Override
        public int compareTo(Object other) {
            return compareRows((ReportRow) other);
        }

        @Override
        public boolean equals(Object other) {
            if (!(other instanceof ReportRow)) return false;
            ReportRow otherRow = (ReportRow) other;
            return sortKey.equals(otherRow.sortKey);
        }

        @Override
        public int hashCode() {
            return sortKey.hashCode();
        }

        /**
         * Compares parent label, then name, both ascending and ignoring case; then width, height
         * key and depth key, each descending so larger items come first; then note, ignoring case.
         * It returns 0 only when all of these match, and a TreeMap then treats the two rows as one
         * entry.
         */
        public int compareRows(ReportRow other) {
            int result;
            if ((result = parentLabel.compareToIgnoreCase(other.parentLabel)) != 0) return result;
            if ((result = name.compareToIgnoreCase(other.name)) != 0) return result;
            if (widthKey < other.widthKey) return 1;
            if (widthKey > other.widthKey) return -1;
            if (heightKey < other.heightKey) return 1;
            if (heightKey > other.heightKey) return -1;
            if (depthKey < other.depthKey) return 1;
            if (depthKey > other.depthKey) return -1;
            if ((result = note.compareToIgnoreCase(other.note)) != 0) return result;
            return 0;
        }
    }


    /**
     * Holds the whole CSV text across all calls. column counts the fields in the current row, and
     * maxColumns is the widest row written so far.
     */
    private final StringBuilder buffer = new StringBuilder();
    private int column;
    private int maxColumns;

    /**
     * Runs of tabs, carriage returns and newlines become one space first, so a field never breaks
     * a row, and null becomes an empty field. A value containing a comma or quote is wrapped in
     * quotes with each quote doubled: a,"b is written as "a,""b".
     */
    private void appendCsvField(String value) {
        if (column > 0) {
            buffer.append(",");
        }
        value = StringUtils.nonNull(value);
        value = value.replaceAll("[\\t\\n\\r]+", " ");
        if ((value.indexOf(',') != -1) || (value.indexOf('\"') != -1)) {
            buffer.append("\"");
            value = value.replaceAll("[\"]", "\"\"");
            buffer.append(value);
            buffer.append("\"");
        } else {
            buffer.append(value);
        }
        // maxColumns only grows, so each row is padded to the widest row written before it, not to
        // rows written later.
        column++;
        if (column > maxColumns) maxColumns = column;
    }

    /**
     * Writes one block for a single wall or pillar: a header row with the label, boundaryType, two
     * empty fields, the wall length, ownerHeight and the wall note, then one row per distinct
     * opening with its count. Openings come from boundary.getChildren(), not from the openings
     * map. It writes nothing and returns false when no opening survives the skip test, which tells
     * the caller whether the room label has been printed.
     */
    private boolean writeOpeningRows(Shape boundary, String label, String boundaryType, double ownerHeight) {
        TreeMap openingRows = new TreeMap();
        for (
                Connector opening : (List<Connector>) boundary.getChildren().items()
                ) {
            ReportRow openingRow = new ReportRow(opening);
            if (openingRow.skipped) continue;
            // Lookup uses compareRows, so an opening matching an earlier one in name, rounded
            // sizes and note raises that row's count instead of adding a line.
            ReportRow existingRow = (ReportRow) openingRows.get(openingRow);
            if (existingRow == null) {
                openingRows.put(openingRow, openingRow);
            } else {
                existingRow.count++;
            }
        }
        boolean hasRows = !openingRows.isEmpty();
        if (hasRows) {
            appendCsvField(label);
            appendCsvField(boundaryType);
            appendCsvField("");
            appendCsvField("");
            appendCsvField(AppSettings.layoutMode.formatLength(boundary.getLength(), false));
            appendCsvField(AppSettings.layoutMode.formatLength(ownerHeight, false));
            appendCsvField(boundary.getNote());
            endRow();

            for (
                    Iterator openingRowIt = openingRows.values().iterator();
                    openingRowIt.hasNext();
                    ) {
                ReportRow row = (ReportRow) openingRowIt.next();
                appendCsvField("");
                appendCsvField("");
                appendCsvField(row.name);
                appendCsvField(String.valueOf(row.count));
                appendCsvField(row.widthText);
                appendCsvField(row.lengthText);
                appendCsvField(row.note);
                endRow();
            }
        }
        return hasRows;
    }

    private static String roomLabel(Room room) {
        // The resource string chosen by the balcony flag is passed to PlanUtils.getLabel as the
        // generic label, and a null result is printed as an empty string.
        String genericLabel = Resources2.strings.getString(room.isBalcony() ? 2131887234 : 2131887246);
        return StringUtils.nonNull(PlanUtils.getLabel(room, genericLabel, AppSettings.layoutMode, room.getLayer(), -1));
    }

    /**
     * Hidden items and ColoredFloorTable, FloorLevel and SymbolGroup items are left out of the
     * furniture table; every other item is counted.
     */
    private static boolean isCountedElement(Furniture furniture) {
        if (furniture.isHidden()) return false;
        if (furniture instanceof ColoredFloorTable) return false;
        if (furniture instanceof FloorLevel) return false;
        return !(furniture instanceof SymbolGroup);
    }

    /**
     * Example: after 3 fields with maxColumns 7, four commas are added so the row has 7 fields,
     * and column is reset for the next row. A call right after another endRow writes a row of
     * empty fields, which serves as a blank separator.
     */
    private void endRow() {
        while (column++ < maxColumns) {
            buffer.append(",");
        }
        buffer.append("\n");
        column = 0;
    }

    /**
     * The wall count includes only non-degenerate edges, but doors and windows are counted over
     * all edges from the openings map, so an opening mapped to two walls of the room is counted
     * twice. Each area is divided by 10000 before formatArea, as in every area cell of this
     * report.
     */
    void writeRoomRow(Room room, Map openingsByBoundary) {
        int wallCount = 0, doorCount = 0, windowCount = 0;
        for (
                Wall2 wallPart : room.edges
                ) {
            if (!wallPart.isDegenerate()) wallCount++;
            for (
                    Connector opening : (List<Connector>) BuildingJsonExporter.nonNullList((List) openingsByBoundary.get(wallPart))
                    ) {
                if (opening.getKind().isWindow) {
                    windowCount++;
                } else {
                    doorCount++;
                }
            }
        }
        appendCsvField(roomLabel(room));
        appendCsvField(String.valueOf(wallCount));
        appendCsvField(String.valueOf(room.pillars.size()));
        appendCsvField(String.valueOf(doorCount));
        appendCsvField(String.valueOf(windowCount));
        appendCsvField(AppSettings.layoutMode.formatLength(room.getFill().getWidth(), false));
        appendCsvField(AppSettings.layoutMode.formatLength(room.getFill().getCenterX(), false));
        appendCsvField(AppSettings.layoutMode.formatArea(room.getFill().getArea() / 10000.0, false));
        appendCsvField(AppSettings.layoutMode.formatArea(room.getFill().getHeight2() / 10000.0, false));
        appendCsvField(AppSettings.layoutMode.formatArea(room.getFill().getCenterY() / 10000.0, false));
        appendCsvField(AppSettings.layoutMode.formatArea(room.getFill().getMinY() / 10000.0, false));
        appendCsvField(AppSettings.layoutMode.formatLength(room.getFill().getRotation(), false));
        appendCsvField(room.getNote());
        endRow();
    }

    /**
     * Sections are written in a fixed order and separated by empty rows. After the summary, the
     * rooms table is written only when roomCount > 0, balconies only when balconyCount > 0, and
     * furniture and opening tables only when at least one row exists.
     */
    public String exportBuilding(Level level) {
        String areaUnit = " [" + AppSettings.layoutMode.areaUnit() + "]";
        String lengthUnit = " [" + AppSettings.layoutMode.lengthUnit + "]";
        appendCsvField("Floor name");
        appendCsvField("Rooms");
        appendCsvField("Balconies");
        appendCsvField("Doors");
        appendCsvField("Windows");
        appendCsvField("Height" + lengthUnit);
        appendCsvField("Gross area" + areaUnit);
        appendCsvField("Area" + areaUnit);
        appendCsvField("Wall area" + areaUnit);
        appendCsvField(ReportText.AREA_HEADER + areaUnit);
        appendCsvField("Window area" + areaUnit);
        appendCsvField("Rooms perimeter" + lengthUnit);
        endRow();
        // The first pass over rooms counts rooms and balconies and sets the flags that decide
        // whether each table's last header cell reads "Note" or stays empty.
        int roomCount = 0, balconyCount = 0;
        int roomNoteCount = 0, balconyNoteCount = 0;
        boolean hasWallNotes = false;
        for (
                Room room : level.rooms
                ) {
            if (room.isBalcony()) {
                balconyCount++;
            } else {
                roomCount++;
            }
            if (!MathUtil.isBlank(room.getNote())) {
                if (room.isBalcony()) {
                    balconyNoteCount = 1;
                }
                roomNoteCount = 1;
            }
            // Once hasWallNotes is true it stays true, and later rooms skip the pillar scan.
            for (Wall2 wall : room.edges) {
                hasWallNotes |= !MathUtil.isBlank(wall.getNote());
                if (hasWallNotes) break;
            }
            if (!hasWallNotes) {
                for (Wall pillar : room.pillars) {
                    hasWallNotes = !MathUtil.isBlank(pillar.getNote());
                    if (hasWallNotes) break;
                }
            }
        }
        // These totals count every opening in level.edges, split by the isWindow flag.
        int externalDoorCount = 0, externalWindowCount = 0;
        for (Connector opening : (List<Connector>) level.edges.items()) {
            if (opening.getKind().isWindow) {
                externalWindowCount++;
            } else {
                externalDoorCount++;
            }
        }
        appendCsvField(level.getDescription());
        appendCsvField(String.valueOf(roomCount));
        appendCsvField(String.valueOf(balconyCount));
        appendCsvField(String.valueOf(externalDoorCount));
        appendCsvField(String.valueOf(externalWindowCount));
        appendCsvField(AppSettings.layoutMode.formatLength(level.getHeight(), false));
        appendCsvField(AppSettings.layoutMode.formatArea(level.getGrossArea() / 10000.0, false));
        appendCsvField(AppSettings.layoutMode.formatArea(level.sumQ() / 10000.0, false));
        appendCsvField(AppSettings.layoutMode.formatArea(level.sumI() / 10000.0, false));
        appendCsvField(AppSettings.layoutMode.formatArea(level.getSubjectArea() / 10000.0, false));
        appendCsvField(AppSettings.layoutMode.formatArea(level.getClippedArea() / 10000.0, false));
        appendCsvField(AppSettings.layoutMode.formatLength(level.sumG(), false));
        endRow();
        // The second endRow writes an empty row between the summary and the next table.
        endRow();

        // Built once and shared by all room and balcony rows.
        Map openingsByBoundary = BuildingJsonExporter.openingsByBoundary(level);

        if (roomCount > 0) {
            appendCsvField("Room name");
            appendCsvField("Walls");
            appendCsvField("Interior walls");
            appendCsvField("Doors");
            appendCsvField("Windows");
            appendCsvField("Width" + lengthUnit);
            appendCsvField("Length" + lengthUnit);
            appendCsvField("Area" + areaUnit);
            appendCsvField("Wall area" + areaUnit);
            appendCsvField(ReportText.AREA_HEADER + areaUnit);
            appendCsvField("Window area" + areaUnit);
            appendCsvField("Perimeter");
            appendCsvField(roomNoteCount != 0 ? "Note" : "");
            endRow();
            for (
                    Room room : level.rooms
                    ) {
                // Rooms are listed in level.rooms order; balconies are skipped here and written
                // below in their own table with the same row layout.
                if (room.isBalcony()) continue;
                writeRoomRow(room, openingsByBoundary);
            }
            endRow();
        }
        if (balconyCount > 0) {
            appendCsvField("Balcony name");
            appendCsvField("Edges");
            appendCsvField("Interior walls");
            appendCsvField("Doors");
            appendCsvField("Windows");
            appendCsvField("Width" + lengthUnit);
            appendCsvField("Length" + lengthUnit);
            appendCsvField("Area" + areaUnit);
            appendCsvField("Wall area" + areaUnit);
            appendCsvField(ReportText.AREA_HEADER + areaUnit);
            appendCsvField("Window area" + areaUnit);
            appendCsvField("Perimeter");
            appendCsvField(balconyNoteCount != 0 ? "Note" : "");
            endRow();
            for (
                    Room room : level.rooms
                    ) {
                if (!room.isBalcony()) continue;
                writeRoomRow(room, openingsByBoundary);
            }
            endRow();
        }

        // Items equal under compareRows merge into one row with a count, and the TreeMap's order
        // follows compareRows, so rows are grouped by room label first.
        TreeMap furnitureRows = new TreeMap();
        boolean hasFurnitureNotes = false;
        for (Furniture furniture : (List<Furniture>) level.attachments.getItems()) {
            if (!isCountedElement(furniture)) continue;
            ReportRow row = new ReportRow(furniture);
            ReportRow existingRow = (ReportRow) furnitureRows.get(row);
            if (existingRow == null) {
                furnitureRows.put(row, row);
            } else {
                existingRow.count++;
            }
            hasFurnitureNotes |= !MathUtil.isBlank(row.note);
        }
        if (!furnitureRows.isEmpty()) {
            appendCsvField("Object");
            appendCsvField("Room");
            appendCsvField("Count");
            appendCsvField("Width" + lengthUnit);
            appendCsvField("Height" + lengthUnit);
            appendCsvField("Depth" + lengthUnit);
            appendCsvField(hasFurnitureNotes ? "Note" : "");
            endRow();
            for (
                    Iterator furnitureRowsIt = furnitureRows.values().iterator();
                    furnitureRowsIt.hasNext();
                    ) {
                ReportRow row = (ReportRow) furnitureRowsIt.next();
                appendCsvField(row.name);
                appendCsvField(row.parentLabel);
                appendCsvField(String.valueOf(row.count));
                appendCsvField(row.widthText);
                appendCsvField(row.lengthText);
                appendCsvField(row.heightText);
                appendCsvField(row.note);
                endRow();
            }
            endRow();
        }

        TreeMap openingRows = new TreeMap();
        boolean hasOpeningNotes = false;
        // Each opening is clipped to its own wall, and openings that fall wholly outside it are
        // dropped before grouping.
        for (Connector opening : (List<Connector>) level.edges.items()) {
            ReportRow row = new ReportRow(opening);
            if (row.skipped) continue;
            ReportRow existingRow = (ReportRow) openingRows.get(row);
            if (existingRow == null) {
                openingRows.put(row, row);
            } else {
                existingRow.count++;
            }
            hasOpeningNotes |= !MathUtil.isBlank(row.note);
        }
        if (!openingRows.isEmpty()) {
            appendCsvField("Object");
            appendCsvField("Count");
            appendCsvField("Width" + lengthUnit);
            appendCsvField("Height" + lengthUnit);
            appendCsvField(hasOpeningNotes ? "Note" : "");
            endRow();
            for (
                    Iterator openingRowsIt = openingRows.values().iterator();
                    openingRowsIt.hasNext();
                    ) {
                ReportRow row = (ReportRow) openingRowsIt.next();
                appendCsvField(row.name);
                appendCsvField(String.valueOf(row.count));
                appendCsvField(row.widthText);
                appendCsvField(row.lengthText);
                appendCsvField(row.note);
                endRow();
            }
            endRow();

            // This per-wall section is written only when the grouped opening table was written,
            // and it lists each room's openings from the children of its walls and pillars.
            appendCsvField("Room name");
            appendCsvField("Wall");
            appendCsvField("Object");
            appendCsvField("Count");
            appendCsvField("Width" + lengthUnit);
            appendCsvField("Height" + lengthUnit);
            appendCsvField(hasOpeningNotes || hasWallNotes ? "Note" : "");
            endRow();
            for (
                    Iterator roomIt = level.rooms.iterator();
                    roomIt.hasNext();
                    ) {
                Room room = (Room) roomIt.next();
                // The room label is printed only on its first wall with openings
                boolean labelPending = true;
                String label = roomLabel(room);
                for (
                        Iterator segmentIt = room.edges.iterator();
                        segmentIt.hasNext();
                        ) {
                    Wall2 segment = (Wall2) segmentIt.next();
                    // writeOpeningRows returns true only after it has written rows, so the label
                    // stays pending past walls without openings.
                    if (writeOpeningRows(segment, labelPending ? label : "", "Exterior", room.getHeight())) {
                        labelPending = false;
                    }
                }
                for (
                        Iterator pillarIt = room.pillars.iterator();
                        pillarIt.hasNext();
                        ) {
                    Wall pillar = (Wall) pillarIt.next();
                    // A pillar with height 0 takes the room's height.
                    if (writeOpeningRows(pillar, labelPending ? label : "", "Interior", pillar.getHeight() == 0 ? room.getHeight() : pillar.getHeight())) {
                        labelPending = false;
                    }
                }
            }
        }
        // Returns all text accumulated in this writer, including the output of any earlier call.
        return buffer.toString();
    }
}
