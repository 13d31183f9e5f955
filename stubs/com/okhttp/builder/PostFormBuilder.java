/*
 * Stand-in for the okhttp helper's POST builder (outside code that no registry serves): a
 * multipart form POST.
 */
package com.okhttp.builder;

import com.okhttp.request.RequestCall;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class PostFormBuilder {

    private final MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
    private String url;

    public PostFormBuilder addFile(String name, String filename, File file) {
        // Every file part goes out as application/octet-stream here, whereas the helper library
        // guesses the type from the file name.
        body.addFormDataPart(name, filename,
                RequestBody.create(MediaType.parse("application/octet-stream"), file));
        return this;
    }

    public PostFormBuilder url(String url) {
        this.url = url;
        return this;
    }

    public RequestCall build() {
        return new RequestCall(url, body.build());
    }
}
