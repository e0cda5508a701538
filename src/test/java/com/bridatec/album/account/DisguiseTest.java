/*
 * Checks the launcher-disguise screen. Picking a list entry and confirming enables only that
 * launcher alias, disables the other aliases and the disk entry, and stores the chosen class name
 * and a lock type. The aliases share ALIAS as a prefix: the first has no suffix and the rest are
 * numbered 1 to 5, which is how the loop builds their names.
 */
package com.bridatec.album.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.widget.ListView;

import com.bridatec.album.R;
import com.bridatec.album.TestHost;
import com.bridatec.album.happlication.AppConfig;
import com.bridatec.album.hactivity.ChangehAppnameActivity;

import org.junit.Test;

public class DisguiseTest extends AccountTestBase {
    private static final String ALIAS = "com.bridatec.album.activity.LuncherActivity";

    /**
     * Gives the enabled setting the package manager holds for one of this app's components; a
     * component never changed reports COMPONENT_ENABLED_STATE_DEFAULT, so each checked state must
     * have been set explicitly.
     */
    private static int state(String cls) {
        return TestHost.app().getPackageManager().getComponentEnabledSetting(new ComponentName(TestHost.app(), cls));
    }

    private static void pick(ChangehAppnameActivity act, int index) {
        ListView list = act.findViewById(R.id.app_list);
        // performItemClick with a null view drives the list's item listener, with both position
        // and id set to index.
        list.performItemClick(null, index, index);
    }

    @Test
    public void thePickedAliasAloneIsEnabledAndTheLockTypeFollows() {
        prefs.edit().putString("launcher_classname", ALIAS).commit();
        ChangehAppnameActivity act = TestHost.launch(ChangehAppnameActivity.class);
        pick(act, 0);
        // Entry 0 is the launcher already stored, so picking it leaves the confirm button
        // disabled; confirming needs a different entry.
        assertFalse(act.findViewById(R.id.toolbar_tv_right).isEnabled());
        pick(act, 3);
        click(act, R.id.toolbar_tv_right);
        assertEquals(ALIAS + "3", prefs.getString("launcher_classname", ""));
        // Entry 3 stores lock type 1, while entry 0 in the next test stores 0.
        assertEquals(1, prefs.getInt(AppConfig.lockTypeKey, -1));
        // Checks all six aliases: index 3 alone must be enabled and the rest disabled.
        for (int i = 0; i < 6; i++) {
            int expected = i == 3 ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
            assertEquals(expected, state(ALIAS + (i == 0 ? "" : i)));
        }
        // The disk entry is disabled as well, leaving the picked alias as the only enabled entry
        // among those checked.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state("com.bridatec.album.hactivity.StartForhDiskActivity"));
        // After the switch a dialog is shown, and its positive button finishes the screen.
        assertTrue(dialog().isShowing());
        answer(android.content.DialogInterface.BUTTON_POSITIVE);
        assertTrue(act.isFinishing());
    }

    @Test
    public void theDiskEntryGivesTheDiskLock() {
        // Starts from alias 2 with lock type 1, so the switch to entry 0 shows both values
        // changing.
        prefs.edit().putString("launcher_classname", ALIAS + "2").putInt(AppConfig.lockTypeKey, 1).commit();
        ChangehAppnameActivity act = TestHost.launch(ChangehAppnameActivity.class);
        pick(act, 0);
        click(act, R.id.toolbar_tv_right);
        assertEquals(0, prefs.getInt(AppConfig.lockTypeKey, -1));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, state(ALIAS));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state(ALIAS + "2"));
    }
}
