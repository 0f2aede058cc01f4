/*
 * Shows a user's homepage for the id passed in as "userID": a profile header with an experience
 * bar, four counters, a strip of joined circles, and a paged list of that user's posts with
 * visibility and delete actions. onCreate wires the views and adapters and loads the first page of
 * posts, while onResume fetches the profile again each time the screen comes back to the
 * foreground. Network callbacks fill fields and post message 0 to the Handler, which draws the
 * header from those fields. Results from the post detail screen are stored in the counter fields
 * and applied to the row at showPosition through message 1. pageNum and postTotal carry paging
 * state between getPostsData and loadMoreData, and postBeanList is the list the adapter, the
 * privacy callback and the delete callback all index into.
 */
package cn.obleno.android.core.show;

import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.enums.PopupAnimation;

import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.obleno.android.R;
import cn.obleno.android.base.BaseActivity;
import cn.obleno.android.bean.CircleJoinBean;
import cn.obleno.android.bean.PostListBaseBean;
import cn.obleno.android.core.circle.ClassInfoBaseActivity;
import cn.obleno.android.core.circle.ClassInfoSpecialActivity;
import cn.obleno.android.core.friend.ShowFansActivity;
import cn.obleno.android.core.friend.ShowFollowActivity;
import cn.obleno.android.core.post.PostInfoActivity;
import cn.obleno.android.utils.LogUtil;
import cn.obleno.android.utils.NumberUtils;
import cn.obleno.android.utils.ToastUtil;

import app.adapter.CircleJoinAdapter;
import app.adapter.PostListAdapter;
import image.ImageOptions;
import config.ApiConfig;
import dialog.ActionSheet;
import dialog.DialogUtil;
import com.lzy.okgo.model.Response;
import app.net.RequestCallback;
import app.net.RequestHelper;

import com.bumptech.glide.Glide;
import com.google.android.material.appbar.AppBarLayout;
import com.lxj.xpopup.core.CenterPopupView;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own listener for clicks, handler messages, post row taps, footer load-more
 * and circle taps, so every callback works on the same fields.
 */
public class ShowPageMineActivity extends BaseActivity implements View.OnClickListener, Handler.Callback, PostListAdapter.OnItemClickListener, PostListAdapter.OnItemLongClickListener, OnLoadMoreListener, CircleJoinAdapter.OnTabItemClickListener {
    /**
     * Time in milliseconds of the last accepted tap on a row's more button. Taps less than 1000 ms
     * after it are ignored.
     */
    public long lastClickTime;
    /**
     * Layout params of the app bar's first child. The empty-state paths set its scroll flags to 0
     * so the header stays put when there are no posts.
     */
    public AppBarLayout.LayoutParams appBarLayoutParams;
    /**
     * Profile counters and experience values filled by getHomepageData and drawn by message 0. A
     * negative counter is shown as a placeholder character instead of a number.
     */
    public int posNum, fansNum, followNum, likesNum, level, nowVal, needVal;
    /**
     * Profile strings from the homepage response. An empty headUrl or imageUrl makes message 0
     * fall back to a default drawable or colour.
     */
    public String headUrl, imageUrl, titleTag, userInfo, ownerId;
    public AppCompatImageView backIcon, bgImage, headPhone;
    public ContentLoadingProgressBar expProgress;
    public AppCompatTextView expTX1, expTX2, postsNum, followNum_text, likesNum_text, fansNum_text, defText, titleText, userName, userTag, expTextStart, expTextEnd;
    public LinearLayout postsLayout, followLayout, likesLayout, fansLayout, defList;
    public RecyclerView postRV, circleRV;
    public PostListAdapter postListAdapter;
    public List<PostListBaseBean> postBeanList;
    /**
     * Launcher for PostInfoActivity. It is registered in initViews during onCreate, because
     * AndroidX requires activity result registration before the activity reaches the started
     * state.
     */
    public ActivityResultLauncher<Intent> resultLauncher;
    /**
     * Id of the profile being shown, taken from the "userID" extra. It is sent as userId for post
     * pages and as ydUserId for the homepage query.
     */
    public String boardID;
    public SmartRefreshLayout smartRefreshLayout;

    /**
     * Next page to request. getPostsData resets it to 1, and each page answered with code 200
     * increments it, so it is 2 after the first page loads.
     */
    public int pageNum;
    /**
     * Total post count reported by the server. loadMoreData uses it to work out the number of
     * 10-post pages.
     */
    public int postTotal;
    public final String logTag = "CXC_ShowPageMineActivity";

    /**
     * Counters returned by PostInfoActivity. Message 1 copies only giftNum, likeNum, commentNum
     * and forwardNum into the row.
     */
    public int commentNum, likeNum, forwardNum, giftNum, blockNum;
    public boolean follow, block, like;
    /**
     * Index of the row last opened from the list, so the detail screen's result lands on that row.
     * It is 0 until a row is opened.
     */
    public int showPosition = 0;
    /**
     * Created in initViews with this activity as its callback. Message 0 draws the profile header
     * and message 1 applies a post detail result.
     */
    public Handler handler;
    public CircleJoinAdapter adapter;
    /**
     * Joined circles. Each homepage response that carries a communities array replaces this list.
     */
    public List<CircleJoinBean> list;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters: views must be found before initRecyclers attaches adapters to postRV and
        // circleRV. The refresh layout and post adapter must exist before getPostsData's callback
        // touches them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_page_mine);
        ImageOptions.getInstance().addActivity(this, "CXC_ShowPageMineActivity");
        // Read before any request, since both getPostsData and getHomepageData send it.
        boardID = getIntent().getStringExtra("userID");

        initViews();
        initRecyclers();
        getPostsData();
    }

    /**
     * Finds the header, counter and list views, makes this activity the click listener for the
     * back icon and the four counter blocks, and creates the handler and result launcher. It must
     * run before initRecyclers, which uses postRV and circleRV.
     */
    public final void initViews() {
        //initAppBarLayout

        AppBarLayout appBarLayout = findViewById(R.id.appBar_showMinePage);
        // Assumes the app bar has at least one child and that its params are
        // AppBarLayout.LayoutParams, otherwise the cast fails.
        appBarLayoutParams = (AppBarLayout.LayoutParams) appBarLayout.getChildAt(0).getLayoutParams();

        postRV = findViewById(R.id.recyclerView_showMinePage);
        circleRV = findViewById(R.id.recyclerCircle_showMinePage);
        backIcon = findViewById(R.id.back_showMinePage);
        postsLayout = findViewById(R.id.posts_showMinePage);
        followLayout = findViewById(R.id.follow_showMinePage);
        likesLayout = findViewById(R.id.likes_showMinePage);
        fansLayout = findViewById(R.id.fans_showMinePage);
        defList = findViewById(R.id.noList_showMinePage);
        defText = findViewById(R.id.lahei_showMinePage);
        titleText = findViewById(R.id.title_showMinePage);
        bgImage = findViewById(R.id.imageBg_showMinePage);
        headPhone = findViewById(R.id.head_showMinePage);
        userName = findViewById(R.id.name_showMinePage);
        userTag = findViewById(R.id.tag_showMinePage);
        expTextStart = findViewById(R.id.expStart_showMinePage);
        expTextEnd = findViewById(R.id.expEnd_showMinePage);
        expTX1 = findViewById(R.id.expOne_showMinePage);
        expTX2 = findViewById(R.id.expTwo_showMinePage);
        expProgress = findViewById(R.id.exp_progress_showMinePage);
        postsNum = findViewById(R.id.postsNumber_showMinePage);
        likesNum_text = findViewById(R.id.likesNumber_showMinePage);
        followNum_text = findViewById(R.id.followNumber_showMinePage);
        fansNum_text = findViewById(R.id.fansNumber_showMinePage);
        // All five views are handled in onClick and told apart by view id.
        backIcon.setOnClickListener(this);
        postsLayout.setOnClickListener(this);
        followLayout.setOnClickListener(this);
        likesLayout.setOnClickListener(this);
        fansLayout.setOnClickListener(this);

        // A Handler built from a callback uses the Looper of the thread that creates it. Here that
        // is the main thread, so handleMessage can touch views.
        handler = new Handler(this);

        // Counters of the opened post come back from PostInfoActivity
        resultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {

            // Only result code 1 with data is applied. Any other code, such as the cancel code 0
            // from leaving the screen some other way, leaves the row as it was.
            if (result.getResultCode()==1){
                if (result.getData() != null){
                    // Missing extras default to 0 or false, so a result without them writes zeros
                    // into the row's counters.
                    giftNum = result.getData().getIntExtra("gifts",0);
                    likeNum = result.getData().getIntExtra("likes",0);
                    commentNum = result.getData().getIntExtra("comments",0);
                    forwardNum = result.getData().getIntExtra("shares",0);
                    blockNum = result.getData().getIntExtra("collects",0);
                    follow = result.getData().getBooleanExtra("isFollow",false);
                    block = result.getData().getBooleanExtra("isCollect",false);
                    like = result.getData().getBooleanExtra("isLike",false);
                    // Message 1 copies these counters into the row remembered in showPosition.
                    handler.sendEmptyMessage(1);
                }
            }
        });
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Message 0 is sent by getHomepageData after parsing. It reads only fields, so anything
        // absent from a response keeps its earlier value or the field default.
        if (msg.what == 0){
            backIcon.setVisibility(View.VISIBLE);
            // The bar ends show current and required experience. For example, nowVal 30 and
            // needVal 120 label the ends 30 and 120, and the bar fills a quarter.
            expTextStart.setText(String.valueOf(nowVal));
            expTextEnd.setText(String.valueOf(needVal));
            expProgress.setProgress(nowVal);
            expProgress.setMax(needVal);
            // Levels 1 to 7 choose labels for the current and next level. Level 7 repeats its own
            // label because there is no next one. Any other value, including 0 when experience is
            // missing, leaves the previous text.
            switch (level){
                case 1:
                    expTX1.setText("do");
                    expTX2.setText("re");
                    break;
                case 2:
                    expTX1.setText("re");
                    expTX2.setText("mi");
                    break;
                case 3:
                    expTX1.setText("mi");
                    expTX2.setText("fa");
                    break;
                case 4:
                    expTX1.setText("fa");
                    expTX2.setText("so");
                    break;
                case 5:
                    expTX1.setText("so");
                    expTX2.setText("la");
                    break;
                case 6:
                    expTX1.setText("la");
                    expTX2.setText("ti");
                    break;
                case 7:
                    expTX1.setText("ti");
                    expTX2.setText("ti");
                    break;
            }
            // Counts of zero or more go through NumberUtils.getTenThousandOfANumber. Negative
            // counts show the placeholder character. The same rule repeats for follows, likes and
            // fans.
            if (posNum >= 0){
                postsNum.setText(NumberUtils.getTenThousandOfANumber(posNum));
            }else {
                postsNum.setText("一");
            }
            if (followNum >= 0){
                followNum_text.setText(NumberUtils.getTenThousandOfANumber(followNum));
            }else {
                followNum_text.setText("一");
            }
            if (likesNum >= 0){
                likesNum_text.setText(NumberUtils.getTenThousandOfANumber(likesNum));
            }else {
                likesNum_text.setText("一");
            }
            if (fansNum >= 0){
                fansNum_text.setText(NumberUtils.getTenThousandOfANumber(fansNum));
            }else {
                fansNum_text.setText("一");
            }
            // An empty name keeps whatever text the view already shows. An empty sign hides the
            // tag line entirely.
            if (!TextUtils.isEmpty(userInfo)){
                userName.setText(userInfo);
            }
            if (!TextUtils.isEmpty(titleTag)){
                userTag.setText(titleTag);
                userTag.setVisibility(View.VISIBLE);
            }else {
                userTag.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(imageUrl)){
                // The application context is passed to Glide. centerCrop fills the header area
                // with the background image.
                Glide.with(getApplicationContext()).load(imageUrl).centerCrop().into(bgImage);
            }
            else {
                // With no background URL, the view's background is set to the title colour
                // resource.
                bgImage.setBackgroundResource(R.color.mine_title);
            }
            if (!TextUtils.isEmpty(headUrl)){
                // The avatar uses the shared head options from ImageOptions. With no URL, the
                // default head mipmap is set as the view background.
                Glide.with(getApplicationContext()).load(headUrl).apply(ImageOptions.getInstance().getHeadOptions()).into(headPhone);
            }else {
                headPhone.setBackgroundResource(R.mipmap.head_defalts);
            }
        }
        else if (msg.what == 1){
           LogUtil.d(logTag, "==" + showPosition);
            // The index check skips the update when the remembered row no longer exists, for
            // example after the list has been shortened by a delete.
            if (showPosition < postBeanList.size() && postBeanList.size() > 0){
                postBeanList.get(showPosition).setLikes(likeNum);
                postBeanList.get(showPosition).setResponse(commentNum);
                postBeanList.get(showPosition).setGifts(giftNum);
                postBeanList.get(showPosition).setForwards(forwardNum);
                // Only the remembered row is redrawn, through updateItemAt.
                postListAdapter.updateItemAt(postBeanList, showPosition);
            }
        }
        // Returning false lets the Handler also run its own handleMessage, which does nothing for
        // a plain Handler.
        return false;
    }

    @Override
    public void onClick(View v) {
        // The back icon ends the screen with result code 1 and isFollow false, the same result the
        // hardware back key produces in onKeyDown.
        if (v.getId() == R.id.back_showMinePage){
            Intent intent = new Intent();
            intent.putExtra("isFollow", false);
            setResult(1, intent);
            finish();
        }
        else if (v.getId() == R.id.posts_showMinePage){
            // The posts, follow and fans blocks open their screens through
            // ImageOptions.startActivity without passing the profile id.
            ImageOptions.getInstance().startActivity(ShowPageMineActivity.this, ShowPostActivity.class);
        }
        else if (v.getId() == R.id.follow_showMinePage){
            ImageOptions.getInstance().startActivity(ShowPageMineActivity.this, ShowFollowActivity.class);
        }
        else if (v.getId() == R.id.fans_showMinePage){
            // The fans list opens only for a positive count. Before the profile loads, fansNum is
            // 0, so the tap does nothing.
            if (fansNum > 0){
                ImageOptions.getInstance().startActivity(ShowPageMineActivity.this, ShowFansActivity.class);
            }
        }
        else if (v.getId() == R.id.likes_showMinePage){
            // The likes popup needs a loaded name. It shows the name in quotes and the likesNum
            // total, closes when the user touches outside, and opens without animation.
            if (!TextUtils.isEmpty(userInfo)){
                new XPopup.Builder(ShowPageMineActivity.this)
                        .dismissOnTouchOutside(Boolean.TRUE)
                        .popupAnimation(PopupAnimation.NoAnimation)
                        .asCustom(new CenterPopupView(this) {
                            public LinearLayout conf;
                            public AppCompatTextView name, likes;

                            @Override
                            public int getImplLayoutId() {
                                return R.layout.pop_likes;
                            }

                            @Override
                            public void onCreate() {
                                super.onCreate();
                                // The views come from the pop_likes layout returned by
                                // getImplLayoutId, looked up inside contentView.
                                name = contentView.findViewById(R.id.namePop_mine);
                                likes = contentView.findViewById(R.id.likesPop_mine);
                                conf = contentView.findViewById(R.id.confirmPop_mine);
                                if (!TextUtils.isEmpty(userInfo)) {
                                    name.setText("\"" + userInfo + "\"");
                                    likes.setText("共获得" + likesNum + "个赞");
                                }
                                // The confirm button only closes the popup.
                                conf.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dismiss();
                                    }
                                });
                            }
                        }).show();
            }
        }
    }

    @Override
    public void onItemClick(View view , int position,String postId) {
        // Tapping the open area or the title of a row opens the post detail screen.
        if (view.getId() == R.id.skipPost_item_base_list_post) {
            // The row index is saved before launching, so the result handled by message 1 goes
            // back to this row.
            showPosition = position;
            Intent intent = new Intent(ShowPageMineActivity.this, PostInfoActivity.class);
            intent.putExtra("id", postId);
            resultLauncher.launch(intent);
        }
        else if (view.getId() == R.id.title_item_base_list_post) {
            showPosition = position;
            Intent intent = new Intent(ShowPageMineActivity.this, PostInfoActivity.class);
            intent.putExtra("id", postId);
            resultLauncher.launch(intent);
        }
        else if (view.getId() == R.id.more_item_base_list_post){
            // Debounces the more button. With taps at 5000 and 5600 ms, the second is dropped
            // because 600 < 1000. A tap at 6100 ms is accepted because 1100 ≥ 1000. Math.abs also
            // covers a clock that moves backwards.
            long currentTime = System.currentTimeMillis();
            if (Math.abs(currentTime - lastClickTime) < 1000L) return;
            lastClickTime = currentTime;

            new ActionSheet(this)
                    .builder()
                    .setCancelable(true)
                    .setCanceledOnTouchOutside(true)
                    .addSheetItem("设置可见范围", ActionSheet.ButtonStyle.Red, new ActionSheet.OnMenuItemClickListener() {
                        @Override
                        public void onMenuItemClick(int which) {
                            new ActionSheet(ShowPageMineActivity.this)
                                    .builder()
                                    .setCancelable(true)
                                    .setCanceledOnTouchOutside(true)
                                    .addSheetItem("所有人", ActionSheet.ButtonStyle.Red, new ActionSheet.OnMenuItemClickListener() {
                                        @Override
                                        public void onMenuItemClick(int which) {
                                            updatePrivacyToCloud(position, postId, 0);
                                        }
                                    }).addSheetItem("我关注", ActionSheet.ButtonStyle.Red, new ActionSheet.OnMenuItemClickListener() {
                                        @Override
                                        public void onMenuItemClick(int which) {
                                            updatePrivacyToCloud(position, postId, 1);
                                        }
                                    }).addSheetItem("关注我", ActionSheet.ButtonStyle.Red, new ActionSheet.OnMenuItemClickListener() {
                                        @Override
                                        public void onMenuItemClick(int which) {
                                            updatePrivacyToCloud(position, postId, 2);
                                        }
                                    }).addSheetItem("仅自己", ActionSheet.ButtonStyle.Red, new ActionSheet.OnMenuItemClickListener() {
                                        @Override
                                        public void onMenuItemClick(int which) {
                                            updatePrivacyToCloud(position, postId, 3);
                                        }
                                    }).show();
                        }
                    }).addSheetItem("删除", ActionSheet.ButtonStyle.Red, new ActionSheet.OnMenuItemClickListener() {
                        @Override
                        public void onMenuItemClick(int which) {
                            deleteFromCloud(position, postId);
                        }
                    }).show();
        }
    }

    @Override
    public void onItemLongClick(int position,String postId) {

    }

    public final void initRecyclers() {
        // The footer handles paging and pull-to-refresh is turned off. Profile data is reloaded by
        // onResume instead, and the post list only through load-more.
        smartRefreshLayout = findViewById(R.id.refreshLayout_showMinePage);
        smartRefreshLayout.setRefreshFooter(new ClassicsFooter(this));
        smartRefreshLayout.setOnLoadMoreListener(this);
        smartRefreshLayout.setEnableOverScrollDrag(false);
        // Auto load-more makes the footer fire onLoadMore when the list is scrolled to its end.
        smartRefreshLayout.setEnableAutoLoadMore(true);
        smartRefreshLayout.setEnableRefresh(false);

        postRV.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // The adapter is created before any post data exists. getPostsData later hands it the
        // loaded list through replaceItems.
        postListAdapter = new PostListAdapter(this, postBeanList, logTag);
        postRV.setItemAnimator(new DefaultItemAnimator());
        postRV.setAdapter(postListAdapter);
        postListAdapter.setOnItemClickListener(this);
        postListAdapter.setOnItemLongClickListener(this);

        // Circles are shown in a horizontal strip. getHomepageData passes the parsed list to it
        // through setData.
        circleRV.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        adapter = new CircleJoinAdapter(this, list);
        circleRV.setItemAnimator(new DefaultItemAnimator());
        circleRV.setAdapter(adapter);
        adapter.setOnTabItemClickListener(this);
    }

    /**
     * Loads the first page of 10 posts for boardID and replaces the whole list. It is called once
     * from onCreate.
     */
    public final void getPostsData() {
        pageNum = 1;
        RequestHelper.RequestConfig config = new RequestHelper.RequestConfig();
        Map<String, Object> params = new HashMap<>();
        params.put("userId", boardID);
        params.put("page", 1);
        params.put("pageSize", 10);
        params.put("type", 1);
        // The request carries the access token and the parameters above. Its outcome arrives in
        // the callback methods set on config below.
        RequestHelper.sendRequest(config, params, ApiConfig.accessToken, "/yindi/post", this, logTag);

        config.callback = new RequestCallback() {
            @Override
            public void onResult(String response, String message) {
                // An empty response, a code other than 200, or a missing content object leaves the
                // list and paging state unchanged.
                if (TextUtils.isEmpty(response)) return;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String code = jsonObject.optString("code");
                    if (code.equals("200")) {
                        // After a successful first page, pageNum becomes 2, which is the page
                        // loadMoreData asks for next.
                        pageNum++;
                        JSONObject jsonObject_content = jsonObject.optJSONObject("content");
                        if (jsonObject_content != null) {
                            postTotal = jsonObject_content.optInt("total");
                            JSONArray jsonArray_data = jsonObject_content.optJSONArray("data");
                            // A fresh list replaces the old one, so later appends, privacy updates
                            // and deletes all index into this object.
                            postBeanList = new ArrayList<>();
                            if (jsonArray_data != null) {
                                // Load-more is switched on only when total is at least 10. With a
                                // total of 7 the footer is disabled. With a total of exactly 10 it
                                // is enabled, but loadMoreData counts one page and stops.
                                smartRefreshLayout.setEnableLoadMore(postTotal >= 10);
                                if (jsonArray_data.length() > 0) {
                                    postRV.setVisibility(View.VISIBLE);
                                    defList.setVisibility(View.GONE);
                                    for (int i = 0; i < jsonArray_data.length(); i++) {
                                        PostListBaseBean bean = new PostListBaseBean();
                                        // org.json's opt methods give "" for a missing string, 0
                                        // for a missing number and false for a missing boolean, so
                                        // absent fields become empty values rather than errors.
                                        bean.setUserId(jsonArray_data.optJSONObject(i).optString("userId"));
                                        bean.setName(jsonArray_data.optJSONObject(i).optString("username"));
                                        bean.setHeadUrl(jsonArray_data.optJSONObject(i).optString("photo"));
                                        bean.setPostId(jsonArray_data.optJSONObject(i).optString("id"));
                                        bean.setTitle(jsonArray_data.optJSONObject(i).optString("title"));
                                        bean.setTime(jsonArray_data.optJSONObject(i).optString("releaseTime"));
                                        bean.setImageUrl(jsonArray_data.optJSONObject(i).optString("imgUrl"));
                                        bean.setGifts(jsonArray_data.optJSONObject(i).optInt("gifts"));
                                        bean.setLikes(jsonArray_data.optJSONObject(i).optInt("likes"));
                                        bean.setResponse(jsonArray_data.optJSONObject(i).optInt("response"));
                                        bean.setForwards(jsonArray_data.optJSONObject(i).optInt("forwards"));
                                        bean.setFollow(jsonArray_data.optJSONObject(i).optBoolean("isFollowed"));
                                        bean.setTags(jsonArray_data.optJSONObject(i).optJSONArray("tags"));
                                        bean.setAtUserList(jsonArray_data.optJSONObject(i).optJSONArray("atUserList"));
                                        bean.setPrivacyType(jsonArray_data.optJSONObject(i).optInt("privacyType"));
                                        bean.setBrowse(jsonArray_data.optJSONObject(i).optInt("pageview"));
                                        // Every row built here and in loadMoreData gets type 2.
                                        bean.setType(2);
                                        postBeanList.add(bean);
                                    }
                                    postListAdapter.replaceItems(postBeanList);
                                }
                                else {
                                    // An empty first page hides the list, stops the header from
                                    // scrolling with scroll flags 0, and shows the no-posts
                                    // message.
                                    postRV.setVisibility(View.GONE);
                                    appBarLayoutParams.setScrollFlags(0);
                                    defList.setVisibility(View.VISIBLE);
                                    defText.setText("还没有发布帖子~");
                                }
                            }
                        }
                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onResponse(Response<String> error) {
                // Shows the same empty state as an empty first page after the base class has
                // handled the response.
                super.onResponse(error);
                postRV.setVisibility(View.GONE);
                appBarLayoutParams.setScrollFlags(0);
                defList.setVisibility(View.VISIBLE);
                defText.setText("还没有发布帖子~");
            }

            @Override
            public void onFinish() {
                // Dismisses the loadingDialog field that getHomepageData fills, so whichever of
                // the two requests finishes first closes the shared dialog.
                DialogUtil.dismiss(loadingDialog);
            }
        };
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        // Called by SmartRefreshLayout when the footer is reached.
        loadMoreData();
    }

    public final void loadMoreData() {
        int current_page = pageNum;
        // pages of 10 posts, rounded up
        int total_page;
        // For example, postTotal 23 gives 2 + 1 = 3 pages, 20 gives exactly 2, and 0 gives 0
        // pages, which is stopped by the check below.
        if (postTotal % 10 == 0) total_page = postTotal / 10;
        else total_page = postTotal / 10 + 1;

        LogUtil.d("CXC_onLoadMore", "当前页数=" + current_page + " 总页数=" + total_page);

        // With one page or fewer, only the footer's loading state is ended and no request is sent.
        if (total_page <= 1) {
            smartRefreshLayout.finishLoadMore();
            return;
        }
        // With 23 posts: after the first load, page 2 is requested and pageNum becomes 3. Then
        // page 3 is requested and pageNum becomes 4. Next time, 4 > 3 ends the footer without a
        // request.
        if (current_page <= total_page) {
            // Clears any no-more-data state on the footer before fetching, so it can load again.
            smartRefreshLayout.resetNoMoreData();
            RequestHelper.RequestConfig config = new RequestHelper.RequestConfig();
            Map<String, Object> params = new HashMap<>();
            params.put("userId", boardID);
            // Requests the page captured in current_page. pageNum advances only on code 200, so a
            // failed page is asked for again on the next load-more.
            params.put("page", current_page);
            params.put("pageSize", 10);
            params.put("type", 1);
            RequestHelper.sendRequest(config, params, ApiConfig.accessToken, "/yindi/post", this, logTag);

            config.callback = new RequestCallback() {
                @Override
                public void onResult(String response, String message) {
                    if (TextUtils.isEmpty(response)) return;
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String code = jsonObject.optString("code");
                        if (code.equals("200")) {
                            pageNum++;
                            JSONObject jsonObject_content = jsonObject.optJSONObject("content");
                            if (jsonObject_content != null) {
                                // postTotal is refreshed from every page, so the page count
                                // follows the server's latest total.
                                postTotal = jsonObject_content.optInt("total");
                                JSONArray jsonArray_data = jsonObject_content.optJSONArray("data");
                                if (jsonArray_data != null) {
                                    if (jsonArray_data.length() > 0) {
                                        for (int i = 0; i < jsonArray_data.length(); i++) {
                                            PostListBaseBean bean = new PostListBaseBean();
                                            bean.setUserId(jsonArray_data.optJSONObject(i).optString("userId"));
                                            bean.setName(jsonArray_data.optJSONObject(i).optString("username"));
                                            bean.setHeadUrl(jsonArray_data.optJSONObject(i).optString("photo"));
                                            bean.setPostId(jsonArray_data.optJSONObject(i).optString("id"));
                                            bean.setTitle(jsonArray_data.optJSONObject(i).optString("title"));
                                            bean.setTime(jsonArray_data.optJSONObject(i).optString("releaseTime"));
                                            bean.setImageUrl(jsonArray_data.optJSONObject(i).optString("imgUrl"));
                                            bean.setGifts(jsonArray_data.optJSONObject(i).optInt("gifts"));
                                            bean.setLikes(jsonArray_data.optJSONObject(i).optInt("likes"));
                                            bean.setResponse(jsonArray_data.optJSONObject(i).optInt("response"));
                                            bean.setForwards(jsonArray_data.optJSONObject(i).optInt("forwards"));
                                            bean.setFollow(jsonArray_data.optJSONObject(i).optBoolean("isFollowed"));
                                            bean.setTags(jsonArray_data.optJSONObject(i).optJSONArray("tags"));
                                            bean.setAtUserList(jsonArray_data.optJSONObject(i).optJSONArray("atUserList"));
                                            bean.setPrivacyType(jsonArray_data.optJSONObject(i).optInt("privacyType"));
                                            bean.setBrowse(jsonArray_data.optJSONObject(i).optInt("pageview"));
                                            bean.setType(2);
                                            // Appends to the list built by getPostsData.
                                            // refreshItems then receives the whole list, not only
                                            // the new rows.
                                            postBeanList.add(bean);
                                        }
                                        postListAdapter.refreshItems(postBeanList);
                                    }
                                }
                            }
                        }
                    }
                    catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFinish() {
                    // Ends the footer's loading state when the page request completes.
                    smartRefreshLayout.finishLoadMore();
                }
            };
        }
        else {
            smartRefreshLayout.finishLoadMore();
        }
    }

    /**
     * Sends a post's new privacy type code, 0 to 3 as chosen in the sheet. On code 200 it updates
     * the bean at position, redraws that row and shows the server's message. Any other answer
     * changes nothing and shows no toast.
     */
    public final void updatePrivacyToCloud(final int position, final String id, final int type) {
        RequestHelper.RequestConfig config = new RequestHelper.RequestConfig();
        Map<String, Object> params = new HashMap<>();
        params.put("id", id);
        params.put("privacyType", type);
        RequestHelper.sendRequest(config, params, ApiConfig.accessToken, "/yindi/postcontent/updatePrivacy", this, logTag);

        config.callback = new RequestCallback() {
            @Override
            public void onResult(String response, String message) {
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String code = jsonObject.optString("code");
                        String msg = jsonObject.optString("message");
                        if (code.equals("200")) {
                            // position is the index captured when the sheet was opened, and it is
                            // applied to the current postBeanList.
                            postBeanList.get(position).setPrivacyType(type);
                            postListAdapter.updateItemAt(postBeanList, position);
                            ToastUtil.shortMessage(ShowPageMineActivity.this, msg);
                        }
                    }
                    catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFinish() {

            }
        };
    }

    /**
     * Asks the server to delete one post by id. On code 200 it removes the bean at position from
     * the list and then tells the adapter, which already receives the shortened list. Rows after
     * it move up by one.
     */
    private void deleteFromCloud(final int position, final String id) {
        RequestHelper.RequestConfig config = new RequestHelper.RequestConfig();
        Map<String, Object> params = new HashMap<>();
        params.put("id", id);
        RequestHelper.sendRequest(config, params, ApiConfig.accessToken, "/yindi/postcontent/delete", this, logTag);

        config.callback = new RequestCallback() {
            @Override
            public void onResult(String response, String message) {
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String code = jsonObject.optString("code");
                        if (code.equals("200")) {
                            postBeanList.remove(position);
                            postListAdapter.removeItemAt(postBeanList, position);
                        }
                    }
                    catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFinish() {

            }
        };
    }


    @Override
    public void onResume() {
        // Refetching on every resume means counts changed on other screens, such as follows or
        // likes, appear when the user returns. The post list is not reloaded here.
        super.onResume();
        getHomepageData();
    }

    public final void getHomepageData() {
        // The dialog is kept in the inherited loadingDialog field. It is dismissed in this
        // request's onFinish and in getPostsData's.
        loadingDialog = DialogUtil.show(this, null);
        RequestHelper.RequestConfig config = new RequestHelper.RequestConfig();
        Map<String, Object> params = new HashMap<>();
        params.put("ydUserId", boardID);
        RequestHelper.sendRequest(config, params, ApiConfig.accessToken, "/ydUser/queryHomepage", this, logTag);

        config.callback = new RequestCallback() {
            @Override
            public void onResult(String response, String message) {
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String code = jsonObject.optString("code");
                        if (code.equals("200")) {
                            JSONObject jsonObject_content = jsonObject.optJSONObject("content");
                            if (jsonObject_content != null) {
                                JSONObject jsonObject_data = jsonObject_content.optJSONObject("data");
                                JSONObject jsonObject_exp = jsonObject_content.optJSONObject("experience");
                                if (jsonObject_data != null) {
                                    // Counters and profile strings are copied into fields for
                                    // message 0. posNum, shown as the posts count, is read from
                                    // "postLike".
                                    fansNum = jsonObject_data.optInt("fans");
                                    followNum = jsonObject_data.optInt("follow");
                                    likesNum = jsonObject_data.optInt("likes");
                                    posNum = jsonObject_data.optInt("postLike");
                                    headUrl = jsonObject_data.optString("photo");
                                    userInfo = jsonObject_data.optString("userName");
                                    titleTag = jsonObject_data.optString("sign");
                                    ownerId = jsonObject_data.optString("id");
                                    imageUrl = jsonObject_data.optString("backgroundPhoto");

                                    // When communities is present, the circle list is rebuilt. A
                                    // non-empty array shows the section title and passes the list
                                    // to the adapter through setData. An empty array hides the
                                    // title and does not call setData.
                                    JSONArray jsonArray_data = jsonObject_data.optJSONArray("communities");
                                    if (jsonArray_data != null) {
                                        list = new ArrayList<>();
                                        if (jsonArray_data.length() > 0) {
                                            titleText.setVisibility(View.VISIBLE);
                                            for (int i = 0; i < jsonArray_data.length(); i++) {
                                                CircleJoinBean bean = new CircleJoinBean();
                                                bean.setId(jsonArray_data.optJSONObject(i).optString("id"));
                                                bean.setTitle(jsonArray_data.optJSONObject(i).optString("name"));
                                                bean.setImage(jsonArray_data.optJSONObject(i).optString("imageUrl"));
                                                bean.setSpecialCommunity(jsonArray_data.optJSONObject(i).optBoolean("isNewCommunity"));
                                                list.add(bean);
                                            }
                                            adapter.setData(list);
                                        } else {
                                            titleText.setVisibility(View.GONE);
                                        }
                                    }
                                }
                                // Without an experience object, nowVal, needVal and level keep
                                // their earlier values.
                                if (jsonObject_exp != null) {
                                    nowVal = jsonObject_exp.optInt("currentExperience");
                                    needVal = jsonObject_exp.optInt("requiredExperience");
                                    level = jsonObject_exp.optInt("level");
                                }
                                // Sent whenever content exists, even if data or experience is
                                // missing, so the header is redrawn from whatever the fields hold.
                                handler.sendEmptyMessage(0);
                            }
                        }
                    }
                    catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFinish() {
                DialogUtil.dismiss(loadingDialog);
            }
        };
    }

    @Override
    public void onTabItemClick(View v, int tabPos, String id, boolean isSpecial) {
        Intent intent;
        if (isSpecial) {
            intent = new Intent(ShowPageMineActivity.this, ClassInfoSpecialActivity.class);
        }
        else {
            intent = new Intent(ShowPageMineActivity.this, ClassInfoBaseActivity.class);
        }
        intent.putExtra("userID", id);
        startActivity(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key code 4 is the platform's back key. It returns the same result as the back icon and
        // finishes the screen, and the key is still passed on to super.onKeyDown.
        if (4 == event.getKeyCode()) {
            Intent intent = new Intent();
            intent.putExtra("isFollow", false);
            setResult(1, intent);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
