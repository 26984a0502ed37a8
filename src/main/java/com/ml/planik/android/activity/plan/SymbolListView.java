package com.ml.planik.android.activity.plan;

import android.annotation.SuppressLint;
import android.content.Context;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ml.planik.controller.PlanCommand;
import com.ml.planik.controller.PlanController;
import com.ml.planik.controller.AddDimensionCommand;
import com.ml.planik.controller.PlaceDimensionCommand;
import com.ml.planik.controller.AddItemCommand;
import com.ml.planik.controller.AddSymbolCommand;
import com.ml.planik.controller.AddDescriptionCommand;
import com.ml.planik.controller.AddShapeCommand;
import com.ml.planik.controller.symbol.definition.SymbolDefinition;
import com.ml.planik.android.Bitmaps;
import com.ml.planik.drawing.Images;
import com.ml.planik.model.PlanPoint;
import com.ml.planik.model.item.ItemTemplate;
import com.ml.planik.model.label.Descriptions;
import com.ml.planik.model.symbol.SymbolLabels;
import com.ml.planik.model.symbol.Item;
import com.ml.planik.model.symbol.SymbolCatalog;
import com.ml.planik.view.SymbolIcons;
import com.ml.planik.Strings;

import pl.planmieszkania.android.R;

final public class SymbolListView extends ListView implements AbsListView.RecyclerListener {
	public static class CommandRow extends SymbolRow {
		public CommandRow(ClickHandler clickHandler) {
			super(0, null, 0, clickHandler);
		}

		@Override
		void bindView(View v, Context context) {
			// The click handler's offsets are passed here as the icon and label resource ids.
			bindResourceLabel(v, clickHandler.getOffsetX(), clickHandler.getOffsetY());
		}
	}

	public static class CategoryRow extends SymbolRow {
		final private SymbolCatalog.Category category;

		public CategoryRow(SymbolCatalog.Category category) {
			super(0, "symbolsVisible", R.string.plan_symbolsHidden, null);
			this.category = category;
		}

		@Override
		void bindView(View v, Context context) {
			bindIconAndLabel(v, context, SymbolIcons.forCategory(category), category.getKey(), true);
		}

		@Override
		boolean onDrop(PlanController planController, double x, double y) {
			planController.execute(new AddSymbolCommand(null, null, category, null, x, y));
			return true;
		}
	}

	public static class DescriptionRow extends SymbolRow {
		final private Descriptions.Description description;

		public DescriptionRow(Descriptions.Description description) {
			super(0, "descriptions", R.string.plan_labelsHidden, null);
			this.description = description;
		}

		@Override
		void bindView(View v, Context context) {
			bindIconAndLabel(v, context, SymbolIcons.forDescription(description), description.getLabel(),
					description.isResourceKey());
		}

		@Override
		boolean onDrop(PlanController planController, double x, double y) {
			planController.execute(new AddDescriptionCommand(description, x, y));
			return true;
		}
	}

	/**
	 * Dropping places a dimension at the drop point, while a tap adds one through the click
	 * handler.
	 */
	public static class DimensionRow extends SymbolRow {
		public DimensionRow() {
			super(0, null, 0, new ClickHandler() {

				@Override
				public void apply(PlanController planView, SlidingContainer slidingContainer) {
					planView.execute(new AddDimensionCommand());
				}

				@Override
				public int getOffsetY() {
					return 0;
				}

				@Override
				public int getOffsetX() {
					return 0;
				}
			});
		}

		@Override
		void bindView(View v, Context context) {
			bindIconAndLabel(v, context, SymbolIcons.forDimension(), "dim", true);
		}

		@Override
		boolean onDrop(PlanController planController, double x, double y) {
			planController.execute(new PlaceDimensionCommand(x, y));
			return true;
		}
	}

	public static class NamedSymbolRow extends SymbolRow {
		NamedSymbolRow(String symbolKey) {
			super(0, "symbolsVisible", R.string.plan_symbolsHidden, null);
			this.symbolName = symbolKey;
		}

		@Override
		void bindView(View v, Context context) {

			// A label takes precedence over an alias. The raw key goes through resource lookup
			// only when there is no label and the alias is empty.
			boolean hasAlias = true;
			String name = SymbolLabels.labels.get(symbolName);
			if (name != null) {
				hasAlias = false;
			} else {
				name = SymbolLabels.aliases.get(symbolName);
			}

			// Without a label of its own, the symbol key is shown through the string resources
			final boolean useKey = hasAlias && Strings.isEmpty(name);
			bindIconAndLabel(v, context, SymbolsSpinnerController.iconForName(symbolName, null, context),
					useKey ? symbolName : name, useKey);
		}

		@Override
		boolean onDrop(PlanController planController, double x, double y) {

			planController.execute(new AddSymbolCommand(Item.Type.PARSED, definition, symbolName, null, null, x, y));
			return true;
		}

		final private String symbolName;
		SymbolDefinition definition;

		/**
		 * This returns the row itself so it can be chained after construction. The definition is
		 * passed to the add command as is, even when it is still unset.
		 */
		SymbolRow withDefinition(SymbolDefinition definition) {
			this.definition = definition;
			return this;
		}

	}

	public static class ParsedSymbolRow extends SymbolRow {
		public ParsedSymbolRow(Item.Type parsedType) {
			super(0, "symbolsVisible", R.string.plan_symbolsHidden, null);
			this.parsedType = parsedType;
		}

		/**
		 * A null name makes the row use the type's labelKey as a resource key.
		 */
		public String getName() {
			return null;
		}

		@Override
		void bindView(View v, Context context) {
			String name = getName();
			bindIconAndLabel(v, context, SymbolsSpinnerController.iconForType(parsedType, definition, context),
					name == null ? parsedType.labelKey : name, true);
		}

		@Override
		boolean onDrop(PlanController planController, double x, double y) {
			planController.execute(new AddSymbolCommand(parsedType, definition, null, null, null, x, y));
			return true;
		}

		final private Item.Type parsedType;
		/**
		 * The definition stays null until withDefinition is called.
		 */
		SymbolDefinition definition;

		SymbolRow withDefinition(SymbolDefinition definition) {
			this.definition = definition;
			return this;
		}

	}

	public static class ShapeRow extends SymbolRow {
		private final ShapeType shape;

		public ShapeRow(ShapeType shape) {
			super(0, null, 0, null);
			this.shape = shape;
		}

		@Override
		void bindView(View v, Context context) {
			bindResourceLabel(v, shape.iconId, shape.labelId);
		}

		@Override
		boolean onDrop(PlanController planController, double x, double y) {
			planController.execute(shape.createShape(x, y));
			return true;
		}

	}

	public static class SymbolVisibleRow extends SymbolRow {
		final private SymbolCatalog.SymbolSet symbolSet;

		public SymbolVisibleRow(SymbolCatalog.SymbolSet symbolSet) {
			super(0, "symbolsVisible", R.string.plan_symbolsHidden, null);
			this.symbolSet = symbolSet;
		}

		@Override
		void bindView(View v, Context context) {
			bindBitmapLabel(v, SymbolIcons.forSymbolSet(symbolSet), symbolSet.labelId);
		}

		@Override
		boolean onDrop(PlanController planController, double x, double y) {
			planController.execute(new AddSymbolCommand(null, null, null, symbolSet, x, y));
			return true;
		}
	}

	/**
	 * Rows that do not override onDrop cannot be dragged onto the plan. A non-null preferenceKey
	 * makes dropping depend on that boolean preference, which defaults to true.
	 */
	static abstract class SymbolRow {
		boolean onDrop(PlanController planController, double x, double y) {
			return false;
		}

		abstract void bindView(View view, Context context);

		final ClickHandler clickHandler;

		public final int layoutId = R.layout.symbol_row;

		final String preferenceKey;

		final int labelId;

		public final int order;

		protected static void bindResourceLabel(View v, int drawableId, int labelId) {
			final ImageView iconView = (ImageView) v.findViewById(R.id.symbol_row_icon);
			iconView.setImageResource(drawableId);
			final TextView labelView = (TextView) v.findViewById(R.id.symbol_row_label);
			labelView.setText(labelId);
			labelView.setVisibility(View.VISIBLE);
		}

		protected static void bindBitmapLabel(View v, Images.Image image, int labelId) {
			final ImageView iconView = (ImageView) v.findViewById(R.id.symbol_row_icon);
			iconView.setImageBitmap(Bitmaps.toBitmap(image));
			final TextView labelView = (TextView) v.findViewById(R.id.symbol_row_label);
			labelView.setText(labelId);
			labelView.setVisibility(View.VISIBLE);
		}

		protected static void bindIconAndLabel(View v, Context context, Images.Image image, String label,
				boolean showLabel) {
			final ImageView iconView = (ImageView) v.findViewById(R.id.symbol_row_icon);
			iconView.setImageBitmap(Bitmaps.toBitmap(image));
			final TextView labelView = (TextView) v.findViewById(R.id.symbol_row_label);
			if (showLabel) {
				// The label is a key into the string resources; fall back to the key itself
				String label_id_name = "command_stuff_" + label;
				int id = context.getResources().getIdentifier(label_id_name.replace('.', '_'), "string",
						PlanMieszkaniaActivity.packageName);
				labelView.setVisibility(View.VISIBLE);
				labelView.setText(id > 0 ? context.getResources().getString(id) : label_id_name);
			} else {
				// A label that is not a resource key is shown as given, and the label view is
				// collapsed when the label is empty.
				final boolean gone = Strings.isEmpty(label);
				labelView.setVisibility(gone ? View.GONE : View.VISIBLE);
				if (!gone) {
					labelView.setText(label);
				}
			}
		}

		SymbolRow(int order, String preferenceKey, int labelId, ClickHandler clickHandler) {
			this.order = order;
			this.preferenceKey = preferenceKey;
			this.labelId = labelId;
			this.clickHandler = clickHandler;
		}
	}

	private final Context context;

	private PlanController planView;

	private SlidingContainer slidingContainer;

	private float density;

	private int planTouchX, planTouchY;
	private double planPosX, planPosY;

	private final int[] screenLocation = new int[2];

	/**
	 * This returns false so the row does not consume the touch. Its only job is to record which
	 * row the finger went down on before the list handles the event.
	 */
	private final class TagTracker implements OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			selectedRow = (SymbolRow) v.getTag();
			return false;
		}
	}

	private OnTouchListener tagTracker = new TagTracker();
	private final GestureDetector gestureDetector;

	private SymbolRow selectedRow;

	private boolean touching = false;

	private static enum TouchMode {
		SCROLL, DRAG, HIDE
	}

	private TouchMode touchMode;

	private float downX, downY;

	private float hideY;

	private class ClickAdapter extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			boolean consumed = false;
			// When no row was touched, the tap is left unconsumed. A row without a click handler
			// can only be dragged, so a tap on it shows the drag hint.
			if (selectedRow != null) {
				if (selectedRow.clickHandler == null) {
					Toast.makeText(context, R.string.symbol_category_help_drag, Toast.LENGTH_SHORT).show();
				} else {
					selectedRow.clickHandler.apply(planView, slidingContainer);
				}
				consumed = true;
			}
			return consumed;
		}
	}

	@SuppressLint("NewApi")
	public SymbolListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		this.density = getResources().getDisplayMetrics().density;
		this.setRecyclerListener(this);

		this.gestureDetector = new GestureDetector(context, new ClickAdapter());
	}

	public SymbolListView(Context context) {
		this(context, null, 0);
	}

	public SymbolListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	private SymbolsSpinnerController.ResetListener resetListener = new SymbolsSpinnerController.ResetListener() {
		@Override
		public void onReset() {
			// Resetting the symbol source scrolls the list back to its first row.
			setSelection(0);
		}
	};

	public void bind(PlanController planView, SlidingContainer slidingContainer, SymbolsSpinnerController holder) {
		this.planView = planView;
		this.slidingContainer = slidingContainer;
		setAdapter(holder.createAdapter(tagTracker, resetListener));
	}

	/**
	 * Outlines are vertex lists in fractions of a unit square, from 0 to 1. SQUARE passes no
	 * outline.
	 */
	enum ShapeType {
		SQUARE(R.drawable.ic_q_square, R.string.plan_add_square, new ShapeFactory() {
			@Override
			public PlanCommand create(double x, double y) {
				return new AddShapeCommand(null, 0);
			}
		}),

		L(R.drawable.ic_q_l, R.string.plan_add_lshape, new ShapeFactory() {
			@Override
			public PlanCommand create(double x, double y) {
				return new AddShapeCommand(
						new double[][] { { 0, 1 }, { 1, 1 }, { 1, 0.5 }, { 0.5, 0.5 }, { 0.5, 0 }, { 0, 0 } }, 0.25);
			}
		}),

		U(R.drawable.ic_q_u, R.string.plan_add_ushape, new ShapeFactory() {
			@Override
			public PlanCommand create(double x, double y) {
				return new AddShapeCommand(
						new double[][] { { 0, 1 }, { 1, 1 }, { 1, 0 }, { 0.6, 0 }, { 0.6, 0.5 }, { 0.4, 0.5 },
								{ 0.4, 0 }, { 0, 0 } }, 0.25);
			}
		}),

		T(R.drawable.ic_q_t, R.string.plan_add_tshape, new ShapeFactory() {
			@Override
			public PlanCommand create(double x, double y) {
				return new AddShapeCommand(
						new double[][] { { 0, 0 }, { 1, 0 }, { 1, 0.5 }, { 0.8, 0.5 }, { 0.8, 1 }, { 0.2, 1 },
								{ 0.2, 0.5 }, { 0, 0.5 } }, 0);
			}
		});

		final int iconId;
		final int labelId;
		final ShapeFactory factory;

		private interface ShapeFactory {
			PlanCommand create(double x, double y);
		}

		ShapeType(int iconId, int labelId, ShapeFactory factory) {
			this.iconId = iconId;
			this.labelId = labelId;
			this.factory = factory;
		}

		PlanCommand createShape(double x, double y) {
			return factory.create(x, y);
		}

	}

	public static class ItemRow extends SymbolRow {
		private final ItemTemplate item;

		public ItemRow(ItemTemplate item) {
			super(0, null, 0, null);
			this.item = item;
		}

		@Override
		void bindView(View view, Context context) {
			bindBitmapLabel(view, SymbolIcons.forItem(item), item.labelId);
		}

		@Override
		boolean onDrop(PlanController planController, double x, double y) {
			planController.execute(new AddItemCommand(item));
			return true;
		}
	}

	/**
	 * The list-local touch is converted to plan-view coordinates, then to plan units. For example,
	 * with the plan view at screen (0,100), the list at (500,100) and a touch at (-20,40), the
	 * result is planTouch (480,40). Without a planView, the previous values are kept.
	 */
	private void updateTouchPosition(MotionEvent ev) {
		if (planView != null) {
			((View) planView.getPlanView()).getLocationOnScreen(screenLocation);
			int deltaX = screenLocation[0], deltaY = screenLocation[1];
			this.getLocationOnScreen(screenLocation);
			deltaX = screenLocation[0] - deltaX;
			deltaY = screenLocation[1] - deltaY;
			planTouchX = deltaX + (int) ev.getX();
			planTouchY = deltaY + (int) ev.getY();
			PlanPoint p = planView.getPlanView().getCanvas().getTransform().toPlan(planTouchX, planTouchY);
			planPosX = p.x;
			planPosY = p.y;
		}
	}

	/**
	 * The bitmap is cleared from recycled rows because every bind creates a new bitmap for the
	 * icon.
	 */
	@Override
	public void onMovedToScrapHeap(View view) {
		((ImageView) view.findViewById(R.id.symbol_row_icon)).setImageBitmap(null);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The list needs bind() to have run, because slidingContainer is used here without a
		// check.
		if (slidingContainer.isAnimating()) {
			// Ignore touch events when sliding is in the air.
			return true;
		}

		// Once the container is not showing, moves and releases go straight to the plan's drag
		// handling and never reach the list.
		boolean enableDragToPlan = !slidingContainer.isShowing() && planView != null
				&& planView.getPlanView() instanceof View;

		switch (ev.getActionMasked() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			// Each new touch clears the mode and the y lock, so nothing carries over from the
			// previous gesture.
			touchMode = null;
			touching = true;
			updateTouchPosition(ev);
			downX = ev.getX();
			downY = ev.getY();
			hideY = -1;
			break;

		case MotionEvent.ACTION_MOVE:
			if (enableDragToPlan) {
				updateTouchPosition(ev);
				planView.drag(planPosX, planPosY, planTouchX, planTouchY);
				return true;
			} else if (touching) {
				if (touchMode == null) {
					if (slidingContainer.hasOffset()) {
						this.touchMode = TouchMode.HIDE;
						hideY = ev.getY();
					} else {
						// Deltas are scaled by density before being compared with a sixth of the
						// width. For example, at density 2 on a 600 px wide list, the threshold is
						// 100, so a 60 px move to the left gives deltaX -120 and starts DRAG.
						float deltaY = ((float) ev.getY() - downY) * density;
						float deltaX = ((float) ev.getX() - downX) * density;
						int thres = this.getWidth() / 6;
						// Squared lengths are compared to avoid a square root. Vertical movement
						// wins ties toward SCROLL, so DRAG or HIDE starts only when the sideways
						// movement dominates.
						if (deltaX * deltaX + deltaY * deltaY > thres * thres) {
							if (Math.abs(deltaY) > Math.abs(deltaX)) {
								this.touchMode = TouchMode.SCROLL;
							} else if (deltaX > thres) {
								this.touchMode = TouchMode.HIDE;
								hideY = ev.getY();
								// Rebasing downX at the moment HIDE starts makes the container
								// offset begin at 0 instead of jumping by the threshold.
								downX = ev.getX();
								downY = ev.getY();
							} else if (deltaX < -thres) {
								this.touchMode = TouchMode.DRAG;
								hideY = ev.getY();
							}
						}
					}
				}

				if (touchMode == TouchMode.HIDE) {
					// Hiding
					slidingContainer.setOffset((int) (ev.getX() - downX));
				}
				// A drop is attempted only after the finger has left the list through its left
				// edge. It uses the plan position computed by earlier events.
				if (touchMode == TouchMode.DRAG && selectedRow != null && ev.getX() < 0) {
					// If the row's preference is switched off, the drop is refused for the rest of
					// this gesture and the row's labelId message is shown.
					if (selectedRow.preferenceKey != null
							&& !PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
									selectedRow.preferenceKey, true)) {
						touching = false;
						Toast.makeText(context, selectedRow.labelId, Toast.LENGTH_LONG).show();
					}
					if (touching) {
						if (selectedRow.onDrop(planView, planPosX, planPosY)) {
							updateTouchPosition(ev);
							slidingContainer.setVisible(false);
						} else {
							Toast.makeText(context, R.string.symbol_category_help_click, Toast.LENGTH_SHORT).show();
							selectedRow = null;
						}
					}
				}
			}
			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Ending a plan drag also brings the container back.
			if (enableDragToPlan) {
				updateTouchPosition(ev);
				planView.endDrag(planPosX, planPosY);
				slidingContainer.setVisible(true);
				return true;
			} else if (touchMode == TouchMode.HIDE) {
				slidingContainer.slideTo(0);
			}
			break;
		}

		final boolean result;
		// Taps are detected only while no mode is set, so a touch that turned into a scroll, hide
		// or drag never also counts as a click.
		if (touchMode == null) {
			gestureDetector.onTouchEvent(ev);
		}
		// Once HIDE or DRAG starts, the list still gets every event but at a fixed y, so it stops
		// scrolling vertically. The value -1 means no such lock.
		if (hideY != -1) {
			ev.setLocation(ev.getX(), hideY);
		}
		result = super.onTouchEvent(ev);
		return result;
	}

	static interface ClickHandler {
		void apply(PlanController planView, SlidingContainer slidingContainer);

		int getOffsetY();

		int getOffsetX();
	}
}
