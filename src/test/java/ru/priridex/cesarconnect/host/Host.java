package ru.priridex.cesarconnect.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.TabHost;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.apache.http.impl.client.DefaultHttpClient;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;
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

	/** The activities opened as the system would, to finish and destroy as it would. */
	private static final List<ActivityController<? extends Activity>> OPENED = new ArrayList<>();
	/** The app's HTTP requests (their URIs) since the last reset. */
	private static final List<String> REQUESTS = Collections.synchronizedList(new ArrayList<>());
	private static volatile boolean online = true;

	static {
		try {
			SERVER = StandInServer.start(0);
		} catch (Exception e) {
			throw new ExceptionInInitializerError(e);
		}
		for (Map.Entry<String, String> e : StandInServer.appProperties(SERVER.baseUrl()).entrySet()) {
			System.setProperty(e.getKey(), e.getValue());
		}
		// Every request of the app's shared HTTP client is noted; without network it fails to connect.
		try {
			((DefaultHttpClient) ru.priridex.cesarconnect.utils.http.CustomHttpClient.getInstance()).addRequestInterceptor((request, context) -> {
				if (!online) {
					throw new java.net.ConnectException("no network");
				}
				REQUESTS.add(request.getRequestLine().getUri());
			});
		} catch (Exception e) {
			throw new ExceptionInInitializerError(e);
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
		OPENED.clear();
		REQUESTS.clear();
		online = true;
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
			if (destroyFinished()) {
				continue;
			}
			Intent service = shadowOf(app()).getNextStartedService();
			if (service == null) {
				return;
			}
			runService(service);
		}
		throw new AssertionError("the app keeps starting services");
	}

	/** As the system does: a finished activity is paused, stopped and destroyed. */
	private static boolean destroyFinished() {
		for (ActivityController<? extends Activity> c : OPENED) {
			Activity a = c.get();
			if (a.isFinishing() && !a.isDestroyed()) {
				if (a.isResumed()) {
					c.pause();
				}
				if (!(Boolean) ReflectionHelpers.getField(a, "mStopped")) {
					c.stop();
				}
				c.destroy();
				return true;
			}
		}
		return false;
	}

	/** The user leaves the app and the system closes every screen. */
	public static void quit() {
		for (ActivityController<? extends Activity> c : OPENED) {
			c.get().finish();
		}
		settle();
	}

	/** The controller of an activity the host opened, to pause and resume it. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> ActivityController<T> controller(T activity) {
		for (ActivityController<? extends Activity> c : OPENED) {
			if (c.get() == activity) {
				return (ActivityController<T>) c;
			}
		}
		throw new AssertionError("not opened by the host: " + activity);
	}

	/** The phone's network on or off: the connectivity the app reads, and its HTTP requests. */
	public static void network(boolean on) {
		online = on;
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(on
				? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
				: null);
	}

	/** How many HTTP requests the app has made to a path containing the given text. */
	public static int requests(String path) {
		synchronized (REQUESTS) {
			return (int) REQUESTS.stream().filter(uri -> uri.contains(path)).count();
		}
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
		ActivityController<T> controller = Robolectric.buildActivity(cls, intent);
		OPENED.add(controller);
		controller.setup();
		if (controller.get() instanceof TabActivity) {
			showTab((TabActivity) controller.get()); // as a device's TabHost does when the screen is created
		}
		settle();
		return controller.get();
	}

	/** Starts the app from its launcher entry: the login screen it asks for, its splash showing. */
	public static LoginScreen start() {
		Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		ActivityController<MainTabScreen2> main = Robolectric.buildActivity(MainTabScreen2.class, launcher);
		OPENED.add(main);
		main.setup();
		settle();
		main.pause();
		return open(LoginScreen.class);
	}

	/** Starts the app from its launcher entry and lets the splash pass: the login form. */
	public static LoginScreen launch() {
		final LoginScreen login = start();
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

	/** Logs in through the form and opens the main screen that the login starts. */
	public static MainTabScreen2 login(LoginScreen login, String user, String password) {
		enter(login, user, password);
		return open(MainTabScreen2.class);
	}

	/** The launcher, the login form, the demo account: the main screen with its cars. */
	public static MainTabScreen2 loggedIn() {
		return login(launch(), "demo", "demo123");
	}

	/** Selects a tab as the user would and returns the screen it shows (the group's current child). */
	public static Activity tab(MainTabScreen2 main, int index) {
		main.getTabHost().setCurrentTab(index);
		showTab(main);
		settle();
		return current(main);
	}

	/** Starts the current tab's content and shows its window in the tab host, as the TabHost does on a device. */
	private static void showTab(TabActivity main) {
		TabHost.TabSpec spec = shadowOf(main.getTabHost()).getCurrentTabSpec();
		View content = main.getLocalActivityManager().startActivity(spec.getTag(), shadowOf(spec).getContentAsIntent()).getDecorView();
		android.widget.FrameLayout frame = (android.widget.FrameLayout) main.findViewById(android.R.id.tabcontent);
		for (int i = 0; i < frame.getChildCount(); i++) {
			frame.getChildAt(i).setVisibility(View.GONE);
		}
		content.setVisibility(View.VISIBLE);
		if (content.getParent() == null) {
			frame.addView(content, android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		}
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
