/*
 * Favourite subject built by toPbCollect, which turns the JSONObject back into text and lets Gson
 * map keys of the same name onto the three fields; keys that are absent leave their field null.
 */
package com.dormeza.shopapp.model;

import com.google.gson.Gson;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 捐助项目收藏
 **/
public class PbCollect implements Serializable {
    private Integer subject_id;       // 捐助项目编号
    private String subject_name;      // 项目名称
    private String subject_img;       // 项目图片

    public Integer getSubject_id() {
        return subject_id;
    }

    public String getSubject_name() {
        return subject_name;
    }

    public String getSubject_img() {
        return subject_img;
    }

    public static PbCollect toPbCollect(JSONObject jo) {
        return new Gson().fromJson(jo.toString(), PbCollect.class);
    }
}
