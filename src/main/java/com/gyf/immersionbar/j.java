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
    private ImmersionBar a;
    private OnBarListener c;
    private int d;
    private BarProperties b;

    j(Object o) {
        if (o instanceof Activity) {
            if (a == null) {
                a = new ImmersionBar((Activity) o);
            }
        } else if (o instanceof Fragment) {
            if (a == null) {
                // This subtype check must come before the plain Fragment one, or every such
                // fragment would take the Fragment constructor. An object of any other type leaves
                // a null, which b() returns.
                if (o instanceof androidx.fragment.app.DialogFragment) {
                    a = new ImmersionBar((androidx.fragment.app.DialogFragment) o);
                } else {
                    a = new ImmersionBar((Fragment) o);
                }
            }
        } else if (o instanceof android.app.Fragment) {
            if (a == null) {
                if (o instanceof DialogFragment) {
                    a = new ImmersionBar((DialogFragment) o);
                } else {
                    a = new ImmersionBar((android.app.Fragment) o);
                }
            }
        }
    }

    public ImmersionBar b() {
        return a;
    }

    void c(Configuration configuration) {
        a(configuration);
    }

    /**
     * Unlike c, this first passes the new configuration to a, then records orientation and
     * rotation.
     */
    void d(Configuration configuration) {
        if (a != null) {
            a.onConfigurationChanged(configuration);
            a(configuration);
        }
    }

    void e() {
        // Dropping a makes any run() still queued on the decor view do nothing. Dropping b makes
        // the next a(...) call build a fresh BarProperties.
        b = null;
        if (a != null) {
            a.onDestroy();
            a = null;
        }
    }

    void f() {
        if (a != null) {
            a.onResume();
        }
    }

    /**
     * 记录横竖屏与屏幕旋转方向，并在界面布局完成后回调
     */
    private void a(Configuration configuration) {
        if (a == null || !a.initialized()) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            c = a.getBarParams().onBarListener;
            if (c != null) {
                Activity activity = a.getActivity();
                // Created once and reused across rotations; only its flags are rewritten.
                if (b == null) {
                    b = new BarProperties();
                }
                b.setPortrait(configuration.orientation == Configuration.ORIENTATION_PORTRAIT);//竖屏
                int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
                // ROTATION_90 and ROTATION_270 set opposite flags, while 0 and 180 clear both.
                if (rotation == Surface.ROTATION_90) {
                    b.setLandscapeLeft(true);
                    b.setLandscapeRight(false);
                } else if (rotation == Surface.ROTATION_270) {
                    b.setLandscapeLeft(false);
                    b.setLandscapeRight(true);
                } else {
                    b.setLandscapeLeft(false);
                    b.setLandscapeRight(false);
                }
                Window window = activity.getWindow();
                // Posting delays run() until the decor view has been laid out.
                window.getDecorView().post(this);
            }
        }
    }

    @Override
    public void run() {
        // a can be nulled by e() between the post and this call.
        if (a != null && a.getActivity() != null) {
            Activity activity = a.getActivity();
            BarConfig barConfig = new BarConfig(activity);
            b.setStatusBarHeight(barConfig.getStatusBarHeight());
            b.setNavigationBar(barConfig.hasNavigationBar());
            b.setNavigationBarHeight(barConfig.getNavigationBarHeight());
            b.setNavigationBarWidth(barConfig.getNavigationBarWidth());
            b.setActionBarHeight(barConfig.getActionBarHeight());
            boolean isNavigationAtBottom = NotchUtils.hasNotchScreen(activity);
            b.setNotchScreen(isNavigationAtBottom);
            // d is read only once, from the first call where navigation is at the bottom. If that
            // read gives 0, it is retried on the next run.
            if (isNavigationAtBottom && d == 0) {
                d = NotchUtils.getNotchHeight(activity);
                b.setNotchHeight(d);
            }
            c.onBarChange(b);
        }
    }
}
