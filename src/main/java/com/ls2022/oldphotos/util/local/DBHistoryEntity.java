/*
 * Carries one history_infos row as plain fields; implementing Serializable lets it travel as an
 * Intent extra or inside a Bundle.
 */
package com.ls2022.oldphotos.util.local;

import java.io.Serializable;

/**
 * history_infos 表的一行 (DBHistoryHelper)
 */
public class DBHistoryEntity implements Serializable {
    private int id;
    private String userid;
    private String indate;//日期
    private String intime;//时间
    private String type;
    private String resultContent;
    private String remark1;//备注
    private String remark2;//备注
    private String remark3;//备注

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * userid, indate, remark2 and remark3 have setters only, so they can be filled for a write but
     * cannot be read back from this object.
     */
    public void setUserid(String userid) {
        this.userid = userid;
    }

    public void setIndate(String indate) {
        this.indate = indate;
    }

    public String getIntime() {
        return intime;
    }

    public void setIntime(String intime) {
        this.intime = intime;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * resultContent and remark1 can be both read and written, like id, intime and type.
     */
    public String getResultContent() {
        return resultContent;
    }

    public void setResultContent(String resultContent) {
        this.resultContent = resultContent;
    }

    public String getRemark1() {
        return remark1;
    }

    public void setRemark1(String remark1) {
        this.remark1 = remark1;
    }

    public void setRemark2(String remark2) {
        this.remark2 = remark2;
    }

    public void setRemark3(String remark3) {
        this.remark3 = remark3;
    }
}
