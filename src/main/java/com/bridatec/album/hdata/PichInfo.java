/*
 * Holds one file entry: an ID, a LocalPath with the FileName cut from it, a Size, a Duration and a
 * selection flag, all behind plain accessors.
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

    public PichInfo(int id, String localPath, long size, int duration) {
        this.LocalPath = localPath;
        // Takes the text after the last '/', so "/a/b.jpg" gives "b.jpg"; with no '/' lastIndexOf
        // returns -1, the +1 makes it 0 and the whole path is kept. A null path throws here.
        this.FileName = localPath.substring(localPath.lastIndexOf("/") + 1);
        this.ID = id;
        this.Size = size;
        this.Duration = duration;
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

    public void setDuration(int duration) {
        this.Duration = duration;
    }

    public void setFileName(String fileName) {
        this.FileName = fileName;
    }

    public void setID(int id) {
        this.ID = id;
    }

    /**
     * Does not refresh FileName, which keeps whatever the constructor or setFileName last stored.
     */
    public void setLocalPath(String localPath) {
        this.LocalPath = localPath;
    }

    public void setSelect(boolean select) {
        this.isSelect = select;
    }

    public void setSize(long size) {
        this.Size = size;
    }
}
