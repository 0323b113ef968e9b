package ru.priridex.cesarconnect.fragment.custom;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Класс, позволяющий реагировать на событие нажатия на экран
 */

public class TouchableWrapper extends FrameLayout {
    // через интерфейс общаемся с фрагментом/активностью, которая реализует этот интерфейс
    private ITouchableDestination destination;

    public TouchableWrapper(Context context) {
        super(context);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // Only ACTION_DOWN, ACTION_UP and ACTION_CANCEL reach the destination; a cancelled
        // gesture ends the touch as a lifted finger does.
        if (destination != null)
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    destination.setViewIsTouched(true);
                    break;

                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    destination.setViewIsTouched(false);
                    break;
            }

        // The event always continues to the children, whatever the destination does.
        return super.dispatchTouchEvent(ev);
    }

    public ITouchableDestination getDestination() {
        return destination;
    }

    /**
     * May be null, and then events only pass through.
     */
    public void setDestination(ITouchableDestination destination) {
        this.destination = destination;
    }
}
