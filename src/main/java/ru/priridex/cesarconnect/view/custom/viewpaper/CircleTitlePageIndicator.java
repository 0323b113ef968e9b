package ru.priridex.cesarconnect.view.custom.viewpaper;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;

import com.viewpagerindicator.CirclePageIndicator;

import ru.priridex.cesarconnect.controller.CarKeysScreenController2;
import ru.priridex.cesarconnect.data.dataprovider.DataProvider;
import ru.priridex.cesarconnect.data.dataprovider.service.PreferencesService;

/**
 * Pager indicator that saves the current page as the last viewed car key and refreshes the page
 * title once scrolling settles.
 */
public class CircleTitlePageIndicator extends CirclePageIndicator {


    private ITitlePagerManager titlePagerManager;
    private CarKeysScreenController2 carController;
    private boolean isSkinSelector = false;

 	//region Constructor
    public CircleTitlePageIndicator(Context paramContext, AttributeSet paramAttributeSet, int paramInt)
    {
        super(paramContext, paramAttributeSet, paramInt);
    }

    public CircleTitlePageIndicator(Context paramContext, AttributeSet paramAttributeSet)
    {
        super(paramContext, paramAttributeSet);
    }

    public CircleTitlePageIndicator(Context paramContext)
    {
        super(paramContext);
    }
    //endregion
    public void setTitleManger(ITitlePagerManager titlePagerManager)
    {
        // Sets the same field as setTitlePagerManager.
        this.titlePagerManager = titlePagerManager;
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {
        super.onPageScrolled(i, v, i1);
        Log.v("scroll", "scroll : i=" + i + " v=" + v + " i1=" + i1);
        // Skin selector pages are not car keys, so only the car key pager records the page as the
        // logged-in user's last viewed key.
        if (!isSkinSelector)
        {
            PreferencesService p = DataProvider.getInstance().getPreferenceHelper(getContext());
            Log.v("CircleTitlePageIndicator", "CircleTitlePageIndicator: last page " + i);
            p.setLastViewedCarKey(p.getCredential().getLogin(), i);
        }
        // update the title only once the page has settled
        if (v == 0.0f) {
            titlePagerManager.setTitle(i, getContext());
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
