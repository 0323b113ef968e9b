// Stand-in for the UITableView library (br.com.dina.ui), which no registry serves.
// Written from the app's callers: the common type of the rows that UITableView lays out.
package br.com.dina.ui.model;

/** A row of a UITableView: a basic item or a view item. */
public interface IListItem {

	/** A clickable row reports its clicks to the table's ClickListener and ClickViewListener. */
	boolean isClickable();
}
