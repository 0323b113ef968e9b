package ru.priridex.cesarconnect.host;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.TabActivity;
import android.widget.TabHost;
import android.widget.TabWidget;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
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
	 * The host's ShadowActivityGroup and ShadowTabActivity are no ShadowChildFinish, so finish() on a
	 * tab group or the tab activity would fail: these take their place, doing what they do.
	 */
	@Implements(ActivityGroup.class)
	public static class Group extends ShadowChildFinish {
		private Activity currentActivity;

		@Implementation
		protected Activity getCurrentActivity() {
			return currentActivity;
		}

		public void setCurrentActivity(Activity activity) {
			currentActivity = activity;
		}
	}

	@Implements(TabActivity.class)
	public static class Tab extends Group {
		@RealObject
		private TabActivity realTabActivity;
		private TabHost tabhost;

		@Implementation
		protected TabHost getTabHost() {
			if (tabhost == null) {
				tabhost = new TabHost(realTabActivity);
			}
			return tabhost;
		}

		@Implementation
		protected TabWidget getTabWidget() {
			return getTabHost().getTabWidget();
		}
	}
}
