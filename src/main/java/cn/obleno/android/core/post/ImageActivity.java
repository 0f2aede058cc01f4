/*
 * Shows a post's images in a swipeable pager and lets the user save one by long-pressing it.
 * onCreate reads the intent extras into fields before setupPager runs, because setupPager builds
 * the adapter from them. A tap on any image closes the screen. A long press opens an action sheet
 * whose single item calls startSave. startSave asks PermissionX for the storage or media
 * permission, showing explainStoragePermissions' dialog first. onNext then hands the bitmap and
 * the watermark extras to ImageSaveTask.
 */
package cn.obleno.android.core.post;

import com.permissionx.guolindev.PermissionX;
import com.permissionx.guolindev.request.ExplainScope;

import android.Manifest;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import cn.obleno.android.R;
import cn.obleno.android.base.BaseActivity;
import cn.obleno.android.utils.ImageSaveTask;
import cn.obleno.android.utils.LogUtil;
import cn.obleno.android.utils.ToastUtil;
import cn.obleno.android.view.MTouchViewPagerTest;

import app.adapter.PhotoPagerAdapter;



import dialog.ActionSheet;

import java.util.ArrayList;
import java.util.List;

/**
 * 帖子图片轮播（长按保存）
 ***/
public class ImageActivity extends BaseActivity {

    public final String logTag = "CXC_ImageActivity";

    /**
     * Either the "imagePath" list from the intent or, when a url is given, a new one-element list
     * holding that url.
     */
    public List imagePaths;
    public String url;
    /**
     * 默认显示第几条图片
     */
    public int initialPosition;
    /**
     * Passed unchanged with watermarkEnabled to ImageSaveTask when an image is saved.
     */
    public String watermarkText;
    public boolean watermarkEnabled;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image);
        url = getIntent().getStringExtra("url");
        imagePaths = getIntent().getStringArrayListExtra("imagePath");
        initialPosition = getIntent().getIntExtra("position", 0);
        watermarkText = getIntent().getStringExtra("watermark");
        watermarkEnabled = getIntent().getBooleanExtra("isWatermark", false);
        setupPager();
    }

    public final void setupPager() {
        MTouchViewPagerTest viewPager = findViewById(R.id.viewPager_image);
        viewPager.setOffscreenPageLimit(2);
        // A non-empty url wins over any imagePath list, so an intent carrying both a url and three
        // paths shows one page only.
        if (!TextUtils.isEmpty(url)) {
            imagePaths = new ArrayList<String>();
            imagePaths.add(url);
        }
        PhotoPagerAdapter adapter = new PhotoPagerAdapter(this, imagePaths);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(initialPosition);

        adapter.setOnItemClickListener(new PhotoPagerAdapter.OnPhotoClickListener() {
            @Override
            public void onPhotoClick(View v) {
                finish();
            }
        });
        adapter.setOnItemLongClickListener(new PhotoPagerAdapter.OnPhotoLongClickListener() {
            @Override
            public void onPhotoLongClick(View view, Bitmap bitmap) {
                // The long-pressed image's bitmap is captured here and reused when the menu item
                // fires.
                new ActionSheet(ImageActivity.this)
                        .builder()
                        .setCancelable(true)
                        .setCanceledOnTouchOutside(true)
                        .addSheetItem("保存到本地", ActionSheet.ButtonStyle.Red, new ActionSheet.OnMenuItemClickListener() {
                            @Override
                            public void onMenuItemClick(int index) {
                                // The item index is ignored because the sheet has only one item.
                                startSave(bitmap);
                            }
                        })
                        .show();
            }
        });

    }

    /**
     * 点击保存时动态权限申请
     * 申请前先说明权限用途，授权后保存图片
     */
    public final void startSave(Bitmap bitmap) {
        List<String> permissions = new ArrayList<>();
        // From API 33 (TIRAMISU) only READ_MEDIA_IMAGES is requested; older versions request both
        // external storage permissions.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            permissions.add(Manifest.permission.READ_MEDIA_IMAGES);
        } else {
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        // explainReasonBeforeRequest makes PermissionX run the explain callback before the system
        // prompt as well as after denials.
        PermissionX.init(this)
                .permissions(permissions)
                .explainReasonBeforeRequest()
                .onExplainRequestReason((scope, deniedList, beforeRequest) -> explainStoragePermissions(scope, deniedList, beforeRequest))
                .request((allGranted, grantedList, deniedList) -> onNext(bitmap, allGranted, grantedList, deniedList));
    }

    /**
     * Static because it uses only the scope: it shows a confirm/cancel dialog listing the
     * still-denied permissions, and confirming requests them again.
     */
    public static void explainStoragePermissions(ExplainScope scope, List<String> deniedList, boolean beforeRequest) {
        String msg = "存储权限使用说明\n当您在我们的产品中使用图片保存功能时，需要获取有关您设备的存储权限。不授权该权限不影响App其他功能使用。";
        scope.showRequestReasonDialog(
                deniedList,
                msg,
                "确定",
                "取消"
        );
    }

    private void onNext(Bitmap bitmap, boolean allGranted, List<String> grantedList, List<String> deniedList) {
        LogUtil.d(logTag, "onNext: " + allGranted);
        // Every requested permission must be granted; a partial grant, such as read only, takes
        // the toast branch.
        if (allGranted) {
            new ImageSaveTask(watermarkEnabled, watermarkText).execute(bitmap);
        } else {
            ToastUtil.shortMessage(this, "权限已禁止，可在设置中开启储存权限");
        }
    }
}
