/*
 * Base activity that ties MainRadioService to the activity's life. Every onStart starts the
 * service, and onStop stops it only when the activity is finishing, so the service keeps running
 * while the activity is merely hidden.
 */
package com.lanmetia.christmasradio;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;

import com.lanmetia.services.MainRadioService;

public class BaseActivity extends AppCompatActivity {
    private Intent myServiceIntent;

    @Override
    protected void onStart() {
        myServiceIntent = new Intent(this, MainRadioService.class);
        startService(myServiceIntent);
        super.onStart();
    }

    @Override
    protected void onStop() {
        // check if the activity is ending
        if ( isFinishing() )
            // Stop the Service
            stopService(myServiceIntent);

        super.onStop();
    }
}
