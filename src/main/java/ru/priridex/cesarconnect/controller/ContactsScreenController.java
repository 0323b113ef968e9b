/*
 * Lists all stored offices in an expandable list, with the selected contact center first and the
 * rest ordered by city. init must run before initItems, because init reads the "hide" flag that
 * initItems passes to the adapter. initItems creates an empty adapter, removes dividers and group
 * indicators, and fills it through populateList. populateList also stores a default contact center
 * when none is set.
 */
package ru.priridex.cesarconnect.controller;

import android.widget.ExpandableListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import ru.priridex.cesarconnect.R;
import ru.priridex.cesarconnect.data.adapter.ExpandableListAdapter;
import ru.priridex.cesarconnect.data.dataprovider.DataProvider;
import ru.priridex.cesarconnect.data.dataprovider.service.LocalService;
import ru.priridex.cesarconnect.data.dataprovider.service.PreferencesService;
import ru.priridex.cesarconnect.model.OfficeItem;
import ru.priridex.cesarconnect.model.response.Vehicle;
import ru.priridex.cesarconnect.view.TitleManager;
import ru.priridex.cesarconnect.view.activity.ContactsScreen;

public class ContactsScreenController {
    private ContactsScreen activity;
    private ExpandableListAdapter adapter;
    private boolean hideSelectors;

    public ContactsScreenController(ContactsScreen activity) {
        this.activity = activity;
    }

    public void initTitle() {
        // If this layout has its own title view, the title is shown on this activity; otherwise it
        // goes on the grandparent activity.
        if (activity.findViewById(R.id.t_title) != null) {
            TitleManager.showText(activity, R.string.offices_list);
        } else {
            TitleManager.showText(activity.getParent().getParent(), R.string.offices_list);
        }
    }

    public void initItems() {
        ExpandableListView listView = (ExpandableListView) activity.findViewById(R.id.listView);
        adapter = new ExpandableListAdapter(activity, new ArrayList<String>(), new ArrayList<ArrayList<OfficeItem>>(), hideSelectors);
        listView.setAdapter(adapter);
        listView.setChildDivider(null);
        listView.setDivider(null);
        listView.setGroupIndicator(null);
        populateList();
    }


    public boolean init() {
        hideSelectors = activity.getIntent().getBooleanExtra("hide", false);
        return hideSelectors;
    }

    // Selected office first, the rest by city name
    private List<OfficeItem> sortedOffices(List<OfficeItem> list) {
        // Sorts a copy, leaving the service's list unchanged. For example, with the selected
        // office in "Oslo" and others in "Bern" and "alta", the order is Oslo, alta, Bern, because
        // city names are compared ignoring case.
        List<OfficeItem> sortOfficeItems = new ArrayList<OfficeItem>(list);
        final long defOffId = DataProvider.getInstance().getPreferenceHelper(activity).getSelectedContactCenter();
        Collections.sort(sortOfficeItems, new Comparator<OfficeItem>() {
            @Override
            public int compare(OfficeItem lhs, OfficeItem rhs) {
                return defOffId == lhs.getId() ? -1 : (defOffId == rhs.getId() ? 1 : lhs.getCity().compareToIgnoreCase(rhs.getCity()));
            }
        });
        return sortOfficeItems;
    }

    private void populateList() {
        if (activity.isActive()) {
            synchronized (Vehicle.class) {
                LocalService localService = DataProvider.getInstance().getLocalService(activity);
                PreferencesService preferencesService = DataProvider.getInstance().getPreferenceHelper(activity);
                List<OfficeItem> offices = sortedOffices(localService.getOffices());
                if (offices == null || offices.size() == 0) {
                    return;
                } else {
                    if (preferencesService.getSelectedContactCenter() == -1) {
                        // Stores the id of the first entry in the sorted list when no contact
                        // center is selected yet.
                        preferencesService.setContactCenter(offices.get(0).getId());
                    }

                    for (OfficeItem officeItem : offices) {
                        // Items are added one at a time, and the adapter is refreshed once, after
                        // the lock is released.
                        adapter.addItem(officeItem);
                    }
                }
            }
            adapter.notifyDataSetChanged();
        }
    }
}
