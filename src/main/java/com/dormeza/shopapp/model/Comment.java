/*
 * Review record filled by Gson from the comment list API; Gson maps JSON keys onto fields of the
 * same name, and there are getters only.
 */
package com.dormeza.shopapp.model;

import java.io.Serializable;

/**
 * 商品评论
 */
public class Comment implements Serializable {
    private String img;      // 评论图片，逗号分隔
    private int grade;       // 1:好评 2:中评 3:差评
    private String uname;
    /**
     * Since the value is in seconds, multiply by 1000 to get the milliseconds java.util.Date
     * expects.
     */
    private long dateline;   // 秒
    private String content;
    private String face;     // 头像

    public String getImg() {
        return img;
    }

    public int getGrade() {
        return grade;
    }

    public String getUname() {
        return uname;
    }

    public long getDateline() {
        return dateline;
    }

    public String getContent() {
        return content;
    }

    public String getFace() {
        return face;
    }
}
