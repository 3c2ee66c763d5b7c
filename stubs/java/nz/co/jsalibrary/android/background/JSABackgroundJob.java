// Stand-in for the unpublished jsalibrary: a job run off the UI thread.
package nz.co.jsalibrary.android.background;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import nz.co.jsalibrary.android.service.JSAStoppableProcess;

public interface JSABackgroundJob<T> {

    T execute(Context context, Bundle bundle, Handler uiThreadHandler, JSAStoppableProcess stoppableInterface) throws Exception;

    T handleException(Context context, Bundle bundle, Exception e, Handler uiThreadHandler, JSAStoppableProcess stoppableInterface);

    /** Runs execute; any exception it throws goes to handleException, whose result is returned. */
    default T run(Context context, Bundle bundle, Handler uiThreadHandler, JSAStoppableProcess stoppableInterface) {
        try {
            return execute(context, bundle, uiThreadHandler, stoppableInterface);
        } catch (Exception e) {
            return handleException(context, bundle, e, uiThreadHandler, stoppableInterface);
        }
    }

    abstract class SimpleBackgroundJob<T> implements JSABackgroundJob<T> {
    }
}
