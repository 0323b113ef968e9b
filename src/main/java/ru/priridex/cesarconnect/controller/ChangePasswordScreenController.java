/*
 * Checks the change-password form and, if it passes, sends a change-password command with the old
 * and new password to TrinketStateService, then finishes the screen without waiting for a result.
 * The checks run in a fixed order, and the first one that fails shows a single dialog and stops.
 * populateList must run first: it binds the three fields, chains their focus and attaches the
 * confirm listener.
 */
package ru.priridex.cesarconnect.controller;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import ru.priridex.cesarconnect.R;
import ru.priridex.cesarconnect.data.dataprovider.DataProvider;
import ru.priridex.cesarconnect.model.request.ChangePasswordInfo;
import ru.priridex.cesarconnect.model.request.Credential;
import ru.priridex.cesarconnect.service.TrinketStateService;
import ru.priridex.cesarconnect.view.DialogFactory;
import ru.priridex.cesarconnect.view.TitleManager;
import ru.priridex.cesarconnect.view.activity.ChangePasswordScreen;

public class ChangePasswordScreenController {

    private ChangePasswordScreen activity;

    /**
     * Re-read from preferences on each confirm tap, so the old-password check uses the stored
     * value at that moment.
     */
    private Credential credential;
    private EditText oldPassword;
    private EditText newPassword;
    private EditText checkNewPassword;

    public ChangePasswordScreenController(ChangePasswordScreen activity) {
        this.activity = activity;
    }

    public void initTitle() {
        TitleManager.showText(activity.getParent().getParent(), R.string.change_password);
    }

    /**
     * Only the old and new passwords are sent. The confirmation field is used just for the match
     * check.
     */
    private ChangePasswordInfo getPasswordInfo() {
        ChangePasswordInfo info = new ChangePasswordInfo();
        info.setOldPassword(oldPassword.getText().toString());
        info.setNewPassword(newPassword.getText().toString());
        return info;
    }

    View.OnClickListener changePassListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            credential = DataProvider.getInstance().getPreferenceHelper(activity).getCredential();
            // The order is: empty old password, empty new password, wrong old password, then
            // mismatched confirmation.
            if (oldPassword.getText().toString().length() == 0) {
                Dialog dialog = DialogFactory.getSimpleDialog(activity.getParent().getParent(), R.string.cps_empty_old_pass);
                if (!dialog.isShowing()) {
                    dialog.show();
                }
                //after show one error message - we terminate it
                return;

            }
            if (newPassword.getText().toString().length() == 0) {

                Dialog dialog = DialogFactory.getSimpleDialog(activity.getParent().getParent(), R.string.cps_empty_new_pass);

                if (!dialog.isShowing()) {
                    dialog.show();
                }
                return;
            }
            // When the stored password is empty, the comparison is skipped and any non-empty old
            // password passes.
            if (!credential.getPassword().equals("") && !credential.getPassword().equals(oldPassword.getText().toString())) {
                Dialog dialog = DialogFactory.getSimpleDialog(activity.getParent().getParent(), activity.getString(R.string.bad_old_password));
                if (!dialog.isShowing()) {
                    dialog.show();
                }
                return;
            }
            if (!newPassword.getText().toString().equals(checkNewPassword.getText().toString())) {
                Dialog dialog = DialogFactory.getSimpleDialog(activity.getParent().getParent(), R.string.cps_different_pass);
                if (!dialog.isShowing()) {
                    dialog.show();
                }
                return;
            }

            ChangePasswordInfo info = getPasswordInfo();
            Intent serviceIntent = new Intent(activity, TrinketStateService.class);

            // These extras tell the service to run the change-password command with the attached
            // info.
            serviceIntent.putExtra("INTENT_TYPE", "INTENT_TYPE_COMMAND");
            serviceIntent.putExtra("TRINKET_CMD_TYPE", DataProvider.TrinketCommandType.TRINKET_CMD_DATA_CHANGEPASSWORD.toString());
            serviceIntent.putExtra("CHANGE_PASSWORD_INFO_EXTRA", info);
            activity.startService(serviceIntent);

            activity.finish();
        }
    };

    public void populateList() {

        // Does nothing while the activity is not active, leaving the fields unset and the button
        // without a listener.
        if (activity.isActive()) {
            oldPassword = (EditText) activity.findViewById(R.id.cps_old_pass_edit);
            newPassword = (EditText) activity.findViewById(R.id.cps_new_pass_edit);
            checkNewPassword = (EditText) activity.findViewById(R.id.cps_new_pass_check_edit);

            // The next-focus order is old, new, confirmation, then the confirm button.
            oldPassword.setNextFocusDownId(newPassword.getId());
            newPassword.setNextFocusDownId(checkNewPassword.getId());
            checkNewPassword.setNextFocusDownId(R.id.cps_confirm);

            credential = DataProvider.getInstance().getPreferenceHelper(activity).getCredential();
            activity.findViewById(R.id.cps_confirm).setOnClickListener(changePassListener);
        }
    }
}
