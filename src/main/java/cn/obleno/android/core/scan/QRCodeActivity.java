/*
 * Shows the current user's id as a QR code, with buttons to go back, open the scanner, recolor the
 * background and save the code image. onCreate inflates the layout and calls initViews. initViews
 * binds the views, serializes a ScanCodeBean holding ApiConfig.userId to JSON, encodes it into a
 * 500 by 500 QR matrix and keeps the rendered Bitmap in the bitmap field. onClick routes each
 * button by view id. The scanner and save paths first request runtime permissions through
 * PermissionX and act only when every requested permission is granted, and the save path reuses
 * the bitmap that initViews filled.
 */
package cn.obleno.android.core.scan;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.journeyapps.barcodescanner.BarcodeEncoder;
import com.permissionx.guolindev.PermissionX;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;


import cn.obleno.android.R;
import cn.obleno.android.base.BaseActivity;
import cn.obleno.android.bean.ScanCodeBean;
import cn.obleno.android.utils.ImageSaveTask;
import cn.obleno.android.utils.LogUtil;
import cn.obleno.android.utils.ToastUtil;

import com.alibaba.fastjson.JSON;


import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Random;

import config.ApiConfig;
import image.ImageOptions;

public class QRCodeActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Used both as the log tag and as the key passed with this activity to
     * ImageOptions.addActivity.
     */
    public final String TAG = "CXC_QRCodeActivity";
    public AppCompatImageView qr_qrCodeView;
    public AppCompatImageButton qr_back;
    public LinearLayout qr_background,qr_scan_code,qr_scan_change,qr_scan_save;
    /**
     * Set by initViews only when encoding succeeds and otherwise stays null; onClick passes it to
     * saveQrCode as is.
     */
    public Bitmap bitmap;
    //生成渐变色背景
    public final int[] generateGradientColors() {
        // A fresh Random on each call gives two independent colors per click. nextInt(16777215)
        // yields 0 to 16777214, so RGB up to 0xFFFFFE, and OR with 0xff000000 sets the alpha byte
        // to opaque, e.g. 0x00A1B2C3 becomes 0xFFA1B2C3.
        Random random = new Random();
        int color1 = random.nextInt(16777215) | 0xff000000;
        int color2 = random.nextInt(16777215) | 0xff000000;
        return new int[]{color1, color2};
    }

    public final void checkCameraPermission() {
        List<String> permissions = new ArrayList<>();
        // From API 33 the broad external storage permissions give way to per-media-type read
        // permissions, so the list depends on the version; the camera permission is in both lists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {// ≥ Android 13
            permissions.add(Manifest.permission.CAMERA);
            permissions.add(Manifest.permission.READ_MEDIA_IMAGES);
            permissions.add(Manifest.permission.READ_MEDIA_AUDIO);
            permissions.add(Manifest.permission.READ_MEDIA_VIDEO);
        } else {//＜ Android 13
            permissions.add(Manifest.permission.CAMERA);
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        // explainReasonBeforeRequest shows the reason dialog, with its confirm and cancel buttons,
        // before the system prompt appears.
        PermissionX.init(this)
                .permissions(permissions)
                .explainReasonBeforeRequest()
                .onExplainRequestReason((scope, permissionList, beforeRequest) -> {
                    StringBuilder message = new StringBuilder();
                    message.append("存储、相机权限使用说明").append("\n");
                    message.append("当您在我们的产品中使用二维码扫描功能时，").append("需要获取有关您设备的存储、相机权限。").append("不授权该权限不影响App其他功能使用。");
                    scope.showRequestReasonDialog(permissionList, message.toString(), "确定", "取消");
                })
                .request((allGranted, grantedList, deniedList) -> {
                    LogUtil.d(TAG, "onNext: " + allGranted);
                    // allGranted is true only if every listed permission was granted; denying any
                    // single one, such as the audio permission, shows the toast and the scanner
                    // stays closed.
                    if (allGranted) {
                        ImageOptions.getInstance().startActivity(QRCodeActivity.this, ScanCodeActivity.class);
                    } else {
                        ToastUtil.shortMessage(this, "权限已禁止，可在设置中开启相机权限");
                    }
                });
    }

    /**
     * Only image storage access is requested here: image reads from Android 13, write access below it.
     */
    public final void saveQrCode(Bitmap bitmap) {
        List<String> permissions = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {// ≥ Android 13
            permissions.add(Manifest.permission.READ_MEDIA_IMAGES);
        } else {//＜ Android 13
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        // Same request flow as checkCameraPermission, but the granted branch hands the bitmap
        // parameter to ImageSaveTask.
        PermissionX.init(this)
                .permissions(permissions)
                .explainReasonBeforeRequest()
                .onExplainRequestReason((scope, permissionList, beforeRequest) -> {
                    StringBuilder message = new StringBuilder();
                    message.append("存储权限使用说明").append("\n");
                    message.append("当您在我们的产品中使用图片保存功能时，").append("需要获取有关您设备的存储权限。").append("不授权该权限不影响App其他功能使用。");
                    scope.showRequestReasonDialog(permissionList, message.toString(), "确定", "取消");
                })
                .request((allGranted, grantedList, deniedList) -> {
                    LogUtil.d(TAG, "onNext: " + allGranted);
                    if (allGranted) {
                        new ImageSaveTask(false, "").execute(bitmap);
                    } else {
                        ToastUtil.shortMessage(this, "权限已禁止，可在设置中开启储存权限");
                    }
                });
    }
    //渐变切换背景
    public final void changeGradientBackground() {
        int[] colors = generateGradientColors();
        // BL_TR runs the gradient from bottom-left to top-right, with colors[0] at the bottom-left
        // corner.
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.BL_TR, colors);
        qr_background.setBackground(gradientDrawable);
    }

    public final void initViews() {
        qr_back = findViewById(R.id.back_code_qr);
        qr_qrCodeView = findViewById(R.id.image_code_qr);
        qr_background =  findViewById(R.id.background_code_qr);
        qr_scan_code = findViewById(R.id.scanCode_code_qr);
        qr_scan_change = findViewById(R.id.scanChange_code_qr);
        qr_scan_save = findViewById(R.id.scanSave_code_qr);
        qr_back.setOnClickListener(this);
        qr_scan_code.setOnClickListener(this);
        qr_scan_change.setOnClickListener(this);
        qr_scan_save.setOnClickListener(this);
        // ScanCodeActivity parses scanned text with JSONObject and reads the "userId" key, so the
        // serialized field name of this bean must stay userId for scans of this code to work.
        ScanCodeBean scanCodeBean = new ScanCodeBean();
        scanCodeBean.setUserId(ApiConfig.userId);
        String content = JSON.toJSONString(scanCodeBean);
      //生成二维码
        MultiFormatWriter qrCodeWriter = new MultiFormatWriter();
        try {
            // UTF-8 lets non-ASCII content encode correctly, level H is the highest of the four QR
            // error correction levels (about 30% of the symbol recoverable), and a margin of 1
            // module replaces ZXing's default quiet zone of 4.
            Hashtable<EncodeHintType, String> hints = new Hashtable<>();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            hints.put(EncodeHintType.ERROR_CORRECTION, "H");
            hints.put(EncodeHintType.MARGIN, "1");
            // ZXing scales the modules to fit the requested 500 by 500 size, and createBitmap
            // renders one pixel per matrix cell.
            BitMatrix bitMatrix = qrCodeWriter.encode(content, BarcodeFormat.QR_CODE, 500, 500, hints);
            BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
            bitmap = barcodeEncoder.createBitmap(bitMatrix);
            qr_qrCodeView.setImageBitmap(bitmap);
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.back_code_qr) {
            finish();
        } else if (id == R.id.scanCode_code_qr){
            checkCameraPermission();
        }else if (id == R.id.scanChange_code_qr){
            changeGradientBackground();
        }else if (id == R.id.scanSave_code_qr){
            saveQrCode(bitmap);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_code_qr);
        // Registers this activity with the ImageOptions singleton under TAG before any view is
        // bound.
        ImageOptions.getInstance().addActivity(this, TAG);
        initViews();
    }
}
