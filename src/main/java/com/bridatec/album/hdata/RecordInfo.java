/*
 * Represents one history entry that is either a free-text remark or a calculation with a process,
 * a result value and a result suffix, and IsRemark tells the two apart. The two argument
 * constructors set that flag and fill the unused fields with empty strings rather than null.
 */
package com.bridatec.album.hdata;

import android.content.Context;

import com.bridatec.album.hutil.AppUtils;

public class RecordInfo {
    private String CalcProcess;
    private String CalcResult;
    private String CalcResultSuffix;
    private int IsRemark;
    private String Remark;

    public String getCalcProcess() {
        return this.CalcProcess;
    }

    public String getCalcResult() {
        return this.CalcResult;
    }

    public String getCalcResultSuffix() {
        return this.CalcResultSuffix;
    }

    public int getIsRemark() {
        return this.IsRemark;
    }

    public String getRemark() {
        return this.Remark;
    }

    public void setCalcProcess(String str) {
        this.CalcProcess = str;
    }

    public void setCalcResult(String str) {
        this.CalcResult = str;
    }

    public void setCalcResultSuffix(String str) {
        this.CalcResultSuffix = str;
    }

    public void setIsRemark(int i) {
        this.IsRemark = i;
    }

    public void setRemark(String str) {
        this.Remark = str;
    }

    /**
     * Leaves every String null and IsRemark 0, so an IsRemark of 0 alone does not guarantee that
     * the calculation fields are set.
     */
    public RecordInfo() {
    }

    public RecordInfo(String str) {
        this.IsRemark = 1;
        this.Remark = str;
        this.CalcResult = "";
        this.CalcProcess = "";
        this.CalcResultSuffix = "";
    }

    public RecordInfo(Context context, String str, String str2) {
        this.IsRemark = 0;
        this.Remark = "";
        this.CalcProcess = str;
        // The result value and the suffix are both derived from the same str2 through AppUtils,
        // and the context is used only for those two calls.
        this.CalcResult = AppUtils.getResultValue(context, str2);
        this.CalcResultSuffix = AppUtils.getResultSuffix(context, str2);
    }
}
