// Stand-in for the Android wheel widget library (kankan.wheel.widget), which no registry serves.
// Written from the app's callers (controller/SetServiceScreenController.java,
// view/activity/autostart/AutoStartPickTimeActivity.java).
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.WheelViewAdapter;

/**
 * A wheel of items from its adapter: the current item in the middle row, its neighbours above and
 * below. A drag turns it one item per row height. Indices out of range wrap on a cyclic wheel and
 * are ignored on a non-cyclic one.
 */
public class WheelView extends View {

	private static final int VISIBLE_ITEMS = 3;

	private WheelViewAdapter viewAdapter;
	private int currentItem = 0;
	private boolean isCyclic = false;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
	/** The item views of the rows shown, top to bottom; null where there is nothing to show. */
	private final View[] itemViews = new View[VISIBLE_ITEMS];
	private final Paint centerPaint = new Paint();
	private float lastTouchY;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initCenterPaint();
	}

	public WheelView(Context context) {
		super(context);
		initCenterPaint();
	}

	public WheelViewAdapter getViewAdapter() {
		return viewAdapter;
	}

	/** Keeps the current index; the caller sets it again if the new adapter is shorter. */
	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		this.viewAdapter = viewAdapter;
		rebuildItems();
	}

	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		rebuildItems();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		setCurrentItem(index, false);
	}

	/** Animated, the change is told to the scrolling listeners as a scroll as well. */
	public void setCurrentItem(int index, boolean animated) {
		int item = itemIndex(index);
		if (item < 0 || item == currentItem)
			return;
		if (animated)
			notifyScrollingStarted();
		changeCurrentItem(item);
		if (animated)
			notifyScrollingFinished();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || viewAdapter == null)
			return false;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastTouchY = event.getY();
			if (getParent() != null)
				getParent().requestDisallowInterceptTouchEvent(true);
			notifyScrollingStarted();
			break;
		case MotionEvent.ACTION_MOVE:
			int rowHeight = Math.max(1, (getHeight() - getPaddingTop() - getPaddingBottom()) / VISIBLE_ITEMS);
			// Dragging up brings the following items into the middle.
			int steps = (int) ((lastTouchY - event.getY()) / rowHeight);
			if (steps != 0) {
				lastTouchY -= steps * rowHeight;
				int item = currentItem + steps;
				if (!isCyclic)
					item = Math.max(0, Math.min(viewAdapter.getItemsCount() - 1, item));
				item = itemIndex(item);
				if (item >= 0 && item != currentItem)
					changeCurrentItem(item);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			notifyScrollingFinished();
			break;
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int itemWidth = 0;
		int itemHeight = 0;
		for (View view : itemViews) {
			if (view != null) {
				view.measure(unspecified, unspecified);
				itemWidth = Math.max(itemWidth, view.getMeasuredWidth());
				itemHeight = Math.max(itemHeight, view.getMeasuredHeight());
			}
		}
		setMeasuredDimension(
				resolveSize(itemWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int rowHeight = (getHeight() - getPaddingTop() - getPaddingBottom()) / VISIBLE_ITEMS;
		if (width <= 0 || rowHeight <= 0)
			return;
		for (int row = 0; row < VISIBLE_ITEMS; row++) {
			View view = itemViews[row];
			if (view == null)
				continue;
			view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(rowHeight, MeasureSpec.EXACTLY));
			view.layout(0, 0, width, rowHeight);
			canvas.save();
			canvas.translate(getPaddingLeft(), getPaddingTop() + row * rowHeight);
			view.draw(canvas);
			canvas.restore();
		}
		// Lines above and below the middle row, the current item.
		float top = getPaddingTop() + (VISIBLE_ITEMS / 2) * rowHeight;
		canvas.drawLine(getPaddingLeft(), top, getPaddingLeft() + width, top, centerPaint);
		canvas.drawLine(getPaddingLeft(), top + rowHeight, getPaddingLeft() + width, top + rowHeight, centerPaint);
	}

	private void initCenterPaint() {
		centerPaint.setColor(0xFF888888);
		centerPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
	}

	/** The index that shows item index: itself when in range, wrapped when cyclic, else -1. */
	private int itemIndex(int index) {
		int count = viewAdapter != null ? viewAdapter.getItemsCount() : 0;
		if (count <= 0)
			return -1;
		if (index >= 0 && index < count)
			return index;
		if (!isCyclic)
			return -1;
		index %= count;
		return index < 0 ? index + count : index;
	}

	private void changeCurrentItem(int item) {
		int old = currentItem;
		currentItem = item;
		rebuildItems();
		for (OnWheelChangedListener listener : changingListeners)
			listener.onChanged(this, old, item);
	}

	/** Takes fresh item views from the adapter for the rows around the current item. */
	private void rebuildItems() {
		for (int row = 0; row < VISIBLE_ITEMS; row++) {
			itemViews[row] = null;
			if (viewAdapter == null)
				continue;
			int item = itemIndex(currentItem + row - VISIBLE_ITEMS / 2);
			itemViews[row] = item >= 0 ? viewAdapter.getItem(item, null, null) : viewAdapter.getEmptyItem(null, null);
		}
		requestLayout();
		invalidate();
	}

	private void notifyScrollingStarted() {
		for (OnWheelScrollListener listener : scrollingListeners)
			listener.onScrollingStarted(this);
	}

	private void notifyScrollingFinished() {
		for (OnWheelScrollListener listener : scrollingListeners)
			listener.onScrollingFinished(this);
	}
}
