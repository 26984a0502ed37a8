/*
 * Shows the user library as a list and handles its upkeep. Context menu actions delete, rename and
 * reorder entries directly in PlanDatabase, while the options menu starts an export through
 * ExportTask or an import through ImportTask. Transfers use request codes 42 for import and 43 for
 * export, and onActivityResult passes the returned intent or Uri to the matching task. Permission
 * answers come back through onRequestPermissionsResult, which re-runs the action that asked. Each
 * edit sets changed, which finish reports to the caller as RESULT_OK; getFreeSlots and
 * showPurchasePrompt are static so ImportTask can use them.
 */
package com.ml.planik.android.activity.userlib;

import strings.help.HelpPages;

import app.helpers.FileShare;
import app.helpers.PlanDatabase;
import app.helpers.PrefsStore;
import app.math.PurchaseManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.WindowInsetsCompat;

import com.ml.planik.android.DialogHelper;
import com.ml.planik.android.FilePickerActivity;
import com.ml.planik.android.HelpActivity;
import com.ml.planik.android.PermissionHelper;
import com.ml.planik.android.R;
import com.ml.planik.android.ShopActivity;
import com.ml.planik.android.ToolbarHelper;

import export.ImageRenderer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

/**
 * Library activity. Lets the user share and import user library files and
 * rearrange the user library items.
 */
public class UserLibActivity extends AppCompatActivity implements ImportTask.ImportListener {
    /**
     * Holds the list cursor and the thumbnail cache; finish releases its images.
     */
    private UserLibAdapter adapter;
    /**
     * If the user library database has changed.
     */
    private boolean changed;

    /**
     * Shows a dialog asking the user to purchase the full version.
     */
    public static void showPurchasePrompt(final Activity activity) {
        // Three buttons: purchase opens the shop for the full product, details opens the
        // full-version help page, and cancel only dismisses.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.app_full)
                .setMessage(R.string.app_limitation_desc)
                .setPositiveButton(R.string.purchase, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface di, int id) {
                        ShopActivity.start(activity, PurchaseManager.Product.FULL, -1);
                    }
                })
                // Opens the help page with more information about the
                // feature
                .setNeutralButton(R.string.details, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivity(
                                new Intent(activity, HelpActivity.class)
                                        .putExtra("page", HelpPages.FULL_VERSION));
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Initiates sharing of the user library.
     */
    private void shareLibrary() {
        // If the permission is not granted yet, nothing happens here; onRequestPermissionsResult
        // calls this again after the user answers.
        if (PermissionHelper.checkPermission(this, PermissionHelper.PermissionType.SHARE)) {
            // true means the save dialog was started and ExportTask runs later from
            // onActivityResult with code 43; otherwise the library is exported to a temp file and
            // shared.
            if (!FileShare.createDocument(this, "userlibrary.fpl", "application/octet-stream", 43)) {
                new ExportTask(this, null).execute();
            }
        }
    }

    /**
     *
     * @param context to fetch preferences and database
     * @return potentially number of free slots in library
     */
    public static int getFreeSlots(Context context) {
        // We can always import if having paid access
        PrefsStore prefs = PrefsStore.getInstance(context);
        PurchaseManager pm = PurchaseManager.getInstance(prefs);
        // Paid users get Integer.MAX_VALUE, so ImportTask's slot countdown does not hold back
        // their imports.
        if (pm.hasPaidAccess()) {
            return Integer.MAX_VALUE;
        }
        PlanDatabase database = PlanDatabase.getInstance();
        database.open(context);
        Cursor c = database.queryUserLibrary();
        int size = c.getCount();
        c.close();
        database.close();
        // Unpaid users may hold 3 entries: with 1 stored the result is 2, and with 5 stored 3 - 5
        // = -2 is clamped to 0.
        final int freeSlots = 3 - size;
        return freeSlots < 0 ? 0 : freeSlots;
    }

    /**
     * Picks a user library file.
     */
    private void pickFile() {
        // The picker's result intent carries a content Uri, which ImportTask reads through
        // getData().
        Intent i = new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*");
        try {
            startActivityForResult(i, 42);
        } catch (Exception e) {
            // From Android 10 on, the in-app picker is not used, so a missing system picker ends
            // with a toast.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // The system file picker could not be started.
                Toast.makeText(this, "Missing file picker", Toast.LENGTH_LONG).show();
                return;
            }
            // On older versions the app's FilePickerActivity is used, but only once the import
            // permission is granted; its result arrives under the same code 42.
            if (PermissionHelper.checkPermission(this, PermissionHelper.PermissionType.IMPORT)) {
                // Lets pick a file instead.
                startActivityForResult(FilePickerActivity.createIntent(this, FilePickerActivity.FileType.LIBRARY), 42);
            }
        }
    }

    @Override
    public void finish() {
        // Thumbnails are released before leaving, and the result tells the caller whether the
        // library was changed.
        adapter.releaseImages();
        setResult(changed ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or unknown results fall through to the superclass.
        if ((resultCode == RESULT_OK) && (requestCode == 42)) {
            new ImportTask(this, this).execute(data);
        } else if ((resultCode == RESULT_OK) && (requestCode == 43)) {
            // The picked destination Uri makes ExportTask write there and launch no share intent.
            new ExportTask(this, ImageRenderer.getResultUri(data, this)).execute();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // info.id is the row id of the entry in the adapter's cursor.
        final long libId = info.id;
        final PlanDatabase database = PlanDatabase.getInstance();
        // Item ids map to pos shifts: 3 is down by 1, 5 down by 10, 4 up by 1 and 6 up by 10; each
        // acts at once, with no dialog.
        if (item.getItemId() == 3) {
            // move down (the list shows the highest pos first, so down lowers pos)
            database.openDatabase(this).shiftUserLibraryPos(libId, -1);
            database.close();
            adapter.refresh();
            changed = true;
            return true;
        } else if (item.getItemId() == 5) {
            // Move down fast
            database.openDatabase(this).shiftUserLibraryPos(libId, -10);
            database.close();
            adapter.refresh();
            changed = true;
            return true;
        } else if (item.getItemId() == 4) {
            // move up
            database.openDatabase(this).shiftUserLibraryPos(libId, 1);
            database.close();
            adapter.refresh();
            changed = true;
            return true;
        } else if (item.getItemId() == 6) {
            // Move up fast
            database.openDatabase(this).shiftUserLibraryPos(libId, 10);
            database.close();
            adapter.refresh();
            changed = true;
            return true;
        }

        // Other items need dialog
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        // Not cancelable, so only the buttons close the dialog.
        dialogBuilder.setCancelable(false);

        dialogBuilder.setNegativeButton(getResources().getString(android.R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        // The current title becomes the delete dialog's heading and the rename field's starting
        // text.
        String title = database.open(this).getUserLibraryTitle(libId);
        database.close();
        if (item.getItemId() == 1) {
            // Confirm delete
            dialogBuilder.setTitle(title);
            dialogBuilder.setMessage(R.string.userlib_do_delete);
            dialogBuilder.setPositiveButton(getResources().getString(R.string.delete),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // The database is opened again inside the click handler because it was
                            // closed after the title was read.
                            database.openDatabase(UserLibActivity.this).deleteUserLibrary(libId);
                            database.close();
                            adapter.refresh();
                            changed = true;
                        }
                    }).show();

        } else if (item.getItemId() == 2) {
            // rename
            final EditText input = new EditText(this);
            input.setText(title);
            input.selectAll();
            dialogBuilder.setView(input);
            dialogBuilder.setPositiveButton(R.string.rename, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    // The new title is stored as typed; an empty field is passed on unchanged.
                    database.openDatabase(UserLibActivity.this).renameUserLibrary(libId, input.getText().toString());
                    database.close();
                    adapter.refresh();
                    changed = true;
                }
            });
            dialogBuilder.show();
            DialogHelper.showKeyboardDelayed(this, input);
        }

        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        changed = false;
        setContentView(R.layout.activity_user_lib);
        ToolbarHelper.setupAppCompatToolbar(this, true, R.id.toolbar);

        ListView list = findViewById(R.id.list);
        ToolbarHelper.applyPadding(list, WindowInsetsCompat.Type.navigationBars() | WindowInsetsCompat.Type.displayCutout(), new ToolbarHelper.InsetsSpec().disableTop(), false);
        adapter = new UserLibAdapter(this, getLayoutInflater());

        list.setAdapter(adapter);
        // A recycled row drops its bitmap, so it holds no thumbnail until bindView loads the next
        // one.
        list.setRecyclerListener(new AbsListView.RecyclerListener() {

            @Override
            public void onMovedToScrapHeap(View view) {
                ((ImageView) view.findViewById(R.id.image)).setImageBitmap(null);
            }
        });
        registerForContextMenu(list);

        // a library file opened from another app is imported at once
        if (savedInstanceState == null && Intent.ACTION_VIEW.equals(getIntent().getAction()) && getIntent().getData() != null) {
            new ImportTask(this, this).execute(getIntent());
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        if (v.getId() == R.id.list && menuInfo != null) {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            PlanDatabase database = PlanDatabase.getInstance();
            String title = database.open(this).getUserLibraryTitle(info.id);
            database.close();

            menu.setHeaderTitle(title);
            // The third argument sets display order, so the menu lists delete, rename, down, fast
            // down, up, fast up, while the ids run 1, 2, 3, 5, 4, 6.
            menu.add(0, 1, 1, R.string.delete);
            menu.add(0, 2, 2, R.string.rename);
            menu.add(0, 3, 3, R.string.move_down);
            menu.add(0, 5, 4, R.string.move_fast_down);
            menu.add(0, 4, 5, R.string.move_up);
            menu.add(0, 6, 6, R.string.move_fast_up);

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is
        // present.
        getMenuInflater().inflate(R.menu.menu_user_lib, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.share_user_library:
                // Share the library
                shareLibrary();
                break;
            case R.id.import_user_library:
                // Import the library
                pickFile();
                break;
        }

        // Returns true even for unhandled items, so every selection counts as consumed.
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Re-runs the action that the permission result answers; other results do nothing here.
        switch (PermissionHelper.handleResult(this, findViewById(R.id.coordinator), requestCode, grantResults)) {
            case SHARE:
                shareLibrary();
                break;
            case IMPORT:
                pickFile();
                break;
        }
    }

    @Override
    public void onLibraryChanged() {
        // Called by ImportTask after a full or partial import; reloading the cursor shows the new
        // entries.
        adapter.refresh();
        changed = true;
    }
}
