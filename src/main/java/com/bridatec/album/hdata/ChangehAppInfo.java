/*
 * Plain holder that pairs an activity class name with a display name and a picture resource id; it
 * does not extend LitePalSupport, so it is never stored as a table.
 */
package com.bridatec.album.hdata;

/**
 * 更换图标用的活动信息
 */
public class ChangehAppInfo {
    private String ActivityClassName;
    private String name;
    /**
     * An Android resource id, valid only for the build that generated it.
     */
    private int PicResId;

    public ChangehAppInfo(String ActivityClassName, String name, int PicResId) {
        this.ActivityClassName = ActivityClassName;
        this.name = name;
        this.PicResId = PicResId;
    }

    public String getActivityClassName() {
        return ActivityClassName;
    }

    public String getName() {
        return name;
    }

    public int getPicResId() {
        return PicResId;
    }

    public void setActivityClassName(String activityClassName) {
        ActivityClassName = activityClassName;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPicResId(int picResId) {
        PicResId = picResId;
    }

}
