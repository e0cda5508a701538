package com.bridatec.album.hutil;

import b.d.a.k.c.d_2;

/**
 * onStart is optional and does nothing by default. onResponse must be implemented.
 */
public abstract class ResponseCallback {
    public void onStart(d_2 request) {

    }

    public abstract void onResponse(String data);
}
