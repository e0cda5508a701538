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
    private String a = h.class.getName();
    private final Map<FragmentManager, q> c = new HashMap<>();
    private final Map<androidx.fragment.app.g, t> d = new HashMap<>();
    private Handler b;

    private r() {
        b = new Handler(Looper.getMainLooper(), this);
    }

    static r e() {///Lazy-Getter的单例模式
        return b_2.a;
    }

    public h b(Activity activity) {
        a(activity, "activity is null");
        String tag = a + System.identityHashCode(activity);
        if (activity instanceof FragmentActivity) {
            FragmentActivity fragmentActivity = (FragmentActivity) activity;
            androidx.fragment.app.g fragmentA = fragmentActivity.getSupportFragmentManager();
            t immersionFragment = f(fragmentA, tag);
            return immersionFragment.n1(activity);
        } else {
            FragmentManager fragmentManagerB = activity.getFragmentManager();
            q requestFragment = c(fragmentManagerB, tag);///add一个这样的Fragment
            return requestFragment.a(activity);
        }
    }

    private t f(androidx.fragment.app.g fragmentManager, String tag) {
        return g(fragmentManager, tag, false);
    }

    private t g(androidx.fragment.app.g fragmentManager, String tag, boolean isHidden) {
        t current = (t) fragmentManager.d(tag);
        if (current == null) {
            current = d.get(fragmentManager);
            if (current == null) {
                if (isHidden) {
                    return null;
                }
                current = new t();
                d.put(fragmentManager, current);
                fragmentManager.a().c(current, tag).g();
                b.obtainMessage(2, fragmentManager).sendToTarget();
            }
        }
        if (isHidden) {
            fragmentManager.a().l(current).g();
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
                d.remove((androidx.fragment.app.g) message.obj);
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

    private q c(FragmentManager fm, String tag) {
        return d(fm, tag, false);
    }

    /**
     * 1.以tag为key，看能否在FragmentManager中查找到这个Fragment
     * 2.没有就以FragmentManager为key,看能否在集合中查找到到这个Fragment
     * 当2也找不到时，创建这个Fragment
     */
    private q d(FragmentManager fm, String tag, boolean isHidden) {
        q current = (q) fm.findFragmentByTag(tag);
        if (current == null) {
            current = c.get(fm);
            if (current == null) {
                if (isHidden) {
                    return null;
                }
                current = new q();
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
