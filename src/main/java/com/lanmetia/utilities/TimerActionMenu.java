/*
 * Popup of sleep timer durations built with add. The chosen item is passed to the listener set by
 * setOnItemSelectedListener; a choice made with no listener set does nothing.
 */
package com.lanmetia.utilities;

import android.content.Context;

/**
 * Popup menu of the sleep timer durations.
 */
public class TimerActionMenu extends BaseActionMenu<TimerActionItem> {

    public interface OnItemSelectedListener {
        void onItemSelected(TimerActionItem item);
    }

    private OnItemSelectedListener listener;

    public TimerActionMenu(Context context) {
        super(context);
    }

    public TimerActionItem add(int id, String title) {
        return addItem(new TimerActionItem(id, title));
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    void onItemSelected(TimerActionItem item) {
        if (listener != null)
            listener.onItemSelected(item);
    }
}
