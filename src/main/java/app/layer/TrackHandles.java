package app.layer;

import app.dimension.Dimension;
import app.dimension.Track;
import app.tools.WallAlignTool;

/**
 * Finds the tool that moves what lies under a label of a dimension line: the items crossed at the
 * label's track are aligned against those at the neighbouring track.
 */
public final class TrackHandles {
    private TrackHandles() {
    }

    /**
     * The aligning tool for the track, or null when the track has no neighbour or nothing at
     * either track can be moved.
     */
    public static WallAlignTool handleFor(Track track, Dimension dimension) {
        Track neighbour = dimension.findNeighbor(track);
        if (neighbour == null) {
            return null;
        }
        track.updateSelection(dimension);
        neighbour.updateSelection(dimension);
        if (track.getSelected().isEmpty() || neighbour.getSelected().isEmpty()) {
            return null;
        }
        return new WallAlignTool(dimension, track, neighbour);
    }

    /**
     * True when nothing at the track itself can be moved; false when only the neighbouring track
     * blocks the move.
     */
    public static boolean isLocked(Track track, Dimension dimension) {
        track.updateSelection(dimension);
        return track.getSelected().isEmpty();
    }
}
