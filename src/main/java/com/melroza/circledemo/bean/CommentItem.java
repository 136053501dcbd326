/*
 * One comment: its id, author, optional reply target and text. Comments built by DatasUtil have no
 * id, so a delete that matches by id never removes them.
 */
package com.melroza.circledemo.bean;

public class CommentItem {
    private String id;
    private User user;
    /** 被回复的人，公开评论时为null */
    private User toReplyUser;
    private String content;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public User getToReplyUser() {
        return toReplyUser;
    }

    public void setToReplyUser(User toReplyUser) {
        this.toReplyUser = toReplyUser;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
