package com.gyf.immersionbar;

import android.content.res.Configuration;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * 与Activity一一对应的Fragment，当屏幕状态发生变化时进行处理
 */
public final class t extends Fragment {
    /**
     * Created lazily in n1 and released in onDestroy. Every callback checks for null because events
     * can arrive before n1 or after release.
     */
    private j Z;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (Z != null) Z.c(getResources().getConfiguration());
    }

    @Override
    public void onResume() {
        super.onResume();
        if (Z != null) Z.f();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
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
     * Only the first call's argument is used; later calls return the same ImmersionBar.
     */
    public ImmersionBar n1(Object o) {
        if (Z == null) {
            Z = new j(o);
        }
        return Z.b();
    }
}
