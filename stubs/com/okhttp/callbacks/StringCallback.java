/*
 * Stand-in for the okhttp helper's StringCallback (outside code that no registry serves): hears a
 * request's progress and its answer as text, on the main thread.
 */
package com.okhttp.callbacks;

import okhttp3.Call;
import okhttp3.Request;

public abstract class StringCallback {

    public void onBefore(Request request, int id) {
    }

    public void onAfter(int id) {
    }

    public void inProgress(float progress, long total, int id) {
    }

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(String response, int id);
}
