package com.alsanix.android;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.alsanix.android.core.MYTApplication;
import com.alsanix.android.ui.MYTSplashActivity;
import com.alsanix.android.ui.home.MYTHomeActivity;

import java.io.File;
import java.util.function.BooleanSupplier;

import nz.co.jsalibrary.android.background.JSABackgroundJobIntentService;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/**
 * Starts the stand-in server on a free port with stubs/data and its sample coupons, then the app
 * from its launcher, with app data's server URL pointed at that port.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected StandInServer mServer;
    protected Activity mSplash;

    @Before
    public void startApp() {
        mServer = StandInServer.start(0, new File("stubs/data"), new File("src/main/assets/app_data.json"), new File("stubs/data/coupons.json"));
        mSplash = Robolectric.buildActivity(MYTSplashActivity.class).setup().get();
        MYTApplication.getApplicationModel().getAppData().mServerUrl = "http://127.0.0.1:" + mServer.getPort();
    }

    @After
    public void stopServer() {
        mServer.stop();
    }

    /** The home screen as the splash opens it. */
    protected MYTHomeActivity openHome() {
        Intent home = shadowOf(mSplash).getNextStartedActivity();
        return Robolectric.buildActivity(MYTHomeActivity.class, home).setup().get();
    }

    /** Runs a service intent the app started, as the system would, then the UI thread's posts. */
    protected static void runService(Intent intent) throws Exception {
        Class<? extends JSABackgroundJobIntentService> type = Class.forName(intent.getComponent().getClassName()).asSubclass(JSABackgroundJobIntentService.class);
        Robolectric.buildService(type, intent).create().get().onHandleIntent(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the UI thread until the condition holds (background tasks post their results there). */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("condition not met in 5 s");
    }

    protected static Intent nextStartedActivity() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
