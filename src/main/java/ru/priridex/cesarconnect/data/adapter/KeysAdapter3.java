/*
 * Shows one swipeable trinket page per TrinketState. Each page's layout and resources come from
 * the template whose name is saved for that state's id, with "car1" used when none is saved. Built
 * pages are kept by position so that status intents, skin reloads and untap calls can reach the
 * live TrinketView. destroyItem drops the page and stops its view's timer. Each state's commands
 * are put in button-number order at construction and again after each status update, before any
 * buttons are generated from them.
 */
package ru.priridex.cesarconnect.data.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import ru.priridex.cesarconnect.R;
import ru.priridex.cesarconnect.TrinketView.TrinketView;
import ru.priridex.cesarconnect.data.dataprovider.DataProvider;
import ru.priridex.cesarconnect.data.dataprovider.parser.TrinketTemplateCommandsParser;
import ru.priridex.cesarconnect.data.dataprovider.parser.TrinketTemplateListParser;
import ru.priridex.cesarconnect.model.TrinketMaket.Command.TrinketState;
import ru.priridex.cesarconnect.model.TrinketMaket.Command.TrinketStateCommand;
import ru.priridex.cesarconnect.utils.Utils;

public class KeysAdapter3 extends PagerAdapter {
    private String tag = "KeysAdapter";
    /**
     * May be null, in which case getCount returns 0. updateStateByStatusIntent changes this list
     * in place.
     */
    private List<TrinketState> states;
    private TrinketTemplateListParser listOfTemplatesParser;
    private Activity activity;


    public KeysAdapter3(Activity activity,
                        List<TrinketState> states) {
        if (states!=null)
            Log.v(tag, "KeysAdapter List " + states.size() + " " + states.toString());
        else
            Log.v(tag, "KeysAdapter List empty");
        this.activity = activity;
        listOfTemplatesParser = new TrinketTemplateListParser(activity);
        this.states = states;
        // Runs before any page exists, so the first buttons are already built in button-number
        // order.
        sortCommands();
    }

    @Override
    public int getCount() {
        return states!=null?states.size():0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the inflated layout as the page key, so comparing references is
        // enough.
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
        Log.v(tag, "update instantiateItem : " + position);
        LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(activity.LAYOUT_INFLATER_SERVICE);
        TrinketState currentState = states.get(position);
       // The skin is stored per trinket id. A null or empty value falls back to "car1", so a
       // template name is always looked up.
       String trinketTemplateName  = DataProvider.getInstance().getPreferenceHelper(activity).getTrinketSkin(currentState.getId());
        if (trinketTemplateName==null||trinketTemplateName.length()==0)
        {
            trinketTemplateName = "car1";
        }
        TrinketTemplateCommandsParser templateOfTrinket = new TrinketTemplateCommandsParser(
                container.getContext());
        // The template name is looked up in the list parser's map and then parsed. Its XML layout
        // name is resolved to a resource id below.
        templateOfTrinket.parceTemplateByName(listOfTemplatesParser
                .getTemplatesByName().get(trinketTemplateName));
        LinearLayout layout = (LinearLayout) layoutInflater.inflate(
                Utils.getResIdByName(activity,templateOfTrinket.getXmlLayoutName()), null, true);
        // The layout is stored under its position before the bounds check, so later updates can
        // reach it by page index.
        views.put(position,layout);
        // Resources and buttons are set up, and the page is attached at index 0, only when a state
        // exists for this position.
        if (states.size() > position) {
            TrinketView trinketView = (TrinketView) layout
                    .findViewById(R.id.trinketView);
            trinketView.loadResources( templateOfTrinket);
            trinketView.generateButtonsByTrinketState(currentState);
            ((ViewPager) container).addView(layout, 0);
        }

        return layout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object view) {
        Log.v(tag, "update destroy item: " + position + " : " + toString());
        // Removing the entry keeps views limited to pages currently built. Stopping the timer
        // halts the view's work before it is released.
        views.remove(position);
        container.removeView((View) view);
        TrinketView carKey = (TrinketView) ((View) view).findViewById(R.id.trinketView);
        carKey.stopTimer();
        System.gc();
    }

    /**
     * Keyed by page position, not by trinket id. A missing key means that page is not currently
     * built.
     */
    private SparseArray<LinearLayout> views = new SparseArray<LinearLayout>();
    public void updateStateOfTrinket(TrinketState state) {
        if(states != null) {
        }
    }

    public void updateStateByStatusIntent(Intent statusIntent)
    {
        // The new state comes from the "TRINKET_ITEM" extra. Inserting it at i pushes the old
        // entry to i+1 before the old one is removed, and the loop stops at the first matching id.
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

        // Re-sorts every state, including one just inserted from the intent.
        sortCommands();
        // The target id comes from the parcel when present. Otherwise it comes from the
        // "TRINKET_ID" long extra, with -1 when that extra is absent too.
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
            // Pages that are not built give null here. The failure that follows is caught by the
            // empty catch, so such pages are passed over.
            LinearLayout layout = views.get(i);
            try {
                TrinketView trinketView = (TrinketView) layout.findViewById(R.id.trinketView);
                if (trinketView != null)
                    if (trinketView.getState().getId() == currentTrinketId) {
                        // Only the view whose state id matches receives the intent, along with the
                        // parsed state, which may be null.
                        trinketView.updateStateByStatusIntent(statusIntent,trinket);
                    }
            } catch (Exception e) { }

        }
    }

    /**
     * id is a page position used to index both views and states. The preference is written only
     * when the saved skin differs. If the page is not built, only the preference changes, and
     * instantiateItem reads it later.
     */
    public void reloadTrinket(int id, String templateName) {
        LinearLayout layout = views.get(id);
            TrinketState currentState = states.get(id);
        String trinketTemplateName  = DataProvider.getInstance().getPreferenceHelper(activity).getTrinketSkin(currentState.getId());
        if (trinketTemplateName==null||!trinketTemplateName.equals(templateName)) {
            DataProvider.getInstance().getPreferenceHelper(activity).setTrinketSkin(currentState.getId(),templateName);
            if (layout != null) {
                TrinketView trinketView = (TrinketView) layout
                        .findViewById(R.id.trinketView);
                trinketView.loadResources(listOfTemplatesParser
                        .getTemplatesByName().get(templateName));
                trinketView.generateButtonsByTrinketState(currentState);
            }
        }
    }

    private void sortCommands() {
        if(states!= null && !states.isEmpty())
        for (TrinketState state:states)
        {
            List<TrinketStateCommand> cmds = new ArrayList<>(state.getCommands());
            Collections.sort(cmds, new Comparator<TrinketStateCommand>() {

                @Override
                public int compare(TrinketStateCommand cmd1, TrinketStateCommand cmd2) {
                    // Sorts by ascending button number. For example, buttons 3 and 1 give 2, so
                    // button 1 comes first.
                    return cmd1.getButtonNumber() - cmd2.getButtonNumber();
                }
            });
            state.setCommands( cmds );
        }
    }

    public void untapButtons() {
        // An exception from any view ends the loop, leaving the remaining views untouched.
        try {
            // views is keyed by page position, so walk the stored values by index
            for (int i =0; i < views.size(); i++ )
            {
                TrinketView trinketView = (TrinketView) views.valueAt(i).findViewById(R.id.trinketView);
                trinketView.unTapButtons();
            }
        }
        catch (Exception ex)
        {
        }
    }
}
