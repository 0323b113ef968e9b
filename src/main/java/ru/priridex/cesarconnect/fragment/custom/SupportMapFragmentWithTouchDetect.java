package ru.priridex.cesarconnect.fragment.custom;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.SupportMapFragment;

/**
 * Фрагмент карты, сообщающий о нажатии на карту.
 * The map's view is wrapped in a TouchableWrapper, which tells the destination about touch down
 * and touch up.
 */
public class SupportMapFragmentWithTouchDetect extends SupportMapFragment {

    private TouchableWrapper touchableWrapper;
    // kept here, so a destination set before onCreateView reaches the wrapper too
    private ITouchableDestination touchDestination;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mapView = super.onCreateView(inflater, container, savedInstanceState);
        touchableWrapper = new TouchableWrapper(getActivity());
        touchableWrapper.addView(mapView);
        touchableWrapper.setDestination(touchDestination);
        return touchableWrapper;
    }

    public void setTouchDestination(ITouchableDestination touchDestination) {
        this.touchDestination = touchDestination;
        if (touchableWrapper != null) {
            touchableWrapper.setDestination(touchDestination);
        }
    }
}
