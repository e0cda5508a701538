/*
 * Shows the signed-in user's account screen and keeps it in step with the server. On create it
 * reads a stored flag, binds the views and wires the click handlers. On every resume it posts a
 * timestamp-signed request for the account summary and parses the JSON "result" into accountInfo.
 * It then updates the views, the preferences and the local UserInfo row. The click handlers read
 * accountInfo at click time and route to other screens, while phoneBound and nameChanged decide
 * whether onActivityResult shows the bind dialog again.
 */
package com.bridatec.album.hactivity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bridatec.album.R;
import com.bridatec.album.happlication.AppConfig;
import com.bridatec.album.hdata.MyhInfo;
import com.bridatec.album.hdata.UserInfo;
import com.bridatec.album.hutil.AppUtils;
import com.bridatec.album.hutil.HttpUtils;
import com.bridatec.album.hutil.ResponseCallback;
import com.bridatec.album.hutil.SignUtils;
import com.bumptech.glide.Glide;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.LitePal;

public class AccounthActivity extends BasehActivityForPrivacy {
    private RelativeLayout safeLayout;
    private RelativeLayout helpLayout;
    private RelativeLayout settingsLayout;
    private RelativeLayout renewLayout;
    private RelativeLayout notepadLayout;
    private LinearLayout vipLayout;
    private LinearLayout vipTapArea;
    private LinearLayout desc1Layout;
    private TextView buyText;
    private TextView desc1Text;
    private TextView desc2Text;
    private TextView vipDesText;
    private TextView expiredText;
    private TextView vipEndText;
    private ProgressBar progressBar;
    private ImageView changeAppHint;
    private ImageView phoneBindIcon;
    private ImageView bannerImage;
    /**
     * Starts as an empty object so the click handlers have something to read before the first
     * response arrives; each successful parse replaces it.
     */
    private MyhInfo accountInfo = new MyhInfo();
    /**
     * Set as soon as the user taps the bind button, before the phone screen returns, or when the
     * server already reports a number; it hides the dialog's bind button.
     */
    private boolean phoneBound;
    /**
     * Set when the user taps the dialog's content text; together with phoneBound it stops
     * onActivityResult from showing the dialog again.
     */
    private boolean nameChanged;
    /**
     * In-memory copy of the "show_bind_phone_dialog" preference; once it is false, the load path
     * no longer opens the dialog.
     */
    private boolean showBindPhoneDialog;
    /**
     * Once true, a later failed response leaves the loaded values on screen instead of showing the
     * placeholder text.
     */
    private boolean infoLoaded;
    /**
     * Kept in a field so each of the dialog's click listeners can dismiss the current instance.
     */
    private AlertDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);
        // Defaults to true, so the dialog can appear on the first load where the account is real;
        // the load path persists false right before showing it.
        showBindPhoneDialog = mPreferences.getBoolean("show_bind_phone_dialog", true);
        findViews();
        onClickListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume means returning from the purchase, phone or rename screens
        // shows fresh data.
        loadAccountInfo();

        // The hint stays visible while the "change_app_click" preference is false or absent.
        if(!mPreferences.getBoolean("change_app_click",false)){
            changeAppHint.setVisibility(View.VISIBLE);
        }else {
            changeAppHint.setVisibility(View.GONE);
        }

    }

    private void loadAccountInfo() {
        long ts = new Date().getTime();
        Map<String, String> map = new HashMap<>();
        map.put("timestamp", "" + ts);
        map.put("userid", mUserId);
        // The token signs the same timestamp string that is sent, so both values must come from
        // the one ts.
        map.put("token", SignUtils.sign("" + ts, mUserId));
        map.put("clientbrand", Build.BRAND);
        map.put("clientmodel", Build.MODEL);
        HttpUtils.post(mContext, "XMGetMeCount.ashx", map, new ResponseCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    // Stays -999 when the response is not valid JSON, which sends control to the
                    // failure branch; a missing "code" key defaults to 1 and counts as success.
                    int code = -999;
                    try {
                        JSONObject jObject = new JSONObject(response);
                        code = jObject.optInt("code", 1);
                        accountInfo = JSON.parseObject(jObject.optString("result"), MyhInfo.class);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // If parsing threw, accountInfo keeps its previous value; a null parse result,
                    // for example from an absent "result", becomes an empty object.
                    if (accountInfo == null) {
                        accountInfo = new MyhInfo();
                    }
                    if (code > 0) {
                        infoLoaded = true;
                        mPreferences.edit().putString("phone_num", accountInfo.getPhoneNumber()).apply();
                        // Clears the stored expiry flag whenever the server does not report
                        // isExpired == 1; an expired account leaves the stored value as it was.
                        if (accountInfo.getIsExpired() != 1) {
                            mPreferences.edit().putInt(AppConfig.vipExpireKey, 0).apply();
                        }

                        // The available count is copied into the local UserInfo row only when the
                        // server token equals sign(userId, available); for example, available 5
                        // must come with sign(mUserId, "5").
                        String availableSign = SignUtils.sign(mUserId, accountInfo.getAvailable() + "");
                        if (availableSign.equals(accountInfo.getAvailableToken())) {
                            UserInfo mUinfo = LitePal.findFirst(UserInfo.class);
                            mUinfo.setAvailable(accountInfo.getAvailable());
                            mUinfo.update(mUinfo.getID());
                        }

                        if (TextUtils.isEmpty(accountInfo.getPhoneNumber())) {
                            phoneBindIcon.setVisibility(View.VISIBLE);
                        } else {
                            phoneBindIcon.setVisibility(View.GONE);
                        }
                        if (accountInfo.getIsReal() == 1) {
                            safeLayout.setVisibility(View.VISIBLE);
                            notepadLayout.setVisibility(View.VISIBLE);
                        } else {
                            safeLayout.setVisibility(View.GONE);
                            notepadLayout.setVisibility(View.GONE);
                        }
                        // Shown at most once while the flag is set, because the flag is cleared
                        // and committed synchronously before the dialog opens.
                        if (accountInfo.getIsReal() == 1 && showBindPhoneDialog){
                            showBindPhoneDialog = false;
                            mPreferences.edit().putBoolean("show_bind_phone_dialog",showBindPhoneDialog).commit();
                            // A number already on file marks the phone as bound, so the dialog
                            // shows the bound text and hides its bind button.
                            if (!TextUtils.isEmpty(accountInfo.getPhoneNumber())){
                                phoneBound = true;
                            }
                            showBindPhoneDialog();
                        }

                        desc2Text.setText(accountInfo.getDes2());

                        if (!TextUtils.isEmpty(accountInfo.getDes1())) {
                            desc1Layout.setVisibility(View.VISIBLE);
                            desc1Text.setText(accountInfo.getDes1());
                        } else {
                            desc1Layout.setVisibility(View.GONE);
                        }

                        vipDesText.setText(accountInfo.getUserVipDes());

                        expiredText.setText(accountInfo.getExpiredDes());

                        vipEndText.setText(accountInfo.getUserVipEnd());
                        // Scales the fraction by 100 and truncates it, so a percent of 0.374 sets
                        // the bar to 37.
                        progressBar.setProgress((int) (accountInfo.getPercent() * 100.0));

                        // The server's VIP level is adopted and saved only while the local value
                        // is 0; a non-zero local value is kept.
                        if (mUserVip == 0) {
                            mUserVip = accountInfo.getUserVip();
                            mPreferences.edit().putInt(AppConfig.userVip, mUserVip).commit();
                        }

                        // An empty buy description leaves the text the view already has.
                        if (!TextUtils.isEmpty(accountInfo.getBuyDes())) {
                            buyText.setText(accountInfo.getBuyDes());
                        }

                        // The buy text shows for non-VIP users or when isRenew is 1; otherwise the
                        // renew row shows, for example userVip 2 with isRenew 0.
                        if (accountInfo.getUserVip() == 0 || accountInfo.getIsRenew() == 1) {
                            renewLayout.setVisibility(View.GONE);
                            buyText.setVisibility(View.VISIBLE);
                        }else {
                            renewLayout.setVisibility(View.VISIBLE);
                            buyText.setVisibility(View.GONE);
                        }

                        if (!TextUtils.isEmpty(accountInfo.getPic())) {
                            bannerImage.setVisibility(View.VISIBLE);
                            // Sets the banner height to a quarter of the screen width before
                            // loading, so a 1080-pixel-wide screen gives 270.
                            bannerImage.getLayoutParams().height = AppUtils.getScreenWidth(mContext) / 4;
                            Glide.with(mContext)
                                    .load(accountInfo.getPic())
                                    .asBitmap()
                                    .centerCrop()
                                    .fitCenter()
                                    .into(bannerImage);
                            // The listener reads accountInfo when tapped, so it opens whatever URL
                            // the latest load stored.
                            bannerImage.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(mContext, WebViewhActivity.class);
                                    intent.putExtra("intent_url", accountInfo.getUrl());
                                    startActivity(intent);
                                }
                            });
                        } else {
                            bannerImage.setVisibility(View.GONE);
                        }

                    } else if (!infoLoaded) {
                        vipEndText.setText("");
                        vipDesText.setText(R.string.load_vipem);
                        phoneBindIcon.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 106 comes back from the phone screen and 113 from the rename screen, both started from
        // the dialog; the result code is ignored and the dialog returns until both actions have
        // been chosen.
        switch (requestCode){
            case 106:
            case 113:
                if (!nameChanged || !phoneBound) {
                    showBindPhoneDialog();
                }
                break;
            default:
        }
    }

    /**
     * Builds a non-cancelable dialog, so it closes only through the close icon or one of its two
     * actions.
     */
    private void showBindPhoneDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.DialogStyle);
        final View view = LayoutInflater.from(mContext).inflate(R.layout.activity_common_pic_dialog, null);
        builder.setView(view);
        builder.setCancelable(false);

        TextView titleText = view.findViewById(R.id.dia_title);
        TextView changeAppText = view.findViewById(R.id.dia_content);
        TextView copy = view.findViewById(R.id.dia_copy);
        TextView ok = view.findViewById(R.id.dia_ok);
        ImageView close = view.findViewById(R.id.dia_close);
        LinearLayout rootView = view.findViewById(R.id.root_view);
        ViewGroup.LayoutParams layoutParams = rootView.getLayoutParams();
        // Sizes the dialog root to two thirds of the screen height and three quarters of the
        // width, so a 1920×1080 screen gives 1280 by 810.
        layoutParams.height = AppUtils.getScreenHeight(mContext) * 2 / 3;
        layoutParams.width = AppUtils.getScreenWidth(mContext) * 3 / 4;

        titleText.setText(R.string.str_bind_name_phone);
        if (!phoneBound){
             ok.setVisibility(View.VISIBLE);
            copy.setText(R.string.str_bind_phone);
        }else {
            ok.setVisibility(View.GONE);
            copy.setText(R.string.str_bound_phone);
        }
        // The content text reads as "later" but acts as the link to the rename screen.
        changeAppText.setText(R.string.str_later);

        ok.setText(R.string.str_bind);

        changeAppText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(mContext,ChangehAppnameActivity.class);
                startActivityForResult(intent,113);
                // Marked right after the rename screen starts, whatever that screen's outcome.
                nameChanged = true;
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(mContext,PhoneNumhActivity.class);
                intent.putExtra("intent_type", 0);
                startActivityForResult(intent,106);
                // Marked on tap, before the phone screen reports anything.
                phoneBound = true;
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog = builder.create();
        dialog.show();
    }

    private void findViews() {
        toolbar_title.setText(R.string.str_personal);
        safeLayout = findViewById(R.id.activity_account_safe);
        helpLayout = findViewById(R.id.activity_account_protocol);
        settingsLayout = findViewById(R.id.activity_account_settings);
        renewLayout = findViewById(R.id.activity_account_renew);
        notepadLayout = findViewById(R.id.activity_account_notepad);
        vipLayout = findViewById(R.id.activity_account_vip);
        vipTapArea = findViewById(R.id.activity_account_vip_tap_area);
        desc1Layout = findViewById(R.id.activity_account_vip_purchased_layout);
        desc1Text = findViewById(R.id.activity_account_vip_purchased);
        desc2Text = findViewById(R.id.activity_account_vip_purchase_hint);
        vipDesText = findViewById(R.id.activity_account_vip_des);
        expiredText = findViewById(R.id.activity_account_vip_expired);
        buyText = findViewById(R.id.activity_account_vip_buy);
        vipEndText = findViewById(R.id.activity_account_vip_end);
        changeAppHint = findViewById(R.id.activity_account_change_app_hint);
        phoneBindIcon = findViewById(R.id.activity_account_phone_bind_icon);
        progressBar = findViewById(R.id.activity_account_progressbar);
        bannerImage = findViewById(R.id.activity_account_bottom_image);

        // Sets the initial visibility from the local record before the server answers; if the
        // lookup throws, isReal stays 0 and both rows stay hidden.
        int isReal = 0;
        try {
            UserInfo mUinfo = LitePal.findFirst(UserInfo.class);
            isReal = mUinfo.getIsReal();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (isReal == 1) {
            safeLayout.setVisibility(View.VISIBLE);
            notepadLayout.setVisibility(View.VISIBLE);
        } else {
            safeLayout.setVisibility(View.GONE);
            notepadLayout.setVisibility(View.GONE);
        }
    }

    private void onClickListener() {

        safeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, AccounthAndSafeActivity.class);
                // The flag is true only when the second user id is positive.
                intent.putExtra("intent_has_fake_account", accountInfo.getUserID2() > 0);
                intent.putExtra("intent_phonenum",accountInfo.getPhoneNumber());
                startActivity(intent);
            }
        });

        vipTapArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forwards taps on the inner area to the VIP layout's listener, so both areas
                // share one check and one target.
                vipLayout.performClick();
            }
        });

        vipLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AppUtils.isNetworkAvailable(mContext)) {
                    AppUtils.showNetworkError(mContext);
                    return;
                }

                // VIP购买界面 （VIPCenterhFragmentActivty ）
                Intent intent = new Intent(mContext, VIPCenterhFragmentActivty.class);
                // Buy type 2 is sent when the account is in renew state, 1 otherwise.
                if (accountInfo.getIsRenew() == 1) {
                    intent.putExtra("intent_buy_type", 2);
                } else {
                    intent.putExtra("intent_buy_type", 1);
                }
                startActivity(intent);
            }
        });

        notepadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 记事本模块
                Intent intent = new Intent(mContext, NotepadhActivity.class);
                startActivity(intent);
            }
        });

        helpLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AppUtils.isNetworkAvailable(mContext)) {
                    AppUtils.showNetworkError(mContext);
                    return;
                }
                // Tapping does nothing until a loaded response has supplied a help URL.
                if (TextUtils.isEmpty(accountInfo.getUrl2())) {
                    return;
                }
                // 显示 帮助页面
                Intent intent = new Intent(mContext,HelphAndFeedbackActivity.class);
                intent.putExtra("intent_url", accountInfo.getUrl2());
                startActivity(intent);
            }
        });

        settingsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 设置界面
                Intent intent = new Intent(mContext, SettinghActivity.class);
                intent.putExtra("ShareSubject", accountInfo.getShareTitle());
                intent.putExtra("ShareUrl", accountInfo.getShareUrl());
                startActivity(intent);

            }
        });

    }
}
