/*
 * Keeps the list of offices used as contact centers. It loads the list from storage and the
 * server, strips dashes from phone numbers, saves it and broadcasts it under OFICES_EXTRA. When no
 * contact center is selected yet, meaning the stored id is -1, proccesCommand picks the office
 * that sorts first by distance as the selection.
 */
package ru.priridex.cesarconnect.model.TrinketMaket.Command;

import android.content.Context;
import android.content.Intent;
import android.location.Location;

import java.util.ArrayList;
import java.util.List;

import ru.priridex.cesarconnect.data.dataprovider.DataProvider;
import ru.priridex.cesarconnect.data.dataprovider.service.LocalService;
import ru.priridex.cesarconnect.data.dataprovider.service.PreferencesService;
import ru.priridex.cesarconnect.data.dataprovider.service.RemoteService;
import ru.priridex.cesarconnect.model.OfficeItem;
import ru.priridex.cesarconnect.utils.GpsCalculator;

public class TrinketCommandGetContacts implements TrinketCommand {
    /**
     * Shared between steps: sendStartIntent fills it from storage and proccesCommand replaces it
     * with the server list.
     */
    private ArrayList<OfficeItem> offices = null;
    private boolean needUpdate = false;
    protected LocalService localService = null;
	public TrinketCommandGetContacts(boolean update) {
        needUpdate = update;
	}
    public void setupLocalService(Context context) {
        if (localService == null) {
            localService = DataProvider.getInstance().getLocalService(context);
        }
    }
    @Override
    public void proccesCommand(Context context) {
        RemoteService remoteService = DataProvider.getInstance().getRemoteService();
        // A copy of the server list; dashes are removed before the selection runs and again before
        // saving.
        offices = new ArrayList<OfficeItem>(remoteService.getOffices());
        for (OfficeItem contact : offices) {
            contact.setPhone(contact.getPhone().replace("-", ""));
        }
        updateCurrentContact(context);
    }
    
	@Override
	public void proccesHistory(Context context) {

	}

	@Override
	public void proccesToLocalStorage(Context context) {
        setupLocalService(context);
        if (offices!=null && offices.size()>0) {
            for (OfficeItem contact : offices) {
                contact.setPhone(contact.getPhone().replace("-", ""));
            }
            localService.saveOffices(offices);
	    }
    }

	@Override
	public boolean sendStartIntent(Context context) {
        // Broadcasts cached offices only when there are any, and returns needUpdate.
        setupLocalService(context);
        List<OfficeItem> listOfContacts = localService.getOffices();
        if (listOfContacts!=null){
            offices = new ArrayList<OfficeItem>(listOfContacts);
        }
        if (offices!=null && offices.size()>0) {
            for (OfficeItem contact : offices) {
                contact.setPhone(contact.getPhone().replace("-", ""));
            }
            Intent statusIntent = new Intent("ru.priridex.cesarconnect.subaruconnect.offices.update");
            statusIntent.putParcelableArrayListExtra("OFICES_EXTRA", offices);
            context.sendBroadcast(statusIntent);
        }
        return needUpdate;
    }

	@Override
	public boolean sendResultIntent(Context context) {
	    // Always broadcasts, leaving out the extra when the list is empty, and always returns
	    // false.
	    Intent statusIntent = new Intent("ru.priridex.cesarconnect.subaruconnect.offices.update");
        if (offices!=null && offices.size()>0) {
            statusIntent.putParcelableArrayListExtra("OFICES_EXTRA", offices);
	    }

	    context.sendBroadcast(statusIntent);
		return false;
       
	}

	@Override
	public String statusTextForIntent(Context context) {
		return null;
	}
	
	private void updateCurrentContact(Context context)
	{
		PreferencesService preferenceHelper = DataProvider.getInstance().getPreferenceHelper(context);
		long contactID = preferenceHelper.getSelectedContactCenter();
		if (offices!=null && offices.size()>0 && contactID==-1) {
			List<OfficeItem> officesByLocation = GpsCalculator.sortByDistance(context, offices);
			// The list came back unsorted: sort by distance from the Moscow office instead
			if (officesByLocation==offices) {
				Location moscowfOfficeLocation = new Location("customprovider");
				moscowfOfficeLocation.setLatitude(55.740109840091);
				moscowfOfficeLocation.setLongitude(37.524061203003);
				officesByLocation = GpsCalculator.sortByDistance(context, offices, moscowfOfficeLocation);
			}
			// The first entry of the distance-sorted list is stored as the selected contact
			// center.
			preferenceHelper.setContactCenter(officesByLocation.get(0).getId());
		}

	}
	
}
