package com.bridatec.album.hview.photoview;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that shows its picture fitted to the view and zooms and pans it by touch (see
 * PhotoViewController). Scales are relative to the fitted picture.
 */
public class PhotoView extends ImageView {
    private final PhotoViewController controller;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        controller = new PhotoViewController(this);
    }

    public void setMinScale(float scale) {
        controller.minScale = scale;
    }

    public void setMidScale(float scale) {
        controller.midScale = scale;
    }

    public void setMaxScale(float scale) {
        controller.maxScale = scale;
    }

    /** Zooms to scale about the point (focusX, focusY) of the view. */
    public void setScale(float scale, float focusX, float focusY) {
        controller.setScale(scale, focusX, focusY);
    }

    public void setOnSingleTapConfirmed(PhotoViewController.OnViewTapListener listener) {
        controller.tapListener = listener;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        controller.update();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        controller.update();
    }
}
