/*
 * Provides a fixed floor item that shows a heat-map bitmap over its area and cannot be moved,
 * rotated or duplicated. refreshHeatMap clears the ready flag and hands the cache host a bitmap
 * stored under cacheKey, sized in cells of 10 units. setReady sets the flag and invalidates the
 * item, so layoutContent shows the cached label instead of "Recalculating...". A refresh runs on
 * linkNeighbours and on any apply action while the item is still in the level's furniture, and a
 * delete action evicts its bitmap.
 */
package app.furniture;

import annotation.IconType;
import annotation.Painter;
import app.collision.BitmapCache;
import app.collision.Level;
import app.collision.Project;
import app.collision.Selectable;
import app.form.Formula;
import app.form.PropertyType;
import app.form.Widget;
import app.math.MathUtil;
import app.math.RenderQueue;
import app.tools.PlanController;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HeatMapPlaceholder extends Furniture {
	/**
	 * False from construction and after each refreshHeatMap, until setReady(true) is called.
	 */
	private boolean ready;
	/**
	 * Built from the type alone, so every placeholder of the same type shares one cache entry.
	 */
	private final String cacheKey;

	HeatMapPlaceholder(int type) {
		super(type);
		ready = false;
		cacheKey = "HM:" + type;
	}//HeatMapPlaceholder

	@Override
	public IconType getPointType(int variant) {
		return IconType.HEAT_MAP;
	}//HeatMapPlaceholder

	@Override
	public boolean isMovable() {
		return false;
	}//HeatMapPlaceholder

	@Override
	public boolean isPlaceholder() {
		return true;
	}//HeatMapPlaceholder

	public boolean canBeDuplicated() {
		return false;
	}//HeatMapPlaceholder

	public double getBottom() {
		return 100009.0;
	}//HeatMapPlaceholder

	@Override
	public double computeBottom() {
		// The bottom and top are fixed values, and computeBottom and computeTop match getBottom
		// and getTop.
		return 100009.0;
	}//HeatMapPlaceholder

	@Override
	public boolean isRotatable() {
		return false;
	}//HeatMapPlaceholder

	@Override
	public double computeTop() {
		return 100010.0;
	}//HeatMapPlaceholder

	public boolean isLocked() {
		return false;
	}//HeatMapPlaceholder

	public double getScale() {
		return 1.0;
	}//HeatMapPlaceholder

	@Override
	public void linkNeighbours(Level level, Map properties, boolean flag) {
		refreshHeatMap(level);
	}//HeatMapPlaceholder

	public double getTop() {
		return 100010.0;
	}//HeatMapPlaceholder

	@Override
	public double getMinHeight() {
		return 1.0;
	}//HeatMapPlaceholder

	public double getMaxArea() {
		return 100010.0;
	}//HeatMapPlaceholder

	@Override
	protected void loadProperties(Map properties) {
		float opacity = (float) MathUtil.parseDouble((String) properties.get("transparency"));
		// A parsed value of 0 leaves the current opacity in place.
		if (opacity != 0.0F) {
			this.opacity = opacity;
		}
	}//HeatMapPlaceholder

	public double getMaxDepth() {
		return 100010.0;
	}//HeatMapPlaceholder

	@Override
	public int getPointCount() {
		return 1;
	}//HeatMapPlaceholder

	@Override
	public double distanceTo(double x, double y, double[] limits) {
		double result = super.distanceTo(x, y, limits);
		// Keeps the inherited distance, but any positive limits[0] is replaced by 9999.
		if (limits[0] > 0.0) {
			limits[0] = 9999.0;
		}
		return result;
	}//HeatMapPlaceholder

	@Override
	protected void layoutContent(Painter painter) {
		if (ready) {
			addLabel(setPoint(labelPoint, 0.0, 0.0, 0.5, 0.0, 0.0, 0.5), this.cacheKey, true, false);
		} else {
			addTextMarker("Recalculating...", 0.0, 15.0, 0.5, 0.5, -1, 0);
		}
		// Point handles are laid out while the map is not ready, or when point 0 has index -1.
		if (!ready || getPointIndex(0) == -1) {
			addPoint(pointQ);
			addPendingPoint(pointP);
			addPendingPoint(pointO);
			addPendingPoint(pointN);
			commitShapes();
		}
	}//HeatMapPlaceholder

	@Override
	public void addProperties(ArrayList list) {
		// The widget shows opacity times 100, within 10 to 90. applyProperties divides by 100
		// again.
		list.add(new Widget(PropertyType.NUMBER, "transparency",
			Float.valueOf(opacity * 100.0F),
			2131886504, Formula.FormattedRange.percent(10.0, 90.0)));
	}//HeatMapPlaceholder

	@Override
	public void applyProperties(List props, Level level, PlanController controller) {
		for (Widget widget : (List<Widget>) props) {
			if ("transparency".equals(widget.title)) {
				// Reverses the percentage shown by addProperties; for example, 45 becomes opacity
				// 0.45.
				setOpacity((float) ((Double) widget.value / 100.0));
			}
		}
	}//HeatMapPlaceholder

	@Override
	public void apply(Level level, Selectable.ActionType action) {
		if (action == Selectable.ActionType.DELETE_FURNITURE) {
			BitmapCache.evict(cacheKey);
		} else if (level.furniture.getAll().contains(this)) {
			refreshHeatMap(level);
		}
	}//HeatMapPlaceholder

	@Override
	public int[] getDefaultColors() {
		return new int[]{5046016};
	}//HeatMapPlaceholder

	@Override
	public int getSortOrder(Project project) {
		// Sorts as 1 in an editable project and 0 in a read-only one.
		return !project.isReadOnly() ? 1 : 0;
	}//HeatMapPlaceholder

	/**
	 * Collects the HeatmapMarker attachments whose anchor point lies inside this item's bounds,
	 * and skips attachments of other types.
	 */
	public List findHeatedFurniture(Level level) {
		List result = new ArrayList<>();
		for (Furniture furniture : (List<Furniture>) level.attachments.getItems()) {
			if (furniture instanceof HeatmapMarker) {
				HeatmapMarker marker = (HeatmapMarker) furniture;
				if (bounds.containsPoint(marker.createAnchor().toPoint())) {
					result.add(marker);
				}
			}
		}
		return result;
	}//HeatMapPlaceholder

	void refreshHeatMap(Level level) {
		ready = false;
		// The int cast truncates, and a count of 0 is raised to 1. For example, offsetX 95 and
		// offsetY 4 give 9 columns and 1 row.
		int columns = (int) (offsetX / 10.0);
		int rows = (int) (offsetY / 10.0);
		if (columns == 0) {
			columns = 1;
		}
		if (rows == 0) {
			rows = 1;
		}
		RenderQueue queue = BitmapCache.host;
		// With no host set, nothing is rendered and ready stays false.
		if (queue != null) {
			queue.render(this, level, BitmapCache.getBitmap(cacheKey, columns, rows));
		}//if
	}//HeatMapPlaceholder

	public void setReady(boolean ready) {
		this.ready = ready;
		invalidate();
	}//HeatMapPlaceholder

	public interface PlaceholderListener {
		void onReady(HeatMapPlaceholder placeholder);
	}//PlaceholderListener

}//HeatMapPlaceholder
