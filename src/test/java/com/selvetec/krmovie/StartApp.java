/*
 * Walks the app's screens from IntroActivity onward. For each Activity it waits up to five seconds
 * for the next one it starts, then draws its window into a PNG in target/screens. It builds the
 * started Activity from the very Intent it was given, so extras arrive as the app sent them. The
 * walk ends at the first screen that starts nothing in that time.
 */
package com.selvetec.krmovie;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.selvetec.krmovie.ui.IntroActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.AppServer;
import standin.YouTubeServer;

/**
 * The app's start (not a test): runs it in its host, Robolectric, from the launcher IntroActivity
 * with the stand-in servers up, follows each Activity that a screen starts, and saves a PNG of
 * each screen reached in target/screens. README: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        // Both servers are started before the first screen so the intro's requests are answered.
        AppServer.start();
        YouTubeServer.start();
        File dir = new File("target/screens");
        dir.mkdirs();
        Activity screen = Robolectric.buildActivity(IntroActivity.class).setup().get();
        for (int n = 1; screen != null; n++) {
            Activity shown = screen;
            long end = System.currentTimeMillis() + 5000;
            // This deadline ends the wait after five seconds, well before Wait.until's
            // twenty-second limit would throw.
            Wait.until(() -> shadowOf(shown).peekNextStartedActivity() != null || System.currentTimeMillis() > end);

            View root = shown.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // Files are numbered in the order the screens are reached, for example
            // 1-IntroActivity.png and then 2-MainActivity.png.
            File png = new File(dir, n + "-" + shown.getClass().getSimpleName() + ".png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screen " + n + ": " + shown.getClass().getSimpleName() + " saved as " + png);

            // getNextStartedActivity removes the Intent peeked above, so each started Activity is
            // followed only once.
            Intent next = shadowOf(shown).getNextStartedActivity();
            screen = null;
            if (next != null) {
                System.out.println(shown.getClass().getSimpleName() + " started " + next.getComponent().getClassName());
                screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            }
        }
    }
}
