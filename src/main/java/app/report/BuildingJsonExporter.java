/*
 * Turns a Project's levels into a JSON array of levels, each holding its rooms, the doors and
 * windows found on each room's walls, the room's non-blank labels and, on request, measurement
 * points read from numbered labels. openingsByBoundary builds a map from each wall to the openings
 * it carries. toJsonArray and the CSV report writer both read that map, and they use nonNullList
 * for walls that have no entry. toMeasurementJson parses the JSON string stored on each numbered
 * label and rewrites its readings, renaming each reading key through exportKeyNames. The two
 * static key maps are filled once by the static initializer.
 */
package app.report;

import app.math.MathUtil;

import strings.keys.MeasurementKeys;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.collision.Level;
import app.collision.Project;
import app.collision.Room;
import app.collision.Shape;
import app.collision.Wall2;
import app.collision.Connector;

import app.form.MeasurementPoint;

import app.furniture.Furniture;
import app.furniture.NumberedLabel;

import constants.keys.ExportKeys;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.label.StyledLabel;

public abstract class BuildingJsonExporter {

    /**
     * Holds the same source keys as exportKeyNames, each mapped to a name with a Cf_ prefix, and
     * is public so code outside this class can read it.
     */
    public static final Map cfKeyNames = new HashMap();
    /**
     * Renames a reading key, as listed in a field spec's columns, to the name written into the
     * exported details; a key with no entry yields a null name.
     */
    private static final Map exportKeyNames = new HashMap();

    static {
        exportKeyNames.put("rh", "percentrh");
        exportKeyNames.put("cm", "percentcm");
        exportKeyNames.put("note", "note");
        exportKeyNames.put("dewTemp", "dewtemperature");
        exportKeyNames.put("ah", "user_def20");
        exportKeyNames.put("digit", "digit");
        exportKeyNames.put(MeasurementKeys.CUSTOM_FIELD_KEY, "user_def2");
        exportKeyNames.put("unit", "user_def21");
        exportKeyNames.put("wme", "user_def22");
        exportKeyNames.put("hcl", "weightperarea");
        exportKeyNames.put("temp", "temperature");
        exportKeyNames.put("speed", "distancepertime");

        cfKeyNames.put("rh", "Cf_Percentrh");
        cfKeyNames.put("cm", "Cf_Percentcm");
        cfKeyNames.put("note", "Cf_Note");
        cfKeyNames.put("dewTemp", "Cf_Dewtemperature");
        cfKeyNames.put("ah", "Cf_Absolute_Humidity");
        cfKeyNames.put("digit", "Cf_Digit");
        cfKeyNames.put(MeasurementKeys.CUSTOM_FIELD_KEY, "Cf_Value");
        cfKeyNames.put("unit", "Cf_Unit");
        cfKeyNames.put("wme", "Cf_Wme");
        cfKeyNames.put("hcl", "Cf_Weightperarea");
        cfKeyNames.put("temp", "Cf_Temperature");
        cfKeyNames.put("speed", "Cf_Distancepertime");
    }

    /**
     * Records the opening only when host is a Wall2 and ignores every other shape; a wall's list
     * is created with its first opening, so every list in the map holds at least one opening.
     */
    private static void addOpeningToWall(Connector opening, Shape host, Map openingsByWall) {
        if (host instanceof Wall2) {
            Wall2 wall = (Wall2) host;
            List openings = (List) openingsByWall.get(wall);
            if (openings == null) {
                openings = new ArrayList();
                openingsByWall.put(wall, openings);
            }
            openings.add(opening);
        }
    }

    /**
     * A JSONException skips the level it occurs in, and the array returns the other levels.
     */
    public static JSONArray toJsonArray(Project project, boolean exportMeasurements) {
        // Each level object carries id, order, name, height and rooms; lengths are multiplied by
        // 10 and areas by 0.0001 before export, so a room fill width of 350 becomes 3500.
        String measurementDataKey = ExportKeys.MEASUREMENT_DATA_KEY;
        JSONArray buildings = new JSONArray();
        for (Level level : project.getLevels()) {
            try {
                // Built once per level so that each room below can look up the openings on its own
                // walls.
                Map openingsByWall = openingsByBoundary(level);
                JSONObject jlevel = new JSONObject();
                jlevel.put("id", level.getId());
                jlevel.put("order", level.getIndex());
                jlevel.put("name", level.getDescription());
                jlevel.put("height", level.getHeight() * 10.0);
                jlevel.put("id", level.getId());
                JSONArray rooms = new JSONArray();

                for (Room fillable : level.rooms) {
                    JSONObject jroom = new JSONObject();

                    jroom.put("id", fillable.getId());
                    jroom.put("balcony", fillable.isBalcony());
                    jroom.put("width", fillable.getFill().getWidth() * 10.0);
                    jroom.put("length", fillable.getFill().getCenterX() * 10.0);
                    jroom.put("height", level.getHeight() * 10.0);
                    jroom.put("circumference", fillable.getFill().getRotation() * 10.0);
                    jroom.put("area", fillable.getFill().getArea() * 0.0001);
                    // Each opening found on a room's wall goes into exactly one of the two arrays,
                    // chosen by its kind's isWindow flag; an opening mapped to two walls of the
                    // same room is listed once per wall.
                    JSONArray doors = new JSONArray(), windows = new JSONArray();
                    for (Wall2 wall : fillable.edges) {
                        // Walls without openings have no map entry, so nonNullList turns the null
                        // lookup into an empty list.
                        for (Connector pp : (List<Connector>) nonNullList((List) openingsByWall.get(wall))) {
                            JSONObject joid = new JSONObject();
                            joid.put("width", pp.getLength() * 10.0);
                            // Opening height is top minus bottom, scaled like the other lengths:
                            // top 210 and bottom 0 give 2100.
                            joid.put("height", (pp.getTop() - pp.getBottom()) * 10.0);
                            if (pp.getKind().isWindow) {
                                windows.put(joid);
                            } else {
                                doors.put(joid);
                            }
                        }
                    }
                    jroom.put("doors", doors);
                    jroom.put("windows", windows);

                    JSONArray roomLabels = new JSONArray();
                    for (StyledLabel label : fillable.labels
                            ) {
                        // Text is resolved in MM layout mode against this level, and labels that
                        // resolve to blank text are left out.
                        String labelText = label.resolveText(Project.LayoutMode.MM, level);
                        if (!MathUtil.isBlank(labelText)) {
                            roomLabels.put(labelText);
                        }
                    }
                    jroom.put("labels", roomLabels);

                    rooms.put(jroom);
                }

                jlevel.put("rooms", rooms);

                if (exportMeasurements) {
                    JSONObject measurements = toMeasurementJson(level);
                    // get throws if the key is missing, and then only this level is skipped.
                    jlevel.put(measurementDataKey, measurements.get(measurementDataKey));
                }

                buildings.put(jlevel);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return buildings;
    }

    /**
     * Keys are Wall2 instances and values are lists of Connector. Each opening is entered under
     * its own shape and under every wall returned by computeSamples(level.building,
     * level).getWalls(), so one opening can appear under several walls. Walls without openings get
     * no entry.
     */
    public static Map openingsByBoundary(Level level) {
        HashMap openingsByWall = new HashMap();
        for (Connector opening : (List<Connector>) level.edges.items()) {
            addOpeningToWall(opening, opening.getShape(), openingsByWall);
            for (Shape splitLine : (Collection<Shape>) opening.computeSamples(level.building, level).getWalls()) {
                addOpeningToWall(opening, splitLine, openingsByWall);
            }
        }
        return openingsByWall;
    }

    /**
     * Builds one entry per numbered label that has measurement JSON. A JSONException from a
     * label skips only that label.
     */
    public static JSONObject toMeasurementJson(Level level) {
        // The result has a single key, "measurementPoints", holding one object per numbered label
        // with non-null data: the label number as id, plus a "measurements" array.
        JSONObject root = new JSONObject();
        JSONArray measures = new JSONArray();
        // SimpleDateFormat uses the default time zone, so one timestamp can format to different
        // days on devices in different zones.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");

        for (Furniture furniture : (List<Furniture>) level.attachments.getItems()) {
            try {
                // Only NumberedLabel items carry measurement data; other attachments, and labels
                // whose getData() returns null, are skipped.
                if (!(furniture instanceof NumberedLabel)) {
                    continue;
                }
                NumberedLabel item = (NumberedLabel) furniture;
                String value = item.getData();
                if (value == null) {
                    continue;
                }

                JSONObject m = new JSONObject();
                m.put("id", item.getNumber());

                JSONArray arr = new JSONArray();
                // material, method and place are required: getString throws a JSONException when
                // one is missing, and the whole label is dropped. materialOther, depth and height
                // are optional and default to an empty string or 0.
                JSONObject obj = new JSONObject(value);
                String type = obj.getString("material");
                String material = obj.optString("materialOther");
                String aspiration = obj.getString("method");
                String place = obj.getString("place");
                double depth = obj.optDouble("depth", 0);
                double height = obj.optDouble("height", 0);

                // With no "m" array the label still gets an entry, with an empty measurements
                // array.
                JSONArray ma = obj.optJSONArray("m");
                if (ma != null) {
                    for (int i = 0; i < ma.length(); i++) {
                        JSONObject mi = ma.getJSONObject(i);
                        JSONObject obj2 = new JSONObject();
                        // The exported type is materialOther only when material is "other" and
                        // materialOther is not blank; material "other" with an empty materialOther
                        // exports "other".
                        obj2.put("type", "other".equals(type) && !MathUtil.isBlank(material) ? material : type);
                        obj2.put("method", aspiration);
                        obj2.put("sign", mi.get("sign"));
                        obj2.put("place", place);
                        obj2.put("depth", depth);
                        obj2.put("height", height);
                        // "date" must be milliseconds since the epoch. getLong throws on a missing
                        // or non-numeric value, which drops the whole label, including readings
                        // already built for it.
                        long timeStamp = mi.getLong("date");
                        String dateString = df.format(new Date(timeStamp));
                        obj2.put("date", dateString);
                        obj2.put("number", Integer.valueOf(item.getNumber()));

                        // The spec is looked up by the raw material and method joined with "-",
                        // not by the substituted name, so a custom materialOther still uses the
                        // "other-<method>" spec.
                        MeasurementPoint.MaterialSpec spec = (MeasurementPoint.MaterialSpec) MeasurementPoint.fieldSpecs.get(type + "-" + aspiration);
                        JSONArray detailsNode = new JSONArray();
                        // Adds one detail per spec column, in the spec's column order and named
                        // through exportKeyNames; opt gives null when the reading lacks that key.
                        for (String s : spec.columns) {
                            JSONObject detail = new JSONObject();
                            detail.put("name", exportKeyNames.get(s));
                            detail.put("value", mi.opt(s));
                            detailsNode.put(detail);
                        }
                        // A note detail is always appended after the spec columns, even when a
                        // column already covers the note key.
                        JSONObject detail = new JSONObject();
                        detail.put("name", "note");
                        detail.put("value", mi.opt("note"));
                        detailsNode.put(detail);
                        obj2.put("details", detailsNode);

                        arr.put(obj2);
                    }
                }
                m.put("measurements", arr);
                measures.put(m);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        try {
            root.put("measurementPoints", measures);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return root;
    }

    /**
     * Returns l itself when it is not null, otherwise a new empty list, so lookups that found no
     * map entry can be iterated without a null check.
     */
    public static List nonNullList(List l) {
        if (l == null) {
            l = new ArrayList(0);
        }
        return l;
    }
}
