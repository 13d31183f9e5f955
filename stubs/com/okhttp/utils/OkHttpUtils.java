/*
 * Stand-in for the okhttp helper's OkHttpUtils (outside code that no registry serves): builds
 * requests that okhttp3 carries.
 */
package com.okhttp.utils;

import com.okhttp.builder.PostFormBuilder;

import okhttp3.OkHttpClient;

public class OkHttpUtils {

    public static final OkHttpClient CLIENT = new OkHttpClient();

    public static PostFormBuilder post() {
        return new PostFormBuilder();
    }
}
