/*
 * Drives the selection details panel for whatever the plan controller reports as selected. It
 * shows a title and subtitle, up to two value buttons for layered targets, an option picker for
 * configurable targets, and an action button that installs an editing mode. The panel is inflated
 * from a view stub the first time it is needed, and every view field stays null until then, so
 * each entry point checks the initialized flag first. The inner ChoiceController is handed to the
 * calculator panel. It turns button presses and typed values into controller calls against the
 * Layer2 held by the current selection. Title refreshes go through a 250 ms throttle.
 */
package com.ml.planik.android.activity.plan;

import app.math.MathUtil;

import app.helpers.Throttle;

import android.app.Activity;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import com.ml.planik.android.R;

import app.tools.Measure;
import app.tools.EditorTool;
import app.tools.ItemProperties;
import app.tools.PlanController;
import app.tools.TextEditTool;

import app.collision.Configurable;
import app.collision.Connector;
import app.collision.Layer2;
import app.collision.Level;
import app.collision.Project;
import app.collision.Room;
import app.collision.Wall;
import app.collision.Wall2;
import app.furniture.Furniture;
import app.furniture.SymbolLibrary;
import app.label.PlanLayer;
import app.label.StyledLabel;
import app.action.Action;

import annotation.AppSettings;
import annotation.PlanCanvas;

/**
 * Handles the selection details panel.
 */
public final class SelectionPanel implements PlanController.PanelController {
	private final PlanCanvas settings;
	private final Activity activity;
	private final PlanController controller;
	private final Project plan;
	private final Resources resources;
	/**
	 * Becomes true at the start of inflatePanel and never goes back, so the stub is inflated at
	 * most once.
	 */
	private boolean initialized;
	private View panel;
	private TextView titleView;
	private TextView subtitleView;
	private View multiRow;
	private CalculatorPanel editor;
	private Button firstButton;
	private Button secondButton;
	private Button pickerButton;
	private NumberPicker picker;
	private ImageButton actionButton;
	/**
	 * The last selection passed to showSelection, possibly null. ChoiceController reads it on
	 * every call.
	 */
	private Action selection;
	/**
	 * The mode the action button installs, or null when the button is hidden.
	 */
	private ItemProperties action;
	private final ChoiceController choices = new ChoiceController();
	/**
	 * When run reports true, setDragging returns early. onThrottled then calls setDragging(true),
	 * so the skipped refresh still happens.
	 */
	private Throttle delayedUpdate = new Throttle(250L) {
		@Override
		protected void onThrottled() {
			setDragging(true);
		}
	};

	public SelectionPanel(Activity activity, PlanCanvas canvas, Project plan, PlanController handler) {
		this.activity = activity;
		this.settings = canvas;
		this.plan = plan;
		this.controller = handler;
		resources = activity.getResources();
	}

	private void showTitleRes(int res) {
		titleView.setText(res);
		subtitleView.setVisibility(View.GONE);
	}

	private void showText(String title, String subtitle) {
		// Line breaks, with or without a carriage return, become spaces so the title shows as one
		// line; a null title clears the view.
		titleView.setText(title == null ? null : title.replaceAll("\\r?\\n", " ").trim());
		subtitleView.setText(subtitle);
		subtitleView.setVisibility(MathUtil.isBlank(subtitle) ? View.GONE : View.VISIBLE);
	}

	private static void showButton(Button b, double v, final Project.LayoutMode unit) {
		b.setText(unit.formatLength(v, true));
		b.setVisibility(View.VISIBLE);
	}

	/**
	 * Uses the primary label if there is one, otherwise the first label. For example, with items A
	 * and B where only B is primary, it returns B's text. With no items it returns the default.
	 */
	private String labelFor(PlanLayer planLayer, String defaultLabel, Project.LayoutMode unit) {
		if (planLayer.getItems().isEmpty()) {
			return defaultLabel;
		} else {
			String label = planLayer.getItems().get(0).resolveText(unit, plan.getCurrentLevel());
			// check if there is primary label defined
			for (StyledLabel l : planLayer.getItems()) {
				if (l.isPrimary()) {
					label = l.resolveText(unit, plan.getCurrentLevel());
					break;
				}
			}
			return label;
		}
	}

	private String lookupStringRes(String resName) {
		// For "a.b" it looks up the string resource "a_b" in the activity's resource package. If
		// none is found, the name is returned as it is.
		int id = resources.getIdentifier(resName.replace('.', '_'), "string", PlanMieszkaniaActivity.resourcePackage);
		return id > 0 ? resources.getString(id) : resName;
	}

	/**
	 * Must run only once, because a view stub cannot be inflated twice; every caller checks
	 * initialized first.
	 */
	private void inflatePanel() {
		initialized = true;
		this.panel = ((ViewStub) activity.findViewById(R.id.details_stub)).inflate();
		this.titleView = (TextView) panel.findViewById(R.id.selected_element_name);
		this.subtitleView = (TextView) panel.findViewById(R.id.selected_element_desc);
		this.multiRow = panel.findViewById(R.id.selection_second_row);
		this.actionButton = (ImageButton) panel.findViewById(R.id.selected_element_action);
		activity.findViewById(R.id.action_edit).setVisibility(View.VISIBLE);

		// calculator
		editor = new CalculatorPanel(activity, controller, choices);
		firstButton = (Button) panel.findViewById(R.id.first_button);
		secondButton = (Button) panel.findViewById(R.id.second_button);
		// The tags carry the choice index, 0 or 1, that the shared listener passes to
		// selectChoice.
		firstButton.setTag(0);
		secondButton.setTag(1);
		View.OnClickListener bl = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				choices.selectChoice((Integer) v.getTag());
			}
		};
		firstButton.setOnClickListener(bl);
		secondButton.setOnClickListener(bl);

		// number picker
		pickerButton = (Button) panel.findViewById(R.id.picker_button);
		pickerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Swaps the button for the picker and, for a configurable target, switches to a
				// text editing mode.
				if (selection != null && selection.target != null) {
					pickerButton.setVisibility(View.GONE);
					picker.setVisibility(View.VISIBLE);
					if (selection.target instanceof Configurable) {
						controller.setMode(new TextEditTool((Configurable) selection.target));
					}
				}
			}
		});

		picker = (NumberPicker) panel.findViewById(R.id.picker);
		picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				// Each wheel change is sent straight to the controller as an integer measure.
				controller.onColorPicked(new Measure.IntMeasure(newVal));
			}
		});

		// action button
		actionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (action != null) {
					controller.setMode(action);
				}
			}
		});
	}

	private void updateChoiceButtons(Layer2 selectedLayer) {
		// set buttons
		Project.LayoutMode unit = selectedLayer.getItem(0);
		// With a count of 1 only the first button shows; with 0 both are hidden.
		if (selectedLayer.getCount() > 0) {
			showButton(firstButton, selectedLayer.getValue(0), unit == null ? AppSettings.layoutMode : unit);
		} else {
			firstButton.setVisibility(View.GONE);
		}
		unit = selectedLayer.getItem(1);
		if (selectedLayer.getCount() > 1) {
			showButton(secondButton, selectedLayer.getValue(1), unit == null ? AppSettings.layoutMode : unit);
		} else {
			secondButton.setVisibility(View.GONE);
		}
	}

	private boolean hasChoices() {
		return selection != null && selection.target instanceof Layer2 && ((Layer2) selection.target).getCount() > 0;
	}

	private void setAction(ItemProperties uiAction) {
		action = uiAction;
		actionButton.setVisibility(uiAction == null ? View.GONE : View.VISIBLE);
	}

	@Override
	public void showSelection(Action selection) {
		this.selection = selection;
		// A null selection before anything was shown leaves the panel uninflated.
		if (selection == null && !initialized) {
			return;
		}
		if (!initialized) {
			inflatePanel();
		}

		editor.hide(false);

		if (hasChoices()) {
			Layer2 selectedLayer = (Layer2) selection.target;
			// The second row appears only when the layer has two or more values.
			multiRow.setVisibility(selectedLayer.getCount() > 1 ? View.VISIBLE : View.GONE);
		} else {
			firstButton.setVisibility(View.GONE);
			secondButton.setVisibility(View.GONE);
			multiRow.setVisibility(View.GONE);
		}

		// number picker
		if (selection != null && selection.target instanceof Configurable) {
			Configurable configurable = (Configurable) selection.target;
			// Min and value are reset to 0 and the old names cleared before the max becomes
			// names length - 1 and the new names are set, so every index has a name.
			picker.setMinValue(0);
			picker.setValue(0);
			picker.setDisplayedValues(null);
			picker.setMaxValue(configurable.getOptionNames().length - 1);
			picker.setDisplayedValues(configurable.getOptionNames());
			// The current position comes from getSelectedOption(), which also indexes the name shown
			// on the button.
			picker.setValue(configurable.getSelectedOption());
			picker.setWrapSelectorWheel(false);
			pickerButton.setVisibility(View.VISIBLE);
			pickerButton.setText(resources.getString(configurable.getTitleId()) + ": "
					+ configurable.getOptionNames()[configurable.getSelectedOption()]);
		} else {
			pickerButton.setVisibility(View.GONE);
		}

		// The picker always starts hidden; only the picker button reveals it.
		picker.setVisibility(View.GONE);

		// Title, action and visibility are refreshed through the throttled path.
		setDragging(true);
	}

	@Override
	public boolean isVisible() {
		// Short-circuiting means editor.hide(true) is called only when the panel exists and
		// something is selected.
		return initialized && selection != null && editor.hide(true);
	}

	@Override
	public boolean tryMove(double v) {
		if (!initialized) {
			inflatePanel();
		}
		return editor.applyValue(v);
	}

	@Override
	public void refreshUnits() {
		if (hasChoices()) {
			if (!initialized) { // there is selection (but panel may be not initialized yet!)
				inflatePanel();
			}
			updateChoiceButtons((Layer2) selection.target);
		}
	}

	@Override
	public void attach(PlanController controller) {
		if (selection == null || selection.target == null || !(selection.target instanceof Layer2)) {
			return;
		}
		Layer2 layeredTarget = (Layer2) selection.target;
		// The slot count is read as the selected index. A value of -1 with more than one object is
		// ambiguous. For example, with a count of 2 and an index of -1, a message is shown and no
		// choice is made. With a count of 1, choice 0 is used.
		int selIdx = layeredTarget.getSlotCount();
		int objCount = layeredTarget.getCount();
		if (objCount > 1 && selIdx == -1) {
			controller.showMessage(R.string.snap_to_ambigous, false);
			return;
		}

		// select first editable item
		if (!initialized) { // there is selection (but panel may be not initialized yet!)
			inflatePanel();
		}
		// Any index other than 1 selects choice 0.
		if (selIdx == 1) {
			choices.selectChoice(1);
		} else {
			choices.selectChoice(0);
		}
	}

	@Override
	public void setTab(int index) {
		if (!initialized) {
			inflatePanel();
		}
		// Indices other than 0 and 1 only inflate the panel.
		if (index == 0) {
			choices.selectChoice(0);
		} else if (index == 1) {
			choices.selectChoice(1);
		}
	}

	@Override
	public void setDragging(boolean isMoving) {
		if (delayedUpdate.run(isMoving)) {
			return;
		}
		boolean selected = selection != null;
		if (selected && !initialized) {
			inflatePanel();
		}
		if (selected) {
			// Clears the previous action first, so selection kinds that set none, such as
			// grouping, show no action button.
			setAction(null);
		}
		if (selected) {
			switch (selection.mode) {
			case CORNER:
				showTitleRes(R.string.item_corner);
				break;
			case DOOR:
				// Any other door kind keeps whatever title the view already held.
				switch (((Connector) selection.target).getKind()) {
				case DOOR:
					showTitleRes(R.string.item_door);
					break;
				case HOLE:
					showTitleRes(R.string.item_hole);
					break;
				case WINDOW:
					showTitleRes(R.string.item_window);
					break;
				case GARAGE_DOOR:
					showTitleRes(R.string.item_garagedoor);
					break;
				case DOUBLE_GARAGE_DOOR:
					showTitleRes(R.string.item_doublegaragedoor);
					break;
				case C:
					showTitleRes(R.string.item_archway);
					break;
				case DOUBLE_SLIDING_DOOR:
				case SLIDING_DOOR:
					showTitleRes(R.string.item_sldoor);
					break;
				case DOUBLE_DOOR:
					showTitleRes(R.string.item_doubledoor);
					break;
				case FOLDING_DOOR:
				case DOUBLE_FOLDING_DOOR:
					showTitleRes(R.string.item_foldingdoor);
					break;
				case POCKET:
				case DOUBLE_POCKET:
					showTitleRes(R.string.item_enclosed);
					break;
				default:
					break;
				}
				setAction(ItemProperties.ofDoor((Connector) selection.target));
				break;
			case EDGE: {
				Wall2 e = (Wall2) selection.target;
				showTitleRes(R.string.item_dimmedge);
				setAction(ItemProperties.ofEdge(e));
				break;
			}
			case ROOM: {
				final Room room = (Room) selection.target;
				// The area is divided by 10000 before formatting. The formatted area becomes the
				// subtitle in parentheses, unless it equals the label text.
				final String title = AppSettings.layoutMode.formatArea(room.getArea() / 10000.0);
				final String desc = labelFor(room, lookupStringRes(room.isBalcony() ? "selected_balcony" : "selected_room"), AppSettings.layoutMode);
				showText(desc, title.equals(desc) ? null : " (" + title + ")");
				setAction(ItemProperties.ofRoom(room));
				break;
			}
			case FURNITURE: {
				final Furniture furniture = (Furniture) selection.target;
				// Title order: the name the user gave, the custom label, then the title resource,
				// then the SymbolLibrary name, then "command_stuff_" plus the command with dots as
				// underscores, and finally a layer label if there is one.
				if (!MathUtil.isBlank(furniture.getCustomName())) {
					showText(furniture.getCustomName(), null);
				} else if (!MathUtil.isBlank(furniture.getLabel())) {
					showText(furniture.getLabel(), null);
				} else {
					if (furniture.getTitleResId() > 0) {
						showTitleRes(furniture.getTitleResId());
					} else {
						String defaultDesc = SymbolLibrary.displayNames.get(furniture.getCommand());
						if (defaultDesc == null) {
							defaultDesc = lookupStringRes(
									"command_stuff_" + furniture.getCommonName().replaceAll("[.]", "_"));
						}
						String expandedDesc = labelFor(furniture, defaultDesc, AppSettings.layoutMode);
						showText(expandedDesc, null);
					}
				}
				setAction(ItemProperties.ofFurniture(furniture));
				break;
			}
			case WALL:
				showTitleRes(R.string.selected_wall);
				setAction(ItemProperties.ofWall((Wall) selection.target));
				break;
			case LABEL: {
				StyledLabel label = (StyledLabel) selection.target;
				showText(label.resolveText(AppSettings.layoutMode, plan.getCurrentLevel()), null);
				setAction(ItemProperties.ofLabel(label));
				break;
			}
			case LEVEL: {
				Level.LevelAdapter level = (Level.LevelAdapter) selection.target;
				// A level's subtitle is its summed value divided by 10000, formatted as an area.
				final String area = AppSettings.layoutMode.formatArea(level.level.sumQ() / 10000.0);
				showText(level.level.getDescription(), " (" + area + ")");
				setAction(ItemProperties.ofLevel(level.level));
				break;
			}
			case GROUPING:
				showTitleRes(R.string.selected_group);
				break;
			case MEASURING:
				showTitleRes(R.string.measuring);
				break;
			case DEVICE_ORIENTATION:
				showTitleRes(R.string.device_orientation);
				break;
			case COPY_FORMAT:
				showTitleRes(R.string.copy_format);
				break;
			case DRAWING:
				showTitleRes(R.string.drawing);
				break;
			case DRAWING_ANNOTATION:
				showTitleRes(R.string.drawing_annotation);
				break;
			case BACKGROUND:
				showTitleRes(R.string.background);
				break;
			case DIM:
			case DIM_LABEL:
				showTitleRes(R.string.tool_measure);
				break;
			case DIM_LEVEL:
				showTitleRes(R.string.tool_measure_level);
				break;
			case DRAWING_DIM:
				showTitleRes(R.string.tool_drawing_measure);
				break;
			case VERIFY_TAGS:
				showTitleRes(R.string.verifyTags);
				break;
			default:
				// none of items matched
				selected = false;
				break;
			}
		}

		// The button values are refreshed after the title, whatever the mode.
		if (hasChoices()) {
			updateChoiceButtons((Layer2) selection.target);
		}

		// The visibility is changed only after inflation; before that there is nothing to hide.
		if (initialized) {
			panel.setVisibility(selected ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public void reset() {
		// Rebuilds the whole panel for the same selection.
		showSelection(selection);
	}

	/**
	 * An inner class, so every call works on the outer panel's current selection and views.
	 */
	public class ChoiceController {
		public void selectChoice(int idx) {
			if (!hasChoices()) {
				return;
			}
			Layer2 layer = (Layer2) selection.target;
			// A locked slot shows a toast and returns without changing the mode or the keyboard.
			switch (layer.getStatus(idx)) {
			case LOCKED:
				Toast.makeText(panel.getContext(), R.string.locked, Toast.LENGTH_LONG).show();
				return;
			case LOCKED_OTHER:
				Toast.makeText(panel.getContext(), R.string.locked_other, Toast.LENGTH_LONG).show();
				return;
			default:
				break;
			}
			EditorTool currentMode = controller.getMode();
			// The mode is replaced only when there is none or it won't take this button, so
			// repeated presses keep the same tool.
			if (currentMode == null || !currentMode.acceptsButton(idx)) {
				controller.setMode(layer.newPainter(layer, idx));
			}
			// Read again after the possible mode change, so later reads use the target the
			// selection holds now.
			layer = (Layer2) selection.target;

			// refresh the other button's value
			if (idx == 1) {
				Project.LayoutMode previousItemUnit = layer.getItem(0);
				showButton(firstButton, layer.getValue(0), previousItemUnit == null ? AppSettings.layoutMode : previousItemUnit);
			} else {
				if (layer.getCount() > 1) {
					Project.LayoutMode previousItemUnit = layer.getItem(1);
					showButton(secondButton, layer.getValue(1), previousItemUnit == null ? AppSettings.layoutMode : previousItemUnit);
				}
			}

			// setup editing keyboard
			Project.LayoutMode itemUnit = layer.getItem(idx);
			editor.show2(idx, itemUnit == null ? AppSettings.layoutMode : itemUnit, layer.isSelected(idx), false);
		}

		public double setValue(int idx, double value, boolean update) {
			if (selection == null || !(selection.target instanceof Layer2)) {
				return value;
			}
			Layer2 layeredTarget = (Layer2) selection.target;
			// Remembers the other slot's value so a side effect of this edit can be detected;
			// without a second slot this is 0.
			double initialValue2 = layeredTarget.getCount() > 1 ? layeredTarget.getValue(1 - idx) : 0;
			// The typed value reaches the target through the controller as a double measure.
			controller.onColorPicked(new Measure.DoubleMeasure(value));
			if (update && controller.getMode() != null && !controller.getMode().isClosable() && hasChoices()) {
				updateChoiceButtons((Layer2) selection.target);
			}
			if (layeredTarget.getCount() > 1) {
				double newValue2 = layeredTarget.getValue(1 - idx);
				// For example, with idx 0 the other value might go from 300 to 310. The difference
				// is above the zero tolerance, so the second button is rewritten, using the global
				// layout mode rather than the item's own unit.
				if (!MathUtil.isZero(initialValue2 - newValue2)) {
					// value changed
					if (idx == 0) {
						showButton(secondButton, newValue2, AppSettings.layoutMode);
					} else {
						showButton(firstButton, newValue2, AppSettings.layoutMode);
					}
				}
			}
			// Returns the value the target now holds, which may differ from the value passed in.
			// Without a Layer2 target, the input is returned unchanged.
			return valueAt(idx);
		}

		public double valueAt(int idx) {
			// 0 whenever nothing layered is selected.
			return selection == null || selection.target == null || !(selection.target instanceof Layer2) ? 0
					: ((Layer2) selection.target).getValue(idx);
		}

		/**
		 * Selects the owner of the current selection if the current mode is closable.
		 * @return true if action processed
		 */
		public boolean selectOwner() {
			EditorTool currentMode = controller.getMode();
			if (currentMode == null || !currentMode.isClosable()) {
				return false;
			}
			Action owner = selection != null && selection.target instanceof Layer2 ? ((Layer2) selection.target).getState() : null;
			// Without an owner, the current selection is selected again.
			controller.selectAction(owner == null ? selection : owner, true);
			return true;
		}
	}
}
