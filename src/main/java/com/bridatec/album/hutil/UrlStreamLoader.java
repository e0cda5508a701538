/*
 * Acts as a Glide model loader that turns a GlideUrl into an InputStream fetcher. It first swaps
 * the URL for an equal instance already held in a shared model cache.
 */
package com.bridatec.album.hutil;

import android.content.Context;

import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelCache;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;

import java.io.InputStream;

/**
 * Supplies InputStream fetchers for URLs, reusing cached URL instances.
 */
public class UrlStreamLoader implements ModelLoader<GlideUrl, InputStream> {
    private final ModelCache<GlideUrl, GlideUrl> modelCache;

    public UrlStreamLoader(ModelCache<GlideUrl, GlideUrl> modelcache) {
        modelCache = modelcache;
    }

    @Override
    public DataFetcher<InputStream> getResourceFetcher(GlideUrl model, int width, int height) {
        GlideUrl url = model;
        if (modelCache != null) {
            // The cache is keyed with width and height 0, so one entry is kept per URL whatever
            // size is requested.
            url = modelCache.get(model, 0, 0);
            if (url == null) {
                // On a null result the model is handed to put and also used itself.
                modelCache.put(model, 0, 0, model);
                url = model;
            }
        }
        return new UrlStreamFetcher(url);
    }

    public static class UrlStreamLoaderFactory implements ModelLoaderFactory<GlideUrl, InputStream> {
        /**
         * Every loader this factory builds shares this one cache, which holds up to 500 entries.
         */
        private final ModelCache<GlideUrl, GlideUrl> modelCache = new ModelCache<>(500);

        @Override
        public ModelLoader<GlideUrl, InputStream> build(Context context, GenericLoaderFactory factories) {
            return new UrlStreamLoader(modelCache);
        }

        @Override
        public void teardown() {

        }
    }
}
