package com.bridatec.album.hactivity;

/**
 * The calculator disguise of the lock screen (lock type 1).
 */
public class CalchActivity extends BasehActivityForPrivacy {
}
