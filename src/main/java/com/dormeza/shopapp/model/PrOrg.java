/*
 * Holds one address node (its id, parent ids, level, sort key and path strings) as a serializable
 * bean, with a static factory that builds it from an org.json object. The factory turns the object
 * back into JSON text and lets Gson fill the fields, so the JSON keys must match the field names
 * exactly, such as org_id or is_region, rather than the getter names.
 */
package com.dormeza.shopapp.model;

import com.google.gson.Gson;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 地址表
 **/
public class PrOrg implements Serializable {
    private Integer id;               // 地址编号
    /**
     * Gson binds the key "isParent" straight to this field, so the setParent setter plays no part
     * in parsing.
     */
    private boolean isParent;         // 是否是父地址
    private Integer org_id;           // 地址父编号
    private Integer pid;              // 地址父编号
    private String name;              // 地址名称
    private Integer lv;               // 地址层级
    private String sn;                // 地址排序
    private Integer is_region;        // 是否是直辖市
    private String org_path;
    private String org_path_name;

    public String getOrg_path() {
        return org_path;
    }

    public void setOrg_path(String org_path) {
        this.org_path = org_path;
    }

    public String getOrg_path_name() {
        return org_path_name;
    }

    public void setOrg_path_name(String org_path_name) {
        this.org_path_name = org_path_name;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public boolean isParent() {
        return isParent;
    }

    public void setParent(boolean parent) {
        isParent = parent;
    }

    public Integer getOrg_id() {
        return org_id;
    }

    public void setOrg_id(Integer org_id) {
        this.org_id = org_id;
    }

    public Integer getPid() {
        return pid;
    }

    public void setPid(Integer pid) {
        this.pid = pid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getLv() {
        return lv;
    }

    public void setLv(Integer lv) {
        this.lv = lv;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public Integer getIs_region() {
        return is_region;
    }

    public void setIs_region(Integer is_region) {
        this.is_region = is_region;
    }
    /**
     * A null input gives null. Otherwise keys that match no field are ignored, and fields with no
     * key stay null (or false for isParent). A value Gson cannot convert, such as "abc" for id,
     * makes Gson throw out of this method.
     */
    public static PrOrg toProrg(JSONObject jo) {
        if (jo == null) {
            return null;
        } else {
            Gson gs = new Gson();
            return gs.fromJson(jo.toString(), PrOrg.class);
        }
    }
}
