/*
 * Downloads the events feed from the URL in the bundle, with gzip allowed, and stores the body as
 * events.json in the app's files directory. It then reads that file back and parses it with Gson
 * into a list of events, and this is the same file name MYTLoadEventsFromFileJob reads. The result
 * is null when the device is offline, when the request throws or when the status is not 200.
 * Exceptions from saving or parsing go to handleException, which logs and reports them and also
 * returns null.
 */
package com.alsanix.android.server.job;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.alsanix.android.core.MYTApplication;
import com.alsanix.android.data.MYTEvent;
import com.alsanix.android.server.MYTServerRequestUtil;
import com.alsanix.android.server.model.MYTJsonEvent;
import com.alsanix.android.util.MYTRaygunUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.util.List;
import java.util.zip.GZIPInputStream;

import nz.co.jsalibrary.android.background.JSABackgroundJob;
import nz.co.jsalibrary.android.service.JSAStoppableProcess;
import nz.co.jsalibrary.android.util.JSANetworkUtil;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;

public class MYTLoadEventsFromServerJob extends JSABackgroundJob.SimpleBackgroundJob<List<MYTEvent>> {

    private static final String URL_EXTRA = "URL_EXTRA";

    private String mUrl;

    public static Bundle buildBundle(@NonNull final String url) {
        final Bundle bundle = new Bundle();
        bundle.putString(URL_EXTRA, url);
        return bundle;
    }

    @Override
    public List<MYTEvent> execute(final Context context, final Bundle bundle, final Handler uiThreadHandler, final JSAStoppableProcess stoppableInterface) throws Exception {
        // This trace is logged only while MYTApplication.isDebugging() is true.
        if (MYTApplication.isDebugging()) Log.e("MYT", this.getClass().getSimpleName() + " execute");
        List<MYTEvent> events = null;
        if (!JSANetworkUtil.isNetworkConnected(context)) {
            events = null;
        } else {
            // A null bundle gives a null mUrl rather than an exception at this step.
            mUrl = (bundle == null) ? null : bundle.getString(URL_EXTRA);

            DefaultHttpClient httpclient = new DefaultHttpClient();
            httpclient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
            HttpGet httpGet = new HttpGet(mUrl);
            httpGet.addHeader(MYTServerRequestUtil.ACCEPT_ENCODING_HEADER, MYTServerRequestUtil.GZIP);
            HttpResponse response;
            try {
                response = httpclient.execute(httpGet);
            } catch (Exception e) {
                httpGet.abort();
                Log.e("MYT", "Exception performing events feed request: ", e);
                return null;
            }

            int responseStatusCode = response.getStatusLine().getStatusCode();
            boolean successfulRequest = responseStatusCode == HttpStatus.SC_OK;

            if (!successfulRequest) {
                Log.e("MYT", "REQUEST UNSUCCESSFUL");
                // On a status other than 200, the connection manager is shut down and events stays
                // null.
                httpclient.getConnectionManager().shutdown();
            } else {
                // Read from Stream
                boolean isCompressed = false;
                Header contentEncodingHeader = response.getFirstHeader(MYTServerRequestUtil.CONTENT_ENCODING_HEADER);
                if (contentEncodingHeader != null && MYTServerRequestUtil.GZIP.equalsIgnoreCase(contentEncodingHeader.getValue())) {
                    isCompressed = true;
                }
                BufferedInputStream inputStream;
                if (isCompressed) {
                    inputStream = new BufferedInputStream(new GZIPInputStream(response.getEntity().getContent()));
                } else {
                    inputStream = new BufferedInputStream(response.getEntity().getContent());
                }
                // Save to local events file first
                File file = saveToFile(inputStream, context);
                // We read local events file Json string
                InputStream is = new FileInputStream(file);
                int size = is.available();
                byte[] buffer = new byte[size];
                is.read(buffer);
                is.close();
                // The whole saved file is decoded as UTF-8 in one piece before Gson parses it.
                String eventsFileJsonString = new String(buffer, "UTF-8");
                Gson gson = new GsonBuilder().create();
                // Gson builds MYTJsonEvent elements, and the list is handed back as
                // List<MYTEvent>.
                Type listType = new TypeToken<List<MYTJsonEvent>>(){}.getType();
                events = gson.fromJson(eventsFileJsonString, listType);
            }
        }
        return events;
    }

    @NonNull
    private File saveToFile(@NonNull InputStream inputStream, @NonNull final Context context) throws IOException {
        String filename = "events.json";
        File file = new File(context.getFilesDir(), filename);
        // The feed goes to a temporary file first and replaces the saved events only when whole
        File tempFile = new File(context.getFilesDir(), filename + ".tmp");

        //  Write the inputStream to a FileOutputStream
        OutputStream outputStream = new FileOutputStream(tempFile);
        try {
            int read = 0;
            byte[] buffer = new byte[1024];
            while ((read = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, read);
            }
            outputStream.flush();
        } finally {
            outputStream.close();
            inputStream.close();
        }
        if (!tempFile.renameTo(file)) {
            throw new IOException("Could not replace " + filename);
        }

        return file;
    }

    @Override
    public List<MYTEvent> handleException(final Context context, final Bundle bundle, final Exception e, final Handler uiThreadHandler, final JSAStoppableProcess stoppableInterface) {
        Log.e("MYT", "Exception in " + this.getClass().getSimpleName(), e);
        MYTRaygunUtil.sendException(e);
        return null;
    }
}
