package ru.priridex.cesarconnect.view.activity;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.Window;

import java.util.ArrayList;

/**
 * Tab container that keeps a stack of child screens. Each child is started through the local
 * activity manager under its id and shown as the group's content; the ids and intents are kept in
 * start order, so a finishing child (or Back) brings back the one below it. The first child stays:
 * its finish() never finishes the group, nor through it the tab screen.
 */
public class TabGroupActivity extends ActivityGroup {

	private ArrayList<String> idList = new ArrayList<String>();
	private ArrayList<Intent> intentList = new ArrayList<Intent>();

	/**
	 * Starts the child under id and shows it. An id that is already in the stack is started anew
	 * at its place: the children above it are destroyed first, as FLAG_ACTIVITY_CLEAR_TOP says.
	 */
	public void startChildActivity(String id, Intent intent) {
		int index = idList.indexOf(id);
		if (index >= 0) {
			destroyFrom(index + 1);
			idList.remove(index);
			intentList.remove(index);
		}
		Window window = getLocalActivityManager().startActivity(id, intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		if (window != null) {
			idList.add(id);
			intentList.add(intent);
			setContentView(window.getDecorView());
		}
	}

	/**
	 * A child's finish() lands here. The child and any children above it are destroyed and the one
	 * below is started again with its intent. The first child, or a child that is no longer in the
	 * stack, changes nothing.
	 */
	@Override
	public void finishFromChild(Activity child) {
		closeFrom(indexOf(child));
	}

	/**
	 * Back closes the top child and shows the one below it. On the first child it does nothing.
	 */
	@Override
	public void onBackPressed() {
		closeFrom(idList.size() - 1);
	}

	/**
	 * Shows the first child again, created anew: every child is destroyed and the first one is
	 * started with its intent.
	 */
	public void goToFirstOne() {
		String firstId = idList.get(0);
		Intent firstIntent = intentList.get(0);
		destroyFrom(0);
		startChildActivity(firstId, firstIntent);
	}

	/**
	 * Destroys the children from index up and starts the one below again. Index 0 (the first
	 * child) and -1 change nothing.
	 */
	private void closeFrom(int index) {
		if (index < 1) {
			return;
		}
		destroyFrom(index);
		showChild(index - 1);
	}

	/**
	 * Position of the child in the stack, or -1.
	 */
	private int indexOf(Activity child) {
		LocalActivityManager manager = getLocalActivityManager();
		for (int i = idList.size() - 1; i >= 0; i--) {
			if (manager.getActivity(idList.get(i)) == child) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Destroys the children from index to the top, the top one first, and drops them from the stack.
	 */
	private void destroyFrom(int index) {
		LocalActivityManager manager = getLocalActivityManager();
		for (int i = idList.size() - 1; i >= index; i--) {
			manager.destroyActivity(idList.get(i), true);
			idList.remove(i);
			intentList.remove(i);
		}
	}

	/**
	 * Starts the child at index again by its id and intent and shows it.
	 */
	private void showChild(int index) {
		Window window = getLocalActivityManager().startActivity(idList.get(index), intentList.get(index));
		if (window != null) {
			setContentView(window.getDecorView());
		}
	}
}
