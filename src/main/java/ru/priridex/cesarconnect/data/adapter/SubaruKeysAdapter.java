/*
 * Shows one pager page per TrinketState, each inflated from R.layout.subaru as a
 * SubaruTrinketLayout. Built pages are kept by position and reused by instantiateItem. destroyItem
 * only logs, so a page stays attached and stored. Status intents are routed to the page whose
 * state id matches. reloadTrinket saves the chosen skin and rebuilds that page's buttons. Commands
 * are not re-sorted here.
 */
package ru.priridex.cesarconnect.data.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import ru.priridex.cesarconnect.R;
import ru.priridex.cesarconnect.data.dataprovider.DataProvider;
import ru.priridex.cesarconnect.model.TrinketMaket.Command.TrinketState;
import ru.priridex.cesarconnect.view.custom.SubaruTrinketLayout;

public class SubaruKeysAdapter extends PagerAdapter {
    private String tag = "SubaruKeysAdapter";
    /**
     * May be null, in which case getCount returns 0. updateStateByStatusIntent replaces entries in
     * place.
     */
    private List<TrinketState> states;
    private Activity activity;


    public SubaruKeysAdapter(Activity activity,
                        List<TrinketState> states) {
        if (states!=null)
            Log.v(tag, "KeysAdapter List " + states.size() + " " + states.toString());
        else
            Log.v(tag, "KeysAdapter List empty");
        this.activity = activity;
        this.states = states;
    }

    @Override
    public int getCount() {
        return states!=null?states.size():0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Метод экземпляра элемента
     *
     * @param container контейнер
     * @param position  позиция
     * @return возращается сам собой
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A stored page is returned as it is, without being inflated or added to the container
        // again.
        SubaruTrinketLayout layout = views.get(position);
        if (layout == null) {
            Log.v(tag, "update instantiateItem : " + position);
            LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(activity.LAYOUT_INFLATER_SERVICE);
            layout = (SubaruTrinketLayout) layoutInflater.inflate(
                    R.layout.subaru, null, true);
            views.put(position, layout);
            // The state is set before the resources load and the buttons are generated. The layout
            // is added to the container only when a state exists for this position.
            if (states.size() > position) {
                TrinketState currentState = states.get(position);
                layout.setState(currentState);

                layout.loadResources("");
                layout.generateButtonsByTrinketState(currentState);
                container.addView(layout);
            }
        }
        return layout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object view) {
        // Only logs and requests collection. The view stays in the container and in views, so the
        // next instantiateItem for this position returns it.
        Log.v(tag, "update destroy item: " + position + " : " + toString());
        System.gc();
    }

    /**
     * Keyed by page position. Entries are added in instantiateItem and never removed.
     */
    private SparseArray<SubaruTrinketLayout> views = new SparseArray<SubaruTrinketLayout>();

    public void updateStateOfTrinket(TrinketState state) {
        if(states != null) {
        }
    }

    public void updateStateByStatusIntent(Intent statusIntent)
    {
        // The state from "TRINKET_ITEM" replaces the entry with the same id. Inserting at i pushes
        // the old one to i+1 before it is removed.
        TrinketState trinket = statusIntent.getParcelableExtra("TRINKET_ITEM");
        if(trinket != null && states != null) {
            for (int i = 0; i < states.size(); i++)
            {
                TrinketState oldState = states.get(i);
                if (oldState.getId()==trinket.getId())
                {
                    states.add(i,trinket);
                    states.remove(oldState);
                    break;
                }

            }
        }

        // Uses the parcel's id when present. Otherwise it uses the "TRINKET_ID" long extra, which
        // is -1 when absent.
        long currentTrinketId = -1;
        if (trinket!=null)
        {
            currentTrinketId = trinket.getId();
        }
        else
        {
            currentTrinketId = statusIntent.getLongExtra("TRINKET_ID",-1);
        }
        for(int i = 0; i < getCount();i++ )
        {
            SubaruTrinketLayout layout = views.get(i);
            // Pages that have not been built are skipped. Only a layout whose state id matches
            // receives the intent.
            if (layout!=null)
            if (layout.getState().getId() == currentTrinketId) {
                layout.updateStateByStatusIntent(statusIntent, trinket);
            }
        }
    }

    /**
     * id is a page position used to index both views and states. The skin preference is written
     * only when it differs from the saved one. A built page then reloads its resources and
     * rebuilds buttons from the current state.
     */
    public void reloadTrinket(int id, String templateName) {
        SubaruTrinketLayout layout = views.get(id);
        TrinketState currentState = states.get(id);
        String trinketTemplateName  = DataProvider.getInstance().getPreferenceHelper(activity).getTrinketSkin(currentState.getId());
        if (trinketTemplateName==null||!trinketTemplateName.equals(templateName)) {
            DataProvider.getInstance().getPreferenceHelper(activity).setTrinketSkin(currentState.getId(),templateName);
            if (layout != null) {
                layout.loadResources("");
                layout.generateButtonsByTrinketState(currentState);
            }
        }
    }

}
