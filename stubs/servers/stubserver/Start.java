// The start: Robolectric stands in for the phone that hosts the app. It starts the loopback
// stand-ins, makes Play services present, binds MainRadioService as Android would, launches
// SplashActivity on to MainActivity, presses Play, plays the station's stream for a few seconds, prints what the
// player shows and saves a screenshot to target/start.png. Run: mvn -B test -Dtest=Start
package stubserver;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.lanmetia.christmasradio.Harness;
import com.lanmetia.christmasradio.MainActivity;
import com.lanmetia.christmasradio.R;
import com.lanmetia.christmasradio.ShadowPlayServices;
import com.lanmetia.christmasradio.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPlayServices.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        Harness.servers();
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Harness.waitFor("the splash to finish", () -> splash.isFinishing());
        Intent next = shadowOf(splash).getNextStartedActivity();
        final MainActivity main = Harness.launch(next).get();
        // The first launch has no streams stored yet, so nothing autoplays: press Play once the
        // station data is in.
        Harness.waitFor("the station data", () -> main.findViewById(R.id.mediaServerListButton).getVisibility() == View.VISIBLE);
        main.findViewById(R.id.mediaPlayButton).performClick();
        Harness.waitFor("a title from the stream", () -> text(main, R.id.nowplaying).contains(" - "));
        String title = text(main, R.id.nowplaying);
        long end = System.currentTimeMillis() + 4000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        System.out.println("Title:       " + text(main, R.id.toolbarTitle));
        System.out.println("Slogan:      " + text(main, R.id.toolbarSlogan));
        System.out.println("Now playing: " + title);
        System.out.println("Bitrate:     " + text(main, R.id.bitrateDisplay));
        System.out.println("Time:        " + text(main, R.id.timeVolumeDisplay));
        main.onKeyDown(24, null);
        System.out.println("Volume:      " + text(main, R.id.timeVolumeDisplay));
        System.out.println("Server list: " + (main.findViewById(R.id.mediaServerListButton).getVisibility() == View.VISIBLE ? "shown" : "hidden"));

        View root = main.getWindow().getDecorView().getRootView();
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot:  target/start.png");
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }
}
