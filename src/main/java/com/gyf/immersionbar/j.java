package com.gyf.immersionbar;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.res.Configuration;
import android.os.Build;
import android.view.Surface;
import android.view.Window;

import androidx.fragment.app.Fragment;

/**
 * Binds one h instance to screen-state changes. It doubles as the Runnable posted to the decor
 * view, so bar sizes are read only after layout.
 */
class j implements Runnable {
    private h a;
    private n c;
    private int d;
    private d_2 b;

    j(Object o) {
        if (o instanceof Activity) {
            if (a == null) {
                a = new h((Activity) o);
            }
        } else if (o instanceof Fragment) {
            if (a == null) {
                // This subtype check must come before the plain Fragment one, or every such
                // fragment would take the Fragment constructor. An object of any other type leaves
                // a null, which b() returns.
                if (o instanceof androidx.fragment.app.b_2) {
                    a = new h((androidx.fragment.app.b_2) o);
                } else {
                    a = new h((Fragment) o);
                }
            }
        } else if (o instanceof android.app.Fragment) {
            if (a == null) {
                if (o instanceof DialogFragment) {
                    a = new h((DialogFragment) o);
                } else {
                    a = new h((android.app.Fragment) o);
                }
            }
        }
    }

    public h b() {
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
            a.R(configuration);
            a(configuration);
        }
    }

    void e() {
        // Dropping a makes any run() still queued on the decor view do nothing. Dropping b makes
        // the next a(...) call build a fresh d_2.
        b = null;
        if (a != null) {
            a.S();
            a = null;
        }
    }

    void f() {
        if (a != null) {
            a.T();
        }
    }

    /**
     * 记录横竖屏与屏幕旋转方向，并在界面布局完成后回调
     */
    private void a(Configuration configuration) {
        if (a == null || !a.H()) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            c = a.s().O;
            if (c != null) {
                Activity activity = a.q();
                // Created once and reused across rotations; only its flags are rewritten.
                if (b == null) {
                    b = new d_2();
                }
                b.i(configuration.orientation == Configuration.ORIENTATION_PORTRAIT);//竖屏
                int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
                // ROTATION_90 and ROTATION_270 set opposite flags, while 0 and 180 clear both.
                if (rotation == Surface.ROTATION_90) {
                    b.b(true);
                    b.c(false);
                } else if (rotation == Surface.ROTATION_270) {
                    b.b(false);
                    b.c(true);
                } else {
                    b.b(false);
                    b.c(false);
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
        if (a != null && a.q() != null) {
            Activity activity = a.q();
            a_2 barConfig = new a_2(activity);
            b.j(barConfig.i());
            b.d(barConfig.k());
            b.e(barConfig.d());
            b.f(barConfig.f());
            b.a(barConfig.a());
            boolean isNavigationAtBottom = l.k(activity);
            b.h(isNavigationAtBottom);
            // d is read only once, from the first call where navigation is at the bottom. If that
            // read gives 0, it is retried on the next run.
            if (isNavigationAtBottom && d == 0) {
                d = l.d(activity);
                b.g(d);
            }
            c.a(b);
        }
    }
}
