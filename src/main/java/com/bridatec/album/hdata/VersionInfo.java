/*
 * Holds five values, DownUrl, Expression, PhoneType, VersionName and VersionNum, through plain
 * getters and setters with no checks; unset fields are null or 0.
 */
package com.bridatec.album.hdata;

public class VersionInfo {
    private String DownUrl;
    private String[] Expression;
    private int PhoneType;
    private String VersionName;
    private int VersionNum;

    public String getDownUrl() {
        return this.DownUrl;
    }

    public String[] getExpression() {
        return this.Expression;
    }

    public int getPhoneType() {
        return this.PhoneType;
    }

    public String getVersionName() {
        return this.VersionName;
    }

    public int getVersionNum() {
        return this.VersionNum;
    }

    public void setDownUrl(String downUrl) {
        this.DownUrl = downUrl;
    }

    /**
     * Keeps the caller's array itself rather than a copy, and getExpression hands that same array
     * back, so element changes made on either side show through.
     */
    public void setExpression(String[] expression) {
        this.Expression = expression;
    }

    public void setPhoneType(int phoneType) {
        this.PhoneType = phoneType;
    }

    public void setVersionName(String versionName) {
        this.VersionName = versionName;
    }

    public void setVersionNum(int versionNum) {
        this.VersionNum = versionNum;
    }
}
