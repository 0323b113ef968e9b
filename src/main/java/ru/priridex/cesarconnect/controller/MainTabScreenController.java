/*
 * Runs the main tabbed screen. It builds five tabs and registers broadcast receivers that put
 * trinket states, history, auto-start schedules and status messages into static fields or the
 * StatesInstance singleton. It also spins the refresh icon while a data request to
 * TrinketStateService is in progress. Status messages wait in listOfStatuses and appear one at a
 * time: the first is shown at once, and each hide task, run on the Timer thread after its delay,
 * removes the head and shows the next. A loading cycle starts from update() or from the
 * START_LOADING_INTENT broadcast. It ends when a non-local states broadcast arrives, or when a
 * "Position" status arrives while loading. init() must have run before onDestroy(), because
 * onDestroy() unregisters every receiver that init() registers.
 */
package ru.priridex.cesarconnect.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import ru.priridex.cesarconnect.R;
import ru.priridex.cesarconnect.StatesInstance;
import ru.priridex.cesarconnect.data.dataprovider.DataProvider;
import ru.priridex.cesarconnect.data.dataprovider.service.PreferencesService;
import ru.priridex.cesarconnect.model.AutoStartRecord;
import ru.priridex.cesarconnect.model.HistoryItem;
import ru.priridex.cesarconnect.model.OfficeItem;
import ru.priridex.cesarconnect.model.TrinketMaket.Command.TrinketState;
import ru.priridex.cesarconnect.service.TrinketStateService;
import ru.priridex.cesarconnect.utils.Utils;
import ru.priridex.cesarconnect.view.TitleManager;
import ru.priridex.cesarconnect.view.activity.MainTabScreen2;
import ru.priridex.cesarconnect.view.activity.TabGroupCarKeysScreen;
import ru.priridex.cesarconnect.view.activity.TabGroupCarListScreen;
import ru.priridex.cesarconnect.view.activity.TabGroupContactScreen;
import ru.priridex.cesarconnect.view.activity.TabGroupHistoryScreen;
import ru.priridex.cesarconnect.view.activity.TabGroupSettingsScreen;

public class MainTabScreenController {

    /**
     * Action of the broadcast that startloadingReciever listens for; sending it starts the same
     * data request as update().
     */
    public static final String START_LOADING_INTENT = "ru.priridex.cesarconnect.subaruconnect.controller.MainTabScreenController.startLoading";
    /**
     * Newest-first history shared through the static accessors, kept to at most 10 items by
     * statusMessageReciever and replaced wholesale by historyReciever.
     */
    public static ArrayList<HistoryItem> history = new ArrayList();
    public static ArrayList<OfficeItem> contacts = null;
    private IntentFilter statesAllFilter;
    private IntentFilter statusMessageFilter;
    private MainTabScreen2 activity;
    private TabHost tabHost;
    /**
     * True from startLoading() until stopLoading(). It keeps a second refresh from starting, and
     * it lets a "Position" status end the cycle.
     */
    private boolean loading = false;
    /**
     * Saves each states broadcast into StatesInstance. Only a broadcast whose
     * TRINKETS_IS_LOCAL_EXTRA is false ends loading; if the extra is absent it counts as local. So
     * locally sourced states leave the spinner running until remote data arrives.
     */
    private BroadcastReceiver statesAllReciever = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ArrayList<TrinketState> list = intent.getParcelableArrayListExtra("TRINKETS_EXTRA");
            StatesInstance.getInstance().setStates(list);
            boolean isLocal = intent.getBooleanExtra("TRINKETS_IS_LOCAL_EXTRA", true);
            if (!isLocal) {
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        activity.stopLoading();
                    }
                });
            }
        }
    };
    /**
     * FIFO of pending statuses whose head is the one on screen. It is locked on itself because
     * hide tasks on the Timer thread also change it.
     */
    private ArrayList<StatusTask> listOfStatuses = new ArrayList<>();
    /**
     * The single background thread that runs every hide task, so statuses are hidden in scheduling
     * order; it is cancelled in onDestroy().
     */
    private Timer statusTimer = new Timer();
    private BroadcastReceiver statusMessageReciever = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            // While a refresh is running, a status for the "Position" command ends the loading
            // cycle.
            if (loading) {
                String cmdName = intent.getStringExtra("TRINKET_CMD_CODE");
                if ("Position".equals(cmdName)) {
                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            stopLoading();
                        }
                    });
                }
            }
            // The StatusTask constructor picks the show action from the intent's
            // STATUS_FOR_COMMAND value.
            StatusTask newSatus = new StatusTask(intent);
            // The queue is shared with the timer thread's hide task.
            synchronized (listOfStatuses) {
                listOfStatuses.add(newSatus);
                // Index 0 means the queue was empty, so this status is shown and its hide is
                // scheduled now. Otherwise the hide task of the current head will show it later.
                // StatusTask does not override equals, so indexOf finds this exact instance.
                if (listOfStatuses.indexOf(newSatus) == 0) {
                    activity.runOnUiThread(newSatus.getShowAction());
                    statusTimer.schedule(newSatus.getHideTask(), newSatus.getTimerDelay());
                }
            }
            // history can be null after historyReciever stores a missing extra or after
            // setHistory(null).
            if (history == null) {
                history = new ArrayList<HistoryItem>();
            }
            HistoryItem historyItem = intent.getParcelableExtra("HISTORY_ITEM");
            if (historyItem != null) {
                // Replace an item with the same id in place, otherwise prepend; keep at most 10 entries
                for (HistoryItem oldItem : history) {
                    // Ids are compared with ==. For example, if the history holds ids [7, 5, 3]
                    // and an item with id 5 arrives, it is inserted at index 1 and the old one is
                    // removed, which keeps its position.
                    if (oldItem.getId() == historyItem.getId()) {
                        history.add(history.indexOf(oldItem), historyItem);
                        history.remove(oldItem);
                        while (history.size() > 10) {
                            history.remove(history.size() - 1);
                        }
                        // Returning right after changing the list keeps the for-each iterator from
                        // advancing over a modified list, which would throw
                        // ConcurrentModificationException.
                        return;
                    }
                }
                // An unseen id goes to the front. With 10 items, the new one makes 11 and the
                // last, oldest entry is dropped.
                history.add(0, historyItem);
                while (history.size() > 10) {
                    history.remove(history.size() - 1);
                }
            }
        }
    };
    /**
     * Runs on the UI thread and does nothing while a load is running, so repeated broadcasts do
     * not send duplicate service requests. The request matches the one in update().
     */
    private BroadcastReceiver startloadingReciever = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!loading) {
                        startLoading();

                        Intent downloadDataIntent = new Intent(activity, TrinketStateService.class);
                        downloadDataIntent.putExtra("INTENT_TYPE", "INTENT_TYPE_DATAREQUEST");
                        downloadDataIntent.putExtra("TRINKET_CMD_TYPE", DataProvider.TrinketCommandType.TRINKET_CMD_DATA_TRINKETS.toString());
                        downloadDataIntent.putExtra("NEED_UPDATE_EXTRA", true);

                        activity.startService(downloadDataIntent);
                    }
                }
            });
        }
    };
    private IntentFilter startloadingFilter = new IntentFilter(START_LOADING_INTENT);
    private BroadcastReceiver historyReciever = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Replaces the whole list, and sets it to null if the intent has no ALL_HISTORY_EXTRA.
            history = intent.getParcelableArrayListExtra("ALL_HISTORY_EXTRA");
        }
    };
    private IntentFilter historyFilter = new IntentFilter("ru.priridex.cesarconnect.subaruconnect.dataprovider.getallhistory");
    private IntentFilter facebookCheckInFilter = new IntentFilter("ru.priridex.cesarconnect.subaruconnect.view.FACEBOOK_CHECKIN");
    private BroadcastReceiver autoStartScheduleReciever = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            ArrayList<AutoStartRecord> list = intent.getParcelableArrayListExtra("AUTO_START_SCHEDULE");
            // Stores the schedule list in the StatesInstance singleton, replacing whatever it
            // held.
            StatesInstance.getInstance().setAutoStartSchedule(list);
        }
    };
    private IntentFilter autoStartScheduleFilter = new IntentFilter("ru.priridex.cesarconnect.subaruconnect:GET_SAVED_AUTOSTART_SCHEDULE");
    /**
     * Handles the finish broadcast. It unregisters itself and sets the field to null so
     * onDestroy() skips it, then finishes the activity.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            activity.unregisterReceiver(receiver);
            receiver = null;
            activity.finish();
        }
    };

    public MainTabScreenController(MainTabScreen2 activity, Bundle savedInstanceState) {
        this.activity = activity;
    }

    /**
     * Linear search over the singleton's states. It returns null when no states are loaded or no
     * id matches.
     */
    private TrinketState stateById(long id) {
        if (StatesInstance.getInstance().getStates() != null) {
            for (TrinketState state : StatesInstance.getInstance().getStates()) {
                if (state.getId() == id) {
                    return state;
                }
            }
        }
        return null;
    }

    /**
     * Reads the index of the car key last viewed by the logged-in user; modifyMessage() uses it as
     * an index into the states list.
     */
    private int currentTrinketState() {
        PreferencesService prefHelper = DataProvider.getInstance().getPreferenceHelper(activity);
        return prefHelper.getLastViewedCarKey(prefHelper.getCredential().getLogin());
    }

    /**
     * The timer is cancelled first so no pending hide task touches the UI during teardown.
     * receiver may already be null if the finish broadcast arrived.
     */
    public void onDestroy() {
        statusTimer.cancel();
        if (receiver != null) {
            activity.unregisterReceiver(receiver);
        }
        activity.unregisterReceiver(statesAllReciever);
        activity.unregisterReceiver(statusMessageReciever);
        activity.unregisterReceiver(historyReciever);
        activity.unregisterReceiver(startloadingReciever);
        activity.unregisterReceiver(autoStartScheduleReciever);
    }

    public void onResume() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Saves the current states so a recreated activity can restore them in
        // onRestoreInstanceState().
        savedInstanceState.putParcelableArrayList("TRINKETS_EXTRA", StatesInstance.getInstance().getStates());
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        ArrayList<TrinketState> states = savedInstanceState.getParcelableArrayList("TRINKETS_EXTRA");
        // When the bundle has no saved list, the states already in the singleton stay as they are.
        if (states != null) {
            StatesInstance.getInstance().setStates(states);
        }
    }

    /**
     * Starts TrinketStateService with a data request of type ALL_HISTORY_EXTRA.
     */
    private void getAllHisyory() {
        Intent service = new Intent(activity, TrinketStateService.class);
        service.putExtra("INTENT_TYPE", "INTENT_TYPE_DATAREQUEST");
        service.putExtra("DATAREQUEST_TYPE", "ALL_HISTORY_EXTRA");
        activity.startService(service);
    }

    /**
     * Must run before addHandlers-driven refreshes can show statuses, since it registers all six
     * receivers. The states and status filters are built from the runtime package name, while the
     * other filters use fixed action strings.
     */
    public void init() {
        IntentFilter filter = new IntentFilter("ru.priridex.cesarconnect.subaruconnect.view.activity.MainTabScreen.finish");

        String appPackageName = activity.getApplicationContext().getPackageName();

        statesAllFilter = new IntentFilter(appPackageName + ":dataprovider.getobjects");
        statusMessageFilter = new IntentFilter(appPackageName + ":view.SHOW_STATUS_VIEW");

        activity.registerReceiver(receiver, filter);
        activity.registerReceiver(statesAllReciever, statesAllFilter);
        activity.registerReceiver(statusMessageReciever, statusMessageFilter);
        activity.registerReceiver(historyReciever, historyFilter);
        activity.registerReceiver(startloadingReciever, startloadingFilter);
        activity.registerReceiver(autoStartScheduleReciever, autoStartScheduleFilter);

        getAllHisyory();

        setTabs();
        // Index 2 is the third tab added in setTabs(), the car keys tab, so the screen opens on
        // it.
        activity.getTabHost().setCurrentTab(2);
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

            @Override
            public void onTabChanged(String tabId) {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hides the soft keyboard on every tab switch so it does not stay open over the
                // new tab.
                imm.hideSoftInputFromWindow(tabHost.getApplicationWindowToken(), 0);
            }
        });
    }

    public void addHandlers() {
        activity.findViewById(R.id.refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps on refresh are ignored while a load is running.
                if (!loading) {
                    update();
                }
            }
        });
    }

    public void update() {
        // startLoading() does nothing when already loading, but the service request below is still
        // sent.
        startLoading();

        Intent downloadDataIntent = new Intent(activity, TrinketStateService.class);
        downloadDataIntent.putExtra("INTENT_TYPE", "INTENT_TYPE_DATAREQUEST");
        downloadDataIntent.putExtra("TRINKET_CMD_TYPE", DataProvider.TrinketCommandType.TRINKET_CMD_DATA_TRINKETS.toString());
        downloadDataIntent.putExtra("NEED_UPDATE_EXTRA", true);

        activity.startService(downloadDataIntent);
    }

    private void setTabs() {
        tabHost = activity.getTabHost();

        // The order of these calls sets the tab indexes that setCurrentTab(2) in init() depends
        // on.
        addTab(activity.getString(R.string.my_cars), R.drawable.car_selector, TabGroupCarListScreen.class, false);
        addTab(activity.getString(R.string.history), R.drawable.clock_selector, TabGroupHistoryScreen.class, false);
        addTab(activity.getString(R.string.refresh), R.drawable.update_selector, TabGroupCarKeysScreen.class, true);
        addTab(activity.getString(R.string.contacts), R.drawable.contacts_selector, TabGroupContactScreen.class, false);
        addTab(activity.getString(R.string.settings), R.drawable.settings_selector, TabGroupSettingsScreen.class, false);
    }

    private void addTab(String name, int drawableId, Class<?> clazz, boolean isCentral) {
        // The tab tag is built from the localized title, e.g. "tab" plus the text of
        // R.string.history.
        TabHost.TabSpec spec = tabHost.newTabSpec("tab" + name);
        View tabIndicator = LayoutInflater.from(activity).inflate(R.layout.tab_indicator, activity.getTabWidget(), false);
        // Only the central tab gets the distinct background; the car keys tab's indicator is also
        // disabled below.
        if (isCentral) {
            tabIndicator.setBackgroundResource(R.drawable.main_tab_central_indicator_bg);
        }

        Intent intent = new Intent(activity, clazz);
        // Each tab group activity gets its tab title in the "name" extra.
        intent.putExtra("name", name);
        TextView title = (TextView) tabIndicator.findViewById(R.id.title);
        title.setText(name);
        ImageView icon = (ImageView) tabIndicator.findViewById(R.id.icon);
        icon.setImageResource(drawableId);
        spec.setContent(intent);
        if (clazz == TabGroupCarKeysScreen.class) {
            tabIndicator.setEnabled(false);
        }
        spec.setIndicator(tabIndicator);
        tabHost.addTab(spec);
    }

    /**
     * Clears the flag, puts back the static icon and stops the rotation started by startLoading().
     * Callers on other threads post it to the UI thread.
     */
    public void stopLoading() {
        loading = false;
        ImageView refreshView = (ImageView) activity.findViewById(R.id.refresh).findViewById(R.id.icon);
        refreshView.setImageResource(R.drawable.update_selector);
        refreshView.clearAnimation();
        Utils.isNetworkConnection(activity);
    }

    public void startLoading() {
        // The guard keeps a running rotation from being restarted by a second call.
        if (!loading) {
            loading = true;
            ImageView refreshView = (ImageView) activity.findViewById(R.id.refresh).findViewById(R.id.icon);
            refreshView.setImageResource(R.drawable.update_active);
            Animation rotation = AnimationUtils.loadAnimation(activity, R.anim.rotate);
            refreshView.startAnimation(rotation);
        }
    }

    public static ArrayList<HistoryItem> getHistory() {
        return history;
    }

    public static void setHistory(ArrayList<HistoryItem> history) {
        MainTabScreenController.history = history;
    }

    public static ArrayList<OfficeItem> getContacts() {
        return contacts;
    }

    public static void setContacts(ArrayList<OfficeItem> contacts) {
        MainTabScreenController.contacts = contacts;
    }

    /**
     * One queued status message, carrying the Runnable that shows it and the TimerTask that hides
     * it and moves the queue on.
     */
    class StatusTask {

        /**
         * How long the status stays on screen, in milliseconds, before its hide task runs; 5000
         * means 5 seconds.
         */
        private int timerDelay = 5000;
        private HistoryItem historyItem;
        private long trinketID;
        private String message;
        private boolean isCommand;
        private TimerTask hideTask;
        private Runnable showAction;

        public StatusTask(int trinketID, HistoryItem historyItem, TimerTask hideTask,
                          Runnable showAction, String message, boolean isCommand) {
            this.trinketID = trinketID;
            this.historyItem = historyItem;
            this.hideTask = hideTask;
            this.showAction = showAction;
            this.isCommand = isCommand;
            this.message = message;
        }

        /**
         * Reads trinket id, history item, command flag and text from the status intent. It picks
         * the loading, failed or success display by matching STATUS_FOR_COMMAND against the
         * TitleStatus names.
         */
        public StatusTask(final Intent statusIntent) {
            this.trinketID = statusIntent.getLongExtra("TRINKET_ID", -1);
            this.historyItem = statusIntent.getParcelableExtra("HISTORY_ITEM");

            isCommand = statusIntent.getBooleanExtra("IS_STATUS_FOR_COMMAND", false);
            message = statusIntent.getStringExtra("STATUS_TEXT");
            String statusType = statusIntent.getStringExtra("STATUS_FOR_COMMAND");
            if (statusType.equals(TitleManager.TitleStatus.TitleStatusLoading.toString())) {
                showAction = new Runnable() {

                    @Override
                    public void run() {
                        modifyMessage();
                        TitleManager.showLoading(activity, message, statusIntent.getLongExtra("HISTORY_ID", -1), isCommand);
                    }
                };
            } else if (statusType.equals(TitleManager.TitleStatus.TitleStatusFailed.toString())) {
                showAction = new Runnable() {

                    @Override
                    public void run() {
                        modifyMessage();
                        TitleManager.showError(activity, "", message,
                                statusIntent.getLongExtra("HISTORY_ID", -1), isCommand);
                    }
                };
            } else if (statusType.equals(TitleManager.TitleStatus.TitleStatusSuccesed.toString())) {
                showAction = new Runnable() {

                    @Override
                    public void run() {
                        modifyMessage();
                        TitleManager.showOk(activity, message,
                                statusIntent.getLongExtra("HISTORY_ID", -1), isCommand);
                    }
                };
            }
            // Hides the current status and shows the next queued one, if any
            hideTask = new TimerTask() {

                @Override
                public void run() {
                    synchronized (listOfStatuses) {
                        // Removes the head, which is this task's own status, while holding the
                        // queue lock so the receiver cannot append at the same moment.
                        listOfStatuses.remove(0);
                        activity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                TitleManager.hideLoadingImmediately(activity);
                            }
                        });
                        if (listOfStatuses.size() > 0) {
                            StatusTask nextStatus = listOfStatuses.get(0);
                            activity.runOnUiThread(nextStatus.getShowAction());
                            // The next hide task goes on the same timer, so queued statuses appear
                            // one after another, each for its own delay.
                            statusTimer.schedule(nextStatus.getHideTask(), nextStatus.getTimerDelay());
                        }
                    }
                }
            };
        }

        /**
         * For command statuses about a trinket other than the one currently viewed, adds the
         * trinket's name in front of the message. The name comes from preferences, then the loaded
         * state, then "". For example, trinket 42 named "Car" with message "Done" becomes
         * "Car:Done".
         */
        private void modifyMessage() {
            if (isCommand) {
                int currentStateIndex = currentTrinketState();
                if (StatesInstance.getInstance().getStates() != null &&
                        StatesInstance.getInstance().getStates().size() > currentStateIndex) {
                    long currentStateID = StatesInstance.getInstance().getStates().get(currentStateIndex).getId();
                    if (currentStateID != trinketID) {
                        PreferencesService prefHelper = DataProvider.getInstance().getPreferenceHelper(activity);
                        String name = prefHelper.getTrinketName(trinketID);
                        if (name == null || name.length() == 0) {
                            TrinketState state = stateById(trinketID);
                            if (state != null) {
                                name = state.getName();
                            }
                        }
                        if (name == null) {
                            name = "";
                        }
                        message = name + ":" + message;
                    }
                }
            }
        }

        public int getTimerDelay() {
            return timerDelay;
        }

        public void setTimerDelay(int timerDelay) {
            this.timerDelay = timerDelay;
        }

        public HistoryItem getHistoryItem() {
            return historyItem;
        }

        public void setHistoryItem(HistoryItem historyItem) {
            this.historyItem = historyItem;
        }

        public long getTrinketID() {
            return trinketID;
        }

        public void setTrinketID(long trinketID) {
            this.trinketID = trinketID;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public boolean isCommand() {
            return isCommand;
        }

        public void setIsCommand(boolean isCommand) {
            this.isCommand = isCommand;
        }

        public TimerTask getHideTask() {
            return hideTask;
        }

        public void setHideTask(TimerTask hideTask) {
            this.hideTask = hideTask;
        }

        public Runnable getShowAction() {
            return showAction;
        }

        public void setShowAction(Runnable showAction) {
            this.showAction = showAction;
        }
    }
}
