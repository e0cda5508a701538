/*
 * Runs the launch screen. onCreate reads the agreement flag, checks the app signature and finishes
 * at once on a mismatch. On a match it publishes itself through a static instance, reads the
 * stored password, binds the buttons and agreement links, and calls OpenUdidHelper.init. Two
 * buttons open the disk screen and the phone-number screen. The agreement text appears inline and
 * in showAgreementDialog, each with two ClickableSpan links placed at fixed offsets from the end
 * of the string. Accepting the dialog persists "key_is_agreement" and starts the Umeng SDK.
 * Declining finishes the activity.
 */
package com.bridatec.album.hactivity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bridatec.album.R;
import com.bridatec.album.happlication.AppConfig;
import com.bridatec.album.hutil.AppUtils;
import com.bridatec.album.hutil.SignatureVerifier;
import com.bridatec.album.openudid.OpenUdidHelper;
import com.umeng.commonsdk.UMConfigure;

public class StartBaseActivity extends BasehActivity
{


    /**
     * Loaded from AppConfig.localPwd in onCreate and left protected so subclasses can read it. It
     * is an empty string when nothing is stored.
     */
    protected String localPwd;
    private TextView phoneButton;
    private TextView diskButton;
    private TextView agreementText;
    /**
     * Mirrors the "key_is_agreement" preference. It is read in onCreate before the signature check
     * and set to true when the dialog is accepted.
     */
    protected boolean agreed;
    /**
     * Set only after the signature check passes and cleared in onDestroy, so getInstance returns
     * null before that point, after a failed check and after destruction.
     */
    private static StartBaseActivity instance;


    private void findhById()
    {
        phoneButton = findViewById(R.id.start_to_phone_num);
        diskButton = findViewById(R.id.start_to_disk);

        agreementText = findViewById(R.id.start_agreement);

        SpannableStringBuilder textBuilder = new SpannableStringBuilder();

        textBuilder.append(getResources().getString(R.string.start_agreement_text));

        // Both spans open WebViewhActivity with a page address. updateDrawState drops the
        // underline and draws the text fake-bold in link_color.
        ClickableSpan spanPrivacy = new ClickableSpan()
        {
            @Override
            public void onClick(View widget)
            {
                Intent intent = new Intent(mContext, WebViewhActivity.class);
                intent.putExtra("intent_url", "http://docs.example/rule_ys.html");
                startActivity(intent);
            }

            @Override

            public void updateDrawState(TextPaint ds)
            {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.setFakeBoldText(true);
                ds.setColor(mContext.getResources().getColor(R.color.link_color));

            }
        };

        ClickableSpan spanUser = new ClickableSpan()
        {
            @Override
            public void onClick(View widget)
            {
                Intent intent = new Intent(mContext, WebViewhActivity.class);
                intent.putExtra("intent_url", "http://docs.example/rule_yh.html");
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds)
            {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.setFakeBoldText(true);
                ds.setColor(mContext.getResources().getColor(R.color.link_color));
            }
        };

        // The link titles sit at fixed offsets from the end of the text
        textBuilder.setSpan(spanPrivacy, textBuilder.length() - 6, textBuilder.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Offsets count back from the end of the text. For a 40-character string, the privacy link
        // covers 34 to 40 and this user link covers 27 to 33. The string must be at least 13
        // characters long, or setSpan throws.
        textBuilder.setSpan(spanUser, textBuilder.length() - 7 - 6, textBuilder.length() - 7,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Without LinkMovementMethod the TextView ignores taps on ClickableSpan ranges.
        agreementText.setMovementMethod(LinkMovementMethod.getInstance());

        agreementText.setText(textBuilder);
    }


    public static StartBaseActivity getInstance()
    {
        return instance;
    }

    private void onClickListener()
    {
        diskButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent intent = new Intent(mContext, CipherhDiskActivity.class);
                intent.putExtra("intent_type", 0);

                startActivity(intent);

            }
        });


        phoneButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent intent = new Intent(mContext, PhoneNumhActivity.class);
                intent.putExtra("intent_type", 2);
                startActivity(intent);

            }
        });
    }


    /**
     * Keeps the base status-bar setup and adds the start screen's bar color and dark
     * navigation-bar icons.
     */
    @Override
    protected com.gyf.immersionbar.ImmersionBar createStatusBarConfig()
    {
        return super.createStatusBarConfig()
                .barColor(R.color.start_status_bar)
                .navigationBarDarkIcon(true);
    }

    protected void initUmeng()
    {

            UMConfigure.init(mContext,UMConfigure.DEVICE_TYPE_PHONE,"");

    }

    /**
     * The dialog cannot be cancelled, so only the two buttons close it.
     */
    protected void showAgreementDialog()
    {
        AlertDialog.Builder builder = AppUtils.createDialogBuilder(mContext);

        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_agreement,null);

        builder.setView(view);

        builder.setCancelable(false);

        Dialog dialog = builder.create();


        TextView sureBtn = view.findViewById(R.id.start_dialog_sure);
        TextView cancelBtn = view.findViewById(R.id.start_dialog_cancel);

        TextView msgText = view.findViewById(R.id.start_dialog_message);

        SpannableStringBuilder textBuilder = new SpannableStringBuilder();

        textBuilder.append(getResources().getString(R.string.agreement_dialog_message));

        ClickableSpan spanPrivacy = new ClickableSpan()
        {
            @Override
            public void onClick(View widget)
            {
                Intent intent = new Intent(mContext, WebViewhActivity.class);
                intent.putExtra("intent_url", "http://docs.example/rule_ys.html");

                startActivity(intent);
            }

            @Override

            public void updateDrawState(TextPaint ds)
            {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.setFakeBoldText(true);
                ds.setColor(mContext.getResources().getColor(R.color.link_color));

            }
        };

        ClickableSpan spanUser = new ClickableSpan()
        {
            @Override
            public void onClick(View widget)
            {
                Intent intent = new Intent(mContext, WebViewhActivity.class);
                intent.putExtra("intent_url", "http://docs.example/rule_yh.html");
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds)
            {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.setFakeBoldText(true);
                ds.setColor(mContext.getResources().getColor(R.color.link_color));
            }
        };

        // Here the offsets sit further from the end. For a 100-character message, the privacy link
        // covers 74 to 80 and the user link covers 67 to 73. The message must be at least 33
        // characters long, or setSpan throws.
        textBuilder.setSpan(spanPrivacy, textBuilder.length() - 26, textBuilder.length() - 20,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        textBuilder.setSpan(spanUser, textBuilder.length() - 7 - 26, textBuilder.length() - 7 - 20,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        msgText.setMovementMethod(LinkMovementMethod.getInstance());

        msgText.setText(textBuilder);


        sureBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The acceptance is written with commit before the SDK starts, so it persists even
                // if startup fails afterward.
                agreed = true;
                mPreferences.edit().putBoolean("key_is_agreement", agreed).commit();
                dialog.dismiss();
                initUmeng();
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Declining closes the screen itself, and the agreement stays unrecorded.
                dialog.dismiss();
                finish();
            }
        });

        dialog.show();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);


        agreed = mPreferences.getBoolean("key_is_agreement", false);


        // This check runs before instance is set and before any view is bound. On failure the
        // activity finishes and returns, with its listeners, links and OpenUdidHelper never set
        // up.
        if (!SignatureVerifier.verifySignature(this, getPackageName()))
        {
            finish();
            return;
        }

        instance = this;
        localPwd = mPreferences.getString(AppConfig.localPwd, "");


        findhById();
        onClickListener();

        OpenUdidHelper.init(mContext);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        instance = null;
    }




}
