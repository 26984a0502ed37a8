/*
 * Writes the current level as a building report through BuildingReportWriter, as UTF-8 bytes to
 * the output; like the JSON exporter it passes no painter, so no view is computed.
 */
package export;

import android.content.Context;

import app.collision.Project;
import app.report.BuildingReportWriter;

import java.io.IOException;
import java.io.OutputStream;

final class XmlExporter extends Exporter {
	XmlExporter(Context abstractBuilding, OutputStream output, Project plan) {
		super(abstractBuilding, output, plan, null);
	}

	@Override
	Exporter exportDocument() throws IOException {
		BuildingReportWriter c = new BuildingReportWriter();
		output.write(c.exportBuilding(plan.getCurrentLevel()).toString().getBytes("UTF8"));
		return this;
	}
}
