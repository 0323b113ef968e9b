/*
 * Supplies the user's phone number in two steps. sendStartIntent first broadcasts the number
 * already kept in preferences. proccesCommand then fetches a fresh number from the remote service,
 * proccesToLocalStorage stores it, and sendResultIntent broadcasts it under the same action and
 * user_number extra. setupLocalService creates the preferences helper lazily and reuses it
 * afterwards.
 */
package ru.priridex.cesarconnect.model.TrinketMaket.Command;

import android.content.Context;
import android.content.Intent;

import ru.priridex.cesarconnect.data.dataprovider.DataProvider;
import ru.priridex.cesarconnect.data.dataprovider.service.PreferencesService;
import ru.priridex.cesarconnect.data.dataprovider.service.RemoteService;

public class TrinketCommandGetPhone implements TrinketCommand
{
	private String phoneNumber = null;
    private PreferencesService preferService;
    /**
     * Set once in the constructor and handed back as the return value of sendStartIntent.
     */
    private boolean needUpdate = false;

	public TrinketCommandGetPhone(boolean update)
	{
        needUpdate = update;
	}
    protected void setupLocalService(Context ct) {
        if(preferService == null)
            preferService = DataProvider.getInstance().getPreferenceHelper(ct);
    }

	@Override
	public void proccesCommand(Context ct)
	{
        RemoteService service = DataProvider.getInstance().getRemoteService();
        phoneNumber = service.getPhoneNumber();
    };

	@Override
	public void proccesHistory(Context ct)
	{
	};

	@Override
	public void proccesToLocalStorage(Context ct)
	{
		// Null or empty numbers are not saved, so a failed fetch leaves the stored number as it
		// was.
		if(this.phoneNumber!=null && this.phoneNumber.length()>0){
			setupLocalService(ct);
			this.preferService.saveUserNumber(phoneNumber);
		}
	};



	@Override
	public boolean sendStartIntent(Context ct)
	{
        setupLocalService(ct);
        phoneNumber = this.preferService.getUserNumber();
		if(phoneNumber!=null && phoneNumber.length()>0){
			Intent statusIntent = new Intent("ru.priridex.cesarconnect.subaruconnect.datarequest.response.userphone");
			statusIntent.putExtra("user_number", phoneNumber);
			ct.sendBroadcast(statusIntent);
		}
		// Clears the cached number so that the later storage and result steps act only on a number
		// fetched by proccesCommand.
		phoneNumber= null;
		return needUpdate;
	}

    @Override
    public boolean sendResultIntent(Context ct)
    {
        Intent statusIntent = new Intent("ru.priridex.cesarconnect.subaruconnect.datarequest.response.userphone");
        if(phoneNumber!=null && phoneNumber.length()>0)
            statusIntent.putExtra("user_number", phoneNumber);
        ct.sendBroadcast(statusIntent);
        return false;
    }

    @Override
	public String statusTextForIntent(Context ct)
	{
		return null;
	}
}
