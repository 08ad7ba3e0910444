/*
 * Holds a user's profile as public string fields and implements Serializable, so instances can be
 * written with Java serialization. The getters and setters read and write the fields as they are,
 * with two exceptions. getCoins and getRedpacket turn a null, empty or literal "null" value into
 * "0" and store that back before returning it. toString lists the profile fields but leaves out
 * the three bank fields.
 */
package com.ls2022.oldphotos.util.entity;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * 用户信息
 */
public class UserEntity implements Serializable {

    public String face;
    public String nickName;
    public String gender;
    public String userName;
    public String token;
    public String state;
    public String coins;
    public String redpacket;
    public String levelname;
    public String experience;
    public String maxexperience;
    public String commission;
    /**
     * The bank fields start as empty strings rather than null, so their getters return "" until a
     * setter changes them.
     */
    public String bankname = "";
    public String bankno = "";
    public String bankuser = "";

    @Override
    public String toString() {
        return "UserEntity{" +
                "face='" + face + '\'' +
                ", nickName='" + nickName + '\'' +
                ", gender='" + gender + '\'' +
                ", userName='" + userName + '\'' +
                ", token='" + token + '\'' +
                ", state='" + state + '\'' +
                ", coins='" + coins + '\'' +
                ", redpacket='" + redpacket + '\'' +
                ", levelname='" + levelname + '\'' +
                ", experience='" + experience + '\'' +
                ", maxexperience='" + maxexperience + '\'' +
                ", commission='" + commission + '\'' +
                '}';
    }

    public String getBankname() {
        return bankname;
    }

    public void setBankname(String bankname) {
        this.bankname = bankname;
    }

    public String getBankno() {
        return bankno;
    }

    public void setBankno(String bankno) {
        this.bankno = bankno;
    }

    public String getBankuser() {
        return bankuser;
    }

    public void setBankuser(String bankuser) {
        this.bankuser = bankuser;
    }

    /**
     * Normalizes in two steps. First, null or the text "null" becomes ""; then an empty value
     * becomes "0". A stored "null", for example, is returned as "0". The field itself is
     * overwritten, so later direct reads of coins also see "0".
     */
    public String getCoins() {
        if (coins == null || "null".equals(coins)) {
            coins = "";
        }
        if (TextUtils.isEmpty(coins)) {
            coins = "0";
        }
        return coins;
    }

    public void setCoins(String coins) {
        this.coins = coins;
    }

    /**
     * Applies the same two-step normalization as getCoins: null, "null" and "" all come back as
     * "0" and are written back into the field.
     */
    public String getRedpacket() {
        if (redpacket == null || "null".equals(redpacket)) {
            redpacket = "";
        }
        if (TextUtils.isEmpty(redpacket)) {
            redpacket = "0";
        }
        return redpacket;
    }

    public void setRedpacket(String redpacket) {
        this.redpacket = redpacket;
    }

    public String getLevelname() {
        return levelname;
    }

    public void setLevelname(String levelname) {
        this.levelname = levelname;
    }

    public String getExperience() {
        return experience;
    }

    public void setExperience(String experience) {
        this.experience = experience;
    }

    public String getMaxexperience() {
        return maxexperience;
    }

    public void setMaxexperience(String maxexperience) {
        this.maxexperience = maxexperience;
    }

    public String getCommission() {
        return commission;
    }

    public void setCommission(String commission) {
        this.commission = commission;
    }

    public String getFace() {
        return face;
    }

    public void setFace(String face) {
        this.face = face;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }
}
