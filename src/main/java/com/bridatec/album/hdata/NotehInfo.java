/*
 * Carries an int RecID and the Strings Content, PostTime and Title through plain getters and
 * setters that store any value unchecked; until set, the Strings are null and RecID is 0.
 */
package com.bridatec.album.hdata;

public class NotehInfo {
    private String Content;
    private String PostTime;
    private int RecID;
    private String Title;

    public String getContent() {
        return this.Content;
    }

    public String getPostTime() {
        return this.PostTime;
    }

    public int getRecID() {
        return this.RecID;
    }

    public String getTitle() {
        return this.Title;
    }

    public void setContent(String content) {
        this.Content = content;
    }

    public void setPostTime(String postTime) {
        this.PostTime = postTime;
    }

    public void setRecID(int recID) {
        this.RecID = recID;
    }

    public void setTitle(String title) {
        this.Title = title;
    }
}
