/*
 * Permission callback for MainTabHandler: a grant is forwarded with its list and all-granted flag
 * to onVideoPermissionsGranted, while a denial goes to PermissionResults.onPermissionResult with
 * this listener, the denied list and the don't-ask-again flag.
 */
package com.bridatec.album.hactivity;

import com.bridatec.album.hutil.PermissionResults;
import com.bridatec.album.hutil.PermissionUtils;

import java.util.List;

public final class MainTabResultListener implements PermissionUtils.PermissionCallback {
    public final MainTabHandler owner;

    public MainTabResultListener(MainTabHandler owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void onGranted(List permissions, boolean isAll) {
        owner.onVideoPermissionsGranted(permissions, isAll);
    }

    @Override
    public void onDenied(List permissions, boolean doNotAskAgain) {
        PermissionResults.onPermissionResult(this, permissions, doNotAskAgain);
    }
}
