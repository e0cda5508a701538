package com.bridatec.album.hactivity;

import java.util.List;

/**
 * Takes the storage permission result in PrivacyhFolderActivity (cover change).
 */
public interface PrivacyFolderHandler {
    void onPermissionsGranted(List<String> permissions, boolean all);
}
