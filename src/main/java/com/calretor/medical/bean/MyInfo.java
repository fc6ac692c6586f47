/*
 * Account summary holding two notice strings, share URL, description and picture, a count, and a
 * list of MemberInfo. Unlike IndicatorStatInfo's lists, getMembers returns the field as is, so it
 * is null until setMembers runs.
 */
package com.calretor.medical.bean;

import java.util.List;

public class MyInfo {


    /**
     * Notic1 : 欢迎使用正式版
     * Notic2 : 欢迎使用正式版
     * ShareDes : ShareDes
     * Count : 26
     */

    private String Notic1;
    private String Notic2;
    private String ShareUrl;
    private String ShareDes;
    private String SharePic;
    /**
     * No code here ties Count to the size of Members; each is set on its own.
     */
    private int Count;
    private List<MemberInfo> Members;

    public String getNotic1() {
        return Notic1;
    }

    public void setNotic1(String Notic1) {
        this.Notic1 = Notic1;
    }

    public String getNotic2() {
        return Notic2;
    }

    public void setNotic2(String Notic2) {
        this.Notic2 = Notic2;
    }

    public String getShareUrl() {
        return ShareUrl;
    }

    public void setShareUrl(String ShareUrl) {
        this.ShareUrl = ShareUrl;
    }

    public String getShareDes() {
        return ShareDes;
    }

    public void setShareDes(String ShareDes) {
        this.ShareDes = ShareDes;
    }

    public String getSharePic() {
        return SharePic;
    }

    public void setSharePic(String SharePic) {
        this.SharePic = SharePic;
    }

    public int getCount() {
        return Count;
    }

    public void setCount(int Count) {
        this.Count = Count;
    }

    public List<MemberInfo> getMembers() {
        return Members;
    }

    public void setMembers(List<MemberInfo> Members) {
        this.Members = Members;
    }
}
