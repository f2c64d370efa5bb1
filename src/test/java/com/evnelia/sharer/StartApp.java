/*
 * Starts the app, lets two seconds of real time pass and then idles, prints the title and the
 * visible texts, and saves the root view's drawing as a PNG.
 */
package com.evnelia.sharer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.evnelia.sharer.player.MainActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs the app as Android would, with Robolectric as the host, against the replacement
 * server. Prints the visible texts of the screen and writes target/screenshot.png.
 * Run with: mvn -q test -Dtest=StartApp (the normal test run does not pick this class up).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        MainActivity main = startApp();
        // The sleep lets work on other threads finish, which idling the main looper alone would
        // not do; idle afterwards runs what they posted back.
        Thread.sleep(2000);
        idle();
        View root = root(main);
        System.out.println("== " + main.getClass().getSimpleName() + ": " + main.getTitle());
        System.out.println("== drawer menu: " + texts(main.findViewById(R.id.menu_list)));
        for (String text : texts(main.findViewById(R.id.fragmentContainer))) System.out.println(text);

        // createBitmap throws for a zero width or height, so the root must already be laid out;
        // NATIVE graphics mode is what gives draw real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screenshot.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so compress ignores the quality of 100.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot: " + file.getAbsolutePath());
    }
}
