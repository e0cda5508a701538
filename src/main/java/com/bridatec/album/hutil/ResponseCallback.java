/*
 * Handles response text; overriding the start hook is optional.
 */
package com.bridatec.album.hutil;

import com.lzy.okgo.request.base.Request;

public abstract class ResponseCallback {
    public void onStart(Request request) {

    }

    public abstract void onResponse(String data);
}
