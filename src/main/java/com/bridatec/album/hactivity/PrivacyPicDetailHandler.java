package com.bridatec.album.hactivity;

import java.util.List;

/**
 * Takes the storage permission result in PrivacyhPicDetailActivity (add files).
 */
public interface PrivacyPicDetailHandler {
    void onPermissionsGranted(List<String> permissions, boolean all);
}
