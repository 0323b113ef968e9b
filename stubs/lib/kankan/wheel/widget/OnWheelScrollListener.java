// Stand-in for the Android wheel widget library (kankan.wheel.widget), which no registry serves.
// Written from the app's callers (controller/SetServiceScreenController.java).
package kankan.wheel.widget;

/** Told when a wheel starts and stops turning (a touch drag, or an animated setCurrentItem). */
public interface OnWheelScrollListener {
	void onScrollingStarted(WheelView wheel);

	void onScrollingFinished(WheelView wheel);
}
