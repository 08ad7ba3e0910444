/*
 * Holds one ID-photo size, with fields matching the id, name and size keys of each entry in
 * CommonUtil.getGuiGe().
 */
package com.ls2022.oldphotos.util.entity;

/**
 * 证件照规格
 */
public class SizeEntity {
    private String id;
    private String name;
    private String size;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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
}
