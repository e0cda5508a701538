package com.bridatec.album.hactivity;

import java.util.List;

/**
 * What SettingListener hands a granted permission request to.
 */
public interface SettingHandler {
    void onPermissionsGranted(List permissions, boolean all);
}
