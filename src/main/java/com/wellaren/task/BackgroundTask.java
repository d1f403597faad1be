/*
 * Wraps one AsyncTask per execute call, and the AsyncTask's callbacks call the subclass's four
 * hooks. status moves from PENDING to RUNNING on execute, and to FINISHED just before the result
 * or cancel hook. AsyncTask.execute runs tasks on its serial executor, and ForumApp.settle relies
 * on that to wait for all earlier tasks.
 */
package com.wellaren.task;

import android.os.AsyncTask;

/**
 * Work that runs off the UI thread, with its result handed back on the UI thread. Tasks run one
 * after another, in the order they were started.
 */
public abstract class BackgroundTask {

    public enum Status { PENDING, RUNNING, FINISHED }

    /**
     * Volatile, so that a thread polling it, as ForumApp.waitFor does, sees the change made on the
     * UI thread.
     */
    public volatile Status status = Status.PENDING;

    protected abstract void onPreExecute();

    protected abstract Object doInBackground();

    protected abstract void onPostExecute(Object result);

    protected abstract void onCancelled();

    public final void execute(Void... params) {
        status = Status.RUNNING;
        new AsyncTask<Void, Void, Object>() {
            @Override
            protected void onPreExecute() {
                BackgroundTask.this.onPreExecute();
            }

            @Override
            protected Object doInBackground(Void... params) {
                return BackgroundTask.this.doInBackground();
            }

            @Override
            protected void onPostExecute(Object result) {
                status = BackgroundTask.Status.FINISHED;
                BackgroundTask.this.onPostExecute(result);
            }

            @Override
            protected void onCancelled() {
                status = BackgroundTask.Status.FINISHED;
                BackgroundTask.this.onCancelled();
            }
        }.execute(params);
    }
}
