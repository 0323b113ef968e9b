/*
 * Sends a broadcast with a fixed action string while holding the class lock, and always returns
 * true.
 */
package ru.priridex.cesarconnect.view;

import android.content.Context;
import android.content.Intent;

public class Updater {
    public static boolean update(Context cx) {
        synchronized (Updater.class) {
            Intent intent = new Intent("ru.priridex.cesarconnect.subaruconnect.controller.MainTabScreenController.startLoading");
            cx.sendBroadcast(intent);
            return true;
        }
    }
}
