/*
 * Dialog button handler that runs the export for the chosen format with the settings captured by
 * its owning format listener, whatever dialog or button index it receives.
 */
package export;

import android.content.DialogInterface;

import export.ImageRenderer.ExportFormat;

class ExportConfirmListener implements DialogInterface.OnClickListener {
	final ExportFormatListener owner;
	final ExportFormat format;
	
	ExportConfirmListener(ExportFormatListener owner, ExportFormat format) {
		this.owner = owner;
		this.format = format;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		ImageRenderer.runExport(owner.plan, owner.activity, format, owner.pm, owner.keepSettings, owner.keepView);
	}
}
