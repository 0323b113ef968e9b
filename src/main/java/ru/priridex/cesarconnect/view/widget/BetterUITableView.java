/*
 * Makes clickable rows of the table also respond to long presses, passing the row's position to
 * one replaceable listener. The listener field is read only when a press happens, so it can be set
 * or removed at any time after rows are built.
 */
package ru.priridex.cesarconnect.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import br.com.dina.ui.model.BasicItem;
import br.com.dina.ui.widget.UITableView;

/**
 * UITableView с обработчиком долгого нажатия на кликабельные элементы
 */
public class BetterUITableView extends UITableView {

    /**
     * When null, long presses on clickable rows are still consumed but nobody is notified.
     */
    private LongClickListener longClickListener;

    public BetterUITableView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    protected void setupBasicItem(final View view, BasicItem item, final int position) {
        super.setupBasicItem(view, item, position);

        // Rows that are not clickable get no long-press handler.
        if (item.isClickable()) {
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The position passed on comes from the row view's tag, not from the position
                    // argument.
                    if (longClickListener != null)
                        longClickListener.onClick((Integer) view.getTag());
                    // Returning true marks the long press as handled even when no listener is set.
                    return true;
                }
            });
        }
    }

    public void setLongClickListener(LongClickListener onLongClickListener) {
        this.longClickListener = onLongClickListener;
    }

    public void removeLongClickListener() {
        longClickListener = null;
    }

    public interface LongClickListener {
        void onClick(int position);
    }
}
