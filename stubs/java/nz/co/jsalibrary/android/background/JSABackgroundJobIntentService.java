// Stand-in for the unpublished jsalibrary: runs a JSABackgroundJob in an IntentService.
package nz.co.jsalibrary.android.background;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class JSABackgroundJobIntentService extends IntentService {

    private final JSABackgroundJob<?> mJob;
    private final int mJobThreadPoolSize; // kept only: an IntentService runs one job at a time
    private final long mLogThresholdMs;

    /** A job running longer than logThresholdMs is logged; 0 logs nothing. */
    public JSABackgroundJobIntentService(JSABackgroundJob<?> job, int jobThreadPoolSize, long logThresholdMs) {
        super(job.getClass().getSimpleName());
        mJob = job;
        mJobThreadPoolSize = jobThreadPoolSize;
        mLogThresholdMs = logThresholdMs;
    }

    public static void startService(Context context, Class<? extends JSABackgroundJobIntentService> serviceClass, Bundle bundle) {
        context.startService(new Intent(context, serviceClass).putExtras(bundle));
    }

    @Override
    public void onHandleIntent(Intent intent) {
        long start = System.currentTimeMillis();
        mJob.run(this, intent.getExtras(), new Handler(Looper.getMainLooper()), () -> false);
        long took = System.currentTimeMillis() - start;
        if (mLogThresholdMs > 0 && took > mLogThresholdMs) {
            Log.w("JSA", mJob.getClass().getSimpleName() + " took " + took + " ms");
        }
    }
}
