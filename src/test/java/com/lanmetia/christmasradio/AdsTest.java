/*
 * Robolectric tests of the main screen's ads. They check that the banner shows until a rewarded ad
 * is watched, that Stop offers an ad at most once per two minutes, that an ad watched an hour
 * earlier keeps all ads off, and that Rate us opens the store only after the interstitial closes.
 */
package com.lanmetia.christmasradio;

import android.app.Dialog;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.BlankFullScreenAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdsTest extends MainScreen {
    @Test
    public void bannerShowsUntilARewardIsWatched() throws Exception {
        MainActivity a = loaded();
        LinearLayout banner = a.findViewById(R.id.smallBannerAds);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertTrue(banner.getChildAt(0) instanceof AdView);
        idle();
        assertEquals(50, banner.getHeight()); // SMART_BANNER on a 470 dp high screen at mdpi
        // The banner must not take all the height; the player keeps some.
        assertTrue(a.findViewById(R.id.playerHolder).getHeight() > 0);
        Dialog offer = null;
        while (offer == null) { // Stop offers the interstitial or the remove-ads popup at random
            ReflectionHelpers.setField(a, "lastMillis", 0L); // two minutes later
            a.findViewById(R.id.mediaStopButton).performClick();
            idle();
            // closeCurrent returns true when it closed a full-screen ad, so the loop idles and
            // presses Stop again; otherwise the latest dialog is the remove-ads offer.
            if (BlankFullScreenAd.closeCurrent()) idle();
            else offer = ShadowDialog.getLatestDialog();
        }
        // Choosing to watch shows a full-screen ad; closing it hides the banner and stores the
        // time of watching.
        offer.findViewById(R.id.watchAds).performClick();
        assertTrue(BlankFullScreenAd.closeCurrent());
        idle();
        assertEquals(View.GONE, banner.getVisibility());
        assertTrue(System.currentTimeMillis() - gt.getThisLong("lastwatcheds") < 60000);
    }

    @Test
    public void stopOffersAnAdAtMostEveryTwoMinutes() throws Exception {
        MainActivity a = loaded();
        View stop = a.findViewById(R.id.mediaStopButton);
        stop.performClick();
        idle();
        Dialog offer = ShadowDialog.getLatestDialog();
        // The first Stop shows either the full-screen ad, which is then itself the latest dialog,
        // or the offer with a watchAds button.
        assertTrue(offer != null && (offer == BlankFullScreenAd.current() || offer.findViewById(R.id.watchAds) != null));
        offer.dismiss();
        idle();
        // A second Stop within two minutes leaves the latest dialog unchanged and shows no
        // full-screen ad.
        stop.performClick();
        idle();
        assertSame(offer, ShadowDialog.getLatestDialog());
        assertNull(BlankFullScreenAd.current());
    }

    @Test
    public void noAdsWithinADayOfAWatchedOne() throws Exception {
        // 3600000 ms is one hour, inside a day, so the banner stays empty and hidden and Stop
        // shows nothing.
        gt.saveThisLong("lastwatcheds", System.currentTimeMillis() - 3600000);
        MainActivity a = loaded();
        LinearLayout banner = a.findViewById(R.id.smallBannerAds);
        assertEquals(View.GONE, banner.getVisibility());
        assertEquals(0, banner.getChildCount());
        a.findViewById(R.id.mediaStopButton).performClick();
        idle();
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
    }

    @Test
    public void rateOpensTheStoreAfterTheInterstitial() throws Exception {
        MainActivity a = loaded();
        ((NavigationView) a.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_rateus, 0);
        // Nothing starts while the interstitial is up; the store intent comes only once it is
        // closed and the looper idles.
        assertNull(shadowOf(a).getNextStartedActivity());
        assertNotNull(BlankFullScreenAd.current());
        BlankFullScreenAd.closeCurrent();
        idle();
        assertEquals(MenuTest.STORE, shadowOf(a).getNextStartedActivity().getDataString());
    }
}
