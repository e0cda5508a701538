/*
 * Relays permission results for SettingHandler: a grant goes with its list and flag to
 * onPermissionsGranted, and a denial goes to PermissionResults.onPermissionResult with this
 * listener, the denied list and the don't-ask-again flag.
 */
package com.bridatec.album.hactivity;

import com.bridatec.album.hutil.PermissionResults;
import com.bridatec.album.hutil.PermissionUtils;

import java.util.List;

public final class SettingListener implements PermissionUtils.PermissionCallback {
    public final SettingHandler owner;

    public SettingListener(SettingHandler owner) {
            super();
            this.owner = owner;
    }

    @Override
    public final void onGranted(List permissions, boolean all) {
            owner.onPermissionsGranted(permissions, all);
    }

    @Override
    public void onDenied(List permissions, boolean doNotAskAgain) {
            PermissionResults.onPermissionResult(this, permissions, doNotAskAgain);
    }
}
