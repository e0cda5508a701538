/*
 * Drives a phone-number screen with two modes chosen by the intent_type extra: binding a number to
 * the current user, or verifying a number to log in. Text watchers format the number in groups of
 * 3-4-4 and enable the send and submit buttons only once eleven digits (and, for submit, a code)
 * are present. Sending a code posts the number and then starts a shared countdown that keeps the
 * send button disabled. Submitting posts a bind request, a code check or a password login, and
 * each reads a JSON reply with code and des, where a positive code means success. Each button
 * click copies the field into phoneNum, and every request reads the number from there.
 */
package com.bridatec.album.hactivity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.hjq.toast.ToastUtils;
import com.bridatec.album.R;
import com.bridatec.album.hdata.UserInfo;
import com.bridatec.album.happlication.AppConfig;
import com.bridatec.album.hutil.AppUtils;
import com.bridatec.album.hutil.CountdownTimer;
import com.bridatec.album.hutil.HttpUtils;
import com.bridatec.album.hutil.Md5Utils;
import com.bridatec.album.hutil.ResponseCallback;
import com.bridatec.album.hutil.SignUtils;
import com.bridatec.album.openudid.OpenUdidHelper;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.LitePal;
import org.litepal.LitePalDB;

@SuppressLint("NewApi")
public class PhoneNumhActivity extends BasehActivityForPrivacy {

    /**
     * Any value other than 2 is handled as the binding flow; only 2 switches the titles, the help
     * and disk links, the agreement text and codeType to login mode.
     */
    private int intentType;   // 0:绑定手机  2:验证手机
    /**
     * Set in onCreate and cleared in onDestroy, so getInstance returns null while no screen is
     * live; a second instance overwrites it, and destroying either one clears it.
     */
    private static PhoneNumhActivity instance;

    /**
     * Sent as the otype parameter of the SMS-code request; findhById sets it to 1 when intentType
     * is 2 and to 0 otherwise.
     */
    private int codeType;    // 0:绑定手机,发送验证码, 1:验证手机，登录
    /**
     * Holds the number with spaces stripped; it is refreshed from the input at each button click
     * before a request is built, because every request reads this field rather than the view.
     */
    private String phoneNum = "";
    private String verifyCode = "";
    /**
     * Only decides between the rebinding and binding titles and is never put into the input;
     * TextUtils.isEmpty also covers the null that getStringExtra gives when the extra is absent.
     */
    private String presetPhone = "";

    private EditText phoneInput,codeInput;
    private Button submitButton,sendCodeButton;
    private TextView diskLink,agreementText;

    /**
     * Obtained from CountdownTimer.getInstance(), so a countdown that is running outlasts this
     * screen, and isFinished can still be false when the screen reopens.
     */
    private CountdownTimer countdownTimer;
    /**
     * Number of seconds passed to the countdown after a code request succeeds.
     */
    private static long resendIntervalSec = 30;

    private ProgressDialog progressDialog=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.h_activity_phonenum);
        instance = this;
        // A missing extra gives 0, which selects the binding flow.
        intentType = getIntent().getIntExtra("intent_type", 0);
        presetPhone = getIntent().getStringExtra("intent_phonenum");
        findhById();
        onClickListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        instance = null;
    }

    /**
     * Must run before onClickListener, which uses the views and the timer fetched here.
     */
    private void findhById()
    {
        toolbar_iv_left.setVisibility(View.VISIBLE);
        toolbar_tv_right.setText(R.string.help);
        toolbar_tv_right.setTextColor(getResources().getColor(R.color.text_primary_color));

        countdownTimer = CountdownTimer.getInstance();
        phoneInput = findViewById(R.id.editText_inputNum);
        codeInput = findViewById(R.id.editText_inputCode);
        submitButton = findViewById(R.id.button_submit);
        sendCodeButton=findViewById(R.id.button_sendcode);
        diskLink = findViewById(R.id.textView_disk);
        agreementText = findViewById(R.id.textView_agreement);

        // Both buttons start disabled; only the text watchers and the countdown's onFinish enable
        // them.
        sendCodeButton.setEnabled(false);
        submitButton.setEnabled(false);

        if (intentType == 2) {
            toolbar_title.setText(R.string.login_verification);
            submitButton.setText(R.string.login_verification);
            toolbar_tv_right.setVisibility(View.VISIBLE);
            diskLink.setVisibility(View.VISIBLE);
            agreementText.setVisibility(View.VISIBLE);
            codeType = 1;
        } else {
            AppUtils.showKeyboard(phoneInput);
            codeType = 0;
            if (!TextUtils.isEmpty(presetPhone)) {
                toolbar_title.setText(R.string.phone_rebinding);
            } else {
                toolbar_title.setText(R.string.phone_binding);
            }
            submitButton.setText(R.string.submit);
            toolbar_tv_right.setVisibility(View.GONE);
            diskLink.setVisibility(View.GONE);
            agreementText.setVisibility(View.GONE);
        }

        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append(getResources().getString(R.string.verification_agreement));
        // Each span opens the in-app web view on a fixed document and draws in bold primary colour
        // without an underline.
        ClickableSpan privacySpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent it = new Intent(mContext, WebViewhActivity.class);
                it.putExtra("intent_url", "http://docs.example/rule_ys.html");
                startActivity(it);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.setFakeBoldText(true);
                ds.setColor(mContext.getResources().getColor(R.color.text_primary_color));
            }
        };
        ClickableSpan agreementSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent it = new Intent(mContext, WebViewhActivity.class);
                it.putExtra("intent_url", "http://docs.example/rule_yh.html");
                startActivity(it);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.setFakeBoldText(true);
                ds.setColor(mContext.getResources().getColor(R.color.text_primary_color));
            }
        };
        // The privacy span covers the last six characters of the resource text and the agreement
        // span the six before them, with one character left between. For a 30-character string
        // that is indices 24–29 and 17–22, so changing the resource text moves the links.
        ssb.setSpan(privacySpan, ssb.length() - 6, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(agreementSpan, ssb.length() - 13, ssb.length() - 7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod the spans are drawn, but tapping them does nothing.
        agreementText.setMovementMethod(LinkMovementMethod.getInstance());
        agreementText.setText(ssb);

    }

    private void onClickListener()
    {
        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Submit needs only a non-empty code and a non-empty phone field here, while the
                // phone watcher also demands eleven digits, so which rule applies depends on which
                // field changed last.
                if (!TextUtils.isEmpty(s.toString()) && !TextUtils.isEmpty(phoneInput.getText().toString())) {
                    submitButton.setEnabled(true);
                } else {
                    submitButton.setEnabled(false);
                }
            }
        });

        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // count == 1 means one character was typed. At length 4 a space goes after the
                // third digit ("1234" becomes "123 4", cursor 5), and at length 9 after the
                // seventh ("123 45678" becomes "123 4567 8", cursor 10).
                if (count == 1) {
                    if (s.length() == 4) {
                        // setText replaces the whole text, so the nested onTextChanged sees count
                        // equal to the new length, matches neither branch and does not recurse.
                        phoneInput.setText(s.subSequence(0, 3) + " " + s.charAt(3));
                        phoneInput.setSelection(5);
                    }
                    if (s.length() == 9) {
                        phoneInput.setText(s.subSequence(0, 8) + " " + s.charAt(8));
                        phoneInput.setSelection(10);
                    }
                } else if (count == 0) {
                    if (s.length() == 4) {
                        phoneInput.setText(s.subSequence(0, s.length() - 1));
                        phoneInput.setSelection(3);
                    }
                    if (s.length() == 9) {
                        phoneInput.setText(s.subSequence(0, s.length() - 1));
                        phoneInput.setSelection(8);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Spaces are removed so only digits are counted; the full formatted "123 4567
                // 8901" gives 11.
                String phone = s.toString().replace(" ", "").trim();
                if (!TextUtils.isEmpty(phone) && phone.length() == 11) {
                    // While a countdown runs, the button stays disabled even with a full number,
                    // so editing the field cannot re-enable sending early.
                    if (countdownTimer.isFinished()) {
                        sendCodeButton.setEnabled(true);
                    } else {
                        sendCodeButton.setEnabled(false);
                    }
                } else {
                    sendCodeButton.setEnabled(false);
                }
                if (!TextUtils.isEmpty(phone) && phone.length() == 11 && !TextUtils.isEmpty(codeInput.getText().toString())) {
                    submitButton.setEnabled(true);
                } else {
                    submitButton.setEnabled(false);
                }
            }
        });

        toolbar_iv_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toolbar arrow goes through onKeyDown, so it gets the same empty check and
                // exit confirmation as the hardware back key; the built event has a repeat count
                // of 0.
                KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
                onKeyDown(KeyEvent.KEYCODE_BACK, keyEvent);
            }
        });

        // 发送验证码按钮
        sendCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only spaces are removed and everything else is sent as typed; the button is
                // enabled only for an 11-digit number, so the empty check rarely triggers.
                phoneNum = phoneInput.getText().toString().replace(" ", "");
                if (TextUtils.isEmpty(phoneNum.trim())) {
                    ToastUtils.show(R.string.input_phonenum);
                    return;
                }
                requestSmsCode();
            }
        });

        // 提交按钮
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                phoneNum = phoneInput.getText().toString().replace(" ", "");
                if (TextUtils.isEmpty(phoneNum.trim())) {
                    ToastUtils.show(R.string.input_phonenum);
                    return;
                }
                // The code is sent untrimmed; trim is used only for the emptiness check.
                verifyCode = codeInput.getText().toString();
                if (TextUtils.isEmpty(verifyCode.trim())) {
                    ToastUtils.show(R.string.enter_verification_code);
                    return;
                }
                if (intentType == 2) {   // 登录验证
                    // The settings album.fixedPhone and album.fixedPassword name a number that logs in
                    // with that password; without them every number is checked by its SMS code.
                    if (phoneNum.equals(System.getProperty("album.fixedPhone"))) {
                        String password = System.getProperty("album.fixedPassword", "");
                        // The property value is hashed with MD5 twice before loginWithPassword
                        // sends it as pwd.
                        loginWithPassword(Md5Utils.md5(Md5Utils.md5(password)));
                    } else {
                        submitVerifyCode();
                    }
                } else {   // 绑定手机
                    bindMobile();
                }
            }
        });

        diskLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the same screen, with the same extra, as a successful code check in
                // submitVerifyCode, but leaves this screen open underneath.
                Intent it = new Intent(mContext, CipherhDiskActivity.class);
                it.putExtra("intent_type", 1);
                startActivity(it);
            }
        });

        toolbar_tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                long nowTime = new Date().getTime();
                String udid = Md5Utils.md5(OpenUdidHelper.getOpenUdid());
                // The help page receives the hashed device id, the current millisecond timestamp
                // and a signature over those two values as query parameters.
                String url = "http://help.example/safe.html" + "?IMEI=" + udid + "&timestamp=" + nowTime + "&token=" + SignUtils.sign(nowTime + "", udid);
                Intent it = new Intent(mContext, WebViewhActivity.class);
                it.putExtra("intent_url", url);
                startActivity(it);
            }
        });

        // Replaces any listener an earlier screen set on the shared timer, so ticks update this
        // screen's button.
        countdownTimer.setListener(new CountdownTimer.CountdownListener() {  // 设置验证按钮计时
            @Override
            public void onTick(final long tick) {
                // runOnUiThread makes the view changes happen on the main thread, whatever thread
                // the timer calls from.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The label is the resend text, then the remaining count and a closing
                        // quote mark; for example, tick 25 appends 25".
                        sendCodeButton.setText(getResources().getString(R.string.resend) + tick + "\"");
                        sendCodeButton.setEnabled(false);
                    }
                });
            }

            @Override
            public void onFinish() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        sendCodeButton.setText(getResources().getString(R.string.verification_code));
                        // Re-enables sending even if the field no longer holds eleven digits; the
                        // phone watcher sets the button again on the next edit.
                        sendCodeButton.setEnabled(true);
                    }
                });
            }
        });
    }

    /**
     * Returns null before onCreate and after onDestroy, so callers must check the result.
     */
    public static PhoneNumhActivity getInstance() {
        return instance;
    }

    // Get verification code
    private void requestSmsCode() {
        // The token signs the timestamp together with the phone number, and every parameter is
        // sent as a string.
        long nowTime = new Date().getTime();
        Map<String, String> params = new HashMap<>();
        params.put("imei", Md5Utils.md5(OpenUdidHelper.getOpenUdid()));
        params.put("userid", mUserId);
        params.put("timestamp", nowTime + "");
        params.put("phone", phoneNum);
        params.put("otype", codeType+"");
        params.put("token", SignUtils.sign(nowTime + "", phoneNum));
        HttpUtils.post(mContext, "XMSetMobileCode.ashx", params, new ResponseCallback() {
            @Override
            public void onResponse(String response) {
                // -999 survives only when the reply is not valid JSON, and that case is shown as a
                // network problem. A JSON reply without a code field reads as 1 and counts as
                // success. A zero or negative code shows the server's des text, if there is any.
                int code = -999;
                try {
                    String des = "";
                    try {
                        JSONObject obj = new JSONObject(response);
                        code = obj.optInt("code", 1);
                        des = obj.optString("des");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (code > 0) {
                        sendCodeButton.setEnabled(false);
                        // Starting the countdown drives onTick, which keeps the button disabled
                        // until onFinish.
                        countdownTimer.start(resendIntervalSec);

                    } else if (code == -999) {
                        ToastUtils.show(R.string.network_problem);
                    } else {
                        if (!TextUtils.isEmpty(des)) {
                            showMessageDialog(des);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

    }

    // Commit verification code
    private void submitVerifyCode() {
        long nowTime = new Date().getTime();
        Map<String, String> params = new HashMap<>();
        params.put("timestamp", nowTime + "");
        params.put("phone", phoneNum);
        params.put("code", verifyCode);
        String udid = Md5Utils.md5(OpenUdidHelper.getOpenUdid());
        params.put("imei", udid);
        params.put("userid", mUserId);
        // This token signs the timestamp, the phone and the hashed device id, unlike the SMS
        // request, which signs only the timestamp and the phone.
        params.put("token", SignUtils.sign(nowTime + "", phoneNum, udid));
        // clientid is fixed at 2, and the device brand, model, SDK level and app version go with
        // the check.
        params.put("clientid", "2");
        params.put("clientbrand", android.os.Build.BRAND);
        params.put("clientmodel", android.os.Build.MODEL);
        params.put("os", android.os.Build.VERSION.SDK_INT + "");
        params.put("versionid", AppUtils.getVersionName(mContext));
        HttpUtils.post(mContext, "XMVailCode.ashx", params, new ResponseCallback() {
            @Override
            public void onResponse(String response) {

                int code = -999;
                try {
                    String des = "";
                    try {
                        JSONObject obj = new JSONObject(response);
                        code = obj.optInt("code", 1);
                        des = obj.optString("des");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // A positive code opens the disk screen in mode 1 and finishes this one, so
                    // back does not return here.
                    if (code > 0) {
                        Intent it = new Intent(mContext, CipherhDiskActivity.class);
                        it.putExtra("intent_type", 1);
                        startActivity(it);
                        finish();
                    } else if (code == -999) {
                        ToastUtils.show(R.string.network_problem);
                    } else {
                        if (!TextUtils.isEmpty(des))
                            showMessageDialog(des);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    // Login with password
    private void loginWithPassword(String pwd) {
        long nowTime = new Date().getTime();
        Map<String, String> params = new HashMap<>();
        params.put("timestamp", nowTime + "");
        params.put("pwd", pwd);
        String udid = Md5Utils.md5(OpenUdidHelper.getOpenUdid());
        params.put("imei", udid);
        params.put("phone", phoneNum);
        // Signs the timestamp, the hashed device id and the already hashed password.
        params.put("token", SignUtils.sign(nowTime + "", udid, pwd));
        params.put("clientid", "2");
        params.put("clientbrand", android.os.Build.BRAND);
        params.put("clientmodel", android.os.Build.MODEL);
        params.put("os", android.os.Build.VERSION.SDK_INT + "");
        params.put("versionid", AppUtils.getVersionName(mContext));
        params.put("type", "1");
        HttpUtils.post(mContext, "XMVailUser.ashx", params, new ResponseCallback() {
            @Override
            public void onResponse(String response) {
                String des = "";
                int code = -999;
                // If parsing throws after code has been read, code keeps that value and info stays
                // the empty object created here.
                UserInfo info = new UserInfo();
                try {
                    JSONObject obj = new JSONObject(response);
                    code = obj.optInt("code", 1);
                    des = obj.optString("des");
                    info = JSON.parseObject(obj.optString("result"),UserInfo.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if (code > 0) {
                        // Each user gets a separate database named after the user id; LitePal.use
                        // switches the default database before the update or save below, so the
                        // order matters.
                        LitePalDB db = LitePalDB.fromDefault("safe_db" + info.getUserID());
                        LitePal.use(db);
                        // update(1) rewrites the row with id 1 and returns the number of rows
                        // changed; zero means there is no such row yet, so the record is inserted
                        // instead.
                        if (info.update(1) == 0) {
                            info.save();
                        }
                        // 本地保存账号ID
                        mPreferences.edit().putString(AppConfig.KEY_USER_ID, info.getUserID()).commit();
                        // An IsReal of 1 stores the id under the real-user key and any other value
                        // under the fake-user key; the general user-id key is written in both
                        // cases.
                        if (info.getIsReal() == 1) {
                            mPreferences.edit().putString(AppConfig.KEY_REAL_USER_ID, info.getUserID()).commit();
                        } else {
                            mPreferences.edit().putString(AppConfig.KEY_FAKE_USER_ID, info.getUserID()).commit();
                        }
                        // 本地保存Word1和Word2
                        mPreferences.edit().putString(AppConfig.KEY_WORD1, info.getWord1()).commit();
                        mPreferences.edit().putString(AppConfig.KEY_WORD2, info.getWord2()).commit();
                        // 本地保存vip
                        if (mUserVip == 0) {
                            // The server's VIP value is taken only while the local value is 0; a
                            // non-zero local value is kept.
                            mUserVip = info.getUserVip();
                            mPreferences.edit().putInt(AppConfig.KEY_USER_VIP, mUserVip).commit();
                        }
                        Intent it = new Intent(mContext, MainTabhActivity.class);
                        startActivity(it);
                        finish();
                        // Close StartBaseActivity after jump page
                        if (StartBaseActivity.getInstance() != null) {
                            StartBaseActivity.getInstance().finish();
                        }
                    } else if (code == -999) {
                        ToastUtils.show(R.string.network_problem);
                    } else {
                        if (!TextUtils.isEmpty(des))
                            showMessageDialog(des);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    // Bind mobile
    private void bindMobile() {
        long nowTime = new Date().getTime();
        Map<String, String> params = new HashMap<>();
        params.put("timestamp", nowTime + "");
        params.put("userid", mUserId);
        params.put("phone", phoneNum);
        params.put("code", verifyCode);
        // This token signs the timestamp and the user id, not the phone.
        params.put("token", SignUtils.sign(nowTime + "", mUserId));
        HttpUtils.post(mContext, "XMBindMobile.ashx", params, new ResponseCallback() {
            @Override
            public void onResponse(String response) {
                int code = -999;
                try {
                    String des = "";
                    try {
                        JSONObject obj = new JSONObject(response);
                        code = obj.optInt("code", 1);
                        des = obj.optString("des");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (code > 0) {
                        // 本地存储手机号
                        mPreferences.edit().putString("phone_num", phoneNum).apply();
                        // The caller receives the bound number under the same intent_phonenum key
                        // that this screen reads as an extra in onCreate.
                        Intent result = new Intent();
                        result.putExtra("intent_phonenum", phoneNum);
                        // 绑定成功，返回手机号
                        setResult(RESULT_OK, result);
                        finish();
                    } else if (code == -999) {
                        ToastUtils.show(R.string.network_problem);
                    } else {
                        if (!TextUtils.isEmpty(des))
                            showMessageDialog(des);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void showExitConfirm() {
        final AlertDialog.Builder builder = AppUtils.createDialogBuilder(mContext);
        // The positive button uses the submit label and finishes the screen, discarding what was
        // typed; the negative button only closes the dialog.
        builder.setMessage(R.string.exit_phone_binding_confirm).setPositiveButton(R.string.submit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                finish();
            }
        }).setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener() {
           @Override
           public void onClick(DialogInterface dialog, int id) {
               dialog.dismiss();
           }
        });
        builder.create().show();
    }

    /**
     * Shows the server's des text with a single button that only dismisses the dialog.
     */
    private void showMessageDialog(String message) {
        final AlertDialog.Builder builder = AppUtils.createDialogBuilder(mContext);
        builder.setMessage(message).setPositiveButton(R.string.submit,new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        builder.create().show();

    }

    @Override
    public void forPrivacy() {
        // In login-verification mode (intentType 2) the base class's forPrivacy is skipped; every
        // other mode keeps it.
        if (intentType != 2) {
            super.forPrivacy();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first event of a held key is handled here; repeats and other keys go to the
        // base class.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {

            // If both fields are empty after trimming, the screen closes at once; any typed
            // content asks for confirmation first.
            if (phoneInput.getText().toString().trim().equals("") && codeInput.getText().toString().trim().equals(""))
            {
                finish();
            }
            else
            {
                showExitConfirm();
            }
            // The keyboard is hidden in both cases, and returning true marks the back key as
            // handled.
            AppUtils.hideKeyboard(this);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
