/*
 * Launch screen that checks Google Play services, resets several stored values for the new launch,
 * locks the orientation it started in, and then either runs the splash or shows a dialog. With
 * services available, it runs the splash when a connection exists or the app has run before; on a
 * first run without a connection it shows a dialog offering cancel or retry. The splash animates
 * the logo and starts one worker thread that counts the shared progress up to 100 and then hands
 * over to MainActivity. When services are unavailable, Google's error dialog is shown, and closing
 * it finishes the activity.
 */
package com.lanmetia.christmasradio;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatDialog;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.lanmetia.utilities.CheckConnection;
import com.lanmetia.utilities.GetThis;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

@SuppressWarnings({"StatementWithEmptyBody", "deprecation"})
public class SplashActivity extends Activity {
    private static String TAG = "SplashActivity";
    private ProgressBar progressBar;
    // Progress count shared between the worker thread, which writes it, and runnables posted to
    // the UI thread, which read it; it runs from 0 to 100.
    private int mProgressStatus = 0;
    // Created during construction on the main thread, so this Handler delivers the progress
    // updates on the UI thread.
    private Handler mHandler = new Handler();
    public LinearLayout logoBgHolder;
    public ImageView networkLogo;
    private GetThis gt;
    static boolean isInitialized;
    Integer resultCode;
    // Stays true unless the services check succeeds, in which case it is replaced by the stored
    // "firsttime" flag, which defaults to true.
    boolean firstTime = true;
    private boolean progressStarted;
    public  AppCompatDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The orientation at launch is captured here, saved below and used to lock the screen at
        // the end of onCreate.
        final int orientation = this.getResources().getConfiguration().orientation;
        super.onCreate(savedInstanceState);
        gt = new GetThis(getApplicationContext());
        setTheme(gt.getTheme());
        resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(SplashActivity.this);

        setContentView(R.layout.splash_layout);
        progressBar = findViewById(R.id.progressBar);
        gt.saveThisInt("selectedposition", 1000);
        gt.saveThisBoolean("previouslystop",false,"Splash");
        gt.saveThisBoolean("coloroverride",false, TAG);

        gt.saveThisInt("adstimer",0);
        gt.saveThisInt("orientation", orientation);

        try{
            if(!isInitialized){
                isInitialized = true;
            }else
                Log.d(TAG,"Already Initialized");
        }catch (Exception e){
            e.printStackTrace();
        }

        // Three cases: when connected, the splash starts; offline on a first run, the retry dialog
        // is shown; offline on a later run, the splash starts anyway.
        if(resultCode == ConnectionResult.SUCCESS){
            Log.d(TAG, "Result Success");
            firstTime = gt.getThisBoolean("firsttime",true);
            if(connection())
                initializeView();
            else{
                if(firstTime){
                    if(dialog != null && dialog.isShowing()){
                        dialog.cancel();
                    }
                    showFirstDialog();
                }else
                    initializeView();
            }

        }
        else{
            // The availability code is also passed as the request code for any resolution
            // activity; getErrorDialog returns null when there is no dialog for the code, and then
            // only the failure is logged.
            Dialog failureDialog = GoogleApiAvailability.getInstance().getErrorDialog(SplashActivity.this,resultCode,resultCode);
            if(failureDialog!=null) {
                failureDialog.setCancelable(true);
                failureDialog.setCanceledOnTouchOutside(false);
                // Cancelling with back and dismissing by any means both finish the splash, so it
                // never goes on without services.
                failureDialog.setOnCancelListener(
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                finish();
                            }
                        }
                );

                failureDialog.setOnDismissListener(
                        new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finish();

                    }
                });
                failureDialog.show();
            }
            Log.d(TAG,"Result Failed");
        }

        // Locks the screen to the orientation saved at launch; any other stored value matches no
        // case and leaves the requested orientation unchanged.
        switch (gt.getThisInt("orientation")){
            case Configuration.ORIENTATION_PORTRAIT:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;

            case Configuration.ORIENTATION_LANDSCAPE:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
        }
    }

    // Maps a theme color name to its splash background drawable, e.g. "teal" gives sp_teal;
    // unmatched names return 0, and setBackgroundResource(0) removes the background.
    private int getBackground(String color){
        switch (color){
            case "red":
                return R.drawable.sp_red;

            case "pink":
                return R.drawable.sp_pink;

            case "purple":
                return R.drawable.sp_purple;

            case "deeppurple":
                return R.drawable.sp_deeppurple;

            case "indigo":
                return R.drawable.sp_indigo;

            case "blue":
                return R.drawable.sp_blue;

            case "lightblue":
                return R.drawable.sp_lightblue;

            case "cyan":
                return R.drawable.sp_cyan;

            case "teal":
                return R.drawable.sp_teal;

            case "green":
                return R.drawable.sp_green;

            case "lightgreen":
                return R.drawable.sp_lightgreen;

            case "lime":
                return R.drawable.sp_lime;

            case "yellow":
                return R.drawable.sp_yellow;

            case "amber":
                return R.drawable.sp_amber;

            case "orange":
                return R.drawable.sp_orange;

            case "deeporange":
                return R.drawable.sp_deeporange;

            case "brown":
                return R.drawable.sp_brown;

            case "grey":
                return R.drawable.sp_grey;

            case "bluegrey":
                return R.drawable.sp_bluegrey;

            case "darkgrey":
                return R.drawable.sp_darkgrey;

            case "blackwhite":
                return R.drawable.sp_blackwhite;

            default:
                return 0;
        }
    }

    private void initializeView(){
        Log.d(TAG,"Initialize View");
        _Config config = new _Config();
        networkLogo = findViewById(R.id.networkLogo);
        logoBgHolder = findViewById(R.id.logoHolder);
        logoBgHolder.setBackgroundResource(getBackground(gt.getThisString("themecolor", config.getDefaultColor())));

        Animation animation = AnimationUtils.loadAnimation(SplashActivity.this, R.anim.splash);
        animation.setDuration(1000);
        logoBgHolder.setAnimation(animation);
        logoBgHolder.animate();
        animation.start();

        // After 2000 ms the network logo animates in and the progress bar appears; this Handler is
        // made on the main thread, so the runnable touches views on the UI thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Animation  animation= AnimationUtils.loadAnimation(SplashActivity.this, R.anim.splash_networklogo);
                animation.setDuration(1000);

                networkLogo.setVisibility(View.VISIBLE);
                networkLogo.setAnimation(animation);
                networkLogo.animate();
                progressBar.setVisibility(View.VISIBLE);

            }
        }, 2000);

        gt.saveThisString("oldid","");
        // One worker for the splash; a configuration change only binds the new views.
        if (progressStarted) return;
        progressStarted = true;
        new Thread(new Runnable() {
            public void run() {
                // Worker thread. Each doWork call adds one to the shared counter, and each step
                // posts a UI update. The first update that sees 100 or more saves the first-run
                // flags and opens MainActivity.
                while (mProgressStatus < 100) {
                    Log.d(TAG,"Progress Status "+mProgressStatus);
                    // doWork sleeps about 60 ms and returns the incremented count, so the 100
                    // steps take roughly 6 seconds, with one UI update posted per step.
                    mProgressStatus = doWork();

                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setProgress(mProgressStatus);
                            // Updates posted near the end can all read 100 because they read the
                            // field when they run; finish() makes isFinishing true, so only the
                            // first of them opens MainActivity.
                            if (mProgressStatus >= 100 && !isFinishing()) {
                                // Clearing "firsttime" means later launches without a connection
                                // skip the retry dialog and run the splash.
                                gt.saveThisBoolean("firsttime",false,"first time");
                                gt.saveThisBoolean("ignoreconnection",false,"first time");
                                Intent intent = new Intent();
                                intent.setClass(SplashActivity.this, MainActivity.class);
                                // SINGLE_TOP reuses MainActivity if an instance is already on top
                                // of the task, instead of creating another.
                                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                startActivity(intent);
                                finish();
                            }

                        }
                    });
                }
            }
        }).start();
    }

    // The layout is re-inflated, so the progress bar is rebound, any open first-run dialog is
    // cancelled, and the same connection and first-run test as in onCreate picks between the
    // dialog and the splash.
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setContentView(R.layout.splash_layout);
        progressBar = findViewById(R.id.progressBar);
        if(dialog != null && dialog.isShowing())
            dialog.cancel();

        if(connection()) {
            initializeView();
            // The new bar starts empty, so it is set to the count reached so far, e.g. 40 after
            // about 2.4 seconds.
            progressBar.setProgress(mProgressStatus);
        }

        else{
            if(firstTime){
                showFirstDialog();
            }
            else{
                initializeView();
                progressBar.setProgress(mProgressStatus);
            }
        }
    }

    // Sleeps 60 ms and pre-increments the shared count, then returns the new value; an interrupt
    // is only printed, and the step still counts.
    protected int doWork(){
        try{
            Thread.sleep(60);
        }catch(InterruptedException e){
            e.printStackTrace();
        }
        return ++mProgressStatus;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // When the services check did not succeed, the splash is finished as soon as it is paused.
        if(resultCode != ConnectionResult.SUCCESS || resultCode == null)
            finish();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While services are available the back key is consumed, so the countdown cannot be left
        // with it; otherwise false is returned without calling the superclass.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            if(resultCode == ConnectionResult.SUCCESS || resultCode == null)
                return true;
            else
                return false;
        }


        return super.onKeyDown(keyCode, event);
    }

    public boolean connection(){
        CheckConnection c = new CheckConnection();
        return c.checkNow(getApplicationContext());
    }


    // Builds the offline first-run dialog and keeps it in the field so a configuration change can
    // cancel it; the progress bar is hidden while the dialog shows.
    private void showFirstDialog(){
        dialog = new AppCompatDialog(this);
        dialog.setContentView(R.layout.dialog_first_time);
        Button cancel = dialog.findViewById(R.id.btn_cancel);
        Button retry = dialog.findViewById(R.id.btn_retry);
        cancel.setBackgroundResource(gt.getButtonTheme());
        retry.setBackgroundResource(gt.getButtonTheme());

        progressBar.setVisibility(View.INVISIBLE);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();

            }
        });

        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry relaunches this activity with its own intent, so a new instance runs the
                // whole services and connection check again.
                dialog.dismiss();

                Intent intent = getIntent();
                finish();
                startActivity(intent);
            }
        });

        try{
            // The dialog is not cancelable, so only its two buttons close it; if show throws, the
            // dialog is dismissed.
            dialog.setCancelable(false);
            dialog.show();

        }catch(Exception e){
            e.printStackTrace();
            dialog.dismiss();
        }
    }


}
