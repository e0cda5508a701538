package com.bridatec.album.hactivity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.bridatec.album.R;
import com.bridatec.album.hutil.PermissionConstants;
import com.bridatec.album.hutil.PermissionUtils;

import java.util.List;

/**
 * Shows the picture to recover, taken with the camera (intent_type 0) or picked from the album
 * (intent_type 1).
 */
public class PicRecoverhActivity extends BasehActivityForPrivacy {
    private ImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pic_recover);
        toolbar_title.setText(R.string.pic_recover_title);
        toolbar_iv_left.setVisibility(View.VISIBLE);
        toolbar_iv_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        imageView = findViewById(R.id.recover_image);
        if (savedInstanceState != null) {
            return;
        }
        if (getIntent().getIntExtra("intent_type", 0) == 0) {
            PermissionUtils.requestPermissions(this, PermissionConstants.CAMERA_PERMISSIONS, new PermissionUtils.OnPermissionListener() {
                @Override
                public void onGranted(List<String> permissions, boolean all) {
                    pickPicture(new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
                }
            });
        } else {
            pickPicture(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI));
        }
    }

    private void pickPicture(Intent intent) {
        // The camera or album is another app: coming back from it must not open the lock screen.
        mIsPausePrivate = true;
        try {
            startActivityForResult(intent, 1);
        } catch (ActivityNotFoundException e) {
            mIsPausePrivate = false;
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mIsPausePrivate = false;
        if (resultCode != RESULT_OK || data == null) {
            finish();
        } else if (data.getData() != null) {
            imageView.setImageURI(data.getData());
        } else if (data.getExtras() != null) {
            imageView.setImageBitmap((Bitmap) data.getExtras().get("data"));
        }
    }
}
