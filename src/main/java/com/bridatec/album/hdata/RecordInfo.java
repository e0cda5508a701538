/*
 * Holds one list entry that is either a remark or a calculation, told apart by IsRemark: 1 for
 * remark entries, 0 for calculation entries. The one-argument and three-argument constructors set
 * the unused kind's Strings to an empty string, so readers of either kind get "" rather than null
 * for the fields that do not apply.
 */
package com.bridatec.album.hdata;

import android.content.Context;

import com.bridatec.album.hutil.AppUtils;

public class RecordInfo {
    private String CalcProcess;
    private String CalcResult;
    private String CalcResultSuffix;
    /**
     * Set to 1 by the remark constructor and 0 by the calculation one; setIsRemark accepts any int
     * without checking.
     */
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

    public void setCalcProcess(String calcProcess) {
        this.CalcProcess = calcProcess;
    }

    public void setCalcResult(String calcResult) {
        this.CalcResult = calcResult;
    }

    public void setCalcResultSuffix(String calcResultSuffix) {
        this.CalcResultSuffix = calcResultSuffix;
    }

    public void setIsRemark(int isRemark) {
        this.IsRemark = isRemark;
    }

    public void setRemark(String remark) {
        this.Remark = remark;
    }

    public RecordInfo() {
    }

    public RecordInfo(String remark) {
        this.IsRemark = 1;
        this.Remark = remark;
        this.CalcResult = "";
        this.CalcProcess = "";
        this.CalcResultSuffix = "";
    }

    /**
     * Builds a calculation record with IsRemark 0 and Remark "". The result value and suffix are
     * both derived from result through AppUtils. The no-argument constructor instead leaves every
     * String null.
     */
    public RecordInfo(Context context, String calcProcess, String result) {
        this.IsRemark = 0;
        this.Remark = "";
        this.CalcProcess = calcProcess;
        // Value and suffix are both derived from the same raw result string and context, so the
        // two fields describe one result together.
        this.CalcResult = AppUtils.getResultValue(context, result);
        this.CalcResultSuffix = AppUtils.getResultSuffix(context, result);
    }
}
