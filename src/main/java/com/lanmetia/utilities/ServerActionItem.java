/*
 * A menu row whose id and title come from ServerActionMenu.add.
 */
package com.lanmetia.utilities;

/**
 * An entry of ServerActionMenu.
 */
public class ServerActionItem extends BaseActionItem<ServerActionItem> {

    ServerActionItem(int id, String title) {
        super(id, title);
    }
}
