/*
 * Builds a table with one row per trinket, showing its stored custom name, a description line and
 * a mark on the last viewed car. Tapping a row stores it as the last viewed car, finishes the
 * activity and sends the tab group back to its first activity. A long press, or a leftward fling,
 * opens the edit screen for that trinket. initTableView registers a receiver that replaces the
 * list and rebuilds the rows for non-local broadcasts; onDestroy unregisters it, so initTableView
 * must have registered it first.
 */
package ru.priridex.cesarconnect.controller;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.dina.ui.model.ViewItem;

import java.util.List;

import ru.priridex.cesarconnect.R;
import ru.priridex.cesarconnect.StatesInstance;
import ru.priridex.cesarconnect.data.dataprovider.DataProvider;
import ru.priridex.cesarconnect.data.dataprovider.service.PreferencesService;
import ru.priridex.cesarconnect.model.TrinketMaket.Command.TrinketState;
import ru.priridex.cesarconnect.view.TitleManager;
import ru.priridex.cesarconnect.view.activity.CarEditScreen;
import ru.priridex.cesarconnect.view.activity.CarsListScreen;
import ru.priridex.cesarconnect.view.activity.TabGroupActivity;
import ru.priridex.cesarconnect.view.widget.BetterUITableView;

public class CarsListScreenController {

    private CarsListScreen activity;
    private BetterUITableView tableView;
    /**
     * Row index drawn with the selected mark. It stays 0, the field default, when no credential is
     * stored.
     */
    private int selectedCar;
    /**
     * This controller's own reference, taken from StatesInstance at construction. The receiver
     * replaces it without writing back.
     */
    private List<TrinketState> states = StatesInstance.getInstance().getStates();
    /**
     * Set only in initTableView, and read by populateList and update.
     */
    PreferencesService preferenceService;

    public CarsListScreenController(CarsListScreen activity) {
        this.activity = activity;
    }

    /*
     *
     * BROADCAST RECEIVERS AND INTENT FILTERS DECLARATIONS
     */

    private BroadcastReceiver statesAllReciever = new BroadcastReceiver() {
        // Same contract as on the keys screen: the list is always replaced, but only a broadcast
        // whose local flag is false rebuilds the rows.
        @Override
        public void onReceive(Context context, Intent intent) {

            states = intent.getParcelableArrayListExtra("TRINKETS_EXTRA");

            boolean isLocal = intent.getBooleanExtra("TRINKETS_IS_LOCAL_EXTRA", true);
            if (isLocal) return;

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    update();
                }
            });

        }
    };

    private IntentFilter statesAllFilter;

    public void onDestroy() {
        activity.unregisterReceiver(statesAllReciever);
    }


    public void initTitle() {
        TitleManager.showText(activity.getParent().getParent(), R.string.my_cars);
    }

    /*
     * TABLE VIEW BUILDING SECTION
     */
    public void initTableView() {
        // The whole setup is skipped while the activity is not active, which leaves the receiver
        // unregistered and the table unset.
        if (activity.isActive()) {
            preferenceService = DataProvider.getInstance().getPreferenceHelper(activity);
            if (preferenceService.getCredential() != null) {
                selectedCar = preferenceService.getLastViewedCarKey(preferenceService.getCredential().getLogin());
            }

            String packageName = activity.getApplicationContext().getPackageName();
            statesAllFilter = new IntentFilter(packageName + ":dataprovider.getobjects");
            activity.registerReceiver(statesAllReciever, statesAllFilter);
            // The layout must be set before the table can be found in it.
            activity.setContentView(R.layout.uitableview_activity);

            tableView = (BetterUITableView) activity.findViewById(R.id.tableView);
            // to allow us update the TableView we need to clear before populate it
            tableView.clear();
            populateList();
            tableView.commit();
        }
    }

    /*
     * POPULATE THE LIST
     */
    private void populateList() {
        // A null or empty list adds no rows.
        if (activity.isActive() && states != null && states.size() != 0) {
            for (int i = 0; i < states.size(); i++) {

                RelativeLayout view = (RelativeLayout) ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.crs_item, null);
                TrinketState st = states.get(i);

                //проверим имеется ли кастомное имя для трикета
                String customName = preferenceService.getTrinketName(st.getId());
                // When no custom name is stored, the trinket's own name is shown and saved as its
                // custom name, so later passes find a non-empty name.
                if (customName == null || customName.length() == 0) {
                    ((TextView) view.findViewById(R.id.title)).setText(st.getName());
                    preferenceService.setTrinketName(st.getId(), st.getName());
                }else{
                    ((TextView) view.findViewById(R.id.title)).setText(customName);
                }

                // The plate is shown only when the stored name differs from the trinket's name.
                // For example, "My car" against "X" gives "mark model, plate, pin". On a first
                // run, when no name was stored yet, the plate is left out.
                if (customName != null && !customName.equals(st.getName())) {
                    ((TextView) view.findViewById(R.id.description)).setText(st.getMark() + " " + st.getModel() + ", " +
                                                                             st.getPlate() + ", "+ st.getPin());
                } else {
                    ((TextView) view.findViewById(R.id.description)).setText(st.getMark() + " " + st.getModel() + ", " +st.getPin());
                }

                if (selectedCar == i) {
                    ((ImageView) view.findViewById(R.id.selector)).setImageResource(R.drawable.car_selected);
                }

                // A final copy so the listeners below keep this row's index.
                final int index = i;
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        selectedCar = index;
                        PreferencesService prefHelper = DataProvider.getInstance().getPreferenceHelper(activity);
                        prefHelper.setLastViewedCarKey(prefHelper.getCredential().getLogin(), index);
                        TabActivity tabActivity = (TabActivity) activity.getParent().getParent();
                        // The tab activity is read before finish, and then its current tab group
                        // is sent to its first activity.
                        activity.finish();
                        ((TabGroupActivity) tabActivity.getCurrentActivity()).goToFirstOne();
                    }
                });
                view.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        startEditActivity(index);
                        return true;
                    }
                });
                view.setOnTouchListener(new View.OnTouchListener() {

                    GestureDetector detector = new GestureDetector(activity, new GestureDetector.SimpleOnGestureListener() {
                        public boolean onFling(MotionEvent event1, MotionEvent event2,
                                               float velocityX, float velocityY) {
                            int moveDelta = (int) (event2.getX() - event1.getX());
                            // A fling counts only if it moves more than 40 pixels and is more
                            // horizontal than vertical. For example, a delta of -60 with
                            // velocities (-900, 200) qualifies.
                            if (Math.abs(moveDelta) > 40 &&
                                    Math.abs(velocityX) > Math.abs(velocityY)) {
                                // Only a leftward fling (velocityX not positive) opens the editor.
                                // A rightward one is still consumed.
                                if (!(velocityX > 0)) {
                                    startEditActivity(index);
                                }
                                return true;
                            }
                            return false;
                        }
                    });

                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        // Events the detector does not consume pass on to the view's click and
                        // long-click listeners.
                        return this.detector.onTouchEvent(motionEvent);
                    }
                });


                ViewItem item = new ViewItem(view);
                tableView.addViewItem(item);
            }

        }
    }

    /**
     * Re-reads the stored selection and rebuilds every row. It needs preferenceService and
     * tableView from initTableView.
     */
    public void update() {
        if (activity.isActive()) {
            if (preferenceService.getCredential() != null) {
                selectedCar = preferenceService.getLastViewedCarKey(preferenceService.getCredential().getLogin());
            }

            tableView.clear();
            populateList();
            tableView.commit();
        }
    }

    private void startEditActivity(int index) {
        if (activity.isActive()) {
            Intent intent = new Intent(activity.getParent(), CarEditScreen.class);
            // The editor receives the trinket id, not the row index, and is started as a child of
            // the tab group.
            intent.putExtra("id", states.get(index).getId());
            ((TabGroupActivity) activity.getParent()).startChildActivity("CarEditScreen", intent);
        }
    }

    /**
     * Reports a fling when the finger moves more than 10 pixels to the right with a horizontal
     * speed above 20.
     */
    class EditGestureDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return (e2.getX() - e1.getX()) > 10 && Math.abs(velocityX) > 20;
        }
    }
}
