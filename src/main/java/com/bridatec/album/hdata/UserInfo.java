/*
 * Keeps one user's account values as a LitePal model. Because it extends LitePalSupport, its
 * non-ignored fields map to database columns and can be saved and queried through LitePal. The
 * three token fields are marked ignore, so they live only in memory and read null on any instance
 * loaded from the database. Both UpToken setters pass their argument through
 * SignUtils.removeSegment before storing it.
 */
package com.bridatec.album.hdata;

import com.bridatec.album.hutil.SignUtils;

import org.litepal.annotation.Column;
import org.litepal.crud.LitePalSupport;

public class UserInfo extends LitePalSupport {
    private long Available;
    /**
     * Excluded from the table by ignore = true, so it must be set again after every load.
     */
    @Column(ignore = true)
    private String AvailableToken;
    private int ID;
    private int IsExpired;
    private int IsReal;
    @Column(ignore = true)
    private String UpTokenPic;
    @Column(ignore = true)
    private String UpTokenVideo;
    private String UserID;
    private int UserVip;
    private String Word1;
    private String Word2;

    public long getAvailable() {
        return this.Available;
    }

    public String getAvailableToken() {
        return this.AvailableToken;
    }

    public int getID() {
        return this.ID;
    }

    public int getIsExpired() {
        return this.IsExpired;
    }

    public int getIsReal() {
        return this.IsReal;
    }

    public String getUpTokenPic() {
        return this.UpTokenPic;
    }

    public String getUpTokenVideo() {
        return this.UpTokenVideo;
    }

    public String getUserID() {
        return this.UserID;
    }

    public int getUserVip() {
        return this.UserVip;
    }

    public String getWord1() {
        return this.Word1;
    }

    public String getWord2() {
        return this.Word2;
    }

    public void setAvailable(long j) {
        this.Available = j;
    }

    public void setAvailableToken(String str) {
        this.AvailableToken = str;
    }

    public void setID(int i) {
        this.ID = i;
    }

    public void setIsExpired(int i) {
        this.IsExpired = i;
    }

    public void setIsReal(int i) {
        this.IsReal = i;
    }

    public void setUpTokenPic(String str) {
        // Stores the result of SignUtils.removeSegment rather than the argument itself, so
        // getUpTokenPic may differ from what was passed in. setUpTokenVideo works the same way.
        this.UpTokenPic = SignUtils.removeSegment(str);
    }

    public void setUpTokenVideo(String str) {
        this.UpTokenVideo = SignUtils.removeSegment(str);
    }

    public void setUserID(String str) {
        this.UserID = str;
    }

    public void setUserVip(int i) {
        this.UserVip = i;
    }

    public void setWord1(String str) {
        this.Word1 = str;
    }

    public void setWord2(String str) {
        this.Word2 = str;
    }
}
