/*
 * Loads the image named by the "intent_path" extra, shows it in a crop view with a 320 by 320
 * frame, and on confirm saves the crop and returns the saved file's path. onCreate calls
 * initViews, setListeners and loadBitmap in that order, because loadBitmap needs the crop view
 * found by initViews. The confirm button starts a worker thread that writes filePath and then
 * sends an empty message to the handler. On the main thread the handler dismisses the progress
 * dialog, returns RESULT_OK with the new path, finishes and recycles the source bitmap. The back
 * key and the toolbar arrow both open a prompt; answering yes returns RESULT_CANCELED.
 */
package com.bridatec.album.hactivity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;

import com.hjq.toast.ToastUtils;
import com.bridatec.album.R;
import com.bridatec.album.hutil.AppUtils;
import com.bridatec.album.hutil.BitmapUtils;
import com.bridatec.album.hview.cropper.CropImageView;

/**
 *图片裁剪
 *
 */
@SuppressLint({ "NewApi", "HandlerLeak" })
public class ImageFilterhCropActivity extends
        BasehActivityForPrivacy {

    
    private CropImageView cropImageView;
    // Holds the incoming image path after loadBitmap, then the saved crop's path. The worker
    // thread writes it before it signals the handler that reads it.
    private String filePath;
    // Each save replaces this default with "crop" plus the current millisecond time plus ".jpg",
    // so repeated saves get distinct names.
    private String fileName = "pic.jpg";
    private Bitmap bitmap;
    private ProgressDialog progressDialog = null;
    // Created on the main thread while the activity is built, so it delivers on the main looper.
    // Any message means the save finished; its what value is not read.
    private Handler handler = new Handler() {
        
        @Override
        public void handleMessage(Message msg) {
            // progressDialog is set in the confirm click before the worker thread starts, so it
            // exists by the time this runs.
            progressDialog.dismiss();
            Intent intent = new Intent();
            intent.putExtra("intent_path", filePath);
            setResult(RESULT_OK, intent);
            finish();
            // The source bitmap is recycled only after the result has been set and the crop
            // written, since nothing else needs it then.
            if(bitmap != null){
                bitmap.recycle();
            }
        }
        
    };
    
    //按返回键值，确认提示对话框
    private void showExitDialog() {
        AlertDialog.Builder builder = AppUtils.createDialogBuilder(mContext);
        builder.setTitle(getResources().getString(R.string.prompt));
        builder.setMessage(getResources().getString(
                R.string.crop_unsave_confrim));
        builder.setPositiveButton(getResources().getString(R.string.yes),
                new AlertDialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        setResult(RESULT_CANCELED);
                        finish();
                    }
                });
        builder.setNegativeButton(getResources().getString(R.string.cancel),
                new AlertDialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        builder.create().show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press counts, not auto-repeats. Returning true keeps the base class from
        // closing the screen without the prompt.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            showExitDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    
    private void initViews() {
        toolbar_iv_left.setVisibility(View.VISIBLE);
        toolbar_tv_right.setVisibility(View.VISIBLE);
        toolbar_title.setText(getResources().getString(R.string.crop_image));
        toolbar_tv_right.setText(getResources().getString(R.string.yes));
        
        cropImageView = findViewById(R.id.cropimage);
    }

    private void loadBitmap(){
        filePath = getIntent().getStringExtra("intent_path");
        try {
            // A null decode and a thrown exception end the same way: a toast, RESULT_CANCELED and
            // finish.
            bitmap = BitmapUtils.decodeSampledFile(filePath);
            if (bitmap == null) {
                ToastUtils.show(R.string.photo_unexist);
                setResult(RESULT_CANCELED);
                finish();
            } else {
                showCropImage(bitmap);
            }
        } catch (Exception e) {
            ToastUtils.show(R.string.photo_unexist);
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    //显示裁剪框
    private void showCropImage(Bitmap b) {
        // Draws the bitmap field, which loadBitmap has just set, inside a 320 by 320 crop frame.
        cropImageView.setDrawable(new BitmapDrawable(bitmap), 320, 320);
     }

    private void setListeners() {
        toolbar_iv_left.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // A synthetic back key routes the toolbar arrow through onKeyDown, so it shows the
                // same unsaved-crop prompt.
                KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN,
                        KeyEvent.KEYCODE_BACK);
                onKeyDown(KeyEvent.KEYCODE_BACK, event);
            }
        });

        toolbar_tv_right.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                progressDialog = AppUtils.showProgressDialog(mContext, mContext.getResources().getString(R.string.saving), false);
                
                // Cropping and writing the file run off the main thread. The result comes back
                // through handler, because dismissing the dialog and finishing must happen on the
                // main thread.
                new Thread(new Runnable() {
                    
                    @Override
                    public void run() {
                        fileName = "crop" + System.currentTimeMillis() + ".jpg";
                        filePath = BitmapUtils.saveBitmap(cropImageView
                                .getCropImage(), 60, fileName);
                        handler.sendEmptyMessage(0);
                    }
                }).start();
                
            }
        });
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.h_activity_imgfilter_crop);
        initViews();
        setListeners();
        loadBitmap();
    }
}
