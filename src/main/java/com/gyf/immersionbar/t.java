package com.gyf.immersionbar;

import android.content.res.Configuration;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * 与Activity一一对应的Fragment，当屏幕状态发生变化时进行处理
 */
public final class t extends Fragment {
    /**
     * Created lazily in get and released in onDestroy. Every callback checks for null because events
     * can arrive before get or after release.
     */
    private j delegate;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (delegate != null) delegate.onActivityCreated(getResources().getConfiguration());
    }

    @Override
    public void onResume() {
        super.onResume();
        if (delegate != null) delegate.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (delegate != null) {
            delegate.onDestroy();
            delegate = null;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (delegate != null) delegate.onConfigurationChanged(newConfig);
    }

    /**
     * Only the first call's argument is used; later calls return the same ImmersionBar.
     */
    public ImmersionBar get(Object o) {
        if (delegate == null) {
            delegate = new j(o);
        }
        return delegate.get();
    }
}
