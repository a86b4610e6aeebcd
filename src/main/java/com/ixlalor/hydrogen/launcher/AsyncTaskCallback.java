/*
 * Callback run by AppsCustomizeAsyncTask with the task and its page data.
 */
package com.ixlalor.hydrogen.launcher;

interface AsyncTaskCallback {
    void run(AppsCustomizeAsyncTask task, AsyncTaskPageData data);
}
