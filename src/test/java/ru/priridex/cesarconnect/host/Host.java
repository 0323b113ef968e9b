package ru.priridex.cesarconnect.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.TabHost;

import java.util.Map;
import java.util.function.BooleanSupplier;

import org.apache.http.impl.client.DefaultHttpClient;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import ru.priridex.cesarconnect.R;
import ru.priridex.cesarconnect.GCMIntentService;
import ru.priridex.cesarconnect.view.activity.LoginScreen;
import ru.priridex.cesarconnect.view.activity.MainTabScreen2;
import standin.StandInServer;

/**
 * The host's part of running the app under Robolectric: the stand-in server, the services and
 * alarms the host only records, the main looper, the embedded tab activities, and the push service.
 */
public final class Host {

	public static final StandInServer SERVER;

	static {
		try {
			SERVER = StandInServer.start(0);
		} catch (Exception e) {
			throw new ExceptionInInitializerError(e);
		}
		for (Map.Entry<String, String> e : StandInServer.appProperties(SERVER.baseUrl()).entrySet()) {
			System.setProperty(e.getKey(), e.getValue());
		}
	}

	private Host() {
	}

	/** A new run: the server's data as loaded, and none of the last run's process-wide state. */
	public static void reset() throws Exception {
		SERVER.reset();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		String p = "ru.priridex.cesarconnect.";
		setStatic(p + "StatesInstance", "mInstance", null);
		setStatic(p + "view.activity.MainTabScreen2", "sharedInstatnce", null);
		setStatic(p + "view.activity.LoginScreen", "isCreated", false);
		setStatic(p + "view.activity.BaseTabActivity", "update", true);
		setStatic(p + "view.activity.LocationScreen", "locationScreen", null);
		setStatic(p + "view.activity.autostart.AutoStartEditScheduleActivity", "newRecord", null);
		setStatic(p + "view.activity.autostart.AutoStartEditScheduleActivity", "isNeedRemakeNewRecord", true);
		setStatic(p + "controller.MainTabScreenController", "history", new java.util.ArrayList<Object>());
		setStatic(p + "controller.MainTabScreenController", "contacts", null);
		setStatic(p + "controller.CarKeysScreenController2", "states", null);
		setStatic(p + "controller.SettingsScreenController", "result", -1);
		setStatic(p + "view.DialogFactory", "currentDialog", null);
		setStatic(p + "data.dataprovider.DataProvider", "instance", null);
		((DefaultHttpClient) ru.priridex.cesarconnect.utils.http.CustomHttpClient.getInstance()).getCookieStore().clear();
	}

	private static void setStatic(String className, String field, Object value) throws ClassNotFoundException {
		ReflectionHelpers.setStaticField(Class.forName(className), field, value);
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Runs what the app has handed to the host until nothing is left: main-thread work and started services. */
	public static void settle() {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent service = shadowOf(app()).getNextStartedService();
			if (service == null) {
				return;
			}
			runService(service);
		}
		throw new AssertionError("the app keeps starting services");
	}

	/** Runs one started service as the system would: created, handed the intent, destroyed. */
	@SuppressWarnings("unchecked")
	public static void runService(Intent intent) {
		Class<? extends Service> cls;
		try {
			cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
		ServiceController<? extends Service> controller = Robolectric.buildService(cls, intent).create();
		Service service = controller.get();
		if (service instanceof IntentService) {
			ReflectionHelpers.callInstanceMethod(IntentService.class, service, "onHandleIntent",
					ReflectionHelpers.ClassParameter.from(Intent.class, intent));
		} else {
			controller.startCommand(0, 1);
		}
		controller.destroy();
	}

	/** Waits, settling meanwhile, until the condition holds: for the app's own timers and threads. */
	public static void waitUntil(String what, long millis, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + millis;
		while (true) {
			settle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The next activity the app asked for, of the given class; the others asked for meanwhile are dropped. */
	public static Intent started(Class<? extends Activity> cls) {
		Intent intent;
		while ((intent = shadowOf(app()).getNextStartedActivity()) != null) {
			if (intent.getComponent() != null && intent.getComponent().getClassName().equals(cls.getName())) {
				return intent;
			}
		}
		throw new AssertionError("the app did not start " + cls.getSimpleName());
	}

	/** Opens the activity the app asked for, on top of the one in front, and settles. */
	public static <T extends Activity> T open(Class<T> cls) {
		return open(cls, started(cls));
	}

	public static <T extends Activity> T open(Class<T> cls, Intent intent) {
		T activity = Robolectric.buildActivity(cls, intent).setup().get();
		settle();
		return activity;
	}

	/** Starts the app from its launcher entry and lets the splash pass: the login form. */
	public static LoginScreen launch() {
		Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		ActivityController<MainTabScreen2> main = Robolectric.buildActivity(MainTabScreen2.class, launcher).setup();
		settle();
		main.pause();
		final LoginScreen login = open(LoginScreen.class);
		waitUntil("the login form", 5000, () -> login.findViewById(R.id.ls_enter).isEnabled()
				&& login.findViewById(R.id.ls_root).getVisibility() == View.VISIBLE);
		return login;
	}

	/** Types the login and password into the form and taps enter. */
	public static void enter(LoginScreen login, String user, String password) {
		((TextView) login.findViewById(R.id.ls_login)).setText(user);
		((TextView) login.findViewById(R.id.ls_password)).setText(password);
		click(login.findViewById(R.id.ls_enter));
	}

	/**
	 * Logs in through the form and opens the main screen that the login starts, with the tab that
	 * its onCreate selects started at once, as a device's TabHost does (the host's TabHost does not).
	 */
	public static MainTabScreen2 login(LoginScreen login, String user, String password) {
		enter(login, user, password);
		MainTabScreen2 main = Robolectric.buildActivity(MainTabScreen2.class, started(MainTabScreen2.class)).setup().get();
		startCurrentTab(main);
		settle();
		return main;
	}

	/** The launcher, the login form, the demo account: the main screen with its cars. */
	public static MainTabScreen2 loggedIn() {
		return login(launch(), "demo", "demo123");
	}

	/** Selects a tab as the user would and returns the screen it shows (the group's current child). */
	public static Activity tab(MainTabScreen2 main, int index) {
		TabHost host = main.getTabHost();
		host.setCurrentTab(index);
		startCurrentTab(main);
		settle();
		return current(main);
	}

	/** As a device's TabHost: starts the current tab's activity and shows its window alone in the tab content. */
	private static void startCurrentTab(MainTabScreen2 main) {
		TabHost.TabSpec spec = shadowOf(main.getTabHost()).getCurrentTabSpec();
		View shown = main.getLocalActivityManager().startActivity(spec.getTag(), shadowOf(spec).getContentAsIntent()).getDecorView();
		android.view.ViewGroup content = main.findViewById(android.R.id.tabcontent);
		for (int i = 0; i < content.getChildCount(); i++) {
			content.getChildAt(i).setVisibility(View.GONE);
		}
		if (shown.getParent() == null) {
			content.addView(shown, new android.view.ViewGroup.LayoutParams(-1, -1));
		}
		shown.setVisibility(View.VISIBLE);
	}

	/** The screen shown in the current tab. */
	public static Activity current(MainTabScreen2 main) {
		return ((android.app.ActivityGroup) main.getLocalActivityManager().getCurrentActivity()).getCurrentActivity();
	}

	public static void click(View view) {
		if (!view.performClick()) {
			throw new AssertionError("nothing handles a tap on " + view);
		}
		settle();
	}

	/** What the screen shows, a line a visible text, field or button, as the start command prints it. */
	public static String describe(Activity activity) {
		StringBuilder out = new StringBuilder();
		describe(activity.getWindow().getDecorView(), out);
		return out.toString();
	}

	private static void describe(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView t = (TextView) view;
			String shown = t.getText().length() > 0 ? t.getText().toString() : String.valueOf(t.getHint() == null ? "" : t.getHint());
			String kind = view instanceof android.widget.EditText ? "field" : view instanceof android.widget.Button ? "button" : null;
			if (kind != null) {
				out.append('[').append(kind).append(": ").append(shown).append(view.isEnabled() ? "" : " (disabled)").append("]\n");
			} else if (!shown.isEmpty()) {
				out.append(shown).append('\n');
			}
		} else if (view instanceof android.view.ViewGroup) {
			android.view.ViewGroup group = (android.view.ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				describe(group.getChildAt(i), out);
			}
		}
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The push service hands each push the server has sent to the app. */
	public static int deliverPushes() {
		int n = 0;
		for (String push : SERVER.takePushes()) {
			deliverPush(push);
			n++;
		}
		return n;
	}

	public static void deliverPush(String push) {
		Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
		intent.setClass(app(), GCMIntentService.class);
		intent.putExtra("data", push);
		runService(intent);
		settle();
	}

	/** Fires the alarms that the app has set, as the alarm manager would when their time comes. */
	public static void fireAlarms() {
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			alarms.fireAlarm(alarm);
			settle();
		}
	}
}
