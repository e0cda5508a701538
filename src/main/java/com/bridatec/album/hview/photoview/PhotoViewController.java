/*
 * update rebuilds the image matrix in two parts. First the picture is fitted and centred in the
 * view, then suppMatrix adds the user's zoom and pan. Gestures change only suppMatrix and then
 * call update, which centres the picture or pulls it back to the view's edges. getScale reads
 * suppMatrix alone, so 1 means fitted.
 */
package com.bridatec.album.hview.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * The touch handling of a PhotoView: pinch and double tap zoom (min, mid, max), drag pans the
 * zoomed picture and leaves the drag to the parent (a pager) at the picture's edge, single tap
 * goes to the OnViewTapListener.
 */
public class PhotoViewController implements View.OnTouchListener {

    public interface OnViewTapListener {
        void onViewTap();
    }

    /**
     * These are zoom levels relative to the fitted picture. Double tap steps through them, and
     * pinches are held between min and max.
     */
    float minScale = 1f;
    float midScale = 1.75f;
    float maxScale = 3f;
    OnViewTapListener tapListener;

    private final ImageView imageView;
    /** The user's zoom and pan on top of the picture fitted to the view. */
    private final Matrix suppMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;

    PhotoViewController(ImageView view) {
        imageView = view;
        view.setOnTouchListener(this);
        gestureDetector = new GestureDetector(view.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (tapListener != null) {
                    tapListener.onViewTap();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                float scale = getScale();
                // Double tap steps up: below mid goes to mid, below max goes to max, and otherwise
                // back to min. The 0.01 margin lets a scale sitting on a level count as reached,
                // e.g. 1.75 goes to 3 and 3 goes back to 1.
                float next = scale < midScale - 0.01f ? midScale : scale < maxScale - 0.01f ? maxScale : minScale;
                setScale(next, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (scaleDetector.isInProgress()) {
                    return false;
                }
                RectF rect = getDisplayRect();
                // When the picture's edge is reached in the drag direction, or there is no
                // picture, the parent may intercept, so a pager can turn the page. The 0.5 px
                // slack absorbs rounding.
                boolean atEdge = rect == null || (dx < 0 && rect.left >= -0.5f)
                        || (dx > 0 && rect.right <= imageView.getWidth() + 0.5f);
                imageView.getParent().requestDisallowInterceptTouchEvent(!atEdge);
                suppMatrix.postTranslate(-dx, -dy);
                update();
                return true;
            }
        });
        scaleDetector = new ScaleGestureDetector(view.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = getScale();
                float factor = detector.getScaleFactor();
                // A pinch at a limit is ignored unless it points back inside. Otherwise it is
                // clamped to land exactly on the limit, e.g. at 2.8 with max 3, a factor of 1.2
                // becomes about 1.07.
                if ((scale < maxScale || factor < 1f) && (scale > minScale || factor > 1f)) {
                    factor = Math.max(minScale / scale, Math.min(maxScale / scale, factor));
                    suppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                    update();
                }
                return true;
            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Each new touch first claims the gesture from the parent; onScroll hands it back at the
        // picture's edge.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && v.getParent() != null) {
            v.getParent().requestDisallowInterceptTouchEvent(true);
        }
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }

    float getScale() {
        float[] values = new float[9];
        suppMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    void setScale(float scale, float focusX, float focusY) {
        // This replaces suppMatrix, so any pan is dropped before update centres or clamps the
        // result.
        suppMatrix.setScale(scale, scale, focusX, focusY);
        update();
    }

    /** Fits the picture to the view, applies the user's matrix and keeps the picture on screen. */
    void update() {
        RectF rect = getDisplayRect();
        if (rect == null) {
            return;
        }
        float width = imageView.getWidth();
        float height = imageView.getHeight();
        // A picture narrower than the view is centred; a wider one is shifted so no gap shows at a
        // side, e.g. left at 40 moves by -40.
        float dx = rect.width() <= width ? (width - rect.width()) / 2 - rect.left
                : rect.left > 0 ? -rect.left : rect.right < width ? width - rect.right : 0;
        float dy = rect.height() <= height ? (height - rect.height()) / 2 - rect.top
                : rect.top > 0 ? -rect.top : rect.bottom < height ? height - rect.bottom : 0;
        suppMatrix.postTranslate(dx, dy);
        imageView.setImageMatrix(getDrawMatrix());
    }

    private Matrix getDrawMatrix() {
        Drawable d = imageView.getDrawable();
        RectF src = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        RectF dst = new RectF(0, 0, imageView.getWidth(), imageView.getHeight());
        drawMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
        drawMatrix.postConcat(suppMatrix);
        return drawMatrix;
    }

    private RectF getDisplayRect() {
        Drawable d = imageView.getDrawable();
        if (d == null || imageView.getWidth() == 0 || d.getIntrinsicWidth() <= 0) {
            return null;
        }
        RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        getDrawMatrix().mapRect(rect);
        return rect;
    }
}
