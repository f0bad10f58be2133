package com.lanmetia.utilities;

/**
 * One colour of the theme dialog: its colour resource, its name (as stored in "themecolor") and
 * the title shown in the list.
 */
public class ThemeAdapterHolder {
    public int colorRes;
    public String name;
    public String title;

    public ThemeAdapterHolder(int colorRes, String name, String title) {
        this.colorRes = colorRes;
        this.name = name;
        this.title = title;
    }
}
