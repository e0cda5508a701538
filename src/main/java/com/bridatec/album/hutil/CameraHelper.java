/*
 * Opens the first front-facing camera, shows its preview on the given SurfaceView, and takes JPEG
 * pictures that reach the listener on the main thread. Every method that touches the camera is
 * synchronized on the helper, so calls from different threads do not interleave. After each
 * capture the preview is restarted before the listener runs. Destroying the surface releases the
 * camera, and a later openCamera can open it again.
 */
package com.bridatec.album.hutil;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * 前置摄像头静默拍照(输错密码时抓拍): 预览显示在给定的SurfaceView上, 照片以JPEG交给监听者.
 * openCamera/takePicture 可在子线程调用; 回调在主线程.
 */
public class CameraHelper implements SurfaceHolder.Callback {

    public interface PicCallbackListener {
        void onPicTaken(byte[] jpeg);
    }

    private final SurfaceView surfaceView;
    /**
     * Posts capture results to the main looper, whatever thread took the picture.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Camera camera;
    private PicCallbackListener listener;

    public CameraHelper(SurfaceView surfaceView, Context context) {
        this.surfaceView = surfaceView;
        // Registering as the holder's callback makes surfaceDestroyed release the camera.
        surfaceView.getHolder().addCallback(this);
    }

    public void setOnPicCallbackListener(PicCallbackListener listener) {
        this.listener = listener;
    }

    /**
     * 打开前置摄像头并开始预览; 已打开或没有前置摄像头时不做任何事
     */
    public synchronized void openCamera() {
        if (camera != null) {
            return;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        // Only the first front camera is tried; the method returns after that one attempt, whether
        // or not it succeeded.
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                try {
                    camera = Camera.open(i);
                    camera.setPreviewDisplay(surfaceView.getHolder());
                    camera.startPreview();
                } catch (Exception e) {// 无权限或被占用
                    e.printStackTrace();
                    // Releases a half-opened camera so that camera is null again and a later
                    // openCamera can retry.
                    release();
                }
                return;
            }
        }
    }

    public synchronized void takePicture() {
        if (camera == null) {
            return;
        }
        try {
            // Passes no shutter or raw callbacks, only the JPEG one. The camera stops its preview
            // after a capture, which is why restartPreview runs.
            camera.takePicture(null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(final byte[] data, Camera c) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            restartPreview();
                            // The listener is read when the result is delivered, so a listener set
                            // or cleared after takePicture still applies.
                            if (listener != null && data != null) {
                                listener.onPicTaken(data);
                            }
                        }
                    });
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private synchronized void restartPreview() {
        // The camera may have been released between the capture and this posted call.
        if (camera != null) {
            try {
                camera.startPreview();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public synchronized void release() {
        if (camera != null) {
            // Nulling the field turns takePicture and restartPreview into no-ops until openCamera
            // runs again.
            camera.release();
            camera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        release();
    }
}
