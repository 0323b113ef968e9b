/*
 * Keeps the page indicator in step with app state. Each scroll callback saves the current page as
 * the logged-in user's last viewed car key, unless skin-selector mode is on. Once a page settles,
 * the callback asks the attached ITitlePagerManager to relabel the header. A title manager must be
 * set before the first scroll, because onPageScrolled calls it with no null check.
 */
package ru.priridex.cesarconnect.view.custom.viewpaper;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;

import com.viewpagerindicator.CirclePageIndicator;

import ru.priridex.cesarconnect.controller.CarKeysScreenController2;
import ru.priridex.cesarconnect.data.dataprovider.DataProvider;
import ru.priridex.cesarconnect.data.dataprovider.service.PreferencesService;

public class CircleTitlePageIndicator extends CirclePageIndicator {


    private ITitlePagerManager titlePagerManager;
    private CarKeysScreenController2 carController;
    /**
     * Starts false, so every scroll writes to preferences until setSkinSelector(true) is called.
     */
    private boolean isSkinSelector = false;

 	//region Constructor
    public CircleTitlePageIndicator(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public CircleTitlePageIndicator(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public CircleTitlePageIndicator(Context context)
    {
        super(context);
    }
    //endregion
    public void setTitleManger(ITitlePagerManager titlePagerManager)
    {
        this.titlePagerManager = titlePagerManager;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        super.onPageScrolled(position, positionOffset, positionOffsetPixels);
        Log.v("scroll", "scroll : i=" + position + " v=" + positionOffset + " i1=" + positionOffsetPixels);
        // With skin-selector mode on, page indices are not car keys, so the saved last-viewed key
        // is left untouched.
        if (!isSkinSelector)
        {
            PreferencesService p = DataProvider.getInstance().getPreferenceHelper(getContext());
            Log.v("CircleTitlePageIndicator", "CircleTitlePageIndicator: last page " + position);
            // Runs on every scroll frame, not just when a page settles. Mid-drag, position is the
            // leftmost visible page, so the stored key follows that page until the swipe ends.
            p.setLastViewedCarKey(p.getCredential().getLogin(), position);
        }
        // update the title only once the page has settled
        if (positionOffset == 0.0f) {
            // For example, a swipe from page 2 to page 3 reports offsets such as 0.4 and 0.8 at
            // position 2, then offset 0 at position 3. Only that last call runs setTitle(3, ...).
            titlePagerManager.setTitle(position, getContext());
        }

    }

    public boolean isSkinSelector() {
        return isSkinSelector;
    }

    public void setSkinSelector(boolean isSkinSelector) {
        this.isSkinSelector = isSkinSelector;
    }

    public ITitlePagerManager getTitlePagerManager() {
        return titlePagerManager;
    }

    public void setTitlePagerManager(ITitlePagerManager titlePagerManager) {
        this.titlePagerManager = titlePagerManager;
    }

    public CarKeysScreenController2 getCarController() {
        return carController;
    }

    public void setCarController(CarKeysScreenController2 carController) {
        this.carController = carController;
    }
}
