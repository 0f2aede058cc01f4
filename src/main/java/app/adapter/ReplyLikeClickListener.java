/*
 * Click handler for a reply's like button, created by getChildView with the row's holder, both
 * positions, the bound like count and two shared one-element flags. Each tap sends a request with
 * the reply's ID as commentId, the same key the comment like uses. It chooses the dislike endpoint
 * when currentLiked is true and the like endpoint otherwise, and stores the matching callback on
 * the request config. ReplyLikeCallback and ReplyUnlikeCallback use these fields to update the
 * reply bean, the row views and currentLiked.
 */
package app.adapter;

import android.view.View;

import app.adapter.CommentExpandAdapter.ReplyViewHolder;
import config.ApiConfig;
import app.net.RequestHelper;

import java.util.HashMap;
import java.util.Map;

public class ReplyLikeClickListener implements View.OnClickListener {
    /**
     * These fields are package-private so the reply callbacks can read them directly.
     */
    final int groupPosition;
    final int childPosition;
    final boolean[] currentLiked;
    final ReplyViewHolder holder;
    /**
     * The reply's like count when the row was bound; both reply callbacks compute the new count by
     * adding or subtracting one from this value.
     */
    final int likes;
    final boolean[] originalLiked;
    final CommentExpandAdapter adapter;

    public ReplyLikeClickListener(CommentExpandAdapter adapter, int groupPosition, int childPosition, boolean[] currentLiked, ReplyViewHolder holder, int likes, boolean[] originalLiked) {
        this.adapter = adapter;
        this.groupPosition = groupPosition;
        this.childPosition = childPosition;
        this.currentLiked = currentLiked;
        this.holder = holder;
        this.likes = likes;
        this.originalLiked = originalLiked;
    }

    @Override
    public void onClick(View v) {
        // 创建请求配置
        RequestHelper.RequestConfig config = new RequestHelper.RequestConfig();
        // 构建请求参数
        Map<String, Object> params = new HashMap<>();
        // The reply is looked up at tap time through both positions in the adapter's current list.
        params.put("commentId", adapter.getComments().get(groupPosition).getReplyList().get(childPosition).getId());
        // currentLiked decides the direction because the callbacks write only currentLiked.
        if (currentLiked[0]) {
            //发送取消点赞请求包并绑定回调
            RequestHelper.sendRequest(config, params, ApiConfig.accessToken, "/yindi/comment/dislike", adapter.getContext(), "CXC_CommentExpandAdapter");
            // The callback is set on the same config object that was passed to sendRequest.
            config.callback = new ReplyUnlikeCallback(this);
        } else {
            //发送点赞请求包并绑定回调
            RequestHelper.sendRequest(config, params, ApiConfig.accessToken, "/yindi/comment/like", adapter.getContext(), "CXC_CommentExpandAdapter");
            config.callback = new ReplyLikeCallback(this);
        }

    }
}
