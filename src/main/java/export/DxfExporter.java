/*
 * Writes the current level of the plan as DXF through a DxfWriter. exportDocument first builds the
 * canvas callback at the view's size. It then feeds the writer, in order: dimensions, the level's
 * clipped outline, furniture gated by the header setting, wall and pillar labels, room and level
 * text, and an optional dashed lower level. beginEntities is the last call on the writer. Display
 * options come from the static AppSettings fields and from the DXF painter fixed in the
 * constructor.
 */
package export;

import android.content.Context;
import android.preference.PreferenceManager;

import annotation.AppSettings;
import annotation.Painter;

import app.math.Updatable;

import app.export.dxf.DxfElement;
import app.export.dxf.DxfWriter;
import app.export.dxf.LineListElement;

import app.collision.Connector;
import app.collision.Level;
import app.collision.Project;
import app.collision.Room;
import app.collision.Wall;
import app.collision.Wall2;

import app.dimension.Dimension;

import app.furniture.Furniture;
import app.furniture.Placeable;

import app.label.PlanLayer;
import app.label.StyledLabel;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

class DxfExporter extends Exporter {
	DxfExporter(final Context context, final OutputStream output, final Project plan) {
		super(context, output, plan, new Painter.DxfPainter());
	}
	
	/**
	 * Renders every styled text item of a layer; furniture, rooms and the level's label layer are
	 * all passed in as layers.
	 */
	private void drawItems(final DxfWriter composer, final Level level, Project.LayoutMode layoutMode, final PlanLayer layer) throws IOException {
		List<StyledLabel> items = layer.getItems();
		for (StyledLabel item : items) {
			item.renderText(composer, layoutMode, level);
		}
	}
	
	private void drawLabels(DxfWriter dxfc, Level level, List<DxfElement> labels) throws IOException {
		for (DxfElement label : labels) {
			label.writeEntities(dxfc, AppSettings.layoutMode, level);
		}
	}


	@Override
	Exporter exportDocument() throws IOException {
		// createCallback sets the shared canvas field as a side effect, so it must run before
		// canvas is read below.
		createCallback((int)view.getWidth(), (int)view.getHeight());
		canvas.refreshView();
		// Detail is off unless the layout mode is detailed; the dxfUtf preference, default false,
		// is passed as the writer's last flag.
		DxfWriter dxfc = new DxfWriter(
				view, output, context.getAssets(), !AppSettings.layoutMode.detailed, canvas.getTransform(),
				PreferenceManager.getDefaultSharedPreferences(context)
					.getBoolean("dxfUtf", false));
		Level level = plan.getCurrentLevel();
		dxfc.writeAll(
				new Updatable.UpdateListener() {
					
					// Supplies the dimension lines: every level dimension, plus the ceiling
					// layer's computed lines when the footer setting is on.
					@Override
					public void onNotified(Updatable updatable) {
						for (Dimension i : level.dimensions)
							updatable.accepts(i);
						if (AppSettings.showFooter) {
							for (Dimension i : (List<Dimension>) level.ceilingLayer.computeDimensionLines())
								updatable.accepts(i);
						}
					}
				}, AppSettings.layoutMode);
		// A null line style is passed for the level outline, unlike the SOLID and DASHED styles
		// used below.
		level.computeRanges().getClip(null).flushSegments(dxfc, null);
		if (AppSettings.showHeader) {
			Level current = canvas.currentLayer;
			if (current != null) {
				for (Furniture i : current.attachments.entries) {
					Placeable placeable = (Placeable)i;
					// Only mounted placeables of the canvas's current layer are drawn, each as a
					// solid shape outline plus its DXF element in dashed style.
					if (!placeable.isMounted()) continue;
					placeable.getGeometry().getShape(null).flushSegments(dxfc, DxfWriter.LineStyle.SOLID);
					LineListElement outline = placeable.getDxfElement();
					if (outline != null)
						outline.writeStyled(dxfc, AppSettings.layoutMode, level, 0d, DxfWriter.LineStyle.DASHED);
				}
			}
			for (Furniture item : level.attachments.getItems()) {
				// Hidden or excluded furniture is skipped; the rest contributes both its rendered
				// labels and its own text items.
				if (!item.isHidden() && !item.isExcluded()) {
					drawLabels(dxfc, level, item.render(null, settings));
					drawItems(dxfc, level, AppSettings.layoutMode, item);
				}
			}
		}
		// Labels attached to each wall edge and pillar are resolved to sprites and written before
		// the room's own text.
		for (Room room : level.rooms) {
			for (Wall2 edge : room.edges) {
				for (Connector label : edge.getChildren().items()) {
					drawLabels(dxfc, level, label.resolveSprite(plan, level).sprite.render(null, settings));
				}
			}
			for (Wall pillar : room.pillars) {
				for (Connector label : pillar.getChildren().items()) {
					drawLabels(dxfc, level, label.resolveSprite(plan, level).sprite.render(null, settings));
				}
			}
			drawItems(dxfc, level, AppSettings.layoutMode, room);
		}
		drawItems(dxfc, level, AppSettings.layoutMode, level.labels);
		// All three conditions must hold; a null floorType alone skips the lower level.
		if (plan.hasLowerLevel() && canvas.floorType != null && settings.drawsLowerLevel()) {
			// lower level drawn dashed
			canvas.floorType.getClip(null).flushSegments(dxfc, DxfWriter.LineStyle.DASHED);
		}
		dxfc.beginEntities();
		return this;
	}
}
