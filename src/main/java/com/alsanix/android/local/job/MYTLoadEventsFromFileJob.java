package com.alsanix.android.local.job;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.alsanix.android.data.MYTEvent;
import com.alsanix.android.server.model.MYTJsonEvent;
import com.alsanix.android.util.MYTRaygunUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.util.List;

import nz.co.jsalibrary.android.background.JSABackgroundJob;
import nz.co.jsalibrary.android.service.JSAStoppableProcess;

/**
 * Loads events from "events.json" in internal storage. The first time, it seeds that file from the
 * bundled asset of the same name. Returns null when neither exists.
 */
public class MYTLoadEventsFromFileJob extends JSABackgroundJob.SimpleBackgroundJob<List<MYTEvent>> {

    @Override
    public List<MYTEvent> execute(final Context context, final Bundle bundle, final Handler uiThreadHandler, final JSAStoppableProcess stoppableInterface) throws Exception {
        // Check if we have locally stored events file
        File file = new File(context.getFilesDir(), "events.json");
        if (!file.exists()) {
            // We do not have locally stored events file - check if we have file on assets
            String[] listOfFiles = context.getAssets().list("");
            boolean fileMovedFromAssets = false;
            // Only the asset root is listed, so a copy in an asset subfolder is never found. The
            // loop stops at the first match.
            for (int i = 0; i < listOfFiles.length; i++) {
                if (listOfFiles[i].equals("events.json")) {
                    // We have events file on assets
                    boolean moveSuccessful = copyEventsFileFromAssets(context, listOfFiles[i]);
                    if (moveSuccessful) fileMovedFromAssets = true;
                    break;
                }
            }
            // Null, not an empty list, means "no events file", so callers have to check for null.
            if (!fileMovedFromAssets) return null;
        }
        // We read local events file Json string
        InputStream is = new FileInputStream(file);
        int size = is.available();
        byte[] buffer = new byte[size];
        is.read(buffer);
        is.close();
        String eventsFileJsonString = new String(buffer, "UTF-8");
        Gson gson = new GsonBuilder().create();
        Type listType = new TypeToken<List<MYTJsonEvent>>(){}.getType();
        return gson.fromJson(eventsFileJsonString, listType);
    }

    /**
     * Any exception from execute is logged, sent through MYTRaygunUtil and turned into null, the
     * same result as having no file.
     */
    @Override
    public List<MYTEvent> handleException(final Context context, final Bundle bundle, final Exception e, final Handler uiThreadHandler, final JSAStoppableProcess stoppableInterface) {
        Log.e("MYT", "Exception in " + this.getClass().getSimpleName(), e);
        MYTRaygunUtil.sendException(e);
        return null;
    }

    /**
     * Writes the asset to the files dir as "events.json", the name execute reads back. A copy
     * IOException is logged, removes the partial file and returns false, but an exception while
     * closing in finally still propagates.
     */
    private boolean copyEventsFileFromAssets(final Context context, final String filename) throws IOException {
        AssetManager assetManager = context.getAssets();
        OutputStream out = null;
        InputStream in = null;
        boolean success = false;
        try {
            in = assetManager.open(filename);
            File outFile = new File(context.getFilesDir(), "events.json");
            out = new FileOutputStream(outFile);
            copyFile(in, out);
            success = true;
        } catch(IOException e) {
            Log.e("tag", "Failed to move file from assets to local storage: " + filename, e);
            MYTRaygunUtil.sendException(e);
            // A partial copy would be read as the saved events from then on
            new File(context.getFilesDir(), "events.json").delete();
        } finally {
            if (in != null) {
                in.close();
            }
            if (out != null) {
                out.flush();
                out.close();
            }
        }
        return success;
    }

    /**
     * Copies in 1024-byte chunks until read returns -1. Only the bytes read are written, so a
     * short final chunk is not padded. Neither stream is closed here.
     */
    private void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while((read = in.read(buffer)) != -1){
            out.write(buffer, 0, read);
        }
    }

}
