/*
 * A plain mutable holder with public fields and no checks.
 */
package com.melroza.circledemo.bean;

/**
 * 打开评论框时保存的信息：评论哪条动态，公开评论还是回复某人
 */
public class CommentConfig {
    public enum Type {
        PUBLIC, REPLY
    }

    public int circlePosition;
    public Type commentType;
    public User replyUser;
}
