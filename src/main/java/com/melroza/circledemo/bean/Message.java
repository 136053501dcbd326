/*
 * An outgoing comment set once through the constructor. It has no setters, and only the content
 * can be read back.
 */
package com.melroza.circledemo.bean;

/**
 * 发送给服务器的评论（以JSON放在comments参数里）
 */
public class Message {
    /** 被评论的动态 */
    private String message_id;
    private String content;
    private String send_id;
    private String send_name;

    public Message(String message_id, String content, String send_id, String send_name) {
        this.message_id = message_id;
        this.content = content;
        this.send_id = send_id;
        this.send_name = send_name;
    }

    public String getContent() {
        return content;
    }
}
