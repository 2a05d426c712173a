package com.tellelin.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.tellelin.android.login.LauncherActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app with Robolectric as its host: the stand-in VMS server on 127.0.0.1, then the
 * manifest's launcher activity. Once the splash has run out it prints the screen then shown and the
 * server URL to type at login, and saves that screen as target/start-screen.png.
 * Run: mvn -B test -Dtest=Start
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends VmsTestBase {

    @Test
    public void start() throws Exception {
        Activity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // The launcher finishes when the splash ends. The screen it starts next is only recorded,
        // not created, so it is built below from that intent.
        waitFor("the end of the splash", launcher::isFinishing);
        Intent next = nextStartedActivity();
        // The class is read from the intent, so the screen shown and named is whichever one the
        // launcher chose.
        Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        Activity shown = Robolectric.buildActivity(screen, next).setup().get();
        // Runs the main looper's pending work so the screen is laid out before it is drawn.
        shadowOf(Looper.getMainLooper()).idle();

        View root = shown.getWindow().getDecorView();
        // The bitmap takes the laid-out window's size; a size of zero would make createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("On screen: " + screen.getName());
        System.out.println("Server to type at login: " + server.url());
        System.out.println("Screenshot: target/start-screen.png");
    }
}
