package ru.priridex.cesarconnect.host;

import android.app.Activity;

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
}
