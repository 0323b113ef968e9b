// Stand-in for the Android wheel widget library (kankan.wheel.widget), which no registry serves.
// Written from the app's callers (SetServiceScreenController and its Date*Adapter subclasses,
// AutoStartPickTimeActivity).
package kankan.wheel.widget.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Items shown as text: each item view is the item layout (setItemResource) with getItemText(index)
 * in its view setItemTextResource, or in the layout's root TextView when no text view id is set.
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

	private final Context context;
	private final LayoutInflater inflater;
	private int itemResource;
	private int itemTextResource;
	/** In sp; 0 keeps the size of the item layout. */
	private int textSize;

	protected AbstractWheelTextAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	public void setItemResource(int itemResource) {
		this.itemResource = itemResource;
	}

	public void setItemTextResource(int itemTextResource) {
		this.itemTextResource = itemTextResource;
	}

	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	/** Styles the text view of an item; called by getItem after the text is set. */
	protected void configureTextView(TextView view) {
		if (textSize > 0)
			view.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
	}

	protected abstract CharSequence getItemText(int index);

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView : newItemView(parent);
		TextView textView = getTextView(view);
		textView.setText(getItemText(index));
		configureTextView(textView);
		return view;
	}

	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView : newItemView(parent);
		getTextView(view).setText("");
		return view;
	}

	private View newItemView(ViewGroup parent) {
		return itemResource != 0 ? inflater.inflate(itemResource, parent, false) : new TextView(context);
	}

	private TextView getTextView(View view) {
		return (TextView) (itemTextResource != 0 ? view.findViewById(itemTextResource) : view);
	}
}
