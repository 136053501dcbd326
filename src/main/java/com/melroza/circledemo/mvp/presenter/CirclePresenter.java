/*
 * Connects the circle view to CircleModel. Each user action calls the model with an anonymous
 * IDataRequestListener whose loadSuccess forwards the result to a matching view update method.
 * Every callback checks the view for null, so once recycle has cleared it, results arriving later
 * are dropped. Comment posting builds the new CommentItem locally from the message text rather
 * than from the server reply.
 */
package com.melroza.circledemo.mvp.presenter;

import android.view.View;

import com.melroza.circledemo.bean.CircleItem;
import com.melroza.circledemo.bean.CommentConfig;
import com.melroza.circledemo.bean.CommentItem;
import com.melroza.circledemo.bean.Message;
import com.melroza.circledemo.listener.IDataRequestListener;
import com.melroza.circledemo.mvp.contract.CircleContract;
import com.melroza.circledemo.mvp.modle.CircleModel;
import com.melroza.circledemo.utils.DatasUtil;

import java.util.List;

public class CirclePresenter implements CircleContract.Presenter {

    private CircleContract.View view; // view引用
    private CircleModel circleModel = new CircleModel(); // 数据处理类

    public CirclePresenter(CircleContract.View view) {
        this.view = view;
    }


    /**
     * 获取数据
     * @param loadType
     */
    @Override
    public void loadData(final int loadType) {
        // 设置请求数据类型 刷新 加载更多
        circleModel.loadData(1, new IDataRequestListener() {
            @Override
            public void loadSuccess(Object object) {
                if (view != null) {
                    // The cast assumes the model delivers a List<CircleItem>, as CircleModel's
                    // load task does. This overload always asks for page 1, and loadType is handed
                    // back unchanged.
                    List<CircleItem> datas = (List<CircleItem>)object;

                    view.update2loadData(loadType, datas);
                }
            }
        });
    }

    /**
     * Same as the one-argument form, but forwards the caller's page to the model, which stores it
     * for its load task.
     */
    @Override
    public void loadData(int page, final int loadType) {
        // 设置请求数据类型 刷新 加载更多
        circleModel.loadData(page, new IDataRequestListener() {
            @Override
            public void loadSuccess(Object object) {

                if (view != null) {
                    List<CircleItem> datas = (List<CircleItem>)object;
                    view.update2loadData(loadType, datas);
                }
            }
        });
    }

    /**
     * 删除动态
     * @param circleId
     */
    @Override
    public void deleteCircle(final String circleId) {
        circleModel.deleteCircle(circleId, new IDataRequestListener() {
            @Override
            public void loadSuccess(Object object) {
                if (view != null) {
                    view.update2DeleteCircle(circleId);
                }
            }
        });
    }

    /**
     * 点赞
     * @param circlePosition 动态在列表中的位置
     */
    @Override
    public void addFavort(final int circlePosition) {
    }

    /**
     * 取消点赞
     * @param circlePosition 所在动态的位置
     * @param favortId  点赞的id
     */
    @Override
    public void deleteFavort(final int circlePosition, String favortId) {
    }

    /**
     * 添加评论
     * @param message
     * @param config
     */
    public void addComment(final Message message, final CommentConfig config) {
        // With a null config nothing is sent, since the callback needs its comment type, reply
        // user and list position.
        if (config != null) {
            circleModel.addComment(message, new IDataRequestListener() {
                @Override
                public void loadSuccess(Object object) {
                    // config信息为发表评论时保存的临时信息
                    CommentItem newItem = null;
                    // The listener's argument is not used; the comment is built from the message
                    // content, either as a public comment or as a reply to config.replyUser. Any
                    // other comment type leaves newItem null, and null is passed to the view.
                    if (config.commentType == CommentConfig.Type.PUBLIC) {
                        newItem = DatasUtil.createPublicComment(message.getContent());
                    } else if (config.commentType == CommentConfig.Type.REPLY) {
                        newItem = DatasUtil.createReplyComment(config.replyUser, message.getContent());
                    }

                    if (view != null) {
                        // config.circlePosition tells the view which feed item in its list
                        // receives the comment.
                        view.update2AddComment(config.circlePosition, newItem);
                    }
                }
            });
        }
    }

    /**
     * 删除评论
     * @param circlePosition
     * @param commentId
     */
    @Override
    public void deleteComment(final int circlePosition, final String commentId) {
        circleModel.deleteComment(commentId, new IDataRequestListener() {
            @Override
            public void loadSuccess(Object object) {
                if (view != null) {
                    view.update2DeleteComment(circlePosition, commentId);
                }
            }
        });
    }

    /**
     * 显示评论框
     * @param commentConfig
     */
    public void showEditTextBody(CommentConfig commentConfig) {
        if (view != null) {
            // Always requests VISIBLE and passes the config through unchanged to the view.
            view.updateEditTextBodyVisible(View.VISIBLE, commentConfig);
        }
    }

    /**
     * 回收presenter 置空view释放内存
     */
    public void recycle() {
        view = null;
    }
}
