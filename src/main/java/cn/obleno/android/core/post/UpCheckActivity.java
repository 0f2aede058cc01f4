/*
 * Edits a post under review, named by the checkId extra, and then either publishes it or saves it
 * as a draft. onCreate wires the views, builds the media grid and the Handler, and asks the server
 * for the tag lists and for the post's stored title, text and media. Picked local images or a
 * single video go to OSS asynchronously, and each finished upload adds its URL to uploadedUrls.
 * When that list is as long as selectedMedia, Handler message 4 (publish) or 5 (draft) builds the
 * request on the main thread. Reminder and privacy choices come back from other screens through
 * one result launcher and reach the UI through Handler messages 2 and 3.
 */
package cn.obleno.android.core.post;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.PostTabCustomAdapter;
import app.adapter.PostTabDefaultAdapter;
import app.adapter.PublishedImageAdapter;
import app.net.RequestCallback;
import app.net.RequestHelper;

import cn.obleno.android.R;
import cn.obleno.android.base.BaseActivity;
import cn.obleno.android.bean.PostTabCustomBean;
import cn.obleno.android.bean.PostTabDefaultBean;
import cn.obleno.android.core.friend.RemindFriendActivity;
import cn.obleno.android.utils.BaseUtils;
import cn.obleno.android.utils.GlideEngine;
import cn.obleno.android.utils.LogUtil;
import cn.obleno.android.utils.ToastUtil;
import cn.obleno.android.view.NoScrollGridView;
import cn.obleno.android.view.NonTouchSeekBar;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.OSSRequest;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.entity.MediaExtraInfo;
import com.luck.picture.lib.utils.MediaUtils;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.core.CenterPopupView;
import com.lxj.xpopup.enums.PopupAnimation;
import com.permissionx.guolindev.PermissionX;

import config.ApiConfig;
import config.IpConfig;

import dialog.DialogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 贴子发布详情页面
 * */
public class UpCheckActivity extends BaseActivity implements View.OnClickListener,
        Handler.Callback, PostTabCustomAdapter.CustomTabSelectedListener, PostTabDefaultAdapter.DefaultTabSelectedListener{
    private static final String TAG = "APP_UpCheckActivity";

    /**
     * Both tag lists stay null until loadTabs gets a 200 response that has content. The tab
     * callbacks index into them by adapter position, and the add-tag popup in onClick opens only
     * once customTabs exists.
     */
    private List<PostTabDefaultBean> defaultTabs; // 默认标签列表
    private List<PostTabCustomBean> customTabs; // 自定义标签列表
    private RecyclerView tabRecyclerView, customTabRecycler; // 默认标签和自定义标签列表
    private PostTabCustomAdapter customTagsAdapter; // 自定义标签列表适配器
    private PostTabDefaultAdapter defaultTagsAdapter; // 默认标签列表适配器
    private AppCompatImageView popupImageView;// 动画
    private BasePopupView popupView; // 上传进度弹窗

    /**
     * Taken from the checkId extra. It is the key for loading the post in loadPostContent and is
     * sent as reviewId with every publish and draft request.
     */
    private String reviewId; // 审核ID
    private AppCompatEditText titleEdit, contentEdit; // 标题和内容
    private AppCompatTextView reminderText, lookText; // 提醒该人和不看该人
    /**
     * Filled by loadPostContent. coverUrl is the stored cover; it is copied into videoCover
     * whenever the send loop keeps a media entry that is already a URL. A video uploaded fresh
     * gets its cover built from its own URL in handleMessage.
     */
    private String postTitle, remark, communityId, videoUrl,videoCover,coverUrl; // 标题 内容 圈子ID 视频地址 发布用封面 原封面
    private List<String> urlList; // 照片列表数组
    /**
     * Starts as an empty array so the length checks in handleMessage and in the request builders
     * work before the reminder screen has returned. A result with code 2 replaces it with that
     * screen's tixingCode array.
     */
    private int[] atUserIds = {}; // @好友的Id
    /**
     * Sent with every publish and draft request. It stays 0 unless message 3 changes it.
     */
    private int privacyType = 0; // 隐私设置
    private String lookCode; // 谁可以查看
    private Handler handler; // 数据配置Handler处理类
    private NoScrollGridView mMediaLv; // 九宫格图片列表
    /**
     * imageMode tells whether selectedMedia holds images (true) or one video (false). It chooses
     * the picker, the upload method and the request fields (imgUrl or videoUrl). canSlideOut lets
     * the popup image slide out only once.
     */
    private boolean imageMode, canSlideOut = true; // 布尔值判断
    /**
     * Mixes remote URLs restored from the server with local file paths from the picker. The send
     * loops treat any entry containing http as already uploaded and upload only the rest.
     */
    private List<String> selectedMedia; // 照片或视频列表
    /**
     * Titles of the checked default and custom tags, at most 10 in total across both lists. A
     * title present in both lists can appear twice, and remove drops only the first equal entry.
     */
    private final List<String> selectedTagSet = new ArrayList<>(); // 标签列表
    private PublishedImageAdapter mediaAdapter; // 图片Adapter
    private ActivityResultLauncher<Intent> activityLauncher; // 页面结果回调

    /**
     * Rebuilt by initOssClient each time a publish or draft send starts.
     */
    private OSS oss; // OSS云存储实例
    private String objectUrl; // 最近一次上传完成的资源 URL
    /**
     * Recreated before each send. Kept remote URLs and finished uploads both land here, and upload
     * callbacks add to it from SDK threads. Its size compared with selectedMedia decides when the
     * request can be sent.
     */
    private List<String> uploadedUrls; // 已上传的资源 URL 列表（线程安全）
    private String imgUrl; // 最终使用的资源 URL（单张或拼接后的字符串）
    /**
     * The tab callbacks keep this equal to !selectedTagSet.isEmpty(). When it is false, requests
     * leave out the tags key and tagsArray is not rebuilt.
     */
    private boolean hasTags = false; // 是否包含标签标志
    /**
     * Built from selectedTagSet when a send starts. Message 4 or 5 reads it again later, after the
     * uploads finish.
     */
    private String[] tagsArray; // 已选标签的字符串数组
    private List<String> permissions; // 权限
    /**
     * Local paths gathered by the send loop for showUploadPopup. In video mode it takes the first
     * selectedMedia entry, which is the only one.
     */
    private List<String> pendingUploads; // 待上传的资源路径列表（用于异步上传）

    /**
     * 页面初始化
     * */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_up_check);

        // The checkId extra from the launching intent becomes reviewId. Every later request
        // depends on it.
        reviewId = getIntent().getStringExtra("checkId");
        LogUtil.d(TAG, reviewId);
        // The order matters. initViews finds mMediaLv, the edit fields and the tag adapters that
        // initMediaGrid and the response callbacks use. initMediaGrid creates the Handler before
        // loadPostContent's callback can post message 0.
        initViews();
        initMediaGrid();
        loadTabs();
        loadPostContent();
    }

    /**
     * 初始化所有视图组件，包括标签区域、点击事件及返回处理。
     */
    private void initViews() {
        // 默认标签列表初始化
        tabRecyclerView = findViewById(R.id.tabDefaultRecycler_upCheck);
        // A horizontal strip of default tags. defaultTabs is still null at this point, so rows
        // arrive later through addItems in loadTabs.
        tabRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        defaultTagsAdapter = new PostTabDefaultAdapter(defaultTabs);
        tabRecyclerView.setItemAnimator(new DefaultItemAnimator());
        tabRecyclerView.setAdapter(defaultTagsAdapter);
        defaultTagsAdapter.setOnTabDefaultItemClickListener(this);

        // 自定义标签列表初始化
        customTabRecycler = findViewById(R.id.tabCustomRecycler_upCheck);
        customTabRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // The custom tag strip is set up the same way. Clicks on it reach onCustomTabSelected, and
        // new tags from the add-tag popup are inserted at its front.
        customTagsAdapter = new PostTabCustomAdapter(customTabs);
        customTabRecycler.setItemAnimator(new DefaultItemAnimator());
        customTabRecycler.setAdapter(customTagsAdapter);
        customTagsAdapter.setOnTabCustomItemClickListener(this);

        popupImageView = findViewById(R.id.popupImageView_upCheck);
        mMediaLv = findViewById(R.id.xzcp_upCheck);
        titleEdit = findViewById(R.id.titleEdit_upCheck);
        contentEdit = findViewById(R.id.contentEdit_upCheck);
        reminderText = findViewById(R.id.tixingText_upCheck);
        lookText = findViewById(R.id.noLookText_upCheck);
        AppCompatTextView tab = findViewById(R.id.tab_upCheck);
        LinearLayout tixing = findViewById(R.id.tixing_upCheck);
        LinearLayout noLook = findViewById(R.id.noLook_upCheck);
        LinearLayout up_btn = findViewById(R.id.upData_upCheck);

        // All four controls share onClick, which dispatches on the view id.
        tab.setOnClickListener(this);
        tixing.setOnClickListener(this);
        noLook.setOnClickListener(this);
        up_btn.setOnClickListener(this);

        titleEdit.setOnTouchListener(new View.OnTouchListener(){

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the first ACTION_UP animates, because slideOutPopupImage clears
                // canSlideOut. Returning false lets the EditText still take focus and place the
                // cursor.
                if(event.getAction() == MotionEvent.ACTION_UP){ // 抬起时滑出图片，不拦截事件
                    slideOutPopupImage();
                }
                return false;
            }
        });
        // 返回按钮
        AppCompatImageButton back = findViewById(R.id.back_upCheck);
        // The back button shows the same save-to-draft dialog as onBackPressed. Cancel closes the
        // screen without saving. Confirm checks the body text, then saves with mode 1: either
        // directly, or after uploads that end in Handler message 5.
        back.setOnClickListener(v -> new XPopup.Builder(UpCheckActivity.this)
                .dismissOnTouchOutside(true)
                .popupAnimation(PopupAnimation.NoAnimation)
                .asCustom(new CenterPopupView(UpCheckActivity.this) {
                    @Override
                    public int getImplLayoutId() {
                        return R.layout.pop_closedialog;
                    }

                    @Override
                    public void onCreate() {
                        super.onCreate();
                        AppCompatTextView title = findViewById(R.id.title_dialog);
                        AppCompatTextView exit = findViewById(R.id.cancel_dialog);
                        AppCompatTextView save = findViewById(R.id.confirm_dialog);
                        title.setText("是否保存到草稿箱？");

                        exit.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Leaves without sending anything; no draft is written.
                                dismiss();
                                UpCheckActivity.this.finish();
                            }
                        });

                        save.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // A body that is empty after trimming blocks the save. A blank
                                // title is allowed, and that key is then left out.
                                if (TextUtils.isEmpty(contentEdit.getText().toString().trim())) {
                                    ToastUtil.shortMessage(UpCheckActivity.this, "内容不能为空");
                                } else {
                                    // The array is rebuilt only when tags are chosen. Otherwise
                                    // the tags key is left out of every request below.
                                    if (hasTags) {
                                        tagsArray = new String[selectedTagSet.size()];
                                        selectedTagSet.toArray(tagsArray); // 将 List 转换为 String 数组
                                    }
                                    // A fresh client and an empty uploadedUrls for each attempt,
                                    // so the completion count starts at zero. For example,
                                    // retrying after a failed upload does not reuse URLs from the
                                    // first try.
                                    initOssClient(IpConfig.baseApi()); // 初始化 OSS
                                    uploadedUrls = new CopyOnWriteArrayList<>();
                                    // With nothing picked there is nothing to upload, so the draft
                                    // request goes out at once under a loading dialog and OSS is
                                    // not used.
                                    if (selectedMedia.size() == 0) { // 如果没有选择图片或视频 直接保存草稿
                                        loadingDialog = DialogUtil.showLoadingDialog(UpCheckActivity.this, "");

                                        RequestHelper.RequestConfig config = new RequestHelper.RequestConfig();
                                        Map<String, Object> params = new HashMap<>();
                                        if (!TextUtils.isEmpty(communityId)) {
                                            params.put("ydCommunityId", communityId);
                                        }
                                        // The title is sent only when it has non-blank text, and
                                        // it is sent untrimmed.
                                        if (!TextUtils.isEmpty(titleEdit.getText().toString().trim())) {
                                            params.put("title", titleEdit.getText().toString());
                                        }
                                        params.put("remark", contentEdit.getText().toString());

                                        // atUserList and tags go only when non-empty. privacyType
                                        // and reviewId are always included.
                                        if (atUserIds.length > 0) {
                                            params.put("atUserList", atUserIds);
                                        }
                                        if (hasTags) {
                                            params.put("tags", tagsArray);
                                        }
                                        params.put("privacyType", privacyType);
                                        params.put("reviewId", reviewId);

                                        RequestHelper.sendRequest(config, params, ApiConfig.accessToken, "/yindi/insertPostContentToDrafts", UpCheckActivity.this, TAG);
                                        // On code 200 the screen closes; any other code or an
                                        // empty response leaves the dialog open for another try.
                                        // onFinish hides the loading dialog.
                                        config.callback = new RequestCallback() {
                                            @Override
                                            public void onResult(String response, String message) {
                                                if (!TextUtils.isEmpty(response)) {
                                                    try {
                                                        JSONObject jsonObject = new JSONObject(response);
                                                        String code = jsonObject.optString("code");
                                                        if (code.equals("200")) {
                                                            ToastUtil.shortMessage(UpCheckActivity.this, "");
                                                            UpCheckActivity.this.finish();
                                                        }
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }

                                            @Override
                                            public void onFinish() {
                                                DialogUtil.dismissLoadingDialog(loadingDialog);
                                            }
                                        };
                                    } else { // 处理图片/视频上传
                                        // Splits the picked media: remote URLs count as done right
                                        // away, and local paths wait for upload.
                                        pendingUploads = new ArrayList<>();
                                        for (int i = 0; i < selectedMedia.size(); i++) {
                                            if (selectedMedia.get(i).contains("http")) { // 如果已经是网络 URL
                                                uploadedUrls.add(selectedMedia.get(i));
                                                videoCover = coverUrl;
                                                LogUtil.d(TAG, "" + selectedMedia.get(i));
                                                // The sizes can only match on the last index, and
                                                // only when every entry was remote. In that case the
                                                // draft is saved with no OSS upload.
                                                if (selectedMedia.size() == uploadedUrls.size()) {
                                                    loadingDialog = DialogUtil.showLoadingDialog(UpCheckActivity.this, "");
                                                    UpCheckActivity.this.handler.sendEmptyMessage(5);
                                                }
                                            } else { // 需要上传本地文件
                                                if (imageMode) {
                                                    pendingUploads.add(selectedMedia.get(i));
                                                    LogUtil.d(TAG, "" + selectedMedia.get(i));
                                                } else {
                                                    // Video mode holds one entry, so its first item is
                                                    // the video path.
                                                    pendingUploads.add(selectedMedia.get(0));
                                                    LogUtil.d(TAG, "" + selectedMedia.get(0));
                                                }
                                            }
                                        }
                                        // pendingUploads is never null at this point. The size
                                        // check skips the popup when every entry was remote.
                                        if (pendingUploads != null && pendingUploads.size() > 0) {
                                            // This dialog closes before the progress popup opens,
                                            // and the popup takes over until the request ends or
                                            // an upload fails.
                                            dismiss();
                                            if (imageMode) {
                                                showUploadPopup(pendingUploads, true, 1);
                                            } else {
                                                showUploadPopup(pendingUploads, false, 1);
                                            }
                                        }
                                    }
                                }
                            }
                        });
                    }
                }).show());
    }

    private void initMediaGrid() {
        // new Handler(this) binds to the current thread's Looper, which is the main thread in
        // onCreate. Messages posted from network and OSS callbacks therefore run handleMessage on
        // the UI thread.
        handler = new Handler(this);

        // 初始化媒体九宫格
        selectedMedia = new ArrayList<>();
        mediaAdapter = new PublishedImageAdapter(selectedMedia, this);
        // Starts with the cap used in video mode. handleSelectedMedia and message 0 switch it to
        // 10 for images and back to 2 for a video.
        mediaAdapter.setMaxCount(2);
        mMediaLv.setAdapter(mediaAdapter);
        mMediaLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 未选择任何媒体时，可选择图片或视频
                if (selectedMedia.size() == 0) {
                    // With an empty grid the picker allows up to 9 items of any type. In image
                    // mode only images are offered, limited to what is left of 9: for example, 4
                    // already picked leaves 5.
                    requestAllMediaPermission(9);
                } else {
                    // 已选择图片时继续选择图片
                    if (imageMode) {
                        requestImagePermission(9 - selectedMedia.size());
                    } else {
                        // In video mode one item of any type may be picked. Because
                        // handleSelectedMedia clears the list when imageMode is false, that pick
                        // replaces the current video.
                        requestAllMediaPermission(1);
                    }
                }
            }
        });

        activityLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    // Result code 2 carries the reminded user ids and code 3 the privacy label.
                    // Each stores its value and then updates the matching label through Handler
                    // message 2 or 3.
                    if (result.getResultCode() == 2) {
                        if (result.getData() != null) {
                            atUserIds = result.getData().getIntArrayExtra("tixingCode");
                            handler.sendEmptyMessage(2);
                        }
                    }
                    if (result.getResultCode() == 3) {
                        if (result.getData() != null) {
                            lookCode = result.getData().getStringExtra("lookCode");
                            handler.sendEmptyMessage(3);
                        }
                    }
                });
    }

    private void loadPostContent(){
        // The loading dialog covers the fetch, and onFinish hides it.
        loadingDialog = DialogUtil.showLoadingDialog(this, null);
        RequestHelper.RequestConfig config = new RequestHelper.RequestConfig();
        Map<String,Object> params = new HashMap<>();
        params.put("reviewId",reviewId);
        RequestHelper.sendRequest(config, params, ApiConfig.accessToken, "/yindi/postcontent/queryPostContentOne", this, TAG);
        config.callback = new RequestCallback() {
            @Override
            public void onResult(String response, String message) {
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String code = jsonObject.optString("code");
                        if (code.equals("200")) {
                            // The expected shape is code "200" with content.data holding the
                            // fields. A missing level or any other code leaves the form empty and
                            // posts no message.
                            JSONObject content = jsonObject.optJSONObject("content");
                            if (content != null) {
                                JSONObject data = content.optJSONObject("data");
                                if (data != null) {
                                    postTitle = data.optString("title");
                                    remark = data.optString("remark");
                                    communityId = data.optString("ydCommunityId");
                                    videoUrl = data.optString("videoUrl");
                                    coverUrl = data.optString("videoCover");
                                    JSONArray data1 =  data.optJSONArray("urlList");
                                    // urlList is created before message 0 is posted, because
                                    // handleMessage reads its size. Blank array entries are
                                    // skipped, so ["a", ""] yields one URL.
                                    urlList = new ArrayList<String>();
                                    if (data1 != null) {
                                        for (int j = 0; j < data1.length(); j++) {
                                            if(!(TextUtils.isEmpty(data1.optString(j)))){
                                                urlList.add(data1.optString(j));
                                            }
                                        }
                                    }
                                    // Posting to the Handler makes the view updates happen on the
                                    // main thread.
                                    handler.sendEmptyMessage(0);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFinish() {
                DialogUtil.dismissLoadingDialog(loadingDialog);
            }
        };
    }

    private void loadTabs(){
        // Runs without a loading dialog, and its onFinish does nothing.
        RequestHelper.RequestConfig config = new RequestHelper.RequestConfig();
        Map<String,Object> params = new HashMap<>();
        RequestHelper.sendRequest(config, params, ApiConfig.accessToken, "/yindi/tag/post", this, TAG);
        config.callback = new RequestCallback() {
            @Override
            public void onResult(String response, String message) {
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String code = jsonObject.optString("code");
                        if (code.equals("200")) {
                            JSONObject content = jsonObject.optJSONObject("content");
                            if (content != null) {
                                JSONArray array =  content.optJSONArray("data");
                                JSONArray array1 =  content.optJSONArray("data1");
                                // Both lists are created once the response has content, even if an
                                // array is missing. That is what lets the add-tag popup open.
                                defaultTabs = new ArrayList<>();
                                customTabs = new ArrayList<>(); // 添加用户之前的标签
                                if (array != null && array.length() > 0) {
                                    for (int i = 0; i < array.length(); i++) {
                                        PostTabDefaultBean tabBean = new PostTabDefaultBean();
                                        tabBean.setTitle(array.optString(i));
                                        tabBean.setChecked(false);
                                        defaultTabs.add(tabBean);
                                    }
                                    // The adapters get the same list objects that the tab
                                    // callbacks later mutate and pass to replaceItems.
                                    defaultTagsAdapter.addItems(defaultTabs);
                                }
                                if (array1 != null && array1.length() > 0) { // 添加用户自定义标签
                                    for (int i = 0; i < array1.length(); i++) {
                                        PostTabCustomBean tabBean = new PostTabCustomBean();
                                        tabBean.setTitle(array1.optString(i));
                                        tabBean.setChecked(false);
                                        customTabs.add(tabBean);
                                    }
                                    customTagsAdapter.addItems(customTabs);
                                }
                            }
                        }
                    } catch (JSONException e) {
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
    public void onTabSelected(View view, int position, String tabTitle, boolean isChecked) {
        // isChecked is the tab's state before the click. A checked tab is unchecked and its title
        // removed, and hasTags then follows whether any titles remain.
        if(isChecked){
            selectedTagSet.remove(tabTitle);
            hasTags = !selectedTagSet.isEmpty();
            defaultTabs.get(position).setChecked(false);
        }else{
            // The limit is shared with custom tags: at size 10, 10 > 9 refuses; at size 9 the
            // tenth title is added.
            if(selectedTagSet.size() > 9){
                ToastUtil.shortMessage(this, "最多选择10个标签");
            }else{
                selectedTagSet.add(tabTitle);
                hasTags = true;
                defaultTabs.get(position).setChecked(true);
            }
        }
        // The whole list goes back to the adapter so that the changed checked state is redrawn.
        defaultTagsAdapter.replaceItems(defaultTabs);
    }

    @Override
    public void onCustomTabSelected(View view, int position, String tabTitle, boolean isChecked) {
        // Follows the same rules as onTabSelected, but for the custom list. Both share
        // selectedTagSet and its limit of 10 titles.
        if(isChecked){
            selectedTagSet.remove(tabTitle);
            hasTags = !selectedTagSet.isEmpty();
            customTabs.get(position).setChecked(false);
        }else{
            if(selectedTagSet.size() > 9){
                ToastUtil.shortMessage(UpCheckActivity.this, "最多选择10个标签");
            }else{
                selectedTagSet.add(tabTitle);
                hasTags = true;
                customTabs.get(position).setChecked(true);
            }
        }
        customTagsAdapter.replaceItems(customTabs);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Message 0 fills the form from loaded data, 2 shows the reminder count, 3 shows the
        // privacy label, and 4 and 5 send the publish or draft request once uploadedUrls is
        // complete. Returning false lets the Handler's own handleMessage run as well.
        if (msg.what == 0) {
            if(!TextUtils.isEmpty(postTitle)){
                titleEdit.setText(postTitle);
            }
            if(!TextUtils.isEmpty(remark)){
                contentEdit.setText(remark);
            }
            // Stored images switch the grid to image mode with a cap of 10.
            if(urlList.size() > 0){
                selectedMedia.addAll(urlList);
                mediaAdapter.setMaxCount(10);
                mediaAdapter.refresh(selectedMedia);
                imageMode = true;
            }

            // The video is applied after the images. If both were stored, video mode and a cap of
            // 2 win, while selectedMedia holds both.
            if(!TextUtils.isEmpty(videoUrl)){
                selectedMedia.add(videoUrl);
                mediaAdapter.setMaxCount(2);
                mediaAdapter.refresh(selectedMedia);
                imageMode = false;
            }
        } else if(msg.what == 2){
            // Shows how many users were chosen, so three ids show 3. With zero the label is hidden
            // but keeps its space (INVISIBLE).
            if(atUserIds.length > 0){
                reminderText.setVisibility(View.VISIBLE);
                reminderText.setText(atUserIds.length+"");
            }else{
                reminderText.setVisibility(View.INVISIBLE);
                reminderText.setText("");
            }
        } else if(msg.what == 3) {
            // A non-empty label is shown in lookText. That same text is passed as the starting
            // value to both the reminder and privacy screens.
            if (!TextUtils.isEmpty(lookCode)) {
                lookText.setVisibility(View.VISIBLE);
                lookText.setText(lookCode);
                if(TextUtils.equals(lookCode, "")){
                    privacyType = 0;
                }else if(TextUtils.equals(lookCode, "")){
                    privacyType = 1;
                }else if(TextUtils.equals(lookCode, "")){
                    privacyType = 2;
                }else if(TextUtils.equals(lookCode, "")){
                    privacyType = 3;
                }
            } else {
                lookText.setVisibility(View.INVISIBLE);
                lookText.setText("");
            }
        } else if(msg.what == 4){
            // 如果是图片，获取图片list， 调用上传图片的接口并更改状态
            // 如果是视频，获取视频url, 调用上传视频的接口并更改状态
            if(imageMode) {
                // Several URLs are sorted as strings and joined with a pipe, so [b.png, a.png]
                // becomes a.png|b.png. A single URL is used as is. With none, imgUrl is not
                // reassigned, and imgUrl is sent only when non-empty.
                if (uploadedUrls.size() > 1) {
                    Collections.sort(uploadedUrls);// 排序
                    imgUrl = String.join("|", uploadedUrls);
                } else if (uploadedUrls.size() == 1) {
                    imgUrl = uploadedUrls.get(0);
                }

                // For images, title and remark are always sent here, even when blank. The no-media
                // path in onClick leaves a blank title out.
                RequestHelper.RequestConfig config = new RequestHelper.RequestConfig();
                Map<String, Object> params = new HashMap<>();
                if (!TextUtils.isEmpty(communityId)) {
                    params.put("ydCommunityId", communityId);
                }
                params.put("title", titleEdit.getText().toString());
                params.put("remark", contentEdit.getText().toString());
                if (!TextUtils.isEmpty(imgUrl)) {
                    params.put("imgUrl", imgUrl);
                }

                if (atUserIds.length > 0) {
                    params.put("atUserList", atUserIds);
                }
                if (hasTags) {
                    params.put("tags", tagsArray);
                }
                params.put("privacyType", privacyType);
                params.put("reviewId", reviewId);

                RequestHelper.sendRequest(config, params, ApiConfig.accessToken, "/yindi/postcontent/insertPostContent", this, TAG);
                // On code 200 a toast shows and the screen closes. Otherwise the server's message
                // field is shown if present. onFinish hides both the loading dialog and the upload
                // popup.
                config.callback = new RequestCallback() {
                    @Override
                    public void onResult(String response, String message) {
                        if (!TextUtils.isEmpty(response)) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                String code = jsonObject.optString("code");
                                if (code.equals("200")) {
                                    ToastUtil.shortMessage(UpCheckActivity.this, "");
                                    finish();
                                } else {
                                    String errorMessage = jsonObject.optString("message");
                                    if (!TextUtils.isEmpty(errorMessage)) {
                                        ToastUtil.shortMessage(UpCheckActivity.this, "" + errorMessage);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFinish() {
                        DialogUtil.dismissLoadingDialog(loadingDialog);
                        if (popupView != null && popupView.isShow()) {
                            popupView.dismiss();
                        }
                    }
                };
            }else{
                // Video mode has one URL: the kept remote video or the one just uploaded.
                imgUrl = uploadedUrls.get(0);

                RequestHelper.RequestConfig config = new RequestHelper.RequestConfig();
                Map<String, Object> params = new HashMap<>();
                if (!TextUtils.isEmpty(communityId)) {
                    params.put("ydCommunityId", communityId);
                }
                params.put("title", titleEdit.getText().toString());
                params.put("remark", contentEdit.getText().toString());
                if (!TextUtils.isEmpty(imgUrl)) {
                    params.put("videoUrl", imgUrl);
                }
                // A kept remote video reuses the stored cover. A fresh upload with no cover gets
                // one from its own URL plus OSS video snapshot processing parameters, which ask
                // the service for a PNG frame of that video.
                if(!TextUtils.isEmpty(videoCover)){
                    params.put("videoCover", videoCover);
                }else{
                    params.put("videoCover", imgUrl + "?x-oss-process=video/snapshot,t_1000,m_fast,w_800,ar_auto,f_png");
                }
                if (atUserIds.length > 0) {
                    params.put("atUserList", atUserIds);
                }
                if (hasTags) {
                    params.put("tags", tagsArray);
                }
                params.put("privacyType", privacyType);
                params.put("reviewId", reviewId);

                RequestHelper.sendRequest(config, params, ApiConfig.accessToken, "/yindi/postcontent/insertPostContent", this, TAG);
                config.callback = new RequestCallback() {
                    @Override
                    public void onResult(String response, String message) {
                        if (!TextUtils.isEmpty(response)) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                String code = jsonObject.optString("code");
                                if (code.equals("200")) {
                                    ToastUtil.shortMessage(UpCheckActivity.this, "");
                                    finish();
                                } else {
                                    String errorMessage = jsonObject.optString("message");
                                    if (!TextUtils.isEmpty(errorMessage)) {
                                        ToastUtil.shortMessage(UpCheckActivity.this, "" + errorMessage);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFinish() {
                        DialogUtil.dismissLoadingDialog(loadingDialog);
                        if (popupView != null && popupView.isShow()) {
                            popupView.dismiss();
                        }
                    }
                };
            }
        }else if(msg.what == 5){
            // 如果是图片，获取图片list， 调用保存草稿的接口并更改状态
            // 如果是视频，获取视频url, 调用保存草稿的接口并更改状态
            if(imageMode) {
                // The draft path matches message 4 but uses the drafts endpoint. URLs are combined
                // the same way, so [b, a] is saved as a|b.
                if (uploadedUrls.size() > 1) {
                    Collections.sort(uploadedUrls);// 排序
                    imgUrl = String.join("|", uploadedUrls);
                } else if (uploadedUrls.size() == 1) {
                    imgUrl = uploadedUrls.get(0);
                }

                RequestHelper.RequestConfig config = new RequestHelper.RequestConfig();
                Map<String, Object> params = new HashMap<>();
                if (!TextUtils.isEmpty(communityId)) {
                    params.put("ydCommunityId", communityId);
                }
                params.put("title", titleEdit.getText().toString());
                params.put("remark", contentEdit.getText().toString());
                if (!TextUtils.isEmpty(imgUrl)) {
                    params.put("imgUrl", imgUrl);
                }

                if (atUserIds.length > 0) {
                    params.put("atUserList", atUserIds);
                }
                if (hasTags) {
                    params.put("tags", tagsArray);
                }
                params.put("privacyType", privacyType);
                params.put("reviewId", reviewId);

                RequestHelper.sendRequest(config, params, ApiConfig.accessToken, "/yindi/insertPostContentToDrafts", this, TAG);
                // Only code 200 is handled. Any other code closes no screen and shows nothing, but
                // onFinish still clears the loading dialog and the popup.
                config.callback = new RequestCallback() {
                    @Override
                    public void onResult(String response, String message) {
                        if (!TextUtils.isEmpty(response)) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                String code = jsonObject.optString("code");
                                if (code.equals("200")) {
                                    ToastUtil.shortMessage(UpCheckActivity.this, "");
                                    finish();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFinish() {
                        DialogUtil.dismissLoadingDialog(loadingDialog);
                        if (popupView != null && popupView.isShow()) {
                            popupView.dismiss();
                        }
                    }
                };
            }else{
                // The video draft uses the single URL and follows the same cover rule as
                // publishing.
                imgUrl = uploadedUrls.get(0);

                RequestHelper.RequestConfig config = new RequestHelper.RequestConfig();
                Map<String, Object> params = new HashMap<>();
                if (!TextUtils.isEmpty(communityId)) {
                    params.put("ydCommunityId", communityId);
                }
                params.put("title", titleEdit.getText().toString());
                params.put("remark", contentEdit.getText().toString());
                if (!TextUtils.isEmpty(imgUrl)) {
                    params.put("videoUrl", imgUrl);
                }
                if(!TextUtils.isEmpty(videoCover)){
                    params.put("videoCover", videoCover);
                }else{
                    params.put("videoCover", imgUrl + "?x-oss-process=video/snapshot,t_1000,m_fast,w_800,ar_auto,f_png");
                }
                if (atUserIds.length > 0) {
                    params.put("atUserList", atUserIds);
                }
                if (hasTags) {
                    params.put("tags", tagsArray);
                }
                params.put("privacyType", privacyType);
                params.put("reviewId", reviewId);

                RequestHelper.sendRequest(config, params, ApiConfig.accessToken, "/yindi/insertPostContentToDrafts", this, TAG);
                config.callback = new RequestCallback() {
                    @Override
                    public void onResult(String response, String message) {
                        if (!TextUtils.isEmpty(response)) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                String code = jsonObject.optString("code");
                                if (code.equals("200")) {
                                    ToastUtil.shortMessage(UpCheckActivity.this, "");
                                    finish();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFinish() {
                        DialogUtil.dismissLoadingDialog(loadingDialog);
                        if (popupView != null && popupView.isShow()) {
                            popupView.dismiss();
                        }
                    }
                };
            }
        }

        return false;
    }

    /**
     * 初始化 OSS 客户端
     *
     * */
    public void initOssClient(String endpoint) {
        // The connect and socket timeouts are 15 s each. Up to 9 requests run in parallel, the
        // largest batch the picker offers at once, and a failed request is retried 2 times.
        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(15 * 1000); // 连接超时 15秒
        conf.setSocketTimeout(15 * 1000);// 请求超时 15秒
        conf.setMaxConcurrentRequest(9);  // 同时最大并发请求数
        conf.setMaxErrorRetry(2);  // 重试次数

        OSSStsTokenCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(
                "", "", "");

        // A new client replaces oss on each call. Uploads started afterwards use this one.
        oss = new OSSClient(getApplicationContext(), endpoint, credentialProvider, conf);
    }

    /**
     * 处理图片/视频选择结果
     * */
    public final void handleSelectedMedia(ArrayList<LocalMedia> result) {
        // What is picked while a video is shown takes its place: a post holds one video.
        if (!imageMode) {
            selectedMedia.clear();
        }
        for (LocalMedia media : result) {
            // Picker items that report no size have it measured from the file at their path, with
            // images and videos probed separately.
            if (media.getWidth() == 0 || media.getHeight() == 0) {
                if (PictureMimeType.isHasImage(media.getMimeType())) {
                    MediaExtraInfo imageExtraInfo = MediaUtils.getImageSize(UpCheckActivity.this, media.getPath());
                    media.setWidth(imageExtraInfo.getWidth());
                    media.setHeight(imageExtraInfo.getHeight());
                } else if (PictureMimeType.isHasVideo(media.getMimeType())) {
                    MediaExtraInfo videoExtraInfo = MediaUtils.getVideoSize(UpCheckActivity.this, media.getPath());
                    media.setWidth(videoExtraInfo.getWidth());
                    media.setHeight(videoExtraInfo.getHeight());
                }
            }
            if (PictureMimeType.isHasImage(media.getMimeType())) {
                // A cropped image contributes its crop output path instead of the original file.
                if(media.isCut()){
                    selectedMedia.add(media.getCutPath());
                }else{
                    selectedMedia.add(media.getPath());
                }
                // The mode follows each item, so in a mixed result the last item decides imageMode
                // and the cap. The adapter is refreshed after every item.
                mediaAdapter.setMaxCount(10);
                mediaAdapter.refresh(selectedMedia);
                imageMode = true;
            } else if (PictureMimeType.isHasVideo(media.getMimeType())) {
                selectedMedia.add(media.getPath());
                mediaAdapter.setMaxCount(2);
                mediaAdapter.refresh(selectedMedia);
                imageMode = false;
            }
        }
    }

    /**
     * 显示视频/照片上传弹窗
     */
    private void showUploadPopup(List<String> pendingUploads, boolean imageMode, int mode) {
        // The progress popup is modal: neither a touch outside nor back closes it. Only a finished
        // request (onFinish in message 4 or 5) or a failed upload dismisses it.
        popupView = new XPopup.Builder(UpCheckActivity.this)
                .dismissOnTouchOutside(false)
                .popupAnimation(PopupAnimation.NoAnimation)
                .dismissOnBackPressed(false)
                .asCustom(new CenterPopupView(this) {
                    @Override
                    public int getImplLayoutId() {
                        return R.layout.popup_up_post;
                    }

                    @Override
                    public void onCreate() {
                        super.onCreate();
                        NonTouchSeekBar progressBar = findViewById(R.id.progressBar_post_up_pop);
                        AppCompatTextView num = findViewById(R.id.num_post_up_pop);
                        // Each progress change is copied into the number label, so the bar and the
                        // text always match.
                        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                            @Override
                            public void onProgressChanged(SeekBar seekBar, int progress,
                                boolean fromUser) {
                                num.setText(String.valueOf(progress));
                            }

                            @Override
                            public void onStartTrackingTouch(SeekBar seekBar) {
                            }

                            @Override
                            public void onStopTrackingTouch(SeekBar seekBar) {
                            }
                        });

                        // Uploads start once the popup's views exist. The imageMode parameter, not
                        // the field, chooses the path, and mode passes 0 for publish or 1 for
                        // draft through to the completion message.
                        if (imageMode) {
                            uploadImages(progressBar, pendingUploads, mode);
                        } else {
                            uploadVideo(progressBar, pendingUploads, mode);
                        }
                    }
                }).show();
    }

    /**
     * @param progressBar 上传图片进度条
     * @param images 图片列表数组
     * @param mode 模式 0代表新增 1代表更新草稿
     * */
    public void uploadImages(NonTouchSeekBar progressBar, List<String> images, int mode){
        // One timestamp per batch; every object key is built from it.
        long time = System.currentTimeMillis();
        if(images.size() == 1){
            progressBar.setMax(100);
            // A single image goes to bucket media-bucket under key media-bucket/<millis>.png, and
            // byte progress drives the bar through updateUploadProgress.
            final String objectName = "media-bucket/" + time + ".png";
            PutObjectRequest put =
                    new PutObjectRequest("media-bucket", objectName, images.get(0));

            // CRC64 asks the SDK to check the integrity of the uploaded data.
            put.setCRC64(OSSRequest.CRC64Config.YES);

            put.setProgressCallback((request, currentSize, totalSize) -> updateUploadProgress(progressBar, request, currentSize, totalSize));

            oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                @Override
                public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                    // The object key already starts with media-bucket/, so a key
                    // media-bucket/1000.png gives the URL base +
                    // /media-bucket/media-bucket/1000.png.
                    objectUrl = IpConfig.baseApi() + "/media-bucket/" + request.getObjectKey();

                    uploadedUrls.add(objectUrl);
                    LogUtil.d(TAG, objectUrl);
                    // Mode 0 leads to publishing (message 4) and mode 1 to a draft (message 5).
                    // The count includes remote URLs kept earlier, so the last local upload
                    // completes the set.
                    if(mode == 0) {
                        // 如果媒体数量等于已上传地址数量，发起发布贴子的请求
                        if ((selectedMedia.size() == uploadedUrls.size())) {
                            progressBar.setProgress(100);
                            handler.sendEmptyMessage(4);
                        }
                    }else if(mode == 1){
                        // 如果媒体数量等于已上传地址数量，发起保存草稿的请求
                        if ((selectedMedia.size() == uploadedUrls.size())) {
                            progressBar.setProgress(100);
                            handler.sendEmptyMessage(5);
                        }
                    }
                }

                @Override
                public void onFailure(PutObjectRequest request, ClientException clientExcepion,
                    ServiceException serviceException) {
                    String info = "";
                    // 请求异常
                    if (clientExcepion != null) {
                        // 本地异常，如网络异常等
                        clientExcepion.printStackTrace();
                        info = clientExcepion.toString();
                    }
                    if (serviceException != null) {
                        // 服务异常
                        LogUtil.e(TAG, "ErrorCode" + serviceException.getErrorCode());
                        LogUtil.e(TAG, "RequestId" + serviceException.getRequestId());
                        LogUtil.e(TAG, "HostId" + serviceException.getHostId());
                        LogUtil.e(TAG, "RawMessage" + serviceException.getRawMessage());
                        info = serviceException.toString();
                    }
                    LogUtil.e(TAG, "onFailure" + info);
                    // The SDK failure callback moves the popup and toast onto the UI thread.
                    // uploadedUrls stays short of selectedMedia, so no request is sent.
                    runOnUiThread(() -> {
                        popupView.dismiss();
                        ToastUtil.shortMessage(UpCheckActivity.this, "上传失败");
                    });
                }
            });
        }else{
            progressBar.setMax(100 );
            // Each image gets an integer share of the bar: 3 images give 33 and 9 give 11. The
            // last completion sets 100 explicitly, which covers the remainder.
            int step = 100 / images.size(); // 根据要上传的图片数量分配进度
            for (int i = 0; i < images.size(); ++i) {
                // Keys add the index digits to the timestamp as text, so time 1000 with i = 2
                // gives media-bucket/10002.png. Each image in the batch gets a distinct key.
                final String objectName = "media-bucket/" + time + i + ".png";
                PutObjectRequest put =
                        new PutObjectRequest("media-bucket", objectName, images.get(i));

                put.setCRC64(OSSRequest.CRC64Config.YES);

                // 多图上传时按完成数量更新进度
                put.setProgressCallback((request, currentSize, totalSize) -> { });

                oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                    @Override
                    public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                        objectUrl = IpConfig.baseApi() + "/media-bucket/" + request.getObjectKey();

                        // Added and counted together, so only the last upload to finish sees them all.
                        int uploaded;
                        synchronized (uploadedUrls) {
                            uploadedUrls.add(objectUrl);
                            uploaded = uploadedUrls.size();
                        }
                        // The bar shows the finished count times step, so with 3 images it reads
                        // 33, then 66, then 100 on the last completion.
                        progressBar.setProgress(uploadedUrls.size()*step);

                        LogUtil.d(TAG, objectUrl);
                        // Message 4 publishes and message 5 saves a draft, with the same URL
                        // handling in both.
                        if(mode == 0){
                            // 如果媒体数量等于已上传地址数量，发起发布贴子的请求
                            if((selectedMedia.size() == uploaded)){
                                progressBar.setProgress(100);
                                handler.sendEmptyMessage(4);
                            }
                        }else if(mode == 1){
                            // 如果媒体数量等于已上传地址数量，发起保存草稿的请求
                            if((selectedMedia.size() == uploaded)){
                                progressBar.setProgress(100);
                                handler.sendEmptyMessage(5);
                            }
                        }
                    }

                    @Override
                    public void onFailure(PutObjectRequest request, ClientException clientExcepion,
                        ServiceException serviceException) {
                        String info = "";
                        // 请求异常
                        if (clientExcepion != null) {
                            // 本地异常，如网络异常等
                            clientExcepion.printStackTrace();
                            info = clientExcepion.toString();
                        }
                        if (serviceException != null) {
                            // 服务异常
                            LogUtil.e(TAG, "ErrorCode" + serviceException.getErrorCode());
                            LogUtil.e(TAG, "RequestId" + serviceException.getRequestId());
                            LogUtil.e(TAG, "HostId" + serviceException.getHostId());
                            LogUtil.e(TAG, "RawMessage" + serviceException.getRawMessage());
                            info = serviceException.toString();
                        }
                        LogUtil.e(TAG, "onFailure" + info);
                        runOnUiThread(() -> {
                            popupView.dismiss();
                            ToastUtil.shortMessage(UpCheckActivity.this, "上传失败");
                        });
                    }
                });
            }
        }
    }

    /**
     * @param progressBar 上传视频的进度条
     * @param videos 视频数组
     * @param mode 0代表新增 1代表更新草稿
     * */
    public void uploadVideo(NonTouchSeekBar progressBar, List<String> videos,int mode){
        // Uploads the single video at videos.get(0) as a Uri, under key media-bucket/<millis> with
        // no file extension. Byte progress drives the bar through updateVideoUploadProgress.
        progressBar.setMax(100);
        long time = System.currentTimeMillis();
        final String objectName = "media-bucket/" + time + "";
        PutObjectRequest put =
                new PutObjectRequest("media-bucket", objectName, Uri.parse(videos.get(0)));

        put.setCRC64(OSSRequest.CRC64Config.YES);

        put.setProgressCallback((request, currentSize, totalSize) -> updateVideoUploadProgress(progressBar, request, currentSize, totalSize));

        oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                objectUrl = IpConfig.baseApi() + "/media-bucket/" + request.getObjectKey();
                uploadedUrls.add(objectUrl);
                LogUtil.d(TAG, objectUrl);

                // In video mode selectedMedia holds only the video, so the first success completes
                // the set (1 == 1).
                if(mode == 0){
                    // 如果媒体数量等于已上传地址数量，发起发布贴子的请求
                    if((selectedMedia.size() == uploadedUrls.size())){
                        progressBar.setProgress(100);
                        handler.sendEmptyMessage(4);
                    }
                }else if(mode == 1){
                    // 如果媒体数量等于已上传地址数量，发起保存草稿的请求
                    if((selectedMedia.size() == uploadedUrls.size())){
                        progressBar.setProgress(100);
                        handler.sendEmptyMessage(5);
                    }
                }

            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion,
                ServiceException serviceException) {
                // 请求异常
                String info = "";
                if (clientExcepion != null) {
                    // 本地异常，如网络异常等
                    clientExcepion.printStackTrace();
                    info = clientExcepion.toString();
                }
                if (serviceException != null) {
                    // 服务异常
                    LogUtil.e(TAG, "ErrorCode" + serviceException.getErrorCode());
                    LogUtil.e(TAG, "RequestId" + serviceException.getRequestId());
                    LogUtil.e(TAG, "HostId" + serviceException.getHostId());
                    LogUtil.e(TAG, "RawMessage" + serviceException.getRawMessage());
                    info = serviceException.toString();
                }
                LogUtil.e(TAG, "onFailure" + info);
                // Closing the popup on the UI thread returns the user to the form so they can
                // retry.
                runOnUiThread(() -> {
                    popupView.dismiss();
                    ToastUtil.shortMessage(UpCheckActivity.this, "");
                });
            }
        });
    }

    /**
     * 页面点击事件回调
     * */
    @Override
    public void onClick(View v) {
        // Dispatches the four controls: add a custom tag, choose reminded friends, choose privacy,
        // and publish.
        int id = v.getId();
        if (id == R.id.tab_upCheck) {
            // 点击alert弹窗
            if(customTabs != null){
                // Opens only after loadTabs has created customTabs; before that the tap does
                // nothing.
                new XPopup.Builder(this)
                        .dismissOnTouchOutside(true)
                        .popupAnimation(PopupAnimation.ScaleAlphaFromCenter)
                        .dismissOnBackPressed(true)
                        .asCustom(new CenterPopupView(this) {
                            @Override
                            public int getImplLayoutId() {
                                return R.layout.pop_tab;
                            }

                            @Override
                            public void onCreate() {
                                super.onCreate();
                                AppCompatTextView but_cancel = contentView.findViewById(R.id.but_cancel_tab_pop);
                                AppCompatTextView but_confirm = contentView.findViewById(R.id.but_confirm_tab_pop);
                                AppCompatEditText edit = contentView.findViewById(R.id.edit_tab_pop);
                                BaseUtils.getInstance().setEditTextInputSpace(edit,9);
                                but_cancel.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dismiss();
                                    }
                                });
                                but_confirm.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // A new tag goes to the front of the custom list
                                        // unchecked. It is not selected until the user taps it,
                                        // and the list scrolls back to show it.
                                        String title = edit.getText().toString().trim();
                                        if(TextUtils.isEmpty(title)){
                                            ToastUtil.shortMessage(UpCheckActivity.this, "标签不能为空");
                                        }else{
                                            PostTabCustomBean bean = new PostTabCustomBean();
                                            bean.setTitle(title);
                                            bean.setChecked(false);
                                            customTabs.add(0, bean);
                                            customTagsAdapter.replaceItems(customTabs);
                                            customTabRecycler.scrollToPosition(0);
                                            BaseUtils.getInstance().hideKeyboard(UpCheckActivity.this, edit);
                                            dismiss();
                                        }
                                    }
                                });
                            }
                        }).show();
            }
        } else if (id == R.id.tixing_upCheck) {
            // Both screens get the current privacy label as their starting value. Their results
            // return through activityLauncher with codes 2 and 3.
            Intent intent = new Intent(this, RemindFriendActivity.class);
            intent.putExtra("tixingSend", lookText.getText().toString().trim());
            activityLauncher.launch(intent);
        } else if (id == R.id.noLook_upCheck) {
            Intent intent = new Intent(this, PostPrivacyActivity.class);
            intent.putExtra("lookSend", lookText.getText().toString().trim());
            activityLauncher.launch(intent);
        } else if (id == R.id.upData_upCheck) {
            // Publishing follows the save-to-draft flow but uses the publish endpoint, mode 0 and
            // message 4, with no dialog to close.
            if (TextUtils.isEmpty(contentEdit.getText().toString().trim())) {
                ToastUtil.shortMessage(UpCheckActivity.this, "内容不能为空");
            } else {
                if (hasTags) {
                    tagsArray = new String[selectedTagSet.size()];
                    selectedTagSet.toArray(tagsArray); // 将 List 转换为 String 数组
                }
                // A fresh OSS client and an empty uploadedUrls for each publish attempt.
                initOssClient(IpConfig.baseApi()); // 初始化 OSS
                uploadedUrls = new CopyOnWriteArrayList<>();
                // With no media the post goes out directly. A non-200 response shows the server's
                // message if one is present.
                if (selectedMedia.size() == 0) { // 如果没有选择图片或视频 直接发布贴子
                    loadingDialog = DialogUtil.showLoadingDialog(UpCheckActivity.this, "");

                    RequestHelper.RequestConfig config = new RequestHelper.RequestConfig();
                    Map<String, Object> params = new HashMap<>();
                    if (!TextUtils.isEmpty(communityId)) {
                        params.put("ydCommunityId", communityId);
                    }
                    if (!TextUtils.isEmpty(titleEdit.getText().toString().trim())) {
                        params.put("title", titleEdit.getText().toString());
                    }
                    params.put("remark", contentEdit.getText().toString());

                    if (atUserIds.length > 0) {
                        params.put("atUserList", atUserIds);
                    }
                    if (hasTags) {
                        params.put("tags", tagsArray);
                    }
                    params.put("privacyType", privacyType);
                    params.put("reviewId", reviewId);

                    RequestHelper.sendRequest(config, params, ApiConfig.accessToken, "/yindi/postcontent/insertPostContent", this, TAG);
                    config.callback = new RequestCallback() {
                        @Override
                        public void onResult(String response, String message) {
                            if (!TextUtils.isEmpty(response)) {
                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    String code = jsonObject.optString("code");
                                    if (code.equals("200")) {
                                        ToastUtil.shortMessage(UpCheckActivity.this, "");
                                        finish();
                                    } else {
                                        String errorMessage = jsonObject.optString("message");
                                        if (!TextUtils.isEmpty(errorMessage)) {
                                            ToastUtil.shortMessage(UpCheckActivity.this, "" + errorMessage);
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onFinish() {
                            DialogUtil.dismissLoadingDialog(loadingDialog);
                        }
                    };
                } else { // 处理图片/视频上传
                    pendingUploads = new ArrayList<>();
                    for (int i = 0; i < selectedMedia.size(); i++) {
                        if (selectedMedia.get(i).contains("http")) { // 如果已经是网络 URL
                            uploadedUrls.add(selectedMedia.get(i));
                            videoCover = coverUrl;
                            LogUtil.d(TAG, "" + selectedMedia.get(i));
                            // This only matches when every entry is remote. The post is then
                            // published with those URLs under a loading dialog, which message 4's
                            // onFinish hides.
                            if (selectedMedia.size() == uploadedUrls.size()) {
                                loadingDialog = DialogUtil.showLoadingDialog(UpCheckActivity.this, "");
                                handler.sendEmptyMessage(4);
                            }
                        } else { // 需要上传本地文件
                            if (imageMode) {
                                pendingUploads.add(selectedMedia.get(i));
                                LogUtil.d(TAG, "" + selectedMedia.get(i));
                            } else {
                                // The video path is taken from the first entry.
                                pendingUploads.add(selectedMedia.get(0));
                                LogUtil.d(TAG, "" + selectedMedia.get(0));
                            }
                        }
                    }
                    // A popup starts only when at least one local file needs uploading.
                    if (pendingUploads != null && pendingUploads.size() > 0) {
                        if (imageMode) {
                            showUploadPopup(pendingUploads, true, 0);
                        } else {
                            showUploadPopup(pendingUploads, false, 0);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back action with the save-to-draft prompt. The screen closes only
        // from its cancel button or after a successful save.
        new XPopup.Builder(this)
                .dismissOnTouchOutside(true)
                .popupAnimation(PopupAnimation.NoAnimation)
                .asCustom(new CenterPopupView(this) {
                    @Override
                    public int getImplLayoutId() {
                        return R.layout.pop_closedialog;
                    }

                    @Override
                    public void onCreate() {
                        super.onCreate();
                        AppCompatTextView title = findViewById(R.id.title_dialog);
                        AppCompatTextView exit = findViewById(R.id.cancel_dialog);
                        AppCompatTextView save = findViewById(R.id.confirm_dialog);
                        title.setText("是否保存到草稿箱？");

                        exit.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dismiss();
                                UpCheckActivity.this.finish();
                            }
                        });

                        save.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // A blank body blocks the save here as well, so the user cannot
                                // keep a draft with no text.
                                if (TextUtils.isEmpty(contentEdit.getText().toString().trim())) {
                                    ToastUtil.shortMessage(UpCheckActivity.this, "内容不能为空");
                                } else {
                                    if (hasTags) {
                                        tagsArray = new String[selectedTagSet.size()];
                                        selectedTagSet.toArray(tagsArray); // 将 List 转换为 String 数组
                                    }
                                    initOssClient(IpConfig.baseApi()); // 初始化 OSS
                                    uploadedUrls = new CopyOnWriteArrayList<>();
                                    // With nothing picked, the draft is saved directly, without
                                    // OSS.
                                    if (selectedMedia.size() == 0) { // 如果没有选择图片或视频 直接保存草稿
                                        loadingDialog = DialogUtil.showLoadingDialog(UpCheckActivity.this, "");

                                        RequestHelper.RequestConfig config = new RequestHelper.RequestConfig();
                                        Map<String, Object> params = new HashMap<>();
                                        if (!TextUtils.isEmpty(communityId)) {
                                            params.put("ydCommunityId", communityId);
                                        }
                                        if (!TextUtils.isEmpty(titleEdit.getText().toString().trim())) {
                                            params.put("title", titleEdit.getText().toString());
                                        }
                                        params.put("remark", contentEdit.getText().toString());

                                        if (atUserIds.length > 0) {
                                            params.put("atUserList", atUserIds);
                                        }
                                        if (hasTags) {
                                            params.put("tags", tagsArray);
                                        }
                                        params.put("privacyType", privacyType);
                                        params.put("reviewId", reviewId);

                                        RequestHelper.sendRequest(config, params, ApiConfig.accessToken, "/yindi/insertPostContentToDrafts", UpCheckActivity.this, TAG);
                                        config.callback = new RequestCallback() {
                                            @Override
                                            public void onResult(String response, String message) {
                                                if (!TextUtils.isEmpty(response)) {
                                                    try {
                                                        JSONObject jsonObject = new JSONObject(response);
                                                        String code = jsonObject.optString("code");
                                                        if (code.equals("200")) {
                                                            ToastUtil.shortMessage(UpCheckActivity.this, "");
                                                            UpCheckActivity.this.finish();
                                                        }
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }

                                            @Override
                                            public void onFinish() {
                                                DialogUtil.dismissLoadingDialog(loadingDialog);
                                            }
                                        };
                                    } else { // 处理图片/视频上传
                                        // The same split as the back-button dialog: remote URLs
                                        // count as done and local paths are queued for upload with
                                        // mode 1.
                                        pendingUploads = new ArrayList<>();
                                        for (int i = 0; i < selectedMedia.size(); i++) {
                                            if (selectedMedia.get(i).contains("http")) { // 如果已经是网络 URL
                                                uploadedUrls.add(selectedMedia.get(i));
                                                videoCover = coverUrl;
                                                LogUtil.d(TAG, "" + selectedMedia.get(i));
                                                if (selectedMedia.size() == uploadedUrls.size()) {
                                                    loadingDialog = DialogUtil.showLoadingDialog(UpCheckActivity.this, "");
                                                    UpCheckActivity.this.handler.sendEmptyMessage(5);
                                                }
                                            } else { // 需要上传本地文件
                                                if (imageMode) {
                                                    pendingUploads.add(selectedMedia.get(i));
                                                    LogUtil.d(TAG, "" + selectedMedia.get(i));
                                                } else {
                                                    pendingUploads.add(selectedMedia.get(0));
                                                    LogUtil.d(TAG, "" + selectedMedia.get(0));
                                                }
                                            }
                                        }
                                        // The prompt closes before the progress popup opens. When
                                        // every entry was remote, the loop has already posted
                                        // message 5.
                                        if (pendingUploads != null && pendingUploads.size() > 0) {
                                            dismiss();
                                            if (imageMode) {
                                                showUploadPopup(pendingUploads, true, 1);
                                            } else {
                                                showUploadPopup(pendingUploads, false, 1);
                                            }
                                        }
                                    }
                                }
                            }
                        });
                    }
                }).show();
    }

    /**
     * @param progressBar 上传图片进度条
     * @param currentSize 当前进度
     * @param totalSize 总进度
     * */
    private static void updateUploadProgress( NonTouchSeekBar progressBar, PutObjectRequest request,long currentSize, long totalSize) {
        // The percent of bytes sent is multiplied as a long before dividing, so 512 of 2048 gives
        // 51200 / 2048 = 25. totalSize must be above zero for the division.
        int progress = (int) ((currentSize * 100L / totalSize));
        progressBar.setProgress(progress);
    }

    /**
     * @param progressBar 上传视频进度条
     * @param currentSize 当前进度
     * @param totalSize 总进度
     * */
    private static void updateVideoUploadProgress(NonTouchSeekBar progressBar, PutObjectRequest request, long currentSize, long totalSize) {
        // Uses the same percent formula for the video bar: 3 MB of 12 MB gives 25.
        int progress = (int) ((currentSize * 100L) / totalSize);
        progressBar.setProgress(progress);
    }

    /**
     * Asks for camera and media access, then opens an image-only picker limited to num items, with
     * cropping through ImageCropEngine. Picks come back through GalleryImageResultListener into
     * handleSelectedMedia.
     */
    private void requestImagePermission(int num){
        permissions = new ArrayList<>();
        // API 33 and above uses the per-type media permissions; older versions use the storage
        // permissions.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
            permissions.add(Manifest.permission.CAMERA);
            permissions.add(Manifest.permission.READ_MEDIA_IMAGES);
            permissions.add(Manifest.permission.READ_MEDIA_AUDIO);
            permissions.add(Manifest.permission.READ_MEDIA_VIDEO);
        }else{
            permissions.add(Manifest.permission.CAMERA);
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        // explainReasonBeforeRequest shows the reason dialog before the system prompt, listing the
        // permissions still denied.
        PermissionX.init(this)
                .permissions(permissions)
                .explainReasonBeforeRequest()
                .onExplainRequestReason((scope, deniedList, beforeRequest) -> {
                    scope.showRequestReasonDialog(deniedList, "存储、相机权限使用说明\n" +
                            "当您在我们的产品中使用贴子发布、上传稿件、拍摄视频、缓存、播放页截图、私信、客服功能时，需要获取有关您设备的存储、相机权限。不授权该权限不影响App其他功能使用。", "", "");
                }).request((isGranted, list1, list2) -> {
                    LogUtil.d(TAG, "onNext: "+isGranted);
                    // The gallery opens only when every requested permission is granted; otherwise
                    // a toast points the user to settings.
                    if (isGranted) {
                        PictureSelector.create(this)
                                .openGallery(SelectMimeType.ofImage())// 全部 SelectMimeType.ofAll()、图片 ofImage()、视频 ofVideo()、音频 ofAudio()
                                .setImageEngine(GlideEngine.createGlideEngine())
                                .setMaxSelectNum(num)
                                .setCropEngine(new ImageCropEngine(UpCheckActivity.this))
                                .forResult(new GalleryImageResultListener(UpCheckActivity.this));
                    } else {
                        // 权限被禁止
                        ToastUtil.shortMessage(UpCheckActivity.this, "权限已禁止，可在设置中开启相册权限");
                    }
                });
    }

    /**
     * Uses the same permission flow, but the picker accepts images and videos, with
     * AllMediaCropEngine and GalleryAllResultListener handling crops and results.
     */
    private void requestAllMediaPermission(int num){
        permissions = new ArrayList<>();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
            permissions.add(Manifest.permission.CAMERA);
            permissions.add(Manifest.permission.READ_MEDIA_IMAGES);
            permissions.add(Manifest.permission.READ_MEDIA_AUDIO);
            permissions.add(Manifest.permission.READ_MEDIA_VIDEO);
        }else{
            permissions.add(Manifest.permission.CAMERA);
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        PermissionX.init(this)
                .permissions(permissions)
                .explainReasonBeforeRequest()
                .onExplainRequestReason((scope, deniedList, beforeRequest) -> {
                    scope.showRequestReasonDialog(deniedList, "存储、相机权限使用说明\n" +
                            "当您在我们的产品中使用贴子发布、上传稿件、拍摄视频、缓存、播放页截图、私信、客服功能时，需要获取有关您设备的存储、相机权限。不授权该权限不影响App其他功能使用。", "", "");
                }).request((isGranted, list1, list2) -> {
                    LogUtil.d(TAG, "onNext: "+isGranted);
                    if (isGranted) {
                        PictureSelector.create(this)
                                .openGallery(SelectMimeType.ofAll())// 全部 SelectMimeType.ofAll()、图片 ofImage()、视频 ofVideo()、音频 ofAudio()
                                .setImageEngine(GlideEngine.createGlideEngine())
                                .setMaxSelectNum(num)
                                .setCropEngine(new AllMediaCropEngine(UpCheckActivity.this))
                                .forResult(new GalleryAllResultListener(UpCheckActivity.this));
                    } else {
                        // 权限被禁止
                        ToastUtil.shortMessage(UpCheckActivity.this, "权限已禁止，可在设置中开启相册权限");
                    }
                });
    }

    // 滑出视图
    private void slideOutPopupImage() {
        // Moves popupImageView left by its own width over 500 ms. The flag makes this a one-time
        // animation, and nothing here moves the view back.
        if (canSlideOut) {
            // The width is read at touch time, after layout, so the offset equals the view's
            // measured width.
            ObjectAnimator animator = ObjectAnimator.ofFloat(popupImageView, "translationX", -popupImageView.getWidth());
            animator.setDuration(500);
            animator.start();
            canSlideOut = false;
        }
    }
}
