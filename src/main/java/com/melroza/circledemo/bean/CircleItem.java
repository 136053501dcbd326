/*
 * Holds one post: its id, text, time, author, photos and comments. Both lists start empty, so
 * readers such as the list adapter can iterate them without null checks unless a setter stores
 * null. The getters return the live lists, so adding to getComments changes the post itself. type
 * has only a setter.
 */
package com.melroza.circledemo.bean;

import java.util.ArrayList;
import java.util.List;

public class CircleItem {
    private String id;
    private String content;
    private String createTime;
    private String type;
    private User user;
    private List<PhotoInfo> photos = new ArrayList<PhotoInfo>();
    private List<CommentItem> comments = new ArrayList<CommentItem>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setType(String type) {
        this.type = type;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public List<PhotoInfo> getPhotos() {
        return photos;
    }

    public void setPhotos(List<PhotoInfo> photos) {
        this.photos = photos;
    }

    public List<CommentItem> getComments() {
        return comments;
    }

    public void setComments(List<CommentItem> comments) {
        this.comments = comments;
    }
}
