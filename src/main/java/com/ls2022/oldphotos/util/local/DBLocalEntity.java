/*
 * Carries one local_infos row as plain fields: identifiers, a size id with its name and size, a
 * colour id, url, time and photokey. Unlike DBHistoryEntity, it does not implement Serializable.
 */
package com.ls2022.oldphotos.util.local;

/**
 * local_infos 表的一行 (DBLocalHelper)
 */
public class DBLocalEntity {
    /**
     * An int key that reads 0 until setId is called.
     */
    private int id;
    private String userid;
    private String sizeid;
    private String name;
    private String size;
    private String colorId;
    private String url;
    private String time;
    private String datevalue;
    private String photokey;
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
     * userid, datevalue and remark1 to remark3 have setters only, so they can be filled for a
     * write but cannot be read back from this object.
     */
    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getSizeid() {
        return sizeid;
    }

    public void setSizeid(String sizeid) {
        this.sizeid = sizeid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getColorId() {
        return colorId;
    }

    public void setColorId(String colorId) {
        this.colorId = colorId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setDatevalue(String datevalue) {
        this.datevalue = datevalue;
    }

    public String getPhotokey() {
        return photokey;
    }

    public void setPhotokey(String photokey) {
        this.photokey = photokey;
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
