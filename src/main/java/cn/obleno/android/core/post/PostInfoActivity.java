/*
 * Loads one post and its comments from the server and keeps the like, collect, follow and share
 * state in fields that both the screen and the activity result are drawn from. onCreate starts
 * loadPost and loadComments. Every request goes through send, whose callback turns the reply into
 * a handler message by what code: 0 for the post, 1 for comments, 2 for a sent comment, 3 for
 * like, collect, follow and share, and 9 for an error. handleMessage then updates the fields and
 * views on the UI thread, and showCounts redraws the counts and refreshes the result after each
 * change.
 */
package cn.obleno.android.core.post;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import cn.obleno.android.R;
import cn.obleno.android.base.BaseActivity;
import cn.obleno.android.bean.CommentDetailBean;
import cn.obleno.android.bean.ReplyDetailBean;
import cn.obleno.android.bean.ReplyUserBean;
import cn.obleno.android.core.show.ShowPageMineActivity;
import cn.obleno.android.core.show.ShowPageOtherActivity;
import cn.obleno.android.utils.BaseUtils;
import cn.obleno.android.utils.NumberUtils;
import cn.obleno.android.utils.PasswordUtils;
import cn.obleno.android.utils.ToastUtil;

import app.adapter.CommentExpandAdapter;
import app.net.RequestCallback;
import app.net.RequestHelper;

import com.bumptech.glide.Glide;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.CenterPopupView;
import com.lxj.xpopup.enums.PopupAnimation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import config.ApiConfig;
import image.ImageOptions;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A post: its author, title, text, pictures and counts, with like, collect, follow and share, and
 * its comments with their replies. Extra id is the post id. Result 1 carries the counts and the
 * like, collect and follow states back to the list that opened it.
 */
public class PostInfoActivity extends BaseActivity implements View.OnClickListener, Handler.Callback {
    public final String tag = "CXC_PostInfoActivity";
    public Handler handler;
    public String postId;
    public JSONObject post;
    /**
     * Local copies of the post's counts; they are read from the post reply and then moved by
     * clicks and sent comments without a fresh read.
     */
    public int likes, collects, comments, shares, gifts;
    public boolean isLike, isCollect, isFollow;
    public List<CommentDetailBean> commentList = new ArrayList<>();
    public CommentExpandAdapter commentAdapter;
    /** The comment that the next message replies to, or -1 for a new comment. */
    public int replyCommentId = -1;

    public AppCompatImageView headImage;
    public AppCompatTextView nameText, titleText, contentText, followText, likeText, collectText, commentText, shareText;
    public LinearLayout imagesLayout;
    public ExpandableListView commentListView;
    public AppCompatEditText commentEdit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_info);
        ImageOptions.getInstance().addActivity(this, tag);
        handler = new Handler(this);
        // The post id from the opening intent; it keys every request here and the share code.
        postId = getIntent().getStringExtra("id");
        headImage = findViewById(R.id.head_postInfo);
        nameText = findViewById(R.id.name_postInfo);
        titleText = findViewById(R.id.title_postInfo);
        contentText = findViewById(R.id.content_postInfo);
        followText = findViewById(R.id.follow_postInfo);
        likeText = findViewById(R.id.like_postInfo);
        collectText = findViewById(R.id.collect_postInfo);
        commentText = findViewById(R.id.comment_postInfo);
        shareText = findViewById(R.id.share_postInfo);
        imagesLayout = findViewById(R.id.images_postInfo);
        commentListView = findViewById(R.id.comments_postInfo);
        commentEdit = findViewById(R.id.edit_postInfo);
        View[] clickable = {findViewById(R.id.back_postInfo), headImage, followText, likeText, collectText, shareText,
                findViewById(R.id.send_postInfo)};
        for (View view : clickable) {
            view.setOnClickListener(this);
        }
        // Clicking a comment group makes the next send a reply to that comment, shown by the hint;
        // case 2 in handleMessage clears it again after a send.
        commentAdapter = new CommentExpandAdapter(this, ApiConfig.userId, commentList, commentListView);
        commentAdapter.setOnItemGroupClickListener((v, position) -> {
            replyCommentId = commentList.get(position).getId();
            commentEdit.setHint("回复 @" + commentList.get(position).getUsername());
        });
        commentListView.setAdapter(commentAdapter);
        // The two requests are independent and may answer in either order; comments fill the list
        // whether or not the post has arrived.
        loadPost();
        loadComments();
    }

    public final void loadPost() {
        Map<String, Object> map = new HashMap<>();
        map.put("id", postId);
        send(map, "/yindi/postcontent/queryOne", 0);
    }

    public final void loadComments() {
        Map<String, Object> map = new HashMap<>();
        map.put("postContentId", postId);
        // Only the first page of up to 100 comments is asked for, and showComments replaces the
        // whole list with what comes back.
        map.put("page", 1);
        map.put("pageSize", 100);
        send(map, "/yindi/comment/query", 1);
    }

    /** Sends a request; a 200 reply goes to handleMessage as `what` with its content, any other as 9. */
    public final void send(Map<String, Object> map, String path, int what) {
        RequestHelper.RequestConfig requestConfig = new RequestHelper.RequestConfig();
        // The callback reaches the UI only through handler, so handleMessage runs on the thread
        // that created it in onCreate.
        RequestHelper.sendRequest(requestConfig, map, ApiConfig.accessToken, path, this, tag);
        requestConfig.callback = new RequestCallback() {
            @Override
            public void onResult(String result, String msg) {
                // An empty result posts nothing, so the screen keeps its current state and no
                // toast appears.
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject object = new JSONObject(result);
                        if (object.optInt("code") == 200) {
                            // content is null when the reply has no content object; cases 0 and 1
                            // in handleMessage check for that.
                            handler.obtainMessage(what, object.optJSONObject("content")).sendToTarget();
                        } else {
                            handler.obtainMessage(9, object.optString("message")).sendToTarget();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        handler.obtainMessage(9, "数据异常，请稍后再试").sendToTarget();
                    }
                }
            }

            @Override
            public void onFinish() {
            }
        };
    }

    @Override
    public boolean handleMessage(@NonNull Message msg) {
        // Error messages carry a String, so content is null for case 9 and for any reply without a
        // content object.
        JSONObject content = msg.obj instanceof JSONObject ? (JSONObject) msg.obj : null;
        switch (msg.what) {
            case 0:
                // The counts come from differently named keys: comments from response, shares from
                // forwards, and isFollow from isFollowed.
                if (content != null && content.optJSONObject("data") != null) {
                    post = content.optJSONObject("data");
                    likes = post.optInt("likes");
                    collects = post.optInt("collects");
                    comments = post.optInt("response");
                    shares = post.optInt("forwards");
                    gifts = post.optInt("gifts");
                    isLike = post.optBoolean("isLike");
                    isCollect = post.optBoolean("isCollect");
                    isFollow = post.optBoolean("isFollowed");
                    showPost();
                }
                break;
            case 1:
                if (content != null) {
                    // A missing data array still reaches showComments, which then empties the
                    // list.
                    showComments(content.optJSONArray("data"));
                }
                break;
            case 2:
                // A comment or reply was sent: the list is read again.
                comments++;
                commentEdit.setText("");
                commentEdit.setHint("说点什么...");
                replyCommentId = -1;
                showCounts();
                loadComments();
                break;
            // Case 3, the reply to like, collect, follow and share, has no branch, so a code-200
            // reply changes nothing further; a non-200 reply to one of them only shows its message
            // here.
            case 9:
                ToastUtil.shortMessage(this, (String) msg.obj);
                break;
        }
        return false;
    }

    public final void showPost() {
        nameText.setText(post.optString("username"));
        titleText.setText(post.optString("title"));
        contentText.setText(post.optString("remark"));
        // The avatar loads only when photo is set; otherwise headImage keeps what it showed
        // before.
        if (!TextUtils.isEmpty(post.optString("photo"))) {
            Glide.with(this).load(post.optString("photo")).apply(ImageOptions.getInstance().getHeadOptions()).into(headImage);
        }
        // The follow button is hidden on the user's own post.
        followText.setVisibility(TextUtils.equals(post.optString("userId"), ApiConfig.userId) ? View.GONE : View.VISIBLE);
        // Old pictures are removed first so that a second showPost does not add them twice.
        imagesLayout.removeAllViews();
        String images = post.optString("imgUrl");
        if (!TextUtils.isEmpty(images)) {
            // imgUrl holds the picture URLs joined by |, and the escape is needed because split
            // takes a regex. For example, a.jpg|b.jpg becomes two 200dp-high views at positions 0
            // and 1. The list is copied into an ArrayList because putStringArrayListExtra needs
            // one, and all pictures share it so ImageActivity can open at the tapped one.
            ArrayList<String> urls = new ArrayList<>(Arrays.asList(images.split("\\|")));
            for (int i = 0; i < urls.size(); i++) {
                AppCompatImageView image = new AppCompatImageView(this);
                image.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        BaseUtils.getInstance().dip2px(200)));
                // A final copy of i is captured, since the lambda cannot use the changing loop
                // variable.
                final int position = i;
                image.setOnClickListener(v -> {
                    Intent intent = new Intent(this, ImageActivity.class);
                    intent.putStringArrayListExtra("imagePath", urls);
                    intent.putExtra("position", position);
                    // A saved picture carries its author's name.
                    intent.putExtra("watermark", post.optString("username"));
                    intent.putExtra("isWatermark", true);
                    startActivity(intent);
                });
                Glide.with(this).load(urls.get(i)).apply(ImageOptions.getInstance().getRequestOptions()).into(image);
                imagesLayout.addView(image);
            }
        }
        showCounts();
    }

    public final void showCounts() {
        // Each label shows its state word and the count formatted by NumberUtils; follow has no
        // count.
        likeText.setText((isLike ? "已赞 " : "点赞 ") + NumberUtils.getTenThousandOfANumber(likes));
        collectText.setText((isCollect ? "已收藏 " : "收藏 ") + NumberUtils.getTenThousandOfANumber(collects));
        commentText.setText("评论 " + NumberUtils.getTenThousandOfANumber(comments));
        shareText.setText("分享 " + NumberUtils.getTenThousandOfANumber(shares));
        followText.setText(isFollow ? "已关注" : "关注");
        // Calling updateResult here keeps the activity result current after every change, since
        // each change ends in showCounts.
        updateResult();
    }

    public final void showComments(JSONArray data) {
        // The list is cleared even when data is null, so a reload with no data leaves no old
        // comments.
        commentList.clear();
        if (data != null) {
            for (int i = 0; i < data.length(); i++) {
                JSONObject item = data.optJSONObject(i);
                CommentDetailBean bean = new CommentDetailBean(item.optString("photo"), item.optString("username"),
                        item.optString("content"), item.optString("time"), item.optString("fromUserId"), item.optInt("id"),
                        item.optBoolean("isLike"), item.optInt("likes"), item.optString("position"), users(item.optJSONArray("atUserList")));
                List<ReplyDetailBean> replies = new ArrayList<>();
                JSONArray replyArray = item.optJSONArray("replyList");
                for (int j = 0; replyArray != null && j < replyArray.length(); j++) {
                    JSONObject reply = replyArray.optJSONObject(j);
                    replies.add(new ReplyDetailBean(reply.optString("photo"), reply.optString("username"), reply.optString("toUserName"),
                            reply.optString("content"), reply.optString("time"), reply.optString("fromUserId"), reply.optInt("id"),
                            reply.optBoolean("isLike"), reply.optInt("likes"), reply.optString("position"), users(reply.optJSONArray("atUserList"))));
                }
                bean.setReplyList(replies);
                // The reply total is the number of entries in this comment's replyList, not a
                // separate server count.
                bean.setReplyTotal(replies.size());
                commentList.add(bean);
            }
        }
        commentAdapter.notifyDataSetChanged();
        // Groups are expanded after notifyDataSetChanged so that every comment shows its replies
        // without a tap.
        for (int i = 0; i < commentList.size(); i++) {
            commentListView.expandGroup(i);
        }
    }

    /**
     * Turns an atUserList array into ReplyUserBean objects with id and name; a null array gives an
     * empty list.
     */
    public static List<ReplyUserBean> users(JSONArray array) {
        List<ReplyUserBean> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            ReplyUserBean user = new ReplyUserBean();
            user.setId(array.optJSONObject(i).optString("id"));
            user.setName(array.optJSONObject(i).optString("name"));
            list.add(user);
        }
        return list;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back_postInfo) {
            // Back always works; every other action is ignored until case 0 has set post.
            finish();
        } else if (post == null) {
            return;
        } else if (id == R.id.head_postInfo) {
            String userId = post.optString("userId");
            // The author's id picks the own-page or the other-page screen.
            Intent intent = new Intent(this, TextUtils.equals(userId, ApiConfig.userId) ? ShowPageMineActivity.class : ShowPageOtherActivity.class);
            intent.putExtra("userID", userId);
            intent.putExtra("chatJoin", true);
            startActivity(intent);
        } else if (id == R.id.like_postInfo) {
            Map<String, Object> map = new HashMap<>();
            map.put("postContentId", postId);
            // The path is chosen from the state before toggling. With isLike false and likes 10,
            // the like path is sent, likes becomes 11 and isLike becomes true; a second click
            // sends dislike and goes back to 10 and false.
            send(map, isLike ? "/yindi/article/dislike" : "/yindi/article/like", 3);
            likes += isLike ? -1 : 1;
            isLike = !isLike;
            showCounts();
        } else if (id == R.id.collect_postInfo) {
            Map<String, Object> map = new HashMap<>();
            map.put("postContentId", postId);
            // Collect follows the same pattern as like, with its own add and delete paths.
            send(map, isCollect ? "/yindi/collect/delete" : "/yindi/collect/add", 3);
            collects += isCollect ? -1 : 1;
            isCollect = !isCollect;
            showCounts();
        } else if (id == R.id.follow_postInfo) {
            Map<String, Object> map = new HashMap<>();
            map.put("followUserId", post.optString("userId"));
            send(map, isFollow ? "/yindi/follow/delete" : "/yindi/follow/add", 3);
            // Follow changes no count; the broadcast of ApiConfig.followAction tells any
            // registered receiver that a follow changed.
            isFollow = !isFollow;
            sendBroadcast(new Intent(ApiConfig.followAction));
            showCounts();
        } else if (id == R.id.share_postInfo) {
            showShare();
        } else if (id == R.id.send_postInfo) {
            // The text is trimmed, so input of only spaces counts as empty.
            String text = commentEdit.getText() == null ? "" : commentEdit.getText().toString().trim();
            if (TextUtils.isEmpty(text)) {
                ToastUtil.shortMessage(this, "请输入评论内容");
                return;
            }
            Map<String, Object> map = new HashMap<>();
            map.put("postContentId", postId);
            map.put("content", text);
            // commentId is sent only when a comment was picked to reply to; otherwise the text
            // posts as a new comment.
            if (replyCommentId != -1) {
                map.put("commentId", replyCommentId);
            }
            // The field and hint are reset only when the insert reply comes back with code 200, in
            // case 2.
            send(map, "/yindi/comment/insert", 2);
        }
    }

    /** The share popup: copying the share code puts it on the clipboard for ControllerActivity to read. */
    public final void showShare() {
        new XPopup.Builder(this)
                .dismissOnTouchOutside(true)
                .popupAnimation(PopupAnimation.NoAnimation)
                .asCustom(new CenterPopupView(this) {
                    @Override
                    protected int getImplLayoutId() {
                        return R.layout.pop_share;
                    }

                    @Override
                    protected void onCreate() {
                        super.onCreate();
                        contentView.findViewById(R.id.copy_share).setOnClickListener(v -> {
                            // The code wraps PasswordUtils.sendPassword(postId) and the post
                            // title; post is set here because onClick opens this popup only after
                            // the post has loaded.
                            String code = "复制口令：@#zhiban./[" + PasswordUtils.sendPassword(postId) + "]在示例APP中查看内容【"
                                    + post.optString("title") + "】";
                            // Only a successful copy counts as a share: shares goes up by one
                            // locally and the server is told. The popup closes either way.
                            if (BaseUtils.getInstance().copyToClipboard(PostInfoActivity.this, code)) {
                                shares++;
                                Map<String, Object> map = new HashMap<>();
                                map.put("id", postId);
                                send(map, "/yindi/postcontent/share", 3);
                                showCounts();
                                ToastUtil.shortMessage(PostInfoActivity.this, "口令已复制");
                            }
                            dismiss();
                        });
                        contentView.findViewById(R.id.cancel_share).setOnClickListener(v -> dismiss());
                    }
                }).show();
    }

    /**
     * The counts and states go back to the list that opened the post, however the screen closes.
     * The lists apply isLike and isFollow negated, so they are handed back negated.
     */
    public final void updateResult() {
        Intent intent = new Intent();
        intent.putExtra("likes", likes);
        intent.putExtra("collects", collects);
        intent.putExtra("comments", comments);
        intent.putExtra("shares", shares);
        intent.putExtra("gifts", gifts);
        intent.putExtra("isLike", !isLike);
        intent.putExtra("isCollect", isCollect);
        intent.putExtra("isFollow", !isFollow);
        // Result code 1 is set on every call, so the last call before the screen closes decides
        // what the list receives.
        setResult(1, intent);
    }
}
