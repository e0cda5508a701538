package com.bridatec.album.hutil;

import android.content.Context;

import b.b.a.n.j.d_2;
import b.b.a.n.j.k;
import b.b.a.n.j.l;
import b.b.a.n.j.m;

import java.io.InputStream;

/**
 * Supplies InputStream fetchers for URLs, reusing cached URL instances.
 */
public class UrlStreamLoader implements l<d_2, InputStream> {
    private final k<d_2, d_2> modelCache;

    public UrlStreamLoader(k<d_2, d_2> modelcache) {
        modelCache = modelcache;
    }

    @Override
    public b.b.a.n.h.c_2<InputStream> a(d_2 model, int width, int height) {
        d_2 url = model;
        // Without a modelCache the model goes straight to the fetcher. Both calls below pass 0, 0,
        // not width and height, so the requested size plays no part here.
        if (modelCache != null) {
            url = modelCache.a(model, 0, 0);
            if (url == null) {
                // On a null result the model is handed to b and also used itself.
                modelCache.b(model, 0, 0, model);
                url = model;
            }
        }
        return new UrlStreamFetcher(url);
    }

    public static class UrlStreamLoaderFactory implements m<d_2, InputStream> {
        /**
         * Every loader made by this factory shares this one instance.
         */
        private final k<d_2, d_2> modelCache = new k<>(500);

        @Override
        public l<d_2, InputStream> a(Context context, b.b.a.n.j.c_2 factories) {
            return new UrlStreamLoader(modelCache);
        }

        @Override
        public void b() {

        }
    }
}
