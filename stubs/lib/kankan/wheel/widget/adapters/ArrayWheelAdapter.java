// Stand-in for the Android wheel widget library (kankan.wheel.widget), which no registry serves.
// Written from the app's callers (SetServiceScreenController, AutoStartPickTimeActivity).
package kankan.wheel.widget.adapters;

import android.content.Context;

/** The items of an array, shown as their text. */
public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {

	private final T[] items;

	public ArrayWheelAdapter(Context context, T[] items) {
		super(context);
		this.items = items;
	}

	@Override
	public CharSequence getItemText(int index) {
		T item = items[index];
		return item instanceof CharSequence ? (CharSequence) item : item.toString();
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}
}
