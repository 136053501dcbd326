/*
 * Fetches and posts feed data for a circle screen over HTTP and reports results through
 * IDataRequestListener callbacks. Loading goes from loadData, which stores the page, to
 * requestServer, which starts a LoadDataTask. That task runs the HTTP GET in the background, then
 * on the main thread turns the JSON response into CircleItem objects with their user, photos and
 * comments before calling loadSuccess. Adding a comment serializes the Message with Gson, posts it
 * on a worker thread and hands the outcome back through a Handler on the caller's thread. The page
 * field is state shared between calls: loadData writes it and requestServer reads it when the task
 * starts.
 */
package com.melroza.circledemo.mvp.modle;

import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.google.gson.Gson;
import com.melroza.circledemo.bean.CircleItem;
import com.melroza.circledemo.bean.CommentItem;
import com.melroza.circledemo.bean.Message;
import com.melroza.circledemo.bean.PhotoInfo;
import com.melroza.circledemo.bean.User;
import com.melroza.circledemo.listener.IDataRequestListener;
import com.dormeza.shopapp.utils.HttpUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CircleModel {
    /**
     * Page used by the next LoadDataTask; handed to the task when it is started.
     */
    private int page = 1;

    /**
     * 从服务器加载指定页的动态数据
     * @param page  页码
     * @param listener 加载数据后回调
     */
    public void loadData(int page, IDataRequestListener listener) {
        // Stored before requestServer because the page reaches the task only through this field,
        // not as an argument.
        this.page = page;
        requestServer(null, "loadData", listener);
    }

    public void deleteCircle(String circleId, IDataRequestListener listener) {
        requestServer(circleId, "deleteCircle", listener);
    }

    public void addComment(Message message, IDataRequestListener listener) {
        addCommentTask(message, listener);
    }

    public void deleteComment(String commentId, IDataRequestListener listener) {
        requestServer(commentId, "deleteComment", listener);
    }

    /**
     * For the loadData type, starts a new LoadDataTask with the stored page as its single
     * parameter; the id is not read on that path.
     */
    private void requestServer(String id, final String type, final IDataRequestListener listener) {
        if("loadData".equals(type)){
            new LoadDataTask(listener).execute(page);
        }
    }
    /**
     * AsyncTask whose background step returns the raw response string and whose post-execute step,
     * on the main thread, parses it and calls the listener.
     */
    private class LoadDataTask extends AsyncTask<Integer, Integer, String>{
        private IDataRequestListener listener;
        public LoadDataTask(IDataRequestListener listener){
            this.listener = listener;
        }

        @Override
        protected String doInBackground(Integer... integers) {
            // Page is appended as a query parameter, e.g. page 2 gives
            // "/api/pr/message!list.do?page=2".
            return HttpUtils.getJson("/api/pr/message!list.do?page="+integers[0]);
        }

        @Override
        protected void onPostExecute(String s) {
            List<CircleItem> data = new ArrayList<CircleItem>();
            // Any exception while parsing, such as a missing key or a non-numeric send_time, is
            // caught below and its message logged. loadSuccess is then skipped, so the listener
            // gets no callback and the whole page is dropped.
            try {
                JSONObject obj = new JSONObject(s);
                JSONArray array = obj.getJSONArray("data");
                for (int i = 0; i < array.length(); i++) {
                    CircleItem one = new CircleItem();
                    JSONObject itemJson = array.getJSONObject(i);
                    String content = itemJson.getString("content");
                    String faceUrl = itemJson.getString("faceUrl");
                    String message_id = itemJson.getString("message_id");
                    String pr_member = itemJson.getString("pr_member");
                    String send_id = itemJson.getString("send_id");
                    String send_name = itemJson.getString("send_name");
                    String send_time = itemJson.getString("send_time");
                    // Every item is given type "2", whether or not it has photos.
                    one.setType("2");
                    one.setContent(content);
                    one.setId(message_id);
                    User user = new User(send_id, send_name, faceUrl);
                    one.setUser(user);
                    // send_time holds seconds since the epoch: it is multiplied by 1000 into
                    // milliseconds and formatted in the device's default time zone. For example,
                    // "60" becomes 60000 ms, which is 1970-01-01 00:01:00 in UTC. An empty value
                    // leaves the create time unset.
                    if(send_time!=null && !"".equals(send_time)){
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        Long lo = new Long(send_time).longValue();
                        lo = lo*1000;
                        String dateStr = sdf.format(lo);
                        one.setCreateTime(dateStr);
                    }

                    List<PhotoInfo> image = new ArrayList<PhotoInfo>();
                    // getJSONArray throws if imageList is absent, so every item must carry the
                    // array even when it is empty.
                    JSONArray imageList = itemJson.getJSONArray("imageList");
                    for (int j = 0; j < imageList.length(); j++) {
                        PhotoInfo pinfo = new PhotoInfo();
                        JSONObject tmp = imageList.getJSONObject(j);
                        pinfo.url = tmp.getString("url");
                        image.add(pinfo);
                    }
                    if(imageList.length() > 0){
                        one.setType("2");
                    }
                    one.setPhotos(image);

                    // Like imageList, subList must be present; a missing key aborts the whole
                    // page.
                    JSONArray subList = itemJson.getJSONArray("subList");
                    List<CommentItem> subComment = new ArrayList<CommentItem>();
                    for (int t = 0; t < subList.length(); t++) {
                        CommentItem citem = new CommentItem();
                        JSONObject tmp = subList.getJSONObject(t);
                        String ccontent = tmp.getString("content");
                        String mid = tmp.getString("message_id");
                        citem.setContent(ccontent);
                        // No face URL is read for comment authors; an empty string is passed
                        // instead.
                        User commentUser = new User(tmp.getString("send_id"), tmp.getString("send_name"), "");
                        citem.setUser(commentUser);
                        citem.setId(mid);
                        subComment.add(citem);
                    }
                    // Comments are set only when at least one exists, so an item with an empty
                    // subList keeps CircleItem's default comments value.
                    if(subComment.size() > 0){
                        one.setComments(subComment);
                    }
                    data.add(one);
                }
                // Called once with the full list after every item has parsed, and on the main
                // thread since this is onPostExecute.
                listener.loadSuccess(data);
            } catch (Exception e) {
                Log.e("LoadCart", e.getMessage());
            }
            super.onPostExecute(s);
        }
    }

    /**
     * The Handler built here binds to the calling thread's Looper, so this must be called from a
     * thread that has one, normally the main thread. The worker thread reports back through it.
     */
    private void addCommentTask(Message message, final IDataRequestListener listener) {
        final Gson gson = new Gson();
        final String str = gson.toJson(message);
        final android.os.Handler handler = new android.os.Handler() {
            @Override
            public void handleMessage(android.os.Message msg) {
                // A what of 0 means the server answered result "1"; the listener then receives the
                // android.os.Message itself, not server data. Any other value, including -1, is
                // ignored, so failures give no callback.
                switch (msg.what) {
                    case 0:
                        listener.loadSuccess(msg);
                        break;
                    default:

                        break;
                }
            }
        };
        new Thread() {
            @Override
            public void run() {
                Map<String, String> params = new HashMap<String, String>();
                // The Gson JSON of the Message is sent as the form field "comments".
                params.put("comments", str);
                String json = HttpUtils.post("/api/pr/message!sendComment.do", params);
                Log.e("rootLoadCart", json);
                try {
                    JSONObject obj = new JSONObject(json);
                    String result = obj.getString("result");
                    // Only the string "1" under result counts as success. Any other value, or a
                    // body that isn't JSON or lacks result, sends -1.
                    if("1".equals(result)) {
                        handler.sendEmptyMessage(0);
                    }else{
                        handler.sendEmptyMessage(-1);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(-1);
                }
            }
        }.start();
    }
}
