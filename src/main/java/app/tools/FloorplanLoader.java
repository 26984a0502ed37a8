/*
 * Reads floorplan XML with SAX handlers and builds or updates a Project from it. A full import
 * inflates a deflate stream and runs LevelParseHandler, which tracks the current level, room,
 * wall, shape and a stack of open symbol groups while it walks nested elements. Each new object
 * goes into the innermost open container, and resolved shapes are registered when the model
 * element closes. loadLevel parses an uncompressed fragment with RootLevelHandler, whose first
 * recognised element becomes the returned root, and then links furniture neighbours. Two small
 * handlers only read the model attributes or look for a textureRect shape, ending the parse early
 * by throwing StopParseException.
 */
package app.tools;

import android.util.Base64;
import android.util.Base64InputStream;

import androidx.core.graphics.drawable.fx.RkZFcjZwAyY;

import com.google.android.gms.ads.mediation.rtb.Bc.dUjMkKhTNaSML;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.InflaterInputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import annotation.PlanCanvas;
import app.action.Action;
import app.collision.BitmapCache;
import app.collision.Bounds;
import app.collision.Connector;
import app.collision.Layer;
import app.collision.Level;
import app.collision.Path;
import app.collision.PositionedItem;
import app.collision.Project;
import app.collision.Room;
import app.collision.Shape;
import app.collision.Wall;
import app.collision.Wall2;
import app.collision.XmlNode;
import app.dimension.Dimension;
import app.drawing.Resources2;
import app.furniture.CurveShape;
import app.furniture.Furniture;
import app.furniture.Marker;
import app.furniture.PolygonBody;
import app.furniture.SymbolGroup;
import app.label.PlanLayer;
import app.label.StyledLabel;

/**
 * Applies floorplan data held as a Base64 string.
 */
public final class FloorplanLoader extends BaseTool {
    /**
     * Base64 text of a deflate-compressed floorplan, decoded and merged into the open project each
     * time the tool is chosen.
     */
    private final String encodedData;

    public FloorplanLoader(final String encodedData) {
        this.encodedData = encodedData;
    }

    /**
     * Imports a deflate-compressed floorplan XML stream into the project after clearing the parse context.
     */
    public static boolean parseStream(final InputStream inputStream, final Project project, final Bounds rpm) {
        // Passing true makes the import replace whatever the project and parse context already
        // hold.
        return parseStreamInto(inputStream, project, rpm, true);
    }

    /**
     * Imports a deflate-compressed floorplan XML stream into the project.
     */
    public static boolean parseStreamInto(final InputStream inputStream, final Project project, final Bounds rpm, final boolean clearBeforeImport) {
        // Kept outside the try so the catch block can close the inflater when parsing fails
        // partway.
        InflaterInputStream inflaterInputStream = null;
        try {
            final SAXParser parser = SAXParserFactory.newInstance().newSAXParser();
            final InflaterInputStream attachmentStream = new InflaterInputStream(inputStream);
            inflaterInputStream = attachmentStream;
            // Clearing comes after the parser is created, so a failure to build the parser leaves
            // the project untouched; a failure during parse leaves it cleared and partly filled.
            if (clearBeforeImport) {
                rpm.clear();
                project.clear();
            }
            // The handler writes straight into project and rpm, so there is no separate result to
            // copy back.
            parser.parse(attachmentStream, new LevelParseHandler(project, rpm));
            inflaterInputStream.close();
            return true;
        } catch (final Exception ex) {
            // Any failure, including a malformed stream, ends in false instead of propagating.
            ex.printStackTrace();
            try {
                if (inflaterInputStream != null) { inflaterInputStream.close(); }
            } catch (final IOException e) {
                e.printStackTrace();
            }
            return false;
        }
    }

    /**
     * Returns a fresh Project holding only the model element's attributes, or null on a decode or
     * parse error. The parse ends at the first model element, so levels and rooms are never built
     * here.
     */
    public static Project parseEncodedModel(final String encodedData) {
        final Project projectModel = new Project();
        InflaterInputStream stream = null;
        try {
            final SAXParser parser = SAXParserFactory.newInstance().newSAXParser();
            stream = new InflaterInputStream(new ByteArrayInputStream(Resources2.codec.decode(encodedData)));
            parser.parse(stream, new ModelAttributesHandler(projectModel));
            stream.close();
        } catch (final StopParseException ignored) {
            // parsing stops once the model attributes are read
        } catch (final Exception ex) {
            ex.printStackTrace();
            return null;
        } finally {
            try {
                if (stream != null) {
                    stream.close();
                }
            } catch (final IOException e) {
                e.printStackTrace();
            }
        }
        return projectModel;
    }

    /**
     * Returns true only when some element carries shape="textureRect"; the parse stops at the
     * first match, so a large plan is not read to the end once one is found.
     */
    public static boolean hasTextureRect(final String data) {
        InflaterInputStream stream = null;
        final TextureRectDetector detector = new TextureRectDetector();
        try {
            final SAXParser parser = SAXParserFactory.newInstance().newSAXParser();
            stream = new InflaterInputStream(new ByteArrayInputStream(Resources2.codec.decode(data)));
            parser.parse(stream, detector);
            stream.close();
            return detector.found;
        } catch (final StopParseException ignored) {
            return detector.found;
        } catch (final Exception ex) {
            ex.printStackTrace();
            return false;
        } finally {
            try {
                if (stream != null) {
                    stream.close();
                }
            } catch (final IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Unlike the import methods, the stream is parsed as plain XML without inflating it. Returns
     * the fragment's root object, or null on failure.
     */
    public static XmlNode loadLevel(final InputStream stream, final Project project, final Bounds rpm) {
        try {
            final SAXParser parser = SAXParserFactory.newInstance().newSAXParser();
            final RootLevelHandler handler = new RootLevelHandler(project, rpm);
            parser.parse(stream, handler);
            stream.close();
            // Only elements named "shape" are put in shapesById, so only those are resolved here.
            final Map shapes = rpm.resolveShapes(handler.shapesById);
            // A root that is not a Level is taken to belong to the project's current level; this
            // also holds when no root was recognised and rootObject is null.
            final boolean hasParent = !(handler.rootObject instanceof Level);
            final Level level = hasParent ? project.getCurrentLevel(): (Level) handler.rootObject;
            for (Object shape: shapes.values()) {
                if (shape instanceof Furniture) {
                    ((Furniture) shape).linkNeighbours(level, shapes, hasParent);
                }
            }
            return handler.rootObject;
        } catch (final Exception ex) {
            ex.printStackTrace();
            return null;
        } finally {
            try {
                if (stream != null) {
                    stream.close();
                }
            } catch (final IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Holds the parse cursor as mutable fields: each start tag may change the current level, room,
     * wall or parent layer, and the matching end tag restores or clears it. The handler serves a
     * single parse.
     */
    private static class LevelParseHandler extends DefaultHandler {
        protected final Project model;
        protected final Bounds parseContext;
        /**
         * Stack of open symbol groups; the last entry is the innermost one and receives nested
         * shapes.
         */
        protected final List symbolGroups = new ArrayList();
        protected final Map shapesById = new HashMap();
        /**
         * A single map instance, refilled for every element by captureAttributes.
         */
        protected final Map attributeMap = new HashMap();
        protected Level currentLevel;
        protected Room currentRoom;
        protected Wall2 currentEdge;
        protected Shape currentWall;
        protected Furniture currentShape;
        /**
         * Target of "marking" paths: the level, a room, an edge or a wall, depending on which
         * element is open.
         */
        protected Layer currentParent;

        LevelParseHandler(final Project model, final Bounds parseContext) {
            this(null, model, parseContext);
        }

        private LevelParseHandler(
                final BitmapCache bitmapCache,
                final Project model,
                final Bounds parseContext
        ) {
            this.model = model;
            this.parseContext = parseContext;
        }

        /**
         * Chooses where a new shape goes: the innermost open symbol group, else the open room,
         * else the current level's furniture layer.
         */
        private PositionedItem currentContainer() {
            if (!this.symbolGroups.isEmpty()) {
                return (PositionedItem) this.symbolGroups.get(this.symbolGroups.size() - 1);
            }
            return (currentRoom == null) ? currentLevel.furniture : currentRoom;
        }

        protected void captureAttributes(final Attributes attrs) {
            // Cleared first so attributes of the previous element never carry over to this one.
            this.attributeMap.clear();
            for (int i = 0; i < attrs.getLength(); i++) {
                this.attributeMap.put(attrs.getQName(i), attrs.getValue(i));
            }
        }

        @Override
        public void endElement(final String namespaceURI, final String elementLocalName, final String elementName)  {
            if ("room".equals(elementName)) {
                // Corners are computed from the edges read so far; a room with two corners or
                // fewer (for example a single edge) is dropped and never added to the level.
                currentRoom.updateCorners();
                if (currentRoom.corners.size() > 2) {
                    currentLevel.addRoom(currentRoom);
                }
                currentRoom = null;
                // Later top-level markings go to the level again.
                this.currentParent = currentLevel;
            } else if ("shape".equals(elementName) || "lineshape".equals(elementName) || "polygonshape".equals(elementName) || "curveshape".equals(elementName)) {
                // Cleared so a following styledLabel falls back to the room or the level instead
                // of the finished shape.
                currentShape = null;
            } else if ("symbolgroup".equals(elementName)) {
                // Pops the innermost group after refreshing it, so a closed group gets no more
                // shapes and its enclosing group becomes current again.
                final int n = symbolGroups.size() - 1;
                ((SymbolGroup) this.symbolGroups.get(n)).refresh(false);
                this.symbolGroups.remove(n);
            } else if ("model".equals(elementName)) {
                // Runs at the end of the model, after every shape id has been collected, so all
                // ids can be resolved in one pass.
                model.registerShapes(parseContext.resolveShapes(this.shapesById));
            } else if (dUjMkKhTNaSML.wrsNuHjmCoiZx.equals(elementName) || "edge".equals(elementName)) {
                // After an edge or the element named by dUjMkKhTNaSML.wrsNuHjmCoiZx closes,
                // markings go back to the enclosing room.
                this.currentParent = currentRoom;
            }
        }

        @Override
        public void startElement(final String namespaceURI, final String elementLocalName, final String elementName, final Attributes attrs) {
            captureAttributes(attrs);
            if ("model".equals(elementName)) {
                // A parsed model counts as existing, not new.
                model.isNew = false;
                model.applyAttributes(this.attributeMap);
            } else if ("level".equals(elementName)) {
                this.currentLevel = new Level(this.attributeMap, model, parseContext);
                model.addLevel(this.currentLevel, false);
                this.currentParent = this.currentLevel;
            } else if ("room".equals(elementName)) {
                if (this.currentLevel == null) {
                    // A room that appears before any level element gets a default ground floor,
                    // created once and reused by later rooms.
                    this.currentLevel = new Level(0, "Ground floor", model, model.defaultLevelHeight);
                    model.addLevel(currentLevel, true);
                }
                this.currentRoom = new Room(this.attributeMap, parseContext, currentLevel);
                this.currentParent = this.currentRoom;
            } else if ("edge".equals(elementName)) {
                // The edge becomes both the door host and the marking parent until it closes.
                this.currentWall = this.currentEdge = new Wall2(currentRoom, this.attributeMap, parseContext);
                this.currentParent = this.currentEdge;
                currentRoom.addEdge(this.currentEdge);
            } else if ("door".equals(elementName)) {
                // Doors are kept only while a wall or edge is current; currentWall is not cleared
                // at end tags, so a door after a closed edge still goes to that edge.
                if (this.currentWall != null) {
                    final Connector door = new Connector(this.currentWall, this.attributeMap, parseContext);
                    this.currentWall.getChildren().add(door, this.currentWall);
                }
            } else if ("symbolgroup".equals(elementName)) {
                // The group's owner is the current container, so a group opened inside another
                // group nests in it.
                symbolGroups.add(new SymbolGroup(currentLevel, currentContainer(), attributeMap, parseContext));
            } else if ("shape".equals(elementName)) {
                this.currentShape = Furniture.Type.fromAttributes(currentContainer(), this.attributeMap, this.parseContext);
                // Only plain "shape" furniture is indexed by id; markers, curves and polygons are
                // not resolved or linked later.
                this.shapesById.put(currentShape.getId(), this.currentShape);
            } else if ("lineshape".equals(elementName)) {
                this.currentShape = new Marker(currentContainer(), this.attributeMap, this.parseContext);
            } else if (RkZFcjZwAyY.meSEn.equals(elementName)) {
                this.currentShape = new CurveShape(currentContainer(), this.attributeMap, this.parseContext);
            } else if ("polygonshape".equals(elementName)) {
                this.currentShape = new PolygonBody(currentContainer(), this.attributeMap, this.parseContext);
            } else if ("wall".equals(elementName)) {
                Wall wall = new Wall(this.currentRoom, this.attributeMap, this.parseContext);
                // A closed wall is dropped and both cursors become null, so doors and markings
                // inside it are ignored.
                if (wall.isClosed()) {
                    wall = null;
                } else {
                    this.currentRoom.addPillar(wall);
                }
                this.currentWall = wall;
                this.currentParent = wall;
            } else if ("styledLabel".equals(elementName)) {
                // A label attaches to the open shape first, then the open room, then the level's
                // label layer.
                PlanLayer parent = this.currentShape;
                if (parent == null) {
                    parent = this.currentRoom;
                }
                if (parent == null) {
                    parent = this.currentLevel.labels;
                }
                final StyledLabel lbl = new StyledLabel(parent, this.attributeMap, this.parseContext);
                // Empty labels are built but never added.
                if (!lbl.isEmpty()) {
                    parent.getItems().add(lbl);
                }
            } else if ("dim".equals(elementName)) {
                currentLevel.dimensions.add(new Dimension(this.attributeMap, this.parseContext, this.model, currentLevel));
            } else if ("marking".equals(elementName)) {
                if (this.currentParent != null) {
                    // Empty paths are dropped; markings with no current parent are ignored.
                    final Path shapeOutline = new Path(this.attributeMap, this.parseContext, this.currentParent);
                    if (!shapeOutline.isEmpty()) {
                        this.currentParent.getPaths(true).add(shapeOutline);
                    }
                }
            }
        }
    }

    /**
     * Parses a fragment whose first element becomes the root object; nested elements are handled as in a full import.
     */
    private static final class RootLevelHandler extends LevelParseHandler {
        /**
         * Stays null until an element of a known kind is read; until then each start tag is tried
         * again as the root.
         */
        XmlNode rootObject;

        RootLevelHandler(final Project project, final Bounds rpm) {
            super(project, rpm);
            // Reuses the project's current level so root shapes and labels land on the level being
            // edited.
            this.currentLevel = project.getCurrentLevel();
            // An entry read into an empty project lands on a new ground floor.
            if (this.currentLevel == null) {
                this.currentLevel = new Level(0, "Ground floor", project, project.defaultLevelHeight);
                project.addLevel(this.currentLevel, true);
            }
        }

        @Override
        public void startElement(final String namespaceURI, final String elementLocalName, final String elementName, final Attributes attrs) {
            // Attributes are captured before the root check because the root branches below read
            // them directly.
            captureAttributes(attrs);
            if (this.rootObject != null) {
                // Once a root exists, nested elements follow the full import rules, so a root room
                // gets its edges, doors and shapes as usual.
                super.startElement(namespaceURI, elementLocalName, elementName, attrs);
                return;
            }

            if ("level".equals(elementName)) {
                // A root level is built but not added to the project; it replaces currentLevel
                // only for this parse.
                this.currentParent = this.currentLevel = new Level(this.attributeMap, this.model, this.parseContext);
                this.rootObject = this.currentLevel;
            } else if ("room".equals(elementName)) {
                // The room's end tag runs the base endElement, which adds it to currentLevel when
                // it has more than two corners.
                this.currentParent = this.currentRoom = new Room(this.attributeMap, this.parseContext, currentLevel);
                this.rootObject = this.currentRoom;
            } else if ("door".equals(elementName)) {
                // A root door has no host wall.
                final Connector door = new Connector(null, this.attributeMap, this.parseContext);
                this.rootObject = door;
            } else if ("symbolgroup".equals(elementName)) {
                final SymbolGroup g = new SymbolGroup(currentLevel, currentLevel.furniture, this.attributeMap, this.parseContext);
                // Pushed onto the stack so nested shapes enter this group and its end tag
                // refreshes and pops it.
                this.symbolGroups.add(g);
                this.rootObject = g;
            } else if ("shape".equals(elementName)) {
                this.currentShape = Furniture.Type.fromAttributes(this.currentLevel.furniture, this.attributeMap, this.parseContext);
                this.shapesById.put(currentShape.getId(), this.currentShape);
                this.rootObject = this.currentShape;
            } else if ("lineshape".equals(elementName)) {
                this.currentShape = new Marker(this.currentLevel.furniture, this.attributeMap, this.parseContext);
                this.rootObject = this.currentShape;
            } else if ("curveshape".equals(elementName)) {
                this.currentShape = new CurveShape(this.currentLevel.furniture, this.attributeMap, this.parseContext);
                this.rootObject = this.currentShape;
            } else if ("polygonshape".equals(elementName)) {
                this.currentShape = new PolygonBody(this.currentLevel.furniture, this.attributeMap, this.parseContext);
                this.rootObject = this.currentShape;
            } else if ("styledLabel".equals(elementName)) {
                final PlanLayer parent = this.currentLevel.labels;
                final StyledLabel lbl = new StyledLabel(parent, this.attributeMap, this.parseContext);
                if (!lbl.isEmpty()) {
                    parent.getItems().add(lbl);
                }
                this.rootObject = lbl;
            }
        }
    }

    /**
     * Reads only the model element's attributes; elements before it are skipped.
     */
    private static class ModelAttributesHandler extends DefaultHandler {
        private final Project project;

        private ModelAttributesHandler(final Project project) {
            this.project = project;
        }

        @Override
        public void startElement(final String namespaceURI, final String elementLocalName, final String elementName, final Attributes attrs) throws StopParseException  {
            Map attributeMap;
            // A new map per element, so nothing from skipped elements carries into the model
            // attributes.
            attributeMap = new HashMap();
            for (int i = 0; i < attrs.getLength(); i++) {
                attributeMap.put(attrs.getQName(i), attrs.getValue(i));
            }
            if ("model".equals(elementName)) {
                this.project.isNew = false;
                this.project.applyAttributes(attributeMap);
                // Thrown to skip the rest of the document once the model attributes are applied.
                throw new StopParseException();
            }
        }
    }

    private static class TextureRectDetector extends DefaultHandler {
        private boolean found;

        @Override
        public void startElement(final String uri, final String localName, final String qName,
            final Attributes attributes) throws StopParseException {
            // Checks the shape attribute of every element regardless of its name.
            if ("textureRect".equals(attributes.getValue("shape"))) {
                this.found = true;
                throw new StopParseException();
            }
        }
    }

    /**
     * Thrown by a handler to end parsing early.
     */
    private static class StopParseException extends SAXException {
    }

    /**
     * Decodes the stored text from Base64, then inflates and merges it into the model without
     * clearing it, using a new Bounds.Loader as the parse context.
     */
    @Override
    public boolean handleSelection(final PlanController controller,
                        final Project model,
                        final Level level,
                        final PlanCanvas view,
                        final Action[] result) {

        // The import's success flag is not checked; the view is redrawn and true is returned
        // either way.
        parseStreamInto(new Base64InputStream(new ByteArrayInputStream(encodedData.getBytes()), Base64.NO_WRAP), model, new Bounds.Loader(), false);

        view.requestRedraw(true);

        return true;
    }

}
