/*
 * Describes one VIP plan whose name, price and day count are fixed at construction, while
 * isSelected is a public flag that callers toggle.
 */
package com.ls2022.oldphotos.util.entity;

/**
 * VIP套餐: specsMoney 单位分, specsDay 天数
 */
public class VipSpecsEntity {
    private String specsName;
    /**
     * Held in whole fen, e.g. 1800 passed as text to AmountUtil.changeF2Y shows as "18.00".
     */
    private int specsMoney;
    private int specsDay;
    public boolean isSelected;

    public VipSpecsEntity(String specsName, int specsMoney, int specsDay) {
        this.specsName = specsName;
        this.specsMoney = specsMoney;
        this.specsDay = specsDay;
    }

    public String getSpecsName() {
        return specsName;
    }

    public int getSpecsMoney() {
        return specsMoney;
    }

    public int getSpecsDay() {
        return specsDay;
    }
}
