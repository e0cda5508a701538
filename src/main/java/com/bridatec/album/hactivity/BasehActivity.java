/*
 * Base activity that sets the display-cutout mode, opens the pre_calc preference file and caches
 * the user id and VIP level from it. Each setContentView also binds the common toolbar views and
 * applies ImmersionBar status-bar styling, and pause and resume are reported to the analytics
 * agent. It runs the privacy check too: onStart calls forPrivacy once per foreground session,
 * guarded by the static AppConfig.privacyChecked flag, which onStop clears once the app is no
 * longer in the foreground.
 */
package com.bridatec.album.hactivity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.gyf.immersionbar.ImmersionBar;
import com.bridatec.album.R;
import com.bridatec.album.happlication.AppConfig;
import com.bridatec.album.hutil.AppManager;
import com.umeng.analytics.MobclickAgent;

/**
 * 基类Activity
 */

public class BasehActivity extends FragmentActivity {

    /**
     * Shared by every activity. While true, the privacy jump in forPrivacy is skipped.
     */
    public static boolean mIsPausePrivate = false;

    /**
     * Set to this in onCreate; subclasses use it wherever a Context is needed.
     */
    protected Context mContext;
    protected String mUserId;
    protected int mUserVip;
    /**
     * Opened in onCreate, so subclasses can read it only after calling super.onCreate.
     */
    protected SharedPreferences mPreferences;

    /**
     * Built lazily by getStatusBarConfig and reused afterwards.
     */
    private ImmersionBar mImmersionBar;
    private RelativeLayout rl_toolbar_panel;
    /**
     * The toolbar views are filled by setToolBar when setContentView runs; any of them is null if
     * the layout lacks that id.
     */
    protected ImageView toolbar_iv_left;
    protected ImageView toolbar_iv_right;
    protected ImageView toolbar_iv_right1;
    protected TextView toolbar_title;
    protected TextView toolbar_tv_left;
    protected TextView toolbar_tv_right;
    protected TextView toolbar_tv_right1;


    /**
     * 是否启用沉浸式状态栏，默认启用
     *
     * @return 是否需要开启
     */
    protected boolean isStatusBarEnabled() {
        return true;
    }

    /**
     * @return 状态栏文字是否使用深色
     */
    protected boolean isStatusBarDarkFont() {
        return true;
    }

    /**
     * 创建一个状态栏的配置
     */
    protected ImmersionBar createStatusBarConfig() {
        // Status bar config: dark font per isStatusBarDarkFont, navigation bar in toolbar_bg_color.
        // getStatusBarConfig builds it once per activity.
        return
                ImmersionBar
                        .with(this)
                        .statusBarDarkFont(isStatusBarDarkFont())
                        .navigationBarDarkIcon(true)
                        .navigationBarColor(R.color.toolbar_bg_color)
                        .keyboardEnable(false)
                ;
    }

    /**
     * 获取状态栏沉浸的配置对象
     */
    public ImmersionBar getStatusBarConfig() {
        // The config is created only on first use, so createStatusBarConfig runs once per
        // activity.
        if (mImmersionBar == null) {
            mImmersionBar = createStatusBarConfig();
        }
        return mImmersionBar;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 兼容9.0+刘海屏，内容延伸到刘海区域
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }
        mContext = this;
        //得到共享偏好
        mPreferences = getSharedPreferences("pre_calc", Context.MODE_PRIVATE);

        // An empty user id means none is stored; forPrivacy in the privacy subclass then opens no
        // lock screen.
        mUserId = mPreferences.getString(AppConfig.userId, "");
        mUserVip = mPreferences.getInt(AppConfig.userVip, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first key-down of a press, with repeat count 0, finishes; repeats from a held
        // key fall through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)//监听返回键
        {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 友盟平台统计
     */
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The static flag lets the check run once, and it stays set until onStop resets it, so
        // moving between activities inside the app does not call forPrivacy again.
        if (!AppConfig.privacyChecked) {
            AppConfig.privacyChecked = true;
            forPrivacy();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The flag is cleared only when AppManager reports the app as not in the foreground, so
        // coming back to the app runs the check again.
        if (!AppManager.getInstance().isForeground()) {
            AppConfig.privacyChecked = false;
        }
    }

    /**
     * Hook for subclasses; it does nothing here.
     */
    public void forPrivacy() {

    }

    /**
     * {@link android.app.Activity#setContentView(int)}
     */
    @Override
    public void setContentView(int layoutResID) {
        // Toolbar binding runs right after inflation, so toolbar fields stay null until a subclass
        // calls setContentView.
        super.setContentView(layoutResID);
        setToolBar();

    }

    /**
     * 初始化标题栏控件
     */
    protected void setToolBar() {
        // The panel is optional; when it is missing, the title-bar adjustment below is skipped.
        rl_toolbar_panel = findViewById(R.id.rl_toolbar_panel);
        toolbar_iv_left = findViewById(R.id.toolbar_iv_left);
        toolbar_iv_right = findViewById(R.id.toolbar_iv_right);
        toolbar_iv_right1 = findViewById(R.id.toolbar_iv_right1);
        toolbar_title = findViewById(R.id.toolbar_title);
        toolbar_tv_left = findViewById(R.id.toolbar_tv_left);
        toolbar_tv_right = findViewById(R.id.toolbar_tv_right);
        toolbar_tv_right1 = findViewById(R.id.toolbar_tv_right1);
        //判断是否需要沉浸式状态栏
        if (isStatusBarEnabled()) {
            // 初始化沉浸式状态栏
            getStatusBarConfig().init();
            // 标题栏适配状态栏
            if (rl_toolbar_panel != null) {
                ImmersionBar.setTitleBar(this, rl_toolbar_panel);
            }
        }
    }
}
