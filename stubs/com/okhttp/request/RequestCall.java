/*
 * Stand-in for the okhttp helper's RequestCall (outside code that no registry serves): runs the
 * request on okhttp3 and hands each step to the callback on the main thread.
 */
package com.okhttp.request;

import android.os.Handler;
import android.os.Looper;

import com.okhttp.callbacks.StringCallback;
import com.okhttp.utils.OkHttpUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

public class RequestCall {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private final String url;
    private final RequestBody body;

    public RequestCall(String url, RequestBody body) {
        this.url = url;
        this.body = body;
    }

    /**
     * A null callback fails with a NullPointerException here, whereas the helper library swaps in
     * a default callback that does nothing.
     */
    public void execute(final StringCallback callback) {
        final Request request = new Request.Builder().url(url).post(new RequestBody() {
            @Override
            public MediaType contentType() {
                return body.contentType();
            }

            @Override
            public long contentLength() throws IOException {
                return body.contentLength();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                final long total = contentLength();
                BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                    private long written;

                    @Override
                    public void write(Buffer source, long byteCount) throws IOException {
                        super.write(source, byteCount);
                        written += byteCount;
                        final float progress = written * 1f / total;
                        MAIN.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.inProgress(progress, total, 0);
                            }
                        });
                    }
                });
                body.writeTo(counting);
                counting.flush();
            }
        }).build();
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                callback.onBefore(request, 0);
            }
        });
        OkHttpUtils.CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                finish(call, e, null);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    finish(call, null, response.body().string());
                } catch (IOException e) {
                    finish(call, e, null);
                } finally {
                    response.close();
                }
            }

            private void finish(final Call call, final Exception e, final String text) {
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        if (e != null) {
                            callback.onError(call, e, 0);
                        } else {
                            callback.onResponse(text, 0);
                        }
                        callback.onAfter(0);
                    }
                });
            }
        });
    }
}
