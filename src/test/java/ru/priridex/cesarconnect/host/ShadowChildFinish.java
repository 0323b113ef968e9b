package ru.priridex.cesarconnect.host;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.TabActivity;
import android.widget.TabHost;
import android.widget.TabWidget;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * Host part: on a device a child activity's finish() reaches its parent's finishFromChild(); the
 * host's own shadow only marks the activity finished.
 */
@Implements(Activity.class)
public class ShadowChildFinish extends ShadowActivity {

	@Implementation
	@Override
	protected void finish() {
		boolean wasFinishing = realActivity.isFinishing();
		super.finish();
		Activity parent = getParent();
		if (parent != null && !wasFinishing) {
			parent.finishFromChild(realActivity);
		}
	}

	/**
	 * An ActivityGroup's shadow must be a ShadowChildFinish too, else its own finish() cannot be
	 * called; it keeps the current child as the host's group shadow does.
	 */
	@Implements(ActivityGroup.class)
	public static class Group extends ShadowChildFinish {
		private Activity current;

		@Implementation
		protected Activity getCurrentActivity() {
			return current;
		}

		public void setCurrentActivity(Activity activity) {
			current = activity;
		}
	}

	/** The same for the TabActivity (the main screen), with the host's detached TabHost. */
	@Implements(TabActivity.class)
	public static class Tabs extends Group {
		private TabHost tabHost;

		@Implementation
		protected TabHost getTabHost() {
			if (tabHost == null) {
				tabHost = new TabHost(realActivity);
			}
			return tabHost;
		}

		@Implementation
		protected TabWidget getTabWidget() {
			return (TabWidget) realActivity.findViewById(android.R.id.tabs);
		}
	}
}
