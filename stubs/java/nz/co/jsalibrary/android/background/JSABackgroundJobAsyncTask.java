// Stand-in for the unpublished jsalibrary: runs a JSABackgroundJob in an AsyncTask.
package nz.co.jsalibrary.android.background;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class JSABackgroundJobAsyncTask<T> extends AsyncTask<Void, Void, T> {

    private final JSABackgroundJob<T> mJob;
    private final Context mContext;
    private final Bundle mBundle;

    public JSABackgroundJobAsyncTask(JSABackgroundJob<T> job, Context context, Bundle bundle) {
        mJob = job;
        mContext = context;
        mBundle = bundle;
    }

    @Override
    protected T doInBackground(Void... params) {
        return mJob.run(mContext, mBundle, new Handler(Looper.getMainLooper()), this::isCancelled);
    }
}
