/*
 * Keeps a catalog-backed symbol list beside the plan and turns touches on it into taps, scrolls,
 * hiding of the panel, or drops onto the plan. Every row is rebuilt by notifyDataSetChanged into
 * the rows list, which the anonymous adapter reads. The rows come from ItemProviders that are
 * cached per category in providers. A TagTracker on each row view records the touched row in
 * selectedRow. onTouchEvent then either feeds the gesture detector, which runs that row's
 * ClickHandler on a tap, or picks one TouchMode per gesture. bind must run first: until it does,
 * viewState and slidingContainer are null, so no rows are built and touches are swallowed.
 */
package com.ml.planik.android.activity.plan;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import annotation.ShapeImages;
import app.catalog.BaseItem;
import app.catalog.DataSetTarget;
import app.catalog.FurnitureCategory;
import app.catalog.ItemProvider;
import app.catalog.ItemWriter;
import app.catalog.ViewState;
import app.collision.Point;
import app.drawing.GraphicsSurface;
import app.drawing.Resources2;
import app.furniture.Furniture;
import app.helpers.PrefsStore;
import app.math.MathUtil;
import app.math.PurchaseManager;
import app.shadow.LayerHook;
import app.tools.PlanController;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import pl.planmieszkania.android.R;

/**
 * The symbol list beside the plan: the categories of the catalog (FurnitureCategory), the items of
 * the one opened, or every item whose name holds the search text. A tap on an item starts it at the
 * centre of the plan view (BaseItem.onSelect, else onTap); dragging it out over the left edge drops
 * it where the finger goes.
 */
final public class SymbolListView extends ListView implements AbsListView.RecyclerListener, DataSetTarget {
	/**
	 * The back row: its icon is the drawable id returned by the handler's getOffsetX and its label
	 * the string id returned by getOffsetY, which here are ic_previous and plan_symbol_back.
	 */
	public static class CommandRow extends SymbolRow {
		public CommandRow(ClickHandler clickHandler) {
			super(0, null, 0, clickHandler);
		}

		@Override
		void bindView(View v, Context context) {
			bindResourceLabel(v, clickHandler.getOffsetX(), clickHandler.getOffsetY());
		}
	}

	/**
	 * Its label is the category's string resource and is never treated as a key. Its icon is
	 * whatever the sample item writes; USERLIB and empty categories get no sample.
	 */
	public static class CategoryRow extends SymbolRow {
		final private FurnitureCategory category;
		/** The first item of the category, whose icon stands for it; null for none. */
		private final BaseItem sample;

		public CategoryRow(FurnitureCategory category, BaseItem sample, ClickHandler open) {
			super(0, null, 0, open);
			this.category = category;
			this.sample = sample;
		}

		@Override
		void bindView(View v, Context context) {
			RowWriter writer = new RowWriter();
			if (sample != null) {
				writer.write(sample);
			}
			bindIconAndLabel(v, context, writer.icon, context.getString(category.nameResId), false);
			// With no bitmap written, the icon falls back to the resource id that writeFlag
			// stored, which is 0 when nothing was written.
			if (writer.icon == null) {
				((ImageView) v.findViewById(R.id.symbol_row_icon)).setImageResource(writer.iconRes);
			}
		}
	}

	static abstract class SymbolRow {
		/**
		 * Only ItemRow overrides this. For other rows a drop fails, which shows the click help
		 * toast and clears the selection.
		 */
		boolean onDrop(PlanController planController, double x, double y) {
			return false;
		}

		abstract void bindView(View view, Context context);

		/**
		 * A null handler makes a tap show the drag help toast instead of acting.
		 */
		final ClickHandler clickHandler;

		public final int layoutId = R.layout.symbol_row;

		/**
		 * When set, a drag is refused if the default shared preference under this key is false
		 * (missing counts as true), and labelId is shown as a toast. ItemRow uses the item name
		 * here.
		 */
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

		protected static void bindBitmapLabel(View v, Bitmap image, int labelId) {
			final ImageView iconView = (ImageView) v.findViewById(R.id.symbol_row_icon);
			iconView.setImageBitmap(image);
			final TextView labelView = (TextView) v.findViewById(R.id.symbol_row_label);
			labelView.setText(labelId);
			labelView.setVisibility(View.VISIBLE);
		}

		/**
		 * When showLabel is true the label is a key. For example "door.single" is looked up as the
		 * string resource command_stuff_door_single, and getIdentifier gives 0 when no such
		 * resource exists, so the raw label is shown. Otherwise a blank label hides the TextView
		 * entirely.
		 */
		protected static void bindIconAndLabel(View v, Context context, Bitmap image, String label,
				boolean showLabel) {
			final ImageView iconView = (ImageView) v.findViewById(R.id.symbol_row_icon);
			iconView.setImageBitmap(image);
			final TextView labelView = (TextView) v.findViewById(R.id.symbol_row_label);
			if (showLabel) {
				// The label is a key into the string resources; fall back to the key itself
				String label_id_name = "command_stuff_" + label;
				int id = context.getResources().getIdentifier(label_id_name.replace('.', '_'), "string",
						PlanMieszkaniaActivity.packageName);
				labelView.setVisibility(View.VISIBLE);
				labelView.setText(id > 0 ? context.getResources().getString(id) : label);
			} else {
				final boolean gone = MathUtil.isBlank(label);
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

	/**
	 * planTouch is the touch point in the plan view's pixel coordinates; planPos is the same point
	 * in world coordinates. updateTouchPosition fills both.
	 */
	private int planTouchX, planTouchY;
	private double planPosX, planPosY;

	/**
	 * Reused buffer for getLocationOnScreen, holding x then y.
	 */
	private final int[] screenLocation = new int[2];

	/**
	 * Returning false leaves the event to the list; the recorded row is what onTouchEvent taps or
	 * drops.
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

	/**
	 * True from ACTION_DOWN until a drag is refused by its preference, which stops further drop
	 * attempts in that gesture.
	 */
	private boolean touching = false;

	/**
	 * Picked at most once per gesture, on the first move past the threshold; it stays null for a
	 * plain tap.
	 */
	private static enum TouchMode {
		SCROLL, DRAG, HIDE
	}

	private TouchMode touchMode;

	private float downX, downY;

	/**
	 * -1 means no fixed y. Otherwise every later event's y is replaced by this value before
	 * ListView sees it, so the list does not scroll while hiding or dragging.
	 */
	private float hideY;

	/**
	 * Fed only while touchMode is still null, so a gesture that became a scroll, hide or drag
	 * never counts as a tap.
	 */
	private class ClickAdapter extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			boolean consumed = false;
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

	/**
	 * The list is its own recycler listener, so icons of recycled rows are released in
	 * onMovedToScrapHeap.
	 */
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

	/**
	 * The shape icon size is 48dp in pixels, for example 96 at density 2. viewState must exist
	 * before notifyDataSetChanged, which otherwise returns without rows. Each edit of the search
	 * field re-runs the query.
	 */
	public void bind(PlanController planView, SlidingContainer slidingContainer, EditText search) {
		this.planView = planView;
		this.slidingContainer = slidingContainer;
		ShapeImages.setSize((int) (48 * density));
		viewState = new ViewState(purchases());
		setAdapter(adapter);
		if (search != null) {
			search.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					setQuery(s.toString());
				}
			});
		}
		notifyDataSetChanged();
	}

	public static class ItemRow extends SymbolRow {
		private final BaseItem item;

		/**
		 * Dragging the item can be switched off by a preference named after the item;
		 * plan_symbolsHidden is then shown.
		 */
		public ItemRow(final BaseItem item) {
			super(0, item.name, R.string.plan_symbolsHidden, new ClickHandler() {
				@Override
				public void apply(PlanController planView, SlidingContainer slidingContainer) {
					// items that start a tool start it, the others are placed at the centre of the view
					if (!item.onSelect(planView)) {
						// The centre is half the view's pixel size taken to world coordinates, for
						// example (400, 300) on an 800x600 view.
						View view = (View) planView.getView();
						Point p = planView.getView().getCanvas().getTransform().toWorld(view.getWidth() / 2.0, view.getHeight() / 2.0);
						item.onTap(planView, p.x, p.y);
					}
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
			this.item = item;
		}

		@Override
		void bindView(View view, Context context) {
			new RowWriter().write(item).bind(view, context);
		}

		/**
		 * A true result hides the panel during the drag; false shows the click help and drops the
		 * selection.
		 */
		@Override
		boolean onDrop(PlanController planController, double x, double y) {
			return item.onTap(planController, x, y);
		}
	}

	/**
	 * Collects what an item writes of itself (icon, title) and puts it into a row. Texts that are
	 * keys are looked up among the string resources.
	 */
	static final class RowWriter extends ItemWriter {
		Bitmap icon;
		int iconRes;
		int labelRes;
		String text;
		boolean textIsKey;

		/**
		 * A RuntimeException keeps whatever was written before it, so the row still binds with
		 * partial data. Returns itself so that bind or getTitle can follow.
		 */
		RowWriter write(BaseItem item) {
			try {
				item.writeTo(this);
			} catch (RuntimeException e) {
				// an icon that can't be drawn leaves the row without one
			}
			return this;
		}

		void bind(View v, Context context) {
			if (labelRes != 0) {
				SymbolRow.bindBitmapLabel(v, icon, labelRes);
			} else {
				SymbolRow.bindIconAndLabel(v, context, icon, text, textIsKey);
			}
			if (icon == null) {
				((ImageView) v.findViewById(R.id.symbol_row_icon)).setImageResource(iconRes);
			}
		}

		/** The title as shown, for the search. */
		String getTitle(Context context) {
			if (labelRes != 0) {
				return context.getString(labelRes);
			}
			if (textIsKey && text != null) {
				int id = context.getResources().getIdentifier(("command_stuff_" + text).replace('.', '_'), "string",
						PlanMieszkaniaActivity.packageName);
				return id > 0 ? context.getString(id) : text;
			}
			return text;
		}

		private static Bitmap toBitmap(GraphicsSurface.PixelBuffer image) {
			// Bitmap.createBitmap rejects a zero or negative size, so an empty buffer gives no
			// icon instead.
			if (image == null || image.getWidth() <= 0 || image.getHeight() <= 0) {
				return null;
			}
			return Bitmap.createBitmap(image.getPixels(), image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
		}

		@Override
		public void writeFlag(int index, boolean checked) {
			// The index is kept as a drawable resource id for the icon fallback; the checked flag
			// is ignored.
			iconRes = index;
		}

		@Override
		public void writeLayer(GraphicsSurface.PixelBuffer source) {
			icon = toBitmap(source);
		}

		@Override
		public void writeResource(int resId) {
			labelRes = resId;
		}

		@Override
		public void writeReference(String key, LayerHook structureLayer) {
			// The cache is read only without a structure layer, since the picture depends on that
			// layer; with one, the shape is always rendered again.
			GraphicsSurface.PixelBuffer image = structureLayer == null ? ShapeImages.getCached(key) : null;
			icon = toBitmap(image != null ? image : ShapeImages.renderParsed(key, structureLayer, Resources2.defaultCanvas, key));
		}

		@Override
		public void writeStyle(Furniture.Type style, LayerHook structureLayer) {
			// The key separates layers by identity, for example "style.<TYPE>" without a layer and
			// "style.<TYPE>.<identity hash>" with one, so each layer object gets its own cache
			// entry.
			String key = "style." + style.name() + (structureLayer == null ? "" : "." + System.identityHashCode(structureLayer));
			GraphicsSurface.PixelBuffer image = ShapeImages.getCached(key);
			icon = toBitmap(image != null ? image : ShapeImages.renderWith(style, structureLayer, Resources2.defaultCanvas, key));
		}

		@Override
		public void writeText(String text, boolean checked) {
			this.text = text;
			this.textIsKey = checked;
		}

		@Override
		public void writeKey(String key) {
			// a picture of the user's own symbol, Base64-encoded PNG
			if (key != null) {
				// Bad Base64 throws IllegalArgumentException, which write catches. Bytes that are
				// not an image give a null bitmap, and bind then uses iconRes.
				byte[] data = Base64.decode(key, Base64.DEFAULT);
				icon = BitmapFactory.decodeByteArray(data, 0, data.length);
			}
		}
	}

	// ---- the rows shown

	private ViewState viewState;
	/** The category opened, or null for the list of categories. */
	private FurnitureCategory category;
	/**
	 * Trimmed and lower-cased with the default locale; empty means no search.
	 */
	private String query = "";
	/**
	 * ItemProviders are created lazily per category by itemsOf and dropped together when viewState
	 * reports a change.
	 */
	private final Map<FurnitureCategory, ItemProvider> providers = new EnumMap<>(FurnitureCategory.class);
	private final List<SymbolRow> rows = new ArrayList<>();

	/**
	 * Every row uses the same layout, so any convertView is reused. The tag, touch listener and
	 * content are set again each time.
	 */
	private final BaseAdapter adapter = new BaseAdapter() {
		@Override
		public int getCount() {
			return rows.size();
		}

		@Override
		public Object getItem(int position) {
			return rows.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, android.view.ViewGroup parent) {
			SymbolRow row = rows.get(position);
			View v = convertView != null ? convertView
					: android.view.LayoutInflater.from(context).inflate(row.layoutId, parent, false);
			v.setTag(row);
			v.setOnTouchListener(tagTracker);
			row.bindView(v, context);
			return v;
		}
	};

	private PurchaseManager purchases() {
		return PurchaseManager.getInstance(PrefsStore.getInstance(context));
	}

	/** The partner categories show only with their licence. */
	private boolean isShown(FurnitureCategory c) {
		PurchaseManager pm = purchases();
		switch (c) {
			case OHS:
				return pm.isOhsEnabled();
			case RTK:
				return pm.isRtkEnabled();
			case HELITECH:
				// The remaining partner products are checked by their product key; every category
				// not listed is always shown.
				return pm.isEnabled(PurchaseManager.Product.HELITECH.key);
			case GUYMIN_FLURO_SURFACE:
			case GUYMIN_FLURO_RECESSED:
			case GUYMIN_FLURO_OTHER:
				return pm.isEnabled(PurchaseManager.Product.GUYMIN.key);
			case EESS:
				return pm.isEessEnabled();
			default:
				return true;
		}
	}

	/**
	 * The list is passed as the DataSetTarget, so a provider can call back into
	 * notifyDataSetChanged and setVisible.
	 */
	private ItemProvider itemsOf(FurnitureCategory c) {
		ItemProvider provider = providers.get(c);
		if (provider == null) {
			provider = c.createItems(viewState, this);
			providers.put(c, provider);
		}
		return provider;
	}

	/** Opens a category (null: back to the categories). */
	public void openCategory(FurnitureCategory c) {
		// While a search text is set, the search rows take precedence and the opened category only
		// appears once the query is empty. setSelection(0) scrolls back to the top.
		category = c;
		notifyDataSetChanged();
		setSelection(0);
	}

	/** Shows the items whose names hold the text, from every category; empty text ends the search. */
	public void setQuery(String text) {
		query = text == null ? "" : text.trim().toLowerCase(Locale.getDefault());
		notifyDataSetChanged();
	}

	/** The rows now listed (categories, or items with the back row first). */
	public List<SymbolRow> getRows() {
		return rows;
	}

	/** Items changed (the user's library) or the licences did: the rows are built again. */
	@Override
	public void notifyDataSetChanged() {
		// Row changes may be reported from other threads; the rebuild is re-posted to the UI
		// thread because rows and the adapter belong to it.
		if (android.os.Looper.myLooper() != android.os.Looper.getMainLooper()) {
			post(new Runnable() {
				@Override
				public void run() {
					notifyDataSetChanged();
				}
			});
			return;
		}
		if (viewState == null) {
			return;
		}
		// When the purchase state has changed, the cached providers are dropped so that items are
		// created again under the new licences.
		if (viewState.updateFrom(purchases())) {
			providers.clear();
		}
		rows.clear();
		// There are three modes, in this order of precedence: search across all shown categories,
		// then the category list, then the items of the opened category.
		if (!query.isEmpty()) {
			for (FurnitureCategory c : FurnitureCategory.values()) {
				if (!isShown(c)) {
					continue;
				}
				ItemProvider items = itemsOf(c);
				for (int i = 0; i < items.getCount(); i++) {
					BaseItem item = items.getItem(i);
					// Each item is written out in full just to read its title, so the search also
					// builds every icon.
					String title = new RowWriter().write(item).getTitle(context);
					if (title != null && title.toLowerCase(Locale.getDefault()).contains(query)) {
						rows.add(new ItemRow(item));
					}
				}
			}
		} else if (category == null) {
			for (final FurnitureCategory c : FurnitureCategory.values()) {
				if (isShown(c)) {
					// USERLIB gets no provider here and so shows no sample icon.
					ItemProvider items = c == FurnitureCategory.USERLIB ? null : itemsOf(c);
					rows.add(new CategoryRow(c, items == null || items.getCount() == 0 ? null : items.getItem(0), new ClickHandler() {
						@Override
						public void apply(PlanController planView, SlidingContainer slidingContainer) {
							openCategory(c);
						}

						@Override
						public int getOffsetY() {
							return 0;
						}

						@Override
						public int getOffsetX() {
							return 0;
						}
					}));
				}
			}
		} else {
			// The back row always comes first in an opened category.
			rows.add(new CommandRow(new ClickHandler() {
				@Override
				public void apply(PlanController planView, SlidingContainer slidingContainer) {
					openCategory(null);
				}

				@Override
				public int getOffsetY() {
					return R.string.plan_symbol_back;
				}

				@Override
				public int getOffsetX() {
					return R.drawable.ic_previous;
				}
			}));
			ItemProvider items = itemsOf(category);
			for (int i = 0; i < items.getCount(); i++) {
				rows.add(new ItemRow(items.getItem(i)));
			}
		}
		adapter.notifyDataSetChanged();
	}

	/** Items that draw on the plan themselves (polygon tools) hide the list meanwhile. */
	@Override
	public void setVisible(boolean visible) {
		if (slidingContainer != null) {
			slidingContainer.setVisible(visible);
		}
	}

	/**
	 * Adds the list's screen offset from the plan view to the touch point. For example, plan at
	 * (0, 100), list at (600, 100) and a touch at (20, 50) give plan pixels (620, 50), which are
	 * then turned into world coordinates.
	 */
	private void updateTouchPosition(MotionEvent ev) {
		if (planView != null) {
			((View) planView.getView()).getLocationOnScreen(screenLocation);
			int deltaX = screenLocation[0], deltaY = screenLocation[1];
			this.getLocationOnScreen(screenLocation);
			deltaX = screenLocation[0] - deltaX;
			deltaY = screenLocation[1] - deltaY;
			planTouchX = deltaX + (int) ev.getX();
			planTouchY = deltaY + (int) ev.getY();
			Point p = planView.getView().getCanvas().getTransform().toWorld(planTouchX, planTouchY);
			planPosX = p.x;
			planPosY = p.y;
		}
	}

	/**
	 * Clears the icon of a recycled row, so its bitmap is no longer referenced while the row waits
	 * for reuse.
	 */
	@Override
	public void onMovedToScrapHeap(View view) {
		((ImageView) view.findViewById(R.id.symbol_row_icon)).setImageBitmap(null);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (slidingContainer == null) { // not bound yet
			return true;
		}
		if (slidingContainer.isAnimating()) {
			// Ignore touch events when sliding is in the air.
			return true;
		}

		// While the container's first child is not visible, moves and the release go to the plan
		// as a drag instead of to the list.
		boolean enableDragToPlan = !slidingContainer.isFirstChildVisible() && planView != null
				&& planView.getView() instanceof View;

		switch (ev.getActionMasked() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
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
				planView.onDrag(planPosX, planPosY, planTouchX, planTouchY);
				return true;
			} else if (touching) {
				if (touchMode == null) {
					// When the panel is already shifted, any move continues hiding it.
					if (slidingContainer.isShifted()) {
						this.touchMode = TouchMode.HIDE;
						hideY = ev.getY();
					} else {
						// Distances are scaled by density and compared with a sixth of the list
						// width. With width 600 (threshold 100), a move of (-60, 10) at density 2
						// becomes (-120, 20): 14800 > 10000, the move is mostly sideways and
						// leftward, so the mode is DRAG. A move of (80, 70) at density 1 passes
						// the distance test but neither side test, so the mode stays undecided.
						float deltaY = ((float) ev.getY() - downY) * density;
						float deltaX = ((float) ev.getX() - downX) * density;
						int thres = this.getWidth() / 6;
						if (deltaX * deltaX + deltaY * deltaY > thres * thres) {
							if (Math.abs(deltaY) > Math.abs(deltaX)) {
								this.touchMode = TouchMode.SCROLL;
							} else if (deltaX > thres) {
								this.touchMode = TouchMode.HIDE;
								hideY = ev.getY();
								// The start point is reset so the panel offset counts from where
								// hiding began.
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
				// edge. It uses the plan position of the current event.
				if (touchMode == TouchMode.DRAG && selectedRow != null && ev.getX() < 0) {
					// The preference defaults to true, so a row is draggable unless the preference
					// is explicitly off.
					if (selectedRow.preferenceKey != null
							&& !PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
									selectedRow.preferenceKey, true)) {
						touching = false;
						Toast.makeText(context, selectedRow.labelId, Toast.LENGTH_LONG).show();
					}
					if (touching) {
						updateTouchPosition(ev);
						// A successful drop hides the panel. A failed one clears selectedRow, so
						// it is not attempted again on every move.
						if (selectedRow.onDrop(planView, planPosX, planPosY)) {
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
			// Ends the drag on the plan at the last position and shows the panel again.
			if (enableDragToPlan) {
				updateTouchPosition(ev);
				planView.onRelease(planPosX, planPosY);
				slidingContainer.setVisible(true);
				selectedRow = null;
				return true;
			} else if (touchMode == TouchMode.HIDE) {
				// Lets the panel animate back to offset 0 after a hide gesture.
				slidingContainer.startAnimation(0);
			}
			break;
		}

		final boolean result;
		if (touchMode == null) {
			gestureDetector.onTouchEvent(ev);
		}
		if (ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
			// Cleared only after the detector has handled the tap, which reads selectedRow.
			selectedRow = null;
		}
		// Vertical movement is frozen at hideY before the ListView's own scrolling sees the event.
		if (hideY != -1) {
			ev.setLocation(ev.getX(), hideY);
		}
		result = super.onTouchEvent(ev);
		return result;
	}

	/**
	 * CommandRow reads getOffsetX as a drawable id and getOffsetY as a string id; the other
	 * handlers return 0 from both.
	 */
	static interface ClickHandler {
		void apply(PlanController planView, SlidingContainer slidingContainer);

		int getOffsetY();

		int getOffsetX();
	}
}
