/*
 * Password-reset screen that applies the stored theme, binds an email field with cancel and
 * get-email buttons, and closes itself from the cancel button or the toolbar's Up arrow.
 */
package com.lanmetia.chat;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lanmetia.christmasradio.R;
import com.lanmetia.utilities.GetThis;

public class ForgotPassword extends AppCompatActivity implements View.OnClickListener {
    EditText forgotEmail;
    Button forgotCancel, forgotGetEmail;
    GetThis gt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gt = new GetThis(getApplicationContext());
        // The theme is set before inflating the layout so the views pick it up.
        setTheme(gt.getTheme());
        setContentView(R.layout.chat_activity_forgotpassword);

        Toolbar myToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(null);

        forgotEmail = findViewById(R.id.forgotEmail);
        forgotCancel = findViewById(R.id.forgotCancel);
        forgotGetEmail = findViewById(R.id.forgotGetEmail);

        forgotCancel.setOnClickListener(this);
        forgotGetEmail.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Only the cancel button is acted on here; it finishes this activity and returns to the
        // screen that started it.
        switch (view.getId()){
            case R.id.forgotCancel:
                finish();
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow finishes the activity, and the item is still handed to the superclass
        // afterwards.
        if(item.getItemId() == android.R.id.home)
            finish();
        return super.onOptionsItemSelected(item);
    }
}
