/*
 * Lets the user pick a skin for a car key from a swipeable pager. initKeys reads the skin names
 * from the "car_keys" XML resource. It fills a ViewPager with them and links a circle page
 * indicator that writes the page title into the grandparent's title bar. The Apply button also
 * lives in that grandparent: initTitle shows it, hideTitle hides it, and addHandlers wires it.
 * addHandlers reads names and pager, so it depends on initKeys having run. On apply, one broadcast
 * carries the chosen skin and key index, a second asks for a success status message, and then the
 * screen closes.
 */
package ru.priridex.cesarconnect.controller;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.List;

import ru.priridex.cesarconnect.R;
import ru.priridex.cesarconnect.data.adapter.SkinsAdapter;
import ru.priridex.cesarconnect.data.dataprovider.DataProvider;
import ru.priridex.cesarconnect.data.dataprovider.parser.CarKeysParser;
import ru.priridex.cesarconnect.data.dataprovider.service.PreferencesService;
import ru.priridex.cesarconnect.utils.Utils;
import ru.priridex.cesarconnect.view.KeyCacheKeeperImpl;
import ru.priridex.cesarconnect.view.TitleManager;
import ru.priridex.cesarconnect.view.activity.SkinSelectionScreen;
import ru.priridex.cesarconnect.view.custom.viewpaper.CircleTitlePageIndicator;
import ru.priridex.cesarconnect.view.custom.viewpaper.ITitlePagerManager;
import ru.priridex.cesarconnect.view.custom.viewpaper.SkinTitlePaperManagerImpl;

public class SkinSelectionScreenController {
    /**
     * Receivers match on the app's package name, followed by ":" and this string, as built in
     * addHandlers.
     */
    public static String SKIN_CHANGED_INTENT = "controller.SkinSelectionScreenController.CHANGED";
    public static String SKIN_NAME = "SKIN_NAME";
    public static String INDEX_OF_TRINKET = "INDEX_OF_TRINKET";
    /**
     * Page order in the pager follows this list, so a page index maps directly to a skin name.
     */
    private List<String> names;
    private SkinSelectionScreen activity;
    private ViewPager pager;

    public SkinSelectionScreenController(SkinSelectionScreen activity) {
        this.activity = activity;
    }

    public void initKeys() {
        pager = (ViewPager) activity.findViewById(R.id.view_pager);
        int id = Utils.getResIdByName(activity, "xml/car_keys");
        this.names = CarKeysParser.getResourcesNames(activity.getResources().getXml(id));
        // Keeps up to five pages on each side of the current one alive, so nearby skins are not
        // rebuilt while swiping.
        pager.setOffscreenPageLimit(5);
        pager.setAdapter(new SkinsAdapter(activity, names));
        CircleTitlePageIndicator page_indicator = (CircleTitlePageIndicator) activity.findViewById(R.id.page_indicator);
        page_indicator.setSkinSelector(true);
        page_indicator.setViewPager(pager);
        page_indicator.setCurrentItem(0);
        ITitlePagerManager titlePagerManager = new SkinTitlePaperManagerImpl((TextView) activity.getParent().getParent().findViewById(R.id.t_title));
        page_indicator.setTitleManger(titlePagerManager);
        // Sets the title for page 0 straight away, because the indicator was just placed on that
        // page.
        titlePagerManager.setTitle(0, activity);
    }

    public void initTitle() {
        activity.getParent().getParent().findViewById(R.id.apply).setVisibility(View.VISIBLE);
        ((Button) activity.getParent().getParent().findViewById(R.id.apply)).setText(R.string.apply);
    }

    public void hideTitle() {
        activity.getParent().getParent().findViewById(R.id.apply).setVisibility(View.GONE);
    }

    public void addHandlers() {
        activity.getParent().getParent().findViewById(R.id.apply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PreferencesService prefHelper = DataProvider.getInstance().getPreferenceHelper(activity);
                // The key index last viewed by the current login goes into the broadcast below; its
                // receiver (the key fob) stores the selected skin for that key's car.
                String packagesName = activity.getApplicationContext().getPackageName();
                Intent intent = new Intent(packagesName + ":" + SKIN_CHANGED_INTENT);
                // The skin sent is the one on the page currently shown when Apply is tapped.
                intent.putExtra(SKIN_NAME, names.get(pager.getCurrentItem()));
                intent.putExtra(INDEX_OF_TRINKET, prefHelper.getLastViewedCarKey(prefHelper.getCredential().getLogin()));
                activity.sendBroadcast(intent);

                // This second broadcast tells the status view to show the "skin changed" text as a
                // success. The false flag marks it as not being tied to a command.
                Intent state = new Intent(packagesName + ":view.SHOW_STATUS_VIEW");
                state.putExtra("STATUS_TEXT", activity.getString(R.string.skin_changed));
                state.putExtra("IS_STATUS_FOR_COMMAND", false);
                state.putExtra("STATUS_FOR_COMMAND", TitleManager.TitleStatus.TitleStatusSuccesed.toString());
                activity.sendBroadcast(state);

                // The screen finishes after both broadcasts have been sent.
                activity.finish();
            }
        });

    }

    /**
     * Empties the shared KeyCacheKeeperImpl singleton, which affects every user of that cache, not
     * only this screen.
     */
    public void clearCache() {
        KeyCacheKeeperImpl.INSTANCE.clear();
    }
}
