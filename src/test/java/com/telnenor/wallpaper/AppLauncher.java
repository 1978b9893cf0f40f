package com.telnenor.wallpaper;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

/**
 * The start: launches MainActivity under Robolectric (the Android host) against the API stand-in,
 * lets it load, and writes what the screen shows to target/screens/main.png.
 * Run with: mvn -B test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        Harness.startServer();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Field attachInfoField = View.class.getDeclaredField("mAttachInfo");
        attachInfoField.setAccessible(true);
        Object attachInfo = attachInfoField.get(screen);
        Field drawingTime = attachInfo.getClass().getDeclaredField("mDrawingTime");
        drawingTime.setAccessible(true);
        // the host's display: a frame every 50 ms for 8 s, so animations run and pictures arrive
        for (int frame = 0; frame < 160; frame++) {
            Harness.settle(50);
            drawingTime.setLong(attachInfo, SystemClock.uptimeMillis());
            screen.draw(new Canvas(bitmap));
        }
        new File("target/screens").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screens/main.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
