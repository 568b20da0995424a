/*
 * Renders the app's opening screens to image files by running the real activities under
 * Robolectric, with native graphics so that drawing produces real pixels. start builds
 * MainActivity, asks its shadow for the intent it launched, and builds that activity from the same
 * intent if there is one. write draws each window's decor view into a bitmap and saves it as a
 * PNG.
 */
package com.selrator.EventManager;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a user would (`mvn -q test -Dtest=Launcher`): builds MainActivity, then the
 * activity it started, if any, and writes each screen to a PNG under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void start() throws Exception {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        write(main, "MainActivity");
        Intent next = shadowOf(main).getNextStartedActivity();
        if (next != null) {
            // The class is looked up by the name in the intent's component, so whichever activity
            // MainActivity launched can be built; asSubclass throws ClassCastException if that
            // class is not an Activity.
            Class<? extends Activity> started = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            // Passing next rather than a bare class keeps the launching intent's extras for the
            // new activity.
            write(Robolectric.buildActivity(started, next).setup().get(), started.getSimpleName());
        }
    }

    private static void write(Activity activity, String name) throws Exception {
        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size after setup; Bitmap.createBitmap throws
        // IllegalArgumentException if either size is zero.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so the target directory must already
        // exist or FileOutputStream throws.
        File file = new File("target", name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file.getAbsolutePath());
    }
}
