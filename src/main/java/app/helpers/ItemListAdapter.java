/*
 * Shows a list of simple rows, each pairing a value with a string resource, an optional format
 * argument and an icon, as one TextView with the icon on the left. Rows are kept in the order
 * addItem receives them and looked up by position. The row height comes from the theme's
 * listPreferredItemHeight, read once in the constructor; it sets each row's minimum height and
 * sizes the icons.
 */
package app.helpers;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

/**
 * Adapter to display set of simple row items.
 */
public abstract class ItemListAdapter extends BaseAdapter {

    private final int itemHeight;
    private final Context context;

    private final ArrayList items = new ArrayList<>();

    public static class ListItem {
        public final Object value;
        final int textRes;
        final String textArg;
        final int iconRes;

        public ListItem(Object o, int textRes, int iconRes) {
            this(o, textRes, null, iconRes);
        }

        public ListItem(Object o, int textRes, String textArg, int iconRes) {
            this.value = o;
            this.textRes = textRes;
            this.textArg = textArg;
            this.iconRes = iconRes;
        }
    }

    public ItemListAdapter(Context context) {
        this.context = context;
        TypedArray a = context.getTheme().obtainStyledAttributes(new int[] { android.R.attr.listPreferredItemHeight });
        // Falls back to 65 pixels when the theme does not resolve listPreferredItemHeight.
        itemHeight = a.getDimensionPixelSize(0, 65);
        // The TypedArray is recycled once the single value has been read, so it is not used again.
        a.recycle();
    }

    private float dpToPx(final Resources res, final int dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, res.getDisplayMetrics());
    }


    public void addItem(ListItem i) {
        items.add(i);
    }

    @Override
    public ListItem getItem(int position) {
        return (ListItem) items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListItem i = getItem(position);
        Resources res = context.getResources();
        // The cast assumes any recycled view is a TextView built by this adapter.
        TextView view = (TextView) convertView;

        // Layout, padding, gravity and height are set only on new views; text and icon below are
        // set on every call because a recycled view still shows its previous row.
        if (view == null) {
            view = new TextView(context);
            view.setLayoutParams(new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            view.setPadding((int) dpToPx(res, 15),0,(int) dpToPx(res, 15),0);
            view.setGravity(Gravity.CENTER_VERTICAL);
            view.setMinHeight(itemHeight);
            view.setCompoundDrawablePadding((int) dpToPx(res, 14));
        }

        if (i.textArg == null) {
            view.setText(i.textRes);
        } else {
            // textArg fills the format placeholder in the string resource.
            view.setText(context.getString(i.textRes, i.textArg));
        }
        Drawable icon = ContextCompat.getDrawable(context, i.iconRes);
        // setCompoundDrawables needs explicit bounds; the icon is a square 60% of the row height,
        // e.g. 65 px rows give (int)(39.0) = 39 px.
        icon.setBounds(0, 0, (int) (itemHeight * 0.6d), (int) (itemHeight * 0.6d));
        view.setCompoundDrawables(icon, null, null, null);

        return view;
    }
}
