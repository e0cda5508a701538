/*
 * Relays permission results for PrivacyFolderHandler: a grant goes, with the list and all-granted
 * flag, to the handler's onPermissionsGranted, and a denial goes to
 * PermissionResults.onPermissionResult together with this listener, the denied list and the
 * don't-ask-again flag.
 */
package com.bridatec.album.hactivity;

import com.bridatec.album.hutil.PermissionResults;
import com.bridatec.album.hutil.PermissionUtils;

import java.util.List;

public final class PrivacyFolderListener implements PermissionUtils.PermissionCallback {

    public final PrivacyFolderHandler owner;

    public PrivacyFolderListener(PrivacyFolderHandler owner) {
            super();
            this.owner = owner;
        }

    @Override
    public final void onGranted(List<String> permissions, boolean isAll) {
        owner.onPermissionsGranted(permissions, isAll);
    }

    @Override
    public void onDenied(List<String> permissions, boolean doNotAskAgain) {
        PermissionResults.onPermissionResult(this, permissions, doNotAskAgain);
    }
}
