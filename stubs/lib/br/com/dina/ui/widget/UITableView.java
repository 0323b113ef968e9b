// Stand-in for the UITableView library (br.com.dina.ui), which no registry serves.
// Written from the app's callers (view/widget/BetterUITableView.java, the controllers and the
// auto-start activities): a vertical list of rows built in code, with no resources of its own.
package br.com.dina.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import br.com.dina.ui.model.BasicItem;
import br.com.dina.ui.model.IListItem;
import br.com.dina.ui.model.ViewItem;

/**
 * Items are collected by addBasicItem/addViewItem and shown by commit(), in the order they were
 * added. Row i (counted over all items) is tagged Integer i; a clickable row reports a click to
 * ClickListener.onClick(i) and ClickViewListener.onClick(row).
 */
public class UITableView extends LinearLayout {

	private final List<IListItem> items = new ArrayList<IListItem>();
	private ClickListener clickListener;
	private ClickViewListener clickViewListener;

	public UITableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void addBasicItem(String title) {
		items.add(new BasicItem(title));
	}

	public void addBasicItem(String title, String summary) {
		items.add(new BasicItem(title, summary));
	}

	public void addViewItem(ViewItem item) {
		items.add(item);
	}

	/** Forgets the items and removes their rows. */
	public void clear() {
		items.clear();
		removeAllViews();
	}

	/** Replaces the rows shown by rows for the items added so far. */
	public void commit() {
		removeAllViews();
		for (int index = 0; index < items.size(); index++) {
			IListItem item = items.get(index);
			View row;
			if (item instanceof BasicItem) {
				row = newRow();
				row.setTag(Integer.valueOf(index));
				setupBasicItem(row, (BasicItem) item, index);
			} else {
				row = newViewRow(((ViewItem) item).getView());
				row.setTag(Integer.valueOf(index));
			}
			if (item.isClickable())
				setupClick(row, index);
			addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
	}

	public void setClickListener(ClickListener listener) {
		this.clickListener = listener;
	}

	public void setClickViewListener(ClickViewListener listener) {
		this.clickViewListener = listener;
	}

	/** Fills a basic item's row (a vertical LinearLayout) with its title and summary. */
	protected void setupBasicItem(View view, BasicItem item, int position) {
		LinearLayout row = (LinearLayout) view;
		TextView title = new TextView(getContext());
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		title.setText(item.getTitle());
		row.addView(title);
		if (item.getSummary() != null) {
			TextView summary = new TextView(getContext());
			summary.setText(item.getSummary());
			row.addView(summary);
		}
	}

	private LinearLayout newRow() {
		LinearLayout row = new LinearLayout(getContext());
		row.setOrientation(VERTICAL);
		int padding = (int) (10 * getResources().getDisplayMetrics().density);
		row.setPadding(padding, padding, padding, padding);
		return row;
	}

	/** The row container of a view item; the item's view keeps its own listeners. */
	private LinearLayout newViewRow(View itemView) {
		LinearLayout row = new LinearLayout(getContext());
		row.setOrientation(VERTICAL);
		// A view shown by an earlier commit still sits in its old row.
		if (itemView.getParent() instanceof ViewGroup)
			((ViewGroup) itemView.getParent()).removeView(itemView);
		row.addView(itemView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		return row;
	}

	private void setupClick(View row, final int index) {
		row.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (clickListener != null)
					clickListener.onClick(index);
				if (clickViewListener != null)
					clickViewListener.onClick(v);
			}
		});
	}

	public interface ClickListener {
		void onClick(int index);
	}

	public interface ClickViewListener {
		void onClick(View view);
	}
}
