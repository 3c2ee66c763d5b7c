package com.alsanix.android.server.job;

import android.content.Context;

import com.alsanix.android.core.MYTApplication;
import com.alsanix.android.server.MYTServerRequestUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nz.co.jsalibrary.android.background.JSABackgroundJob;

import org.apache.http.Consts;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.util.EntityUtils;

/**
 * Base of the jobs that call the app's server: requests go to app data's server URL +
 * getEndpoint(), with basic auth and getParameters().
 */
public abstract class MYTBaseServerJob<T> extends JSABackgroundJob.SimpleBackgroundJob<T> {

    protected DefaultHttpClient createClient() {
        final DefaultHttpClient httpClient = new DefaultHttpClient();
        httpClient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
        return httpClient;
    }

    /**
     * A GET with the parameters in the query.
     */
    protected HttpGet createHttpGetRequest() {
        final HttpGet request = new HttpGet(getUrl() + "?" + URLEncodedUtils.format(getParameters(), "UTF-8"));
        request.addHeader(MYTServerRequestUtil.constructBasicAuthHeader());
        return request;
    }

    /**
     * A POST with the parameters as a form.
     */
    protected HttpPost createHttpPostRequest() {
        final HttpPost request = new HttpPost(getUrl());
        request.addHeader(MYTServerRequestUtil.constructBasicAuthHeader());
        request.setEntity(new UrlEncodedFormEntity(getParameters(), Consts.UTF_8));
        return request;
    }

    /**
     * The device pairs, in a list subclasses may add to.
     */
    protected List<NameValuePair> getParameters() {
        return new ArrayList<>(Arrays.asList(MYTServerRequestUtil.getAppValuePairs()));
    }

    private String getUrl() {
        return MYTApplication.getApplicationModel().getAppData().mServerUrl + getEndpoint();
    }

    /**
     * GETs the current endpoint and, on exactly 200, saves the body to the files dir as
     * getFileName(). Returns whether it did.
     */
    boolean downloadToFile(final Context context) throws IOException {
        final HttpResponse response = createClient().execute(createHttpGetRequest());
        if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
            EntityUtils.consume(response.getEntity());
            return false;
        }
        // Saved under a temporary name first, so a dropped download leaves an earlier file whole
        final File partFile = new File(context.getFilesDir(), getFileName() + ".tmp");
        try (OutputStream out = new FileOutputStream(partFile)) {
            response.getEntity().writeTo(out);
        }
        return partFile.renameTo(new File(context.getFilesDir(), getFileName()));
    }

    abstract String getEndpoint();

    /**
     * The files-dir name a download job saves to; null for jobs that save nothing.
     */
    abstract String getFileName();
}
