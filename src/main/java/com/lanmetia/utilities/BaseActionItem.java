package com.lanmetia.utilities;

import android.graphics.drawable.Drawable;

/**
 * A row of a BaseActionMenu: its id, title and icon. I is the item class itself, so setIcon
 * returns the caller's item type.
 */
public abstract class BaseActionItem<I extends BaseActionItem<I>> {
    final int id;
    final String title;
    Drawable icon;

    BaseActionItem(int id, String title) {
        this.id = id;
        this.title = title;
    }

    @SuppressWarnings("unchecked")
    public I setIcon(Drawable icon) {
        this.icon = icon;
        return (I) this;
    }

    public int getItemId() {
        return id;
    }
}
