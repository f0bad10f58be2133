/*
 * Popup of stream servers built with add, which returns each item for setIcon chaining. The chosen
 * item goes to the listener set by setOnItemSelectedListener; with no listener set, a choice is
 * ignored.
 */
package com.lanmetia.utilities;

import android.content.Context;

/**
 * Popup menu of the stream servers (item id = index in the stream list).
 */
public class ServerActionMenu extends BaseActionMenu<ServerActionItem> {

    public interface OnItemSelectedListener {
        void onItemSelected(ServerActionItem item);
    }

    private OnItemSelectedListener listener;

    public ServerActionMenu(Context context) {
        super(context);
    }

    public ServerActionItem add(int id, String title) {
        return addItem(new ServerActionItem(id, title));
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    void onItemSelected(ServerActionItem item) {
        if (listener != null)
            listener.onItemSelected(item);
    }
}
