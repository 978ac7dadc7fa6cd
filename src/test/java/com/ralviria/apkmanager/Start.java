package com.ralviria.apkmanager;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.ralviria.apkmanager.demo.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start (README): installs a few apps on the host, launches the app's launcher and writes
 * the screen to target/start.png. Surefire leaves it out of the test run; -Dtest=Start runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        Host.sdcard();
        Host.install("com.example.calculator", "Calculator", 2000000, false);
        Host.install("com.example.camera", "Camera", 524288, false);
        Host.install("com.android.settings", "Settings", 3500000, true);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(Host.BUILD + "/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
