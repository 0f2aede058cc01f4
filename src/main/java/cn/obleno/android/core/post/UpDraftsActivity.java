/*
 * Lets the user reopen a saved post draft, edit its title, text, tags, reminded users, privacy
 * setting and attached images or single video, and then either publish it or save it back to
 * drafts. onCreate reads the draft id, sets up the views and the handler, then asks the server for
 * the draft and for the tag lists. The draft's fields arrive on a network callback and reach the
 * views through the handler message messagePopulateContent. A submit comes from the publish
 * button, the back arrow or the system back key. A post with no attachments is sent to the server
 * in one request. Otherwise local files go to OSS through startUploadPopup, and once every
 * mediaList entry has a URL in uploadedUrls, an upload callback posts messagePublish or
 * messageDraftSave, whose branch in handleMessage builds and sends the final request; mediaList,
 * hasImages, tagSet and uploadedUrls are the state shared along this path.
 */
package cn.obleno.android.core.post;

import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.enums.PopupAnimation;

import androidx.activity.result.contract.ActivityResultContracts;
import com.permissionx.guolindev.PermissionX;
import com.permissionx.guolindev.request.ExplainScope;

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
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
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
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.core.CenterPopupView;

import app.adapter.PostTabCustomAdapter;
import app.adapter.PostTabDefaultAdapter;
import app.adapter.PublishedImageAdapter;
import config.ApiConfig;
import config.IpConfig;
import dialog.DialogUtil;
import app.net.RequestCallback;
import app.net.RequestHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import androidx.fragment.app.Fragment;
import com.luck.picture.lib.engine.CropFileEngine;
import com.yalantis.ucrop.UCrop;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;

/**
 * Acts as its own click listener, Handler callback and listener for both tab adapters, so UI
 * events, tab taps and messages posted from background callbacks all land in methods of this one
 * instance and share its fields.
 */
public class UpDraftsActivity extends BaseActivity implements View.OnClickListener, Handler.Callback, PostTabCustomAdapter.CustomTabSelectedListener, PostTabDefaultAdapter.DefaultTabSelectedListener {
    /**
     * Used as the log tag and also handed to every RequestHelper.sendRequest call.
     */
    public final String TAG = "CXC_UpDraftsActivity";
    /**
     * Upload modes passed through startUploadPopup into uploadImages and uploadVideo; when the
     * last upload finishes, the mode decides whether messagePublish or messageDraftSave is posted.
     */
    private final int MODE_PUBLISH = 0;
    private final int MODE_DRAFT = 1;
    /**
     * Limits handed to photoAdapter.setMaxCount: maxTotalAttachments whenever mediaList holds
     * images, maxVideoCount at start and whenever it holds a video.
     */
    private final int maxTotalAttachments = 10;
    private final int maxVideoCount = 2;
    /**
     * Result codes the reminder and privacy screens return; the mStartForResult callback matches
     * on them to know which extra to read.
     */
    private final int resultCodeReminder = 2;
    private final int resultCodePrivacy = 3;
    /**
     * The what codes handleMessage dispatches on; some submit paths post the literals 4 and 5,
     * which equal messagePublish and messageDraftSave.
     */
    private final int messagePopulateContent = 0;
    private final int messageReminderUpdate = 2;
    private final int messagePrivacyUpdate = 3;
    private final int messagePublish = 4;
    private final int messageDraftSave = 5;

    /**
     * Both tab lists stay null until loadTabData parses a successful response; the adapters are
     * built in initViews before that, from these still-null fields.
     */
    public List<PostTabDefaultBean> defaultTabs;
    public List<PostTabCustomBean> customTabs;
    public RecyclerView tabCustomRecycler_upDrafts;
    public PostTabDefaultAdapter defaultTabAdapter;
    public PostTabCustomAdapter customTabAdapter;
    public AppCompatImageView popupImageView_upDrafts;
    public BasePopupView popupProgress;
    public NoScrollGridView xzcp_upDrafts;
    public ActivityResultLauncher<Intent> mStartForResult;
    /**
     * User ids chosen on the reminder screen; it starts as an empty array so the length checks
     * before adding atUserList work before any result comes back.
     */
    public int[] tixingCode = new int[]{};
    public AppCompatTextView tixingText_upDrafts;
    /**
     * Text returned by the privacy screen and shown in noLookText_upDrafts.
     */
    public String lookCode;
    public AppCompatTextView noLookText_upDrafts;
    /**
     * Sent as privacyType with every save and publish request; stays 0 unless a privacy result
     * changes it.
     */
    public int privacyType = 0;
    public PublishedImageAdapter photoAdapter;
    /**
     * Ordered attachment list shared with photoAdapter, mixing local paths from the picker with
     * remote URLs from the loaded draft; on submit any entry containing http counts as already
     * uploaded and is copied straight into uploadedUrls.
     */
    public List<String> mediaList;
    public AppCompatEditText contentEdit_upDrafts;
    public AppCompatEditText titleEdit_upDrafts;
    /**
     * Rebuilt as a CopyOnWriteArrayList on every submit because OSS completion callbacks append to
     * it off the main thread; comparing its size with mediaList.size() is how every upload path
     * detects that all media is ready.
     */
    public List<String> uploadedUrls;
    public List<String> photoPermissions;
    /**
     * Replaced by initOSSConfig on each submit; the upload methods use whichever client was built
     * last.
     */
    public OSS oss;
    /**
     * URL value put into the final request: for images the joined list, for a video the single
     * video URL.
     */
    public String photoUrl;
    /**
     * URL of whichever upload finished most recently; every success callback overwrites it before
     * adding it to uploadedUrls.
     */
    public String fileUrl;
    /**
     * Selected tag titles from both the default and custom rows, in the order they were tapped;
     * the tab listeners keep hasTags true exactly while this list is non-empty, and hasTags gates
     * the tags request parameter.
     */
    public final List<String> tagSet = new ArrayList<>();
    public boolean hasTags = false;
    /**
     * Array copy of tagSet taken at submit time and sent as tags.
     */
    public String[] selectedTags;
    /**
     * Local paths gathered at submit for startUploadPopup; entries already on the server are not
     * in it.
     */
    public List<String> filePaths;
    /**
     * Built in initPhotoEdit on the thread running onCreate, so messages posted from network or
     * OSS callbacks are handled on the main thread by handleMessage.
     */
    public Handler handler;
    /**
     * Draft id from the launching intent; loadDrafts uses it to fetch the draft, and every save or
     * publish request sends it as draftId.
     */
    public String draftsId;
    /**
     * Draft contents stored by loadDrafts and applied to the views in handleMessage; upCommunityId
     * is resent as ydCommunityId whenever it is non-empty.
     */
    public String upTitle;
    public String upContent;
    public String upCommunityId;
    public String upVideo;
    /**
     * Cover actually sent with a video; it is set from videoCoverUrl when a remote entry is
     * reused, and when it stays empty the final request builds a cover from the video URL instead.
     */
    public String videoCover;
    public String videoCoverUrl;
    /**
     * Non-empty image URLs from the draft; loadDrafts always assigns it before posting
     * messagePopulateContent, so handleMessage can read its size without a null check.
     */
    public List<String> upImageUrlList;
    /**
     * True while mediaList holds images, false while it holds a video or nothing; it chooses
     * between image and video handling in the picker, the upload and the final request.
     */
    public boolean hasImages = false;
    /**
     * True until the hint image has slid away; hidePopupImageView clears it so the animation runs
     * once.
     */
    public boolean isResultCode = true;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_up_drafts);
        // A missing extra leaves draftsId null, and the null is still put into each request map.
        draftsId = getIntent().getStringExtra("draftsId");
        // Order matters: the views, the adapters and the handler must exist before loadDrafts and
        // loadTabData send requests whose callbacks post to the handler and fill the adapters.
        initViews();
        initPhotoEdit();
        loadDrafts();
        loadTabData();
    }

    /**
     * 初始化控件
     */
    public final void initViews() {
        // Both tag rows scroll horizontally; this activity registers as their listener so taps
        // arrive in onTabSelected and onCustomTabSelected.
        RecyclerView tabDefaultRecycler_upDrafts = findViewById(R.id.tabDefaultRecycler_upDrafts);
        tabDefaultRecycler_upDrafts.setLayoutManager(new LinearLayoutManager(UpDraftsActivity.this, LinearLayoutManager.HORIZONTAL, false));
        defaultTabAdapter = new PostTabDefaultAdapter(defaultTabs);
        tabDefaultRecycler_upDrafts.setItemAnimator(new DefaultItemAnimator());
        tabDefaultRecycler_upDrafts.setAdapter(defaultTabAdapter);
        defaultTabAdapter.setOnTabDefaultItemClickListener(this);
        tabCustomRecycler_upDrafts = findViewById(R.id.tabCustomRecycler_upDrafts);
        tabCustomRecycler_upDrafts.setLayoutManager(new LinearLayoutManager(UpDraftsActivity.this, LinearLayoutManager.HORIZONTAL, false));
        customTabAdapter = new PostTabCustomAdapter(customTabs);
        tabCustomRecycler_upDrafts.setItemAnimator(new DefaultItemAnimator());
        tabCustomRecycler_upDrafts.setAdapter(customTabAdapter);
        customTabAdapter.setOnTabCustomItemClickListener(this);
        popupImageView_upDrafts = findViewById(R.id.popupImageView_upDrafts);
        xzcp_upDrafts = findViewById(R.id.xzcp_upDrafts);
        contentEdit_upDrafts = findViewById(R.id.contentEdit_upDrafts);
        titleEdit_upDrafts = findViewById(R.id.titleEdit_upDrafts);
        AppCompatTextView tab_upDrafts = findViewById(R.id.tab_upDrafts);
        LinearLayout tixing_upDrafts = findViewById(R.id.tixing_upDrafts);
        LinearLayout noLook_upDrafts = findViewById(R.id.noLook_upDrafts);
        tixingText_upDrafts = findViewById(R.id.tixingText_upDrafts);
        noLookText_upDrafts = findViewById(R.id.noLookText_upDrafts);
        LinearLayout upData_upDrafts = findViewById(R.id.upData_upDrafts);
        // The tag button, reminder row, privacy row and publish button all go to onClick, which
        // tells them apart by view id.
        tab_upDrafts.setOnClickListener(UpDraftsActivity.this);
        tixing_upDrafts.setOnClickListener(UpDraftsActivity.this);
        noLook_upDrafts.setOnClickListener(UpDraftsActivity.this);
        upData_upDrafts.setOnClickListener(UpDraftsActivity.this);

        // Lifting a finger on the title field slides the hint image away; returning false lets the
        // field still take focus and handle the touch as usual.
        titleEdit_upDrafts.setOnTouchListener((view, motionEvent) -> {
            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                hidePopupImageView();
            }
            return false;
        });
        AppCompatImageButton back_upDrafts = findViewById(R.id.back_upDrafts);
        // The back arrow shows the same save-to-drafts dialog as onBackPressed: cancel closes the
        // screen without saving, confirm runs the draft-save flow below.
        back_upDrafts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new XPopup.Builder(UpDraftsActivity.this)
                        .dismissOnTouchOutside(true)
                        .popupAnimation(PopupAnimation.NoAnimation)
                        .asCustom(new CenterPopupView(UpDraftsActivity.this) {
                            @Override
                            public int getImplLayoutId() {
                                return R.layout.pop_closedialog;
                            }

                            @Override
                            public void onCreate() {
                                super.onCreate();
                                AppCompatTextView title_dialog = findViewById(R.id.title_dialog);
                                AppCompatTextView cancel_dialog = findViewById(R.id.cancel_dialog);
                                AppCompatTextView confirm_dialog = findViewById(R.id.confirm_dialog);
                                title_dialog.setText("是否保存到草稿箱？");
                                cancel_dialog.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Dismisses the dialog and closes the screen; nothing
                                        // typed or picked is sent anywhere.
                                        dismiss();
                                        finish();
                                    }
                                });

                                confirm_dialog.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Text is required: a blank remark, after trimming, stops
                                        // here with a toast and the dialog stays open for another
                                        // try.
                                        if (TextUtils.isEmpty(Objects.requireNonNull(contentEdit_upDrafts.getText()).toString().trim())) {
                                            ToastUtil.shortMessage(UpDraftsActivity.this, "内容不能为空");
                                            return;
                                        }

                                        // The tag array is refreshed only when tags are selected;
                                        // without tags selectedTags is not sent, so an older
                                        // snapshot does no harm.
                                        if (hasTags) {
                                            selectedTags = new String[tagSet.size()];
                                            tagSet.toArray(selectedTags);
                                        }
                                        // A fresh list per submit keeps URLs from an earlier
                                        // attempt from counting toward the completion check.
                                        uploadedUrls = new CopyOnWriteArrayList<>();

                                        // The client has to exist before startUploadPopup calls
                                        // oss.asyncPutObject, so it is built before the media
                                        // check.
                                        initOSSConfig(IpConfig.baseApi());

                                        // No attachments: the draft is saved in a single request
                                        // carrying only the text fields, tags, reminders and
                                        // privacy.
                                        if (mediaList.size() == 0) {
                                            loadingDialog = DialogUtil.showLoading(UpDraftsActivity.this, "");
                                            RequestHelper.RequestConfig config = new RequestHelper.RequestConfig();
                                            Map<String, Object> params = new HashMap<>();
                                            if (!TextUtils.isEmpty(upCommunityId)) {
                                                params.put("ydCommunityId", upCommunityId);
                                            }
                                            // The title is included only when it is non-blank
                                            // after trimming, but the untrimmed text is what gets
                                            // sent.
                                            if (!TextUtils.isEmpty(Objects.requireNonNull(titleEdit_upDrafts.getText()).toString().trim())) {
                                                params.put("title", titleEdit_upDrafts.getText().toString());
                                            }
                                            params.put("remark", contentEdit_upDrafts.getText().toString());
                                            if (tixingCode.length > 0) {
                                                params.put("atUserList", tixingCode);
                                            }
                                            if (hasTags) {
                                                params.put("tags", selectedTags);
                                            }
                                            params.put("privacyType", privacyType);
                                            params.put("draftId", draftsId);

                                            RequestHelper.sendRequest(config, params, ApiConfig.accessToken,
                                                    "/yindi/insertPostContentToDrafts", UpDraftsActivity.this, TAG);

                                            // A code of 200 closes the screen; any other code, an
                                            // empty reply or unparsable JSON leaves it open
                                            // without a message.
                                            config.callback = new RequestCallback() {
                                                @Override
                                                public void onResult(String response, String message) {
                                                    if (!TextUtils.isEmpty(response)) {
                                                        try {
                                                            JSONObject jsonObject = new JSONObject(response);
                                                            String code = jsonObject.optString("code");
                                                            if (code.equals("200")) {
                                                                ToastUtil.shortMessage(UpDraftsActivity.this, "");
                                                                finish();
                                                            }
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                }

                                                @Override
                                                public void onFinish() {
                                                    // Closes the loading dialog whatever the outcome of
                                                    // the request.
                                                    DialogUtil.dismissLoading(loadingDialog);
                                                }
                                            };
                                        } else {
                                            // Splits mediaList: remote entries go straight into
                                            // uploadedUrls, local ones into filePaths to be
                                            // uploaded.
                                            filePaths = new ArrayList<>();
                                            for (int i = 0; i < mediaList.size(); i++) {
                                                // 网络地址已上传过，直接使用
                                                if (mediaList.get(i).contains("http")) {
                                                    uploadedUrls.add(mediaList.get(i));
                                                    videoCover = videoCoverUrl;
                                                    LogUtil.d(TAG, "" + mediaList.get(i));
                                                    // Checked after each remote entry but only true when
                                                    // every entry is remote, e.g. a draft reopened with
                                                    // three stored images and nothing new gives 3 == 3
                                                    // at the third entry, so no upload runs and message
                                                    // 5, messageDraftSave, is posted directly.
                                                    if (mediaList.size() == uploadedUrls.size()) {
                                                        loadingDialog = DialogUtil.showLoading(UpDraftsActivity.this, "");
                                                        handler.sendEmptyMessage(5);
                                                    }
                                                } else {
                                                    // For images each local path is queued; for a video
                                                    // the first entry is queued, matching the
                                                    // single-item list that addSelectedMedia leaves
                                                    // after a video pick.
                                                    if (hasImages) {
                                                        filePaths.add(mediaList.get(i));
                                                        LogUtil.d(TAG, "" + mediaList.get(i));
                                                    } else {
                                                        filePaths.add(mediaList.get(0));
                                                        LogUtil.d(TAG, "" + mediaList.get(0));
                                                    }
                                                }
                                            }

                                            // The dialog is closed before the progress popup
                                            // opens; from here the upload callbacks drive the save
                                            // through the handler.
                                            if (filePaths != null && filePaths.size() > 0) {
                                                dismiss();
                                                startUploadPopup(filePaths, hasImages, MODE_DRAFT);
                                            }
                                        }
                                    }
                                });
                            }
                        }).show();
            }
        });
    }

    /**
     * 初始化图片适配器
     */
    public final void initPhotoEdit() {
        handler = new Handler(UpDraftsActivity.this);
        mediaList = new ArrayList<>();
        // The adapter is given mediaList itself, and refresh is called after each change to redraw
        // it.
        photoAdapter = new PublishedImageAdapter(mediaList, UpDraftsActivity.this);
        // Starts at the video limit, the value used while nothing images-only has been picked.
        photoAdapter.setMaxCount(maxVideoCount);
        xzcp_upDrafts.setAdapter(photoAdapter);
        xzcp_upDrafts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Empty list: pick up to 9 items of any type. Holding images: pick only images, up
                // to 9 in total, e.g. 4 present allows 5 more. Holding a video: pick one item of
                // any type, which replaces the video in addSelectedMedia.
                if (mediaList.size() == 0) {
                    requestAllMedia(9);
                } else {
                    if (hasImages) {
                        requestPhoto(9 - mediaList.size());
                    } else {
                        requestAllMedia(1);
                    }
                }
            }
        });

        // Registered during onCreate, before the activity starts, as the activity result API
        // requires; both the reminder and the privacy screens report back here and are told apart
        // by result code.
        mStartForResult = UpDraftsActivity.this.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if (result.getResultCode() == resultCodeReminder) {
                if (result.getData() != null) {
                    // The new value is stored and the view update is handed to handleMessage
                    // instead of being done here; a result without data changes nothing.
                    tixingCode = result.getData().getIntArrayExtra("tixingCode");
                    handler.sendEmptyMessage(messageReminderUpdate);
                }
            } else if (result.getResultCode() == resultCodePrivacy) {
                if (result.getData() != null) {
                    lookCode = result.getData().getStringExtra("lookCode");
                    handler.sendEmptyMessage(messagePrivacyUpdate);
                }
            }
        });
    }

    /**
     * Fetches the draft named by draftsId. On code 200 with content.data present it stores title,
     * remark, community id, video URL, cover URL and the image URLs, then posts
     * messagePopulateContent so handleMessage fills the form. Any other reply leaves the form
     * empty and only closes the loading dialog.
     */
    public final void loadDrafts() {
        loadingDialog = DialogUtil.showLoading(UpDraftsActivity.this, null);
        RequestHelper.RequestConfig config = new RequestHelper.RequestConfig();
        Map<String, Object> params = new HashMap<>();
        params.put("", draftsId);

        RequestHelper.sendRequest(config, params, ApiConfig.accessToken,
                "/yindi/postcontent/queryDraftsOne", UpDraftsActivity.this, TAG);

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
                                JSONObject data = content.optJSONObject("data");
                                if (data != null) {
                                    upTitle = data.optString("title");
                                    upContent = data.optString("remark");
                                    upCommunityId = data.optString("ydCommunityId");
                                    upVideo = data.optString("videoUrl");
                                    videoCoverUrl = data.optString("videoCover");
                                    // A missing urlList still leaves upImageUrlList as an empty
                                    // list, so handleMessage's size check works.
                                    JSONArray jsonArray = data.optJSONArray("urlList");
                                    upImageUrlList = new ArrayList<>();
                                    if (jsonArray != null) {
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            // Blank array entries are dropped, so an array of
                                            // three with one empty entry yields two images.
                                            if (!TextUtils.isEmpty(jsonArray.optString(i))) {
                                                upImageUrlList.add(jsonArray.optString(i));
                                            }
                                        }
                                    }

                                    // Views are filled through the handler rather than directly
                                    // inside this callback.
                                    handler.sendEmptyMessage(messagePopulateContent);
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
                DialogUtil.dismissLoading(loadingDialog);
            }
        };
    }

    /**
     * Builds a new OSS client for endPoint with 15 000 ms connection and socket timeouts, at most
     * 9 requests in flight and up to 2 retries after a failed request. Every submit path calls it
     * right after resetting uploadedUrls.
     */
    public void initOSSConfig(String endPoint) {
        OSSCredentialProvider ossCredentialProvider = new OSSStsTokenCredentialProvider("",
                "", "");
        ClientConfiguration clientConfiguration = new ClientConfiguration();
        // 15 * 1000 gives the 15-second timeouts in milliseconds.
        clientConfiguration.setConnectionTimeout(15 * 1000);
        clientConfiguration.setSocketTimeout(15 * 1000);
        clientConfiguration.setMaxConcurrentRequest(9);
        clientConfiguration.setMaxErrorRetry(2);

        oss = new OSSClient(getApplicationContext(), endPoint, ossCredentialProvider, clientConfiguration);
    }

    /**
     * Loads tag names. content.data fills the default row and content.data1 the custom row, each
     * as unchecked beans. Both lists are replaced on any code-200 reply with content, so a reply
     * without the arrays leaves empty lists rather than null.
     */
    public final void loadTabData() {
        RequestHelper.RequestConfig config = new RequestHelper.RequestConfig();
        Map<String, Object> params = new HashMap<>();

        RequestHelper.sendRequest(config, params, ApiConfig.accessToken,
                "/yindi/tag/post", UpDraftsActivity.this, TAG);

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
                                JSONArray dataArray = content.optJSONArray("data");
                                JSONArray data1Array = content.optJSONArray("data1");

                                defaultTabs = new ArrayList<>();
                                customTabs = new ArrayList<>();

                                if (dataArray != null) {
                                    if (dataArray.length() > 0) {
                                        for (int i = 0; i < dataArray.length(); i++) {
                                            PostTabDefaultBean tabBean = new PostTabDefaultBean();
                                            tabBean.setTitle(dataArray.optString(i));
                                            tabBean.setChecked(false);
                                            defaultTabs.add(tabBean);
                                        }

                                        // The adapter receives this same list object, which
                                        // onTabSelected later mutates and passes back through
                                        // replaceItems.
                                        defaultTabAdapter.addItems(defaultTabs);
                                    }
                                }

                                if (data1Array != null) {
                                    if (data1Array.length() > 0) {
                                        for (int i = 0; i < data1Array.length(); i++) {
                                            PostTabCustomBean tabBean = new PostTabCustomBean();
                                            tabBean.setTitle(data1Array.optString(i));
                                            tabBean.setChecked(false);
                                            customTabs.add(tabBean);
                                        }

                                        customTabAdapter.addItems(customTabs);
                                    }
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

    /**
     * Explanation dialog PermissionX shows before asking, because requestAllMedia calls
     * explainReasonBeforeRequest; it lists the denied permissions with text explaining the storage
     * and camera use.
     */
    private static void showMediaRationale(ExplainScope rationale, List<String> deniedPermissions, boolean doNotAskAgain) {
        rationale.showRequestReasonDialog(deniedPermissions, "存储、相机权限使用说明\n" +
                "当您在我们的产品中使用贴子发布、上传稿件、拍摄视频、缓存、播放页截图、私信、客服功能时，" +
                "需要获取有关您设备的存储、相机权限。不授权该权限不影响App其他功能使用。", "", "");
    }

    /**
     * Asks for camera access plus, from API 33 (TIRAMISU), the per-media read permissions, or
     * before that the legacy storage permissions. When all are granted it opens the picker for
     * images only, with cropping and at most maxCount items, and the selection returns through
     * GalleryImageResultListener into addSelectedMedia. Denial shows a toast pointing to the
     * system settings.
     */
    public final void requestPhoto(int maxCount) {
        photoPermissions = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            photoPermissions.add(Manifest.permission.CAMERA);
            photoPermissions.add(Manifest.permission.READ_MEDIA_IMAGES);
            photoPermissions.add(Manifest.permission.READ_MEDIA_AUDIO);
            photoPermissions.add(Manifest.permission.READ_MEDIA_VIDEO);
        } else {
            photoPermissions.add(Manifest.permission.CAMERA);
            photoPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            photoPermissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        PermissionX.init(UpDraftsActivity.this).permissions(photoPermissions).explainReasonBeforeRequest()
                .onExplainRequestReason(UpDraftsActivity::showStorageRationale)
                .request((granted, deniedForever, denied) -> {
                    LogUtil.d(TAG, "onNext: " + granted);
                    // granted is true only when every requested permission was given.
                    if (granted) {
                        PictureSelector.create(UpDraftsActivity.this)
                                .openGallery(SelectMimeType.ofImage())
                                .setImageEngine(GlideEngine.createGlideEngine())
                                .setMaxSelectNum(maxCount)
                                .setCropEngine(new ImageCropEngine(UpDraftsActivity.this))
                                .forResult(new GalleryImageResultListener(UpDraftsActivity.this));
                    } else {
                        ToastUtil.shortMessage(UpDraftsActivity.this, "权限已禁止，可在设置中开启相册权限");
                    }
                });
    }

    /**
     * Same explanation text as showMediaRationale, used by requestPhoto.
     */
    private static void showStorageRationale(ExplainScope rationale, List<String> deniedPermissions, boolean doNotAskAgain) {
        rationale.showRequestReasonDialog(deniedPermissions, "存储、相机权限使用说明\n" +
                "当您在我们的产品中使用贴子发布、上传稿件、拍摄视频、缓存、播放页截图、私信、客服功能时，" +
                "需要获取有关您设备的存储、相机权限。不授权该权限不影响App其他功能使用。", "", "");
    }

    /**
     * Same permission flow as requestPhoto, but the picker offers images and videos and returns
     * through GalleryAllResultListener.
     */
    public final void requestAllMedia(int maxCount) {
        photoPermissions = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            photoPermissions.add(Manifest.permission.CAMERA);
            photoPermissions.add(Manifest.permission.READ_MEDIA_IMAGES);
            photoPermissions.add(Manifest.permission.READ_MEDIA_AUDIO);
            photoPermissions.add(Manifest.permission.READ_MEDIA_VIDEO);
        } else {
            photoPermissions.add(Manifest.permission.CAMERA);
            photoPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            photoPermissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        PermissionX.init(UpDraftsActivity.this).permissions(photoPermissions).explainReasonBeforeRequest()
                .onExplainRequestReason(UpDraftsActivity::showMediaRationale)
                .request((granted, deniedForever, denied) -> {
                    LogUtil.d(TAG, "onNext: " + granted);
                    if (granted) {
                        PictureSelector.create(UpDraftsActivity.this)
                                .openGallery(SelectMimeType.ofAll())
                                .setImageEngine(GlideEngine.createGlideEngine())
                                .setMaxSelectNum(maxCount)
                                .setCropEngine(new AllMediaCropEngine(UpDraftsActivity.this))
                                .forResult(new GalleryAllResultListener(UpDraftsActivity.this));
                    } else {
                        ToastUtil.shortMessage(UpDraftsActivity.this, "权限已禁止，可在设置中开启相册权限");
                    }
                });
    }

    /**
     * checked is the tab's state before the tap: a checked tab is removed from tagSet and
     * unchecked, an unchecked one is added and checked if fewer than 10 tags are held. The limit
     * counts both rows together, so with 6 default and 4 custom tags selected the next tap is
     * refused. The whole list is then handed back to the adapter to redraw.
     */
    @Override
    public void onTabSelected(View view, int position, String title, boolean checked) {
        if (checked) {
            // remove drops the first equal title; hasTags is recomputed because other tags may
            // still be selected.
            tagSet.remove(title);
            hasTags = tagSet.size() > 0;
            defaultTabs.get(position).setChecked(false);
        } else {
            // A size above 9 means 10 tags are already held, so the eleventh is refused with a
            // toast and the tab stays unchecked.
            if (tagSet.size() > 9) {
                ToastUtil.shortMessage(UpDraftsActivity.this, "最多选择10个标签");
            } else {
                tagSet.add(title);
                hasTags = true;
                defaultTabs.get(position).setChecked(true);
            }
        }
        defaultTabAdapter.replaceItems(defaultTabs);
    }

    /**
     * Same rules as onTabSelected applied to customTabs; the two rows share tagSet and its limit
     * of 10.
     */
    @Override
    public void onCustomTabSelected(View view, int position, String title, boolean checked) {
        if (checked) {
            tagSet.remove(title);
            hasTags = tagSet.size() > 0;
            customTabs.get(position).setChecked(false);
        } else {
            if (tagSet.size() > 9) {
                ToastUtil.shortMessage(UpDraftsActivity.this, "最多选择10个标签");
            } else {
                tagSet.add(title);
                hasTags = true;
                customTabs.get(position).setChecked(true);
            }
        }
        customTabAdapter.replaceItems(customTabs);
    }

    /**
     * Opens a progress popup that touching outside and the back key cannot close, and starts the
     * upload from the popup's onCreate so the seek bar exists before any progress callback writes
     * to it. The popup is kept in popupProgress so an upload failure or the final request's
     * onFinish can close it.
     */
    public final void startUploadPopup(List<String> filePaths, boolean hasImages, int mode) {
        popupProgress = new XPopup.Builder(UpDraftsActivity.this)
                .dismissOnTouchOutside(false)
                .popupAnimation(PopupAnimation.NoAnimation)
                .dismissOnBackPressed(false)
                .asCustom(new CenterPopupView(UpDraftsActivity.this) {
                    @Override
                    public int getImplLayoutId() {
                        return R.layout.popup_up_post;
                    }

                    @Override
                    public void onCreate() {
                        super.onCreate();
                        NonTouchSeekBar progressBar_post_up_pop = findViewById(R.id.progressBar_post_up_pop);
                        AppCompatTextView num_post_up_pop = findViewById(R.id.num_post_up_pop);
                        // Shows the bar's value as a number beside it; the upload methods keep it
                        // between 0 and 100.
                        progressBar_post_up_pop.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                            @Override
                            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                                num_post_up_pop.setText(String.valueOf(progress));
                            }

                            @Override
                            public void onStartTrackingTouch(SeekBar seekBar) {

                            }

                            @Override
                            public void onStopTrackingTouch(SeekBar seekBar) {

                            }
                        });

                        // hasImages chooses the upload path: every queued file as an image, or the
                        // first one as a video.
                        if (hasImages) {
                            uploadImages(progressBar_post_up_pop, filePaths, mode);
                        } else {
                            uploadVideo(progressBar_post_up_pop, filePaths, mode);
                        }
                    }
                }).show();
    }

    /**
     * Uploads the queued paths as .png objects whose names share one timestamp. Completion is
     * detected by comparing mediaList.size() with uploadedUrls.size(), which already counts any
     * reused remote URLs, and the mode then picks the message to post.
     */
    public void uploadImages(NonTouchSeekBar progressBar, List<String> filePaths, int mode) {
        long time = System.currentTimeMillis();
        // A single file reports byte-level progress; several files report one step per finished
        // file.
        if (filePaths.size() == 1) {
            progressBar.setMax(100);
            final String fileName = "indeep/" + time + ".png";

            // Bucket and key prefix are both indeep; the public URL is later built as
            // IpConfig.baseApi() plus /indeep/ plus the key, giving base/indeep/indeep/T.png for
            // timestamp T.
            PutObjectRequest put = new PutObjectRequest("indeep", fileName, filePaths.get(0));
            put.setCRC64(OSSRequest.CRC64Config.YES);
            put.setProgressCallback((request, currentSize, totalSize) -> {
                // Multiplying before dividing keeps long arithmetic exact enough: 512 of 2048
                // bytes gives 100 * 512 / 2048 = 25.
                int progress = (int) (100 * currentSize / totalSize);
                progressBar.setProgress(progress);
            });

            oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                @Override
                public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                    // Runs on an OSS callback thread; posting to handler moves the final request
                    // onto the main thread.
                    fileUrl = IpConfig.baseApi() + "/indeep/" + request.getObjectKey();
                    uploadedUrls.add(fileUrl);
                    LogUtil.d(TAG, fileUrl);
                    if (mode == MODE_PUBLISH) {
                        // With one local image and no remote entries the counts are 1 == 1, so the
                        // bar is forced to 100 and messagePublish is posted.
                        if (mediaList.size() == uploadedUrls.size()) {
                            progressBar.setProgress(100);
                            handler.sendEmptyMessage(messagePublish);
                        }
                    } else if (mode == MODE_DRAFT) {
                        if (mediaList.size() == uploadedUrls.size()) {
                            progressBar.setProgress(100);
                            handler.sendEmptyMessage(messageDraftSave);
                        }
                    }
                }

                @Override
                public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                    // Logs whichever exception is present, the service error taking the info
                    // string when both are; the popup is closed on the UI thread and a failure
                    // toast shown. URLs already added stay in uploadedUrls until the next submit
                    // replaces the list.
                    String info = "";
                    if (clientException != null) {
                        clientException.printStackTrace();
                        info = clientException.toString();
                    }
                    if (serviceException != null) {
                        LogUtil.e(TAG, "ErrorCode" + serviceException.getErrorCode());
                        LogUtil.e(TAG, "RequestId" + serviceException.getRequestId());
                        LogUtil.e(TAG, "HostId" + serviceException.getHostId());
                        LogUtil.e(TAG, "RawMessage" + serviceException.getRawMessage());
                        info = serviceException.toString();
                    }
                    LogUtil.e(TAG, "onFailure" + info);
                    runOnUiThread(() -> {
                        popupProgress.dismiss();
                        ToastUtil.shortMessage(UpDraftsActivity.this, "上传失败");
                    });
                }
            });
        } else {
            progressBar.setMax(100);
            // Equal integer steps per finished file: with 3 files mStep is 100 / 3 = 33, so the
            // bar reads 33, 66 and is set to 100 when the last one finishes.
            int mStep = 100 / filePaths.size();
            for (int i = 0; i < filePaths.size(); i++) {
                // Appending the index to the shared timestamp keeps keys distinct within one
                // submit, T0.png, T1.png and so on; indexes 0 to 9 are single digits, so when
                // every URL was uploaded in this submit, sorting them later keeps the picking
                // order.
                final String fileName = "indeep/" + time + i + ".png";

                PutObjectRequest put = new PutObjectRequest("indeep", fileName, filePaths.get(i));
                put.setCRC64(OSSRequest.CRC64Config.YES);
                // 多图时按已完成的张数更新进度
                put.setProgressCallback(((request, currentSize, totalSize) -> {
                }));

                oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                    @Override
                    public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                        // Every upload in the loop shares this object key scheme, so the URL
                        // differs only in the index digit.
                        fileUrl = IpConfig.baseApi() + "/indeep/" + request.getObjectKey();
                        // Added and counted together, so only the last upload to finish sees them all.
                        int uploaded;
                        synchronized (uploadedUrls) {
                            uploadedUrls.add(fileUrl);
                            uploaded = uploadedUrls.size();
                        }
                        // Uses the live size, which includes reused remote URLs: with 2 remote and
                        // 3 local entries mStep is 33 and the first finish already shows 3 * 33 =
                        // 99.
                        progressBar.setProgress(mStep * uploadedUrls.size());
                        LogUtil.d(TAG, fileUrl);
                        if (mode == MODE_PUBLISH) {
                            // uploaded was read under the same lock as the add, so only the
                            // callback that adds the last URL sees the full count, and the message
                            // is posted once.
                            if (mediaList.size() == uploaded) {
                                progressBar.setProgress(100);
                                handler.sendEmptyMessage(messagePublish);
                            }
                        } else if (mode == MODE_DRAFT) {
                            if (mediaList.size() == uploaded) {
                                progressBar.setProgress(100);
                                handler.sendEmptyMessage(messageDraftSave);
                            }
                        }
                    }

                    @Override
                    public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                        String info = "";
                        if (clientException != null) {
                            clientException.printStackTrace();
                            info = clientException.toString();
                        }
                        if (serviceException != null) {
                            LogUtil.e(TAG, "ErrorCode" + serviceException.getErrorCode());
                            LogUtil.e(TAG, "RequestId" + serviceException.getRequestId());
                            LogUtil.e(TAG, "HostId" + serviceException.getHostId());
                            LogUtil.e(TAG, "RawMessage" + serviceException.getRawMessage());
                            info = serviceException.toString();
                        }
                        LogUtil.e(TAG, "onFailure" + info);
                        runOnUiThread(() -> {
                            popupProgress.dismiss();
                            ToastUtil.shortMessage(UpDraftsActivity.this, "上传失败");
                        });
                    }
                });
            }
        }
    }

    /**
     * Parses the first queued path as a Uri and uploads it through the Uri form of
     * PutObjectRequest; the object key is indeep/ plus the timestamp with no extension.
     */
    public void uploadVideo(NonTouchSeekBar progressBar, List<String> filePaths, int mode) {
        progressBar.setMax(100);

        final String fileName = "indeep/" + System.currentTimeMillis() + "";

        PutObjectRequest put = new PutObjectRequest("indeep", fileName, Uri.parse(filePaths.get(0)));
        put.setCRC64(OSSRequest.CRC64Config.YES);
        put.setProgressCallback((request, currentSize, totalSize) -> {
            // Byte-based progress as in the single-image case, e.g. 3 of 4 MB gives 75.
            int progress = (int) (100 * currentSize / totalSize);
            progressBar.setProgress(progress);
        });

        oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                fileUrl = IpConfig.baseApi() + "/indeep/" + request.getObjectKey();
                uploadedUrls.add(fileUrl);
                LogUtil.d(TAG, fileUrl);
                if (mode == MODE_PUBLISH) {
                    // With one local video as the only mediaList entry, this first success makes
                    // the counts equal (1 == 1) and posts the mode's message.
                    if (mediaList.size() == uploadedUrls.size()) {
                        progressBar.setProgress(100);
                        handler.sendEmptyMessage(messagePublish);
                    }
                } else if (mode == MODE_DRAFT) {
                    if (mediaList.size() == uploadedUrls.size()) {
                        progressBar.setProgress(100);
                        handler.sendEmptyMessage(messageDraftSave);
                    }
                }
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                // Same failure handling as the image uploads: log, close the popup on the UI
                // thread, show a toast.
                String info = "";
                if (clientException != null) {
                    clientException.printStackTrace();
                    info = clientException.toString();
                }
                if (serviceException != null) {
                    LogUtil.e(TAG, "ErrorCode" + serviceException.getErrorCode());
                    LogUtil.e(TAG, "RequestId" + serviceException.getRequestId());
                    LogUtil.e(TAG, "HostId" + serviceException.getHostId());
                    LogUtil.e(TAG, "RawMessage" + serviceException.getRawMessage());
                    info = serviceException.toString();
                }
                LogUtil.e(TAG, "onFailure" + info);
                runOnUiThread(() -> {
                    popupProgress.dismiss();
                    ToastUtil.shortMessage(UpDraftsActivity.this, "");
                });
            }
        });
    }

    /**
     * Appends picker results to mediaList, using the cropped path for cropped images, and resets
     * the adapter limit and hasImages from each item's type, so the last item in the result
     * decides the final state.
     */
    public final void addSelectedMedia(ArrayList<LocalMedia> result) {
        // What is picked while a video is shown takes its place: a post holds one video.
        if (!hasImages) {
            mediaList.clear();
        }
        for (LocalMedia media : result) {
            // The picker can report 0 width or height; the size is then read from the file itself,
            // using the image or video reader that matches the MIME type.
            if (media.getWidth() == 0 || media.getHeight() == 0) {
                if (PictureMimeType.isHasImage(media.getMimeType())) {
                    MediaExtraInfo imageExtraInfo = MediaUtils.getImageSize(UpDraftsActivity.this, media.getPath());
                    media.setWidth(imageExtraInfo.getWidth());
                    media.setHeight(imageExtraInfo.getHeight());
                } else if (PictureMimeType.isHasVideo(media.getMimeType())) {
                    MediaExtraInfo videoExtraInfo = MediaUtils.getVideoSize(UpDraftsActivity.this, media.getPath());
                    media.setWidth(videoExtraInfo.getWidth());
                    media.setHeight(videoExtraInfo.getHeight());
                }
            }
            if (PictureMimeType.isHasImage(media.getMimeType())) {
                // A cropped image is represented by its crop output, so the edited version is what
                // later gets uploaded.
                if (media.isCut()) {
                    mediaList.add(media.getCutPath());
                } else {
                    mediaList.add(media.getPath());
                }

                // Images raise the adapter limit to maxTotalAttachments and mark the list as
                // images for the upload and request steps.
                photoAdapter.setMaxCount(maxTotalAttachments);
                photoAdapter.refresh(mediaList);
                hasImages = true;
            } else if (PictureMimeType.isHasVideo(media.getMimeType())) {
                mediaList.add(media.getPath());
                // A video drops the limit back to maxVideoCount and marks the list as video, so
                // submit uploads only the first entry.
                photoAdapter.setMaxCount(maxVideoCount);
                photoAdapter.refresh(mediaList);
                hasImages = false;
            }
        }
    }

    public final void hidePopupImageView() {
        // 提示图只收起一次
        if (isResultCode) {
            // The width is read at tap time, after layout, so the offset equals the drawn width,
            // e.g. 300 px moves the image to x = -300, just past its left edge.
            float imageViewWidth = popupImageView_upDrafts.getWidth();
            float translationX = -imageViewWidth;
            // 设置平移动画
            ObjectAnimator animator = ObjectAnimator.ofFloat(popupImageView_upDrafts, "translationX", translationX);
            animator.setDuration(500); // 动画持续时间，单位为毫秒
            animator.start();

            isResultCode = false;
        }
    }

    /**
     * Handles the tag button, the reminder and privacy rows and the publish button, told apart by
     * view id.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tab_upDrafts) {
            // The tag-creation popup only opens once loadTabData has produced customTabs, since
            // the new tag is added to that list.
            if (customTabs != null) {
                new XPopup.Builder(UpDraftsActivity.this)
                        .dismissOnTouchOutside(true)
                        .popupAnimation(PopupAnimation.ScaleAlphaFromCenter)
                        .dismissOnBackPressed(true)
                        .asCustom(new CenterPopupView(UpDraftsActivity.this) {
                            @Override
                            public int getImplLayoutId() {
                                return R.layout.pop_tab;
                            }

                            @Override
                            public void onCreate() {
                                super.onCreate();
                                AppCompatTextView but_cancel_tab_pop = contentView.findViewById(R.id.but_cancel_tab_pop);
                                AppCompatTextView but_confirm_tab_pop = contentView.findViewById(R.id.but_confirm_tab_pop);
                                AppCompatEditText edit_tab_pop = contentView.findViewById(R.id.edit_tab_pop);
                                BaseUtils.getInstance().setEditTextInputSpace(edit_tab_pop, 9);

                                but_cancel_tab_pop.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dismiss();
                                    }
                                });

                                but_confirm_tab_pop.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // An empty or all-space label is refused with a toast and
                                        // the popup stays open.
                                        String label = Objects.requireNonNull(edit_tab_pop.getText()).toString().trim();
                                        if (TextUtils.isEmpty(label)) {
                                            ToastUtil.shortMessage(UpDraftsActivity.this, "标签不能为空");
                                        } else {
                                            PostTabCustomBean tabCustomBean = new PostTabCustomBean();
                                            tabCustomBean.setTitle(label);
                                            tabCustomBean.setChecked(false);
                                            // The new custom tag goes to the front unchecked, the
                                            // row scrolls to show it, and it only joins tagSet
                                            // once the user taps it.
                                            customTabs.add(0, tabCustomBean);
                                            customTabAdapter.replaceItems(customTabs);
                                            tabCustomRecycler_upDrafts.scrollToPosition(0);
                                            BaseUtils.getInstance().hideKeyboard(UpDraftsActivity.this, edit_tab_pop);
                                            dismiss();
                                        }
                                    }
                                });
                            }
                        }).show();
            }
        } else if (id == R.id.tixing_upDrafts) {
            // Both screens start through mStartForResult so their results reach the callback
            // registered in initPhotoEdit.
            Intent intent = new Intent(UpDraftsActivity.this, RemindFriendActivity.class);
            intent.putExtra("tixingSend", noLookText_upDrafts.getText().toString().trim());
            mStartForResult.launch(intent);
        } else if (id == R.id.noLook_upDrafts) {
            Intent intent1 = new Intent(UpDraftsActivity.this, PostPrivacyActivity.class);
            intent1.putExtra("lookSend", noLookText_upDrafts.getText().toString().trim());
            mStartForResult.launch(intent1);
        } else if (id == R.id.upData_upDrafts) {
            // Publishing follows the draft-save flow, validation, tag snapshot, URL list reset and
            // client build, but sends to the publish endpoint.
            if (TextUtils.isEmpty(Objects.requireNonNull(contentEdit_upDrafts.getText()).toString().trim())) {
                ToastUtil.shortMessage(UpDraftsActivity.this, "内容不能为空");
                return;
            }

            if (hasTags) {
                selectedTags = new String[tagSet.size()];
                tagSet.toArray(selectedTags);
            }
            uploadedUrls = new CopyOnWriteArrayList<>();

            initOSSConfig(IpConfig.baseApi());

            // No attachments: the post is published in one request; a non-200 reply shows the
            // server's message when there is one.
            if (mediaList.size() == 0) {
                loadingDialog = DialogUtil.showLoading(UpDraftsActivity.this, "");
                RequestHelper.RequestConfig config = new RequestHelper.RequestConfig();
                Map<String, Object> params = new HashMap<>();
                if (!TextUtils.isEmpty(upCommunityId)) {
                    params.put("ydCommunityId", upCommunityId);
                }
                if (!TextUtils.isEmpty(Objects.requireNonNull(titleEdit_upDrafts.getText()).toString().trim())) {
                    params.put("title", titleEdit_upDrafts.getText().toString());
                }
                params.put("remark", contentEdit_upDrafts.getText().toString());
                if (tixingCode.length > 0) {
                    params.put("atUserList", tixingCode);
                }
                if (hasTags) {
                    params.put("tags", selectedTags);
                }
                params.put("privacyType", privacyType);
                params.put("draftId", draftsId);

                RequestHelper.sendRequest(config, params, ApiConfig.accessToken,
                        "/yindi/postcontent/insertPostContent", UpDraftsActivity.this, TAG);

                // Code 200 closes the screen; otherwise a non-empty message field from the server
                // is shown as a toast.
                config.callback = new RequestCallback() {
                    @Override
                    public void onResult(String response, String message) {
                        if (!TextUtils.isEmpty(response)) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                String code = jsonObject.optString("code");
                                if (code.equals("200")) {
                                    ToastUtil.shortMessage(UpDraftsActivity.this, "");
                                    finish();
                                } else {
                                    String mess = jsonObject.optString("message");
                                    if (!TextUtils.isEmpty(mess)) {
                                        ToastUtil.shortMessage(UpDraftsActivity.this, mess);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFinish() {
                        DialogUtil.dismissLoading(loadingDialog);
                    }
                };
            } else {
                filePaths = new ArrayList<>();
                // Same split as the draft path: remote entries count as uploaded, local ones are
                // queued.
                for (int i = 0; i < mediaList.size(); i++) {
                    // 网络地址已上传过，直接使用
                    if (mediaList.get(i).contains("http")) {
                        uploadedUrls.add(mediaList.get(i));
                        videoCover = videoCoverUrl;
                        LogUtil.d(TAG, "" + mediaList.get(i));
                        // Reached only when every entry is remote; posts 4, messagePublish,
                        // directly with a loading dialog instead of the progress popup.
                        if (mediaList.size() == uploadedUrls.size()) {
                            loadingDialog = DialogUtil.showLoading(UpDraftsActivity.this, "");
                            handler.sendEmptyMessage(4);
                        }
                    } else {
                        if (hasImages) {
                            filePaths.add(mediaList.get(i));
                            LogUtil.d(TAG, "" + mediaList.get(i));
                        } else {
                            filePaths.add(mediaList.get(0));
                            LogUtil.d(TAG, "" + mediaList.get(0));
                        }
                    }
                }

                if (filePaths != null && filePaths.size() > 0) {
                    // Unlike the draft paths there is no dialog to close first; the progress popup
                    // opens over the form.
                    startUploadPopup(filePaths, hasImages, MODE_PUBLISH);
                }
            }
        }
    }

    @Override
    public boolean handleMessage(@NonNull Message msg) {
        int what = msg.what;
        // Fills the form from the draft. Images are added first and a video after them, so when a
        // draft has both, the video branch runs last and leaves hasImages false with the limit at
        // maxVideoCount.
        if (what == messagePopulateContent) {
            if (!TextUtils.isEmpty(upTitle)) {
                titleEdit_upDrafts.setText(upTitle);
            }
            if (!TextUtils.isEmpty(upContent)) {
                contentEdit_upDrafts.setText(upContent);
            }
            if (upImageUrlList.size() > 0) {
                mediaList.addAll(upImageUrlList);
                photoAdapter.setMaxCount(maxTotalAttachments);
                photoAdapter.refresh(mediaList);
                hasImages = true;
            }
            if (!TextUtils.isEmpty(upVideo)) {
                mediaList.add(upVideo);
                photoAdapter.setMaxCount(maxVideoCount);
                photoAdapter.refresh(mediaList);
                hasImages = false;
            }
        } else if (what == messageReminderUpdate) {
            // Shows how many users are reminded, e.g. three ids give 3; with none the label is
            // hidden but keeps its space.
            if (tixingCode.length > 0) {
                tixingText_upDrafts.setVisibility(View.VISIBLE);
                tixingText_upDrafts.setText(tixingCode.length + "");
            } else {
                tixingText_upDrafts.setVisibility(View.INVISIBLE);
                tixingText_upDrafts.setText("");
            }
        } else if (what == messagePrivacyUpdate) {
            // An empty lookCode hides the label and leaves privacyType at its previous value.
            if (!TextUtils.isEmpty(lookCode)) {
                noLookText_upDrafts.setVisibility(View.VISIBLE);
                noLookText_upDrafts.setText(lookCode);
                if (TextUtils.equals(lookCode, "")) {
                    privacyType = 0;
                } else if (TextUtils.equals(lookCode, "")) {
                    privacyType = 1;
                } else if (TextUtils.equals(lookCode, "")) {
                    privacyType = 2;
                } else if (TextUtils.equals(lookCode, "")) {
                    privacyType = 3;
                }
            } else {
                noLookText_upDrafts.setVisibility(View.INVISIBLE);
                noLookText_upDrafts.setText("");
            }
        } else if (what == messagePublish) {
            // Images: several URLs are sorted and joined with |, so u1 and u0 become u0|u1; a
            // single URL is sent as it is.
            if (hasImages) {
                if (uploadedUrls.size() > 1) {
                    Collections.sort(uploadedUrls);
                    photoUrl = String.join("|", uploadedUrls);
                } else if (uploadedUrls.size() == 1) {
                    photoUrl = uploadedUrls.get(0);
                }
                RequestHelper.RequestConfig config = new RequestHelper.RequestConfig();
                Map<String, Object> params = new HashMap<>();
                if (!TextUtils.isEmpty(upCommunityId)) {
                    params.put("ydCommunityId", upCommunityId);
                }
                // Unlike the text-only request, the title is always sent here, even when blank.
                params.put("title", Objects.requireNonNull(titleEdit_upDrafts.getText()).toString());
                params.put("remark", Objects.requireNonNull(contentEdit_upDrafts.getText()).toString());
                if (!TextUtils.isEmpty(photoUrl)) {
                    params.put("imgUrl", photoUrl);
                }
                if (tixingCode.length > 0) {
                    params.put("atUserList", tixingCode);
                }
                if (hasTags) {
                    params.put("tags", selectedTags);
                }
                params.put("privacyType", privacyType);
                params.put("draftId", draftsId);

                RequestHelper.sendRequest(config, params, ApiConfig.accessToken,
                        "/yindi/postcontent/insertPostContent", UpDraftsActivity.this, TAG);

                // Code 200 closes the screen; otherwise the server's message, when present, is
                // shown.
                config.callback = new RequestCallback() {
                    @Override
                    public void onResult(String response, String message) {
                        if (!TextUtils.isEmpty(response)) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                String code = jsonObject.optString("code");
                                if (code.equals("200")) {
                                    ToastUtil.shortMessage(UpDraftsActivity.this, "");
                                    finish();
                                } else {
                                    String mess = jsonObject.optString("message");
                                    if (!TextUtils.isEmpty(mess)) {
                                        ToastUtil.shortMessage(UpDraftsActivity.this, mess);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Closes the loading dialog used when every entry was remote, and the
                        // progress popup when a real upload ran; the popup check skips it when it
                        // was never created or is already gone.
                        DialogUtil.dismissLoading(loadingDialog);

                        if (popupProgress != null) {
                            if (popupProgress.isShow()) {
                                popupProgress.dismiss();
                            }
                        }
                    }
                };
            } else {
                // Video: the first URL is the video. The cover is the draft's stored cover when a
                // remote entry supplied one; otherwise it is the video URL with an x-oss-process
                // snapshot query appended.
                photoUrl = uploadedUrls.get(0);
                RequestHelper.RequestConfig config = new RequestHelper.RequestConfig();
                Map<String, Object> params = new HashMap<>();
                if (!TextUtils.isEmpty(upCommunityId)) {
                    params.put("ydCommunityId", upCommunityId);
                }
                params.put("title", Objects.requireNonNull(titleEdit_upDrafts.getText()).toString());
                params.put("remark", Objects.requireNonNull(contentEdit_upDrafts.getText()).toString());
                if (!TextUtils.isEmpty(photoUrl)) {
                    params.put("videoUrl", photoUrl);
                }
                if (!TextUtils.isEmpty(videoCover)) {
                    params.put("videoCover", videoCover);
                } else {
                    // The query string is fixed; only the video URL in front of it changes.
                    params.put("videoCover", photoUrl + "?x-oss-process=video/snapshot,t_1000,m_fast,w_800,ar_auto,f_png");
                }
                if (tixingCode.length > 0) {
                    params.put("atUserList", tixingCode);
                }
                if (hasTags) {
                    params.put("tags", selectedTags);
                }
                params.put("privacyType", privacyType);
                params.put("draftId", draftsId);

                RequestHelper.sendRequest(config, params, ApiConfig.accessToken,
                        "/yindi/postcontent/insertPostContent", UpDraftsActivity.this, TAG);

                config.callback = new RequestCallback() {
                    @Override
                    public void onResult(String response, String message) {
                        if (!TextUtils.isEmpty(response)) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                String code = jsonObject.optString("code");
                                if (code.equals("200")) {
                                    ToastUtil.shortMessage(UpDraftsActivity.this, "");
                                    finish();
                                } else {
                                    String mess = jsonObject.optString("message");
                                    if (!TextUtils.isEmpty(mess)) {
                                        ToastUtil.shortMessage(UpDraftsActivity.this, mess);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFinish() {
                        DialogUtil.dismissLoading(loadingDialog);

                        if (popupProgress != null) {
                            if (popupProgress.isShow()) {
                                popupProgress.dismiss();
                            }
                        }
                    }
                };
            }
        } else if (what == messageDraftSave) {
            // Built the same way as the messagePublish branch but sent to the drafts endpoint; a
            // non-200 reply is ignored without a message.
            if (hasImages) {
                if (uploadedUrls.size() > 1) {
                    Collections.sort(uploadedUrls);
                    photoUrl = String.join("|", uploadedUrls);
                } else if (uploadedUrls.size() == 1) {
                    photoUrl = uploadedUrls.get(0);
                }
                RequestHelper.RequestConfig config = new RequestHelper.RequestConfig();
                Map<String, Object> params = new HashMap<>();
                if (!TextUtils.isEmpty(upCommunityId)) {
                    params.put("ydCommunityId", upCommunityId);
                }
                params.put("title", Objects.requireNonNull(titleEdit_upDrafts.getText()).toString());
                params.put("remark", Objects.requireNonNull(contentEdit_upDrafts.getText()).toString());
                if (!TextUtils.isEmpty(photoUrl)) {
                    params.put("imgUrl", photoUrl);
                }
                if (tixingCode.length > 0) {
                    params.put("atUserList", tixingCode);
                }
                if (hasTags) {
                    params.put("tags", selectedTags);
                }
                params.put("privacyType", privacyType);
                params.put("draftId", draftsId);

                RequestHelper.sendRequest(config, params, ApiConfig.accessToken,
                        "/yindi/insertPostContentToDrafts", UpDraftsActivity.this, TAG);

                // Code 200 closes the screen; any other reply leaves the form as it is so the user
                // can try again.
                config.callback = new RequestCallback() {
                    @Override
                    public void onResult(String response, String message) {
                        if (!TextUtils.isEmpty(response)) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                String code = jsonObject.optString("code");
                                if (code.equals("200")) {
                                    ToastUtil.shortMessage(UpDraftsActivity.this, "");
                                    finish();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Same cleanup as the publish branch: the loading dialog and, when
                        // present, the progress popup.
                        DialogUtil.dismissLoading(loadingDialog);

                        if (popupProgress != null) {
                            if (popupProgress.isShow()) {
                                popupProgress.dismiss();
                            }
                        }
                    }
                };
            } else {
                // Video draft: same URL and cover rules as the video publish request, sent to the
                // drafts endpoint.
                photoUrl = uploadedUrls.get(0);
                RequestHelper.RequestConfig config = new RequestHelper.RequestConfig();
                Map<String, Object> params = new HashMap<>();
                if (!TextUtils.isEmpty(upCommunityId)) {
                    params.put("ydCommunityId", upCommunityId);
                }
                params.put("title", Objects.requireNonNull(titleEdit_upDrafts.getText()).toString());
                params.put("remark", Objects.requireNonNull(contentEdit_upDrafts.getText()).toString());
                if (!TextUtils.isEmpty(photoUrl)) {
                    params.put("videoUrl", photoUrl);
                }
                if (!TextUtils.isEmpty(videoCover)) {
                    params.put("videoCover", videoCover);
                } else {
                    params.put("videoCover", photoUrl + "?x-oss-process=video/snapshot,t_1000,m_fast,w_800,ar_auto,f_png");
                }
                if (tixingCode.length > 0) {
                    params.put("atUserList", tixingCode);
                }
                if (hasTags) {
                    params.put("tags", selectedTags);
                }
                params.put("privacyType", privacyType);
                params.put("draftId", draftsId);

                RequestHelper.sendRequest(config, params, ApiConfig.accessToken,
                        "/yindi/insertPostContentToDrafts", UpDraftsActivity.this, TAG);

                config.callback = new RequestCallback() {
                    @Override
                    public void onResult(String response, String message) {
                        if (!TextUtils.isEmpty(response)) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                String code = jsonObject.optString("code");
                                if (code.equals("200")) {
                                    ToastUtil.shortMessage(UpDraftsActivity.this, "");
                                    finish();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFinish() {
                        DialogUtil.dismissLoading(loadingDialog);

                        if (popupProgress != null) {
                            if (popupProgress.isShow()) {
                                popupProgress.dismiss();
                            }
                        }
                    }
                };
            }
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // The system back key does not leave directly; it shows the save-to-drafts dialog, and
        // super.onBackPressed is never called, so only the dialog's cancel or a successful save
        // closes the screen.
        new XPopup.Builder(UpDraftsActivity.this)
                .dismissOnTouchOutside(true)
                .popupAnimation(PopupAnimation.NoAnimation)
                .asCustom(new CenterPopupView(UpDraftsActivity.this) {
                    @Override
                    public int getImplLayoutId() {
                        return R.layout.pop_closedialog;
                    }

                    @Override
                    public void onCreate() {
                        super.onCreate();
                        AppCompatTextView title_dialog = findViewById(R.id.title_dialog);
                        AppCompatTextView cancel_dialog = findViewById(R.id.cancel_dialog);
                        AppCompatTextView confirm_dialog = findViewById(R.id.confirm_dialog);
                        title_dialog.setText("是否保存到草稿箱？");
                        cancel_dialog.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dismiss();
                                // Leaves without saving; edits made since the draft was loaded are
                                // dropped.
                                finish();
                            }
                        });

                        confirm_dialog.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Same required-text check as the back arrow and the publish
                                // button.
                                if (TextUtils.isEmpty(Objects.requireNonNull(contentEdit_upDrafts.getText()).toString().trim())) {
                                    ToastUtil.shortMessage(UpDraftsActivity.this, "内容不能为空");
                                    return;
                                }

                                if (hasTags) {
                                    selectedTags = new String[tagSet.size()];
                                    tagSet.toArray(selectedTags);
                                }
                                // Reset before any URL is counted so a previous failed attempt
                                // cannot complete this one early.
                                uploadedUrls = new CopyOnWriteArrayList<>();

                                // Built before the media check because startUploadPopup needs it.
                                initOSSConfig(IpConfig.baseApi());

                                // Text-only draft save in one request, no upload step.
                                if (mediaList.size() == 0) {
                                    loadingDialog = DialogUtil.showLoading(UpDraftsActivity.this, "");
                                    RequestHelper.RequestConfig config = new RequestHelper.RequestConfig();
                                    Map<String, Object> params = new HashMap<>();
                                    if (!TextUtils.isEmpty(upCommunityId)) {
                                        params.put("ydCommunityId", upCommunityId);
                                    }
                                    if (!TextUtils.isEmpty(Objects.requireNonNull(titleEdit_upDrafts.getText()).toString().trim())) {
                                        params.put("title", titleEdit_upDrafts.getText().toString());
                                    }
                                    params.put("remark", contentEdit_upDrafts.getText().toString());
                                    if (tixingCode.length > 0) {
                                        params.put("atUserList", tixingCode);
                                    }
                                    if (hasTags) {
                                        params.put("tags", selectedTags);
                                    }
                                    params.put("privacyType", privacyType);
                                    params.put("draftId", draftsId);

                                    RequestHelper.sendRequest(config, params, ApiConfig.accessToken,
                                            "/yindi/insertPostContentToDrafts", UpDraftsActivity.this, TAG);

                                    config.callback = new RequestCallback() {
                                        @Override
                                        public void onResult(String response, String message) {
                                            if (!TextUtils.isEmpty(response)) {
                                                try {
                                                    JSONObject jsonObject = new JSONObject(response);
                                                    String code = jsonObject.optString("code");
                                                    if (code.equals("200")) {
                                                        ToastUtil.shortMessage(UpDraftsActivity.this, "");
                                                        finish();
                                                    }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }

                                        @Override
                                        public void onFinish() {
                                            DialogUtil.dismissLoading(loadingDialog);
                                        }
                                    };
                                } else {
                                    filePaths = new ArrayList<>();
                                    // Remote entries count as uploaded; local ones are queued for
                                    // OSS.
                                    for (int i = 0; i < mediaList.size(); i++) {
                                        // 网络地址已上传过，直接使用
                                        if (mediaList.get(i).contains("http")) {
                                            uploadedUrls.add(mediaList.get(i));
                                            videoCover = videoCoverUrl;
                                            LogUtil.d(TAG, "" + mediaList.get(i));
                                            // True only when every entry is remote; message 5
                                            // equals messageDraftSave.
                                            if (mediaList.size() == uploadedUrls.size()) {
                                                loadingDialog = DialogUtil.showLoading(UpDraftsActivity.this, "");
                                                handler.sendEmptyMessage(5);
                                            }
                                        } else {
                                            if (hasImages) {
                                                filePaths.add(mediaList.get(i));
                                                LogUtil.d(TAG, "" + mediaList.get(i));
                                            } else {
                                                filePaths.add(mediaList.get(0));
                                                LogUtil.d(TAG, "" + mediaList.get(0));
                                            }
                                        }
                                    }

                                    // The dialog is closed first, then the progress popup drives
                                    // the save through the handler.
                                    if (filePaths != null && filePaths.size() > 0) {
                                        dismiss();
                                        startUploadPopup(filePaths, hasImages, MODE_DRAFT);
                                    }
                                }
                            }
                        });
                    }
                }).show();
    }

    /**
     * Crop engine for the image-only picker: hands the source, destination and selection list to
     * UCrop and starts it from the picker's fragment with the picker's request code, so the crop
     * result comes back to the picker.
     */
    public static class ImageCropEngine implements CropFileEngine {
        public final UpDraftsActivity activity;

        public ImageCropEngine(UpDraftsActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onStartCrop(@NonNull Fragment fragment, @NonNull Uri srcUri, @NonNull Uri destinationUri, @NonNull ArrayList<String> dataSource, int requestCode) {
            UCrop.of(srcUri, destinationUri, dataSource)
                    .start(activity, fragment, requestCode);
        }
    }

    /**
     * Works exactly like ImageCropEngine; used by the picker that mixes images and videos.
     */
    public static class AllMediaCropEngine implements CropFileEngine {
        public final UpDraftsActivity activity;

        public AllMediaCropEngine(UpDraftsActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onStartCrop(@NonNull Fragment fragment, @NonNull Uri srcUri, @NonNull Uri destinationUri, @NonNull ArrayList<String> dataSource, int requestCode) {
            UCrop.of(srcUri, destinationUri, dataSource)
                    .start(activity, fragment, requestCode);
        }
    }

    /**
     * Forwards the picked items to addSelectedMedia; cancelling the picker leaves mediaList
     * unchanged.
     */
    public static class GalleryImageResultListener implements OnResultCallbackListener<LocalMedia> {
        public final UpDraftsActivity activity;

        public GalleryImageResultListener(UpDraftsActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onResult(ArrayList<LocalMedia> result) {
            activity.addSelectedMedia(result);
        }

        @Override
        public void onCancel() {
        }
    }

    /**
     * Same forwarding as GalleryImageResultListener, for the picker opened by requestAllMedia.
     */
    public static class GalleryAllResultListener implements OnResultCallbackListener<LocalMedia> {
        public final UpDraftsActivity activity;

        public GalleryAllResultListener(UpDraftsActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onResult(ArrayList<LocalMedia> result) {
            activity.addSelectedMedia(result);
        }

        @Override
        public void onCancel() {
        }
    }
}
