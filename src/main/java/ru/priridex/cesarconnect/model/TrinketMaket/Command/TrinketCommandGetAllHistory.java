/*
 * Serves the locally stored history without any remote call. sendStartIntent broadcasts a copy of
 * every stored history item, and it reaches only this app. The other hooks are empty or return
 * false or null.
 */
package ru.priridex.cesarconnect.model.TrinketMaket.Command;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

import ru.priridex.cesarconnect.data.dataprovider.DataProvider;
import ru.priridex.cesarconnect.data.dataprovider.service.LocalService;
import ru.priridex.cesarconnect.model.HistoryItem;

public class TrinketCommandGetAllHistory implements  TrinketCommand {
    @Override
    public void proccesCommand(Context context) {

    }

    @Override
    public void proccesHistory(Context context) {

    }

    @Override
    public void proccesToLocalStorage(Context context) {

    }

    @Override
    public boolean sendStartIntent(Context context) {

        // нам не нужно дёргать сервис - нужно отдать всё портабл из dprovider

        Intent dataIntent = new Intent("ru.priridex.cesarconnect.subaruconnect.dataprovider.getallhistory");
        // setPackage limits delivery of the broadcast to this app's own receivers.
        dataIntent.setPackage(context.getApplicationContext().getPackageName());

        LocalService lService = DataProvider.getInstance().getLocalService(context);
        // The cast assumes getHistoryItems returns an ArrayList; any other List type would throw
        // ClassCastException.
        ArrayList<HistoryItem> list = (ArrayList<HistoryItem>) lService.getHistoryItems();
        if(list != null)
            list = new ArrayList<HistoryItem>(list);


        // When the list is null or empty, the broadcast is still sent but without
        // ALL_HISTORY_EXTRA, so receivers have to handle a missing extra.
        if (list!= null && list.size()> 0)
        {

            dataIntent.putParcelableArrayListExtra("ALL_HISTORY_EXTRA", list);

        }

        context.sendBroadcast(dataIntent);

        // Always false, after the broadcast has already been sent.
        return false;
    }

    @Override
    public boolean sendResultIntent(Context context) {

        return false;
    }

    @Override
    public String statusTextForIntent(Context context) {
        return null;
    }

}
