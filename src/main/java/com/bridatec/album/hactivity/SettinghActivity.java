/*
 * Runs the settings screen. findhById binds the rows and fills the version, cache-size and badge
 * views, and onClickListener then gives each row its handler, so onCreate calls both after
 * setContentView. Lasting state lives in mPreferences: the picture-delete switch under
 * "is_del_pic", the badge flag "change_app_click", and the login values that logout blanks.
 * Clearing the cache runs through a confirm dialog, the storage permission and a progress dialog,
 * then clearAllCaches on a worker thread, and returns to the UI thread to dismiss the dialog and
 * reset the size label. The other rows open web pages, feedback, advice, store, share or recovery
 * screens.
 */
package com.bridatec.album.hactivity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import lib.common.http.RetrofitUtil;
import lib.common.image.glide.GlideUtils;

import com.hjq.toast.ToastUtils;
import com.bridatec.album.R;
import com.bridatec.album.happlication.AppConfig;
import com.bridatec.album.hdata.LoadInfohForDB;
import com.bridatec.album.hutil.AppUtils;
import com.bridatec.album.hutil.CacheCleaner;
import com.bridatec.album.hutil.FileSizeUtils;
import com.bridatec.album.hutil.PermissionConstants;
import com.bridatec.album.hutil.PermissionUtils;
import com.bridatec.album.hview.popup.RecoverPopupWindow;

import java.io.File;
import java.util.List;

import org.litepal.LitePal;

public class SettinghActivity extends BasehActivityForPrivacy
{

    private RelativeLayout changeNameItem;
    private RelativeLayout clearCacheItem;
    private RelativeLayout picDeleteItem;
    private RelativeLayout cacheCleanItem;
    private RelativeLayout aboutItem;
    private RelativeLayout userAgreementItem;
    private RelativeLayout privacyItem;
    private RelativeLayout appAgeItem;
    private RelativeLayout rateItem;
    private RelativeLayout shareItem;
    private RelativeLayout logoutItem;
    private RelativeLayout recoverItem;
    private RelativeLayout feedbackItem;
    private RelativeLayout adviceItem;

    private Dialog loadingDialog;

    private TextView versionText;
    private TextView cacheSizeText;

    private ImageView picDeleteIcon;
    /**
     * In-memory copy of the "is_del_pic" preference. Every write to it below is followed by a
     * commit and updatePicDeleteIcon, so the field, the stored value and the icon stay in step.
     */
    private boolean deletePicEnabled;
    /**
     * Text that the share row sends. It is built once in onCreate from the launching intent's
     * extras, or set to a fixed default.
     */
    private String shareText;
    private String shareUrl;

    private ImageView changeNameBadge;

    /**
     * Kept in a field so the popup's own click handler can dismiss it. A new popup replaces it on
     * each tap of the recover row.
     */
    private RecoverPopupWindow recoverPopup;




    /**
     * The icon has no link to the preference of its own. It only changes when this is called after
     * deletePicEnabled changes.
     */
    private void updatePicDeleteIcon()
    {
        if (deletePicEnabled)
        {
            picDeleteIcon.setImageResource(R.drawable.ic_switch_on);
        }
        else
        {
            picDeleteIcon.setImageResource(R.drawable.ic_switch_off);
        }
    }


    /**
     * Nothing is cleared without confirmation. After confirm, the work happens only in onGranted,
     * so if the storage permission is not granted no files are touched and no progress dialog
     * appears.
     */
    private void showClearCacheDialog()
    {
        AlertDialog.Builder builder = AppUtils.createDialogBuilder(mContext);
        builder.setMessage(R.string.clear_cache_confirm).setPositiveButton(R.string.btn_confirm, new DialogInterface.OnClickListener()
        {

            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();

                PermissionUtils.requestPermissions(SettinghActivity.this, PermissionConstants.STORAGE_PERMISSIONS, new PermissionUtils.OnPermissionListener()
                {


                    @Override
                    public void onGranted(List<String> permissionsGranted, boolean all)
                    {
                        // The progress dialog is stored in the field because the UI-thread
                        // callback below needs it to dismiss the dialog after the worker finishes.
                        loadingDialog = AppUtils.showProgressDialog(mContext, null, false);
                        // Deleting directories and clearing caches can be slow, so it runs on a
                        // plain thread. Only the view and toast updates are posted back through
                        // runOnUiThread, because views must be touched on the main thread.
                        new Thread(() ->
                        {
                            clearAllCaches();
                            runOnUiThread(() ->
                            {
                                AppUtils.dismissDialog(loadingDialog, SettinghActivity.this);
                                ToastUtils.show(R.string.clear_cache_done);
                                // The label is blanked instead of being recomputed with
                                // updateCacheSize. That matches how updateCacheSize shows a zero
                                // total.
                                cacheSizeText.setText("");

                            });
                        }).start();
                    }
                });
            }
        }).setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        }).setCancelable(false);
        builder.create().show();
    }

    /**
     * Only the switch from off to on goes through this dialog. Confirm sets the flag, persists it
     * with commit (a synchronous write) and refreshes the icon. Cancel leaves the flag, the
     * preference and the icon unchanged.
     */
    private void showPicDeleteDialog()
    {
        AlertDialog.Builder builder = AppUtils.createDialogBuilder(mContext);
        builder.setMessage(R.string.delete_pic_confirm).setPositiveButton(R.string.btn_confirm, new DialogInterface.OnClickListener()
        {

            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
                deletePicEnabled = true;
                mPreferences.edit().putBoolean("is_del_pic", deletePicEnabled).commit();
                updatePicDeleteIcon();
            }
        }).setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        }).setCancelable(false);
        builder.create().show();
    }


    private void showLogoutDialog()
    {
        AlertDialog.Builder builder = AppUtils.createDialogBuilder(mContext);
        builder.setMessage(R.string.logout_confirm).setPositiveButton(R.string.btn_confirm, new DialogInterface.OnClickListener()
        {

            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();

                // Logout writes empty strings over the user id, the local password and the fake
                // password in one commit, before any activity is finished or started.
                SharedPreferences.Editor editor = mPreferences.edit();
                editor.putString(AppConfig.userId, "");
                editor.putString(AppConfig.localPwd, "");
                editor.putString(AppConfig.localFakePwd, "");

                editor.commit();
                // MainTabhActivity is reached through its static instance, which can be null,
                // hence the check before finishing it.
                if (MainTabhActivity.getInstance() != null)
                {
                    MainTabhActivity.getInstance().finish();
                }
                finish();

                // Restart from whichever launcher entry opened the app
                Intent intent = new Intent();
                intent.setClassName(mContext, mPreferences.getString("launcher_classname", ""));
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        }).setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        }).setCancelable(false);
        builder.create().show();
    }


    /**
     * Must run after setContentView, since every findViewById here depends on the inflated layout.
     * toolbar_title and toolbar_iv_left come from the base class.
     */
    private void findhById()
    {
        toolbar_title.setText(R.string.setting_title);
        toolbar_iv_left.setVisibility(View.VISIBLE);
        changeNameItem = findViewById(R.id.mine_change_name);

        clearCacheItem = findViewById(R.id.mine_clear_cache);
        picDeleteItem = findViewById(R.id.mine_delete_pic);

        cacheCleanItem = findViewById(R.id.mine_clear);

        aboutItem = findViewById(R.id.mine_about_us);
        userAgreementItem = findViewById(R.id.mine_user_agreement);

        privacyItem = findViewById(R.id.mine_privacy);

        appAgeItem = findViewById(R.id.mine_deal_app_age);

        rateItem = findViewById(R.id.mine_rate);
        shareItem = findViewById(R.id.mine_share);
        logoutItem = findViewById(R.id.mine_logout);
        recoverItem = findViewById(R.id.mine_recover);

        feedbackItem = findViewById(R.id.mine_feedback);
        adviceItem = findViewById(R.id.mine_advice);

        versionText = findViewById(R.id.mine_version);
        cacheSizeText = findViewById(R.id.mine_cache_size);

        picDeleteIcon = findViewById(R.id.mine_is_pic_delete);
        changeNameBadge = findViewById(R.id.mine_change_name_badge);

        // The version name gets a "V" prefix, so a version name of "2.3.1" shows as "V2.3.1".
        versionText.setText("V" + AppUtils.getVersionName(mContext));

        updateCacheSize();

        // The preference defaults to false, so the badge shows until "change_app_click" is stored
        // as true.
        if (!mPreferences.getBoolean("change_app_click",false))
        {
           changeNameBadge.setVisibility(View.VISIBLE);
        }
        else
        {
            changeNameBadge.setVisibility(View.GONE);

        }

    }

    /**
     * Every view used here is assigned in findhById, so that method has to run first or these
     * calls hit null fields.
     */
    private void onClickListener()
    {

        toolbar_iv_left.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The back arrow builds an ACTION_DOWN KEYCODE_BACK event and hands it to
                // onKeyDown, so a tap follows the same path as the hardware back key.
                KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
                onKeyDown(KeyEvent.KEYCODE_BACK, event);


            }
        });


        changeNameItem.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent intent = new Intent(mContext,ChangehAppnameActivity.class);
                startActivity(intent);
                // This hides the badge for the current screen only. No preference is written here,
                // so findhById shows the badge again on the next visit unless "change_app_click"
                // is true by then.
                changeNameBadge.setVisibility(View.GONE);

            }
        });


        cacheCleanItem.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                new CacheCleaner(true,mContext).start();
            }
        });

        clearCacheItem.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {

                showClearCacheDialog();
            }
        });
        picDeleteItem.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // A tap toggles the switch. On to off happens at once and is persisted. Off to on
                // waits for the confirmation in showPicDeleteDialog.
                if (!deletePicEnabled)
                {
                    showPicDeleteDialog();
                }
                else
                {
                    deletePicEnabled = false;
                    mPreferences.edit().putBoolean("is_del_pic", deletePicEnabled).commit();
                    updatePicDeleteIcon();
                }
            }
        });
        aboutItem.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Web pages open in WebViewhActivity, which gets the address through the
                // "intent_url" extra.
                Intent intent = new Intent(mContext, WebViewhActivity.class);
                intent.putExtra("intent_url", "http://about.example/our.html");
                startActivity(intent);
            }
        });

        userAgreementItem.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent intent = new Intent(mContext, WebViewhActivity.class);
                intent.putExtra("intent_url", "http://docs.example/rule_yh.html");
                startActivity(intent);
            }
        });



        privacyItem.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent intent = new Intent(mContext, WebViewhActivity.class);
                intent.putExtra("intent_url", "http://docs.example/rule_ys.html");

                startActivity(intent);
            }
        });

        appAgeItem.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent intent = new Intent(mContext, AdvicehActivity.class);
                // Same AdvicehActivity as the advice row, but with "intent_type" set to 1. The
                // advice row sends no extra.
                intent.putExtra("intent_type", 1);
                startActivity(intent);
            }
        });

        rateItem.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                try
                {

                    // Opens the store page for this app's own package through the market scheme.
                    // Any exception from startActivity, for example when no app handles the
                    // scheme, is caught and only printed, so the tap does nothing visible.
                    Uri uri = Uri.parse("market://details?id=" + getPackageName());

                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);

                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    startActivity(intent);
                }
                catch (Exception e)
                {
                    e.printStackTrace();

                }
            }
        });

        shareItem.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);

                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, SettinghActivity.this.getResources().getString(R.string.share_subject));
                // shareText already holds the subject plus URL, or the default text, as built in
                // onCreate.
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(Intent.createChooser(shareIntent, SettinghActivity.this.getResources().getString(R.string.share_chooser)));

            }
        });

        // A View keeps only its last click listener, so this one replaces the listener set on
        // cacheCleanItem earlier in this method.
        cacheCleanItem.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                new CacheCleaner(true,mContext).start();
            }
        });

        feedbackItem.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent intent = new Intent(mContext, MyFeedBackhActivity.class);

                startActivity(intent);
            }
        });

        adviceItem.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent intent = new Intent(mContext, AdvicehActivity.class);
                startActivity(intent);
            }
        });

        logoutItem.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                showLogoutDialog();
            }
        });


        recoverItem.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                recoverPopup = new RecoverPopupWindow(mContext, new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // The popup is dismissed before routing, so the new screen does not open
                        // over it.
                        if (recoverPopup != null)
                        {
                            recoverPopup.dismiss();
                        }
                        Intent intent = new Intent();
                        // The popup's two choices map to "intent_type" 0 and 1 for
                        // PicRecoverhActivity. Any other view id falls through the switch, and
                        // nothing is started.
                        switch (v.getId())
                        {
                            case R.id.pw_deal_take_photo:
                                intent.setClass(mContext, PicRecoverhActivity.class);

                                intent.putExtra("intent_type", 0);

                                startActivity(intent);
                                break;

                            case R.id.pw_deal_from_album:
                                intent.setClass(mContext, PicRecoverhActivity.class);

                                intent.putExtra("intent_type", 1);

                                startActivity(intent);

                                break;
                        }

                    }
                });
                recoverPopup.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

            }
        });

    }


    /**
     * Sums internal files and cache, plus external cache and files when storage is mounted. For
     * example, 1,048,576 bytes plus 524,288 bytes gives 1,572,864, passed to
     * FileSizeUtils.formatSize. A total of 0 leaves the label empty.
     */
    private void updateCacheSize()
    {
        File filesDir = mContext.getFilesDir();
        File cacheDir = mContext.getCacheDir();
        long cacheSize = 0;
        cacheSize += FileSizeUtils.getFolderSize(filesDir);
        cacheSize += FileSizeUtils.getFolderSize(cacheDir);

        // External directories are counted under the same mounted check that guards their
        // deletion, so the figure shown covers the same directories that clearing removes.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
        {
            cacheSize += FileSizeUtils.getFolderSize(mContext.getExternalCacheDir());
            cacheSize += FileSizeUtils.getFolderSize(mContext.getExternalFilesDir(null));
        }
        if (cacheSize > 0)
        {
            cacheSizeText.setText(FileSizeUtils.formatSize(cacheSize));

        }
        else
        {
            cacheSizeText.setText("");
        }
    }


    /**
     * Called from a worker thread in showClearCacheDialog, and it blocks while it works. It
     * deletes the four app directories, removes the LoadInfohForDB rows whose status column equals
     * "6", clears the Glide original-image cache and the Retrofit cache, then raises the static
     * TransmithActivity.needsReload flag.
     */
    private void clearAllCaches()
    {
        clearCacheDir(mContext);
        clearFilesDir(mContext);
        clearExternalCacheDir(mContext);
        clearExternalFilesDir(mContext);

        LitePal.deleteAll(LoadInfohForDB.class, " status = ?", "6");

        GlideUtils.getInstance().clearOriginalCache();
        RetrofitUtil.getInstance().clearCache();

        TransmithActivity.needsReload = true;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        // Loaded before updatePicDeleteIcon runs below, so the icon starts out matching the stored
        // preference.
        deletePicEnabled = mPreferences.getBoolean("is_del_pic",false);

        shareText = getIntent().getStringExtra("ShareSubject");
        shareUrl = getIntent().getStringExtra("ShareUrl");

        // A subject with a URL joins them with two spaces, so subject "S" and URL "U" give "S  U".
        // A subject with no URL is used as it is. An empty or missing subject gives the fixed
        // default text, and any URL is dropped.
        if (!TextUtils.isEmpty(shareText))
        {
            shareText += TextUtils.isEmpty(shareUrl) ? "" : "  "+shareUrl;
        }
        else
        {
            shareText = "云朵私密相册 - 伪装成计算器的私人云盘";
        }

        // The order matters: views must be bound before the icon is set and before listeners are
        // attached.
        findhById();

        updatePicDeleteIcon();
        onClickListener();
    }


    @Override
    protected void onResume()
    {
        super.onResume();
    }


    /**
     * Each clear helper passes mContext to AppUtils.deleteDir, whatever context it is given. The
     * external helpers do nothing unless external storage is mounted.
     */
    public void clearExternalCacheDir(Context context)
    {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
        {
            AppUtils.deleteDir(context.getExternalCacheDir(),mContext);
        }
    }

    public void clearExternalFilesDir(Context context)
    {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
        {
            AppUtils.deleteDir(context.getExternalFilesDir(null),mContext);
        }
    }

    public void clearFilesDir(Context context)
    {
        AppUtils.deleteDir(context.getFilesDir(),mContext);
    }

    public void clearCacheDir(Context context)
    {
        AppUtils.deleteDir(context.getCacheDir(),mContext);
    }


}
