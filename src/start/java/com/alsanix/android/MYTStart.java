/*
 * Runs the app on the JVM under Robolectric with native graphics. It sets up the splash activity
 * against StandInServer and runs each service the splash started on this thread. It then builds
 * the activity the splash opened and idles the main looper, then reads the files directory, the
 * visible text and a rendering of the window.
 */
package com.alsanix.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alsanix.android.ui.MYTSplashActivity;

import java.io.File;
import java.io.FileOutputStream;

import nz.co.jsalibrary.android.background.JSABackgroundJobIntentService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import standin.StandInServer;

/**
 * The README's start: the stand-in server on loopback (port 8080, as app_data.json says), then the
 * app from its launcher, MYTSplashActivity, through to the home screen. Prints what the screen shows
 * and saves target/home.png. Not a test: only `mvn -Pstart test` runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MYTStart {

    @Test
    public void start() throws Exception {
        StandInServer server = StandInServer.start(8080, new File("stubs/data"), new File("src/main/assets/app_data.json"), new File("stubs/data/coupons.json"));
        try {
            Application app = RuntimeEnvironment.getApplication();
            Activity splash = Robolectric.buildActivity(MYTSplashActivity.class).setup().get();
            // The host runs the services the splash started.
            Intent service;
            // getNextStartedService removes each intent it returns, so the loop ends once every
            // started service has run; onHandleIntent is called directly on a service created from
            // the intent's class name.
            while ((service = shadowOf(app).getNextStartedService()) != null) {
                Class<?> type = Class.forName(service.getComponent().getClassName());
                ((JSABackgroundJobIntentService) Robolectric.buildService(type.asSubclass(JSABackgroundJobIntentService.class), service).create().get()).onHandleIntent(service);
                System.out.println("Ran " + type.getSimpleName());
            }
            // The activity is built from the class named in the splash's started intent, so the
            // run follows whichever screen the splash chooses.
            Intent home = shadowOf(splash).getNextStartedActivity();
            Activity activity = Robolectric.buildActivity(Class.forName(home.getComponent().getClassName()).asSubclass(Activity.class), home).setup().get();
            // Fifty idles 20 ms apart give background work about one second to post its results to
            // the UI thread before the screen is read.
            for (int i = 0; i < 50; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            System.out.println("Files: " + String.join(", ", app.getFilesDir().list()));
            System.out.println("Screen of " + activity.getClass().getSimpleName() + ":");
            View root = activity.getWindow().getDecorView();
            print(root);
            // The bitmap takes the laid-out size of the decor view, so setup() must have measured
            // the window first.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/home.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: target/home.png");
        } finally {
            server.stop();
        }
    }

    /**
     * An invisible or gone view is skipped along with all its children; the rest is walked depth
     * first, printing every non-empty TextView in child order.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
