/*
 * Pairs the post-list screen with its presenter. The Presenter takes user actions, and the View
 * receives the results through its update2 calls. circlePosition values index the view's post
 * list, so both sides must agree on them, and loadType takes the activity's pull and upload
 * constants.
 */
package com.melroza.circledemo.mvp.contract;

import com.melroza.circledemo.bean.CircleItem;
import com.melroza.circledemo.bean.CommentConfig;
import com.melroza.circledemo.bean.CommentItem;

import java.util.List;

public interface CircleContract {

    interface View {
        void update2loadData(int loadType, List<CircleItem> datas);

        void update2DeleteCircle(String circleId);

        void update2AddComment(int circlePosition, CommentItem addItem);

        void update2DeleteComment(int circlePosition, String commentId);

        void updateEditTextBodyVisible(int visibility, CommentConfig commentConfig);
    }

    interface Presenter {
        void loadData(int loadType);

        void loadData(int page, int loadType);

        void deleteCircle(String circleId);

        void addFavort(int circlePosition);

        void deleteFavort(int circlePosition, String favortId);

        void deleteComment(int circlePosition, String commentId);
    }
}
