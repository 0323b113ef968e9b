/*
 * Hosts the main tab screen and keeps it behind login. onCreate finishes at once if the launching
 * intent carries an "exit" extra. Otherwise it builds the custom-title layout and creates a
 * MainTabScreenController. onResume sends the user to LoginScreen whenever isLogged is false or
 * the stored credential lacks a login or password. Lifecycle callbacks (resume, destroy, activity
 * result, state save and restore) are forwarded to the controller. A static sharedInstatnce holds
 * the running instance from onCreate until onDestroy, so other code can reach startLoading and
 * stopLoading.
 */
package ru.priridex.cesarconnect.view.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;

import java.security.MessageDigest;

import ru.priridex.cesarconnect.R;
import ru.priridex.cesarconnect.controller.MainTabScreenController;
import ru.priridex.cesarconnect.data.dataprovider.DataProvider;
import ru.priridex.cesarconnect.model.request.Credential;

public class MainTabScreen2 extends BaseTabActivity {

    /**
     * Broadcast action string; RemindPasswordScreen sends the same literal when Back is pressed.
     */
    public static final String FINISH_FILTER = "ru.priridex.cesarconnect.subaruconnect.view.activity.MainTabScreen.finish";

    /**
     * Set in onCreate and cleared in onDestroy; being static, only the latest created instance is
     * reachable, and a second onCreate overwrites the first.
     */
    private static MainTabScreen2 sharedInstatnce;

    /**
     * Becomes true when this activity is started with LOGIN_OK true or when setLogged(true) is
     * called; saved under "islogged" in onSaveInstanceState.
     */
    private boolean isLogged = false;

    private MainTabScreenController controller;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sharedInstatnce = this;

        // Computes a SHA digest of each signing certificate of the package and logs it in Base64
        // under the KeyHash tag; any exception is swallowed, so the screen still opens.
        try {
            PackageInfo info = getPackageManager().getPackageInfo("ru.priridex.cesarconnect",
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (Exception e) {
        }

        Intent intent = getIntent();
        // An "exit" extra closes the activity before any layout or controller is created, so
        // controller stays null and the null checks in the other callbacks are needed.
        if(intent.hasExtra("exit")) {
            finish();
        } else {
            // The custom title feature has to be requested before setContentView, and
            // setFeatureInt is called after it.
            requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

            setContentView(R.layout.main_tab_screen);
            getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
                    R.layout.main_menu_title);

            // Without LOGIN_OK true, the login screen is started, the current intent is marked
            // false and isLogged stays false, so onResume will also route to login.
            boolean isLogOk = intent.getBooleanExtra("LOGIN_OK", false);
            if (!isLogOk) {
                Intent i = new Intent(this, LoginScreen.class);
                i.putExtra("LOGIN_OK", true);
                intent.putExtra("LOGIN_OK", false);
                startActivity(i);
            } else {
                isLogged = true;
            }

            Log.v("MainTabScreenController", "on clreate");
            // The controller is built once per instance, and init runs before addHandlers.
            if(controller == null) {
                controller = new MainTabScreenController(this, savedInstanceState);
                controller.init();
                controller.addHandlers();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (controller != null) {
            controller.onResume();
        }

        Intent intent = getIntent();

        // Login is required when this instance never saw LOGIN_OK or the stored credential is
        // missing or has a null login or password; for example, a credential with a login but a
        // null password sends the user to LoginScreen.
        Credential cred = DataProvider.getInstance().getPreferenceHelper(getApplicationContext()).getCredential();
        if (!isLogged || (cred == null || cred.getLogin() == null || cred.getPassword() == null)) {
            Intent i = new Intent(this, LoginScreen.class);
            intent.putExtra("LOGIN_OK", true);
            i.putExtra("LOGIN_OK", true);
            // The activity's intent is replaced by the login intent, and the login screen is
            // started for a result only while LoginScreen.isCreated is false.
            setIntent(i);
            if (!LoginScreen.isCreated) {
                startActivityForResult(i, 0);
            }
        } else {
            if (isLogged) {
                // Sends a broadcast whose action asks for the loading animation to start.
                Intent startAnmation = new Intent("ru.priridex.cesarconnect.subaruconnect.controller.MainTabScreenController.startLoading");
                sendBroadcast(startAnmation);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.v("Destroy", "On_Destroy");
        if (controller != null) {
            controller.onDestroy();
            controller = null;
        }
        // Clearing the static reference stops getSharedInstatnce from returning this destroyed
        // activity.
        sharedInstatnce = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        if (controller != null) {
            controller.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * startLoading and stopLoading call the controller directly, so they need it to be non-null,
     * which holds only between a normal onCreate and onDestroy.
     */
    public void startLoading(){
        controller.startLoading();
    }

    public void stopLoading(){
        controller.stopLoading();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState){
        super.onSaveInstanceState(savedInstanceState);
        if (controller != null) {
        controller.onSaveInstanceState(savedInstanceState);
        }
        savedInstanceState.putBoolean("islogged", isLogged);
    }

    @Override
    public void onRestoreInstanceState( Bundle savedInstanceState){
        super.onRestoreInstanceState(savedInstanceState);
        controller.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back moves the whole task to the background instead of finishing, and the key is
        // reported as handled; other keys go to the superclass.
        boolean res = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            moveTaskToBack(true);
        } else {
            res = super.onKeyDown(keyCode, event);
        }
        return res;
    }

    public static MainTabScreen2 getSharedInstatnce() {
        return sharedInstatnce;
    }

    public static void setSharedInstatnce(MainTabScreen2 sharedInstatnce) {
        MainTabScreen2.sharedInstatnce = sharedInstatnce;
    }

    public boolean isLogged() {
        return isLogged;
    }

    /**
     * Lets other code mark the session as logged in, so onResume stops redirecting to the login
     * screen.
     */
    public void setLogged(boolean isLogged) {
        this.isLogged = isLogged;
    }

}
