/*
 * Runs the password reminder screen. populateList() builds login, e-mail and phone rows into the
 * activity's table, and the last row carries the send button. The send listener checks the fields
 * and calls the remote service on a new thread; the result goes back as a message code to the
 * handler, which hides the loading title and shows the outcome. populateList() must run before any
 * send, since getUserInfo() reads the EditText fields it assigns.
 */
package ru.priridex.cesarconnect.controller;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.dina.ui.model.ViewItem;

import ru.priridex.cesarconnect.R;
import ru.priridex.cesarconnect.data.dataprovider.DataProvider;
import ru.priridex.cesarconnect.model.request.UserInfo;
import ru.priridex.cesarconnect.model.response.OperationResult;
import ru.priridex.cesarconnect.view.DialogFactory;
import ru.priridex.cesarconnect.view.TitleManager;
import ru.priridex.cesarconnect.view.activity.RemindPasswordScreen;

public class RemindPasswordScreenController {
    /**
     * Message codes the worker thread posts to the handler; each one selects one outcome in
     * handleMessage.
     */
    private static final int NETWORK_ERROR = 0;
    private static final int CREDENTIAL_ERROR = 1;
    private static final int CREDENTIAL_REQUEST = 2;
    private RemindPasswordScreen activity;
    private EditText login;
    private EditText email;
    private EditText phone;

    /**
     * Created without a Looper argument, so it is bound to the thread that constructs the
     * controller and runs the UI updates there. Each error shows a newly built dialog.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            TitleManager.hideLoading(activity);
            if (msg.what == NETWORK_ERROR) {
                TitleManager.showError(activity);
            } else if (msg.what == CREDENTIAL_ERROR) {
                Dialog dialog = DialogFactory.getSimpleDialog(activity, R.string.rps_credential_error);
                if (!dialog.isShowing()) {
                    dialog.show();
                }
            } else if (msg.what == CREDENTIAL_REQUEST) {
                TitleManager.showOk(activity, activity.getString(R.string.rps_credential_succes), false);
            }
        }
    };

    View.OnClickListener sendListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final UserInfo userInfo = getUserInfo();

            // Login is required, plus either e-mail or phone
            if (userInfo.getLogin().length() == 0 ||
                    (userInfo.getEmail().length() == 0 && userInfo.getPhone().length() == 0)) {
                Dialog dialog = DialogFactory.getSimpleDialog(activity , R.string.rps_empty_fields);
                if (!dialog.isShowing()) {
                    dialog.show();
                }
                return;
            }

            // The loading title stays until handleMessage hides it, whichever code arrives.
            TitleManager.showLoading(activity);
            // The remote call runs off the UI thread. A null result counts as a network error, and
            // a result whose isState() is false counts as rejected credentials.
            new Thread(new Runnable() {
                public void run() {
                    OperationResult operationResult = DataProvider.getInstance().getRemoteService().remindPassword(userInfo);
                    if (operationResult == null) {
                        handler.sendEmptyMessage(NETWORK_ERROR);
                    } else {
                        if (!operationResult.isState()) {
                            handler.sendEmptyMessage(CREDENTIAL_ERROR);
                        } else {
                            handler.sendEmptyMessage(CREDENTIAL_REQUEST);
                        }
                    }
                }
            }).start();
        }
    };

    public RemindPasswordScreenController(RemindPasswordScreen activity) {
        this.activity = activity;
    }

    public void initTitle() {
        TitleManager.showText(activity, R.string.remind_password);
    }

    /**
     * Copies the three fields' current text into a new UserInfo; the values may be empty strings,
     * which the send listener checks for.
     */
    private UserInfo getUserInfo() {
        UserInfo userInfo = new UserInfo();
        userInfo.setLogin(login.getText().toString());
        userInfo.setEmail(email.getText().toString());
        userInfo.setPhone(phone.getText().toString());
        return userInfo;
    }

    public void populateList() {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.rps_list_item, null);
        ((TextView)layout.findViewById(R.id.rps_text)).setText(R.string.rps_login);
        login = (EditText) layout.findViewById(R.id.rps_edit);
        addViewToTable(layout);

        layout = (RelativeLayout) inflater.inflate(R.layout.rps_list_item, null);
        ((TextView)layout.findViewById(R.id.rps_text)).setText(R.string.rps_email);
        email = (EditText) layout.findViewById(R.id.rps_edit);
        addViewToTable(layout);

        layout = (RelativeLayout) inflater.inflate(R.layout.rps_list_item, null);
        // Only the phone row shows the send button, and its field opens the phone keypad.
        layout.findViewById(R.id.rps_send).setVisibility(View.VISIBLE);
        layout.findViewById(R.id.rps_send).setOnClickListener(sendListener);
        phone = (EditText) layout.findViewById(R.id.rps_edit);
        phone.setInputType(InputType.TYPE_CLASS_PHONE);
        ((TextView)layout.findViewById(R.id.rps_text)).setText(R.string.rps_phone);
        addViewToTable(layout);
    }

    /**
     * Wraps a row as a non-clickable ViewItem so tapping the row does not act as a table click.
     */
    private void addViewToTable(RelativeLayout view) {
        ViewItem viewItem = new ViewItem(view);
        viewItem.setClickable(false);
        activity.getUITableView().addViewItem(viewItem);
    }
}
