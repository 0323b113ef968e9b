/*
 * Sets the screen title to the name of the trinket state at a page index. A user-given name saved
 * in preferences under the state's id wins over the state's own name. The state list is reread
 * from the shared StatesInstance on every setTitle call. As a result, a list passed to the
 * constructors or to setStates only lasts until the next title update.
 */
package ru.priridex.cesarconnect.view.custom.viewpaper;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

import java.util.List;

import ru.priridex.cesarconnect.R;
import ru.priridex.cesarconnect.StatesInstance;
import ru.priridex.cesarconnect.data.dataprovider.DataProvider;
import ru.priridex.cesarconnect.data.dataprovider.service.PreferencesService;
import ru.priridex.cesarconnect.model.TrinketMaket.Command.TrinketState;

public class TitlePaperManagerImpl implements ITitlePagerManager
{

    private List<TrinketState> states = StatesInstance.getInstance().getStates();
    private TextView title;

    public TitlePaperManagerImpl(Activity activity, Activity reservActivity, List<TrinketState> states) {
        super();
        this.states = states;
        // The fallback activity is used only when the primary one is null. Whichever is used must
        // host a view with id t_title.
        if (activity == null) {
            this.title = (TextView) reservActivity.findViewById(R.id.t_title);
        }
        else {
            this.title = (TextView) activity.findViewById(R.id.t_title);
        }
    }
    public TitlePaperManagerImpl(Activity activity, List<TrinketState> states) {
        super();
        this.states = states;
        this.title = (TextView) activity.findViewById(R.id.t_title);
    }

    @Override
    public void setTitle(int num, Context context)
    {
        // Replaces any list supplied through the constructors or setStates.
        states = StatesInstance.getInstance().getStates();
        // A null list or an out-of-range index leaves the title unchanged. With 3 states, num 3
        // does nothing.
        if (states != null && states.size() > num)
        {
            TrinketState state = states.get(num);
            // findViewById returns null when the layout lacks t_title, and then nothing is drawn.
            if (title != null) {
                title.setTextColor(Color.WHITE);
                PreferencesService p = DataProvider.getInstance().getPreferenceHelper(context);
                String name = p.getTrinketName(state.getId());
                // A null or empty saved name falls back to the state's built-in name.
                if (name == null || name.length() == 0) {
                    title.setText(state.getName());
                } else {
                    title.setText(name);
                }
            }
        }
    }

    public TextView getTitle() {
        return title;
    }

    /**
     * Overloads the interface's setTitle(int, Context) but swaps the target TextView instead of
     * updating its text.
     */
    public void setTitle(TextView title) {
        this.title = title;
    }

    public List<TrinketState> getStates() {
        return states;
    }

    public void setStates(List<TrinketState> states) {
        this.states = states;
    }
}
