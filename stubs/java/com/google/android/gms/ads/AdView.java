// Stand-in for com.google.android.gms.ads.AdView (Google Mobile Ads SDK banner): a plain
// placeholder, as high as its ad size, one solid grey with the word "AD" in white.
// loadAd with a non-empty unit id "loads" a blank ad: onAdLoaded is posted on the main thread.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class AdView extends View {
    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;
    private boolean destroyed;
    private final Paint word = new Paint(Paint.ANTI_ALIAS_FLAG);

    public AdView(Context context) {
        super(context);
        setBackgroundColor(Color.DKGRAY);
        word.setColor(Color.WHITE);
        word.setTextAlign(Paint.Align.CENTER);
        word.setTextSize(16 * getResources().getDisplayMetrics().scaledDensity);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),
                adSize == null ? 0 : adSize.getHeightInPixels(getContext()));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawText("AD", getWidth() / 2f, (getHeight() - word.ascent() - word.descent()) / 2f, word);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * This stub makes no network request: a null or empty unit id, or a missing ad size, gives
     * onAdFailedToLoad with ERROR_CODE_INVALID_REQUEST on the main thread, where the SDK throws
     * IllegalStateException if the size or unit id is unset.
     */
    public void loadAd(AdRequest request) {
        final boolean ok = adUnitId != null && !adUnitId.isEmpty() && adSize != null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                AdListener listener = adListener;
                if (listener != null) {
                    if (ok) {
                        listener.onAdLoaded();
                    } else {
                        listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
                    }
                }
            }
        });
    }

    /**
     * pause and resume do nothing in this stub, while the SDK pauses and resumes the banner's ad.
     */
    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        destroyed = true;
    }
}
