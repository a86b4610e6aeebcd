/*
 * Runs page-data work on a background thread through callbacks carried by the AsyncTaskPageData
 * argument. The background callback does the work there, and the post-execute callback then
 * receives the same data object on the main thread.
 */
package com.ixlalor.hydrogen.launcher;

import android.os.AsyncTask;

class AppsCustomizeAsyncTask extends AsyncTask<AsyncTaskPageData, Void, AsyncTaskPageData> {
    int page;
    AsyncTaskPageData.Type dataType;
    int threadPriority;

    AppsCustomizeAsyncTask(int page, AsyncTaskPageData.Type dataType) {
        this.page = page;
        threadPriority = 0;
        this.dataType = dataType;
    }

    @Override
    protected AsyncTaskPageData doInBackground(AsyncTaskPageData... params) {
        // Any argument count other than exactly one skips the callback and yields a null result.
        if (params.length != 1) return null;
        params[0].doInBackgroundCallback.run(this, params[0]);
        return params[0];
    }

    @Override
    protected void onPostExecute(AsyncTaskPageData result) {
        result.postExecuteCallback.run(this, result);
    }

    void setThreadPriority(int priority) {
        threadPriority = priority;
    }

    /**
     * The stored priority takes effect only when this is called, and it applies to whichever
     * thread makes the call.
     */
    void syncThreadPriority() {
        android.os.Process.setThreadPriority(threadPriority);
    }
}
