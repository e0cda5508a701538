/*
 * Offers a static hook for a callback, the denied permissions and the no-ask-again flag.
 */
package com.bridatec.album.hutil;

import java.util.List;

public final class PermissionResults {

    public static void onPermissionResult(PermissionUtils.PermissionCallback callback, List deniedPermissions, boolean doNotAskAgain) {
    }

}
