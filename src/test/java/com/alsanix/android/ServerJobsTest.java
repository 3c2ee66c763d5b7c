/*
 * Runs the app's server jobs and download services under Robolectric against HTTP endpoints, and
 * checks their results and the files they save. Async tasks go through run, which waits at most
 * five seconds for each. Intent services are picked from the started-service queue by
 * startedService and handed to runService. Some tests rewrite URLs held in the app data to force
 * failures, and one starts its own loopback HttpServer to serve a whole and a truncated events
 * feed. Saved files are compared byte for byte with fixtures under stubs/data.
 */
package com.alsanix.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Build;

import com.alsanix.android.core.MYTApplication;
import com.alsanix.android.data.MYTEvent;
import com.alsanix.android.eo.object.MYTAppData;
import com.alsanix.android.eo.object.MYTTour;
import com.alsanix.android.server.MYTServerRequestUtil;
import com.alsanix.android.server.MYTServerRequestUtil.DownloadTourFileIntentService;
import com.alsanix.android.server.MYTServerRequestUtil.FetchCalendarEventsAsyncTask;
import com.alsanix.android.server.MYTServerRequestUtil.GetRedeemedCouponsAsyncTask;
import com.alsanix.android.server.MYTServerRequestUtil.SubmitAppWideCouponAsyncTask;
import com.alsanix.android.server.MYTServerRequestUtil.SubmitCouponAsyncTask;
import com.alsanix.android.server.job.MYTGetRedeemedCouponsJob;
import com.alsanix.android.server.job.MYTSubmitAppWideCouponJob;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import nz.co.jsalibrary.android.background.JSABackgroundJobAsyncTask;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

public class ServerJobsTest extends AppTestBase {

    /**
     * The Robolectric application is the context for every job, and its files dir is where they
     * save.
     */
    private final Application mContext = RuntimeEnvironment.getApplication();
    /**
     * The events fetch writes its feed here, and failed fetches are expected to leave it as it
     * was.
     */
    private final File mEvents = new File(mContext.getFilesDir(), "events.json");

    private static <T> T run(JSABackgroundJobAsyncTask<T> task) throws Exception {
        // get throws TimeoutException after five seconds, so a job that hangs fails the test
        // instead of blocking it.
        return task.execute().get(5, TimeUnit.SECONDS);
    }

    private static MYTAppData appData() {
        return MYTApplication.getApplicationModel().getAppData();
    }

    private static byte[] read(File file) throws Exception {
        return Files.readAllBytes(file.toPath());
    }

    /**
     * Skips started services of other types until one of the given class turns up. If the queue
     * runs dry first, getNextStartedService returns null and the getComponent call throws
     * NullPointerException.
     */
    private Intent startedService(Class<?> type) {
        Intent intent;
        do {
            intent = shadowOf(mContext).getNextStartedService();
        } while (!intent.getComponent().getClassName().equals(type.getName()));
        return intent;
    }

    private void assertFeedSaved(List<MYTEvent> events) throws Exception {
        assertEquals(3, events.size());
        assertEquals("Feed: Night market tour", events.get(0).getName());
        // The saved file must match the fixture byte for byte.
        assertArrayEquals(read(new File("stubs/data/events.json")), read(mEvents));
    }

    @Test
    public void feedDownloadReturnsAndSavesEvents() throws Exception {
        assertFeedSaved(run(new FetchCalendarEventsAsyncTask(mContext, appData().getEventsUrl())));
    }

    @Test
    public void plainFeedIsParsedAndFailedFeedKeepsSavedEvents() throws Exception {
        byte[] feed = read(new File("stubs/data/events.json"));
        // Port 0 lets the OS pick a free port, read back through getAddress.
        HttpServer plain = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        plain.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, feed.length);
            exchange.getResponseBody().write(feed);
            exchange.close();
        });
        // Declares the full length, writes half the feed, then throws, so the exchange ends with a
        // cut-off body.
        plain.createContext("/dropped", exchange -> {
            exchange.sendResponseHeaders(200, feed.length);
            exchange.getResponseBody().write(feed, 0, feed.length / 2);
            exchange.getResponseBody().flush();
            throw new IOException("connection dropped");
        });
        plain.start();
        try {
            // /events.json has no context of its own, so HttpServer routes it to the root context,
            // which serves the whole feed without gzip.
            assertFeedSaved(run(new FetchCalendarEventsAsyncTask(mContext, "http://127.0.0.1:" + plain.getAddress().getPort() + "/events.json")));
            // A truncated body makes the task return null.
            assertNull(run(new FetchCalendarEventsAsyncTask(mContext, "http://127.0.0.1:" + plain.getAddress().getPort() + "/dropped")));
        } finally {
            plain.stop(0);
        }
        // With the events path pointed at a file that does not exist, the fetch from the app's own
        // server fails too.
        appData().mEventsPath = "/missing.json";
        assertNull(run(new FetchCalendarEventsAsyncTask(mContext, appData().getEventsUrl())));
        // Neither failed fetch may overwrite the file written by the successful plain one.
        assertArrayEquals(feed, read(mEvents));
    }

    @Test
    public void appWideCouponRedeems() throws Exception {
        MYTSubmitAppWideCouponJob.SubmitCouponResponse response = run(new SubmitAppWideCouponAsyncTask(mContext, "APP1", "a@example.com"));
        assertTrue(response.wasSuccessful());
        assertTrue(response.getCoupon().isAppWideCoupon());
    }

    @Test
    public void tourCouponRedeemsAndIsListedForItsEmail() throws Exception {
        // TOUR7 belongs to tour group 7, and the same email is then listed with exactly that one
        // redemption.
        assertEquals(Integer.valueOf(7), run(new SubmitCouponAsyncTask(mContext, "7", "TOUR7", "t@example.com")).getCoupon().getTourVersionGroupId());
        MYTGetRedeemedCouponsJob.GetCouponsResponse redeemed = run(new GetRedeemedCouponsAsyncTask(mContext, "t@example.com"));
        assertTrue(redeemed.wasSuccessful());
        assertEquals(1, redeemed.getCoupons().size());
        assertEquals(Integer.valueOf(7), redeemed.getCoupons().get(0).getTourVersionGroupId());
    }

    @Test
    public void failedRedeemsMapToTheirMessages() throws Exception {
        // The first redeem succeeds, so the second with the same code and email is a repeat.
        run(new SubmitAppWideCouponAsyncTask(mContext, "APP1", "a@example.com"));
        assertEquals(R.string.coupon_already_redeemed_message, run(new SubmitAppWideCouponAsyncTask(mContext, "APP1", "a@example.com")).getErrorMessage());
        assertEquals(R.string.coupon_cancelled_message, run(new SubmitAppWideCouponAsyncTask(mContext, "OLD", "a@example.com")).getErrorMessage());
        assertEquals(R.string.coupon_not_found_message, run(new SubmitAppWideCouponAsyncTask(mContext, "NONE", "a@example.com")).getErrorMessage());
        // A tour coupon sent under another tour's id is reported as not found, not as a distinct
        // error.
        assertEquals(R.string.coupon_not_found_message, run(new SubmitCouponAsyncTask(mContext, "8", "TOUR7", "a@example.com")).getErrorMessage());
        // With no active network the redeem fails with the default message, even for an email not
        // used before.
        shadowOf((ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MYTSubmitAppWideCouponJob.SubmitCouponResponse offline = run(new SubmitAppWideCouponAsyncTask(mContext, "APP1", "b@example.com"));
        assertFalse(offline.wasSuccessful());
        assertEquals(R.string.default_coupon_error_message, offline.getErrorMessage());
    }

    @Test
    public void redemptionsWithEmptyErrorBodyFailAndReport() throws Exception {
        // Appending /missing sends the request to a path that does not exist.
        appData().mServerUrl += "/missing";
        // Raygun reports logged by earlier steps are counted first, so only the report from this
        // call is checked.
        int reports = ShadowLog.getLogsForTag("Raygun").size();
        MYTGetRedeemedCouponsJob.GetCouponsResponse redeemed = run(new GetRedeemedCouponsAsyncTask(mContext, "a@example.com"));
        assertFalse(redeemed.wasSuccessful());
        // A failed response still gives an empty list rather than null.
        assertTrue(redeemed.getCoupons().isEmpty());
        assertEquals(reports + 1, ShadowLog.getLogsForTag("Raygun").size());
    }

    @Test
    public void tourFileDownloadSavesZipAndClearsFlag() throws Exception {
        MYTTour tour = MYTApplication.getApplicationModel().getTour(7);
        // The user agent ends with the Android SDK level and the default locale in parentheses.
        assertEquals("app_1_tour_11 1.0 (Android; " + Build.VERSION.SDK_INT + "; " + Locale.getDefault() + ")", MYTServerRequestUtil.buildUserAgentString(tour));
        DownloadTourFileIntentService.startService(mContext, tour);
        // startService sets the flag at once, before the service has run; running it downloads the
        // file and clears the flag.
        assertTrue(tour.isInitialisingDownload());
        runService(startedService(DownloadTourFileIntentService.class));
        // The zip for tour 7 is saved as tour_7.zip in the files dir.
        assertArrayEquals(read(new File("stubs/data/tours/7.zip")), read(new File(mContext.getFilesDir(), "tour_7.zip")));
        assertFalse(tour.isInitialisingDownload());
    }

    @Test
    public void splashServicesSaveImagesAndUserLocation() throws Exception {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(-36.84);
        // The location service picks this up as the GPS provider's last known location.
        shadowOf((LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        // The test starts none of these services itself, so they must already be queued;
        // startedService skips past any others.
        runService(startedService(MYTServerRequestUtil.FetchAppImagesIntentService.class));
        runService(startedService(MYTServerRequestUtil.FetchCoverImagesIntentService.class));
        runService(startedService(MYTServerRequestUtil.FetchUserLocationIntentService.class));
        for (String path : new String[] {"covers/7.png", "covers/8.png", "images/logo.png", "images/background.png"}) {
            // Covers are saved as cover_ plus their name and images under their bare name:
            // covers/7.png becomes cover_7.png, and substring(7) drops "images/" so
            // images/logo.png becomes logo.png.
            String saved = path.startsWith("covers/") ? path.replace("covers/", "cover_") : path.substring(7);
            assertArrayEquals(path, read(new File("stubs/data", path)), read(new File(mContext.getFilesDir(), saved)));
        }
        // A delta of 0 demands exactly the latitude set above.
        assertEquals(-36.84, MYTApplication.getApplicationModel().getUserLocation().getLatitude(), 0);
    }
}
