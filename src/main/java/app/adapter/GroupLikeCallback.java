/*
 * Handles the server's reply to a comment like request sent by GroupLikeClickListener. When the
 * JSON body has a code field equal to "200", it raises the displayed count by one and stores the
 * flipped liked flag and the new count on the comment bean. It also sets the shared currentLiked
 * flag to true so the next tap sends an unlike, shows the liked icon and redraws the list. An
 * empty result, any other code or invalid JSON leaves everything unchanged.
 */
package app.adapter;

import android.text.TextUtils;

import app.adapter.CommentExpandAdapter.GroupViewHolder;
import app.net.RequestCallback;
import cn.obleno.android.R;
import cn.obleno.android.utils.NumberUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 点赞回调
 */
public class GroupLikeCallback extends RequestCallback {
    /**
     * Gives access to the holder, position, shared flags and adapter captured when the like button
     * was bound.
     */
    private final GroupLikeClickListener listener;

    public GroupLikeCallback(GroupLikeClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onResult(String result, String info) {
        // 解析后端返回的 JSON 数据
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                String code = jsonObject.optString("code");
                if (code.equals("200")) {
                    // The count is read from the bean before it is incremented. For example, a
                    // bean at 9 shows 10, and then setLikes stores 10.
                    GroupViewHolder.getLikeNumberView(listener.holder).setText(NumberUtils.getTenThousandOfANumber(listener.adapter.getComments().get(listener.groupPosition).getLikes() + 1));  // 设置点赞数
                    // The stored flag is the inverse of the value read at bind time, not of the
                    // bean's current value.
                    listener.adapter.getComments().get(listener.groupPosition).setLike(!listener.originalLiked[0]);
                    listener.adapter.getComments().get(listener.groupPosition).setLikes(listener.adapter.getComments().get(listener.groupPosition).getLikes() + 1); // 设置点赞数
                    listener.currentLiked[0] = true;
                    GroupViewHolder.getLikeView(listener.holder).setBackgroundResource(R.mipmap.comment_like); // 点赞后的图标
                    listener.adapter.notifyDataSetChanged();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onFinish() {
    }
}
