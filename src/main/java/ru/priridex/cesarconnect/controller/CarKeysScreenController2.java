/*
 * Shows one pager page per trinket state, keeps the pager, title manager and page indicator on the
 * same index, and remembers the last viewed page per login in preferences. The state list is a
 * static field shared with StatesInstance; three broadcast receivers replace it, patch single
 * entries by id, or reload one page's skin, always touching views on the UI thread. onCreate must
 * run first: it builds the filters, registers the receivers and finds the pager that onResume,
 * onPause and update dereference. onDestroy unregisters the receivers.
 */
package ru.priridex.cesarconnect.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.ArrayList;

import ru.priridex.cesarconnect.R;
import ru.priridex.cesarconnect.StatesInstance;
import ru.priridex.cesarconnect.data.adapter.KeysAdapter3;
import ru.priridex.cesarconnect.data.dataprovider.DataProvider;
import ru.priridex.cesarconnect.data.dataprovider.service.PreferencesService;
import ru.priridex.cesarconnect.model.TrinketMaket.Command.TrinketState;
import ru.priridex.cesarconnect.view.activity.CarKeysScreen;
import ru.priridex.cesarconnect.view.custom.viewpaper.CircleTitlePageIndicator;
import ru.priridex.cesarconnect.view.custom.viewpaper.ITitlePagerManager;
import ru.priridex.cesarconnect.view.custom.viewpaper.TitlePaperManagerImpl;

public class CarKeysScreenController2 {

    private CarKeysScreen activity;
    /**
     * Assigned in createTrinketsList, so every method that uses it needs onCreate to have run
     * first.
     */
    private ViewPager pager;
    private ITitlePagerManager titlePagerManager;
    private CircleTitlePageIndicator titleIndicator;

    /**
     * One list for all instances, taken from StatesInstance when the class loads; the receivers
     * replace or edit it in place and write it back to StatesInstance.
     */
    private static ArrayList<TrinketState> states = StatesInstance.getInstance().getStates();

    public CarKeysScreenController2(CarKeysScreen activity) {
        this.activity = activity;
    }

    /**
     * Replaces the whole list with the broadcast's list and rebuilds the title manager from it;
     * the pager itself is rebuilt only for non-local broadcasts.
     */
    private BroadcastReceiver statesAllReciever = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            states = intent.getParcelableArrayListExtra("TRINKETS_EXTRA");
            StatesInstance.getInstance().setStates(states);
            titlePagerManager = new TitlePaperManagerImpl(activity.getParent().getParent(), activity, states);
            // The indicator exists only after createTrinketsList, so an earlier broadcast updates
            // the list and titles alone.
            if (titleIndicator != null) {
                titleIndicator.setTitleManger(titlePagerManager);
                titleIndicator.setCarController(CarKeysScreenController2.this);
            }

            // A missing extra counts as local, so only a broadcast that sets the flag to false
            // reaches updateTrinkets.
            boolean isLocal = intent.getBooleanExtra("TRINKETS_IS_LOCAL_EXTRA", true);
            if (isLocal) return;

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateTrinkets();
                }
            });
        }

    };

    /**
     * Swaps in the updated state of the one trinket that has the same id, then lets the adapter
     * update its page from the same intent.
     */
    private BroadcastReceiver statusMessageReciever = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, final Intent intent) {
            if (intent.getAction() == null) {

            }

            final TrinketState newState = intent.getParcelableExtra("TRINKET_ITEM");
            if (newState != null && states != null) {
                for (int i = 0; i < states.size(); i++) {
                    final TrinketState oldState = states.get(i);
                    // Ids are compared with ==, and only the first match is replaced.
                    if (oldState.getId() == newState.getId()) {
                        states.set(i, newState);
                        StatesInstance.getInstance().setStates(states);
                        break;
                    }
                }
            }

            // The adapter call runs even when no id matched, and it assumes the adapter is the
            // KeysAdapter3 this controller installs.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (pager != null) {
                        ((KeysAdapter3) pager.getAdapter()).updateStateByStatusIntent(intent);
                    }
                }
            });

        }
    };

    /**
     * Reloads one page with a new skin after a skin-change broadcast, on the UI thread.
     */
    private BroadcastReceiver skinChangedReciever = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            final Intent i = intent;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String skinName = i.getStringExtra(SkinSelectionScreenController.SKIN_NAME);
                    // -1 is used when the extra is absent.
                    int indexOfTrinket = i.getIntExtra(SkinSelectionScreenController.INDEX_OF_TRINKET, -1);
                    // A reload happens only when some element's indexOf equals the index. For
                    // example, with three states, index 2 reloads the third page, while -1 or 3
                    // reloads nothing.
                    for (TrinketState st : states) {
                        if (states.indexOf(st) == indexOfTrinket) {
                            if (skinName != null && pager!=null) {
                                ((KeysAdapter3) pager.getAdapter()).reloadTrinket(indexOfTrinket, skinName);
                            }
                            break;
                        }
                    }
                }
            });

        }
    };

    private IntentFilter statesAllFilter;
    private IntentFilter statusMessageFilter;
    private IntentFilter skinChangedFilter;

    /**
     * Each action is the package name, a colon and a suffix, so a broadcast must carry the same
     * prefixed string to reach these receivers.
     */
    private void initIntentFilters() {
        String packageName = activity.getApplicationContext().getPackageName();
        statesAllFilter = new IntentFilter(packageName + ":dataprovider.getobjects");
        statusMessageFilter = new IntentFilter(packageName + ":view.SHOW_STATUS_VIEW");
        skinChangedFilter = new IntentFilter(packageName + ":" + SkinSelectionScreenController.SKIN_CHANGED_INTENT);
    }

    /**
     * Paired with unregisterRecievers in onDestroy. Android throws IllegalArgumentException when a
     * receiver that was never registered is unregistered.
     */
    private void registerRecievers() {
        if (activity != null) {
            activity.registerReceiver(statesAllReciever, statesAllFilter);
            activity.registerReceiver(statusMessageReciever, statusMessageFilter);
            activity.registerReceiver(skinChangedReciever, skinChangedFilter);
        }
    }

    private void unregisterRecievers() {
        if (activity != null) {
            activity.unregisterReceiver(statesAllReciever);
            activity.unregisterReceiver(statusMessageReciever);
            activity.unregisterReceiver(skinChangedReciever);
        }
    }

    /**
     * The filters must exist before registration. createTrinketsList sets the pager and indicator
     * fields that the other lifecycle methods use.
     */
    public void onCreate() {
        initIntentFilters();
        registerRecievers();
        createTrinketsList();
    }

    /**
     * A new adapter on each resume picks up changes made to the shared list while paused, then
     * reselects the stored page.
     */
    public void onResume() {
        pager.setAdapter(new KeysAdapter3(activity, states));
        setCurrentKey(pager);
    }

    /**
     * Saved under the same key the states broadcast uses for its list.
     */
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelableArrayList("TRINKETS_EXTRA", states);
    }

    /**
     * Replaces the shared list with the saved one, then onResume rebuilds the pager from it.
     */
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        states = savedInstanceState.getParcelableArrayList("TRINKETS_EXTRA");
        onResume();
    }

    public void onPause() {

        // Skipped when there are no pages, so an empty pager's index 0 does not overwrite the
        // stored page.
        if (pager.getAdapter().getCount() > 0) {
            PreferencesService prefHelper = DataProvider.getInstance().getPreferenceHelper(activity);
            prefHelper.setLastViewedCarKey(prefHelper.getCredential().getLogin(), pager.getCurrentItem());
        }

    }

    public void onFinish() {
    }

    public void onDestroy() {
        unregisterRecievers();
    }

    private void createTrinketsList() {
        pager = (ViewPager) activity.findViewById(R.id.view_pager);
        // Keeps up to five pages on each side of the current one built.
        pager.setOffscreenPageLimit(5);

        titleIndicator = (CircleTitlePageIndicator) activity.findViewById(R.id.page_indicator);
        titleIndicator.setCarController(this);
        titlePagerManager = new TitlePaperManagerImpl(activity.getParent().getParent(), activity, states);
        // The indicator is hidden for zero or one trinket. A null list leaves it as it is.
        if (states != null && states.size() <= 1)
            activity.findViewById(R.id.page_indicator).setVisibility(View.GONE);

        // The adapter is set before the indicator is attached, so the indicator sees the pages.
        pager.setAdapter(new KeysAdapter3(activity, states));
        titleIndicator.setViewPager(pager);
        titleIndicator.setTitleManger(titlePagerManager);

        setCurrentKey(pager);
    }

    /**
     * Used for non-local state broadcasts: rebuilds the pager from the new list and restores the
     * stored page.
     */
    private void updateTrinkets() {

        if (states != null && states.size() <= 1)
            activity.findViewById(R.id.page_indicator).setVisibility(View.GONE);

        pager.setAdapter(new KeysAdapter3(activity, states));
        setCurrentKey(pager);

    }

    private void setCurrentKey(ViewPager pager) {
        // Does nothing while the activity is not active or the list is null.
        if (activity.isActive() && states != null) {
            PreferencesService prefHelper = DataProvider.getInstance().getPreferenceHelper(activity);
            int current = prefHelper.getLastViewedCarKey(prefHelper.getCredential().getLogin());
            // Clamps a stale index. For example, stored page 4 with three states becomes 2.
            if (current >= states.size()) {
                current = states.size() - 1;
            }
            pager.setCurrentItem(current);
            // The title manager and indicator are moved to the same index as the pager so the
            // three stay in step.
            titlePagerManager.setTitle(current, activity);
            titleIndicator.setCurrentItem(current);
            titleIndicator.setCarController(this);
        }
    }

    /**
     * Stores the page now shown, then setCurrentKey reads it back. For example, if the user is on
     * page 2, the title and indicator are set to 2 as well.
     */
    public void update() {
        if (activity.isActive()) {
            PreferencesService prefHelper = DataProvider.getInstance().getPreferenceHelper(activity);
            prefHelper.setLastViewedCarKey(prefHelper.getCredential().getLogin(), pager.getCurrentItem());
            setCurrentKey(pager);
        }
    }
    /**
     * Assumes the pager's adapter is the KeysAdapter3 set by this controller.
     */
    public void unTapButtons(){
        ((KeysAdapter3)this.pager.getAdapter()).untapButtons();
    }
    // GETTERS AND SETTERS

    public CarKeysScreen getActivity() {
        return activity;
    }

    public void setActivity(CarKeysScreen activity) {
        this.activity = activity;
    }

    public ViewPager getPager() {
        return pager;
    }

    public void setPager(ViewPager pager) {
        this.pager = pager;
    }

    public ITitlePagerManager getTitlePagerManager() {
        return titlePagerManager;
    }

    public void setTitlePagerManager(ITitlePagerManager titlePagerManager) {
        this.titlePagerManager = titlePagerManager;
    }

    public CircleTitlePageIndicator getTitleIndicator() {
        return titleIndicator;
    }

    public void setTitleIndicator(CircleTitlePageIndicator titleIndicator) {
        this.titleIndicator = titleIndicator;
    }

    /**
     * Static, so this returns the list shared with every instance and with the receivers.
     */
    public static ArrayList<TrinketState> getStates() {
        return states;
    }

    public static void setStates(ArrayList<TrinketState> states) {
        CarKeysScreenController2.states = states;
    }

    public BroadcastReceiver getStatesAllReciever() {
        return statesAllReciever;
    }

    /**
     * onDestroy unregisters whatever object this field holds at that time.
     */
    public void setStatesAllReciever(BroadcastReceiver statesAllReciever) {
        this.statesAllReciever = statesAllReciever;
    }

    public IntentFilter getStatesAllFilter() {
        return statesAllFilter;
    }

    public void setStatesAllFilter(IntentFilter statesAllFilter) {
        this.statesAllFilter = statesAllFilter;
    }

    public BroadcastReceiver getStatusMessageReciever() {
        return statusMessageReciever;
    }

    public void setStatusMessageReciever(BroadcastReceiver statusMessageReciever) {
        this.statusMessageReciever = statusMessageReciever;
    }

    public IntentFilter getStatusMessageFilter() {
        return statusMessageFilter;
    }

    public void setStatusMessageFilter(IntentFilter statusMessageFilter) {
        this.statusMessageFilter = statusMessageFilter;
    }

    public BroadcastReceiver getSkinChangedReciever() {
        return skinChangedReciever;
    }

    public void setSkinChangedReciever(BroadcastReceiver skinChangedReciever) {
        this.skinChangedReciever = skinChangedReciever;
    }

    public IntentFilter getSkinChangedFilter() {
        return skinChangedFilter;
    }

    public void setSkinChangedFilter(IntentFilter skinChangedFilter) {
        this.skinChangedFilter = skinChangedFilter;
    }
}
