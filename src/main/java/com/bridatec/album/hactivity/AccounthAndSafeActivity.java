package com.bridatec.album.hactivity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridatec.album.R;
import com.bridatec.album.hutil.PermissionConstants;
import com.bridatec.album.hutil.PermissionUtils;

import java.util.List;

/**
 * Account and safety: change the password, set or change the decoy password, bind another phone,
 * the intruder photo switch with its records, and shake to lock.
 */
public class AccounthAndSafeActivity extends BasehActivityForPrivacy implements SettingHandler {
    private boolean hasFakeAccount;
    private String phoneNum;

    private TextView phoneText;
    private ImageView captureSwitch;
    private ImageView shakeSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_safe);
        hasFakeAccount = getIntent().getBooleanExtra("intent_has_fake_account", false);
        phoneNum = getIntent().getStringExtra("intent_phonenum");
        findhById();
        onClickListener();
    }

    private void findhById() {
        toolbar_title.setText(R.string.account_safe_title);
        toolbar_iv_left.setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.safe_fake_pwd_text)).setText(hasFakeAccount ? R.string.safe_change_fake_pwd : R.string.safe_set_fake_pwd);
        phoneText = findViewById(R.id.safe_phone_num);
        captureSwitch = findViewById(R.id.safe_capture_switch);
        shakeSwitch = findViewById(R.id.safe_shake_switch);
        updateViews();
    }

    private void updateViews() {
        phoneText.setText(TextUtils.isEmpty(phoneNum) ? getString(R.string.safe_phone_unbound) : phoneNum);
        captureSwitch.setImageResource(mPreferences.getBoolean("intent_is_capture", false) ? R.drawable.ic_switch_on : R.drawable.ic_switch_off);
        shakeSwitch.setImageResource(mPreferences.getBoolean("shake_to_calc", false) ? R.drawable.ic_switch_on : R.drawable.ic_switch_off);
    }

    private void openCipher(int type) {
        Intent intent = new Intent(mContext, CipherhDiskActivity.class);
        intent.putExtra("intent_type", type);
        startActivity(intent);
    }

    private void onClickListener() {
        toolbar_iv_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.safe_change_pwd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCipher(3);
            }
        });
        findViewById(R.id.safe_fake_pwd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCipher(hasFakeAccount ? 4 : 2);
            }
        });
        findViewById(R.id.safe_phone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, PhoneNumhActivity.class);
                intent.putExtra("intent_type", 0);
                intent.putExtra("intent_phonenum", phoneNum);
                startActivityForResult(intent, 106);
            }
        });
        findViewById(R.id.safe_capture).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPreferences.getBoolean("intent_is_capture", false)) {
                    mPreferences.edit().putBoolean("intent_is_capture", false).commit();
                    updateViews();
                } else {
                    // The intruder photo is taken with the camera, so it is turned on only with
                    // the camera permission.
                    PermissionUtils.requestPermissions(AccounthAndSafeActivity.this, PermissionConstants.CAMERA_PERMISSIONS, new SettingListener(AccounthAndSafeActivity.this));
                }
            }
        });
        findViewById(R.id.safe_capture_record).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext, CapturehRecordActivity.class));
            }
        });
        findViewById(R.id.safe_shake).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPreferences.edit().putBoolean("shake_to_calc", !mPreferences.getBoolean("shake_to_calc", false)).commit();
                updateViews();
            }
        });
    }

    @Override
    public void onPermissionsGranted(List permissions, boolean all) {
        if (all) {
            mPreferences.edit().putBoolean("intent_is_capture", true).commit();
            updateViews();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 106 && resultCode == RESULT_OK && data != null) {
            phoneNum = data.getStringExtra("intent_phonenum");
            updateViews();
        }
    }
}
