/*
 * Disk-style launch entry: it records its class as launcher_classname and sets lock type 0, and
 * shows the consent dialog until consent is stored.
 */
package com.bridatec.album.hactivity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.bridatec.album.happlication.AppConfig;

public class StartForhDiskActivity extends StartBaseActivity
{
    @Override
    protected void initUmeng()
    {
        super.initUmeng();
        // Once consent is given, it forwards to CipherhDiskActivity only when a local password is
        // saved; otherwise this screen stays open.
        if (!TextUtils.isEmpty(localPwd))
        {
            Intent intent = new Intent(mContext, CipherhDiskActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Stops here when the base onCreate has already finished the activity after a failed
        // signature check.
        if (isFinishing())
        {
            return;
        }

        mPreferences.edit().putString("launcher_classname",getIntent().getComponent().getClassName()).commit();

        mPreferences.edit().putInt(AppConfig.lockTypeKey, 0).commit();

        if (!agreed)
        {
            showAgreementDialog();
        }
        else
        {
            initUmeng();
        }
    }

}
