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
    private String a = ImmersionBar.class.getName();
    private final Map<FragmentManager, RequestBarManagerFragment> c = new HashMap<>();
    private final Map<androidx.fragment.app.FragmentManager, t> d = new HashMap<>();
    private Handler b;

    private r() {
        b = new Handler(Looper.getMainLooper(), this);
    }

    static r e() {///Lazy-Getter的单例模式
        return b_2.a;
    }

    public ImmersionBar b(Activity activity) {
        a(activity, "activity is null");
        String tag = a + System.identityHashCode(activity);
        if (activity instanceof FragmentActivity) {
            FragmentActivity fragmentActivity = (FragmentActivity) activity;
            androidx.fragment.app.FragmentManager fragmentA = fragmentActivity.getSupportFragmentManager();
            t immersionFragment = f(fragmentA, tag);
            return immersionFragment.n1(activity);
        } else {
            FragmentManager fragmentManagerB = activity.getFragmentManager();
            RequestBarManagerFragment requestFragment = c(fragmentManagerB, tag);///add一个这样的Fragment
            return requestFragment.get(activity);
        }
    }

    private t f(androidx.fragment.app.FragmentManager fragmentManager, String tag) {
        return g(fragmentManager, tag, false);
    }

    private t g(androidx.fragment.app.FragmentManager fragmentManager, String tag, boolean isHidden) {
        t current = (t) fragmentManager.findFragmentByTag(tag);
        if (current == null) {
            current = d.get(fragmentManager);
            if (current == null) {
                if (isHidden) {
                    return null;
                }
                current = new t();
                d.put(fragmentManager, current);
                fragmentManager.beginTransaction().add(current, tag).commitAllowingStateLoss();
                b.obtainMessage(2, fragmentManager).sendToTarget();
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
                c.remove((FragmentManager) message.obj);
                break;
            case 2:
                d.remove((androidx.fragment.app.FragmentManager) message.obj);
                break;
            default:
                handled = false;
                break;
        }
        return handled;
    }

    private static class b_2 {
        private static final r a = new r();
    }

    private RequestBarManagerFragment c(FragmentManager fm, String tag) {
        return d(fm, tag, false);
    }

    /**
     * 1.以tag为key，看能否在FragmentManager中查找到这个Fragment
     * 2.没有就以FragmentManager为key,看能否在集合中查找到到这个Fragment
     * 当2也找不到时，创建这个Fragment
     */
    private RequestBarManagerFragment d(FragmentManager fm, String tag, boolean isHidden) {
        RequestBarManagerFragment current = (RequestBarManagerFragment) fm.findFragmentByTag(tag);
        if (current == null) {
            current = c.get(fm);
            if (current == null) {
                if (isHidden) {
                    return null;
                }
                current = new RequestBarManagerFragment();
                c.put(fm, current);
                fm.beginTransaction().add(current, tag).commitAllowingStateLoss();
                b.obtainMessage(1, fm).sendToTarget();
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
    private static <T> void a(T arg, String message) {
        if (arg == null) {
            throw new NullPointerException(message);
        }
    }
}
