/*
 * Click handler for a comment's like button, created by getGroupView with the row's holder, group
 * position and two shared one-element flags. Each tap sends a request with the comment's ID as
 * commentId. It chooses the dislike endpoint when currentLiked is true and the like endpoint
 * otherwise, and stores the matching callback on the request config. GroupLikeCallback and
 * GroupUnlikeCallback read this object's fields to update the bean, the row views and
 * currentLiked.
 */
package app.adapter;

import android.view.View;

import app.adapter.CommentExpandAdapter.GroupViewHolder;
import config.ApiConfig;
import app.net.RequestHelper;

import java.util.HashMap;
import java.util.Map;

/**
* 点赞事件监听器
*/
public class GroupLikeClickListener implements View.OnClickListener {
    /**
     * These fields are package-private so the callbacks can read the row state directly. The
     * arrays are the same instances getGroupView created, so a callback's writes are seen by this
     * listener's next tap.
     */
    final GroupViewHolder holder;
    final int groupPosition;
    final boolean[] currentLiked;
    final boolean[] originalLiked;
    final CommentExpandAdapter adapter;

    public GroupLikeClickListener(CommentExpandAdapter adapter, int groupPosition, boolean[] currentLiked, GroupViewHolder holder, boolean[] originalLiked) {
        this.adapter = adapter;
        this.groupPosition = groupPosition;
        this.currentLiked = currentLiked;
        this.holder = holder;
        this.originalLiked = originalLiked;
    }

    @Override
    public void onClick(View v) {
        // 创建请求配置
        RequestHelper.RequestConfig config = new RequestHelper.RequestConfig();
        // 构建请求参数
        Map<String, Object> params = new HashMap<>();
        // The ID is read at tap time from the adapter's current list at this group position.
        params.put("commentId", adapter.getComments().get(groupPosition).getId());
        // currentLiked decides the direction because the callbacks update currentLiked and never
        // originalLiked.
        if (currentLiked[0]) {
            //发送取消点赞请求包并绑定回调
            RequestHelper.sendRequest(config, params, ApiConfig.accessToken, "/yindi/comment/dislike", adapter.getContext(), "CXC_CommentExpandAdapter");
            // The callback is set on the same config object that was passed to sendRequest.
            config.callback = new GroupUnlikeCallback(this);
        } else {
            //发送点赞请求包并绑定回调
            RequestHelper.sendRequest(config, params, ApiConfig.accessToken, "/yindi/comment/like", adapter.getContext(), "CXC_CommentExpandAdapter");
            config.callback = new GroupLikeCallback(this);
        }
    }
}
