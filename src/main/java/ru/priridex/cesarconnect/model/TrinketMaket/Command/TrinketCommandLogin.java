/*
 * Logs in with a Credential, or reports the stored one, and broadcasts the outcome to the login
 * screen. With needUpdate true, sendStartIntent checks connectivity and proccesCommand calls the
 * remote login. proccesToLocalStorage saves the credential and fetches the phone after a
 * successful login, and sendResultIntent broadcasts the LoginStatus with the operation id. With
 * needUpdate false, sendStartIntent returns false and sendResultIntent broadcasts the credential
 * read from preferences. It keeps its own preferService and op_result rather than using a history
 * base class.
 */
package ru.priridex.cesarconnect.model.TrinketMaket.Command;

import android.content.Context;
import android.content.Intent;

import ru.priridex.cesarconnect.data.dataprovider.DataProvider;
import ru.priridex.cesarconnect.data.dataprovider.service.PreferencesService;
import ru.priridex.cesarconnect.data.dataprovider.service.RemoteService;
import ru.priridex.cesarconnect.model.request.Credential;
import ru.priridex.cesarconnect.model.response.LoginStatus;
import ru.priridex.cesarconnect.utils.Utils;

//It is not Identic with other commands (This class have no setHistoryStateToSuccess()).
public class TrinketCommandLogin implements TrinketCommand{

    /**
     * Created lazily by setupLocalService on first use.
     */
    private PreferencesService preferService;
    private Credential credential = null;
    private LoginStatus op_result = null;
    //true - log in and report the result, false - only report the saved credential.
    private boolean needUpdate = false;
    /**
     * Returned unchanged as UUID_EXTRA in the login result broadcast.
     */
    private String operationIdentifier = null;
    
    public TrinketCommandLogin(Credential userInfo, boolean update, String idOfOperation) {
        credential = userInfo;
        needUpdate = update;
        operationIdentifier = idOfOperation;
    }
    
    protected void setupLocalService(Context context) {
        if (preferService == null) {
            preferService = DataProvider.getInstance().getPreferenceHelper(context);
        }
    }

    @Override
    public void proccesCommand(Context context) {
        
        // A null credential leaves op_result null, so nothing is saved and the result broadcast
        // carries no LOGIN_RESULT_EXTRA.
        if (credential != null) {
            RemoteService remoteService = DataProvider.getInstance().getRemoteService();
            op_result = remoteService.login(credential);
        }
    }

    @Override
    public void proccesHistory(Context context) {
    }

    @Override
    public void proccesToLocalStorage(Context context) {
        
        // Runs only after a successful login. The phone command then runs its command and storage
        // steps directly on the calling thread.
        if (op_result != null && op_result.isLoginOk()) {
            setupLocalService(context);
            preferService.saveCredential(credential);
        
            TrinketCommandGetPhone cmdTask = new TrinketCommandGetPhone(true);
            cmdTask.proccesCommand(context);
            cmdTask.proccesToLocalStorage(context);
        }
    }

    @Override
    public boolean sendStartIntent(Context context) {
        
        if (!needUpdate) {
            return false;
        }

        Boolean isInternetConnectionOn = Utils.isNetworkConnection(context);

        // When offline, the login action is broadcast without any extras and without a package
        // restriction, and false is returned.
        if (!isInternetConnectionOn) {
            Intent returnIntent = new Intent("ru.priridex.cesarconnect.subaruconnect.LoginScreen.login");
            context.sendBroadcast(returnIntent);
        }
        
        return isInternetConnectionOn;
    }

    @Override
    public boolean sendResultIntent(Context context) {
        
        if (!needUpdate) {
            //report the credential saved in preferences
            setupLocalService(context);
            // Replaces the credential field with the stored one. When nothing is stored, the
            // broadcast goes out without CREDENTIAL_EXTRA.
            credential = preferService.getCredential();

            Intent returnIntent = new Intent("ru.priridex.cesarconnect.subaruconnect.LoginScreen.credential");
            returnIntent.setPackage(context.getPackageName());

            if (credential != null)
                returnIntent.putExtra("CREDENTIAL_EXTRA", credential);
            context.sendBroadcast(returnIntent);
        } else {

            Intent returnIntent = new Intent("ru.priridex.cesarconnect.subaruconnect.LoginScreen.login");
            returnIntent.setPackage(context.getPackageName());
            if (op_result != null)
                returnIntent.putExtra("LOGIN_RESULT_EXTRA", op_result);
            returnIntent.putExtra("UUID_EXTRA", operationIdentifier);
            context.sendBroadcast(returnIntent);
        }
        // Both branches return false.
        return false;
    }

    @Override
    public String statusTextForIntent(Context context) {
        return null;
    }
}
