/*
 * Region row that toRegion maps from JSON with Gson. SelectAddressActivity lists it through an
 * ArrayAdapter, which shows toString, and returns it in an Intent as a Serializable.
 */
package com.dormeza.shopapp.model;

import com.google.gson.Gson;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 地区表
 **/
public class Region implements Serializable {
    private Integer region_id;        // 地区编号
    private String local_name;        // 地区名称

    /**
     * An Integer, so a missing region_id stays null rather than 0.
     */
    public Integer getRegion_id() {
        return region_id;
    }

    public void setRegion_id(Integer region_id) {
        this.region_id = region_id;
    }

    public String getLocal_name() {
        return local_name;
    }

    public void setLocal_name(String local_name) {
        this.local_name = local_name;
    }

    /** 列表中显示地区名称 */
    @Override
    public String toString() {
        return local_name;
    }

    public static Region toRegion(JSONObject jo) {
        return new Gson().fromJson(jo.toString(), Region.class);
    }
}
