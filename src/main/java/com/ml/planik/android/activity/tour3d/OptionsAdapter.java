/*
 * Backs the tour options list, with four fixed action rows first and then one checkbox row per
 * project level, listed from the project's last level down to its first. Rows of the two kinds use
 * separate layouts through the view type methods, so a recycled view is only reused for a row of
 * the same kind. Clicking an action row calls back into the activity. Toggling a level checkbox
 * switches that level's visibility in the LayerRenderer, which also supplies the checked state
 * whenever a row is bound.
 */
package com.ml.planik.android.activity.tour3d;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ml.planik.android.R;

import app.collision.Level;
import app.collision.Project;

import app.render.torus.LayerRenderer;

class OptionsAdapter extends BaseAdapter implements
        AdapterView.OnItemClickListener {

    private final Tour3dActivity activity;
    private final Project model;
    private final LayerRenderer scene;
    private final LayoutInflater inflater;
    /**
     * The level id comes from the checkbox tag, which getView sets again each time it binds a row.
     */
    private final CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(final CompoundButton buttonView,
                final boolean isChecked) {
            int id = (Integer) buttonView.getTag();
            OptionsAdapter.this.scene.setLayerVisible(id, isChecked);
        }
    };
    /**
     * Titles and icons are parallel arrays, and their order must match the cases in onItemClick;
     * their length is also the position of the first level row.
     */
    private final int[] actionTitleIds = new int[]{R.string.tour3doption_share,
            R.string.tour3doption_savefile, R.string.tour3doption_localize,
            R.string.tour3doption_camera};
    private final int[] actionIconIds = new int[]{
            R.drawable.ic_share_black_24dp, R.drawable.ic_save_black_24dp,
            R.drawable.ic_gps_fixed_black_24dp,
            R.drawable.ic_photo_camera_black_24dp};

    OptionsAdapter(final Tour3dActivity activity,
            final Project model, final LayerRenderer scene) {
        this.activity = activity;
        this.model = model;
        this.scene = scene;
        this.inflater = LayoutInflater.from(activity);
    }

    /**
     * Maps a row to a level in reverse order: with 3 levels, position 4 gives index 3 - (0 + 1) =
     * 2 and position 6 gives index 0.
     */
    private Level getItemAt(final int position) {
        return (Level) this.model.getLevels().get(
                this.model.getLevelCount()
                        - ((position - this.actionTitleIds.length) + 1));
    }

    @Override
    public Integer getItem(final int position) {
        return position;
    }

    @Override
    public int getCount() {
        return this.actionTitleIds.length + this.model.getLevelCount();
    }

    @Override
    public long getItemId(final int position) {
        // Level rows report their level id, while action rows report only their position.
        return position >= this.actionTitleIds.length ? getItemAt(position)
                .getId() : position;
    }

    @Override
    public int getItemViewType(final int position) {
        return position < this.actionTitleIds.length ? 0 : 1;
    }

    @Override
    public View getView(final int position, View view, final ViewGroup parent) {
        int itemType = getItemViewType(position);
        if (view == null) {
            view = this.inflater.inflate(itemType == 0 ? R.layout.tour3d_options_action
                    : R.layout.tour3d_options_level, parent, false);
        }
        if (itemType == 0) {
            ((TextView) view.findViewById(R.id.tour3d_options_action_title)).setText(this.actionTitleIds[position]);
            ((ImageView) view.findViewById(R.id.tour3d_options_action_icon)).setImageResource(this.actionIconIds[position]);
            view.findViewById(R.id.tour3d_options_action_checkbox).setVisibility(View.GONE);
        } else {
            Level l = getItemAt(position);
            CheckBox cb = view.findViewById(R.id.tour3d_options_level_checkbox);
            cb.setText(l.getDescription());
            cb.setTag(l.getId());
            // The listener is detached while the stored state is applied, so binding a recycled
            // row does not push a visibility change back into the scene.
            cb.setOnCheckedChangeListener(null);
            cb.setChecked(this.scene.isLayerVisible(l.getId()));
            cb.setOnCheckedChangeListener(this.checkedListener);
        }
        return view;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public void onItemClick(final AdapterView<?> adapterView, final View view,
            final int position, final long id) {
        // Only the four action positions react; clicks on level rows fall through, since their
        // checkboxes handle the toggle.
        switch (position) {
            case 0: // Share
                this.activity.showShareDialog(false);
                break;
            case 1: // Save to file
                this.activity.showShareDialog(true);
                break;
            case 2: // Focus
                this.activity.focusItem();
                break;
            case 3: // Camera controls
                this.activity.showCameraControlsDialog();
                break;
        }
    }
}
