/*
 * Supplies the current user from the "user" preferences and builds local comments for that user.
 * init must run first; until then context is null and getCurUser throws.
 */
package com.melroza.circledemo.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.melroza.circledemo.bean.CommentItem;
import com.melroza.circledemo.bean.User;

public class DatasUtil {
    private static Context context;

    /** 动态页打开时调用，之后从"user"配置里读当前用户 */
    public static void init(Context ctx) {
        // The application context is stored so that the static field doesn't hold on to the
        // activity.
        context = ctx.getApplicationContext();
    }

    public static User getCurUser() {
        SharedPreferences sp = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        // Missing keys give empty strings, never null, and the avatar URL is always empty.
        return new User(sp.getString("member_id", ""), sp.getString("username", ""), "");
    }

    public static CommentItem createPublicComment(String content) {
        CommentItem item = new CommentItem();
        item.setContent(content);
        item.setUser(getCurUser());
        return item;
    }

    public static CommentItem createReplyComment(User replyUser, String content) {
        // A reply is a public comment with the target user added.
        CommentItem item = createPublicComment(content);
        item.setToReplyUser(replyUser);
        return item;
    }
}
