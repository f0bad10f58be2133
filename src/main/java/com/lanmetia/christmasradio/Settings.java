/*
 * Settings screen showing four switches whose states come from stored booleans, with each switch
 * writing its new value back through GetThis as soon as it is toggled. The ignore-connection
 * switch is tied to auto-reconnect: its holder is shown only while auto-reconnect is on, and
 * turning auto-reconnect off clears it. initializeView does all the binding and runs again after a
 * configuration change, because the layout is re-inflated then.
 */
package com.lanmetia.christmasradio;

import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.lanmetia.utilities.GetThis;

public class Settings extends AppCompatActivity {
    private Switch autoplay, autoconnect, albumCover, ignoreconnection;
    private LinearLayout ignoreHolder;
    private TextView toolbarTitle;
    private GetThis gt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gt = new GetThis(getApplicationContext());
        // The theme is applied before setContentView so the inflated views use it.
        setTheme(gt.getTheme());
        setContentView(R.layout.activity_settings);
        initializeView();
    }

    private void initializeView(){
        overridePendingTransition(R.anim.slide_finish_in, R.anim.slide_finish_out);
        Toolbar myToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setTitle(null);
        toolbarTitle = findViewById(R.id.toolbarTitle);
        toolbarTitle.setText(R.string.title_activity_settings);
        // Loads the font from the app's assets folder; createFromAsset throws if that file is
        // absent.
        Typeface typeface = Typeface.createFromAsset(getAssets(),"fonts/arial.otf");
        toolbarTitle.setTypeface(typeface, Typeface.NORMAL);

        autoplay = findViewById(R.id.settingsAutoPlay);
        autoconnect = findViewById(R.id.settingAutoReconnect);
        ignoreconnection = findViewById(R.id.settingsIgnoreInternet);
        albumCover = findViewById(R.id.settingsAlbumCover);
        ignoreHolder = findViewById(R.id.ignoreHolder);

        // Defaults used when nothing is stored: auto-play and auto-reconnect on, ignore-connection
        // and album cover off.
        if(gt.getThisBoolean("autoplay",true))
            autoplay.setChecked(true);
        else
            autoplay.setChecked(false);
        // The ignore-connection holder's visibility follows the stored auto-reconnect value.
        if(gt.getThisBoolean("autoconnect",true)){
            autoconnect.setChecked(true);
            ignoreHolder.setVisibility(View.VISIBLE);
        }
        else{
            autoconnect.setChecked(false);
            ignoreHolder.setVisibility(View.GONE);
        }
        if(gt.getThisBoolean("ignoreconnection",false))
            ignoreconnection.setChecked(true);
        else
            ignoreconnection.setChecked(false);
        if(gt.getThisBoolean("enablealbum",false))
            albumCover.setChecked(true);
        else
            albumCover.setChecked(false);

        // Listeners are attached after the initial setChecked calls, so loading the stored values
        // does not fire them and write the same values back.
        autoplay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked)
                    gt.saveThisBoolean("autoplay",true,"Settings");
                else
                    gt.saveThisBoolean("autoplay",false,"Settings");
            }
        });

        autoconnect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    gt.saveThisBoolean("autoconnect", true, "Settings");
                    ignoreHolder.setVisibility(View.VISIBLE);
                } else {
                    // Turning auto-reconnect off also resets ignore-connection, both in storage
                    // and on its switch; setChecked(false) on a checked switch fires that switch's
                    // listener, which saves false once more.
                    gt.saveThisBoolean("autoconnect",false,"Settings");
                    gt.saveThisBoolean("ignoreconnection",false,"Settings");
                    ignoreconnection.setChecked(false);
                    ignoreHolder.setVisibility(View.GONE);
                }
            }
        });

        ignoreconnection.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked)
                    gt.saveThisBoolean("ignoreconnection",true,"Settings");
                else
                    gt.saveThisBoolean("ignoreconnection",false,"Settings");
            }
        });

        albumCover.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked)
                    gt.saveThisBoolean("enablealbum",true,"Settings");
                else
                    gt.saveThisBoolean("enablealbum",false,"Settings");
            }
        });
    }

    /**
     * Re-inflating creates new view objects, so initializeView must run again to rebind the
     * fields, reload the switch states from storage and re-attach the listeners.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setContentView(R.layout.activity_settings);
        initializeView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow closes the screen; each toggle has already been saved, so nothing is lost.
        if(item.getItemId() == android.R.id.home)
            finish();
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
