/*
 * Runs the main screen of a streaming radio player. The activity binds to MainRadioService,
 * mirrors its state in the play, stop and loading buttons, the now-playing line, the volume
 * seekbar and two timer displays, and passes user actions back to the service. Station settings
 * live in GetThis's key-value store (stream1, lastserver, autoplay, timer, name, slogan and
 * others), which is read at create, on service connect and when a DATA_UPDATED broadcast arrives.
 * The service reports state changes through named broadcasts, and RadioUpdateReceiver handles them
 * while the activity is resumed. Two java.util.Timer tickers post to a main-thread Handler once a
 * second, and ads load after a data update once a day has passed since lastWatched.
 */
package com.lanmetia.christmasradio;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialog;
import android.support.v7.widget.Toolbar;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lanmetia.services.MainRadioService;
import com.lanmetia.social.SendMail;
import com.lanmetia.utilities.GetThis;
import com.lanmetia.utilities.MarketServices;
import com.lanmetia.utilities.ServerActionItem;
import com.lanmetia.utilities.ServerActionMenu;
import com.lanmetia.utilities.ThemeAdapter;
import com.lanmetia.utilities.ThemeAdapterHolder;
import com.lanmetia.utilities.TimerActionItem;
import com.lanmetia.utilities.TimerActionMenu;
import com.bumptech.glide.Glide;
import com.fastaccess.permission.base.PermissionHelper;
import com.fastaccess.permission.base.callback.OnPermissionCallback;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends BaseActivity
        implements NavigationView.OnNavigationItemSelectedListener,
        View.OnClickListener,
        OnPermissionCallback,
        RewardedVideoAdListener {
    /**
     * The four permissions are requested together in onCreate. onPermissionNeedExplanation later
     * checks this same array to find which of them are still declined.
     */
    private static final String[] MULTI_PERMISSIONS = new String[]{
            Manifest.permission.GET_ACCOUNTS,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE
    };
    /**
     * Holds the title that buttonModePause replaced with "Paused...", so that buttonModePlaying
     * can put it back. buttonModePlaying resets it to "" each time it runs.
     */
    String nowplayingtemp;
    Timer timerAds;
    /**
     * Millis loaded from the "lastwatcheds" key once in onCreate. DATA_UPDATED compares the
     * current time against it. Later saves of that key change only the stored value, not this
     * field, until the activity is created again.
     */
    long lastWatched;
    String adstatus;
    public static String ADS_BIG = "BANNER ADS BIG";
    /**
     * Every setting passes through this store. onCreate must set it before anything else, because
     * the theme, the view backgrounds and the server buttons all read it.
     */
    private GetThis gt;
    private _Config config;
    private static final String TAG = "MainActivitySimple";//log tag
    /**
     * Kept as a field so that the same intent that started the binding stays at hand for the life
     * of the activity.
     */
    private Intent bind; //service bind intent
    private TextView timeVolumeDisplay, nowPlaying, timerDisplay, bitrateDisplay, toolbarTitle, toolbarSlogan, navTitle, navSlogan;  //text display
    private ImageView mediaControllerPlay, mediaControllerStop, mediaControllerLoading, mediaSleepTimer, mediaServerList, slogo;//buttons along with images
    private SeekBar volumeBar;//for volume seekbar
    private AudioManager audioManager;//audio manaqger
    private AppBarLayout appBarLayout;
    private LinearLayout playerHolder, navHeaderBackground;

    /**
     * Created on the first onResume and then reused. It is registered in onResume and unregistered
     * in onPause, so service broadcasts update the views only while the activity is in the
     * foreground.
     */
    private RadioUpdateReceiver radioUpdateReceiver; // broadcast receiver;
    private ProgressDialog mProgressDialog;
    public LinearLayout smallBannerAds;
    public AdView bannerAds;
    public AdView adsViewBig;
    public LinearLayout bigBannerAds;
    private RewardedVideoAd mRewardedVideoAd;
    /**
     * A single AlertDialog shared by both getAlertDialog overloads. It is built on first use, and
     * each later call replaces its Request button listener and its message.
     */
    private AlertDialog builder;

    private PermissionHelper permissionHelper;
    private boolean isSingle;
    private String[] neededPermission;

    private InterstitialAd interstitial;

    private Boolean intIsSetup = false;
    private MainRadioService radioService; //service radio class

    /**
     * Connects the activity to the bound service. Once connected, the button state, the tickers
     * and the texts are refreshed from the live service, and autoplay may start a stream.
     */
    private final ServiceConnection radioConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(TAG, "SERVICE CONNECTED...");
            // The binder returns the running service object, which replaces the unbound
            // placeholder that onCreate assigned.
            radioService = ((MainRadioService.RadioBinder) service).getService();

            // Autoplay starts only when all of these hold: the service is not already running a
            // stream, autoplay is on (default true), and the user's last action was not Stop. For
            // example, with autoplay true, previouslystop false and lastserver "", stream1 is
            // played; if lastserver holds a URL, that URL is played.
            if (!radioService.getRadioStatus()) {
                if (gt.getThisBoolean("autoplay", true)) {
                    if (!gt.getThisBoolean("previouslystop", false)) {
                        if ("".equals(gt.getThisString("lastserver", ""))) {
                            radioService.setupPlayer(gt.getThisString("stream1", ""));
                        } else {
                            radioService.setupPlayer(gt.getThisString("lastserver", gt.getThisString("stream1", "")));
                        }
                    }
                }
            }
            // These refreshes repeat the ones from onCreate, because those ran against the
            // placeholder and not the real service.
            updatePlayTimer();
            initializeVolumeControl(); //setup volume control
            initializePlayerState(); //initize the imagebutton of the player
            updateServerButtons();

            // The "timer" key outlives the activity. When a sleep timer was running before the
            // activity was rebuilt, the countdown ticker restarts here so the display picks it up
            // again.
            if ("on".equals(gt.getThisString("timer", "off"))) {
                timerDisplay.setVisibility(View.VISIBLE);
                updateShutDownTimerDisplay("SERVICE CONNECTION");
            } else {
                timerDisplay.setVisibility(View.GONE);
            }

            if (radioService != null) {
                // Shows whatever title the service already holds, so a rebuilt activity does not
                // start with a blank line while a stream plays.
                nowPlaying.setText(radioService.getMetaData());
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing the reference makes the tickers, the sleep-timer menu and the server menu
            // skip service calls until the service connects again.
            radioService = null;
            Log.d(TAG, "SERVICE DISCONNECTED...");
        }
    };

    /**
     * Set to true only when a single grant callback contains both storage permissions; see
     * onPermissionGranted.
     */
    boolean canShareScreenShots = false;
    /**
     * The sleep-timer ticker and its task. updateShutDownTimerDisplay creates them, and
     * clearShutDownTimer cancels them and sets them to null.
     */
    public Timer timers; //shutdown timer
    /**
     * The playing-time ticker. updatePlayTimer replaces it on each call, and onDestroy cancels it.
     */
    private Timer playTimer; //playing time ticker
    public TimerTask doAsynchronousTask;// shutdown timer task


    /*---------------------------------------------------------------------------------------------------------------------------------*
     *                                                    Activity Methods Here...
     *---------------------------------------------------------------------------------------------------------------------------------*/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        //call the getThis instance to enable save persistence in android
        gt = new GetThis(getApplicationContext());
        // The theme is set before setContentView so that the inflated views take the saved theme's
        // attributes.
        setTheme(gt.getTheme());//set the theme of them by getting the resource id
        setContentView(R.layout.activity_main_simple);// show the actual content

        //create a new instance of the radioservice
        radioService = new MainRadioService();
        try {
            bind = new Intent(MainActivity.this, MainRadioService.class);
            // BIND_AUTO_CREATE creates the service if it is not already running. The connection
            // result then arrives in radioConnection.
            bindService(bind, radioConnection, Context.BIND_AUTO_CREATE);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        config = new _Config();
        lastWatched = gt.getThisLong("lastwatcheds");

        //set the animation for the activities
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);

        //initialize the toolbar for the main activity
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The built-in title is cleared because toolbarTitle, a separate text view, shows the
        // station name.
        getSupportActionBar().setTitle(null);


        toolbarTitle = findViewById(R.id.toolbarTitle);
        toolbarSlogan = findViewById(R.id.toolbarSlogan);
        toolbarTitle.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/ghostclan.otf"), Typeface.NORMAL);
        toolbarSlogan.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/arial.otf"), Typeface.NORMAL);
        // A TextView's marquee scrolls only while the view is selected, so long titles and slogans
        // need this to move.
        toolbarTitle.setSelected(true);
        toolbarSlogan.setSelected(true);


        mediaControllerStop = findViewById(R.id.mediaStopButton);
        mediaControllerPlay = findViewById(R.id.mediaPlayButton);
        mediaControllerLoading = findViewById(R.id.mediaLoadingButton);
        mediaSleepTimer = findViewById(R.id.mediaTimerButton);
        mediaServerList = findViewById(R.id.mediaServerListButton);
        timeVolumeDisplay = findViewById(R.id.timeVolumeDisplay);
        nowPlaying = findViewById(R.id.nowplaying);
        timerDisplay = findViewById(R.id.timerDisplay);
        bitrateDisplay = findViewById(R.id.bitrateDisplay);
        playerHolder = findViewById(R.id.playerHolder);
        appBarLayout = findViewById(R.id.appbar);
        // The gradient and player-button drawables are chosen by GetThis from the saved theme, so
        // a theme change takes effect only once the activity is recreated.
        playerHolder.setBackgroundResource(gt.getGradientTheme());
        appBarLayout.setBackgroundResource(gt.getGradientTheme());
        mediaControllerStop.setBackgroundResource(gt.getPlayerButtonTheme());
        mediaControllerPlay.setBackgroundResource(gt.getPlayerButtonTheme());
        mediaControllerLoading.setBackgroundResource(gt.getPlayerButtonTheme());
        bigBannerAds = findViewById(R.id.bigBannerAds);
        slogo = findViewById(R.id.stationLogo);
        smallBannerAds = findViewById(R.id.smallBannerAds);

        timeVolumeDisplay.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/digital.otf"), Typeface.NORMAL);
        timerDisplay.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/digital.otf"), Typeface.NORMAL);
        bitrateDisplay.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/digital.otf"), Typeface.NORMAL);
        nowPlaying.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/ozone.otf"), Typeface.NORMAL);
        nowPlaying.setSelected(true);

        mediaControllerStop.setOnClickListener(this);
        mediaControllerPlay.setOnClickListener(this);
        mediaControllerLoading.setOnClickListener(this);
        mediaSleepTimer.setOnClickListener(this);
        mediaServerList.setOnClickListener(this);

        //assign initial value
        initializeVolumeControl();
        initializePlayerState();
        updateServerButtons();


        //check for a newer app version
        MarketServices marketServices = new MarketServices(this);
        marketServices.locale(Locale.getDefault().toString())
                .level(0).checkVersion();


        //setup the nav drawer and assign toggle
        final DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // The toggle ties the drawer to the toolbar's navigation button. syncState draws the
        // indicator for the drawer's current open or closed state.
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        // Passing null keeps each menu icon's own colors instead of tinting them all.
        navigationView.setItemIconTintList(null);

        // The drawer header is the navigation view's first header. Its title, slogan and
        // background are filled in the same way as the toolbar.
        View headerview = navigationView.getHeaderView(0);
        navTitle = headerview.findViewById(R.id.navTitle);
        navSlogan = headerview.findViewById(R.id.navSlogan);

        navTitle.setSelected(true);
        navSlogan.setSelected(true);
        navHeaderBackground = headerview.findViewById(R.id.navHeaderBackground);
        navHeaderBackground.setBackgroundResource(gt.getGradientTheme());
        navigationView.setNavigationItemSelectedListener(this);


        Log.d(TAG, "Oncreate");

        permissionHelper = PermissionHelper.getInstance(this);
        // All four permissions are asked for at once. The outcome comes back through the
        // OnPermissionCallback methods further down.
        permissionHelper.request(MULTI_PERMISSIONS);

        //apply the saved orientation setting
        switch (gt.getThisInt("orientation")) {
            case Configuration.ORIENTATION_PORTRAIT:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            default:
                break;
        }

        /*
        this will show the saved station data
         */

        updateContents();

        // onCreate already runs on the UI thread, so runOnUiThread runs this block at once. The ad
        // SDK is initialized only when the config holds an app ID.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!"".equals(config.getADMOB_ID())) {
                    MobileAds.initialize(MainActivity.this, config.getADMOB_ID());
                }
            }
        });

    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        if (R.id.nav_rateus == id) {
            try {
                final Intent rateus = new Intent();
                rateus.setAction(Intent.ACTION_VIEW);
                rateus.addCategory(Intent.CATEGORY_BROWSABLE);
                rateus.setData(Uri.parse("market://details?id=" + getApplicationContext().getPackageName()));


                // An interstitial comes before the store only when show_int is "true" (its
                // default), int_id is set and an ad is loaded. In every other case the store opens
                // straight away.
                if ("true".equals(gt.getThisString("show_int", "true")) && !"".equals(gt.getThisString("int_id", ""))) {
                    if (interstitial != null) {
                        if (interstitial.isLoaded()) {
                            interstitial.show();
                            Log.i("admob", "interestial has loaded");
                            // Setting this listener replaces the one from initInterestial. That is
                            // why it calls initInterestial itself after the ad closes or fails, so
                            // a fresh ad gets loaded.
                            interstitial.setAdListener(new AdListener() {
                                @Override
                                public void onAdClicked() {
                                    super.onAdClicked();
                                    // An ad click counts like a watched reward: the time is saved
                                    // to lastwatcheds and the banner is hidden.
                                    gt.saveThisLong("lastwatcheds", System.currentTimeMillis());
                                    hideBannerAds();
                                }

                                @Override
                                public void onAdClosed() {
                                    super.onAdClosed();
                                    startActivity(rateus);
                                    initInterestial();
                                }

                                @Override
                                public void onAdFailedToLoad(int i) {
                                    super.onAdFailedToLoad(i);
                                    startActivity(rateus);
                                    initInterestial();
                                }
                            });
                        } else {
                            startActivity(rateus);
                        }
                    } else {
                        startActivity(rateus);
                    }
                } else {
                    startActivity(rateus);
                }
            } catch (ActivityNotFoundException anfe) {
                //google play not installed in phone
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://market.android.com/details?id=" + getApplicationContext().getPackageName())));
            }
            Log.d("PackageName", getApplicationContext().getPackageName());
        } else if (R.id.nav_privacy == id) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://www.radiohost.example/privacy-policy-app/")));
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        } else if (R.id.nav_settings == id) {
            startActivity(new Intent(MainActivity.this, Settings.class));
        } else if (R.id.nav_suggestions == id) {
            startActivity(suggestionIntent());
        } else if (R.id.nav_about == id) {
            final AppCompatDialog appCompatDialog = new AppCompatDialog(this);
            appCompatDialog.setContentView(R.layout.activity_about);

            TextView about_myself = appCompatDialog.findViewById(R.id.aboutMe);
            TextView about_version = appCompatDialog.findViewById(R.id.aboutVersion);
            Button about_hide = appCompatDialog.findViewById(R.id.aboutHide);
            // The about dialog shows the station description from the store. The hide button only
            // dismisses the dialog.
            about_myself.setText(gt.getThisString("description", ""));
            about_version.setText("Build Version: 5.0.14");
            about_hide.setBackgroundResource(gt.getButtonTheme());
            about_hide.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    appCompatDialog.dismiss();
                }
            });

            appCompatDialog.show();
        } else if (R.id.nav_hide == id) {
            // Sends the whole task to the background without finishing the activity, so the bound
            // service and its playback carry on.
            moveTaskToBack(true);
        } else if (R.id.nav_shutdown == id) {
            // finishAffinity exists from API 16. Older devices go through the compat helper.
            // Either way, this activity and the ones below it in the task with the same affinity
            // are finished.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                finishAffinity();
            } else {
                ActivityCompat.finishAffinity(this);
            }
        } else if (R.id.nav_shareapp == id) {
            takeScreenshot();

        } else if (R.id.nav_related == id) {
            //go to other apps by developer
            try {
                final Intent rateus = new Intent();
                rateus.setAction(Intent.ACTION_VIEW);
                rateus.addCategory(Intent.CATEGORY_BROWSABLE);
                // Searches the store by the publisher name held under developer_id. When no store
                // app is present, the catch block falls back to a web listing.
                rateus.setData(Uri.parse("market://search?q=pub:" + gt.getThisString("developer_id", "Example Radio Developer")));
                startActivity(rateus);

            } catch (ActivityNotFoundException anfe) {
                //google play not installed in phone
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/dev?id=0000000000000000000")));
            }
            Log.d("PackageName", getApplicationContext().getPackageName());
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    public void updateContents() {
        // Any status_active value other than "true" opens the blocking dialog. A missing key
        // defaults to "true" and passes. The views below are still filled in behind the dialog.
        if (!"true".equals(gt.getThisString("status_active", "true"))) {
            destroyApp("This app has been disabled. Please contact the developer.");
        }

        // The station name from the store wins; the app_name resource is used only when the key is
        // absent.
        toolbarTitle.setText(gt.getThisString("name", getResources().getString(R.string.app_name)));
        navTitle.setText(gt.getThisString("name", getResources().getString(R.string.app_name)));
        // updateStationLogo always sets the bundled station_logo drawable, whatever string it is
        // given.
        updateStationLogo(gt.getThisString("image", ""));

        // An empty slogan hides both the toolbar slogan and the drawer slogan, so no blank line
        // takes up space.
        if (!"".equals(gt.getThisString("slogan", ""))) {
            toolbarSlogan.setVisibility(View.VISIBLE);
            toolbarSlogan.setText(gt.getThisString("slogan", ""));
            navSlogan.setVisibility(View.VISIBLE);
            navSlogan.setText(gt.getThisString("slogan", ""));
        } else {
            toolbarSlogan.setVisibility(View.GONE);
            navSlogan.setText("");
            navSlogan.setVisibility(View.GONE);
        }
        // A data update may change the number of streams, so the server button and lastserver are
        // checked again.
        updateServerButtons();

}
    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d(TAG, "rotate");
        // The views stay in place (the layout is the same in every orientation), so the fields
        // and listeners set in onCreate keep working. The texts are read first so the refresh
        // below can put them back.
        final String tTitle = toolbarTitle.getText().toString();
        final String tSlogan = toolbarSlogan.getText().toString();
        final String nowPlay = nowPlaying.getText().toString();

        final Handler handler = new Handler();

        // Portrait and landscape take the same path. Any other orientation value leaves the views
        // as they are.
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_PORTRAIT: //equals 1;
            case Configuration.ORIENTATION_LANDSCAPE://equals 2;
                try {
                    // Posted so the refresh runs after this callback returns and the views are laid
                    // out for the new configuration.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            initializeVolumeControl();
                            initializePlayerState();
                            updateServerButtons();
                            toolbarTitle.setText(tTitle);
                            toolbarSlogan.setText(tSlogan);
                            nowPlaying.setText(nowPlay);
                            // This flag is written before updateContents runs again. Nothing in
                            // this class reads it.
                            gt.saveThisBoolean("notfromrotate", false, "onRotate");
                            updateContents();
                        }
                    });

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
        }
    }


    @Override
    protected void onDestroy() {
        // radioService is non-null from onCreate until onServiceDisconnected clears it, so
        // unbinding is skipped only after a disconnect.
        if (radioService != null) {
            unbindService(radioConnection);
            Log.i(TAG, "Radio Service Destroyed");
        }

        // Stops the one-second sleep-timer and playing-time tickers before the activity goes away.
        clearShutDownTimer();
        if (playTimer != null) {
            playTimer.cancel();
        }
        if (bannerAds != null) {
            bannerAds.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Unregistering here matches the registration in onResume. Without it, the receiver would
        // stay registered after the activity stops.
        if (radioUpdateReceiver != null) {
            unregisterReceiver(radioUpdateReceiver);
        }

        if (bannerAds != null) {
            bannerAds.pause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Playback, volume or the stream list may have changed while the activity was away, so all
        // three are read again on every resume.
        initializeVolumeControl();
        initializePlayerState();
        updateServerButtons();

        if (radioUpdateReceiver == null) radioUpdateReceiver = new RadioUpdateReceiver();
        // Each call adds one more action filter to the same receiver object. The single
        // unregisterReceiver in onPause removes them all. An action needs a line here before the
        // receiver can see it.
        registerReceiver(radioUpdateReceiver, new IntentFilter("CREATED"));
        registerReceiver(radioUpdateReceiver, new IntentFilter("DESTROYED"));
        registerReceiver(radioUpdateReceiver, new IntentFilter("STARTED"));
        registerReceiver(radioUpdateReceiver, new IntentFilter("CONNECTING"));
        registerReceiver(radioUpdateReceiver, new IntentFilter("START_PREPARING"));
        registerReceiver(radioUpdateReceiver, new IntentFilter("PREPARED"));
        registerReceiver(radioUpdateReceiver, new IntentFilter("PLAYING"));
        registerReceiver(radioUpdateReceiver, new IntentFilter("PAUSED"));
        registerReceiver(radioUpdateReceiver, new IntentFilter("STOPPED"));
        registerReceiver(radioUpdateReceiver, new IntentFilter("COMPLETED"));
        registerReceiver(radioUpdateReceiver, new IntentFilter("RECONNECTING"));
        registerReceiver(radioUpdateReceiver, new IntentFilter("NO_INTERNET_CONNECTION"));
        registerReceiver(radioUpdateReceiver, new IntentFilter("ERROR"));
        registerReceiver(radioUpdateReceiver, new IntentFilter("BUFFERING_START"));
        registerReceiver(radioUpdateReceiver, new IntentFilter("BUFFERING_END"));
        registerReceiver(radioUpdateReceiver, new IntentFilter("METADATA_UPDATED"));
        registerReceiver(radioUpdateReceiver, new IntentFilter("ALBUM_UPDATED"));
        registerReceiver(radioUpdateReceiver, new IntentFilter("NO_RESPONSE"));
        registerReceiver(radioUpdateReceiver, new IntentFilter("DATA_DOWNLOAD"));
        registerReceiver(radioUpdateReceiver, new IntentFilter("DATA_UPDATED"));
        registerReceiver(radioUpdateReceiver, new IntentFilter("THEME_UPDATED"));
        registerReceiver(radioUpdateReceiver, new IntentFilter("LOGO_UPDATED"));

        if (bannerAds != null) {
            bannerAds.resume();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The prototype package name gets its own menu resource; every other package name gets
        // menu_main_new.
        if ("com.lanmetia.prototype".equals(getApplicationContext().getPackageName())) {
            getMenuInflater().inflate(R.menu.menu_main_prototype, menu);
        } else {
            //other packagename
            getMenuInflater().inflate(R.menu.menu_main_new, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (R.id.action_exit==item.getItemId()){
            exitApp();

        } else if (R.id.action_theme==item.getItemId()){
            //this will open a dialog from a listview

            final AppCompatDialog dialog = new AppCompatDialog(this);
            dialog.setContentView(R.layout.dialog_theme);
            ListView themeList = dialog.findViewById(R.id.themeLists);
            Button applyButton = dialog.findViewById(R.id.applyButton);
            TextView dialogTitle = dialog.findViewById(R.id.dialogTitle);
            applyButton.setBackgroundResource(gt.getButtonTheme());
            final ArrayList<ThemeAdapterHolder> themes = new ArrayList<>();
            final ThemeAdapter adapter = new ThemeAdapter(this, themes);

            final int[] colors = {R.color.theme_red_colorPrimary, R.color.theme_pink_colorPrimary,
                    R.color.theme_purple_colorPrimary, R.color.theme_deeppurple_colorPrimary, R.color.theme_indigo_colorPrimary,
                    R.color.theme_blue_colorPrimary, R.color.theme_lightblue_colorPrimary, R.color.theme_cyan_colorPrimary,
                    R.color.theme_teal_colorPrimary, R.color.theme_green_colorPrimary, R.color.theme_lightgreen_colorPrimary,
                    R.color.theme_lime_colorPrimary, R.color.theme_yellow_colorPrimary, R.color.theme_amber_colorPrimary,
                    R.color.theme_orange_colorPrimary, R.color.theme_deeporange_colorPrimary, R.color.theme_brown_colorPrimary,
                    R.color.theme_grey_colorPrimary, R.color.theme_bluegrey_colorPrimary, R.color.theme_darkgrey_colorPrimary,
                    R.color.theme_blackwhite_colorPrimary};

            final String[] titles = {
                    "Red",
                    "Pink",
                    "Purple",
                    "Deep Purple",
                    "Indigo",
                    "Blue",
                    "Light Blue",
                    "Cyan",
                    "Teal",
                    "Green",
                    "Light Green",
                    "Lime",
                    "Yellow",
                    "Amber",
                    "Orange",
                    "Deep Orange",
                    "Brown",
                    "Grey",
                    "Blue Grey",
                    "Dark Grey",
                    "Black White"
            };

            String[] names = {
                    "red", "pink", "purple", "deeppurple", "indigo", "blue", "lightblue", "cyan",
                    "teal", "green", "lightgreen", "lime", "yellow", "amber", "orange", "deeporange",
                    "brown", "grey", "bluegrey", "darkgrey", "blackwhite"};


            // colors, titles and names are parallel arrays of 21 entries each. The loop runs over
            // names, so all three must keep the same length and order.
            for (int x = 0; x < names.length; x++) {
                adapter.add(new ThemeAdapterHolder(colors[x], names[x], titles[x]));
            }

            applyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Apply copies the pending positionofthemetemp and themecolortemp values into
                    // the live theme keys. When no pending color exists, the config's default
                    // color is used. coloroverride records that the user picked a theme.
                    gt.saveThisInt("positionoftheme", gt.getThisInt("positionofthemetemp"));
                    gt.saveThisString("themecolor", gt.getThisString("themecolortemp", config.getDefaultColor()));
                    gt.saveThisBoolean("coloroverride", true, "Theme Option");
                    // recreate rebuilds the activity, and onCreate reads the theme again before
                    // inflating. The dialog is dismissed afterwards.
                    recreate();

                    dialog.dismiss();
                }
            });

            dialogTitle.setText("SELECT THEME");
            themeList.setAdapter(adapter);
            dialog.show();
            dialog.setCancelable(true);

        } else if (R.id.action_rate==item.getItemId()){
            try {
                final Intent rateus = new Intent();
                rateus.setAction(Intent.ACTION_VIEW);
                rateus.addCategory(Intent.CATEGORY_BROWSABLE);
                rateus.setData(Uri.parse("market://details?id=" + getApplicationContext().getPackageName()));

                // This is the same gate as the drawer's rate item: an interstitial appears first
                // only when enabled, configured and loaded, and the store opens after it closes or
                // fails.
                if ("true".equals(gt.getThisString("show_int", "true")) && !"".equals(gt.getThisString("int_id", ""))) {
                    if (interstitial != null && interstitial.isLoaded()) {
                        interstitial.show();
                        Log.i("admob", "interestial has loaded");

                        if (interstitial != null) {
                            interstitial.setAdListener(new AdListener() {
                                @Override
                                public void onAdClosed() {
                                    super.onAdClosed();
                                    startActivity(rateus);
                                }

                                @Override
                                public void onAdFailedToLoad(int i) {
                                    super.onAdFailedToLoad(i);
                                    startActivity(rateus);
                                }
                            });
                        } else {
                            startActivity(rateus);
                        }


                    } else {
                        startActivity(rateus);
                    }
                } else {
                    startActivity(rateus);
                }
            } catch (ActivityNotFoundException anfe) {
                //google play not installed in phone
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://market.android.com/details?id=" + getApplicationContext().getPackageName())));
            }
            Log.d("PackageName", getApplicationContext().getPackageName());
        } else if (R.id.action_share==item.getItemId()){
            takeScreenshot();
        } else if (R.id.action_settings==item.getItemId()){
            startActivity(new Intent(MainActivity.this, Settings.class));
        } else if (R.id.action_suggestion==item.getItemId()){
            startActivity(suggestionIntent());
        } else if (R.id.action_policy == item.getItemId()) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://www.radiohost-app.example/privacy-policy-app/")));
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }


        // Returning the superclass result lets items not handled above go through the default menu
        // handling.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // One listener serves all five player buttons and switches on the clicked view's id.
        switch (v.getId()) {
            //this will update the server menu selections
            case R.id.mediaServerListButton:
                streamLinkPopup(v);
                break;
            case R.id.mediaStopButton:
                // Stop halts the stream and sets previouslystop, so the next service connection
                // skips autoplay.
                radioService.exoStop();
                gt.saveThisBoolean("previouslystop", true, "Main Stop");
                // An ad prompt shows at most once every 120000 ms, measured from lastMillis.
                // lastMillis starts at 0, so the first Stop qualifies. For example, a Stop 90
                // seconds after the last prompt gives 90000 < 120000, so no ad appears.
                if (System.currentTimeMillis() - lastMillis > (2 * 60000)) {
                    //if true, then check whether to show Interstitial Ads
                    if (new Random().nextBoolean()) {
                        if (interstitial != null) {
                            if (interstitial.isLoaded()) {
                                interstitial.show();
                                // Set after show(), this listener replaces the one from
                                // initInterestial and loads a new interstitial once this one
                                // closes or fails.
                                interstitial.setAdListener(new AdListener() {
                                    @Override
                                    public void onAdClicked() {
                                        super.onAdClicked();
                                        gt.saveThisLong("lastwatcheds", System.currentTimeMillis());
                                        hideBannerAds();
                                    }

                                    @Override
                                    public void onAdClosed() {
                                        super.onAdClosed();
                                        initInterestial();
                                    }

                                    @Override
                                    public void onAdFailedToLoad(int i) {
                                        super.onAdFailedToLoad(i);
                                        initInterestial();
                                    }
                                });
                            }
                        }
                    } else {
                        //if false, show Rewarded Ads
                        if (mRewardedVideoAd != null) {
                            if (mRewardedVideoAd.isLoaded()) {
                                showWatchVideoPopup(getResources().getText(R.string.hate_ads).toString(),
                                        getResources().getText(R.string.remove_ads_info).toString());
                            } else {
                                Log.d(TAG, "No video ads to show!");
                            }
                        } else {
                            Log.d(TAG, "Rewarded ads is null");
                        }

                    }


                    // The two-minute window restarts whenever the check passed, even when no ad
                    // was ready to show.
                    lastMillis = System.currentTimeMillis();
                } else {
                    Log.d(TAG, "do nothing! showed below 2 minutes");
                }
                gt.saveThisBoolean("previouslystop", true, "Main Stop");
                break;
            case R.id.mediaPlayButton:

                // Play prefers the server picked from the list. updateServerButtons empties
                // lastserver when the station no longer lists that server, and Play then falls
                // back to stream1.
                if ("".equals(gt.getThisString("lastserver", ""))) {
                    radioService.setupPlayer(gt.getThisString("stream1", ""));
                } else {
                    radioService.setupPlayer(gt.getThisString("lastserver", gt.getThisString("stream1", "")));
                }
                Log.d(TAG, "SERVER COUNT = " + gt.getStreamCount());
                break;
            case R.id.mediaTimerButton:
                showTimerMenu(v);
                break;
            case R.id.mediaLoadingButton:
                // Tapping the loading indicator cancels a connection attempt in progress by
                // stopping the player.
                radioService.exoStop();
                break;
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        int currentVol = volumeBar.getProgress();
        // The volume keys move the seekbar one step, and setProgress keeps the value within 0..max;
        // the seekbar's listener sets the music volume.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            volumeBar.setProgress(currentVol + 1);
            return true;
        }

        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            volumeBar.setProgress(currentVol - 1);
            return true;
        }

        // Back opens the exit dialog instead of finishing the activity, so the user can choose
        // between hide and close.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitApp();
            return true;
        }
        // Returning true consumes the hardware menu key, so the options menu does not open from
        // it.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            //  don't display the menu
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    public void initializePlayerState() {
        // The checks run in the order stopped, paused, buffering, playing, reconnecting, and the
        // first match sets the buttons. When none matches, the buttons keep their current state.
        if (radioService != null) {
            if (radioService.isStopped()) {

                buttonModeStop();
            } else if (radioService.isPaused()) {
                buttonModePause();
            } else if (radioService.isBuffering()) {
                buttonModeBuffering();
            } else if (radioService.isPlaying()) {
                buttonModePlaying();
            } else if (radioService.isReconnecting()) {
                buttonModeReconnect();
            }
        }
    }

    /**
     * The seekbar is looked up again each time. Its range is the device's maximum for the music
     * stream.
     */
    public void initializeVolumeControl() {
        try {
            volumeBar = findViewById(R.id.mediaVolume);  //seekbar player
            //audio manager to update the player
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE); //lets initialize audiomanager

            //update the value and set a listener for the volumebar
            volumeBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
            volumeBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
            volumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                // Starting and ending a drag only refresh the label. The volume itself is written
                // in onProgressChanged.
                public void onStopTrackingTouch(SeekBar seekBar) {
                    updateVolumeValue();
                }

                public void onStartTrackingTouch(SeekBar seekBar) {
                    updateVolumeValue();
                }

                public void onProgressChanged(SeekBar seekBar,
                                              int progress, boolean fromUser) {
                    // Drags and the volume keys alike are written to the music stream.
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                            progress, 0);
                    updateVolumeValue();
                }
            });
            updateVolumeValue();//update seekbarcontrolls
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void updateVolumeValue() {
        try {
            // The percentage always divides by 15, whatever the seekbar's maximum is, and the cast
            // truncates. For example, progress 7 gives 46.67, shown as "VOL:46%". Progress 15
            // gives "VOL:MAX", progress 0 gives "VOL:MUTE", and any progress above 15 also reads
            // "VOL:MAX".
            double volLevel = (double) volumeBar.getProgress() / 15 * 100;
            int level = (int) Float.valueOf(String.valueOf(volLevel)).floatValue();

            if (level >= 100) {
                timeVolumeDisplay.setText("VOL:MAX");
            } else if (level == 0) {
                timeVolumeDisplay.setText("VOL:MUTE");
            } else {
                timeVolumeDisplay.setText("VOL:" + level + "%");
            }

        } catch (NumberFormatException exception) {
            exception.printStackTrace();
        }
    }

    public void updateServerButtons() {
        //show the server list button only when there are several streams
        if (gt.getStreamCount() > 1) {
            mediaServerList.setVisibility(View.VISIBLE);
        } else {
            mediaServerList.setVisibility(View.GONE);
        }
        // A server picked from the list stays for Play until the station no longer lists it.
        boolean listed = false;
        // Compares lastserver with stream1 up to streamN. For example, with 3 streams and
        // lastserver equal to stream2, it is kept. A URL that is no longer among the three is
        // reset to "".
        for (int i = 1; i <= gt.getStreamCount(); i++)
            listed |= gt.getThisString("stream" + i, "").equals(gt.getThisString("lastserver", ""));
        if (!listed) gt.saveThisString("lastserver", "");
    }

    public void streamLinkPopup(final View view) {
        // Builds a popup of the service's streams. Item ids 0 to n-1 index that list, while the
        // labels count from 1. For example, id 2 is labelled "STREAMING SERVER URL 3" and plays
        // streamList.get(2).
        final ArrayList<String> streamList;
        if (radioService != null) {
            streamList = radioService.getStreamArray();
        } else {
            streamList = null;
        }


        final ServerActionMenu mServer = new ServerActionMenu(this);
        mServer.setHeaderTitle("Select Server".toUpperCase());
        for (int x = 0; x < streamList.size(); x++) {
            mServer.add(x, "STREAMING SERVER URL " + (x + 1))
                    .setIcon(this.getResources().getDrawable(R.drawable.ic_server_list));
        }

        mServer.setOnItemSelectedListener(new ServerActionMenu.OnItemSelectedListener() {
            @Override
            public void onItemSelected(ServerActionItem item) {
                //check whether the radioservice is set up, then change the link on the fly
                if (radioService != null) {
                    // With autoplay on, the chosen URL plays at once and lastserver is not written
                    // here. With autoplay off, the URL is stored for the next Play press and only
                    // a ready message is shown.
                    if (gt.getThisBoolean("autoplay", true)) {
                        radioService.setupPlayer(streamList.get(item.getItemId()));
                    } else {
                        gt.saveThisString("lastserver", streamList.get(item.getItemId()));
                        nowPlaying.setText("Server " + (item.getItemId() + 1) + " is Ready");
                    }
                    Log.i(TAG, "Menu Item " + item.getItemId());


                }


            }
        });

        mServer.show(view);
    }


    //this will show the actionmenu item to the  parent view
    public void showTimerMenu(View v) {
        // Sleep-timer choices. Item 0 (cancel) appears only while the "timer" key is "on". Items 1
        // to 7 give 30 minutes and then 1 to 6 hours.
        TimerActionMenu mTimer = new TimerActionMenu(this);
        mTimer.setHeaderTitle("SLEEP TIMER");
        if ("on".equals(gt.getThisString("timer", ""))) {
            mTimer.add(0, "CANCEL TIMER").setIcon(this.getResources().getDrawable(R.drawable.timer_cancel));
        }
        mTimer.add(1, "30 MINUTES").setIcon(this.getResources().getDrawable(R.drawable.timer_icon));
        mTimer.add(2, "1 HOUR").setIcon(this.getResources().getDrawable(R.drawable.timer_icon));
        mTimer.add(3, "2 HOURS").setIcon(this.getResources().getDrawable(R.drawable.timer_icon));
        mTimer.add(4, "3 HOURS").setIcon(this.getResources().getDrawable(R.drawable.timer_icon));
        mTimer.add(5, "4 HOURS").setIcon(this.getResources().getDrawable(R.drawable.timer_icon));
        mTimer.add(6, "5 HOURS").setIcon(this.getResources().getDrawable(R.drawable.timer_icon));
        mTimer.add(7, "6 HOURS").setIcon(this.getResources().getDrawable(R.drawable.timer_icon));

        mTimer.setOnItemSelectedListener(new TimerActionMenu.OnItemSelectedListener() {
            @Override
            public void onItemSelected(TimerActionItem item) {

                switch (item.getItemId()) {
                    // Cancel stops both the display ticker and the service's countdown, and sets
                    // "timer" to off, so a later service connection does not restart the display.
                    case 0:
                        gt.saveThisString("timer", "off");
                        clearShutDownTimer();
                        if (radioService != null) {
                            radioService.stopShutdownTimer();
                        }
                        showToast("SLEEP TIMER CANCELLED");
                        timerDisplay.setVisibility(View.GONE);
                        break;
                    case 1:
                        // Each duration clears any running display ticker before starting the
                        // service countdown, so only one ticker runs. The seconds follow the
                        // label: case 3 passes 7200 for 2 hours, and case 7 passes 21600 for 6
                        // hours.
                        clearShutDownTimer();
                        if (radioService != null) {
                            radioService.startShutdownTimer(1800);
                        }
                        updateShutDownTimerDisplay("Button");
                        showToast("30 MINUTES SLEEP TIMER ACTIVE");
                        timerDisplay.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        clearShutDownTimer();
                        if (radioService != null) {
                            radioService.startShutdownTimer(3600);
                        }
                        updateShutDownTimerDisplay("Button");
                        showToast("1 HOUR SLEEP TIMER ACTIVE");
                        timerDisplay.setVisibility(View.VISIBLE);
                        break;
                    case 3:
                        clearShutDownTimer();
                        if (radioService != null) {
                            radioService.startShutdownTimer(7200);
                        }
                        updateShutDownTimerDisplay("Button");
                        showToast("2 HOUR SLEEP TIMER ACTIVE");
                        timerDisplay.setVisibility(View.VISIBLE);
                        break;
                    case 4:
                        clearShutDownTimer();
                        if (radioService != null) {
                            radioService.startShutdownTimer(10800);
                        }
                        updateShutDownTimerDisplay("Button");
                        showToast("3 HOUR SLEEP TIMER ACTIVE");
                        timerDisplay.setVisibility(View.VISIBLE);
                        break;
                    case 5:
                        clearShutDownTimer();
                        if (radioService != null) {
                            radioService.startShutdownTimer(14400);
                        }
                        updateShutDownTimerDisplay("Button");
                        showToast("4 HOUR SLEEP TIMER ACTIVE");
                        timerDisplay.setVisibility(View.VISIBLE);
                        break;
                    case 6:
                        clearShutDownTimer();
                        if (radioService != null) {
                            radioService.startShutdownTimer(18000);
                        }
                        updateShutDownTimerDisplay("Button");
                        showToast("5 HOUR SLEEP TIMER ACTIVE");
                        timerDisplay.setVisibility(View.VISIBLE);
                        break;
                    case 7:
                        clearShutDownTimer();
                        if (radioService != null) {
                            radioService.startShutdownTimer(21600);
                        }
                        updateShutDownTimerDisplay("Button");
                        showToast("6 HOUR SLEEP TIMER ACTIVE");
                        timerDisplay.setVisibility(View.VISIBLE);
                        break;
                }

            }
        });

        mTimer.show(v);
    }

    /**
     * Cancels the sleep-timer ticker and resets the label. The "timer" key is left for callers to
     * set, so this alone does not mark the timer off.
     */
    public void clearShutDownTimer() {
        //clear the display timer
        if (timers != null) {
            timers.cancel();
            timers = null;
        }
        if (doAsynchronousTask != null) {
            doAsynchronousTask.cancel();
            doAsynchronousTask = null;
        }
        timerDisplay.setText("SLEEP");
        Log.i("TIMER", "cleared");
    }

    /**
     * Marks the timer as on and shows the remaining time, then ticks once a second starting at
     * once. The location argument only tags the log lines. Callers clear the old ticker first,
     * because this method overwrites the timers field without cancelling it.
     */
    public void updateShutDownTimerDisplay(final String location) {
        gt.saveThisString("timer", "on");
        if (radioService != null) {
            timerDisplay.setText(radioService.getShutdownTimer());
        }

        // The Handler is created on the calling main thread. The Timer's background thread posts
        // each tick through it, so the views are changed only on the main thread.
        final Handler handler = new Handler();
        timers = new Timer();

        doAsynchronousTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        //update the views through the handler
                        if (radioService != null) {
                            timerDisplay.setText(radioService.getShutdownTimer());

                            // When the service's countdown drops below 1, the ticker stops itself,
                            // sets "timer" to off, shows the toast and hides the display.
                            if (radioService.stime < 1) {
                                clearShutDownTimer();
                                gt.saveThisString("timer", "off");
                                Toast.makeText(MainActivity.this, "TIMERS UP - RADIO STOP", Toast.LENGTH_LONG).show();
                                timerDisplay.setVisibility(View.GONE);
                            }
                        }
                        Log.i(location, "timer");
                    }
                });
            }
        };

        timers.schedule(doAsynchronousTask, 0, 1000);
    }

    /**
     * Shows the playing time and refreshes it every second through a main-thread Handler.
     * radioService must be non-null on entry; later ticks skip while it is null. Each call replaces
     * the previous Timer, and onDestroy cancels the last one.
     */
    public void updatePlayTimer() {
        timeVolumeDisplay.setText(radioService.getPlayingTime());
        final Handler handler = new Handler();
        if (playTimer != null) {
            playTimer.cancel();
        }
        playTimer = new Timer();

        // This task is a local variable, separate from the sleep-timer field with the same name,
        // so clearShutDownTimer never cancels the playing-time ticker.
        TimerTask doAsynchronousTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    public void run() {
                        if (radioService != null) {
                            timeVolumeDisplay.setText(radioService.getPlayingTime());
                        }
                    }
                });
            }
        };
        playTimer.schedule(doAsynchronousTask, 0, 1000);

    }


    /*
     *-------------------------------------------------------------------------------------------------
     *                                             dialog boxes
     *-------------------------------------------------------------------------------------------------
     */
    private void exitApp() {
        // The exit dialog offers three choices: cancel only dismisses it, hide sends the task to
        // the background with playback going on, and close finishes the task's activities.
        final AppCompatDialog appCompatDialog = new AppCompatDialog(this);
        appCompatDialog.setContentView(R.layout.dialog_exit);

        Button cancel = appCompatDialog.findViewById(R.id.btn_cancel);
        Button hide = appCompatDialog.findViewById(R.id.btn_hide);
        Button close = appCompatDialog.findViewById(R.id.btn_close);
        cancel.setBackgroundResource(gt.getButtonTheme());
        hide.setBackgroundResource(gt.getButtonTheme());
        close.setBackgroundResource(gt.getButtonTheme());

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appCompatDialog.dismiss();
            }
        });
        hide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appCompatDialog.dismiss();
                moveTaskToBack(true);

            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appCompatDialog.dismiss();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    finishAffinity();
                } else {
                    ActivityCompat.finishAffinity(MainActivity.this);
                }
            }
        });
        appCompatDialog.show();
    }

    private void destroyApp(String msg) {
        // A dialog that cannot be cancelled with Back or an outside touch, so the only way out is
        // Close, which finishes the task's activities.
        final AppCompatDialog appCompatDialog = new AppCompatDialog(this);

        if (!appCompatDialog.isShowing()) {
            appCompatDialog.setContentView(R.layout.dialog_destroy);
            Button close = appCompatDialog.findViewById(R.id.btn_close);
            TextView textView = appCompatDialog.findViewById(R.id.txt_dia);
            textView.setText(msg);
            close.setBackgroundResource(gt.getButtonTheme());
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    appCompatDialog.dismiss();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        finishAffinity();
                    } else {
                        ActivityCompat.finishAffinity(MainActivity.this);
                    }

                }
            });
            appCompatDialog.setCancelable(false);
            appCompatDialog.setCanceledOnTouchOutside(false);

            appCompatDialog.show();
        }
    }

    private void takeScreenshot() {
        // From API 21 on, only the link is shared. On older devices the screen is saved as
        // screenshot.jpg at the root of external storage and attached. Any failure along the way
        // falls back to sharing the link alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            shareMe(null);
        } else {
            try {
                String mPath = Environment.getExternalStorageDirectory().toString() + "/screenshot.jpg";

                // create bitmap screen capture
                View rootView = getWindow().getDecorView().getRootView();
                rootView.setDrawingCacheEnabled(true);
                // The cache bitmap is copied while the cache is still enabled, so the copy stays
                // usable after the drawing cache is turned off.
                Bitmap bitmap = Bitmap.createBitmap(rootView.getDrawingCache());
                rootView.setDrawingCacheEnabled(false);

                File imageFile = new File(mPath);

                // An earlier screenshot is deleted first, so the new capture replaces it at the
                // same path.
                if (imageFile.exists()) {
                    try {
                        imageFile.delete();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Toast.makeText(MainActivity.this, "Cannot Delete " + imageFile.getName(), Toast.LENGTH_SHORT).show();
                    }
                }
                FileOutputStream outputStream = new FileOutputStream(imageFile);
                int quality = 100;

                // The finally block closes the stream even if compress or flush throws. The outer
                // catch then shares the link without an image.
                try {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
                    outputStream.flush();
                } finally {
                    outputStream.close();
                }

                shareMe(imageFile);
            } catch (Throwable e) {
                e.printStackTrace();
                shareMe(null);
            }
        }
    }

    //share the app link, with the screenshot if there is one
    private void shareMe(File image) {
        // The share text is a link carrying the package name and the URL-encoded station name. For
        // example, a name of "Jingle FM" is sent as "Jingle%20FM".
        String browserLink = "https://www.radiohost.example/shareapp/?appname=" +
                getApplicationContext().getPackageName() +
                "&name=" +
                Uri.encode(gt.getThisString("name", getResources().getString(R.string.app_name)));
        Log.d(TAG, "share me");
        Intent i = new Intent();
        i.setAction(Intent.ACTION_SEND);
        i.setType("text/plain");
        i.putExtra(Intent.EXTRA_TEXT, browserLink);

        if (image != null) {
            i.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(image));
        }
        startActivity(Intent.createChooser(i, "Share " + gt.getThisString("name", getResources().getString(R.string.app_name))));
    }

    /*---------------------------------------------------------------------------------------------------------------------------------*
     *                                                    Misc Methods Here...
     *---------------------------------------------------------------------------------------------------------------------------------*/

    private void buttonModeBuffering() {
        // Buffering and reconnecting look the same: only the loading button shows. Only the
        // placeholder text differs, and buttonModePlaying later replaces it.
        mediaControllerLoading.setVisibility(View.VISIBLE);
        mediaControllerStop.setVisibility(View.GONE);
        mediaControllerPlay.setVisibility(View.GONE);
        nowPlaying.setText("Connecting...");
        Log.d(TAG, "buttonModeBuffering");
    }

    private void buttonModeReconnect() {
        mediaControllerLoading.setVisibility(View.VISIBLE);
        mediaControllerStop.setVisibility(View.GONE);
        mediaControllerPlay.setVisibility(View.GONE);
        nowPlaying.setText("Reconnecting...");
        Log.d(TAG, "buttonModeReconnect");
    }

    private void buttonModeStop() {
        // Stopped shows only the play button and clears both the title and the bitrate.
        mediaControllerLoading.setVisibility(View.GONE);
        mediaControllerStop.setVisibility(View.GONE);
        mediaControllerPlay.setVisibility(View.VISIBLE);
        nowPlaying.setText("");
        bitrateDisplay.setText("");
        bitrateDisplay.setVisibility(View.GONE);
        Log.d(TAG, "buttonModeStop");
    }

    private void buttonModePause() {
        // Saves the current title before overwriting it, so buttonModePlaying can restore it. A
        // second pause notice (a call sends STOPPED and PAUSED) keeps the saved title.
        if (!"Paused...".equals(nowPlaying.getText().toString()))
            nowplayingtemp = nowPlaying.getText().toString();
        nowPlaying.setText("Paused...");
        Log.d(TAG, "buttonModePause");
    }

    /**
     * Playing shows only the stop button. The placeholder texts "Connecting..." and
     * "Reconnecting..." become "Playing...", and "Paused..." gives way to the saved title.
     */
    private void buttonModePlaying() {
        mediaControllerLoading.setVisibility(View.GONE);
        mediaControllerStop.setVisibility(View.VISIBLE);
        mediaControllerPlay.setVisibility(View.GONE);

        if ("Connecting...".equals(nowPlaying.getText().toString())) {
            nowPlaying.setText("Playing...");
        }
        if ("Reconnecting...".equals(nowPlaying.getText().toString())) {
            nowPlaying.setText("Playing...");
        }
        if ("Paused...".equals(nowPlaying.getText().toString())) {
            nowPlaying.setText(nowplayingtemp);
        }

        nowplayingtemp="";
        if (radioService != null) {
            // The bitrate shows only when the service gives a real value. For example, "128" is
            // shown as "@128K", while null or the text "null" leaves the label as it was.
            if (radioService.getBitrate()!=null&&!"null".equals(radioService.getBitrate())){
                bitrateDisplay.setVisibility(View.VISIBLE);
                bitrateDisplay.setText("@" + radioService.getBitrate() + "K");
            }
        }

        Log.d(TAG, "buttonModePlaying");
    }

    public void ShowDialog(final String title, final String message) {
        // An information dialog in the custom style. Its OK button has no listener and just
        // dismisses it.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogCustom);
        builder.setTitle(title).setMessage(message).setPositiveButton("OK", null).show();
    }

    public void showToast(String toast) {
        Toast.makeText(this, toast, Toast.LENGTH_SHORT).show();
    }


    public void showProgressDialog() {
        // A new cancelable dialog is created on each DATA_DOWNLOAD. exitProgressDialog dismisses
        // the one created last.
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setTitle("Initializing Data");
        mProgressDialog.setMessage("Please wait...");
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setCanceledOnTouchOutside(true);
        mProgressDialog.setCancelable(true);
        mProgressDialog.show();
    }

    public void exitProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    private void updateStationLogo(String image) {
        slogo.setImageDrawable(getResources().getDrawable(R.drawable.station_logo));
    }

    public void updateAlbum() {
        // The cover comes from the service's static album holder. It is compressed to JPEG bytes
        // for Glide and fitted into the logo view. With no cover, or when Glide throws, the
        // bundled logo is shown instead.
        Bitmap bitmap = MainRadioService.getAlbumCover();
        if (bitmap != null) {
            try {
                Glide.with(this)
                        .load(bitmapToByte(bitmap))
                        .asBitmap()
                        .fitCenter()
                        .into(slogo);
            } catch (Exception ex) {
                ex.printStackTrace();
                slogo.setImageDrawable(getResources().getDrawable(R.drawable.station_logo));
            }
        } else {
            updateStationLogo(gt.getThisString("image", ""));
        }
    }


    private byte[] bitmapToByte(Bitmap bm) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // JPEG at quality 100. The returned bytes are what updateAlbum hands to Glide.
        bm.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        return stream.toByteArray();
    }


    /**
     * Turns the service's named broadcasts into UI changes by comparing action strings. CREATED is
     * ignored, and several actions only log or do nothing.
     */
    private class RadioUpdateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (!intent.getAction().equals("CREATED")) {
                if (intent.getAction().equals("CONNECTING")) {
                    buttonModeBuffering();
                } else if (intent.getAction().equals("NO_INTERNET_CONNECTION")) {
                    ShowDialog("CONNECTION PROBLEM", "Please check your internet connection and try again.");
                } else if (intent.getAction().equals("PLAYING")) {
                    buttonModePlaying();
                } else if (intent.getAction().equals("PAUSED")) {
                    buttonModePause();
                } else if (intent.getAction().equals("NO_RESPONSE")) {
                    Log.i(TAG, "NORESPONSE TOUCHED");
                } else if (intent.getAction().equals("STOPPED")) {
                    // A STOPPED notice while the service reports paused is shown as a pause.
                    // Otherwise the playing-time ticker restarts and the stop layout is shown. In
                    // both cases the logo goes back to the bundled image and the album is cleared.
                    if (radioService.isPaused()) {
                        buttonModePause();
                    } else {
                        updatePlayTimer();
                        buttonModeStop();
                    }
                    updateStationLogo(gt.getThisString("image", ""));
                    MainRadioService.clearAlbum();
                } else if (intent.getAction().equals("COMPLETED")) {
                    //nothing to do
                } else if (intent.getAction().equals("RECONNECTING")) {
                    buttonModeReconnect();
                } else if (intent.getAction().equals("ERROR")) {
                    //nothing to do
                } else if (intent.getAction().equals("METADATA_UPDATED")) {
                    // Copies the service's current metadata title into the now-playing line.
                    if (nowPlaying.getText().toString() != radioService.getMetaData()) {
                        nowPlaying.setText(radioService.getMetaData());
                    }
                } else if (intent.getAction().equals("UPDATE_SERVER")) {
                    //nothing to do
                } else if (intent.getAction().equals("DATA_DOWNLOAD")) {
                    Log.d(TAG, "MainActivitySimple Downloading Data");
                    showProgressDialog();

                } else if (intent.getAction().equals("DATA_UPDATED")) {
                    exitProgressDialog();
                    updateContents();
                    // Ads load only when more than DAY_IN_MILLIS (86400000 ms) have passed since
                    // lastWatched. For example, 18000000 ms since then hides the banner and logs
                    // 18000000/1000/60/60 = 5 hours.
                    if (System.currentTimeMillis() - lastWatched > DateUtils.DAY_IN_MILLIS) {
                        initBannerAds();
                        initializeRewardedVideoAds();
                        initInterestial();
                    } else {
                        Log.d(TAG, "Will shows ads in: " + (System.currentTimeMillis() - lastWatched) / 1000 / 60 / 60);
                        hideBannerAds();
                    }

                    // Here a missing status_active counts as inactive, because the default is "",
                    // unlike updateContents, where it defaults to "true". For an inactive station,
                    // playback stops, the old autoplay value is kept in autoplay_current and
                    // autoplay is turned off.
                    if (!"true".equals(gt.getThisString("status_active", ""))) {
                        if (radioService != null) {
                            radioService.exoStop();
                        }
                        gt.saveThisBoolean("autoplay_current", gt.getThisBoolean("autoplay", true), "status_active");
                        gt.saveThisBoolean("autoplay", false, "status_active");
                    }

                    Log.d(TAG, "MainActivitySimple Data Downloaded");
                } else if (intent.getAction().equals("THEME_UPDATED")) {
                    // recreate rebuilds the activity, so onCreate applies the updated theme from
                    // the store.
                    recreate();
                    Log.d(TAG, "MainActivitySimple Data Downloaded");
                } else if (intent.getAction().equals("LOGO_UPDATED")) {
                    Log.d(TAG, "MainActivitySimple Data Updated");
                    updateContents();
                } else if (intent.getAction().equals("ALBUM_UPDATED")) {
                    updateAlbum();
                    Log.d(TAG, "MainActivitySimple Album Updated");
                }
            }

        }
    }


    public String getRotation(Context context) {
        // Turns the display's rotation constant into a name. Rotation 270 and any other value fall
        // to "reverse landscape".
        final int rotation = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
                .getOrientation();

        switch (rotation) {
            case Surface.ROTATION_0:
                return "portrait";
            case Surface.ROTATION_90:
                return "landscape";
            case Surface.ROTATION_180:
                return "reverse portrait";
            default:
                return "reverse landscape";
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwarded so that PermissionHelper can check permissions again when the user returns
        // from the system settings screen.
        permissionHelper.onActivityForResult(requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    // The contact form, addressed to the station's contact_email.
    private Intent suggestionIntent() {
        return new Intent(MainActivity.this, SendMail.class)
                .putExtra("contact_email", gt.getThisString("contact_email", ""))
                .putExtra("station_name", gt.getThisString("name", getResources().getString(R.string.app_name)));
    }


    @Override
    public void onPermissionGranted(@NonNull String[] permissionName) {
        Log.i("onPermissionGranted", "Permission(s) " + Arrays.toString(permissionName) + " Granted");
        // The check searches the joined text of the array. For example, a callback with both READ_
        // and WRITE_EXTERNAL_STORAGE sets the flag, while a callback with WRITE alone leaves it
        // false.
        if (Arrays.toString(permissionName).contains(Manifest.permission.WRITE_EXTERNAL_STORAGE) && Arrays.toString(permissionName).contains(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            canShareScreenShots = true;
            Log.d("PERMISSION", "Can share screenshots");
        }
    }

    @Override
    public void onPermissionDeclined(@NonNull String[] permissionName) {
        Log.i("onPermissionDeclined", "Permission(s) " + Arrays.toString(permissionName) + " Declined");
        // PermissionHelper reports declines of a multi-permission request that still may be
        // explained only here, never through onPermissionNeedExplanation.
        if (permissionName.length > 0) onPermissionNeedExplanation(permissionName[0]);
    }

    @Override
    public void onPermissionPreGranted(@NonNull String permissionsName) {
        Log.i("onPermissionPreGranted", "Permission( " + permissionsName + " ) preGranted");
    }

    @Override
    public void onPermissionNeedExplanation(@NonNull String permissionName) {
        Log.i("NeedExplanation", "Permission( " + permissionName + " ) needs Explanation");
        // In the multi-permission branch, the message lists each permission that is still
        // declined, one per line, and Request asks again for exactly that set. The StringBuilder's
        // int argument is only its initial capacity.
        if (!isSingle) {
            neededPermission = PermissionHelper.declinedPermissions(this, MULTI_PERMISSIONS);
            final StringBuilder builder = new StringBuilder(neededPermission.length);
            if (neededPermission.length > 0) for (String name : neededPermission) {
                builder.append(name).append("\n");
            }
            AlertDialog dialog = getAlertDialog(neededPermission, builder.toString());
            // The shared dialog may already be showing from an earlier callback. In that case it
            // is only refreshed, not shown a second time.
            if (!dialog.isShowing()) dialog.show();
        } else {
            AlertDialog dialog = getAlertDialog(permissionName);
            dialog.show();
        }

    }

    @Override
    public void onPermissionReallyDeclined(@NonNull String permissionName) {
        Log.i("ReallyDeclined", "Permission " + permissionName + " can only be granted from settingsScreen");
    }

    @Override
    public void onNoPermissionNeeded() {
        Log.i("onNoPermissionNeeded", "Permission(s) not needed");
    }

    public AlertDialog getAlertDialog(final String[] permission, String message) {

        if (builder == null) {
            builder = new AlertDialog.Builder(this)
                    .setTitle("Permission Needs Explanation")
                    .create();
        }

        builder.setButton(AlertDialog.BUTTON_POSITIVE, "Request", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                permissionHelper.requestAfterExplanation(permission);
            }
        });
        builder.setMessage("Permissions need explanation (" + message + ")");
        return builder;
    }

    public AlertDialog getAlertDialog(final String permission) {

        if (builder == null) {
            builder = new AlertDialog.Builder(this)
                    .setTitle("Permission Needs Explanation")
                    .create();
        }

        builder.setButton(AlertDialog.BUTTON_POSITIVE, "Request", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                permissionHelper.requestAfterExplanation(permission);
            }
        });
        builder.setMessage("Permission need explanation (" + permission + ")");
        return builder;
    }


    private void showWatchVideoPopup(String titles, String msg) {
        // The dialog can close only through its buttons. Watch shows a loaded video, or starts a
        // new load if none is ready. The outcome arrives in onRewarded.
        final AppCompatDialog appCompatDialog = new AppCompatDialog(this);
        appCompatDialog.setContentView(R.layout.dialog_removeads);
        appCompatDialog.setCancelable(false);
        appCompatDialog.setCanceledOnTouchOutside(false);

        TextView title = appCompatDialog.findViewById(R.id.adsTitle);
        TextView message = appCompatDialog.findViewById(R.id.adsMessage);
        Button watch = appCompatDialog.findViewById(R.id.watchAds);
        ImageView close = appCompatDialog.findViewById(R.id.closeAds);

        title.setText(titles);
        message.setText(msg);
        watch.setBackgroundResource(gt.getButtonTheme());
        watch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //watch the Ads now, or load them again if not ready

                if (mRewardedVideoAd != null) {
                    if (mRewardedVideoAd.isLoaded()) {
                        mRewardedVideoAd.show();
                    } else {
                        initializeRewardedVideoAds();
                    }
                }

                appCompatDialog.dismiss();
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //close it right away!
                appCompatDialog.dismiss();
            }
        });

        appCompatDialog.show();
    }


    private void initBannerAds() {
        // A banner appears only when banner_id is set and show_banner is exactly "true". Its
        // default is "", so a missing key means no banner, unlike show_int, whose default is
        // "true".
        if (!"".equals(gt.getThisString("banner_id", ""))) {
            if ("true".equals(gt.getThisString("show_banner", ""))) {
                smallBannerAds.setVisibility(View.VISIBLE);
                // A new smart-size AdView is made on each call and added to the small banner
                // container. bannerAds points to it for the pause, resume and destroy calls in the
                // lifecycle methods.
                bannerAds = new AdView(this);
                bannerAds.setAdUnitId(gt.getThisString("banner_id", ""));
                bannerAds.setAdSize(AdSize.SMART_BANNER);
                AdRequest adRequest = new AdRequest.Builder()
                        .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                        .addTestDevice("BA8AA61013613383FCB0C36D616264FA")
                        .addTestDevice("9BE60DC22466618BA3F3B50958E5A184")
                        .addTestDevice("B969AD33F205B83BA3E50329DC985A59")
                        .addTestDevice("E254465E5083B3EAE4F4612AE8EA11D6")
                        .addTestDevice("C1C3CB8E2D20FB6825C60B90EDCF56E1")
                        .addTestDevice("B969AD33F205B83BA3E50329DC985A59")
                        .addTestDevice("A3D9FCB833AC0772C407DE8731192C17")
                        .addTestDevice("7BEC2A40A27390655ABD1937CBE3F0B7")
                        .build();
                bannerAds.setAdListener(new com.google.android.gms.ads.AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();

                    }

                    @Override
                    public void onAdFailedToLoad(int i) {
                        super.onAdFailedToLoad(i);
                        final Timer tmr = new Timer();
                        tmr.schedule(new TimerTask() {
                            @Override
                            public void run() {
                            }
                        }, 5000);


                        //print error logs
                        Log.d(TAG, "initBannerAds() - Failed to load ads - reloading");
                    }

                    @Override
                    public void onAdLeftApplication() {
                        super.onAdLeftApplication();
                        Log.d(TAG, "initBannerAds() - onAdLeftApplication");
                    }

                    @Override
                    public void onAdOpened() {
                        super.onAdOpened();
                        Log.d(TAG, "initBannerAds() - onAdOpened");
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        Log.d(TAG, "initBannerAds() - onAdLoaded");
                    }
                });

                if (bannerAds.getAdSize() != null || bannerAds.getAdUnitId() != null) {

                    bannerAds.loadAd(adRequest);
                    Log.d(TAG, "getAdSize:" + bannerAds.getAdSize());
                    Log.d(TAG, "getAdUnitId:" + bannerAds.getAdUnitId());
                }

                smallBannerAds.addView(bannerAds);

            }
        }

    }

    /**
     * Hides the banner container and destroys the current AdView.
     */
    public void hideBannerAds() {
        smallBannerAds.setVisibility(View.GONE);
        if (bannerAds != null) {
            bannerAds.destroy();

        }
    }

    /**
     * Builds and loads a new interstitial whenever int_id is set and show_int is "true". Its own
     * listener reloads after a close, so an ad is ready for the next Stop or rate action until a
     * show path replaces the listener.
     */
    private void initInterestial() {
        if (!"".equals(gt.getThisString("int_id", ""))) {
            if ("true".equals(gt.getThisString("show_int", "true"))) {
                AdRequest adRequest = new AdRequest.Builder()
                        .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                        .addTestDevice("BA8AA61013613383FCB0C36D616264FA")
                        .addTestDevice("9BE60DC22466618BA3F3B50958E5A184")
                        .addTestDevice("B969AD33F205B83BA3E50329DC985A59")
                        .addTestDevice("E254465E5083B3EAE4F4612AE8EA11D6")
                        .addTestDevice("B969AD33F205B83BA3E50329DC985A59")
                        .addTestDevice("A3D9FCB833AC0772C407DE8731192C17")
                        .addTestDevice("7BEC2A40A27390655ABD1937CBE3F0B7")
                        .build();

                interstitial = new InterstitialAd(this);
                interstitial.setAdUnitId(gt.getThisString("int_id", ""));
                interstitial.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        initInterestial();
                    }

                    @Override
                    public void onAdFailedToLoad(int i) {
                        super.onAdFailedToLoad(i);
                        final Timer tmr = new Timer();
                        tmr.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                Log.d(TAG, "initInterestial() - failed to load ads - initReload");
                            }
                        }, 5000);
                    }

                    @Override
                    public void onAdLeftApplication() {
                        super.onAdLeftApplication();
                    }

                    @Override
                    public void onAdOpened() {
                        super.onAdOpened();
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        Log.i(TAG, "initInterestial() - Ads loaded successfully");
                    }

                    @Override
                    public void onAdClicked() {
                        super.onAdClicked();
                    }

                    @Override
                    public void onAdImpression() {
                        super.onAdImpression();
                    }
                });
                interstitial.loadAd(adRequest);
                Log.i("admob", "setup interestial ok");
            }
        }
    }

    /**
     * Uses the SDK's rewarded-video instance, with this activity as its listener. It loads only
     * when rewarded_id is set and show_rewarded is exactly "true".
     */
    private void initializeRewardedVideoAds() {
        if (!"".equals(gt.getThisString("rewarded_id", ""))) {
            if ("true".equals(gt.getThisString("show_rewarded", ""))) {
                mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
                mRewardedVideoAd.setRewardedVideoAdListener(this);
                mRewardedVideoAd.loadAd(gt.getThisString("rewarded_id", "ca-app-pub-3940256099942544/5224354917"),
                        new AdRequest.Builder()
                                .addTestDevice("B969AD33F205B83BA3E50329DC985A59")
                                .addTestDevice("A3D9FCB833AC0772C407DE8731192C17")
                                .addTestDevice("7BEC2A40A27390655ABD1937CBE3F0B7")
                                .build());
            }
        }
    }


    @Override
    public void onRewardedVideoAdLoaded() {
        Log.d(TAG, "onRewardedVideoAdLoaded");
    }

    @Override
    public void onRewardedVideoAdOpened() {
        Log.d(TAG, "onRewardedVideoAdOpened");
    }

    @Override
    public void onRewardedVideoStarted() {
        Log.d(TAG, "onRewardedVideoStarted");
    }

    @Override
    public void onRewardedVideoAdClosed() {
        Log.d(TAG, "onRewardedVideoAdClosed");
        // Loads the next video as soon as one closes, so the Stop button's offer has one ready.
        initializeRewardedVideoAds();
    }

    @Override
    public void onRewarded(RewardItem rewardItem) {
        Log.d(TAG, "RewardedAds currency: " + rewardItem.getType() + "  amount: " + rewardItem.getAmount());
        // A finished reward saves the time to lastwatcheds, which the next onCreate reads to
        // suppress ads for a day. It also restarts the two-minute window for Stop.
        gt.saveThisLong("lastwatcheds", System.currentTimeMillis());
        lastMillis = System.currentTimeMillis();

        //hide ads after showing
        hideBannerAds();
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
        Log.d(TAG, "onRewardedVideoAdLeftApplication");
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {
        Log.d(TAG, "onRewardedVideoAdFailedToLoad: " + i);
    }

    @Override
    public void onRewardedVideoCompleted() {
        Log.d(TAG, "onRewardedVideoCompleted");
    }

    /**
     * Time of the last ad prompt on Stop or of the last reward. It starts at 0, so the first Stop
     * after launch passes the two-minute check.
     */
    private long lastMillis = 0; //this will save the last showed ads
}
