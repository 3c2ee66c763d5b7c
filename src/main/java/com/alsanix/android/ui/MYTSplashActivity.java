package com.alsanix.android.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.alsanix.android.core.MYTApplication;
import com.alsanix.android.core.MYTApplicationModel;
import com.alsanix.android.eo.object.MYTAppData;
import com.alsanix.android.server.MYTServerRequestUtil;
import com.alsanix.android.ui.home.MYTHomeActivity;
import com.alsanix.android.util.MYTRaygunUtil;
import com.alsanix.android.util.MYTUtil;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * Launcher: loads the bundled app data into the model, starts the app-images, cover-images and
 * user-location services, then opens the home screen.
 */
public class MYTSplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try (Reader reader = new InputStreamReader(getAssets().open("app_data.json"), "UTF-8")) {
            MYTAppData appData = new Gson().fromJson(reader, MYTAppData.class);
            MYTApplicationModel model = MYTApplication.getApplicationModel();
            model.setAppData(appData);
            // App data's forced language wins over the chosen one.
            MYTUtil.setAppLanguage();

            MYTServerRequestUtil.FetchAppImagesIntentService.startService(this, appData.mImages);
            MYTServerRequestUtil.FetchCoverImagesIntentService.startService(this, model.getTours());
            MYTServerRequestUtil.FetchUserLocationIntentService.startService(this);
        } catch (IOException e) {
            MYTRaygunUtil.sendException(e);
        }

        startActivity(new Intent(this, MYTHomeActivity.class));
        finish();
    }

    /**
     * Starts the splash screen again over a new task, so app data is loaded and fetched again.
     */
    public static void startActivityForUpdates(Activity activity) {
        Intent intent = new Intent(activity, MYTSplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
    }
}
