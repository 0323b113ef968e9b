/*
 * Shows the user's current phone number next to an edit field in a single table row and, on
 * confirm, sends a well-formed new number to TrinketStateService as a change-phone command, then
 * closes the screen. populateList builds the row and wires the confirm button. checkPhoneNumber
 * decides whether the command is sent; a bad number shows an error dialog instead. The title and
 * the dialog are both shown on the activity's grandparent, so the screen expects to be nested two
 * levels deep.
 */
package ru.priridex.cesarconnect.controller;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.dina.ui.model.ViewItem;

import ru.priridex.cesarconnect.R;
import ru.priridex.cesarconnect.data.dataprovider.DataProvider;
import ru.priridex.cesarconnect.data.dataprovider.service.PreferencesService;
import ru.priridex.cesarconnect.service.TrinketStateService;
import ru.priridex.cesarconnect.view.DialogFactory;
import ru.priridex.cesarconnect.view.TitleManager;
import ru.priridex.cesarconnect.view.activity.ChangePhoneScreen;

public class ChangePhoneScreenController {

    private ChangePhoneScreen activity;
    /**
     * Kept as a field so the click listener reads whatever text is in the edit box when it is
     * clicked, not when the row was built.
     */
    private EditText phoneEdit;


    public ChangePhoneScreenController(ChangePhoneScreen activity) {
        this.activity = activity;
    }

    public void initTitle() {
        TitleManager.showText(activity.getParent().getParent(), R.string.change_phone);
    }

    /**
     * Does nothing unless the activity is still active. Otherwise it inflates the row and adds it
     * to the table as non-clickable, so only the confirm button reacts. It then fills in the
     * stored number.
     */
    public void populateList() {
        if (activity.isActive()) {
            final PreferencesService preferenceHelper = DataProvider.getInstance().getPreferenceHelper(activity);
            RelativeLayout view = (RelativeLayout) ((LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.cpns_list_item,
                                                                                                                                           null);
            ViewItem viewItem = new ViewItem(view);
            viewItem.setClickable(false);
            activity.getUITableView().addViewItem(viewItem);

            ((TextView) view.findViewById(R.id.cpns_current_number_text)).setText(preferenceHelper.getUserNumber());
            phoneEdit = (EditText) view.findViewById(R.id.cpns_new_number_edit);

            View confirm = view.findViewById(R.id.cpns_confirm);

            confirm.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (checkPhoneNumber(phoneEdit.getText().toString())) {
                        // The service gets the command through string extras: the intent type, the
                        // command type name, and the new number under "user_number".
                        Intent commandIntent = new Intent(activity, TrinketStateService.class);
                        commandIntent.putExtra("INTENT_TYPE", "INTENT_TYPE_COMMAND");
                        commandIntent.putExtra("TRINKET_CMD_TYPE",
                                               DataProvider.TrinketCommandType.TRINKET_CMD_DATA_CHANGEPHONE.toString());
                        commandIntent.putExtra("user_number", phoneEdit.getText().toString());
                        activity.startService(commandIntent);
                        activity.finish();
                    } else {
                        Dialog dialog = DialogFactory.getSimpleDialog(activity.getParent().getParent(), R.string.cpns_bad_format);
                        if (!dialog.isShowing()) {
                            dialog.show();
                        }
                    }
                }
            });
        }
    }

    // Accepts "+" followed by 10 or 11 characters, with no further "+" signs
    private boolean checkPhoneNumber(String number) {
        // The trailing-plus check is needed because split drops trailing empty strings:
        // "+7900123456+" splits into ["", "7900123456"], length 2, and would otherwise pass.
        // "+7900+123456" gives three parts and fails the split test.
        return number.length() >= 11 && number.length() <= 12 && number.startsWith("+") && number.split("\\+").length == 2 &&
               !number.endsWith("+");
    }
}
