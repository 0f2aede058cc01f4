/*
 * Screen for composing a post with a title, body, tags, a community, reminded users, a privacy
 * setting and either images or a video, then publishing it or saving it as a draft. Grid taps
 * request permissions through PermissionX and open PictureSelector, whose callbacks feed
 * addPickedMedia, which fills selectedPaths and sets hasImages. With nothing picked, a submit
 * sends the text at once; otherwise showUploadProgress opens a popup whose OSS uploads fill
 * uploadedUrls and, once every file is in, post message 4 (publish) or 5 (draft) to the Handler,
 * which sends the request on the main thread. Screens started through pickerLauncher return result
 * codes 1 to 3, which become Handler messages 1 to 3 that refresh the labels, and initOss must run
 * before any upload because it creates the client the uploads use.
 */
package cn.obleno.android.core.post;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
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
import cn.obleno.android.core.circle.PostClassActivity;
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
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.core.CenterPopupView;

import app.adapter.PostTabCustomAdapter;
import app.adapter.PostTabDefaultAdapter;
import app.adapter.PublishedImageAdapter;
import com.lxj.xpopup.enums.PopupAnimation;
import config.ApiConfig;
import config.IpConfig;
import dialog.DialogUtil;
import com.permissionx.guolindev.request.ExplainScope;
import app.net.RequestCallback;
import app.net.RequestHelper;
import com.permissionx.guolindev.PermissionX;
import com.lxj.xpopup.XPopup;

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

/**
 * 发布帖子页面
 */
public class UpPostActivity extends BaseActivity implements View.OnClickListener, Handler.Callback, PostTabCustomAdapter.CustomTabSelectedListener, PostTabDefaultAdapter.DefaultTabSelectedListener {

    /**
     * circleLayout is shown only when no community id came with the intent (message 0).
     * upDataLayout is the publish button and is restyled by the same check.
     */
    private LinearLayout circleLayout, upDataLayout;

    /**
     * Labels for the chosen community, the number of reminded users and the privacy choice, filled
     * by handler messages 1, 2 and 3.
     */
    private AppCompatTextView circleText, remindText, lookText;

    private NoScrollGridView pictureGrid;
    /**
     * Its max count is raised to 10 after an image is added and set back to 2 after a video, so
     * the grid's capacity follows the kind of media held.
     */
    private PublishedImageAdapter imageAdapter;
    /**
     * One launcher serves the community, remind and privacy screens; handleActivityResult tells
     * their answers apart by result code.
     */
    private ActivityResultLauncher<Intent> pickerLauncher;

    /**
     * Local paths or URIs of the picked media, in pick order. The same list object is handed to
     * imageAdapter, so changes here show after refresh. Its size chooses between the text-only
     * submit (0) and the upload path, and the upload callbacks compare it with uploadedUrls to
     * know when every file is in.
     */
    private List<String> selectedPaths;
    /**
     * Rebuilt by initOss on every submit, before any upload starts.
     */
    private OSS oss;
    /**
     * Only the most recent URL; each upload success overwrites it before adding it to
     * uploadedUrls.
     */
    private String uploadedUrl;
    /**
     * Replaced by a new CopyOnWriteArrayList on each submit, so URLs from an earlier attempt never
     * count. Upload callbacks add to it from SDK threads, and handleMessage reads it once the
     * count matches selectedPaths.
     */
    private List<String> uploadedUrls;
    /**
     * communityId comes from the intent or from the community screen (result code 1); lookCode
     * comes from the privacy screen (result code 3).
     */
    private String communityId, communityName, lookCode;


    /**
     * Rebuilt on each permission request, then passed to PermissionX.
     */
    private List permissions;
    /**
     * Starts empty so the length checks before sending work before any pick. It is replaced by the
     * id array from the remind screen and sent as atUserList only when non-empty.
     */
    private int[] atUserIds = new int[]{};

    /**
     * Array copy of selectedTags, made on submit only when hasTags is true and then sent as the
     * tags parameter.
     */
    private String[] tags;

    /**
     * Sent with every request, whether publish or draft, text-only or with media.
     */
    private int privacyType = 0;

    private AppCompatEditText titleEdit, contentEdit;

    /**
     * True after the latest picked item was an image, false before any pick or after a video. It
     * chooses uploadImages or uploadVideo, imgUrl or videoUrl, and which picker a grid tap opens.
     */
    private boolean hasImages = false;
    /**
     * The value sent as imgUrl or videoUrl; built in handleMessage from uploadedUrls.
     */
    private String mediaUrl;
    /**
     * Created in onCreate on the main thread, so its messages run there. Upload callbacks post to
     * it to get back to the main thread before touching views or sending the final request.
     */
    private Handler handler;
    /**
     * Image slid off screen the first time the title field is touched.
     */
    private AppCompatImageView popupImage;

    private final String logTag = "CXC_UpPostActivity";

    /**
     * Null until loadTags succeeds. The add-tag popup checks customTabs for null, and tab taps
     * index both lists by adapter position.
     */
    private List customTabs,defaultTabs;

    private PostTabDefaultAdapter defaultTabAdapter;
    private PostTabCustomAdapter customTabAdapter;

    /**
     * The upload progress popup. Upload failures and the final request's onFinish dismiss it.
     */
    private BasePopupView popupView;

    private RecyclerView customTabRecycler;

    /**
     * Titles chosen from both tab lists together; the tap handlers cap it at 10.
     */
    private final List selectedTags = new ArrayList();

    /**
     * Tracks whether selectedTags has any entry; it decides whether tags are copied and sent.
     */
    private boolean hasTags=false;

    /**
     * Cleared after the first slide so the popup image animates only once.
     */
    private boolean headerAnimPending = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_up_post);

        // Read before initGridAndLauncher, whose message 0 decides from this id whether the
        // community row is shown.
        communityId = getIntent().getStringExtra("communityId");

        // 一次性初始化所有视图引用和事件
        initViews();

        // 初始化图片选择相关（handler/grid/launcher）
        initGridAndLauncher();

        // Runs asynchronously; the tab lists stay null until its response is handled.
        loadTags();

    }

    /**
     * Finds the views, sets up the two horizontal tab lists and attaches click and touch handlers,
     * including the draft dialog behind the back button.
     */
    private void initViews() {
        RecyclerView defaultTabRecycler = findViewById(R.id.tabDefaultRecycler_upPost);
        defaultTabRecycler.setLayoutManager(new LinearLayoutManager(UpPostActivity.this, LinearLayoutManager.HORIZONTAL, false));
        // defaultTabs is still unset here. loadTags later hands the filled list to the adapter
        // through addItems.
        defaultTabAdapter = new PostTabDefaultAdapter(defaultTabs);
        defaultTabRecycler.setItemAnimator(new DefaultItemAnimator());
        defaultTabRecycler.setAdapter(defaultTabAdapter);
        // Tab taps come back to onTabSelected with the tapped position and the tab's selected
        // state.
        defaultTabAdapter.setOnTabDefaultItemClickListener(this);

        customTabRecycler = findViewById(R.id.tabCustomRecycler_upPost);
        customTabRecycler.setLayoutManager(new LinearLayoutManager(UpPostActivity.this, LinearLayoutManager.HORIZONTAL, false));
        customTabAdapter = new PostTabCustomAdapter(customTabs);
        customTabRecycler.setItemAnimator(new DefaultItemAnimator());
        customTabRecycler.setAdapter(customTabAdapter);
        // Custom tab taps come back to onCustomTabSelected.
        customTabAdapter.setOnTabCustomItemClickListener(this);

        popupImage = findViewById(R.id.popupImageView_upPost);
        pictureGrid = findViewById(R.id.xzcp_upPost);
        titleEdit = findViewById(R.id.titleEdit_upPost);
        contentEdit = findViewById(R.id.contentEdit_upPost);
        AppCompatTextView tabText = findViewById(R.id.tab_upPost);
        circleLayout = findViewById(R.id.circle_upPost);
        LinearLayout remindLayout = findViewById(R.id.remind_upPost);
        LinearLayout lookLayout = findViewById(R.id.look_upPost);
        circleText = findViewById(R.id.circleText_upPost);
        remindText = findViewById(R.id.remindText_upPost);
        lookText = findViewById(R.id.lookText_upPost);
        upDataLayout = findViewById(R.id.upData_upPost);
        tabText.setOnClickListener(this);
        circleLayout.setOnClickListener(this);
        remindLayout.setOnClickListener(this);
        lookLayout.setOnClickListener(this);
        upDataLayout.setOnClickListener(this);
        // On finger lift inside the title field, the popup image slides away. Returning false
        // leaves the touch to the EditText, so focus and cursor placement still work.
        titleEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    slideOutPopupImage();
                }
                return false;
            }
        });
        // With a blank body (after trim) the screen closes after hiding the keyboard. Otherwise a
        // dialog asks whether to save a draft.
        AppCompatImageButton backButton = findViewById(R.id.back_upPost);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (TextUtils.isEmpty(Objects.requireNonNull(contentEdit.getText()).toString().trim())) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    finish();
                } else {
                    // Tapping outside closes the dialog and leaves the screen open. Cancel closes
                    // the screen without saving, and confirm saves a draft.
                    new XPopup.Builder(UpPostActivity.this)
                            .dismissOnTouchOutside(true)
                            .popupAnimation(PopupAnimation.NoAnimation)
                            .asCustom(new CenterPopupView(UpPostActivity.this) {

                                @Override
                                protected int getImplLayoutId() {
                                    return R.layout.pop_closedialog;
                                }

                                @Override
                                protected void onCreate() {
                                    super.onCreate();
                                    AppCompatTextView title = findViewById(R.id.title_dialog);
                                    AppCompatTextView cancel = findViewById(R.id.cancel_dialog);
                                    AppCompatTextView confirm = findViewById(R.id.confirm_dialog);
                                    title.setText("是否保存到草稿箱？");
                                    cancel.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view2) {
                                            dismiss();
                                            finish();
                                        }
                                    });
                                    confirm.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // A draft still needs a non-blank body; the dialog
                                            // stays open if it is blank.
                                            if(TextUtils.isEmpty(contentEdit.getText().toString().trim())){
                                                ToastUtil.shortMessage(UpPostActivity.this,"内容不能为空");
                                            }else{
                                                if (hasTags) {
                                                    tags = new String[selectedTags.size()];
                                                    selectedTags.toArray(tags);
                                                }
                                                // A fresh list is needed because the upload
                                                // callbacks detect completion by comparing its size
                                                // with selectedPaths.
                                                uploadedUrls = new CopyOnWriteArrayList<>();
                                                // The client must exist before showUploadProgress
                                                // starts uploads that call oss.asyncPutObject.
                                                initOss(IpConfig.baseApi());
                                                // With no media, the draft goes straight to the
                                                // server with a loading dialog; no upload and no
                                                // Handler message are involved.
                                                if (selectedPaths.size() == 0) {
                                                    loader = DialogUtil.showLoading(UpPostActivity.this, "");
                                                    RequestHelper.RequestConfig config = new RequestHelper.RequestConfig();
                                                    Map<String, Object> params = new HashMap<>();
                                                    if (!TextUtils.isEmpty(communityId)) {
                                                        params.put("ydCommunityId", communityId);
                                                    }
                                                    // In this text-only path the title is left out when
                                                    // blank, whereas the upload paths in handleMessage
                                                    // always send it.
                                                    if (!TextUtils.isEmpty(Objects.requireNonNull(titleEdit.getText()).toString().trim())) {
                                                        params.put("title", titleEdit.getText().toString());
                                                    }
                                                    params.put("remark", contentEdit.getText().toString());
                                                    if (atUserIds.length > 0) {
                                                        params.put("atUserList", atUserIds);
                                                    }
                                                    if (hasTags) {
                                                        params.put("tags", tags);
                                                    }
                                                    params.put("privacyType", privacyType);

                                                    RequestHelper.sendRequest(config, params, ApiConfig.accessToken, "/yindi/insertPostContentToDrafts", UpPostActivity.this, logTag);
                                                    config.callback = new RequestCallback() {
                                                        @Override
                                                        public void onResult(String json, String errorMsg) {
                                                            if (!TextUtils.isEmpty(json)) {
                                                                try {
                                                                    JSONObject jsonObject = new JSONObject(json);
                                                                    String code = jsonObject.optString("code");
                                                                    // Only code "200" closes the screen; any other code
                                                                    // leaves it open with no message in this draft path.
                                                                    if (code.equals("200")) {
                                                                        ToastUtil.shortMessage(UpPostActivity.this, "");
                                                                        finish();
                                                                    }

                                                                } catch (JSONException e) {
                                                                    e.printStackTrace();
                                                                }
                                                            }
                                                        }

                                                        @Override
                                                        public void onFinish() {
                                                            // Closes the loading dialog opened before the
                                                            // request.
                                                            DialogUtil.dismissLoading(loader);
                                                        }
                                                    };
                                                } else {

                                                    // The question dialog is closed first so the
                                                    // progress popup is the only one on screen. sign 1
                                                    // makes the uploads finish with message 5, which
                                                    // goes to the drafts endpoint.
                                                    dismiss();
                                                    showUploadProgress(hasImages, 1);

                                                }
                                            }

                                        }
                                    });
                                }
                            }).show();

                }
            }
        });
    }

    /**
     * Sets up the Handler, the media grid with its tap rules and the shared launcher for the child
     * screens.
     */
    private void initGridAndLauncher() {
        handler = new Handler(this);
        // Queued, not run now: handleMessage case 0 runs after onCreate returns and sets the
        // community row and button style from communityId.
        handler.sendEmptyMessage(0);
        selectedPaths = new ArrayList<>();
        // The adapter gets the same list instance, so later adds and clears in addPickedMedia
        // reach it through refresh.
        imageAdapter = new PublishedImageAdapter(selectedPaths, UpPostActivity.this);
        imageAdapter.setMaxCount(2);
        pictureGrid.setAdapter(imageAdapter);
        pictureGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The picker choice follows what is already held. With nothing picked, any media
                // up to 9. With images, only images, up to the number left: for example 3 held
                // allows 9 - 3 = 6 more. With a video, any single item, which replaces it in
                // addPickedMedia.
                if (selectedPaths.size() == 0) {
                    requestAllMediaPermissions(9);
                } else if (hasImages) {
                    requestImagePermissions(9 - selectedPaths.size());
                } else {
                    requestAllMediaPermissions(1);
                }
            }
        });

        // Registered during onCreate, since the Activity Result API requires registration before
        // the activity is started.
        pickerLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                this::handleActivityResult);
    }

    /**
     * The launched screens set their own result codes rather than RESULT_OK. 1 carries a community
     * id and name, 2 the reminded user ids, and 3 a privacy label. Each case stores its value and
     * posts the matching Handler message to refresh the label. Any other code, including a cancel,
     * changes nothing, and so does a matching code without data.
     */
    private void handleActivityResult(ActivityResult result) {
        if (result.getResultCode() == 1) {
            Intent dataParam1 = result.getData();
            if (dataParam1 != null) {
                communityId = dataParam1.getStringExtra("communityId");
                communityName = dataParam1.getStringExtra("communityName");
                handler.sendEmptyMessage(1);
            }

        } else if (result.getResultCode() == 2) {
            Intent dataParam2 = result.getData();
            if (dataParam2 != null) {
                // Replaces the whole array, so picking again sets a new list rather than adding to
                // the old one.
                atUserIds = dataParam2.getIntArrayExtra("tixingCode");
                handler.sendEmptyMessage(2);
            }
        } else if (result.getResultCode() == 3) {
            Intent dataParam3 = result.getData();
            if (dataParam3 != null) {
                lookCode = dataParam3.getStringExtra("lookCode");
                handler.sendEmptyMessage(3);
            }
        }
    }

    /**
     * Called by PermissionX before the system prompt because the request uses
     * explainReasonBeforeRequest. It shows why storage and camera access are needed for the
     * permissions being asked.
     */
    private static void showImageRationale(ExplainScope decision, java.util.List permissions, boolean beforeRequest) {

        String message = "存储、相机权限使用说明\n" +
                "当您在我们的产品中使用贴子发布、上传稿件、拍摄视频、缓存、播放页截图、私信、客服功能时，需要获取有关您设备的存储、相机权限。不授权该权限不影响App其他功能使用。";
        decision.showRequestReasonDialog(permissions, message, "", "");
    }

    /**
     * Asks for camera and media access, then opens the image-only picker allowing i more images.
     * From Android 13 (TIRAMISU) the granular READ_MEDIA permissions are requested; earlier
     * versions use the external storage pair.
     */
    private void requestImagePermissions(int i) {
        permissions = new ArrayList();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissions.add(Manifest.permission.CAMERA);
            permissions.add(Manifest.permission.READ_MEDIA_IMAGES);
            permissions.add(Manifest.permission.READ_MEDIA_AUDIO);
            permissions.add(Manifest.permission.READ_MEDIA_VIDEO);
        } else {
            permissions.add(Manifest.permission.CAMERA);
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }

        // PermissionX shows the rationale first, then the system prompts, and then reports the
        // outcome to onImagePickPermission with the requested count i.
        PermissionX.init(this)
                .permissions(permissions)
                .explainReasonBeforeRequest()
                .onExplainRequestReason((rationale,permissions,beforeRequest) -> { UpPostActivity.showImageRationale(rationale, permissions, beforeRequest); })
                .request((allGranted, grantedPermissions, deniedPermissions) -> { onImagePickPermission(i, allGranted, grantedPermissions, deniedPermissions); });

    }


    /**
     * Same explanation as showImageRationale, used for the requests made before opening the mixed
     * image-and-video picker.
     */
    private static void showAllMediaRationale(ExplainScope decision, java.util.List permissions, boolean beforeRequest) {

        String message = "存储、相机权限使用说明\n" +
                "当您在我们的产品中使用贴子发布、上传稿件、拍摄视频、缓存、播放页截图、私信、客服功能时，需要获取有关您设备的存储、相机权限。不授权该权限不影响App其他功能使用。";
        decision.showRequestReasonDialog(permissions, message, "", "");
    }

    /**
     * Only a full grant opens the picker; any denied permission gives the toast instead. The
     * image-only gallery caps the selection at i, crops through ImageCropEngine, and delivers
     * results through ImageResultCallback to addPickedMedia.
     */
    private void onImagePickPermission(int i, boolean allGranted, java.util.List grantedPermissions, java.util.List deniedPermissions) {
        LogUtil.d(logTag, "onNext: " + allGranted);

        if (allGranted) {
            PictureSelector.create(this)
                    .openGallery(SelectMimeType.ofImage())
                    .setImageEngine(GlideEngine.createGlideEngine())
                    .setMaxSelectNum(i)
                    .setCropEngine(new ImageCropEngine(this))
                    .forResult(new ImageResultCallback(this));
        } else {
            ToastUtil.shortMessage(this,"权限已禁止，可在设置中开启相册权限");
        }
    }

    /**
     * Same permission set as requestImagePermissions, but a grant opens the mixed image-and-video
     * picker with at most i items.
     */
    private void requestAllMediaPermissions(int i) {
        permissions = new ArrayList();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissions.add(Manifest.permission.CAMERA);
            permissions.add(Manifest.permission.READ_MEDIA_IMAGES);
            permissions.add(Manifest.permission.READ_MEDIA_AUDIO);
            permissions.add(Manifest.permission.READ_MEDIA_VIDEO);
        } else {
            permissions.add(Manifest.permission.CAMERA);
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }

        PermissionX.init(this)
                .permissions(permissions)
                .explainReasonBeforeRequest()
                .onExplainRequestReason((rationale,permissions,beforeRequest) -> { UpPostActivity.showAllMediaRationale(rationale, permissions, beforeRequest); })
                .request((allGranted, grantedPermissions, deniedPermissions) -> { onAllMediaPermission(i, allGranted, grantedPermissions, deniedPermissions); });

    }

    /**
     * On a full grant, opens the gallery for all media types with cap i, cropping through
     * AllMediaCropEngine and results through AllMediaResultCallback. Any denial only shows a
     * toast.
     */
    private void onAllMediaPermission(int i, boolean allGranted, java.util.List grantedPermissions, java.util.List deniedPermissions) {
        LogUtil.d(logTag, "onNext: " + allGranted);

        if (allGranted) {
            PictureSelector.create(this)
                    .openGallery(SelectMimeType.ofAll())
                    .setImageEngine(GlideEngine.createGlideEngine())
                    .setMaxSelectNum(i)
                    .setCropEngine(new AllMediaCropEngine(this))
                    .forResult(new AllMediaResultCallback(this));

        } else {
            ToastUtil.shortMessage(this,"权限已禁止，可在设置中开启相册权限");
        }
    }

    /**
     * Adds picker results to selectedPaths and sets the grid capacity and hasImages from each
     * item's type. In a mixed batch the last item decides hasImages: an image followed by a video
     * leaves it false.
     */
    void addPickedMedia(ArrayList<LocalMedia> result) {
        // What is picked while a video is shown takes its place: a post holds one video.
        if (!hasImages) {
            selectedPaths.clear();
        }
        // Items reported as 0 wide or 0 high have their size read from the file with MediaUtils,
        // by image or video decoding depending on the MIME type.
        for (LocalMedia media : result) {
            if (media.getWidth() == 0 || media.getHeight() == 0) {
                if (PictureMimeType.isHasImage(media.getMimeType())) {
                    MediaExtraInfo imageExtraInfo = MediaUtils.getImageSize(this, media.getPath());
                    media.setWidth(imageExtraInfo.getWidth());
                    media.setHeight(imageExtraInfo.getHeight());
                } else if (PictureMimeType.isHasVideo(media.getMimeType())) {
                    MediaExtraInfo videoExtraInfo = MediaUtils.getVideoSize(this, media.getPath());
                    media.setWidth(videoExtraInfo.getWidth());
                    media.setHeight(videoExtraInfo.getHeight());
                }
            }

            // For a cropped image, the cropped file is kept instead of the original.
            if (PictureMimeType.isHasImage(media.getMimeType())) {

                if (media.isCut()) {
                    selectedPaths.add(media.getCutPath());
                } else {
                    selectedPaths.add(media.getPath());
                }

                // Refreshes after every added item, so the grid shows each path as it arrives.
                imageAdapter.setMaxCount(10);
                imageAdapter.refresh(selectedPaths);
                hasImages = true;
            } else if (PictureMimeType.isHasVideo(media.getMimeType())) {
                selectedPaths.add(media.getPath());
                imageAdapter.setMaxCount(2);
                imageAdapter.refresh(selectedPaths);
                hasImages = false;
            }
        }
    }

    /**
     * Builds the OSS client that the upload methods use, pointing at the given endpoint. It is
     * called on each submit before uploads start, so each attempt gets a new client.
     */
    public void initOss(String endpoint) {
        String accessKeyId = "";
        String accessKeySecret = "";
        String securityToken = ""; // 您的临时Token

        OSSStsTokenCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(
                accessKeyId, accessKeySecret, securityToken);

        // 配置客户端
        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(15 * 1000); // 连接超时
        conf.setSocketTimeout(15 * 1000); // Socket超时
        conf.setMaxConcurrentRequest(9); // 最大并发请求数
        conf.setMaxErrorRetry(2); // 失败后最大重试次数

        // 初始化 OSSClient
        oss = new OSSClient(getApplicationContext(), endpoint, credentialProvider, conf);

    }


    /**
     * Fetches the tag names for the two tab lists. The request carries no parameters.
     */
    private void loadTags() {
        RequestHelper.RequestConfig config = new RequestHelper.RequestConfig();
        Map<String, Object> params = new HashMap<>();
        RequestHelper.sendRequest(config, params, ApiConfig.accessToken, "/yindi/tag/post", UpPostActivity.this, logTag);
        config.callback = new RequestCallback() {
            @Override
            public void onResult(String json, String errorMsg) {
                if (!TextUtils.isEmpty(json)) {
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        String code = jsonObject.optString("code");
                        // Only code "200" with a content object fills the lists. Any other reply,
                        // or unparsable JSON, leaves them null, and the add-tag popup then stays
                        // closed.
                        if (code.equals("200")) {
                            JSONObject content = jsonObject.optJSONObject("content");
                            if (content != null) {

                                // content.data holds the default tab titles and content.data1 the
                                // custom ones, both as arrays of strings.
                                JSONArray tagsData=content.optJSONArray("data");
                                JSONArray tagsData2=content.optJSONArray("data1");

                                // Both lists are created even when their array is missing or
                                // empty, so after a successful reply customTabs is non-null and
                                // the add-tag popup can open.
                                defaultTabs =new ArrayList<>();
                                customTabs =new ArrayList<>();

                                if (tagsData != null && tagsData.length() > 0) {
                                    for (int i = 0; i < tagsData.length(); i++) {
                                        PostTabDefaultBean tabBean = new PostTabDefaultBean();
                                        tabBean.setTitle(tagsData.optString(i));
                                        tabBean.setChecked(false);
                                        defaultTabs.add(tabBean);
                                    }
                                    // Every bean starts unchecked, and the list order becomes the
                                    // position order that onTabSelected indexes by.
                                    defaultTabAdapter.addItems(defaultTabs);
                                }

                                if (tagsData2 != null && tagsData2.length() > 0) {
                                    for (int i = 0; i < tagsData2.length(); i++) {
                                        PostTabCustomBean tabBean = new PostTabCustomBean();
                                        tabBean.setTitle(tagsData2.optString(i));
                                        tabBean.setChecked(false);
                                        customTabs.add(tabBean);
                                    }
                                    // Custom tabs are handled the same way; onCustomTabSelected
                                    // indexes this list by position.
                                    customTabAdapter.addItems(customTabs);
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
     * Uploads every path in selectedPaths to bucket "indeep" and, when the last one finishes,
     * posts message 4 for flag 0 (publish) or 5 for flag 1 (draft). Other flag values upload but
     * post nothing. The object key starts with the time in milliseconds. The stored URL is
     * IpConfig.baseApi() + "/indeep/" + key, so millis 1234 gives key "indeep/1234.png" and URL
     * base + "/indeep/indeep/1234.png".
     */
    public void uploadImages(NonTouchSeekBar progress, int flag) {
        long millis = System.currentTimeMillis();
        // A single file reports byte progress on the bar. Several files move the bar once per
        // finished file.
        if (selectedPaths.size() == 1) {
            progress.setMax(100);
            String objectKey = "indeep/" + millis + ".png";
            PutObjectRequest put = new PutObjectRequest("indeep", objectKey, selectedPaths.get(0));
            // CRC64 checking is turned on, so the SDK compares checksums of what was sent and what
            // was stored.
            put.setCRC64(OSSRequest.CRC64Config.YES);
            // The SDK calls this as bytes go out; updateBarProgress turns the counts into a 0 to
            // 100 value.
            put.setProgressCallback((requestx, currentSizex, totalSizex) -> updateBarProgress(progress, requestx, currentSizex, totalSizex));

            oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {

                @Override
                public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                    // The OSS SDK calls this off the main thread, which is why completion goes
                    // through handler and failure through runOnUiThread.
                    uploadedUrl = IpConfig.baseApi() + "/indeep/" + request.getObjectKey();
                    uploadedUrls.add(uploadedUrl);
                    LogUtil.d(logTag, uploadedUrl);
                    if (flag == 0) {
                        // With a single file, matching counts mean 1 == 1; the bar is set to 100
                        // before handing over to the Handler.
                        if (selectedPaths.size() == uploadedUrls.size()) {
                            progress.setProgress(100);
                            handler.sendEmptyMessage(4);// 通知主线程
                        }
                    } else {
                        if (flag == 1) {
                            if (selectedPaths.size() == uploadedUrls.size()) {
                                progress.setProgress(100);
                                handler.sendEmptyMessage(5);// 通知主线程
                            }
                        }
                    }
                }

                @Override
                public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                    // A failure logs the client or service error, then on the main thread closes
                    // the progress popup and shows a toast. No Handler message is sent, so nothing
                    // is published or saved.
                    String errorMsg = "";
                    if (clientException != null) {
                        clientException.printStackTrace();
                        errorMsg = clientException.toString();
                    }
                    if (serviceException != null) {

                        LogUtil.e(logTag, "ErrorCode" + serviceException.getErrorCode());
                        LogUtil.e(logTag, "RequestId" + serviceException.getRequestId());
                        LogUtil.e(logTag, "HostId" + serviceException.getHostId());
                        LogUtil.e(logTag, "RawMessage" + serviceException.getRawMessage());
                        errorMsg = serviceException.toString();
                    }

                    LogUtil.e(logTag, "onFailure" + errorMsg);
                    runOnUiThread(() -> {
                        popupView.dismiss();
                        ToastUtil.shortMessage(UpPostActivity.this, "上传失败");
                    });
                }
            });

        } else {
            progress.setMax(100);
            // Integer division: with 3 files each finish adds 33, so the bar reads 33 and 66, then
            // is set to 100 when the last one finishes.
            int sum = 100 / selectedPaths.size();

            for (int i = 0; i < selectedPaths.size(); i++) {
                // Copied into a variable that is never reassigned so the callback setup can use
                // the index.
                int index = i;
                // The index is appended as text: millis 1234 gives "indeep/12340.png",
                // "indeep/12341.png" and so on. With at most nine images the index is one digit,
                // so sorting the URLs later gives back pick order.
                String objectKey = "indeep/" + millis + i + ".png";
                PutObjectRequest put = new PutObjectRequest("indeep", objectKey, selectedPaths.get(index));
                put.setCRC64(OSSRequest.CRC64Config.YES);
                // Byte-level progress is ignored here, since the bar counts whole files.
                put.setProgressCallback((requestx, currentSizex, totalSizex) -> ignoreProgress(requestx, currentSizex, totalSizex));
                oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {

                    @Override
                    public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                        uploadedUrl = IpConfig.baseApi() + "/indeep/" + request.getObjectKey();
                        // Added and counted together, so only the last upload to finish sees them all.
                        int uploaded;
                        synchronized (uploadedUrls) {
                            uploadedUrls.add(uploadedUrl);
                            uploaded = uploadedUrls.size();
                        }
                        // Moves the bar by one share for each finished file, using the per-file
                        // share computed above.
                        progress.setProgress(uploadedUrls.size() * sum);
                        LogUtil.d(logTag, uploadedUrl);
                        if (flag == 0) {
                            if (selectedPaths.size() == uploaded) {
                                progress.setProgress(100);
                                handler.sendEmptyMessage(4);// 通知主线程
                            }
                        } else {
                            if (flag == 1) {
                                if (selectedPaths.size() == uploaded) {
                                    progress.setProgress(100);
                                    handler.sendEmptyMessage(5);// 通知主线程
                                }
                            }
                        }
                    }

                    // As in the single-file case: log, close the popup and show a toast. Uploads
                    // already started keep running, but the count never reaches
                    // selectedPaths.size(), so no message is posted.
                    @Override
                    public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                        String errorMsg = "";
                        if (clientException != null) {
                            clientException.printStackTrace();
                            errorMsg = clientException.toString();
                        }
                        if (serviceException != null) {

                            LogUtil.e(logTag, "ErrorCode" + serviceException.getErrorCode());
                            LogUtil.e(logTag, "RequestId" + serviceException.getRequestId());
                            LogUtil.e(logTag, "HostId" + serviceException.getHostId());
                            LogUtil.e(logTag, "RawMessage" + serviceException.getRawMessage());
                            errorMsg = serviceException.toString();
                        }

                        LogUtil.e(logTag, "onFailure" + errorMsg);
                        runOnUiThread(() -> {
                            popupView.dismiss();
                            ToastUtil.shortMessage(UpPostActivity.this, "上传失败");
                        });
                    }
                });

            }
        }

    }

    /**
     * Percent of bytes sent, computed in long so large sizes do not overflow int: 512 of 2048
     * bytes gives 512 * 100 / 2048 = 25.
     */
    private static void updateBarProgress(NonTouchSeekBar progress, PutObjectRequest request, long currentSize, long totalSize) {
        long progres = (long) currentSize * 100 / totalSize;
        progress.setProgress((int) progres);
    }

    /**
     * Deliberately empty progress listener for multi-file uploads.
     */
    private static void ignoreProgress(PutObjectRequest requestx, long currentSizex, long totalSizex) {
    }

    /**
     * Uploads the single video at selectedPaths index 0 and posts message 4 or 5 for flag 0 or 1
     * when done. The key has no extension, only "indeep/" plus the time in milliseconds.
     */
    public void uploadVideo(NonTouchSeekBar progress, int flag) {

        progress.setMax(100);
        String objectKey = "indeep/" + System.currentTimeMillis() + "";
        // The stored path is parsed as a Uri, so the SDK reads the video through that Uri rather
        // than as a plain file path.
        PutObjectRequest put = new PutObjectRequest("indeep", objectKey, Uri.parse(selectedPaths.get(0)));
        put.setCRC64(OSSRequest.CRC64Config.YES);
        put.setProgressCallback((requestx, currentSizex, totalSizex) -> updateVideoProgress(progress, requestx, currentSizex, totalSizex));

        oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {

            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                // With one path, uploadedUrls reaches size 1 here and the counts match on the
                // first success.
                uploadedUrl = IpConfig.baseApi() + "/indeep/" + request.getObjectKey();
                uploadedUrls.add(uploadedUrl);
                LogUtil.d(logTag, uploadedUrl);
                if (flag == 0) {
                    if (selectedPaths.size() == uploadedUrls.size()) {
                        progress.setProgress(100);
                        handler.sendEmptyMessage(4);// 通知主线程
                    }
                } else {
                    if (flag == 1) {
                        if (selectedPaths.size() == uploadedUrls.size()) {
                            progress.setProgress(100);
                            handler.sendEmptyMessage(5);// 通知主线程
                        }
                    }
                }
            }

            // Same failure handling as the image uploads: log, close the popup, toast, and no
            // Handler message.
            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                String errorMsg = "";
                if (clientException != null) {
                    clientException.printStackTrace();
                    errorMsg = clientException.toString();
                }
                if (serviceException != null) {

                    LogUtil.e(logTag, "ErrorCode" + serviceException.getErrorCode());
                    LogUtil.e(logTag, "RequestId" + serviceException.getRequestId());
                    LogUtil.e(logTag, "HostId" + serviceException.getHostId());
                    LogUtil.e(logTag, "RawMessage" + serviceException.getRawMessage());
                    errorMsg = serviceException.toString();
                }

                LogUtil.e(logTag, "onFailure" + errorMsg);
                runOnUiThread(() -> {
                    popupView.dismiss();
                    ToastUtil.shortMessage(UpPostActivity.this, "上传失败");
                });
            }
        });


    }

    /**
     * Same percent formula as updateBarProgress, applied to the video's byte counts.
     */
    private static void updateVideoProgress(NonTouchSeekBar progress, PutObjectRequest request, long currentSize, long totalSize) {
        long progres = (long) currentSize * 100 / totalSize;
        progress.setProgress((int) progres);
    }

    /**
     * flag picks the uploader (true for images, false for video) and sign is passed on as the
     * upload flag: 0 publishes and 1 saves a draft. The popup ignores outside touches, so it stays
     * up until a failure or the final request dismisses it.
     */
    private void showUploadProgress(boolean flag, int sign) {
        popupView = new XPopup.Builder(this)
                .dismissOnTouchOutside(false)
                .popupAnimation(PopupAnimation.NoAnimation)
                .hasShadowBg(false)
                .asCustom(new CenterPopupView(this) {


                    @Override
                    protected int getImplLayoutId() {
                        return R.layout.popup_up_post;
                    }

                    @Override
                    protected void onCreate() {
                        super.onCreate();
                        // The uploads are started in the popup's onCreate so the bar exists before
                        // any progress callback writes to it.
                        NonTouchSeekBar progress = findViewById(R.id.progressBar_post_up_pop);
                        AppCompatTextView num = findViewById(R.id.num_post_up_pop);
                        progress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                            @Override
                            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                                // SeekBar also reports changes made by setProgress, so the number
                                // label follows the upload progress.
                                num.setText(String.valueOf(i));
                            }

                            @Override
                            public void onStartTrackingTouch(SeekBar seekBar) {

                            }

                            @Override
                            public void onStopTrackingTouch(SeekBar seekBar) {

                            }
                        });
                        // hasImages false with media present means the selection is a video.
                        if (flag) {
                            uploadImages(progress, sign);

                        } else {
                            uploadVideo(progress, sign);
                        }
                    }
                }).show();
    }

    /**
     * Moves the popup image left by its own width over 500 ms, out of view. The flag stops later
     * touches from animating it again.
     */
    private void slideOutPopupImage() {
        if (headerAnimPending) {
            float dw = -popupImage.getWidth();

            ObjectAnimator valueAnimator = ObjectAnimator.ofFloat(popupImage, "translationX", dw);
            valueAnimator.setDuration(500);
            valueAnimator.start();
            headerAnimPending = false;
        }
    }

    /**
     * isSelected is the tab's state before the tap, so a selected tab is deselected and an
     * unselected one is selected. The limit counts tags from both lists together: adding is
     * refused once 10 are chosen (size above 9).
     */
    @Override
    public void onTabSelected(View view, int position, String title, boolean isSelected) {
        if (isSelected) {
            // Removal is by title, so the first equal title in the shared list goes.
            selectedTags.remove(title);
            hasTags = selectedTags.size() <= 0 ? false : true;
            ((PostTabDefaultBean) defaultTabs.get(position)).setChecked(false);
        } else {
            if (selectedTags.size() > 9) {
                ToastUtil.shortMessage(UpPostActivity.this, "最多选择10个标签");
            } else {

                selectedTags.add(title);
                hasTags = true;
                ((PostTabDefaultBean) defaultTabs.get(position)).setChecked(true);
            }
        }
        // Hands the updated list back so the checked marks redraw.
        defaultTabAdapter.replaceItems(defaultTabs);

    }

    /**
     * Runs on the main thread for messages posted by onCreate, the result handler and the upload
     * callbacks. 0 sets the community row and button, 1 to 3 refresh the labels, 4 publishes and 5
     * saves a draft with the uploaded URLs. Returning false lets the Handler's own handleMessage
     * run as well.
     */
    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 0) {
            if (TextUtils.isEmpty(communityId)) {
                upDataLayout.setVisibility(View.VISIBLE);
                upDataLayout.setBackgroundResource(R.drawable.post_up_special_button);
                circleLayout.setVisibility(View.VISIBLE);
            } else {
                upDataLayout.setVisibility(View.VISIBLE);
                upDataLayout.setBackgroundResource(R.drawable.post_up_base_button);
                circleLayout.setVisibility(View.GONE);
            }
        } else if (msg.what == 1) {
            if (!TextUtils.isEmpty(communityName)) {
                circleText.setVisibility(View.VISIBLE);
                circleText.setText(communityName);
            } else {
                circleText.setVisibility(View.INVISIBLE);
                circleText.setText("");
            }
        } else if (msg.what == 2) {
            // The label shows the count of reminded users: three ids show "3".
            if (atUserIds.length > 0) {
                remindText.setVisibility(View.VISIBLE);
                remindText.setText(atUserIds.length + "");
            } else {
                remindText.setVisibility(View.INVISIBLE);
                remindText.setText("");
            }
        } else if (msg.what == 3) {
            // The label shows the text returned by the privacy screen, or is hidden when nothing
            // came back.
            if (!TextUtils.isEmpty(lookCode)) {
                lookText.setVisibility(View.VISIBLE);
                lookText.setText(lookCode);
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
                lookText.setVisibility(View.INVISIBLE);
                lookText.setText("");
            }
        } else if (msg.what == 4) {
            if (hasImages) {

                // Upload callbacks finish in any order, so the URLs are sorted back into pick
                // order and joined with "|": ".../12340.png|.../12341.png".
                if (uploadedUrls.size() > 1) {
                    Collections.sort(uploadedUrls);
                    mediaUrl = String.join("|", uploadedUrls);
                } else {
                    mediaUrl = uploadedUrls.get(0);
                }
                RequestHelper.RequestConfig config = new RequestHelper.RequestConfig();
                Map<String, Object> params = new HashMap<>();
                if (!TextUtils.isEmpty(communityId)) {
                    params.put("ydCommunityId", communityId);
                }
                // Unlike the text-only submit, the title is always sent here, even when blank.
                params.put("title", Objects.requireNonNull(titleEdit.getText()).toString());
                params.put("remark", Objects.requireNonNull(contentEdit.getText()).toString());
                if (!TextUtils.isEmpty(mediaUrl)) {
                    params.put("imgUrl", mediaUrl);
                }
                if (atUserIds.length > 0) {
                    params.put("atUserList", atUserIds);
                }
                if (hasTags) {
                    params.put("tags", tags);
                }
                params.put("privacyType", privacyType);

                RequestHelper.sendRequest(config, params, ApiConfig.accessToken, "/yindi/postcontent/insertPostContent", UpPostActivity.this, logTag);
                config.callback = new RequestCallback() {
                    @Override
                    public void onResult(String json, String errorMsg) {
                        if (!TextUtils.isEmpty(json)) {
                            try {
                                JSONObject jsonObject = new JSONObject(json);
                                String code = jsonObject.optString("code");
                                // On codes other than "200" the server's message, when present, is
                                // shown and the screen stays open.
                                if (code.equals("200")) {
                                    ToastUtil.shortMessage(UpPostActivity.this, "");
                                    finish();
                                } else {
                                    String message = jsonObject.optString("message");
                                    if (!TextUtils.isEmpty(message)) {
                                        ToastUtil.shortMessage(UpPostActivity.this, message);
                                    }
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Closes the upload progress popup opened by showUploadProgress.
                        popupView.dismiss();
                    }
                };

            } else {
                // A video upload yields exactly one URL.
                mediaUrl = uploadedUrls.get(0);
                RequestHelper.RequestConfig config = new RequestHelper.RequestConfig();
                Map<String, Object> params = new HashMap<>();
                if (!TextUtils.isEmpty(communityId)) {
                    params.put("ydCommunityId", communityId);
                }

                params.put("title", Objects.requireNonNull(titleEdit.getText()).toString());
                params.put("remark", Objects.requireNonNull(contentEdit.getText()).toString());
                if (!TextUtils.isEmpty(mediaUrl)) {
                    params.put("videoUrl", mediaUrl);
                    // The cover is the same object with OSS video processing parameters: a
                    // snapshot at 1000 ms in fast mode, 800 px wide with automatic aspect, as PNG.
                    params.put("videoCover", mediaUrl + "?x-oss-process=video/snapshot,t_1000,m_fast,w_800,ar_auto,f_png");
                }
                if (atUserIds.length > 0) {
                    params.put("atUserList", atUserIds);
                }
                if (hasTags) {
                    params.put("tags", tags);
                }
                params.put("privacyType", privacyType);

                // Same endpoint as the image case; only the media fields differ.
                RequestHelper.sendRequest(config, params, ApiConfig.accessToken, "/yindi/postcontent/insertPostContent", UpPostActivity.this, logTag);
                config.callback = new RequestCallback() {
                    @Override
                    public void onResult(String json, String errorMsg) {
                        if (!TextUtils.isEmpty(json)) {
                            try {
                                JSONObject jsonObject = new JSONObject(json);
                                String code = jsonObject.optString("code");
                                if (code.equals("200")) {
                                    ToastUtil.shortMessage(UpPostActivity.this, "");
                                    finish();
                                } else {
                                    String message = jsonObject.optString("message");
                                    if (!TextUtils.isEmpty(message)) {
                                        ToastUtil.shortMessage(UpPostActivity.this, message);
                                    }
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFinish() {
                        popupView.dismiss();
                    }
                };
            }

        } else if (msg.what == 5) {
            // Draft version of case 4: same parameters, sent to the drafts endpoint. Only code
            // "200" is acted on, and other codes show nothing.
            if (hasImages) {

                if (uploadedUrls.size() > 1) {
                    Collections.sort(uploadedUrls);
                    mediaUrl = String.join("|", uploadedUrls);
                } else {
                    // If the list is empty, mediaUrl keeps whatever it held before.
                    if (uploadedUrls.size() == 1) {
                        mediaUrl = uploadedUrls.get(0);
                    }
                }

                RequestHelper.RequestConfig config = new RequestHelper.RequestConfig();
                Map<String, Object> params = new HashMap<>();
                if (!TextUtils.isEmpty(communityId)) {
                    params.put("ydCommunityId", communityId);
                }
                params.put("title", Objects.requireNonNull(titleEdit.getText()).toString());
                params.put("remark", Objects.requireNonNull(contentEdit.getText()).toString());
                if (!TextUtils.isEmpty(mediaUrl)) {
                    params.put("imgUrl", mediaUrl);
                }
                if (atUserIds.length > 0) {
                    params.put("atUserList", atUserIds);
                }
                if (hasTags) {
                    params.put("tags", tags);
                }
                params.put("privacyType", privacyType);

                // Drafts endpoint, matching sign 1 passed by the back-button and back-press
                // dialogs.
                RequestHelper.sendRequest(config, params, ApiConfig.accessToken, "/yindi/insertPostContentToDrafts", UpPostActivity.this, logTag);
                config.callback = new RequestCallback() {
                    @Override
                    public void onResult(String json, String errorMsg) {
                        if (!TextUtils.isEmpty(json)) {
                            try {
                                JSONObject jsonObject = new JSONObject(json);
                                String code = jsonObject.optString("code");
                                if (code.equals("200")) {


                                    ToastUtil.shortMessage(UpPostActivity.this, "");
                                    finish();
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFinish() {
                        popupView.dismiss();
                    }
                };


            } else {
                // Draft with a video: the single URL becomes videoUrl, with the same snapshot
                // cover parameters as case 4.
                mediaUrl = uploadedUrls.get(0);
                RequestHelper.RequestConfig config = new RequestHelper.RequestConfig();
                Map<String, Object> params = new HashMap<>();
                if (!TextUtils.isEmpty(communityId)) {
                    params.put("ydCommunityId", communityId);
                }

                params.put("title", Objects.requireNonNull(titleEdit.getText()).toString());
                params.put("remark", Objects.requireNonNull(contentEdit.getText()).toString());
                if (!TextUtils.isEmpty(mediaUrl)) {
                    params.put("videoUrl", mediaUrl);
                    params.put("videoCover", mediaUrl + "?x-oss-process=video/snapshot,t_1000,m_fast,w_800,ar_auto,f_png");
                }
                if (atUserIds.length > 0) {
                    params.put("atUserList", atUserIds);
                }
                if (hasTags) {
                    params.put("tags", tags);
                }
                params.put("privacyType", privacyType);

                RequestHelper.sendRequest(config, params, ApiConfig.accessToken, "/yindi/insertPostContentToDrafts", UpPostActivity.this, logTag);
                config.callback = new RequestCallback() {
                    @Override
                    public void onResult(String json, String errorMsg) {
                        if (!TextUtils.isEmpty(json)) {
                            try {
                                JSONObject jsonObject = new JSONObject(json);
                                String code = jsonObject.optString("code");
                                if (code.equals("200")) {


                                    ToastUtil.shortMessage(UpPostActivity.this, "");
                                    finish();
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFinish() {
                        popupView.dismiss();
                    }
                };
            }

        }

        return false;
    }

    /**
     * Mirror of onTabSelected for the custom list, sharing the same selectedTags and its limit of
     * 10.
     */
    @Override
    public void onCustomTabSelected(View view, int position, String title, boolean isSelected) {
        if (isSelected) {
            selectedTags.remove(title);
            hasTags = selectedTags.size() <= 0 ? false : true;
            ((PostTabCustomBean) customTabs.get(position)).setChecked(false);
        } else {

            if (selectedTags.size() > 9) {
                ToastUtil.shortMessage(UpPostActivity.this, "最多选择10个标签");
            } else {
                selectedTags.add(title);
                hasTags = true;
                ((PostTabCustomBean) customTabs.get(position)).setChecked(true);
            }
        }
        // Hands the updated list back so the checked marks redraw.
        customTabAdapter.replaceItems(customTabs);
    }

    /**
     * Same rule as the back button: a blank body closes at once, otherwise the draft dialog opens.
     * This path does not hide the keyboard first.
     */
    @Override
    public void onBackPressed() {

        if (TextUtils.isEmpty(Objects.requireNonNull(contentEdit.getText()).toString().trim())) {
            finish();
        } else {
            new XPopup.Builder(UpPostActivity.this)
                    .dismissOnTouchOutside(true)
                    .popupAnimation(PopupAnimation.NoAnimation)
                    .asCustom(new CenterPopupView(UpPostActivity.this) {

                        @Override
                        protected int getImplLayoutId() {
                            return R.layout.pop_closedialog;
                        }

                        @Override
                        protected void onCreate() {
                            super.onCreate();
                            AppCompatTextView title = findViewById(R.id.title_dialog);
                            AppCompatTextView cancel = findViewById(R.id.cancel_dialog);
                            AppCompatTextView confirm = findViewById(R.id.confirm_dialog);
                            title.setText("是否保存到草稿箱？");
                            cancel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view2) {
                                    dismiss();
                                    finish();
                                }
                            });
                            confirm.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // A draft still needs a non-blank body; the dialog stays open
                                    // if it is blank.
                                    if (TextUtils.isEmpty(contentEdit.getText().toString().trim())) {
                                        ToastUtil.shortMessage(UpPostActivity.this, "内容不能为空");
                                    } else {
                                        if (hasTags) {
                                            tags = new String[selectedTags.size()];
                                            selectedTags.toArray(tags);
                                        }
                                        // Same preparation as the back button's dialog: a fresh
                                        // URL list and a new OSS client before any upload.
                                        uploadedUrls = new CopyOnWriteArrayList<>();
                                        initOss(IpConfig.baseApi());
                                        // With no media the draft is sent straight away with a
                                        // loading dialog; otherwise the upload popup runs with
                                        // sign 1.
                                        if (selectedPaths.size() == 0) {
                                            loader = DialogUtil.showLoading(UpPostActivity.this, "");
                                            RequestHelper.RequestConfig config = new RequestHelper.RequestConfig();
                                            Map<String, Object> params = new HashMap<>();
                                            if (!TextUtils.isEmpty(communityId)) {
                                                params.put("ydCommunityId", communityId);
                                            }
                                            if (!TextUtils.isEmpty(Objects.requireNonNull(titleEdit.getText()).toString().trim())) {
                                                params.put("title", titleEdit.getText().toString());
                                            }
                                            params.put("remark", contentEdit.getText().toString());
                                            if (atUserIds.length > 0) {
                                                params.put("atUserList", atUserIds);
                                            }
                                            if (hasTags) {
                                                params.put("tags", tags);
                                            }
                                            params.put("privacyType", privacyType);

                                            RequestHelper.sendRequest(config, params, ApiConfig.accessToken, "/yindi/insertPostContentToDrafts", UpPostActivity.this, logTag);
                                            config.callback = new RequestCallback() {
                                                @Override
                                                public void onResult(String json, String errorMsg) {
                                                    if (!TextUtils.isEmpty(json)) {
                                                        try {
                                                            JSONObject jsonObject = new JSONObject(json);
                                                            String code = jsonObject.optString("code");
                                                            if (code.equals("200")) {
                                                                ToastUtil.shortMessage(UpPostActivity.this, "");
                                                                finish();
                                                            }

                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                }

                                                @Override
                                                public void onFinish() {
                                                    DialogUtil.dismissLoading(loader);
                                                }
                                            };
                                        } else {
                                            // sign 1 makes the uploads finish with message 5, the
                                            // drafts endpoint.
                                            dismiss();
                                            showUploadProgress(hasImages, 1);

                                        }
                                    }
                                }
                            });
                        }
                    }).show();
        }
    }

    /**
     * Routes clicks on the add-tag text, the community, remind and privacy rows, and the publish
     * button.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tab_upPost) {
            // The add-tag popup opens only after loadTags has created the custom list.
            if (customTabs != null) {
                new XPopup.Builder(this)
                        .dismissOnTouchOutside(true)
                        .popupAnimation(PopupAnimation.ScaleAlphaFromCenter)
                        .hasShadowBg(true)
                        .asCustom(new CenterPopupView(this) {

                            @Override
                            protected int getImplLayoutId() {
                                return R.layout.pop_tab;
                            }

                            @Override
                            protected void onCreate() {
                                super.onCreate();
                                AppCompatTextView canel = findViewById(R.id.but_cancel_tab_pop);
                                AppCompatTextView confirm = findViewById(R.id.but_confirm_tab_pop);
                                AppCompatEditText edit = findViewById(R.id.edit_tab_pop);
                                // Passes the edit field and 9 to BaseUtils.setEditTextInputSpace
                                // before the user types.
                                BaseUtils.getInstance().setEditTextInputSpace(edit, 9);
                                canel.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        dismiss();
                                    }
                                });
                                confirm.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        String title = Objects.requireNonNull(edit.getText()).toString().trim();
                                        if (TextUtils.isEmpty(title)) {
                                            ToastUtil.shortMessage(UpPostActivity.this, "标签不能为空");
                                        } else {
                                            PostTabCustomBean bean = new PostTabCustomBean();
                                            bean.setTitle(title);
                                            bean.setChecked(false);
                                            // New tags go to the front unchecked, and the list
                                            // scrolls to position 0 so the new tag is visible. The
                                            // positions of existing tabs shift by one.
                                            customTabs.add(0, bean);
                                            customTabAdapter.replaceItems(customTabs);
                                            customTabRecycler.scrollToPosition(0);
                                            BaseUtils.getInstance().hideKeyboard(UpPostActivity.this, edit);
                                            dismiss();
                                        }
                                    }
                                });
                            }
                        }).show();
            }
        } else if (id == R.id.circle_upPost) {

            Intent intent = new Intent(UpPostActivity.this, PostClassActivity.class);
            // The result returns to handleActivityResult with result code 1.
            pickerLauncher.launch(intent);

        } else if (id == R.id.remind_upPost) {
            Intent intent = new Intent(UpPostActivity.this, RemindFriendActivity.class);
            intent.putExtra("tixingSend", lookText.getText().toString().trim());
            // The answer comes back as result code 2 with the id array.
            pickerLauncher.launch(intent);

        } else if (id == R.id.look_upPost) {
            Intent intent = new Intent(UpPostActivity.this, PostPrivacyActivity.class);
            intent.putExtra("lookSend", lookText.getText().toString().trim());
            // The answer comes back as result code 3 with a label.
            pickerLauncher.launch(intent);
        } else if (id == R.id.upData_upPost) {
            // Publishing needs a non-blank body. The steps mirror the draft dialog: copy tags,
            // reset uploadedUrls, create the OSS client, then send the text at once or start
            // uploads.
            if (TextUtils.isEmpty(Objects.requireNonNull(contentEdit.getText()).toString().trim())) {
                ToastUtil.shortMessage(UpPostActivity.this, "内容不能为空");
                return;
            } else {
                if (hasTags) {
                    tags = new String[selectedTags.size()];
                    selectedTags.toArray(tags);
                }
                uploadedUrls = new CopyOnWriteArrayList<>();
                initOss(IpConfig.baseApi());
                if (selectedPaths.size() == 0) {
                    loader = DialogUtil.showLoading(UpPostActivity.this, "");
                    RequestHelper.RequestConfig config = new RequestHelper.RequestConfig();
                    Map<String, Object> params = new HashMap<>();
                    if (!TextUtils.isEmpty(communityId)) {
                        params.put("ydCommunityId", communityId);
                    }
                    if (!TextUtils.isEmpty(Objects.requireNonNull(titleEdit.getText()).toString().trim())) {
                        params.put("title", titleEdit.getText().toString());
                    }
                    params.put("remark", contentEdit.getText().toString());
                    if (atUserIds.length > 0) {
                        params.put("atUserList", atUserIds);
                    }
                    if (hasTags) {
                        params.put("tags", tags);
                    }
                    params.put("privacyType", privacyType);

                    // Text-only publish goes to the publish endpoint directly; codes other than
                    // "200" show the server's message when it has one.
                    RequestHelper.sendRequest(config, params, ApiConfig.accessToken, "/yindi/postcontent/insertPostContent", UpPostActivity.this, logTag);
                    config.callback = new RequestCallback() {
                        @Override
                        public void onResult(String json, String errorMsg) {
                            if (!TextUtils.isEmpty(json)) {
                                try {
                                    JSONObject jsonObject = new JSONObject(json);
                                    String code = jsonObject.optString("code");
                                    if (code.equals("200")) {
                                        ToastUtil.shortMessage(UpPostActivity.this, "");
                                        finish();
                                    } else {
                                        String message = jsonObject.optString("message");
                                        if (!TextUtils.isEmpty(message)) {
                                            ToastUtil.shortMessage(UpPostActivity.this, message);
                                        }
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onFinish() {
                            // Closes the loading dialog opened before the request.
                            DialogUtil.dismissLoading(loader);
                        }
                    };

                } else {

                    // sign 0 makes the uploads finish with message 4, the publish endpoint.
                    showUploadProgress(hasImages, 0);

                }
            }
        }
    }

    /**
     *
     * 图片裁剪引擎
     */
    public static class ImageCropEngine implements CropFileEngine {

        /**
         * Used as the context that starts the crop screen.
         */
        private final UpPostActivity activity;

        public ImageCropEngine(UpPostActivity act) {
            activity = act;
        }

        /**
         * Called by PictureSelector to crop a picked image from srcUri into destinationUri.
         * Starting UCrop against the picker's fragment with its requestCode returns the crop
         * result to the picker, which marks the item as cut.
         */
        @Override
        public void onStartCrop(Fragment fragment, Uri srcUri, Uri destinationUri, ArrayList<String> dataSource, int requestCode) {
            UCrop uCrop = UCrop.of(srcUri, destinationUri, dataSource);
            uCrop.start(activity, fragment, requestCode);

        }
    }

    /**
     * 图片裁剪引擎
     */
    public static class AllMediaCropEngine implements CropFileEngine {

        /**
         * Used as the context that starts the crop screen.
         */
        private final UpPostActivity activity;

        public AllMediaCropEngine(UpPostActivity act) {
            activity = act;
        }

        /**
         * Same crop start as ImageCropEngine, used by the mixed image-and-video picker; the
         * picker's requestCode sends the result back to the picker.
         */
        @Override
        public void onStartCrop(Fragment fragment, Uri srcUri, Uri destinationUri, ArrayList<String> dataSource, int requestCode) {
            UCrop uCrop = UCrop.of(srcUri, destinationUri, dataSource);
            uCrop.start(activity, fragment, requestCode);
        }
    }
}
