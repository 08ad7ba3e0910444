/*
 * Holds one drawing style: strName labels its grid cell, and check decides whether
 * MyGridViewMultiSelectedAdapter highlights it.
 */
package com.ls2022.oldphotos.util.entity;

/**
 * AI绘画风格: 名称, 参数, 是否选中
 */
public class StyleEntity {
    private String strName;
    private String strCode;
    /**
     * Starts false, so a newly created style shows as unselected.
     */
    private boolean check;

    public String getStrName() {
        return strName;
    }

    public void setStrName(String strName) {
        this.strName = strName;
    }

    public String getStrCode() {
        return strCode;
    }

    public void setStrCode(String strCode) {
        this.strCode = strCode;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
