/*
 * Previews trinket templates as pager pages, one per template name. The constructor clears the
 * shared KeyCacheKeeperImpl cache and builds the template list once. Each page parses its named
 * template, inflates that template's layout, attaches it and sets up the view's handlers, and
 * destroyItem detaches the page.
 */
package ru.priridex.cesarconnect.data.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.List;

import ru.priridex.cesarconnect.R;
import ru.priridex.cesarconnect.TrinketView.TrinketView;
import ru.priridex.cesarconnect.data.dataprovider.parser.TrinketTemplateCommandsParser;
import ru.priridex.cesarconnect.data.dataprovider.parser.TrinketTemplateListParser;
import ru.priridex.cesarconnect.utils.Utils;
import ru.priridex.cesarconnect.view.KeyCacheKeeperImpl;

/**
 * Адаптер для смены шаблона брелка
 */
public class SkinsAdapter extends PagerAdapter {
    private List<String> names;
    private TrinketTemplateListParser listOfTemplatesParser;
    private Activity activity;

    public SkinsAdapter(Activity activity,
                        List<String> names) {
        this.activity = activity;
        this.names = names;
        // The shared key cache is cleared before any preview page is built.
        KeyCacheKeeperImpl.INSTANCE.clear();
        listOfTemplatesParser = new TrinketTemplateListParser(activity);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(activity.LAYOUT_INFLATER_SERVICE);

        TrinketTemplateCommandsParser templateOfTrinket = new TrinketTemplateCommandsParser(
                container.getContext());
        // The name at this position is the key into the parser's template map. That template's XML
        // layout name then picks the resource to inflate.
        templateOfTrinket.parceTemplateByName(listOfTemplatesParser
                .getTemplatesByName().get(names.get(position)));
        LinearLayout layout = (LinearLayout) layoutInflater.inflate(
                Utils.getResIdByName(activity,templateOfTrinket.getXmlLayoutName()), null, true);
        ((ViewPager) container).addView(layout, 0);
        // The inflated template layout is expected to contain a TrinketView with id trinketView.
        TrinketView carKey = (TrinketView) layout.findViewById(R.id.trinketView);
        // обработчики событий
        carKey.setupHandlers();
        return layout;
    }

    @Override
    public int getCount() {
        // names must not be null, as it is read without a check.
        return this.names.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object view) {
        // Only detaches the page; nothing here stops the view's handlers.
        container.removeView((View) view);
        System.gc();
    }
}
