/*
 * Handles the server's reply to an unlike request for a reply row, sent by ReplyLikeClickListener.
 * When the JSON body has a code field equal to "200", it shows and stores a count of
 * listener.likes minus one and stores the flipped liked flag on the reply bean. It also sets the
 * shared currentLiked flag to false, shows the not-liked icon and redraws the list. An empty
 * result, any other code or invalid JSON leaves everything unchanged.
 */
package app.adapter;

import android.text.TextUtils;

import app.adapter.CommentExpandAdapter.ReplyViewHolder;
import app.net.RequestCallback;
import cn.obleno.android.R;
import cn.obleno.android.utils.NumberUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 回复取消点赞回调
 */
public class ReplyUnlikeCallback extends RequestCallback {
    /**
     * Gives access to the holder, positions, captured count, shared flags and adapter of the
     * tapped reply row.
     */
    private final ReplyLikeClickListener listener;

    public ReplyUnlikeCallback(ReplyLikeClickListener listener) {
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
                    // The base is listener.likes, the count when the row was bound. For example, 5
                    // shows and stores 4, whatever the bean holds now.
                    ReplyViewHolder.getLikeNumberView(listener.holder).setText(NumberUtils.getTenThousandOfANumber(listener.likes - 1));  // 设置点赞数
                    // The stored flag is the inverse of the value read at bind time, not of the
                    // bean's current value.
                    listener.adapter.getComments().get(listener.groupPosition).getReplyList().get(listener.childPosition).setLike(!listener.originalLiked[0]);
                    listener.adapter.getComments().get(listener.groupPosition).getReplyList().get(listener.childPosition).setLikes(listener.likes - 1); // 设置点赞数
                    listener.currentLiked[0] = false;
                    ReplyViewHolder.getLikeView(listener.holder).setBackgroundResource(R.mipmap.comment_hate); // 没点赞的图标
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
