// Stand-in for the Android wheel widget library (kankan.wheel.widget), which no registry serves.
// Written from the app's callers (controller/SetServiceScreenController.java).
package kankan.wheel.widget;

/** Told of every change of a wheel's current item. */
public interface OnWheelChangedListener {
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
