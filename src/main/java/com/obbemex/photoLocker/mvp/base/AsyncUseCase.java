/*
 * Base for one-shot background jobs built on AsyncTask. Subclasses put the work in executeTask,
 * which runs off the main thread, and the result reaches the optional Callback in onPostExecute on
 * the main thread.
 */
package com.obbemex.photoLocker.mvp.base;

import android.os.AsyncTask;

public abstract class AsyncUseCase<T, P> extends AsyncTask<Void, P, T> {
    private Callback mCallback;

    public AsyncUseCase() {
    }

    public void cancel() {
        // Passing true lets the running thread be interrupted; a cancelled AsyncTask calls
        // onCancelled instead of onPostExecute, so the callback receives nothing.
        this.cancel(true);
    }

    @Override
    protected void onPostExecute(T t) {
        super.onPostExecute(t);
        if (mCallback != null) mCallback.onDeliverResult(t);
    }

    public void setCallback(Callback<T> callback) {
        this.mCallback = callback;
    }

    @Override
    protected T doInBackground(Void... voids) {
        return executeTask();
    }

    public abstract T executeTask();


    public interface Callback<T> {
        void onDeliverResult(T d);
    }
}
