/*
 * layoutFrame places the fitted picture and the largest frame of the crop aspect inside it. It
 * runs when the picture or the view size changes, and waits until both are known. Drags shift the
 * frame within the picture. getCropImage redraws the picture at the same bounds, scaled so the
 * frame fills the output bitmap.
 */
package com.bridatec.album.hview.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows a picture fitted to the view under a crop frame of the given aspect, as large as the
 * picture allows; dragging moves the frame. getCropImage gives the framed part at the crop size.
 */
public class CropImageView extends View {
    private final Paint shade = new Paint();
    private final Paint border = new Paint();
    private final Rect imageRect = new Rect();
    private final RectF frame = new RectF();
    private Drawable drawable;
    private int cropWidth;
    private int cropHeight;
    private float lastX;
    private float lastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        shade.setColor(0x99000000);
        border.setColor(0xFFFFFFFF);
        border.setStyle(Paint.Style.STROKE);
        border.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setDrawable(Drawable d, int cropW, int cropH) {
        drawable = d;
        cropWidth = cropW;
        cropHeight = cropH;
        layoutFrame();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutFrame();
    }

    private void layoutFrame() {
        if (drawable == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // fit scales the whole picture into the view; e.g. a 2000x1000 picture in a 1000x1000 view
        // gives 0.5, so 1000x500 with 250 px above and below.
        float fit = Math.min((float) getWidth() / drawable.getIntrinsicWidth(), (float) getHeight() / drawable.getIntrinsicHeight());
        int w = Math.round(drawable.getIntrinsicWidth() * fit);
        int h = Math.round(drawable.getIntrinsicHeight() * fit);
        imageRect.set((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2, (getHeight() + h) / 2);
        // The frame takes the crop aspect at the largest size inside the picture; e.g. a 300x300
        // crop on that 1000x500 picture gives a 500x500 frame at the picture's centre.
        float frameScale = Math.min((float) w / cropWidth, (float) h / cropHeight);
        float fw = cropWidth * frameScale;
        float fh = cropHeight * frameScale;
        frame.set(imageRect.centerX() - fw / 2, imageRect.centerY() - fh / 2, imageRect.centerX() + fw / 2, imageRect.centerY() + fh / 2);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (drawable == null) {
            return;
        }
        drawable.setBounds(imageRect);
        drawable.draw(canvas);
        // Top and bottom shade the full width, and left and right only the band between them, so
        // the four rectangles cover everything but the frame once.
        canvas.drawRect(0, 0, getWidth(), frame.top, shade);
        canvas.drawRect(0, frame.bottom, getWidth(), getHeight(), shade);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, shade);
        canvas.drawRect(frame.right, frame.top, getWidth(), frame.bottom, shade);
        canvas.drawRect(frame, border);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // The move is clamped so the frame never leaves imageRect. dx lies between the room to
            // the left, which is zero or negative, and the room to the right.
            float dx = Math.max(imageRect.left - frame.left, Math.min(imageRect.right - frame.right, event.getX() - lastX));
            float dy = Math.max(imageRect.top - frame.top, Math.min(imageRect.bottom - frame.bottom, event.getY() - lastY));
            frame.offset(dx, dy);
            invalidate();
        }
        // This is recorded on every event, ACTION_DOWN included, so the first move of a new touch
        // is measured from where it began.
        lastX = event.getX();
        lastY = event.getY();
        return true;
    }

    /** The part of the picture inside the frame, cropW x cropH pixels; null before layout. */
    public Bitmap getCropImage() {
        if (drawable == null || frame.isEmpty()) {
            return null;
        }
        Bitmap out = Bitmap.createBitmap(cropWidth, cropHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        // This maps the frame onto the whole bitmap; e.g. a 500 px frame into a 300 px crop scales
        // by 0.6.
        canvas.scale(cropWidth / frame.width(), cropHeight / frame.height());
        canvas.translate(-frame.left, -frame.top);
        drawable.setBounds(imageRect);
        drawable.draw(canvas);
        return out;
    }
}
