/*
 * Builds the app's dialogs on a given activity and keeps the one most recently built or reused in
 * a single static field that every method reads and writes. Plain and choice dialogs show a
 * message. Timer dialogs take their title, texts, color, image and actions from a TimerDialog, and
 * start a background countdown when shown. When the countdown ends, the dialog is dismissed if it
 * is still showing, and the single-action timer also runs its action. The guarded methods return
 * the tracked dialog instead of building one, so a dismiss path must clear the field before such a
 * method can build another.
 */
package ru.priridex.cesarconnect.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;

import ru.priridex.cesarconnect.R;
import ru.priridex.cesarconnect.model.TimerDialog;
import ru.priridex.cesarconnect.model.action.Executable;

/**
 * Builds the app's modal dialogs and tracks at most one of them in currentDialog. Every dismiss
 * path of the tracked dialog clears that field so a later request can build a fresh dialog.
 */
public class DialogFactory {
	/**
	 * Tracked dialog; null means none is tracked. The guarded factories (getSimpleDialog2,
	 * getTimerDialog, getTimerDialogOnOff) return it unchanged while it is non-null, and the other
	 * factories overwrite it.
	 */
	private static Dialog currentDialog = null;
	private static String tag = DialogFactory.class.getSimpleName();
	/**
	 * Countdown length for getTimerDialog in steps of about one second: it shows 3, 2, 1 and fires
	 * after about three seconds.
	 */
	private static int SECONDS_TO_START = 3;
	/**
	 * Countdown length for getTimerDialogOnOff: five steps of about one second each.
	 */
	private static int SECONDS_TO_START_STOP = 5;
	
	/**
	 * Lets callers replace the tracked dialog, or pass null to clear it so that the next guarded
	 * factory call builds a fresh dialog.
	 */
	public static void setCurrentDialog(Dialog currentDialog) {
		DialogFactory.currentDialog = currentDialog;
	}	

	/**
	 * Always builds a new one-button dialog and makes it the tracked one, overwriting any dialog
	 * already tracked; the caller still has to call show().
	 */
	public static Dialog getSimpleDialog(final Context activity, String message) {
		currentDialog = new Dialog(activity, android.R.style.Theme_Translucent);
		currentDialog.setCancelable(true);
		// requestWindowFeature must come before setContentView, because Android rejects window
		// features once content has been added.
		currentDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		currentDialog.setContentView(R.layout.simple_dialog);
		((TextView)currentDialog.findViewById(R.id.sd_message)).setText(message);
		currentDialog.findViewById(R.id.sd_btnok).setOnClickListener(new View.OnClickListener() {			
			// Captures this dialog at build time, so the click dismisses it even if the static
			// field later points at another dialog; the identity check below clears the field only
			// while it still tracks this one.
			private Dialog dialog = DialogFactory.currentDialog;
			
			@Override
			public void onClick(View v) {
				Log.v(tag, "on first(force) action");
				dialog.dismiss();
				if (dialog == DialogFactory.currentDialog){
					DialogFactory.currentDialog = null;
				}
			}
		});
		// Because the dialog is cancelable, back press or outside touch also ends here and clears
		// the field, unless a newer dialog is tracked by then.
		currentDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {				
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (dialog == DialogFactory.currentDialog){
					DialogFactory.currentDialog = null;
				}
			}
		});
		
		
		return currentDialog;
	}
	
	/**
	 * Builds the same dialog as getSimpleDialog, except that a dialog already tracked is returned
	 * as is and the given context and message are ignored. For example, a second call made before
	 * the first dialog closes returns the first dialog with its first message.
	 */
	public static Dialog getSimpleDialog2(final Context activity, String message) {
		if (DialogFactory.currentDialog!= null){			
			return DialogFactory.currentDialog;
		}
		
		DialogFactory.currentDialog = new Dialog(activity, android.R.style.Theme_Translucent);
		DialogFactory.currentDialog.setCancelable(true);
		DialogFactory.currentDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		DialogFactory.currentDialog.setContentView(R.layout.simple_dialog);
		((TextView)DialogFactory.currentDialog.findViewById(R.id.sd_message)).setText(message);
		DialogFactory.currentDialog.findViewById(R.id.sd_btnok).setOnClickListener(new View.OnClickListener() {			
			private Dialog dialog = DialogFactory.currentDialog;
			
			@Override
			public void onClick(View v) {
				Log.v(tag, "on first(force) action");
				dialog.dismiss();
				if (dialog == DialogFactory.currentDialog){
					DialogFactory.currentDialog = null;
				}
			}
		});
		DialogFactory.currentDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {				
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (dialog == DialogFactory.currentDialog){
					DialogFactory.currentDialog = null;
				}
			}
		});
		
		
		return DialogFactory.currentDialog;
	}
	
	/**
	 * Always builds and tracks a new dimmed message dialog whose cancel button only dismisses it;
	 * no other button listener is set here.
	 */
	public static Dialog getSimpleChoiseDialog(Context activity, String message) {
		currentDialog = new Dialog(activity, android.R.style.Theme_Translucent);
		addShadowBehind(currentDialog);
		currentDialog.setCancelable(true);
		currentDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		currentDialog.setContentView(R.layout.simple_choise_dialog);
		((TextView)currentDialog.findViewById(R.id.scd_message)).setText(message);
		currentDialog.findViewById(R.id.scd_btncancel).setOnClickListener(new View.OnClickListener() {			
			private Dialog dialog = DialogFactory.currentDialog;
			
			@Override
			public void onClick(View v) {
				Log.v(tag, "on first(force) action");
				dialog.dismiss();
				if (dialog == DialogFactory.currentDialog){
					DialogFactory.currentDialog = null;
				}
			}
		});
		currentDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {				
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (dialog == DialogFactory.currentDialog){
					DialogFactory.currentDialog = null;
				}
			}
		});
		
		
		return currentDialog;
	}
	
	private static void addShadowBehind(Dialog dialog) {
		// Dims the activity behind the dialog window: dimAmount runs from 0 (no dimming) to 1
		// (black), and FLAG_DIM_BEHIND is what makes the window manager apply it.
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.dimAmount = 0.6f;
		dialog.getWindow().setAttributes(lp);
		dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	}
	
	/**
	 * The resource-id overloads resolve the string from the context and delegate, so an unknown id
	 * throws from getString before any dialog is built.
	 */
	public static Dialog getSimpleDialog(final Context activity, int message) {		
		return getSimpleDialog(activity, activity.getString(message));
	}
	
	public static Dialog getSimpleDialog2(final Context activity, int message) {		
		return getSimpleDialog2(activity, activity.getString(message));
	}
	
	public static Dialog getSimpleChoiseDialog(Context activity, int message) {
		return getSimpleChoiseDialog(activity, activity.getString(message));
	}
	
	/**
	 * Timer dialog without the extra call button: delegates with call set to false.
	 */
	public static Dialog getTimerDialog(final TimerDialog info, boolean second1second) {
		return getTimerDialog(info, false, second1second);
	}
	
	/**
	 * Returns the tracked dialog untouched if one exists; otherwise builds a dimmed countdown
	 * dialog from info. Ok runs the force action, while cancel and back only dismiss. If the
	 * dialog is still showing when the countdown ends, it is dismissed and info's action runs.
	 * With call set to true, the call layout adds a default button that runs that same action at
	 * once.
	 */
	public static Dialog getTimerDialog(final TimerDialog info, boolean call, final boolean second1second) {
		if (DialogFactory.currentDialog!= null){			
			return DialogFactory.currentDialog;
		}
		
		DialogFactory.currentDialog = new Dialog(info.getActivity(), android.R.style.Theme_Translucent);
		addShadowBehind(currentDialog);
		DialogFactory.currentDialog.setCancelable(true);
		DialogFactory.currentDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		if (call){
			DialogFactory.currentDialog.setContentView(R.layout.call_timer_dialog);
		
			DialogFactory.currentDialog.findViewById(R.id.scd_btndefault).setOnClickListener(new View.OnClickListener() {				
				private Dialog dialog = DialogFactory.currentDialog;
				
				@Override
				public void onClick(View v) {
					Log.v(tag, "on second action");
					dialog.dismiss();
					if (dialog == DialogFactory.currentDialog){
						DialogFactory.currentDialog = null;
					}
					// The dismiss and the field clearing come before the action, so the action can
					// open a new guarded dialog instead of getting this one back.
					info.getAction().execute();					
				}
			});
		}else{
			DialogFactory.currentDialog.setContentView(R.layout.timer_dialog);
		}
		((TextView)DialogFactory.currentDialog.findViewById(R.id.scd_message)).setText(info.getTitleText());
		DialogFactory.currentDialog.findViewById(R.id.scd_btnok).setOnClickListener(new View.OnClickListener() {			
			private Dialog dialog = DialogFactory.currentDialog;
			
			@Override
			public void onClick(View v) {
				Log.v(tag, "on first(force) action");
				dialog.dismiss();
				if (dialog == DialogFactory.currentDialog){
					DialogFactory.currentDialog = null;
				}
				info.getForceAction().execute();
			}
		});
		DialogFactory.currentDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {				
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (dialog == DialogFactory.currentDialog){
					DialogFactory.currentDialog = null;
				}
			}
		});
		
		// A null or empty ok text hides the button entirely, since GONE also frees its layout
		// space, and the force action then cannot be triggered from this dialog.
		if (info.getOkButtonText() == null || info.getOkButtonText().length() == 0){
			DialogFactory.currentDialog.findViewById(R.id.scd_btnok).setVisibility(View.GONE);
		}else{
			((Button)DialogFactory.currentDialog.findViewById(R.id.scd_btnok)).setText(info.getOkButtonText());
		}
		
		DialogFactory.currentDialog.findViewById(R.id.scd_btncancel).setOnClickListener(new View.OnClickListener() {			
			private Dialog dialog = DialogFactory.currentDialog;
			
			@Override
			public void onClick(View v) {
				Log.v(tag, "on cancel action");
				Log.v(tag, "on first(force) action");
				// Dismissing here also stops the automatic action, because the countdown thread
				// checks isShowing before running it.
				dialog.dismiss();
				if (dialog == DialogFactory.currentDialog){
					DialogFactory.currentDialog = null;
				}
			}
		});
		
		((TextView)DialogFactory.currentDialog.findViewById(R.id.scd_time)).setTextColor(info.getColor());
		((TextView)DialogFactory.currentDialog.findViewById(R.id.seconds)).setTextColor(info.getColor());
		((ImageView)DialogFactory.currentDialog.findViewById(R.id.img)).setImageResource(info.getImgRes());
		
		DialogFactory.currentDialog.setOnShowListener(new DialogInterface.OnShowListener() {
			
			@Override
			public void onShow(DialogInterface dialogInterface) {
				// Reads the tracked dialog at show time; the UI updates and the final check use
				// this local copy, not the static field.
				final Dialog listenDialog = DialogFactory.currentDialog;
				
				// Counts down, then dismisses the dialog and runs the action if it is still shown
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						// Example with SECONDS_TO_START 3: the labels show 3 and then 2 with the
						// plural text, then 1 with in1second_2 if second1second is set or
						// in1second otherwise, each about one second apart.
						for (int i = SECONDS_TO_START; i > 0; i--){							
							final int tmp = i;	
							// View updates are posted to the activity's UI thread because this
							// loop runs on a background thread.
							info.getActivity().runOnUiThread((new Runnable() {								
								@Override
								public void run() {
									if (listenDialog != null){
										TextView time = ((TextView) listenDialog.findViewById(R.id.scd_time));
										if (time != null){
											time.setText(tmp + "");
										}
										
										TextView seconds = ((TextView) listenDialog.findViewById(R.id.seconds));
										if (seconds != null){
											if (tmp > 1){
												seconds.setText(listenDialog.getContext().getString(R.string.seconds));
											}else if (tmp == 1){
												if (second1second)
													seconds.setText(listenDialog.getContext().getString(R.string.in1second_2));
												else{
													seconds.setText(listenDialog.getContext().getString(R.string.in1second));
												}
											}else{
												seconds.setText(listenDialog.getContext().getString(R.string.in0second));
											}
										}									
									}									
								}
							}));
							
							try{
								// wait needs the monitor of the object it is called on, here the
								// Runnable, and it serves as a one-second pause; an interrupt only
								// cuts that pause short and does not end the countdown.
								synchronized (this) {
									wait(1000);
								}																		
		          	}catch(InterruptedException ex){}
							
						}
						
						// Runs only if no button or back press has closed the dialog first; the
						// field is cleared before the action so the action can open another
						// guarded dialog.
						if (listenDialog != null && listenDialog.isShowing()){
							listenDialog.dismiss();
							if (listenDialog == DialogFactory.currentDialog){
								DialogFactory.currentDialog = null;
							}
							
							info.getActivity().runOnUiThread((new Runnable() {								
								@Override
								public void run() {
									info.getAction().execute();														
								}
							}));
						}
					}
				}).start();
				
			}
		});
		
		return DialogFactory.currentDialog;
	}
	
	/**
	 * Guarded like getTimerDialog, but with start and stop buttons that both dismiss the dialog
	 * and run info's force action, differing only in the extra map they attach. Its five-step
	 * countdown only dismisses the dialog and runs no action.
	 */
	public static Dialog getTimerDialogOnOff(final TimerDialog info) {
		if (DialogFactory.currentDialog!= null){			
			return DialogFactory.currentDialog;
		}
		
		DialogFactory.currentDialog = new Dialog(info.getActivity(), android.R.style.Theme_Translucent);
		addShadowBehind(currentDialog);
		DialogFactory.currentDialog.setCancelable(true);
		DialogFactory.currentDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		DialogFactory.currentDialog.setContentView(R.layout.timer_dialog_two_commands);

		((TextView)DialogFactory.currentDialog.findViewById(R.id.scd_message)).setText(info.getTitleText());
		DialogFactory.currentDialog.findViewById(R.id.scd_btn_start).setOnClickListener(new View.OnClickListener() {			
			private Dialog dialog = DialogFactory.currentDialog;
			
			@Override
			public void onClick(View v) {
				Log.v(tag, "on first(force) action");
				dialog.dismiss();
				if (dialog == DialogFactory.currentDialog){
					DialogFactory.currentDialog = null;
				}
				Executable e = info.getForceAction();
				String currentCommand = info.getCurrentCommand();
				// Example: with the current command DoorsOpenClose, start sends
				// DoorsType=DoorsOpen and stop sends DoorsType=DoorsClose. EngineStart or
				// EngineStop map to EngineType, and HornLights or HornLightsOff map to
				// HornLightsType. Any other non-null command passes an empty map, and a null
				// command attaches no extra.
				HashMap<String, String> h = new HashMap<String, String>();
				if (currentCommand != null){
					if (currentCommand.equals("EngineStart") || currentCommand.equals("EngineStop")){
						h.put("EngineType", "EngineStart"); //Remote command
					}else if (currentCommand.equals("DoorsOpenClose")){
						h.put("DoorsType", "DoorsOpen"); //Remote command
					}else if (currentCommand.equals("HornLights") || currentCommand.equals("HornLightsOff")){
						h.put("HornLightsType", "HornLights"); //Remote command
					}
					e.additionalExtra(h);
				}
				
				e.execute();
			}
		});
		DialogFactory.currentDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {				
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (dialog == DialogFactory.currentDialog){
					DialogFactory.currentDialog = null;
				}
			}
		});
		
		((Button)DialogFactory.currentDialog.findViewById(R.id.scd_btn_start)).setText(info.getStartButtonText());
		DialogFactory.currentDialog.findViewById(R.id.scd_btn_stop).setOnClickListener(new View.OnClickListener() {			
			private Dialog dialog = DialogFactory.currentDialog;
			
			@Override
			public void onClick(View v) {
				Log.v(tag, "on first(force) action");
				dialog.dismiss();
				if (dialog == DialogFactory.currentDialog){
					DialogFactory.currentDialog = null;
				}
				Executable e = info.getForceAction();
				String currentCommand = info.getCurrentCommand();
				if (currentCommand != null){
					HashMap<String, String> h = new HashMap<String, String>();
					if (currentCommand.equals("EngineStart") || currentCommand.equals("EngineStop")){
						h.put("EngineType", "EngineStop"); //Remote command
					}else if (currentCommand.equals("DoorsOpenClose")){
						h.put("DoorsType", "DoorsClose"); //Remote command
					}else if (currentCommand.equals("HornLights") || currentCommand.equals("HornLightsOff")){
						h.put("HornLightsType", "HornLightsOff"); //Remote command
					}
					e.additionalExtra(h);
				}
				e.execute();
			}
		});
		((Button)DialogFactory.currentDialog.findViewById(R.id.scd_btn_stop)).setText(info.getStopButtonText());
		((TextView)DialogFactory.currentDialog.findViewById(R.id.scd_time)).setTextColor(info.getColor());
		((TextView)DialogFactory.currentDialog.findViewById(R.id.seconds)).setTextColor(info.getColor());
		((ImageView)DialogFactory.currentDialog.findViewById(R.id.img)).setImageResource(info.getImgRes());
		
		DialogFactory.currentDialog.setOnShowListener(new DialogInterface.OnShowListener() {
			
			@Override
			public void onShow(DialogInterface dialogInterface) {
				final Dialog listenDialog = DialogFactory.currentDialog;
				
				// Counts down, then dismisses the dialog if it is still shown
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						for (int i = SECONDS_TO_START_STOP; i > 0; i--){							
							final int tmp = i;	
							info.getActivity().runOnUiThread((new Runnable() {								
								@Override
								public void run() {
									if (listenDialog != null){
										TextView time = ((TextView) listenDialog.findViewById(R.id.scd_time));
										if (time != null){
											time.setText(tmp + "");
										}
										
										TextView seconds = ((TextView) listenDialog.findViewById(R.id.seconds));
										if (seconds != null){
											
											// Counts 4 to 2 show the plural text and count 1 shows
											// in1second_2; the first count, 5, fails tmp < 5 and
											// falls to the last branch's in0second text.
											if (tmp > 1 && tmp < 5){
												seconds.setText(listenDialog.getContext().getString(R.string.seconds));
											}else if (tmp == 1){									
												seconds.setText(listenDialog.getContext().getString(R.string.in1second_2));												
											}else{
												seconds.setText(listenDialog.getContext().getString(R.string.in0second));
											}
										}									
									}									
								}
							}));
							
							try{
								synchronized (this) {
									wait(1000);
								}																		
		          	}catch(InterruptedException ex){}
							
						}
						
						if (listenDialog != null && listenDialog.isShowing()){
							listenDialog.dismiss();
							if (listenDialog == DialogFactory.currentDialog){
								DialogFactory.currentDialog = null;
							}
							
							info.getActivity().runOnUiThread((new Runnable() {								
								@Override
								public void run() {
								}
							}));
						}
					}
				}).start();
				
			}
		});
		
		return DialogFactory.currentDialog;
	}
	
	/**
	 * Always builds and tracks a new dimmed dialog, overwriting any tracked one. Ok dismisses and
	 * runs info's action rather than the force action, cancel only dismisses, and an empty ok text
	 * hides the ok button.
	 */
	public static Dialog getLogoutDialog(TimerDialog info) {
		currentDialog = new Dialog(info.getActivity(), android.R.style.Theme_Translucent);
		addShadowBehind(currentDialog);
		currentDialog.setCancelable(true);
		currentDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		currentDialog.setContentView(R.layout.simple_dialof_with_yellow_button);

		((TextView)currentDialog.findViewById(R.id.scd_message)).setText(info.getTitleText());
		currentDialog.findViewById(R.id.scd_btnok).setOnClickListener(new View.OnClickListener() {			
			private Dialog dialog = DialogFactory.currentDialog;
			
			@Override
			public void onClick(View v) {
				Log.v(tag, "on first(force) action");
				dialog.dismiss();
				if (dialog == DialogFactory.currentDialog){
					DialogFactory.currentDialog = null;
				}
				info.getAction().execute();
			}
		});
		currentDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {				
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (dialog == DialogFactory.currentDialog){
					DialogFactory.currentDialog = null;
				}
			}
		});
		
		if (info.getOkButtonText() == null || info.getOkButtonText().length() == 0){
			currentDialog.findViewById(R.id.scd_btnok).setVisibility(View.GONE);
		}else{
			((Button)currentDialog.findViewById(R.id.scd_btnok)).setText(info.getOkButtonText());
		}
		currentDialog.findViewById(R.id.scd_btncancel).setOnClickListener(new View.OnClickListener() {			
			private Dialog dialog = DialogFactory.currentDialog;
			
			@Override
			public void onClick(View v) {
				Log.v(tag, "on cancel action");
				Log.v(tag, "on first(force) action");
				dialog.dismiss();
				if (dialog == DialogFactory.currentDialog){
					DialogFactory.currentDialog = null;
				}
			}
		});	
		return currentDialog;
	}
}
