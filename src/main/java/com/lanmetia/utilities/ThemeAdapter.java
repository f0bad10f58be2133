package com.lanmetia.utilities;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lanmetia.christmasradio.R;
import com.lanmetia.christmasradio._Config;

import java.util.ArrayList;

/**
 * Rows of the "SELECT THEME" dialog: a colour swatch, its title and a check on the chosen colour.
 * Opening the dialog makes the theme in use the pending choice; picking a row only stores the
 * choice in "positionofthemetemp" and "themecolortemp"; the dialog's Apply button makes it the theme.
 */
public class ThemeAdapter extends ArrayAdapter<ThemeAdapterHolder> {
    private GetThis gt;

    public ThemeAdapter(Context context, ArrayList<ThemeAdapterHolder> themes) {
        super(context, 0, themes);
        gt = new GetThis(context.getApplicationContext());
        gt.saveThisString("themecolortemp", gt.getThisString("themecolor", new _Config().getDefaultColor()));
    }

    @NonNull
    @Override
    public View getView(final int position, View convertView, @NonNull ViewGroup parent) {
        final ThemeAdapterHolder theme = getItem(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_theme, parent, false);
        }
        View color = convertView.findViewById(R.id.themeColor);
        TextView title = convertView.findViewById(R.id.themeTitle);
        RadioButton check = convertView.findViewById(R.id.themeCheck);

        color.setBackgroundResource(theme.colorRes);
        title.setText(theme.title);
        check.setChecked(theme.name.equals(gt.getThisString("themecolortemp", "")));

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gt.saveThisInt("positionofthemetemp", position);
                gt.saveThisString("themecolortemp", theme.name);
                notifyDataSetChanged();
            }
        });
        return convertView;
    }
}
