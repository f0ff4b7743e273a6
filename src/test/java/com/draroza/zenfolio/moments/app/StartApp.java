/*
 * Runs the app under Robolectric against the replacement service and saves what its first screen
 * looks like. The class setup starts the service before the test builds MainActivity, so the
 * Application picks up the service URL. The test then waits until a fragment sits in the main
 * container, draws the window's decor view into a bitmap, and writes it as a PNG. Finally it
 * prints the text of each visible TextView. Native graphics mode makes the drawing produce real
 * pixels.
 */
package com.draroza.zenfolio.moments.app;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draroza.zenfolio.moments.app.activity.MainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start: the replacement service on 127.0.0.1, then the app as Android starts it
 * (the manifest's Application, the launcher activity). Writes target/screenshots/start.png and
 * prints the texts on the screen. Run with: mvn -B -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @BeforeClass
    public static void startService() {
        // Must run before any Application is created, because TestService passes the URL through a
        // system property that the app reads when it starts.
        System.out.println("Replacement service: " + TestService.start().getBaseUrl());
    }

    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The container fills once background loading posts its result to the main looper, which
        // waitFor keeps running; waitFor gives up with an error after its timeout.
        TestService.waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.container) != null);

        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, which setup has already produced.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/screenshots/start.png");
        // mkdirs creates the directory on the first run; its result is not checked.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + png.getAbsolutePath());
        printTexts(screen);
    }

    private static void printTexts(View view) {
        // A hidden view is skipped together with its whole subtree, so text inside a hidden
        // container is never printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
