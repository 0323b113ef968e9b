/*
 * Shows one office's name, clickable phone numbers and address, with buttons that open a map, the
 * full office list and the nearest-offices map. init must run before populateData, because it
 * loads the services and the "hide" flag that populateData and the button handlers use.
 * populateData decides which office is the contact center, stores that choice in preferences and
 * shows it. The "hide" flag decides whether child screens are started for a result or pushed into
 * the parent TabGroupActivity, and whether the options menu is offered.
 */
package ru.priridex.cesarconnect.controller;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import ru.priridex.cesarconnect.R;
import ru.priridex.cesarconnect.data.dataprovider.DataProvider;
import ru.priridex.cesarconnect.data.dataprovider.service.LocalService;
import ru.priridex.cesarconnect.data.dataprovider.service.PreferencesService;
import ru.priridex.cesarconnect.model.OfficeItem;
import ru.priridex.cesarconnect.model.response.Vehicle;
import ru.priridex.cesarconnect.utils.GpsCalculator;
import ru.priridex.cesarconnect.utils.Utils;
import ru.priridex.cesarconnect.view.TitleManager;
import ru.priridex.cesarconnect.view.activity.ClosestMapScreen;
import ru.priridex.cesarconnect.view.activity.ContactScreen;
import ru.priridex.cesarconnect.view.activity.ContactsScreen;
import ru.priridex.cesarconnect.view.activity.SimpleMapScreen;
import ru.priridex.cesarconnect.view.activity.TabGroupActivity;

public class ContactScreenController {

    /**
     * Request code after which onActivityResult reloads the office data.
     */
    private static final int CONTACT_CHANGE_CODE = 11;
    private ContactScreen activity;
    private LocalService localService;
    /**
     * Read from the "hide" intent extra by init.
     */
    private boolean hideSelector;
    private PreferencesService preferenceHelper;

    public ContactScreenController(ContactScreen activity) {
        this.activity = activity;
    }

    public void initTitle() {
        try {
            TitleManager.showText(activity.getParent().getParent(), R.string.contacts);
        } catch (Exception ex) {
            TitleManager.showText(activity, R.string.contacts);
        }
    }

    /**
     * Returns the flag only when the activity is active; otherwise it returns false and leaves the
     * services null.
     */
    public boolean init() {
        if (activity.isActive()) {
            localService = DataProvider.getInstance().getLocalService(activity);
            preferenceHelper = DataProvider.getInstance().getPreferenceHelper(activity);
            hideSelector = activity.getIntent().getBooleanExtra("hide", false);
            return hideSelector;
        }
        return false;
    }

    public void populateData() {
        if (activity.isActive()) {
            List<OfficeItem> offices;
            synchronized (Vehicle.class) {
                offices = localService.getOffices();
                // With no stored offices, null or empty, the views are left untouched.
                if (offices == null || offices.size() == 0) {
                    return;
                } else {
                    // There are three cases for the stored contact center, where -1 means none.
                    // With selectors hidden and none chosen, the nearest office by
                    // GpsCalculator.sortByDistance is stored. An existing choice is written back
                    // unchanged. Otherwise the first office in stored order is stored.
                    if (hideSelector && preferenceHelper.getSelectedContactCenter() == -1) {
                        offices = GpsCalculator.sortByDistance(activity, offices);
                        preferenceHelper.setContactCenter(offices.get(0).getId());
                    } else if (preferenceHelper.getSelectedContactCenter() != -1) {
                        preferenceHelper.setContactCenter(preferenceHelper.getSelectedContactCenter());
                    } else {
                        preferenceHelper.setContactCenter(offices.get(0).getId());
                    }

                    // The office is looked up again by the stored id; if the lookup returns null,
                    // nothing is shown.
                    final OfficeItem currentOffice = localService.getOffice(preferenceHelper.getSelectedContactCenter());
                    if(currentOffice != null) {
                        ((TextView) activity.findViewById(R.id.name)).setText(currentOffice.getTitle());
                        addPhones(currentOffice);

                        ((TextView) activity.findViewById(R.id.address)).setText(generateAddress(currentOffice));
                    }
                }
            }
        }
    }

    private void addPhones(final OfficeItem currentOffice) {
        if(activity.isActive()) {
            String[] phones = Utils.getPhones(currentOffice.getPhone());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                                                                             LinearLayout.LayoutParams.WRAP_CONTENT);

            final LinearLayout itemLayout = (LinearLayout) activity.findViewById(R.id.phones);
            // Clearing first keeps repeated calls, such as a reload after a result, from stacking
            // duplicate rows.
            itemLayout.removeAllViews();
            // Each number becomes its own white text row that dials that number when tapped.
            for (final String phone : phones) {
                TextView textView = new TextView(activity);
                textView.setTextColor(Color.parseColor("#ffffff"));
                textView.setPadding(0, 10, 0, 10);
                textView.setTextSize(getPhonesTextSize(itemLayout));
                textView.setLayoutParams(params);
                textView.setText(phone);
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Utils.call(activity, phone);
                    }
                });
                itemLayout.addView(textView);
            }
        }
    }

    // Text size comes from the layout's tag, defaulting to 28
    private int getPhonesTextSize(LinearLayout itemLayout) {
        int textSize = 28;
        try {
            // A missing tag or non-numeric text throws here; the exception is swallowed, so the
            // default stays.
            textSize = Integer.parseInt((String) itemLayout.getTag());
        } catch (Exception e) {
        }
        return textSize;
    }

    /**
     * Builds "City, Country" and appends the address on a new line when it is non-empty: city "A",
     * country "B" and address "C" give "A, B,\nC".
     */
    private String generateAddress(OfficeItem currentOffice) {
        StringBuilder address = new StringBuilder(currentOffice.getCity() + ", " + currentOffice.getCountry());
        if (currentOffice.getAddress() != null && currentOffice.getAddress().length() > 0) {
            address.append(",\n").append(currentOffice.getAddress());
        }
        return address.toString();
    }

    public void addHandlers() {
        // The direct parent is cast to TabGroupActivity when the handlers are added, not when a
        // button is clicked.
        final TabGroupActivity parentActivity = (TabGroupActivity)activity.getParent();
        activity.findViewById(R.id.map_layout).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(activity, SimpleMapScreen.class);
                intent.putExtra("hide", hideSelector);
                // With selectors hidden, the screen is started for a result with request code 1.
                // Otherwise it is pushed into the tab group under the tag "SimpleMapScreen". The
                // other two buttons follow the same pattern with their own tags.
                if (hideSelector) {
                    activity.startActivityForResult(intent, 1);
                } else {
                    parentActivity.startChildActivity("SimpleMapScreen", intent);
                }
            }
        });
        activity.findViewById(R.id.show_all).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(activity, ContactsScreen.class);
                intent.putExtra("hide", hideSelector);
                intent.putExtra("allowChoose", false);
                if (hideSelector) {
                    activity.startActivityForResult(intent, 1);
                } else {
                    parentActivity.startChildActivity("ContactsScreen", intent);
                }
            }
        });
        activity.findViewById(R.id.show_map).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(activity, ClosestMapScreen.class);
                intent.putExtra("hide", hideSelector);
                if (hideSelector) {
                    activity.startActivityForResult(intent, 1);
                } else {
                    parentActivity.startChildActivity("ClosestMapScreen", intent);
                }
            }
        });
    }

    /**
     * Only CONTACT_CHANGE_CODE triggers a reload; other request codes are ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == CONTACT_CHANGE_CODE) {
            populateData();
        }
    }

    /**
     * The menu is offered only when selectors are not hidden.
     */
    public boolean showMenu() {
        return !hideSelector;
    }
}
