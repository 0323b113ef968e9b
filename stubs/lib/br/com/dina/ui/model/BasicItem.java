// Stand-in for the UITableView library (br.com.dina.ui), which no registry serves.
// Written from the app's callers (UITableView.addBasicItem, BetterUITableView.setupBasicItem).
package br.com.dina.ui.model;

/** A row with a title and an optional summary line; always clickable. */
public class BasicItem implements IListItem {

	private final String title;
	private final String summary;

	public BasicItem(String title) {
		this(title, null);
	}

	public BasicItem(String title, String summary) {
		this.title = title;
		this.summary = summary;
	}

	public String getTitle() {
		return title;
	}

	/** null when the row has no summary line. */
	public String getSummary() {
		return summary;
	}

	@Override
	public boolean isClickable() {
		return true;
	}
}
