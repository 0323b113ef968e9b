// Stand-in for the UITableView library (br.com.dina.ui), which no registry serves.
// Written from the app's callers (the controllers that fill UITableViews with their own row views).
package br.com.dina.ui.model;

import android.view.View;

/** A row showing a view of the app's own; clickable unless told otherwise. */
public class ViewItem implements IListItem {

	private final View view;
	private boolean clickable = true;

	public ViewItem(View view) {
		this.view = view;
	}

	public View getView() {
		return view;
	}

	public void setClickable(boolean clickable) {
		this.clickable = clickable;
	}

	@Override
	public boolean isClickable() {
		return clickable;
	}
}
