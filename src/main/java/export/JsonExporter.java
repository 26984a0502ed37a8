/*
 * Writes the current level's measurement JSON to the output as UTF-8 bytes; no painter is given,
 * so no bounding view is computed and nothing is drawn.
 */
package export;

import android.content.Context;

import app.collision.Project;
import app.report.BuildingJsonExporter;

import java.io.IOException;
import java.io.OutputStream;

final class JsonExporter extends Exporter {
	JsonExporter(Context context, OutputStream output, Project plan) {
		super(context, output, plan, null);
	}
	
	@Override
	Exporter exportDocument() throws IOException {
		output.write(BuildingJsonExporter.toMeasurementJson(plan.getCurrentLevel()).toString().getBytes("UTF8"));
		return this;
	}
}
