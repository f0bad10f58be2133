/*
 * Shows a popup at an anchor view with an optional header and one row per added item, each with
 * its icon and title. Subclasses add items through addItem and receive the chosen item in
 * onItemSelected. show builds a new popup from the current items on each call, so items have to be
 * added before show.
 */
package com.lanmetia.utilities;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanmetia.christmasradio.R;

import java.util.ArrayList;

/**
 * The popup menu behind ServerActionMenu and TimerActionMenu: a header and a list of items shown
 * at a view. Choosing an item dismisses the popup, then hands the item to onItemSelected.
 */
public abstract class BaseActionMenu<I extends BaseActionItem<I>> {
    private final Context context;
    private final ArrayList<I> items = new ArrayList<>();
    private String headerTitle;

    BaseActionMenu(Context context) {
        this.context = context;
    }

    public void setHeaderTitle(String title) {
        headerTitle = title;
    }

    /**
     * Returns the item so the caller can chain setIcon.
     */
    I addItem(I item) {
        items.add(item);
        return item;
    }

    abstract void onItemSelected(I item);

    public void show(View anchor) {
        View content = LayoutInflater.from(context).inflate(R.layout.action_menu, null);
        TextView title = content.findViewById(R.id.actionMenuTitle);
        ListView list = content.findViewById(R.id.actionMenuList);
        title.setText(headerTitle);
        title.setVisibility(headerTitle == null ? View.GONE : View.VISIBLE);

        // The last argument makes the popup focusable, so it takes touches and the back key.
        final PopupWindow popup = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background lets a touch outside the popup dismiss it.
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popup.setOutsideTouchable(true);

        // Resource 0 is never inflated because getView is overridden. The adapter is backed by the
        // items list itself, so its positions match items.get below.
        list.setAdapter(new ArrayAdapter<I>(context, 0, items) {
            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                // A recycled row is refilled; only a new one is inflated.
                if (convertView == null) {
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.action_menu_item, parent, false);
                }
                I item = getItem(position);
                ((ImageView) convertView.findViewById(R.id.actionItemIcon)).setImageDrawable(item.icon);
                ((TextView) convertView.findViewById(R.id.actionItemTitle)).setText(item.title);
                return convertView;
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dismissing first means the popup is gone before the subclass callback runs, even
                // if that callback opens another window.
                popup.dismiss();
                onItemSelected(items.get(position));
            }
        });
        popup.showAsDropDown(anchor);
    }
}
