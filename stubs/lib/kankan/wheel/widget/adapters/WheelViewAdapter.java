// Stand-in for the Android wheel widget library (kankan.wheel.widget), which no registry serves.
// Written from the app's callers (SetServiceScreenController, AutoStartPickTimeActivity).
package kankan.wheel.widget.adapters;

import android.view.View;
import android.view.ViewGroup;

/** The items of a WheelView. */
public interface WheelViewAdapter {
	int getItemsCount();

	/** The view showing item index (0..getItemsCount()-1); convertView may be reused, or null. */
	View getItem(int index, View convertView, ViewGroup parent);

	/** A blank view for the rows before the first and after the last item of a non-cyclic wheel. */
	View getEmptyItem(View convertView, ViewGroup parent);
}
