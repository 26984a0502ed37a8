/*
 * Drives the plan screen's two button strips: a top strip showing the tools for the current
 * selection, and a bottom strip that mixes user-chosen quick actions with a fixed set of view
 * commands. The host PlanController pushes state in through the ActionPanel methods. Each tap
 * comes back through ButtonAdapter to onButtonClicked, which either runs an activity command or
 * hands the tool to host.setMode. The bottom buttons are static singletons, so dispatch compares
 * by identity, and their toggle and dialog state is shared by every controller instance. Both
 * strips draw any EditorTool, taking its icon from getPriority and its label from getLayer.
 */
package com.ml.planik.android.activity.plan;

import app.backup.ConfirmDialogBuilder;
import app.helpers.PrefsStore;
import app.helpers.Throttle;
import app.math.PurchaseManager;
import app.collision.Level;
import app.collision.Project;
import app.furniture.Furniture;
import app.action.Action;
import app.tools.ActionItem;
import app.tools.BaseTool;
import app.tools.ConfirmAction;
import app.tools.DefaultColorTool;
import app.tools.EditorTool;
import app.tools.EnabledAction;
import app.tools.FormatPainterTool;
import app.tools.HatchTool;
import app.tools.ItemClickAction;
import app.tools.PlanController;
import app.tools.ZoomTool;
import annotation.AppSettings;
import annotation.PlanCanvas;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ml.planik.android.HelpActivity;
import com.ml.planik.android.MultiSelectListPreference;
import com.ml.planik.android.R;
import com.ml.planik.android.SettingsActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/** Controller for toolbar panel. */
public final class PlanToolbarController implements PlanController.ActionPanel {

    /**
     * Shared static instances that refresh appends to the bottom strip in detail-free mode;
     * onButtonClicked has no branch for them, so a tap reaches host.setMode.
     */
    private static final ItemClickAction itemClickAction = new ItemClickAction();
    private static final ConfirmAction confirmAction = new ConfirmAction();
    private static final EnabledAction enabledAction = new EnabledAction();
    private static final ButtonItem zoomInButton = new ButtonItem(R.drawable.magnify_plus,
            R.string.command_zoom_in);
    private static final ButtonItem fitToScreenButton = new ButtonItem(R.drawable.fullscreen,
            R.string.command_fit_to_screen);
    private static final ButtonItem wallsButton = new ButtonItem(R.drawable.walls, R.string.command_show_walls);
    private static final ButtonItem roomsButton = new ButtonItem(R.drawable.label, R.string.command_show_rooms);
    private static final ButtonItem settingsButton = new ButtonItem(R.drawable.settings,
            R.string.command_show_settings);
    private static final ButtonItem helpButton = new ButtonItem(R.drawable.help_circle_outline, R.string.menu_help);
    private static final ButtonItem fullscreenButton = new ButtonItem(R.drawable.shrink,
            R.string.command_exit_fullscreen);
    private static final ButtonItem threeDButton = new ButtonItem(R.drawable.cube, R.string.command_show_3d);
    private static final ButtonItem photoButton = new ButtonItem(R.drawable.camera_4k, R.string.command_take_photo);
    /**
     * Backed by the boolean preference "magnet" with default true; its enabled flag is loaded in
     * the constructor and flipped in onButtonClicked.
     */
    private static final PreferenceToggleItem snapButton = new PreferenceToggleItem(R.drawable.magnet,
            R.string.command_toggle_magnet, "magnet", true);
    private static final DistanceButtonItem snapDistanceButton = new DistanceButtonItem(R.drawable.target,
            R.string.command_snap_distance);
    /**
     * Plain zoom tools offered as optional bottom buttons; a tap falls through to host.setMode
     * like any other tool.
     */
    private static final ZoomTool zoomInItem = new ZoomTool(ZoomTool.ZoomAction.IN);
    private static final ZoomTool zoomOutItem = new ZoomTool(ZoomTool.ZoomAction.OUT);
    private static final ZoomTool zoomAllItem = new ZoomTool(ZoomTool.ZoomAction.RESET);

    /**
     * Fixed at construction from the purchase manager, so photoButton shows or hides only when a
     * new controller is created.
     */
    private final boolean showExtraButtons;
    private final PlanMieszkaniaActivity activity;
    private final PlanController host;
    private final RecyclerView topList;
    private final ButtonAdapter topAdapter;
    private final ButtonAdapter bottomAdapter;
    private final View toolbarPanel;
    private final View expandButton;
    /**
     * Tools derived from the current selection; refresh copies them into the top adapter each
     * time.
     */
    private final List selectionItems = new ArrayList<>();
    /**
     * Set when the settings screen is launched and never cleared here, so afterwards every refresh
     * rebuilds the bottom strip so that changed button preferences are picked up.
     */
    private boolean settingsRequested;
    /**
     * Count of bottom items that come before the fixed command buttons; refresh rebinds only this
     * prefix when nothing structural changed.
     */
    private int separatorIndex;
    /**
     * Previous selection, compared in setSelection to decide whether the top strip scrolls back to
     * its start.
     */
    private Action selection;
    /**
     * Details flag seen at the last bottom rebuild; a change forces the bottom strip to be
     * rebuilt.
     */
    private boolean lastShowDetails;
    /**
     * Throttle built with 500 whose callback calls setActive(true) again, re-entering the same
     * visibility check.
     */
    private final Throttle hideTimer = new Throttle(500L) {
        @Override
        protected void onThrottled() {
            setActive(true);
        }
    };

    public PlanToolbarController(final PlanMieszkaniaActivity activity, final PlanController host) {
        this.activity = activity;
        this.host = host;
        // Evaluated once; decides whether refresh adds the photo button.
        showExtraButtons = PurchaseManager.getInstance(PrefsStore.getInstance(activity)).isPolygonEnabled();

        topList = activity.findViewById(R.id.actionList);
        topAdapter = new ButtonAdapter(this, host, activity);
        topList.setAdapter(topAdapter);
        // Every top item's position is below MAX_VALUE, so each unfinished selection tool gets the
        // active background, while the bottom adapter keeps 0 and never does.
        topAdapter.separatorPos = Integer.MAX_VALUE;

        bottomAdapter = new ButtonAdapter(this, host, activity);
        RecyclerView list = activity.findViewById(R.id.bottomList);
        list.setHasFixedSize(true);
        list.setAdapter(bottomAdapter);
        // With no item animator, the frequent notifyItemRangeChanged calls from refresh redraw in
        // place instead of cross-fading.
        list.setItemAnimator(null);

        toolbarPanel = activity.findViewById(R.id.contextToolbar);
        expandButton = activity.findViewById(R.id.expandToolbar);
        // Background view_toolbar marks the panel as hidden; clearAll switches it to
        // view_selection and isSelecting switches it back.
        expandButton.setBackgroundResource(R.drawable.view_toolbar);

        ImageView iv = expandButton.findViewById(R.id.image);
        iv.setImageResource(R.drawable.pencil);
        TextView tv = expandButton.findViewById(R.id.title);
        tv.setText(R.string.command_edit);
        expandButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The panel's current visibility decides which host call is made; the host is
                // expected to answer through clearAll or isSelecting.
                if (toolbarPanel.getVisibility() == View.GONE) {
                    host.clearToolbarSelectionAndSelect();
                } else {
                    host.clearToolbarSelection();
                }
            }
        });

        // Set initial state
        setSelection(null);

        // Demo scroll of toolbar buttons
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
        // Runs only while the preference is unset or true; both listener paths below write false,
        // so the demo plays at most until it finishes or is cancelled.
        if (sp.getBoolean("toolbarScrollDemo", true)) {
            final float scrollDistance =
                    activity.getResources().getDimensionPixelSize(R.dimen.toolbar_button_size)
                            * 0.85f;
            // Three full cosine cycles over 6 seconds at a linear rate, each swinging the list out
            // and back.
            final ValueAnimator va = ValueAnimator.ofFloat(0, 3 * (float) Math.PI * 2);
            va.setDuration(6000L);
            va.setInterpolator(new LinearInterpolator());
            final LinearLayoutManager layout = (LinearLayoutManager) topList.getLayoutManager();
            if (layout != null) {
                va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float t = (Float) animation.getAnimatedValue();
                        // (1 - cos t) ranges over 0..2, so the offset peaks at 1.7 button sizes
                        // when t = π and returns to 0 at t = 6π; the list ends where it began.
                        int pos = (int) ((1 - Math.cos(t)) * scrollDistance);
                        layout.scrollToPositionWithOffset(0, -pos);
                    }
                });
                // Cancel is routed to the same handler, so a user interruption also marks the demo
                // as seen.
                va.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationCancel(Animator animation) {
                        onAnimationEnd(animation, false);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation, boolean isReverse) {
                        final SharedPreferences.Editor edit =
                                PreferenceManager.getDefaultSharedPreferences(activity).edit();
                        edit.putBoolean("toolbarScrollDemo", false);
                        edit.apply();
                    }
                });
                va.setStartDelay(2500L);
                va.start();
                // The first touch on the list stops the demo and removes this listener; returning
                // false lets the touch scroll or click normally.
                topList.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
                    @Override
                    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                        va.cancel();
                        rv.removeOnItemTouchListener(this);
                        return false;
                    }

                    @Override
                    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
                    }

                    @Override
                    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
                    }
                });
            }
        }

        // Re-read after the initial refresh so the next refresh compares against the current model
        // state.
        lastShowDetails = host.getView().getCanvas().model.isShowingDetails();
        // Loads the stored magnet value into the shared toggle so the next bind shows its on
        // state.
        snapButton.loadState(sp);
    }

    /**
     * Stops any fling first, otherwise the running scroll would carry the list away from position
     * 0 again.
     */
    private void scrollToTop() {
        topList.stopScroll();
        final RecyclerView.LayoutManager manager = topList.getLayoutManager();
        if (manager != null) {
            manager.scrollToPosition(0);
        }
    }

    /**
     * Ignored while the panel is hidden; otherwise the throttle either absorbs the call or it
     * updates the activity's toolbar state at once.
     */
    @Override
    public void setActive(boolean active) {
        if (toolbarPanel.getVisibility() == View.GONE) {
            // hidden
            return;
        }
        if (!hideTimer.run(active)) {
            activity.updateToolbarState();
        }
    }

    /**
     * Hides the panel if it is visible and reports whether it did, so a second call returns false.
     */
    @Override
    public boolean isSelecting() {
        if (toolbarPanel.getVisibility() != View.GONE) {
            toolbarPanel.setVisibility(View.GONE);
            expandButton.setBackgroundResource(R.drawable.view_toolbar);
            return true;
        }
        return false;
    }

    /**
     * Opens the panel and resets the top list to its first button.
     */
    @Override
    public void clearAll() {
        activity.updateToolbarState();
        toolbarPanel.setVisibility(View.VISIBLE);
        expandButton.setBackgroundResource(R.drawable.view_selection);
        scrollToTop();
    }

    /**
     * Rebuilds the selection tool list, refreshes both strips, and keeps the top scroll position
     * only when the new selection has the same sourceId as the old one.
     */
    @Override
    public void setSelection(Action selection) {
        selectionItems.clear();
        if (selection != null) {
            // Null entries in editorTools are skipped so the adapter never binds a null tool.
            if (selection.editorTools != null) {
                for (EditorTool tool: selection.editorTools) {
                    if (tool != null) {
                        selectionItems.add(tool);
                    }
                }
            }
            if (selection.target != null) {
                // Colour and format-painter tools are offered only when DefaultColorTool counts at
                // least one selected element in the target.
                if (DefaultColorTool.countSelected(selection.target) > 0) {
                    selectionItems.add(new DefaultColorTool(selection.target));
                    selectionItems.add(new FormatPainterTool(selection));
                }
                // Hatch tool only for furniture that reports hatch types; a null list means the
                // piece has none.
                if (selection.target instanceof Furniture && ((Furniture) selection.target).getHatchTypes() != null) {
                    selectionItems.add(new HatchTool((Furniture) selection.target));
                }
            }
        }
        refresh();
        // Scrolls when exactly one of the old and new selections is null; null to null keeps the
        // position, and non-null to non-null scrolls only when sourceId differs by !=.
        if (this.selection == null || selection == null) {
            if (this.selection != null || selection != null) {
                scrollToTop();
            }
        } else if (this.selection.sourceId != selection.sourceId) {
            scrollToTop();
        }
        this.selection = selection;
    }

    /**
     * The top strip is always replaced; the bottom strip is rebuilt only on a details change, on
     * the first call, or after settings were opened, and otherwise only its optional prefix is
     * rebound.
     */
    @Override
    public void refresh() {
        topAdapter.items.clear();
        topAdapter.items.addAll(selectionItems);
        topAdapter.notifyDataSetChanged();

        final boolean showDetails = host.getView().getCanvas().model.isShowingDetails();
        // An empty bottom list means the first call, as from the constructor's setSelection(null).
        final boolean first = bottomAdapter.items.isEmpty();
        if (lastShowDetails != showDetails || first || settingsRequested) {
            lastShowDetails = showDetails;
            bottomAdapter.items.clear();
            if (!showDetails) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
                // Optional buttons come from the "toolbar_buttons" preference, in fixed order
                // regardless of the order of the stored values.
                Set values = MultiSelectListPreference.parseValues(prefs.getString("toolbar_buttons", null));
                if (values.contains("3d")) {
                    bottomAdapter.items.add(threeDButton);
                }
                if (values.contains("snap")) {
                    bottomAdapter.items.add(snapButton);
                }
                if (values.contains("snap_distance")) {
                    bottomAdapter.items.add(snapDistanceButton);
                }
                if (values.contains("zoom")) {
                    bottomAdapter.items.add(zoomInItem);
                    bottomAdapter.items.add(zoomOutItem);
                }
                if (values.contains("zoomAll")) {
                    bottomAdapter.items.add(zoomAllItem);
                }

                // These actions follow the optional buttons but still fall inside the
                // separatorIndex prefix.
                bottomAdapter.items.add(confirmAction);
                bottomAdapter.items.add(enabledAction);
                bottomAdapter.items.add(itemClickAction);
            }
            // Example: with "3d" and "zoom" chosen and details hidden, the list is 3D, zoom in,
            // zoom out and the three actions, giving 6; with details shown it is 0.
            separatorIndex = bottomAdapter.items.size();
            // Avoids adding the same 3D singleton twice when the user already picked it, which
            // would put one object at two positions.
            if (!bottomAdapter.items.contains(threeDButton)) {
                bottomAdapter.items.add(threeDButton);
            }
            bottomAdapter.items.add(zoomInButton);
            bottomAdapter.items.add(fitToScreenButton);
            if (showExtraButtons) {
                bottomAdapter.items.add(photoButton);
            }
            bottomAdapter.items.add(wallsButton);
            bottomAdapter.items.add(roomsButton);
            bottomAdapter.items.add(settingsButton);
            bottomAdapter.items.add(helpButton);
            bottomAdapter.items.add(fullscreenButton);

            // A rebuild changes positions, so the whole list is invalidated.
            bottomAdapter.notifyDataSetChanged();
        } else if (!showDetails) {
            // Rebinds only the optional prefix so enabled and finished states follow the model;
            // the fixed buttons after it don't change between rebuilds.
            bottomAdapter.notifyItemRangeChanged(0, separatorIndex);
        }
    }

    /**
     * Matches the static button singletons by identity; anything else, including selection tools
     * and the zoom and action items, is passed to host.setMode.
     */
    public void onButtonClicked(EditorTool item) {
        if (item == zoomInButton) {
            activity.zoom(false, false);
        } else if (item == fitToScreenButton) {
            activity.zoom(true, true);
        } else if (item == wallsButton) {
            activity.setWallsVisible(false);
        } else if (item == roomsButton) {
            activity.showRooms();
        } else if (item == settingsButton) {
            settingsRequested = true;
            activity.startActivity(new Intent(activity, SettingsActivity.class));
        } else if (item == helpButton) {
            Intent intent = new Intent(activity, HelpActivity.class);
            intent.putExtra("page", "quickstart.html#view");
            activity.startActivity(intent);
        } else if (item == fullscreenButton) {
            activity.setFullscreen(true);
        } else if (item == threeDButton) {
            activity.show3d();
        } else if (item == photoButton) {
            activity.takePhoto();
        } else if (item instanceof PreferenceToggleItem) {
            // saveState flips the stored value, the activity applies it, and only that row is
            // rebound so its finished background updates.
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
            ((PreferenceToggleItem) item).saveState(prefs);
            activity.applyPreferences(prefs);
            int index = bottomAdapter.items.indexOf(item);
            if (index >= 0) {
                bottomAdapter.notifyItemChanged(index);
            }
        } else if (item == snapDistanceButton) {
            ((DistanceButtonItem) item).showDistanceDialog(activity, host);
        } else {
            host.setMode(item);
        }
    }

    /**
     * Bottom button that opens a keypad dialog for the interior snap distance and acts as the
     * keypad's listener; as a static singleton it keeps the canvas and host of the last dialog
     * opened.
     */
    private static class DistanceButtonItem extends ButtonItem implements CalculatorKeypad.CalculatorListener {
        private PlanController planHost;
        private PlanCanvas canvas;
        private double distance;
        private boolean cancelled;

        private DistanceButtonItem(int icon, int text) {
            super(icon, text);
        }

        private void showDistanceDialog(Context context, PlanController planHost) {
            final View view = LayoutInflater.from(context).inflate(R.layout.calculator, null);
            final CalculatorKeypad keypad = new CalculatorKeypad(context, view, this, false);
            final PlanCanvas canvas = planHost.getView().getCanvas();
            this.canvas = canvas;
            this.planHost = planHost;
            // The pending distance starts from the model's current snap so OK without edits writes
            // back the same value.
            this.distance = canvas.model.getInteriorSnap();
            this.cancelled = false;
            ConfirmDialogBuilder builder = new ConfirmDialogBuilder(context);
            builder.setView(view);
            builder.setTitle(R.string.menu_snap_distance);
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Feeds OK to the keypad first; the keypad's cancel callback sets cancelled,
                    // and only then is the pending distance applied.
                    keypad.handleKey("ok");
                    if (cancelled) {
                        DistanceButtonItem.this.canvas.model.setInteriorSnap(distance);
                        // a change of the plan: into the undo history, saved with the plan
                        DistanceButtonItem.this.planHost.setMode(new ActionItem());
                        dialog.dismiss();
                    } else {
                        // When the keypad did not report cancel, the keypad display is reset to
                        // the pending distance.
                        keypad.setValue(distance, false);
                    }
                }
            });
            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
            // The keypad is opened after the dialog is shown, using the app's current layout mode.
            keypad.open(AppSettings.layoutMode, false, false, false);
        }

        /**
         * Stores the clamped value as the pending distance but returns the raw value to the keypad
         * unchanged.
         */
        @Override
        public double adjustValue(double value) {
            distance = Project.clampDistance(value);
            return value;
        }

        @Override
        public void cancel() {
            cancelled = true;
        }

        @Override
        public void onBluetooth() {
        }

        /**
         * A unit switch in the keypad changes the plan's unit system straight away, not on OK.
         */
        @Override
        public void onUnitChanged(Project.LayoutMode layoutMode, boolean userChanged) {
            planHost.setUnitSystem(layoutMode);
        }

        /**
         * Reports the model's stored snap, not the pending distance still being edited.
         */
        @Override
        public double getCurrentValue(boolean incomingRequest) {
            return canvas.model.getInteriorSnap();
        }
    }

    /**
     * Fixed command button that carries its icon and label resources through the EditorTool
     * getters, so ButtonAdapter can draw it like any tool.
     */
    private static class ButtonItem extends BaseTool {
        private final int iconRes;
        private final int labelRes;

        private ButtonItem(int iconRes, int labelRes) {
            this.iconRes = iconRes;
            this.labelRes = labelRes;
        }

        @Override
        public boolean handleSelection(PlanController controller, Project model, Level selectedLevel, PlanCanvas canvas,
                Action[] actions) {
            return false;
        }

        @Override
        public boolean acceptsAction(EditorTool.PointerAction action) {
            return false;
        }

        /**
         * ButtonAdapter reads getPriority as the icon resource and getLayer as the label resource.
         */
        @Override
        public int getPriority() {
            return iconRes;
        }

        @Override
        public int getLayer() {
            return labelRes;
        }
    }

    /**
     * Button whose on/off state mirrors a boolean preference; isFinished reports the on state, so
     * the adapter draws it with the selection background.
     */
    private static class PreferenceToggleItem extends ButtonItem {
        private final String prefKey;
        private final boolean defaultValue;
        private boolean enabled;

        private PreferenceToggleItem(int iconRes, int labelRes, String prefKey, boolean value) {
            super(iconRes, labelRes);
            this.prefKey = prefKey;
            this.defaultValue = value;
        }

        /**
         * Inverts the stored value rather than the cached field, so the toggle stays correct even
         * if the preference was changed elsewhere.
         */
        private void saveState(SharedPreferences prefs) {
            enabled = !prefs.getBoolean(prefKey, defaultValue);
            SharedPreferences.Editor edit = prefs.edit();
            edit.putBoolean(prefKey, enabled);
            edit.apply();
        }

        private void loadState(SharedPreferences prefs) {
            this.enabled = prefs.getBoolean(prefKey, defaultValue);
        }

        @Override
        public boolean isFinished() {
            return enabled;
        }
    }

    /**
     * Adapter over a raw list of EditorTool objects, shared by both strips; positions below
     * separatorPos get the active background.
     */
    private static class ButtonAdapter extends RecyclerView.Adapter {
        private final List items = new ArrayList();
        private final PlanController planHost;
        private final PlanToolbarController owner;
        private final LayoutInflater inflater;
        private final int enabledColor;
        /**
         * 0 leaves every item in the default style; the top adapter overrides it in the
         * constructor.
         */
        private int separatorPos = 0;

        private ButtonAdapter(PlanToolbarController owner, PlanController planHost, Context context) {
            this.owner = owner;
            this.planHost = planHost;
            this.inflater = LayoutInflater.from(context);
            this.enabledColor = context.getResources().getColor(R.color.link_color);
        }

        private class ButtonViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            ImageView icon;
            TextView title;

            ButtonViewHolder(View itemView) {
                super(itemView);
                icon = itemView.findViewById(R.id.image);
                title = itemView.findViewById(R.id.title);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                // NO_POSITION occurs while the item is being removed or the list is pending
                // layout, so such taps are dropped.
                int pos = getAdapterPosition();
                if (pos != RecyclerView.NO_POSITION) {
                    owner.onButtonClicked((EditorTool)items.get(pos));
                }
            }
        }

        /** Only drawables make icons; a tool naming another kind of resource shows none. */
        private void setIcon(ImageView icon, int resId) {
            boolean drawable;
            try {
                // getResourceTypeName throws NotFoundException for ids that name no resource,
                // which counts as no drawable.
                drawable = resId != 0 && "drawable".equals(icon.getResources().getResourceTypeName(resId));
            } catch (android.content.res.Resources.NotFoundException e) {
                drawable = false;
            }
            // Resource id 0 clears the image, so a reused view holder loses any previous icon.
            icon.setImageResource(drawable ? resId : 0);
        }

        /**
         * Background precedence is finished first, then active, then default; the enabled state
         * comes from the host's canEnterMode.
         */
        public void bindItem(ButtonViewHolder holder, int position) {
            EditorTool tool = (EditorTool) items.get(position);

            boolean finished = tool.isFinished();
            boolean active = position < separatorPos;
            holder.itemView.setBackgroundResource(finished ? R.drawable.view_selection :
                    (active ? R.drawable.view_toolbar_active : R.drawable.view_toolbar));
            setIcon(holder.icon, tool.getPriority());
            holder.title.setText(tool.getLayer());

            boolean enabled = planHost.canEnterMode(tool);
            holder.itemView.setEnabled(enabled);
            // disabled buttons are tinted gray
            holder.icon.setColorFilter(enabled ? enabledColor : 0xFF808080);
        }

        @Override
        public ButtonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because the RecyclerView attaches the view itself.
            View v = inflater.inflate(R.layout.toolbar_button, parent, false);
            return new ButtonViewHolder(v);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((ButtonViewHolder) holder, position);
        }
    }
}
