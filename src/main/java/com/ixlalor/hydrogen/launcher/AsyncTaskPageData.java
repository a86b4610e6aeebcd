package com.ixlalor.hydrogen.launcher;

/**
 * A page's data for AppsCustomizeAsyncTask, with the work and the completion step to run on it.
 */
class AsyncTaskPageData {
    enum Type {
        LoadPageData
    }

    AsyncTaskCallback doInBackgroundCallback;
    AsyncTaskCallback postExecuteCallback;
}
