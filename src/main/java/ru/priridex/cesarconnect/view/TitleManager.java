/*
 * Drives the title-bar banners of an Activity: a loading/alert banner (t_loading), an error banner
 * (t_error) and a success banner (t_ok), each switched between GONE and VISIBLE with a 500 ms
 * slide. Show methods fill in the banner text, often by replacing the *c and *e placeholders in
 * string resources, and some also reveal an action button that opens HistoryDetailsScreen for an
 * id. Error, ok and alert banners each start a thread that waits five seconds and then hides the
 * banner on the UI thread; error and ok first remove any visible loading banner. All state lives
 * in the activity's views, so the public methods expect the UI thread, except hideLoading, which
 * only starts a thread.
 */
package ru.priridex.cesarconnect.view;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import ru.priridex.cesarconnect.R;
import ru.priridex.cesarconnect.view.activity.HistoryDetailsScreen;
import ru.priridex.cesarconnect.view.activity.MainTabScreen2;
import ru.priridex.cesarconnect.view.activity.TabGroupActivity;

public class TitleManager {
	/**
	 * Public string constants; each value equals its own name, except SHOW_STATUS_VIEW, which has
	 * a view. prefix.
	 */
	public static final String SHOW_STATUS_VIEW = "view.SHOW_STATUS_VIEW";
	public static final String STATUS_TEXT = "STATUS_TEXT";
	public static final String TRINKET_ID = "TRINKET_ID";
	public static final String TRINKET_CMD_CODE = "TRINKET_CMD_CODE";
	public static final String TRINKET_ITEM = "TRINKET_ITEM";
	public static final String ERROR_MSG = "ERROR_MSG";
	public static final String HISTORY_ID = "HISTORY_ID";
	public static final String HISTORY_ITEM = "HISTORY_ITEM";
	public static final String STATUS_FOR_COMMAND = "STATUS_FOR_COMMAND";
	public static final String IS_STATUS_FOR_COMMAND = "IS_STATUS_FOR_COMMAND";

	/**
	 * Only static members exist, and the private constructor stops instances from being made.
	 */
	private TitleManager() {
	}

	public enum TitleStatus {
		TitleStatusLoading, TitleStatusFailed, TitleStatusSuccesed
	};

	/**
	 * Null text, or a layout without t_title, leaves the title unchanged.
	 */
	public static void showText(final Activity activity, final String text) {
		TextView viewById = (TextView) activity.findViewById(R.id.t_title);
		if (viewById != null && text != null) {
			viewById.setText(text);
		}
	}

	/**
	 * Resolves the resource and then goes through the String overload, so the same null checks
	 * apply.
	 */
	public static void showText(final Activity activity, final int resID) {
		showText(activity, activity.getString(resID));
	}

	public static void showLoading(final Activity activity) {
		ViewGroup viewById = (ViewGroup) activity.findViewById(R.id.t_loading);
		// Acts only when the banner is GONE, so a second call while it is visible neither restarts
		// the slide nor resets the message; an INVISIBLE banner is also left alone.
		if (viewById != null && viewById.getVisibility() == View.GONE) {
			((TextView) activity.findViewById(R.id.loading_msg))
					.setText(activity.getString(R.string.loading));
			viewById.setVisibility(View.VISIBLE);
			viewById.setAnimation(getShowAnimation());
		}
	}

	public static void showLoading(final Activity activity, String msg, boolean isCommand) {
		// The message is set after showLoading, so it replaces the default loading text even when
		// the banner was already visible.
		showLoading(activity);
		// For commands, msg replaces each *c in the cmd_sent template; for example, msg Lock puts
		// Lock wherever *c appears.
		if(isCommand)
			((TextView) activity.findViewById(R.id.loading_msg)).setText(activity.getString(R.string.cmd_sent).replace("*c", msg));
		else ((TextView) activity.findViewById(R.id.loading_msg)).setText(msg);
	}
	
	public static void showLoading(final Activity activity, String MSG, final long historyId, boolean isCommand) {
		showLoading(activity);
		((TextView) activity.findViewById(R.id.loading_msg)).setText(MSG);
		// The button is revealed only for commands and hidden otherwise, so a reused banner does
		// not keep an old button.
		if(isCommand){
			activity.findViewById(R.id.title_action_loading).setVisibility(View.VISIBLE);
			activity.findViewById(R.id.title_action_loading).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity, HistoryDetailsScreen.class);
					// historyId is a long, so the extra is stored as a long; the int overloads
					// below store an int, and a reader must use the matching getter.
					intent.putExtra("id", historyId);
					// Inside MainTabScreen2 the details screen is pushed into the activity group
					// of tab index 1 instead of being started as a new activity; the cast expects
					// that tab to host a TabGroupActivity.
					if(activity instanceof MainTabScreen2){
						((MainTabScreen2)activity).getTabHost().setCurrentTab(1);
						String tabID = ((MainTabScreen2)activity).getTabHost().getCurrentTabTag();
						Activity activityGroup = ((MainTabScreen2)activity).getLocalActivityManager().getActivity(tabID);
						((TabGroupActivity)activityGroup).startChildActivity("HistoryDetailsScreen", intent);
					} else {
						// Any other activity starts the details screen directly, with request code
						// 0.
						activity.startActivityForResult(intent, 0);
					}
					
				}
			});
		} else activity.findViewById(R.id.title_action_loading).setVisibility(View.GONE);
	}

	public static void hideLoadingImmediately(final Activity activity) {
		final ViewGroup viewById = (ViewGroup) activity
				.findViewById(R.id.t_loading);
		// Only a VISIBLE banner is hidden, and its action button goes with it so the button cannot
		// outlast the banner.
		if (viewById != null && viewById.getVisibility() == View.VISIBLE) {
			viewById.setVisibility(View.GONE);
			activity.findViewById(R.id.title_action_loading).setVisibility(View.GONE);
			viewById.setAnimation(getHideAnimation());
		}
	}

	public static void hideLoading(final Activity activity) {
		// Returns at once and hides about 4000 ms later; the thread waits on its own Runnable's
		// monitor, which no code here notifies, so the wait acts as a sleep.
		Thread alertThread = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					synchronized (this) {
						wait(4000);
					}
				} catch (Exception ex) {
					// Any failure in the wait is only logged, and hiding still goes ahead.
					Log.e("wait 12", "wait error:" + ex.toString());
				}

				// Hiding is posted to the UI thread because Android views may only be changed on
				// that thread.
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						hideLoadingImmediately(activity);
					}
				});
			}

		});

		alertThread.start();
	}

	/**
	 * Reveals t_error with whatever error_msg text it already holds.
	 */
	public static void showError(final Activity activity) {
		ViewGroup viewById = (ViewGroup) activity.findViewById(R.id.t_error);
		if (viewById != null) {
			viewById.setVisibility(View.VISIBLE);
			viewById.setAnimation(getShowAnimation());
			startErrorTimer(activity);
		}
	}

	public static void showError(final Activity activity, final String text) {
		ViewGroup viewById = (ViewGroup) activity.findViewById(R.id.t_error);
		if (viewById != null) {
			((TextView) viewById.findViewById(R.id.error_msg)).setText(text);
			viewById.setVisibility(View.VISIBLE);
			viewById.setAnimation(getShowAnimation());
			startErrorTimer(activity);
		}
	}
	
	public static void showError(final Activity activity, final String command, final String text) {
		// Example: command Lock and text Timeout put Lock in each *c and timeout in each *e of
		// cmd_error; a null text throws before anything is shown.
		showError(activity, activity.getString(R.string.cmd_error).replace("*c", command).replace("*e", text.toLowerCase()));
	}
	
	public static void showError(final Activity activity, String command, String text, final long historyId, boolean isCommand){
		// Text is shown verbatim, without the cmd_error template; isCommand decides only the
		// button.
		showError(activity, text);
		if(isCommand){
			activity.findViewById(R.id.title_action_error).setVisibility(View.VISIBLE);
			activity.findViewById(R.id.title_action_error).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity, HistoryDetailsScreen.class);
					intent.putExtra("id", historyId);
					if(activity instanceof MainTabScreen2){
						((MainTabScreen2)activity).getTabHost().setCurrentTab(1);
						String tabID = ((MainTabScreen2)activity).getTabHost().getCurrentTabTag();
						Activity activityGroup = ((MainTabScreen2)activity).getLocalActivityManager().getActivity(tabID);
						((TabGroupActivity)activityGroup).startChildActivity("HistoryDetailsScreen", intent);
					} else {
						activity.startActivityForResult(intent, 0);
					}
				}
			});
		} else activity.findViewById(R.id.title_action_error).setVisibility(View.GONE);
	}

	public static void showError(final Activity activity, String command, String text, final int identifier) {
		// Goes through the cmd_error template and then always shows the action button, with no
		// isCommand check.
		showError(activity, command, text);
		activity.findViewById(R.id.title_action_error).setVisibility(View.VISIBLE);
		activity.findViewById(R.id.title_action_error).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, HistoryDetailsScreen.class);
				intent.putExtra("id", identifier);
				if(activity instanceof MainTabScreen2){
					((MainTabScreen2)activity).getTabHost().setCurrentTab(1);
					String tabID = ((MainTabScreen2)activity).getTabHost().getCurrentTabTag();
					Activity activityGroup = ((MainTabScreen2)activity).getLocalActivityManager().getActivity(tabID);
					((TabGroupActivity)activityGroup).startChildActivity("HistoryDetailsScreen", intent);
				} else {
					activity.startActivityForResult(intent, 0);
				}
			}
		});
	}
	
	public static void showError(final Activity activity, String text, final int identifier) {
		// Text is shown verbatim, and the action button is always shown.
		showError(activity, text);
		activity.findViewById(R.id.title_action_error).setVisibility(View.VISIBLE);
		activity.findViewById(R.id.title_action_error).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, HistoryDetailsScreen.class);
				intent.putExtra("id", identifier);
				if(activity instanceof MainTabScreen2){
					((MainTabScreen2)activity).getTabHost().setCurrentTab(1);
					String tabID = ((MainTabScreen2)activity).getTabHost().getCurrentTabTag();
					Activity activityGroup = ((MainTabScreen2)activity).getLocalActivityManager().getActivity(tabID);
					((TabGroupActivity)activityGroup).startChildActivity("HistoryDetailsScreen", intent);
				} else {
					activity.startActivityForResult(intent, 0);
				}
			}
		});
	}
	
	/**
	 * Reuses the loading banner for an alert: it sets the text and reveals it with no GONE check,
	 * then startAlertTimer hides it after ERROR_MSG_TIME.
	 */
	public static void showAlert(final Activity activity, final String text, final int identifier) {
		ViewGroup viewById = (ViewGroup) activity.findViewById(R.id.t_loading);
		if (viewById != null) {
			((TextView) viewById.findViewById(R.id.loading_msg)).setText(text);
			viewById.setVisibility(View.VISIBLE);
			viewById.setAnimation(getShowAnimation());
			startAlertTimer(activity);
		}
		// The button is set up even when t_loading was not found.
		activity.findViewById(R.id.title_action_loading).setVisibility(View.VISIBLE);
		activity.findViewById(R.id.title_action_loading).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, HistoryDetailsScreen.class);
				intent.putExtra("id", identifier);
				if(activity instanceof MainTabScreen2){
					((MainTabScreen2)activity).getTabHost().setCurrentTab(1);
					String tabID = ((MainTabScreen2)activity).getTabHost().getCurrentTabTag();
					Activity activityGroup = ((MainTabScreen2)activity).getLocalActivityManager().getActivity(tabID);
					((TabGroupActivity)activityGroup).startChildActivity("HistoryDetailsScreen", intent);
				} else {
					activity.startActivityForResult(intent, 0);
				}
			}
		});
	}

	public static void showOk(final Activity activity, final String description, boolean isCommand) {
		ViewGroup viewById = (ViewGroup) activity.findViewById(R.id.t_ok);
		if (viewById != null) {
			viewById.setVisibility(View.VISIBLE);
			// For commands, description fills each *c in the cmd_ok template; otherwise it is
			// shown as given.
			if(isCommand)
				((TextView) activity.findViewById(R.id.t_ok_msg)).setText(activity.getString(R.string.cmd_ok).replace("*c", description));
			else ((TextView) activity.findViewById(R.id.t_ok_msg)).setText(description);
		
			viewById.setAnimation(getShowAnimation());
			startOkTimer(activity);
		}
	}
	
	public static void showOk(final Activity activity, final String description, final long identifier, boolean isCommand) {
		// Passes false, so description is always shown verbatim here and isCommand only controls
		// the button.
		showOk(activity, description, false);
		if(isCommand){
			activity.findViewById(R.id.title_action_ok).setVisibility(View.VISIBLE);
			activity.findViewById(R.id.title_action_ok).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity, HistoryDetailsScreen.class);
					intent.putExtra("id", identifier);
					if(activity instanceof MainTabScreen2){
						((MainTabScreen2)activity).getTabHost().setCurrentTab(1);
						String tabID = ((MainTabScreen2)activity).getTabHost().getCurrentTabTag();
						Activity activityGroup = ((MainTabScreen2)activity).getLocalActivityManager().getActivity(tabID);
						((TabGroupActivity)activityGroup).startChildActivity("HistoryDetailsScreen", intent);
					} else {
						activity.startActivityForResult(intent, 0);
					}
				}
			});
		} else activity.findViewById(R.id.title_action_ok).setVisibility(View.GONE);
			
	}

	/**
	 * Display time in milliseconds for error banners, also used by the alert timer.
	 */
	private static final long ERROR_MSG_TIME = 5000;

	private static void startErrorTimer(final Activity activity) {
		ViewGroup loading = (ViewGroup) activity.findViewById(R.id.t_loading);
		// A visible loading banner and its button are removed first, so the error takes its place.
		if (loading != null && loading.getVisibility() == View.VISIBLE) {
			loading.setVisibility(View.GONE);
			activity.findViewById(R.id.title_action_loading).setVisibility(View.GONE);
		}
		// Each call starts its own thread, and the wait on this Runnable's monitor acts as a 5000
		// ms sleep; an interruption is logged and ends the wait early.
		Thread alertThread = new Thread(new Runnable() {
			@Override
			public void run() {
				synchronized (this) {
					try {
						this.wait(ERROR_MSG_TIME);
					} catch (InterruptedException ex) {
						Log.e("wait 13", "wait error:" + ex.toString());
					}
				}

				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// A missing view at hide time raises an exception that is caught and
						// ignored.
						try {
							activity.findViewById(R.id.t_error).setVisibility(
									View.GONE);
							activity.findViewById(R.id.t_error).setAnimation(
									getHideAnimation());
							activity.findViewById(R.id.title_action_error).setVisibility(View.GONE);
						} catch (Exception ex) {
						}
					}
				});
			}
		});
		alertThread.start();
	}

	/**
	 * Display time in milliseconds for the success banner.
	 */
	private static final long OK_MSG_TIME = 5000;

	private static void startOkTimer(final Activity activity) {
		ViewGroup loading = (ViewGroup) activity
				.findViewById(R.id.t_loading);
		// As with errors, a visible loading banner is removed so the success banner takes its
		// place.
		if (loading != null && loading.getVisibility() == View.VISIBLE) {
			loading.setVisibility(View.GONE);
			activity.findViewById(R.id.title_action_loading).setVisibility(View.GONE);
		}
		Thread alertThread = new Thread(new Runnable() {

			@Override
			public void run() {
				synchronized (this) {
					try {
						this.wait(OK_MSG_TIME);
					} catch (InterruptedException ex) {
						Log.e("wait 14", "wait error:" + ex.toString());
					}
				}

				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							activity.findViewById(R.id.t_ok)
									.setVisibility(View.GONE);
							activity.findViewById(R.id.t_ok).setAnimation(
									getHideAnimation());
							activity.findViewById(R.id.title_action_ok).setVisibility(View.GONE);
						} catch (Exception ex) {
							// Unlike the error and alert timers, this one logs a failed hide.
							Log.e("wait 16", "wait error:" + ex.toString());
						}
					}
				});
			}
		});
		alertThread.start();

	}

	private static void startAlertTimer(final Activity activity) {
		// Does not clear t_loading first, because the alert itself is shown in t_loading.
		Thread alertThread = new Thread(new Runnable() {

			@Override
			public void run() {
				synchronized (this) {
					try {
						this.wait(ERROR_MSG_TIME);
					} catch (InterruptedException ex) {
						Log.e("wait 15", "wait error:" + ex.toString());
					}
				}

				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// A missing view at hide time raises an exception that is caught and
						// ignored.
						try {
							activity.findViewById(R.id.t_loading).setVisibility(View.GONE);
							
							activity.findViewById(R.id.t_loading).setAnimation(getHideAnimation());
							activity.findViewById(R.id.title_action_loading).setVisibility(View.GONE);
						} catch (Exception ex) {
						}
					}
				});
			}
		});
		alertThread.start();
	}

	private static Animation getShowAnimation() {
		AnimationSet set = new AnimationSet(true);

		// Slides down from one own height above to its place; for example, a 48 px banner starts
		// at y = -48 and reaches 0 after 500 ms.
		Animation animation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, -1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		animation.setDuration(500);
		set.addAnimation(animation);

		return set;
	}

	private static Animation getHideAnimation() {
		AnimationSet set = new AnimationSet(true);

		// The reverse slide: from its place up by its own height, over 500 ms.
		Animation animation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, -1.0f);
		animation.setDuration(500);
		set.addAnimation(animation);

		return set;
	}
}
