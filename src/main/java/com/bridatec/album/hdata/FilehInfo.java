/*
 * LitePal row for one stored file, linked to a folder by FolderID and carrying names, type, size
 * and download paths. FileNameNew and PicNew are transformed on the way in: each setter passes the
 * value through EncodeUtils.encode and then AppUtils.toStoredValue, while the getters return the
 * stored form as is, so a value read back is not the value that was set. isSelect is left out of
 * the table and only tracks selection in memory.
 */
package com.bridatec.album.hdata;

import android.text.TextUtils;

import com.bridatec.album.hutil.AppUtils;
import com.bridatec.album.hutil.EncodeUtils;
import com.bridatec.album.hutil.LogUtils;

import org.litepal.annotation.Column;
import org.litepal.crud.LitePalSupport;

public class FilehInfo extends LitePalSupport {
    private int ID;
    private int FileID;
    private int FolderID;
    private String FileNameNew;
    private String LocalName;
    private int Type;
    private long FileSize;
    private String FileSec;
    private String PicNew;

    @Column(ignore = true)
    private boolean isSelect;
    private String SaveLocalName = "";
    private String DownloadPath = "";

    /**
     * Turns a null or empty DownloadPath into an empty string and writes that back to the field,
     * so callers never get null.
     */
    public String getDownloadPath() {
        if (TextUtils.isEmpty(DownloadPath)) {
            DownloadPath = "";
        }
        return DownloadPath;
    }

    public int getFileID() {
        return FileID;
    }

    public String getFileNameNew() {
        // Logs the stored value on every call.
        LogUtils.log("dev-------------------FileNameNew==" + FileNameNew);
        return FileNameNew;
    }

    public String getFileSec() {
        return FileSec;
    }

    public long getFileSize() {
        return FileSize;
    }

    public int getFolderID() {
        return FolderID;
    }

    public int getID() {
        return ID;
    }

    public String getLocalName() {
        return LocalName;
    }

    public String getPicNew() {
        return PicNew;
    }

    /**
     * Same null-to-empty rule as getDownloadPath.
     */
    public String getSaveLocalName() {
        if (TextUtils.isEmpty(SaveLocalName)) {
            SaveLocalName = "";
        }
        return SaveLocalName;
    }

    public int getType() {
        return Type;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setDownloadPath(String downloadPath) {
        DownloadPath = downloadPath;
    }

    public void setFileID(int fileID) {
        FileID = fileID;
    }

    public void setFileNameNew(String fileNameNew) {
        // Expects the plain name; passing a value taken from getFileNameNew encodes it a second
        // time.
        FileNameNew = AppUtils.toStoredValue(EncodeUtils.encode(fileNameNew));
    }

    public void setFileSec(String fileSec) {
        FileSec = fileSec;
    }

    public void setFileSize(long fileSize) {
        FileSize = fileSize;
    }

    public void setFolderID(int folderID) {
        FolderID = folderID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public void setLocalName(String localName) {
        LocalName = localName;
    }

    public void setPicNew(String picNew) {
        PicNew = AppUtils.toStoredValue(EncodeUtils.encode(picNew));
    }

    public void setSaveLocalName(String saveLocalName) {
        SaveLocalName = saveLocalName;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public void setType(int type) {
        Type = type;
    }
}
