// Part of the stand-in for the Google Mobile Ads SDK (no real counterpart): the blank full-screen
// ad that InterstitialAd.show() and RewardedVideoAd.show() put up. A full-screen Dialog with a
// plain background, the text "Advertisement" and a "CLOSE" button; closing it (the button, or the
// back key) runs the ad's close callback once.
package com.google.android.gms.ads;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class BlankFullScreenAd {
    public static final String CLOSE_TEXT = "CLOSE";

    private static Dialog current;

    private BlankFullScreenAd() {
    }

    /** Shows the blank ad; onClosed runs on the main thread when the user closes it. */
    public static Dialog show(Context context, String label, final Runnable onClosed) {
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        content.setBackgroundColor(Color.rgb(238, 238, 238));
        TextView text = new TextView(context);
        text.setText(label == null ? "Advertisement" : label);
        text.setTextColor(Color.DKGRAY);
        text.setGravity(Gravity.CENTER);
        content.addView(text);
        Button close = new Button(context);
        close.setText(CLOSE_TEXT);
        close.setTag(CLOSE_TEXT); // tests: dialog.getWindow().getDecorView().findViewWithTag("CLOSE")
        close.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                dialog.dismiss();
            }
        });
        content.addView(close);
        dialog.setContentView(content);
        dialog.setCancelable(true);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            private boolean done;

            @Override
            public void onDismiss(DialogInterface d) {
                if (current == dialog) {
                    current = null;
                }
                if (!done) {
                    done = true;
                    onClosed.run();
                }
            }
        });
        current = dialog;
        dialog.show();
        return dialog;
    }

    /** The blank ad now on screen, or null (for tests). */
    public static Dialog current() {
        return current;
    }

    /** Closes the blank ad now on screen as the user's CLOSE would; false when none is showing. */
    public static boolean closeCurrent() {
        Dialog dialog = current;
        if (dialog == null) {
            return false;
        }
        dialog.dismiss();
        return true;
    }
}
