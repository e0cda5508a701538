/*
 * Robolectric shadows for the tab classes, registered through @Config. Tabs reads the TabHost from
 * the activity's own field and gets the current activity from the local activity manager. Host and
 * Spec carry no implementations. Children stands in for LocalActivityManager: TabHost's switch to
 * a tab calls startActivity, which builds each tab's activity once, keeps it by tab id, and hands
 * the resumed state to it. The host's dispatch calls then pause, stop, restart or destroy the
 * children in step with the host.
 */
package com.bridatec.album;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.view.Window;
import android.widget.TabHost;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowTabActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Tabs as a device hosts them (RunApp and the vault tests name these shadows). Robolectric's own
 * TabActivity and TabHost shadows only record tabs and start no content, so these let the real
 * TabHost run; its tabs' activities are started with Robolectric's controllers instead of the
 * platform's embedded-activity path, their windows shown inside the tab content.
 */
public final class HostTabs {
    private HostTabs() {
    }

    @Implements(TabActivity.class)
    public static class Tabs extends ShadowTabActivity {
        @RealObject
        private TabActivity tabActivity;

        @Implementation
        protected TabHost getTabHost() {
            // Reads TabActivity's private mTabHost field by reflection and returns it as is.
            return ReflectionHelpers.getField(tabActivity, "mTabHost");
        }

        @Implementation
        protected Activity getCurrentActivity() {
            return tabActivity.getLocalActivityManager().getCurrentActivity();
        }
    }

    @Implements(TabHost.class)
    public static class Host extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class Spec {
    }

    /** One tab activity resumed at a time (single mode), following the host's lifecycle. */
    @Implements(LocalActivityManager.class)
    public static class Children {
        /**
         * Controllers of the tab activities built so far, keyed by tab id. Each is built once and
         * reused whenever its tab is shown again.
         */
        private final Map<String, ActivityController<? extends Activity>> started = new HashMap<>();
        /**
         * Ids of children stopped by dispatchStop and not yet restarted; resume restarts only
         * these.
         */
        private final Set<String> stopped = new HashSet<>();
        private String current;
        /**
         * Whether the host is resumed. Children are resumed only while this is true, so a tab
         * chosen before the host resumes waits for dispatchResume.
         */
        private boolean resumed;

        @Implementation
        protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
            ActivityController<? extends Activity> child = started.get(id);
            if (child == null) {
                // A new child goes through create, start and postCreate but is not resumed here.
                // For example, the first tab shown during the host's onCreate is resumed only when
                // dispatchResume runs.
                child = Robolectric.buildActivity(TestHost.activityClass(intent.getComponent()), intent)
                        .create().start().postCreate(null);
                started.put(id, child);
            }
            // Showing the current tab again changes nothing. Switching tabs pauses the old child
            // only if it is resumed.
            if (!id.equals(current)) {
                if (current != null && resumed) {
                    started.get(current).pause();
                }
                current = id;
                if (resumed) {
                    resume(id);
                }
            }
            // TabHost puts this window's decor view into the tab content.
            return child.get().getWindow();
        }

        private void resume(String id) {
            // remove returns true only for a stopped child, so restart comes before resume only
            // after a stop.
            if (stopped.remove(id)) {
                started.get(id).restart();
            }
            started.get(id).resume().postResume();
        }

        @Implementation
        protected Activity getActivity(String id) {
            ActivityController<? extends Activity> child = started.get(id);
            return child == null ? null : child.get();
        }

        @Implementation
        protected Activity getCurrentActivity() {
            return current == null ? null : getActivity(current);
        }

        @Implementation
        protected String getCurrentId() {
            return current;
        }

        @Implementation
        protected void dispatchResume() {
            resumed = true;
            if (current != null) {
                resume(current);
            }
        }

        @Implementation
        protected void dispatchPause(boolean finishing) {
            // Only the current child is paused, because it is the only one resume is ever called
            // for.
            if (current != null && resumed) {
                started.get(current).pause();
            }
            resumed = false;
        }

        @Implementation
        protected void dispatchStop() {
            for (Map.Entry<String, ActivityController<? extends Activity>> e : started.entrySet()) {
                // add is false for a child that is still stopped, so each child is stopped at most
                // once between restarts.
                if (stopped.add(e.getKey())) {
                    e.getValue().stop();
                }
            }
        }

        @Implementation
        protected void dispatchDestroy(boolean finishing) {
            for (ActivityController<? extends Activity> child : started.values()) {
                child.destroy();
            }
            // After clearing, getActivity and getCurrentActivity return null for every id.
            started.clear();
        }
    }
}
