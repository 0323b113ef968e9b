/*
 * Shows one office's contact card: its name, one tappable phone line per number, and a two-line
 * address. The office is picked by the "id" extra of the launching intent. init stores the local
 * data service and the office id before populateData reads them, so init must run first.
 * addHandlers wires three buttons: one opens the office on a map, one opens the full contacts
 * list, and one closes the screen. The "hide" flag from the incoming intent is passed on to both
 * screens it opens.
 */
package ru.priridex.cesarconnect.controller;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.priridex.cesarconnect.R;
import ru.priridex.cesarconnect.data.dataprovider.DataProvider;
import ru.priridex.cesarconnect.data.dataprovider.service.LocalService;
import ru.priridex.cesarconnect.model.OfficeItem;
import ru.priridex.cesarconnect.model.response.Vehicle;
import ru.priridex.cesarconnect.utils.Utils;
import ru.priridex.cesarconnect.view.TitleManager;
import ru.priridex.cesarconnect.view.activity.ContactsScreen;
import ru.priridex.cesarconnect.view.activity.SimpleContactScreen;
import ru.priridex.cesarconnect.view.activity.SimpleMapScreen;

public class SimpleContactScreenController {
    private SimpleContactScreen activity;
    private LocalService localService;
    /**
     * Taken from the "id" extra in init. It is 0 when the extra is absent, and it is reused by the
     * map button handler.
     */
    private long officeId;

    public SimpleContactScreenController(SimpleContactScreen activity) {
        this.activity = activity;
    }

    public void initTitle() {
        TitleManager.showText(activity, R.string.contacts);
    }

    public void init() {
        // Needs the activity's intent, so it can only run once the activity has one. Both fields
        // set here must be in place before populateData.
        localService = DataProvider.getInstance().getLocalService(activity);
        officeId = activity.getIntent().getLongExtra("id", 0);
        populateData();
    }

    public void populateData() {
        // Reads the office under the Vehicle.class monitor, the same lock the map controller takes
        // while reading offices. If the office is not found, the views keep their layout defaults.
        synchronized (Vehicle.class) {
            OfficeItem currentOffice = localService.getOffice(officeId);
            if (currentOffice != null) {
                ((TextView) activity.findViewById(R.id.name)).setText(currentOffice.getTitle());
                addPhones(currentOffice);
                ((TextView) activity.findViewById(R.id.address)).setText(generateAddress(currentOffice));
            }
        }
    }

    private void addPhones(OfficeItem currentOffice) {
        // The raw phone field is split by Utils.getPhones. Each resulting string becomes its own
        // row in the phones layout.
        final String[] phones = Utils.getPhones(currentOffice.getPhone());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout itemLayout = (LinearLayout) activity.findViewById(R.id.phones);
        // Views are only added here, never removed, so calling populateData twice lists the phones
        // twice.
        for (final String phone : phones) {
            TextView textView = new TextView(activity);
            textView.setTextColor(Color.parseColor("#ffffff"));
            textView.setPadding(0, 10, 0, 10);
           textView.setTextSize(getPhonesTextSize(itemLayout));
            textView.setLayoutParams(params);
            textView.setText(phone);
            // The listener captures the final loop variable, so each row dials its own number.
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Utils.call(activity, phone);
                }
            });
            itemLayout.addView(textView);
        }
    }

    /**
     * The text size comes from the phones layout's tag. For example, a tag of "22" gives 22. A
     * missing tag, a non-String tag or non-numeric text throws, and the exception is swallowed so
     * the default 28 is kept.
     */
    private int getPhonesTextSize(LinearLayout itemLayout) {
        int res = 28;
        try { 
            res = Integer.parseInt((String) itemLayout.getTag());
        } catch (Exception e) {
        }
        return res;
    }

    /**
     * Builds "city, country", then adds ",\n" and the street address only when the address is
     * non-empty. For example, "Riga", "Latvia" and "Main St 1" give "Riga, Latvia" on one line and
     * "Main St 1" on the next.
     */
    private String generateAddress(OfficeItem currentOffice) {
        StringBuilder addressBuilder = new StringBuilder(currentOffice.getCity() + ", " + currentOffice.getCountry());
        if (currentOffice.getAddress() != null && currentOffice.getAddress().length() > 0) {
            addressBuilder.append(",\n").append(currentOffice.getAddress());
        }
        return addressBuilder.toString();
    }

    public void addHandlers() {
        activity.findViewById(R.id.map_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, SimpleMapScreen.class);
                intent.putExtra("id", officeId);
                intent.putExtra("hide", activity.getIntent().getBooleanExtra("hide", false));
                // Request code 1 distinguishes a return from the map screen. Request code 11 is
                // used for the contacts list.
                activity.startActivityForResult(intent, 1);
            }
        });
        activity.findViewById(R.id.show_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, ContactsScreen.class);
                intent.putExtra("allowChoose", false);
                intent.putExtra("hide", activity.getIntent().getBooleanExtra("hide", false));
                activity.startActivityForResult(intent, 11);
            }
        });

        activity.findViewById(R.id.show_map).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // This button does not open anything. It only closes this screen.
                activity.finish();
            }
        });
    }
}
