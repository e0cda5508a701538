package com.gyf.immersionbar;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.res.Configuration;
import android.os.Build;
import android.view.Surface;
import android.view.Window;

import androidx.fragment.app.Fragment;

/**
 * Binds one ImmersionBar instance to screen-state changes. It doubles as the Runnable posted to the
 * decor view, so bar sizes are read only after layout.
 */
class j implements Runnable {
    private ImmersionBar immersionBar;
    private OnBarListener onBarListener;
    private int notchHeight;
    private BarProperties barProperties;

    j(Object o) {
        if (o instanceof Activity) {
            if (immersionBar == null) {
                immersionBar = new ImmersionBar((Activity) o);
            }
        } else if (o instanceof Fragment) {
            if (immersionBar == null) {
                // This subtype check must come before the plain Fragment one, or every such
                // fragment would take the Fragment constructor. An object of any other type leaves
                // immersionBar null, which get() returns.
                if (o instanceof androidx.fragment.app.DialogFragment) {
                    immersionBar = new ImmersionBar((androidx.fragment.app.DialogFragment) o);
                } else {
                    immersionBar = new ImmersionBar((Fragment) o);
                }
            }
        } else if (o instanceof android.app.Fragment) {
            if (immersionBar == null) {
                if (o instanceof DialogFragment) {
                    immersionBar = new ImmersionBar((DialogFragment) o);
                } else {
                    immersionBar = new ImmersionBar((android.app.Fragment) o);
                }
            }
        }
    }

    public ImmersionBar get() {
        return immersionBar;
    }

    void onActivityCreated(Configuration configuration) {
        barChanged(configuration);
    }

    /**
     * Unlike onActivityCreated, this first passes the new configuration to immersionBar, then
     * records orientation and rotation.
     */
    void onConfigurationChanged(Configuration configuration) {
        if (immersionBar != null) {
            immersionBar.onConfigurationChanged(configuration);
            barChanged(configuration);
        }
    }

    void onDestroy() {
        // Dropping immersionBar makes any run() still queued on the decor view do nothing.
        // Dropping barProperties makes the next barChanged(...) call build a fresh BarProperties.
        barProperties = null;
        if (immersionBar != null) {
            immersionBar.onDestroy();
            immersionBar = null;
        }
    }

    void onResume() {
        if (immersionBar != null) {
            immersionBar.onResume();
        }
    }

    /**
     * 记录横竖屏与屏幕旋转方向，并在界面布局完成后回调
     */
    private void barChanged(Configuration configuration) {
        if (immersionBar == null || !immersionBar.initialized()) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            onBarListener = immersionBar.getBarParams().onBarListener;
            if (onBarListener != null) {
                Activity activity = immersionBar.getActivity();
                // Created once and reused across rotations; only its flags are rewritten.
                if (barProperties == null) {
                    barProperties = new BarProperties();
                }
                barProperties.setPortrait(configuration.orientation == Configuration.ORIENTATION_PORTRAIT);//竖屏
                int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
                // ROTATION_90 and ROTATION_270 set opposite flags, while 0 and 180 clear both.
                if (rotation == Surface.ROTATION_90) {
                    barProperties.setLandscapeLeft(true);
                    barProperties.setLandscapeRight(false);
                } else if (rotation == Surface.ROTATION_270) {
                    barProperties.setLandscapeLeft(false);
                    barProperties.setLandscapeRight(true);
                } else {
                    barProperties.setLandscapeLeft(false);
                    barProperties.setLandscapeRight(false);
                }
                Window window = activity.getWindow();
                // Posting delays run() until the decor view has been laid out.
                window.getDecorView().post(this);
            }
        }
    }

    @Override
    public void run() {
        // immersionBar can be nulled by onDestroy() between the post and this call.
        if (immersionBar != null && immersionBar.getActivity() != null) {
            Activity activity = immersionBar.getActivity();
            BarConfig barConfig = new BarConfig(activity);
            barProperties.setStatusBarHeight(barConfig.getStatusBarHeight());
            barProperties.setNavigationBar(barConfig.hasNavigationBar());
            barProperties.setNavigationBarHeight(barConfig.getNavigationBarHeight());
            barProperties.setNavigationBarWidth(barConfig.getNavigationBarWidth());
            barProperties.setActionBarHeight(barConfig.getActionBarHeight());
            boolean isNotchScreen = NotchUtils.hasNotchScreen(activity);
            barProperties.setNotchScreen(isNotchScreen);
            // notchHeight is read only once, from the first call on a notch screen. If that read
            // gives 0, it is retried on the next run.
            if (isNotchScreen && notchHeight == 0) {
                notchHeight = NotchUtils.getNotchHeight(activity);
                barProperties.setNotchHeight(notchHeight);
            }
            onBarListener.onBarChange(barProperties);
        }
    }
}
