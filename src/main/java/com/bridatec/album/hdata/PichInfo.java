/*
 * Describes one local media item by path, file name, id, size and duration, plus a selection flag
 * that only setSelect changes. The four-argument constructor derives the file name from the path,
 * and the no-argument one leaves every field at its default.
 */
package com.bridatec.album.hdata;

public class PichInfo {
    private int Duration;
    private String FileName;
    private int ID;
    private boolean isSelect;
    private String LocalPath;
    private long Size;

    public PichInfo() {
    }

    public PichInfo(int i, String str, long j, int i2) {
        this.LocalPath = str;
        // Takes the text after the last slash, so "/a/b/c.jpg" gives "c.jpg". With no slash,
        // lastIndexOf returns -1 and index 0 keeps the whole string. A null path throws
        // NullPointerException here.
        this.FileName = str.substring(str.lastIndexOf("/") + 1);
        this.ID = i;
        this.Size = j;
        this.Duration = i2;
    }

    public int getDuration() {
        return this.Duration;
    }

    public String getFileName() {
        return this.FileName;
    }

    public int getID() {
        return this.ID;
    }

    public String getLocalPath() {
        return this.LocalPath;
    }

    public long getSize() {
        return this.Size;
    }

    public boolean isSelect() {
        return this.isSelect;
    }

    public void setDuration(int i) {
        this.Duration = i;
    }

    public void setFileName(String str) {
        this.FileName = str;
    }

    public void setID(int i) {
        this.ID = i;
    }

    /**
     * Changing LocalPath later does not update FileName, so the two can differ unless setFileName
     * is also called.
     */
    public void setLocalPath(String str) {
        this.LocalPath = str;
    }

    public void setSelect(boolean z) {
        this.isSelect = z;
    }

    public void setSize(long j) {
        this.Size = j;
    }
}
