/*
 * Replaces Glide's loader for GlideUrl to InputStream with UrlStreamLoader's factory, so every URL
 * load goes through it. The builder options are left at Glide's defaults.
 */
package com.bridatec.album.hutil;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.GlideModule;

import java.io.InputStream;

/**
 * Glide loads every URL through UrlStreamLoader (named in the manifest's meta-data).
 */
public class UrlStreamModule implements GlideModule {

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
    }

    @Override
    public void registerComponents(Context context, Glide glide) {
        glide.register(GlideUrl.class, InputStream.class, new UrlStreamLoader.UrlStreamLoaderFactory());
    }
}
