package com.gyf.immersionbar;

import android.app.Activity;
import android.app.FragmentManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.fragment.app.FragmentActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * 创建了一个与Activity绑定的透明的Fragment，用于管理在这个Activity下状态的变化
 */
class r implements Handler.Callback {
    private String tagPrefix = ImmersionBar.class.getName();
    private final Map<FragmentManager, RequestBarManagerFragment> pendingFragments = new HashMap<>();
    private final Map<androidx.fragment.app.FragmentManager, t> pendingSupportFragments = new HashMap<>();
    private Handler handler;

    private r() {
        handler = new Handler(Looper.getMainLooper(), this);
    }

    static r getInstance() {///Lazy-Getter的单例模式
        return Holder.INSTANCE;
    }

    public ImmersionBar get(Activity activity) {
        checkNotNull(activity, "activity is null");
        String tag = tagPrefix + System.identityHashCode(activity);
        if (activity instanceof FragmentActivity) {
            FragmentActivity fragmentActivity = (FragmentActivity) activity;
            androidx.fragment.app.FragmentManager fragmentManager = fragmentActivity.getSupportFragmentManager();
            t immersionFragment = getSupportFragment(fragmentManager, tag);
            return immersionFragment.get(activity);
        } else {
            FragmentManager fragmentManager = activity.getFragmentManager();
            RequestBarManagerFragment requestFragment = getFragment(fragmentManager, tag);///add一个这样的Fragment
            return requestFragment.get(activity);
        }
    }

    private t getSupportFragment(androidx.fragment.app.FragmentManager fragmentManager, String tag) {
        return getSupportFragment(fragmentManager, tag, false);
    }

    private t getSupportFragment(androidx.fragment.app.FragmentManager fragmentManager, String tag, boolean isHidden) {
        t current = (t) fragmentManager.findFragmentByTag(tag);
        if (current == null) {
            current = pendingSupportFragments.get(fragmentManager);
            if (current == null) {
                if (isHidden) {
                    return null;
                }
                current = new t();
                pendingSupportFragments.put(fragmentManager, current);
                fragmentManager.beginTransaction().add(current, tag).commitAllowingStateLoss();
                handler.obtainMessage(2, fragmentManager).sendToTarget();
            }
        }
        if (isHidden) {
            fragmentManager.beginTransaction().remove(current).commitAllowingStateLoss();
            return null;
        }
        return current;
    }

    @Override
    public boolean handleMessage(Message message) {
        boolean handled = true;
        switch (message.what) {
            case 1:
                pendingFragments.remove((FragmentManager) message.obj);
                break;
            case 2:
                pendingSupportFragments.remove((androidx.fragment.app.FragmentManager) message.obj);
                break;
            default:
                handled = false;
                break;
        }
        return handled;
    }

    private static class Holder {
        private static final r INSTANCE = new r();
    }

    private RequestBarManagerFragment getFragment(FragmentManager fm, String tag) {
        return getFragment(fm, tag, false);
    }

    /**
     * 1.以tag为key，看能否在FragmentManager中查找到这个Fragment
     * 2.没有就以FragmentManager为key,看能否在集合中查找到到这个Fragment
     * 当2也找不到时，创建这个Fragment
     */
    private RequestBarManagerFragment getFragment(FragmentManager fm, String tag, boolean isHidden) {
        RequestBarManagerFragment current = (RequestBarManagerFragment) fm.findFragmentByTag(tag);
        if (current == null) {
            current = pendingFragments.get(fm);
            if (current == null) {
                if (isHidden) {
                    return null;
                }
                current = new RequestBarManagerFragment();
                pendingFragments.put(fm, current);
                fm.beginTransaction().add(current, tag).commitAllowingStateLoss();
                handler.obtainMessage(1, fm).sendToTarget();
            }
        }
        if (isHidden) {//要在手机中删除他吗
            fm.beginTransaction().remove(current).commitAllowingStateLoss();
            return null;
        }
        return current;
    }

    /**
     * 为空要抛异常
     */
    private static <T> void checkNotNull(T arg, String message) {
        if (arg == null) {
            throw new NullPointerException(message);
        }
    }
}
