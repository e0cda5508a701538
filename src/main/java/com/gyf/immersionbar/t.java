package com.gyf.immersionbar;

import android.content.res.Configuration;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * 与Activity一一对应的Fragment，当屏幕状态发生变化时进行处理
 */
public final class t extends Fragment {
    /**
     * Created lazily in n1 and released in c0. Every callback checks for null because events can
     * arrive before n1 or after release.
     */
    private j Z;

    @Override
    public void R(Bundle savedInstanceState) {
        super.R(savedInstanceState);
        if (Z != null) Z.c(y().getConfiguration());
    }

    @Override
    public void s0() {
        super.s0();
        if (Z != null) Z.f();
    }

    @Override
    public void c0() {
        super.c0();
        if (Z != null) {
            Z.e();
            Z = null;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (Z != null) Z.d(newConfig);
    }

    /**
     * Only the first call's argument is used; later calls return the same h.
     */
    public h n1(Object o) {
        if (Z == null) {
            Z = new j(o);
        }
        return Z.b();
    }
}
