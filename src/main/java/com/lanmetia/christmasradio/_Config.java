package com.lanmetia.christmasradio;

/**
 * Build constants of this station app. Callers make a new instance whenever they need a value.
 */
public class _Config {
    // One of the 21 theme colour names; used while no "themecolor" is stored.
    private static final String DEFAULT_COLOR = "red";
    // User agent of the player, id of the notification channel and suffix of the broadcast actions.
    private static final String AGENT_NAME = "ChristmasRadio";
    // The station node lives at radiolist/<PROJECT>/stations/<DATABASE>.
    private static final String PROJECT = "christmasradio";
    private static final String DATABASE = "christmasradio";
    private static final String LAST_FM_API = "christmasradio-lastfm-api-key";
    // true: the forms post to the station's mailer (suggestion_hash); false: they hand the mail to a mail app.
    private static final boolean REMOTE_MAILER = true;
    // Google's sample AdMob app id; an empty id skips MobileAds.initialize.
    private static final String ADMOB_ID = "ca-app-pub-3940256099942544~3347511713";

    public String getDefaultColor() {
        return DEFAULT_COLOR;
    }

    public String getAGENT_NAME() {
        return AGENT_NAME;
    }

    public String getProject() {
        return PROJECT;
    }

    public String getDatabase() {
        return DATABASE;
    }

    public String getLAST_FM_API() {
        return LAST_FM_API;
    }

    public boolean getREMOTE_MAILER() {
        return REMOTE_MAILER;
    }

    public String getADMOB_ID() {
        return ADMOB_ID;
    }
}
