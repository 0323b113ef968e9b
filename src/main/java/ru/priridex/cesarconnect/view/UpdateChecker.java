/*
 * Decides when an activity's data should be refreshed: onStart skips the first call after
 * construction or after onReturnFromActivity and refreshes on each later call.
 */
package ru.priridex.cesarconnect.view;

import android.app.Activity;

import ru.priridex.cesarconnect.view.activity.MainTabScreen2;

public class UpdateChecker {
    private Activity activity;
    private boolean update;

    public UpdateChecker(Activity activity) {
        this.activity = activity;
    }

    public void onReturnFromActivity() {
        update = false;
    }
    
    public void onStart() {
        // Trace: new, then onStart sets update to true and skips; the next onStart calls
        // updateData, and update stays true after that.
        if (update) {
            updateData();
        } else {
            update = true;
        }
    }

    public void updateData(boolean hideStatus) {
        if (activity instanceof MainTabScreen2) {
        }
        Thread updateThread = new Thread(new Runnable() {
            @Override
            public void run() {
                
                
            }
        });

        updateThread.start();
    }

    public void updateData() {
        updateData(false);
    }

    /**
     * Passes hideStatus true, while updateData() passes false.
     */
    public void updateDataHidden() {
        updateData(true);
    }
  
}
