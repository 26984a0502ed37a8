/*
 * Binds user library list rows from a cursor of (id, title, thumbnail) columns. Each thumbnail is
 * loaded through a ThumbnailLoader keyed on the row id, with the base64 thumbnail text as input.
 * The cursor is queried in the constructor and replaced by refresh after each change, and
 * UserLibActivity calls releaseImages before it finishes.
 */
package com.ml.planik.android.activity.userlib;

import app.helpers.PlanDatabase;

import com.ml.planik.android.ThumbnailLoader;
import com.ml.planik.android.R;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

final class UserLibAdapter extends CursorAdapter {
    private final Context context;
    private final LayoutInflater inflater;
    private final ThumbnailLoader imageCache = new ThumbnailLoader();
    /**
     * Turns base64 text into bytes and then into a Bitmap; invalid base64 raises
     * IllegalArgumentException quoting the input.
     */
    private final ThumbnailLoader.Source bitmapDecoder = new ThumbnailLoader.Source() {

        @Override
        public void onError(Exception e) {
        }

        @Override
        public Bitmap getBitmap(Object input) {
            return decodeString((String) input);
        }

        public Bitmap decodeString(String input) {
            byte[] data;
            try {
                data = Base64.decode(input, 0);
            } catch (IllegalArgumentException e) {
                throw new IllegalArgumentException("Illegal base64: " + input);
            }
            return BitmapFactory.decodeByteArray(data, 0, data.length);
        }
    };
    private final View.OnClickListener contextMenuClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The request goes up to the list, which builds the AdapterContextMenuInfo from which
            // the activity reads the entry id.
            v.showContextMenu();
        }
    };

    /**
     * Creates a new adapter
     */
    UserLibAdapter(Context context, LayoutInflater inflater) {
        // autoRequery is false, so new data appears only through refresh.
        super(context, PlanDatabase.getInstance().open(context).queryUserLibraryThumbs(), false);
        PlanDatabase.getInstance().close();
        this.context = context;
        this.inflater = inflater;
    }

    /**
     * Release additional memory used.
     */
    void releaseImages() {
        imageCache.release();
    }

    void refresh() {
        // changeCursor closes the old cursor, so only the newest query stays open.
        changeCursor(PlanDatabase.getInstance().open(context).queryUserLibraryThumbs());
        PlanDatabase.getInstance().close();
    }

    public void bindView(View view, Context context, Cursor cursor) {
        final long id = cursor.getLong(0);
        final String title = cursor.getString(1);
        final String thumbnail = cursor.getString(2);
        ((TextView) view.findViewById(R.id.title)).setText(title);
        final ImageView image = (ImageView) view.findViewById(R.id.image);
        imageCache.load(id, thumbnail, image, bitmapDecoder);
        view.findViewById(R.id.contextmenu).setOnClickListener(contextMenuClickListener);
    }

    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return inflater.inflate(R.layout.user_library_item, parent, false);
    }
}
