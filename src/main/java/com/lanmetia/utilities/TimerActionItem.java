/*
 * A menu row whose id and title come from TimerActionMenu.add.
 */
package com.lanmetia.utilities;

/**
 * An entry of TimerActionMenu.
 */
public class TimerActionItem extends BaseActionItem<TimerActionItem> {

    TimerActionItem(int id, String title) {
        super(id, title);
    }
}
