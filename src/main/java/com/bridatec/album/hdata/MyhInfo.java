/*
 * Holds a flat set of values for one account record as a mutable bean. Each private field has a
 * getter that returns it and a setter that stores its argument unchanged, with no validation,
 * conversion or derived values. The fields are independent of one another, so callers may fill and
 * read them in any order. A field never set reads as 0 for numbers and null for strings.
 */
package com.bridatec.album.hdata;

public class MyhInfo {
    /**
     * Available is a long while TotalStorage and Used are int, so arithmetic mixing them widens to
     * long. Nothing here keeps Available consistent with TotalStorage minus Used.
     */
    private long Available;
    private String AvailableToken;
    private String BuyDes;
    private String Des1;
    private String Des2;
    private String ExpiredDes;
    /**
     * The Is* fields are plain int values and the setters accept any int, so any meaning given to
     * particular values comes from the code that fills and reads them.
     */
    private int IsExpand;
    private int IsExpired;
    private int IsReal;
    private int IsRenew;
    private int IsVip;
    /**
     * Percent is stored as given and is never computed from Used and TotalStorage. For example, it
     * still reads 0.0 after setUsed(50) and setTotalStorage(100) unless setPercent is also called.
     */
    private double Percent;
    private String PhoneNumber;
    private String Pic;
    private String ShareTitle;
    private String ShareUrl;
    private int TotalStorage;
    private String Url;
    private String Url1;
    private String Url2;
    private int Used;
    /**
     * UserID2 is an int here, unlike the String UserID in UserInfo, so moving a value between the
     * two needs a conversion by the caller.
     */
    private int UserID2;
    private int UserVip;
    private String UserVipDes;
    /**
     * UserVipEnd is kept as text, so any ordering or comparison of it needs parsing outside this
     * class.
     */
    private String UserVipEnd;

    public long getAvailable() {
        return this.Available;
    }

    public String getAvailableToken() {
        return this.AvailableToken;
    }

    public String getBuyDes() {
        return this.BuyDes;
    }

    public String getDes1() {
        return this.Des1;
    }

    public String getDes2() {
        return this.Des2;
    }

    public String getExpiredDes() {
        return this.ExpiredDes;
    }

    public int getIsExpand() {
        return this.IsExpand;
    }

    public int getIsExpired() {
        return this.IsExpired;
    }

    public int getIsReal() {
        return this.IsReal;
    }

    public int getIsRenew() {
        return this.IsRenew;
    }

    public int getIsVip() {
        return this.IsVip;
    }

    public double getPercent() {
        return this.Percent;
    }

    public String getPhoneNumber() {
        return this.PhoneNumber;
    }

    public String getPic() {
        return this.Pic;
    }

    public String getShareTitle() {
        return this.ShareTitle;
    }

    public String getShareUrl() {
        return this.ShareUrl;
    }

    public int getTotalStorage() {
        return this.TotalStorage;
    }

    public String getUrl() {
        return this.Url;
    }

    public String getUrl1() {
        return this.Url1;
    }

    public String getUrl2() {
        return this.Url2;
    }

    public int getUsed() {
        return this.Used;
    }

    public int getUserID2() {
        return this.UserID2;
    }

    public int getUserVip() {
        return this.UserVip;
    }

    public String getUserVipDes() {
        return this.UserVipDes;
    }

    public String getUserVipEnd() {
        return this.UserVipEnd;
    }

    public void setAvailable(long j) {
        this.Available = j;
    }

    public void setAvailableToken(String str) {
        this.AvailableToken = str;
    }

    public void setBuyDes(String str) {
        this.BuyDes = str;
    }

    public void setDes1(String str) {
        this.Des1 = str;
    }

    public void setDes2(String str) {
        this.Des2 = str;
    }

    public void setExpiredDes(String str) {
        this.ExpiredDes = str;
    }

    public void setIsExpand(int i) {
        this.IsExpand = i;
    }

    public void setIsExpired(int i) {
        this.IsExpired = i;
    }

    public void setIsReal(int i) {
        this.IsReal = i;
    }

    public void setIsRenew(int i) {
        this.IsRenew = i;
    }

    public void setIsVip(int i) {
        this.IsVip = i;
    }

    public void setPercent(double d) {
        this.Percent = d;
    }

    public void setPhoneNumber(String str) {
        this.PhoneNumber = str;
    }

    public void setPic(String str) {
        this.Pic = str;
    }

    public void setShareTitle(String str) {
        this.ShareTitle = str;
    }

    public void setShareUrl(String str) {
        this.ShareUrl = str;
    }

    public void setTotalStorage(int i) {
        this.TotalStorage = i;
    }

    public void setUrl(String str) {
        this.Url = str;
    }

    public void setUrl1(String str) {
        this.Url1 = str;
    }

    public void setUrl2(String str) {
        this.Url2 = str;
    }

    public void setUsed(int i) {
        this.Used = i;
    }

    public void setUserID2(int i) {
        this.UserID2 = i;
    }

    public void setUserVip(int i) {
        this.UserVip = i;
    }

    public void setUserVipDes(String str) {
        this.UserVipDes = str;
    }

    public void setUserVipEnd(String str) {
        this.UserVipEnd = str;
    }
}
