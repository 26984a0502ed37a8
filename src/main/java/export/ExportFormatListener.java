/*
 * Handles a tap in the export format list. It closes the list dialog, reads the format stored in
 * the tapped adapter item, and either starts the export at once or shows a prompt. The prompt
 * offers to continue anyway, open the shop, or read the pricing help page. ExportConfirmListener
 * and ShopPurchaseListener read this listener's fields back through their owner reference.
 */
package export;

import app.helpers.ItemListAdapter;
import app.math.PurchaseManager;
import app.math.PurchaseManager.Product;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.ml.planik.android.HelpActivity;
import com.ml.planik.android.R;

import app.collision.Project;

import export.ImageRenderer.ExportFormat;

class ExportFormatListener implements AdapterView.OnItemClickListener {
	final AlertDialog[] dialogs;
	final ItemListAdapter adapter;
	final PurchaseManager pm;
	final Activity activity;
	final Project plan;
	final boolean keepSettings;
	final boolean keepView;
	
	ExportFormatListener(AlertDialog[] dialogs, ItemListAdapter adapter, PurchaseManager pm, Activity activity, Project planActivity, boolean keepSettings, boolean keepView) {
		super();
		this.dialogs = dialogs;
		this.adapter = adapter;
		this.pm = pm;
		this.activity = activity;
		this.plan = planActivity;
		this.keepSettings = keepSettings;
		this.keepView = keepView;
	}

	@Override
	public void onItemClick(AdapterView a, View v, int position, long id) {
		// Only element 0 of the shared array is read, and it is dismissed before any export or
		// prompt starts.
		dialogs[0].dismiss();
		final ExportFormat format = (ExportFormat) adapter.getItem(position).value;
		// DXF, SVG, PDF and CSV need paid access; PNG and JPEG need any purchase or paid access;
		// any other format passes freely. For example, PNG with a purchase but no paid access
		// exports directly.
		if ((format != ExportFormat.DXF && format != ExportFormat.SVG &&
				format != ExportFormat.PDF && format != ExportFormat.CSV || pm.hasPaidAccess())
				&& (format != ExportFormat.IMAGE_PNG && format != ExportFormat.IMAGE_JPEG
				|| pm.hasPurchases() || pm.hasPaidAccess())) {
			ImageRenderer.runExport(plan, activity, format, pm, keepSettings, keepView);
		} else {
			// Image formats point the shop at BASIC; all other formats point it at FULL.
			final Product product = (format != ExportFormat.IMAGE_PNG && format != ExportFormat.IMAGE_JPEG
					? Product.FULL : Product.BASIC);
			new AlertDialog.Builder(activity)
					.setTitle(R.string.error)
					.setMessage(R.string.pro_version_required)
					.setNeutralButton(R.string.continue_anyway, new ExportConfirmListener(this, format))
					.setPositiveButton(R.string.check_shop, new ShopPurchaseListener(this, product))
					.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							activity.startActivity(new Intent(activity, HelpActivity.class).putExtra("page", "pricing.html"));
						}})
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						// Cancelling only closes the prompt; no export runs.
						@Override
						public void onCancel(DialogInterface dialog) {
						}
					}).show();
		}
	}
}
