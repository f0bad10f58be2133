/*
 * Shows a registration screen that closes itself when the user taps Cancel or the toolbar's up
 * arrow; it applies the stored theme colour and sets a toolbar with an up arrow and no title.
 */
package com.lanmetia.chat;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.lanmetia.christmasradio.R;
import com.lanmetia.utilities.GetThis;

/**
 * Register screen opened from the chat login screen.
 */
public class Register extends AppCompatActivity implements View.OnClickListener {
    Button registerCancel;
    GetThis gt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gt = new GetThis(getApplicationContext());
        // Must come before setContentView so the layout inflates with the theme's colours; GetThis
        // falls back to the default colour when the stored one has no AppTheme_ style.
        setTheme(gt.getTheme());
        setContentView(R.layout.chat_activity_register);

        Toolbar myToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        // Safe to dereference because setSupportActionBar has just installed the toolbar as the
        // action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(null);

        registerCancel = findViewById(R.id.registerCancel);
        registerCancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.registerCancel:
                finish();
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow finishes the activity here, but the item is still passed to super.
        if(item.getItemId() == android.R.id.home)
            finish();
        return super.onOptionsItemSelected(item);
    }
}
