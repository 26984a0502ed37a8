/*
 * Declares one creation method per kind of editable diagram element and supplies two shared
 * implementations. factory builds a new concrete tool, frame or renderer on every call and passes
 * its arguments through unchanged. noopFactory hands back the single emptyElement for every
 * request. That element ignores updates, is never hit and has no points.
 */
package app.diagram;

import annotation.BoundingBox;
import app.collision.Connector;
import app.collision.Connector.Graph;
import app.collision.Level;
import app.collision.Point;
import app.collision.Project;
import app.collision.Room;
import app.collision.Wall;
import app.collision.Wall.WallEndpoint;
import app.collision.Wall2;
import app.dimension.Dimension;
import app.dimension.LineElement;
import app.dimension.LineRenderer;
import app.dimension.Track;
import app.collision.Selectable;
import app.layer.Overlappable;
import app.furniture.Furniture.PieceView;
import app.tools.PreferenceStore;

/**
 * Each method receives the model object plus any position, dimension or track data the resulting
 * element needs, and returns an Element ready for attach.
 */
public interface ElementFactory {
    Element createEdge(LineElement line, Dimension dimension);

    Element createWall(Wall pillar, double x, double y, int index, Dimension dimension, Track track0);

    Element createDoorway(Connector.Graph wall, Dimension dimension, Track track);

    Element createDoorwayView(Connector.Graph wall);

    Element createWallSide(Wall wall, Wall.WallEndpoint wallEndpoint);

    Element createFrame(Wall2 path);

    Element createRoom(Room node, Track track);

    Element createSegment(Connector corner, double x, double y, Dimension dimension, Track track2);

    Element createWallElement(Wall2 root, Dimension dimension, Track track);

    Element createGuide(PieceView piece, Dimension dimension, Track track);

    Element createWallEnd(Wall pathJoint, Track track);

    /**
     * Only createDoorway and createDoorwayView avoid calling a constructor directly. Both go
     * through LineSegmentTrack's static builders: the first passes a dimension and a track, and
     * the second passes the graph alone.
     */
    ElementFactory factory = new ElementFactory() {
        @Override
        public Element createWallEnd(Wall pathJoint, Track track) {
            return new ConnectorTool(pathJoint, track);
        }

        @Override
        public Element createWall(Wall pillar, double x, double y, int index, Dimension dimension, Track track) {
            // Position, index, dimension and track are forwarded unchanged to the new ArcTool.
            return new ArcTool(pillar, x, y, index, dimension, track);
        }

        @Override
        public Element createDoorway(Graph wall, Dimension dimension, Track track) {
            return LineSegmentTrack.createWithGraph(wall, dimension, track);
        }

        @Override
        public Element createDoorwayView(Graph wall) {
            return LineSegmentTrack.createBare(wall);
        }

        @Override
        public Element createWallSide(Wall wall, WallEndpoint wallEndpoint) {
            return new ShapeTool(wall, wallEndpoint);
        }

        @Override
        public Element createSegment(Connector corner, double x, double y, Dimension dimension, Track track2) {
            return new WallDimensionTool(corner, x, y, dimension, track2);
        }

        @Override
        public Element createFrame(Wall2 path) {
            return new PathConnector(path);
        }

        @Override
        public Element createEdge(LineElement line, Dimension dimension) {
            // The one product taken from the dimension package instead of this package.
            return new LineRenderer(line, dimension);
        }

        @Override
        public Element createRoom(Room node, Track track) {
            // RenderFrame's constructor is package-private, so room frames can only be created
            // from code in this package, such as this factory.
            return new RenderFrame(node, track);
        }

        @Override
        public Element createWallElement(Wall2 root, Dimension dimension, Track track) {
            return new RoomSelectTool(root, dimension, track);
        }

        @Override
        public Element createGuide(PieceView piece, Dimension dimension, Track track) {
            return new SymbolEditTool(piece, dimension, track);
        }
    };
    /**
     * One stateless instance shared by every noopFactory call. attach and resolvePosition both
     * return null, so their results cannot be dereferenced or chained.
     */
    Element emptyElement = new Element() {
        @Override
        public void update(Level level) {
        }

        @Override
        public boolean isHitBy(Overlappable target, Project project, Level level) {
            return false;
        }

        @Override
        public Element attach(Project project, ChangeLog changeLog, PreferenceStore preferenceStore) {
            return null;
        }

        @Override
        public double[] getPoints() {
            // Returns a fresh zero-length array on each call, not the shared point buffer.
            return new double[0];
        }

        @Override
        public Point resolvePosition(double startX, double endX, BoundingBox startY) {
            return null;
        }

        @Override
        public void setState(int stateX, boolean stateY) {
        }
    };
    /**
     * Returns the same emptyElement from every method; no argument is read or checked for null.
     */
    ElementFactory noopFactory = new ElementFactory() {
        @Override
        public Element createEdge(LineElement line, Dimension dimension) {
            return emptyElement;
        }

        @Override
        public Element createWall(Wall pillar, double x, double y, int index, Dimension dimension, Track track) {
            return emptyElement;
        }

        @Override
        public Element createDoorway(Graph wall, Dimension dimension, Track track) {
            return emptyElement;
        }

        @Override
        public Element createDoorwayView(Graph wall) {
            return emptyElement;
        }

        @Override
        public Element createWallSide(Wall wall, WallEndpoint wallEndpoint) {
            return emptyElement;
        }

        @Override
        public Element createSegment(Connector corner, double x, double y, Dimension dimension, Track track2) {
            return emptyElement;
        }

        @Override
        public Element createFrame(Wall2 path) {
            return emptyElement;
        }

        @Override
        public Element createRoom(Room node, Track track) {
            return emptyElement;
        }

        @Override
        public Element createWallElement(Wall2 root, Dimension dimension, Track track) {
            return emptyElement;
        }

        @Override
        public Element createGuide(PieceView piece, Dimension dimension, Track track) {
            return emptyElement;
        }

        @Override
        public Element createWallEnd(Wall pathJoint, Track track) {
            return emptyElement;
        }
    };
}
