/*
 * Runs the app's launch once under Robolectric and reports the first screen it reaches. main runs
 * launch through JUnit and exits with 0 or 1. launch starts the local server when its port is free
 * and builds MainActivity from a launcher intent. It then polls for the activity that MainActivity
 * starts, prints that screen's texts and saves a PNG of it.
 */
package com.zenvilio.brand;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.zenvilio.brand.activities.MainActivity;
import com.zenvilio.server.RechargeServer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start in its host: launches MainActivity under Robolectric as the launcher would,
 * lets the launch run to the first screen it opens, prints that screen's texts and writes
 * target/screen.png. Not a test: `mvn -q test-compile exec:java` runs its main.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(AppStart.class);
        // Failures are printed as traces, and the exit code tells a calling script whether the
        // launch passed.
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() throws Exception {
        // Null when the port is already taken, in which case the finally block stops nothing.
        RechargeServer server = AppTestSupport.startServerIfFree();
        try {
            AppTestSupport.grantLaunchPermissions();
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            final Activity main = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
            final Activity[] next = new Activity[1];
            // openStarted takes the next started intent off the queue and builds its activity;
            // polling runs the main looper until MainActivity starts one or 20 seconds pass.
            if (!AppTestSupport.waitFor(() -> (next[0] = AppTestSupport.openStarted(main)) != null, 20000)) {
                throw new AssertionError("the launch opened no screen; it shows " + AppTestSupport.visibleTexts(main.getWindow().getDecorView()));
            }
            // The condition never holds, so this only runs the looper for about 300 ms, letting
            // the new screen settle before it is read.
            AppTestSupport.waitFor(() -> false, 300);
            View decor = next[0].getWindow().getDecorView();
            System.out.println("Screen: " + next[0].getClass().getSimpleName());
            for (String text : AppTestSupport.visibleTexts(decor)) {
                System.out.println("  " + text);
            }
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            File out = new File("target/screen.png");
            try (FileOutputStream stream = new FileOutputStream(out)) {
                // PNG is lossless, so the quality of 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            }
            System.out.println("Screenshot: " + out.getAbsolutePath());
        } finally {
            if (server != null) {
                server.stop();
            }
        }
    }
}
