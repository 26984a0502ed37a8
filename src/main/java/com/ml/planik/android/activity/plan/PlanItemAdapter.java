/*
 * Lists the project's levels in reverse order, so the first row shows the last level returned by
 * getLevels. Each row shows the level's description and its area formatted in the current layout
 * mode. The current level gets a highlighted background.
 */
package com.ml.planik.android.activity.plan;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.collision.Level;
import app.collision.Project;

import annotation.AppSettings;
import annotation.PlanCanvas;

class PlanItemAdapter extends ArrayAdapter<Object> {

    private final PlanCanvas formatter;
    private Context context;
    private final Project plan;

    PlanItemAdapter(final Context context, final Project plan, final PlanCanvas formatter) {
        super(context, R.layout.listitem_level);
        this.context = context;
        this.plan = plan;
        this.formatter = formatter;
    }

    /**
     * With 3 levels, position 0 maps to index 2 and position 2 maps to index 0.
     */
    private int reversedIndex(int position) {
        return plan.getLevelCount() - 1 - position;
    }

    @Override
    public int getCount() {
        return plan.getLevelCount();
    }

    @Override
    public long getItemId(final int position) {
        return plan.getLevels().get(reversedIndex(position)).getId();
    }

    @Override
    public View getView(final int position, final View e, final ViewGroup parent) {
        // Reuses the recycled row when one is given. A reused row may still carry the highlight,
        // so the background is cleared for levels that are not current.
        View er = e;
        if (er == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            er = inflater.inflate(R.layout.listitem_level, parent, false);
        }
        TextView text = (TextView) er.findViewById(R.id.txtName);
        TextView area = (TextView) er.findViewById(R.id.txtArea);
        Level level = plan.getLevels().get(reversedIndex(position));
        text.setText(level.getDescription());
        // sumQ is divided by 10000 before the area is formatted.
        area.setText(AppSettings.layoutMode.formatArea(level.sumQ() / 10000.0));
        if (level.isCurrent()) {
            er.setBackgroundResource(R.drawable.button_selected);
        } else {
            //noinspection deprecation
            er.setBackgroundDrawable(null);
        }
        return er;
    }
}
