/*
 * Launches KidsPuzzleGame through its full lifecycle with native graphics, draws the window's
 * decor view into a bitmap and writes it to target/screen.png. It asserts nothing, so it fails
 * only if start-up, drawing or the file write throws.
 */
package com.zalnobex.kidspuzzlegame;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the game the way Android does and saves its window as target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        KidsPuzzleGame game = Robolectric.buildActivity(KidsPuzzleGame.class).setup().get();
        // Runs the work posted to the main looper during start-up, so layout and dialogs have
        // settled before the window is drawn.
        shadowOf(Looper.getMainLooper()).idle();
        View window = game.getWindow().getDecorView();
        // The bitmap size comes from the decor view's laid-out size.
        Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(screen));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            // PNG is lossless, so the quality value 100 has no effect.
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
