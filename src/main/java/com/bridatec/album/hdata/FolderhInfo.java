/*
 * LitePal row for one folder, with its id, name, cover picture, picture type, counts and default
 * flag, read and written through plain accessors. Only PicNew is transformed, through
 * EncodeUtils.encode and then AppUtils.toStoredValue in its setter, and getPicNew returns that
 * stored form unchanged.
 */
package com.bridatec.album.hdata;

import com.bridatec.album.hutil.AppUtils;
import com.bridatec.album.hutil.EncodeUtils;

import org.litepal.crud.LitePalSupport;

public class FolderhInfo extends LitePalSupport {
    private int ID;
    private int FolderID;
    private String FolderName;
    private String PicNew;
    private int PicType;
    private int Count;
    private int Used;
    /**
     * Stored as an int flag; nothing here limits it to 0 or 1.
     */
    private int IsDefault;

    public int getCount() {
        return Count;
    }

    public int getFolderID() {
        return FolderID;
    }

    public String getFolderName() {
        return FolderName;
    }

    public int getID() {
        return ID;
    }

    public int getIsDefault() {
        return IsDefault;
    }

    public String getPicNew() {
        return PicNew;
    }

    public int getPicType() {
        return PicType;
    }

    public int getUsed() {
        return Used;
    }

    public void setCount(int count) {
        Count = count;
    }

    public void setFolderID(int folderID) {
        FolderID = folderID;
    }

    public void setFolderName(String folderName) {
        FolderName = folderName;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public void setIsDefault(int isDefault) {
        IsDefault = isDefault;
    }

    /**
     * Passing in the result of getPicNew encodes it a second time.
     */
    public void setPicNew(String picNew) {
        PicNew = AppUtils.toStoredValue(EncodeUtils.encode(picNew));
    }

    public void setPicType(int picType) {
        PicType = picType;
    }

    public void setUsed(int used) {
        Used = used;
    }
}
