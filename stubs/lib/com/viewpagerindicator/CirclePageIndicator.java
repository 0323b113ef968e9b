// Stand-in for ViewPagerIndicator's CirclePageIndicator (com.viewpagerindicator), which no registry
// serves as a jar. Written from the app's callers (view/custom/viewpaper/CircleTitlePageIndicator.java,
// controller/CarKeysScreenController2.java, controller/SkinSelectionScreenController.java), for the
// ViewPager of support-v4 r7; it needs no resources of its own.
package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * One circle a page of the ViewPager it follows, the current page's circle filled (sliding along
 * while the pager scrolls).
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

	private final Paint pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float radius;
	private ViewPager viewPager;
	private int currentPage;
	private float pageOffset;
	private int scrollState = ViewPager.SCROLL_STATE_IDLE;

	public CirclePageIndicator(Context context) {
		this(context, null);
	}

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CirclePageIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		float density = getResources().getDisplayMetrics().density;
		radius = 4 * density;
		pagePaint.setStyle(Paint.Style.STROKE);
		pagePaint.setStrokeWidth(density);
		pagePaint.setColor(0xFFBBBBBB);
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setColor(0xFFFFFFFF);
	}

	/** Follows the pager from now on; the pager must have its adapter already. */
	public void setViewPager(ViewPager view) {
		if (view.getAdapter() == null)
			throw new IllegalStateException("ViewPager does not have adapter instance.");
		viewPager = view;
		viewPager.setOnPageChangeListener(this);
		requestLayout();
		invalidate();
	}

	/** Moves the pager to the page, and the indicator with it. */
	public void setCurrentItem(int item) {
		viewPager.setCurrentItem(item);
		currentPage = viewPager.getCurrentItem();
		pageOffset = 0;
		// The pager may have been given an adapter with another number of pages.
		requestLayout();
		invalidate();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		currentPage = position;
		pageOffset = positionOffset;
		invalidate();
	}

	@Override
	public void onPageSelected(int position) {
		// While the pager scrolls, onPageScrolled moves the filled circle.
		if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
			currentPage = position;
			pageOffset = 0;
			invalidate();
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		scrollState = state;
	}

	private int getPageCount() {
		return viewPager != null && viewPager.getAdapter() != null ? viewPager.getAdapter().getCount() : 0;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = getPageCount();
		// Circles 2 radii wide, 3 radii from centre to centre, and room for the stroke.
		int width = (int) Math.ceil(count > 0 ? (count - 1) * 3 * radius + 2 * radius + pagePaint.getStrokeWidth() : 0);
		int height = (int) Math.ceil(2 * radius + pagePaint.getStrokeWidth());
		setMeasuredDimension(
				resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getPageCount();
		if (count == 0)
			return;
		float spacing = 3 * radius;
		float firstX = getPaddingLeft()
				+ (getWidth() - getPaddingLeft() - getPaddingRight() - (count - 1) * spacing) / 2f;
		float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		for (int page = 0; page < count; page++)
			canvas.drawCircle(firstX + page * spacing, y, radius, pagePaint);
		if (currentPage >= 0 && currentPage < count)
			canvas.drawCircle(firstX + (currentPage + pageOffset) * spacing, y, radius, fillPaint);
	}
}
