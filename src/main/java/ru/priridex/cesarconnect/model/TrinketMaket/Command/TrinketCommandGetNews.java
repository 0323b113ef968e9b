/*
 * Fetches the news list from the remote service and, when the result is broadcast, publishes the
 * newest entry. proccesCommand must run before sendResultIntent, because it fills newsItems and
 * the broadcast reads that field. The history and local-storage hooks do nothing, and
 * sendStartIntent always returns true.
 */
package ru.priridex.cesarconnect.model.TrinketMaket.Command;

import android.content.Context;
import android.content.Intent;

import java.util.List;

import ru.priridex.cesarconnect.data.dataprovider.DataProvider;
import ru.priridex.cesarconnect.data.dataprovider.service.PreferencesService;
import ru.priridex.cesarconnect.data.dataprovider.service.RemoteService;
import ru.priridex.cesarconnect.model.RssNewsItem;

public class TrinketCommandGetNews implements TrinketCommand
{
    private List<RssNewsItem> newsItems = null;

    public TrinketCommandGetNews()
    {
    }
    @Override
    public void proccesCommand(Context ct)
    {
        RemoteService service = DataProvider.getInstance().getRemoteService();
        newsItems = service.getNews();
    }

    ;

    @Override
    public void proccesHistory(Context ct)
    {
    }

    ;

    @Override
    public void proccesToLocalStorage(Context ct)
    {

    }

    ;



    @Override
    public boolean sendStartIntent(Context ct)
    {
        return true;
    }

    @Override
    public boolean sendResultIntent(Context ct)
    {
        Intent statusIntent = new Intent("ru.priridex.cesarconnect.subaruconnect.loginscreen.rssnews");
        // The first list element is the one saved to preferences and attached under NEWS_EXTRA. A
        // null or empty list still sends the broadcast, but with no extra and nothing saved.
        if(newsItems!=null && newsItems.size()>0){
            PreferencesService prefService = DataProvider.getInstance().getPreferenceHelper(ct);
            prefService.saveLastNews(newsItems.get(0).getDescription(), newsItems.get(0).getLink());
            statusIntent.putExtra("NEWS_EXTRA", newsItems.get(0));
        }


        ct.sendBroadcast(statusIntent);
        return false;
    }

    @Override
    public String statusTextForIntent(Context ct)
    {
        return null;
    }

}
