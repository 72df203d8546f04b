/*
 * Runs the launcher screen through to the home screen with native graphics, prints every text of
 * the home window and writes a PNG of it to target/home.png. The intent the splash screen starts
 * is passed to start() for MainActivity. The main looper is then allowed to settle twice, around a
 * half-second sleep.
 */
package com.ralvario;

import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.ralvario.activity.MainActivity;
import com.ralvario.activity.RalvaRio;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/** The start command: the launcher runs through to the home screen, whose texts are printed and drawn. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        RalvaRio splash = Robolectric.buildActivity(RalvaRio.class).setup().get();
        waitFor(() -> next(splash) != null);
        Intent home = next(splash);
        MainActivity main = start(MainActivity.class, home);
        waitFor(() -> true);
        // Half a second of real time lets background loads finish, so the next wait can run the
        // results they posted.
        Thread.sleep(500);
        waitFor(() -> true);
        View root = main.getWindow().getDecorView();
        System.out.println("---- home screen ----");
        System.out.print(texts(root));
        // The bitmap takes the decor view's laid-out size, and NATIVE mode makes draw produce real
        // pixels; a zero size would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertNotNull(main.findViewById(com.ralvario.android.cxd.R.id.imageButton_center));
    }
}
