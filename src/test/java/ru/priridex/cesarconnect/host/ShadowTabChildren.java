/*
 * Runs the activities embedded in a tab group inside the test JVM. startActivity builds or reuses
 * one child per id, sets the group as its parent and records it as the group's current activity,
 * and the dispatch methods pass the group's resume, pause and destroy on to the current child or
 * to all children. The children, intents, resumedIds and currentId fields are state shared by
 * every method here, and together they describe one group's children.
 */
package ru.priridex.cesarconnect.host;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.Window;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * Host part: the real LocalActivityManager cannot launch activities inside the host's
 * ActivityThread. This one builds each embedded activity with Robolectric, makes the group its
 * parent and drives the children's lifecycle as a device does for an ActivityGroup.
 */
@Implements(LocalActivityManager.class)
public class ShadowTabChildren {

	@RealObject
	private LocalActivityManager real;

	/**
	 * Keyed by id in the order the children were started, which is the order dispatchDestroy
	 * destroys them in.
	 */
	private final Map<String, ActivityController<? extends Activity>> children = new LinkedHashMap<>();
	/**
	 * The intent each child was built from, kept to decide with filterEquals whether a later start
	 * may reuse the child.
	 */
	private final Map<String, Intent> intents = new LinkedHashMap<>();
	/**
	 * Keeps pause and resume from reaching a child twice: pause acts only on a resumed id, resume
	 * only on one that is not. For example, dispatchResume right after startActivity has resumed a
	 * child does nothing.
	 */
	private final Set<String> resumedIds = new HashSet<>();
	private String currentId;

	/**
	 * The ActivityGroup that owns this manager, read from the real manager's private mParent
	 * field.
	 */
	private Activity group() {
		return ReflectionHelpers.getField(real, "mParent");
	}

	private void pause(String id) {
		if (resumedIds.remove(id)) {
			children.get(id).pause();
		}
	}

	private void resume(String id) {
		if (resumedIds.add(id)) {
			children.get(id).resume();
		}
	}

	@Implementation
	protected Window startActivity(String id, Intent intent) {
		ActivityController<? extends Activity> controller = children.get(id);
		// A child is reused only if it is not finishing, the intent lacks FLAG_ACTIVITY_CLEAR_TOP
		// and filterEquals matches the stored intent, which ignores extras. In every other case a
		// new child replaces the old one.
		boolean reuse = controller != null && !controller.get().isFinishing()
				&& (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) == 0
				&& intent.filterEquals(intents.get(id));
		// Switching from one id to another pauses the child that was in front before the new one
		// is resumed below.
		if (currentId != null && !currentId.equals(id)) {
			pause(currentId);
		}
		if (!reuse) {
			if (controller != null) {
				// The old child is destroyed first. destroyActivity clears currentId when it was
				// current, so currentId is set again only after this call.
				destroyActivity(id, true);
			}
			controller = Robolectric.buildActivity(activityClass(intent), intent);
			((ShadowActivity) Shadow.extract(controller.get())).setParent(group());
			children.put(id, controller);
			intents.put(id, intent);
			// Set before create, so that while the child's onCreate runs the group's
			// getCurrentActivity already returns it.
			currentId = id;
			setCurrent(controller.get());
			// Not resumed here: resume(id) below resumes the child and records it in resumedIds.
			controller.create().start().postCreate(null);
		} else {
			currentId = id;
			setCurrent(controller.get());
		}
		resume(id);
		// Host.showTab puts this window's decor view into the tab content frame.
		return controller.get().getWindow();
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> activityClass(Intent intent) {
		try {
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/**
	 * Only the group shadows from ShadowChildFinish keep a current activity, so any other shadow
	 * is left as it is.
	 */
	private void setCurrent(Activity activity) {
		Object shadow = Shadow.extract(group());
		if (shadow instanceof ShadowChildFinish.Group) {
			((ShadowChildFinish.Group) shadow).setCurrentActivity(activity);
		}
	}

	@Implementation
	protected Window destroyActivity(String id, boolean finish) {
		if (!children.containsKey(id)) {
			return null;
		}
		// The child is paused only if it was resumed, then stopped and destroyed.
		pause(id);
		ActivityController<? extends Activity> controller = children.remove(id);
		intents.remove(id);
		// Destroying the current child leaves no current one until the next startActivity.
		if (id.equals(currentId)) {
			currentId = null;
			setCurrent(null);
		}
		controller.stop().destroy();
		return controller.get().getWindow();
	}

	@Implementation
	protected Activity getActivity(String id) {
		ActivityController<? extends Activity> controller = children.get(id);
		return controller == null ? null : controller.get();
	}

	@Implementation
	protected Activity getCurrentActivity() {
		return currentId == null ? null : getActivity(currentId);
	}

	@Implementation
	protected String getCurrentId() {
		return currentId;
	}

	@Implementation
	protected void dispatchResume() {
		if (currentId != null) {
			resume(currentId);
		}
	}

	@Implementation
	protected void dispatchPause(boolean finishing) {
		if (currentId != null) {
			pause(currentId);
		}
	}

	@Implementation
	protected void dispatchStop() {
	}

	@Implementation
	protected void dispatchDestroy(boolean finishing) {
		// The ids are copied first, because destroyActivity removes entries from children and
		// iterating its key set directly would throw ConcurrentModificationException.
		for (String id : children.keySet().toArray(new String[0])) {
			destroyActivity(id, finishing);
		}
	}
}
