/*
 * Reads QR codes live from the camera through ZXingScannerView or from one gallery image, and
 * opens a profile page for the user id found in the code. onResume attaches this activity as
 * result handler and starts the camera, and onPause stops it; a live hit arrives in handleResult.
 * The album button runs openAlbum, whose PictureSelector callback passes the picks to
 * handleSelectedMedia, which loads each through Glide and decodes it with decodeQrCode. Both paths
 * parse the text as JSON and read "userId". They open ShowPageMineActivity when it equals
 * ApiConfig.userId, open ShowPageOtherActivity with chatJoin otherwise, and toast then finish when
 * no id can be read.
 */
package cn.obleno.android.core.scan;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;


import cn.obleno.android.R;
import cn.obleno.android.base.BaseActivity;
import cn.obleno.android.core.show.ShowPageMineActivity;
import cn.obleno.android.core.show.ShowPageOtherActivity;
import cn.obleno.android.utils.GlideEngine;
import cn.obleno.android.utils.ToastUtil;
import cn.obleno.android.view.TopBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.entity.MediaExtraInfo;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.luck.picture.lib.utils.MediaUtils;


import java.util.ArrayList;

import config.ApiConfig;
import image.ImageOptions;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import org.json.JSONException;
import org.json.JSONObject;

public class ScanCodeActivity extends BaseActivity implements ZXingScannerView.ResultHandler, View.OnClickListener {

    public final String TAG = "CXC_ScanCodeActivity";
    public TopBar scan_topBar;
    public ZXingScannerView scannerView;
    public AppCompatImageButton btnMyQrcode;

    /**
     * Copies all ARGB pixels row by row (stride equals width) into one int array, so a 1000 by
     * 1000 image needs 1,000,000 ints. HybridBinarizer turns luminance into black and white by
     * local thresholds, and MultiFormatReader tries its formats without hints. Returns the decoded
     * text, or null when no code is found or it fails checksum or format checks, all of which are
     * ReaderException subclasses.
     */
    public static String decodeQrCode(Bitmap bitmap) {
        try {
            int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
            bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
            RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
            BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));
            MultiFormatReader reader = new MultiFormatReader();
            Result result = reader.decode(binaryBitmap);
            return result.getText();
        } catch (ReaderException e) {
            e.printStackTrace();
            return null;
        }
    }

    public final void handleSelectedMedia(ArrayList<LocalMedia> result) {
        for (LocalMedia media : result) {
            // When the picker reports a zero width or height, the size is read from the file
            // according to the MIME type; other types keep the zeros.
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
            String path = media.getPath();
            // Glide loads the bitmap asynchronously and calls onResourceReady on the main thread,
            // so the decoding and navigation below run there; openAlbum allows one pick, so at
            // most one load starts.
            Glide.with(this)
                    .asBitmap()
                    .load(path)
                    .into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            String result = decodeQrCode(resource);
                            // A null or empty decode result skips everything: no toast is shown
                            // and the activity stays open.
                            if (!TextUtils.isEmpty(result)){
                                try {
                                    JSONObject jsonObject = new JSONObject(result);

                                    // optString returns an empty string for a missing key, which
                                    // leads to the toast branch; text that is not a JSON object,
                                    // e.g. "abc", throws in the constructor and ends the same way.
                                    String userId = jsonObject.optString("userId");
                                    if(!TextUtils.isEmpty(userId)){
                                        // TextUtils.equals treats two nulls as equal and null
                                        // against text as unequal, so it does not throw when
                                        // ApiConfig.userId is null.
                                        if (TextUtils.equals(ApiConfig.userId, userId)){
                                            Intent intent = new Intent(ScanCodeActivity.this, ShowPageMineActivity.class);
                                            intent.putExtra("userID", userId);
                                            startActivity(intent);
                                        }else {
                                            Intent intent = new Intent(ScanCodeActivity.this, ShowPageOtherActivity.class);
                                            intent.putExtra("userID",userId);
                                            intent.putExtra("chatJoin",true);
                                            startActivity(intent);
                                        }
                                    }else {
                                        ToastUtil.shortMessage(ScanCodeActivity.this,"无法识别当前二维码");
                                        finish();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    ToastUtil.shortMessage(ScanCodeActivity.this,"无法识别当前二维码");
                                    finish();
                                }
                            }
                        }
                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {
                        }
                    });
        }
    }

    public final void initViews() {
        scan_topBar = findViewById(R.id.topbar_code_scan);
        scan_topBar.setLeftArrowListener(this);
        scan_topBar.setTitleContent("扫一扫");
        scannerView = findViewById(R.id.scanner_code_scan);
        btnMyQrcode = findViewById(R.id.album_code_scan);
        btnMyQrcode.setOnClickListener(this);
    }

    /**
     * The gallery shows only images and allows one selection; cancelling does nothing and the
     * activity stays as it was.
     */
    public final void openAlbum() {
        PictureSelector.create(this)
                .openGallery(SelectMimeType.ofImage())
                .setImageEngine(GlideEngine.createGlideEngine())
                .setMaxSelectNum(1)
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(ArrayList<LocalMedia> result) {
                        handleSelectedMedia(result);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
    }

    @Override
    public void handleResult(Result result) {
        String rawResult = result.getText();
        try {
            JSONObject jsonObject = new JSONObject(rawResult);
            String userId = jsonObject.optString("userId");
            if (!TextUtils.isEmpty(userId)){
                if (TextUtils.equals(ApiConfig.userId, userId)){
                    Intent intent = new Intent(ScanCodeActivity.this, ShowPageMineActivity.class);
                    intent.putExtra("userID", userId);
                    startActivity(intent);
                }else {
                    Intent intent = new Intent(ScanCodeActivity.this, ShowPageOtherActivity.class);
                    intent.putExtra("userID",userId);
                    intent.putExtra("chatJoin",true);
                    startActivity(intent);
                }
            }else {
                ToastUtil.shortMessage(ScanCodeActivity.this,"无法识别当前二维码");
                finish();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtil.shortMessage(ScanCodeActivity.this,"无法识别当前二维码");
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        // Only the album button is matched here; any other view id routed to this listener, such
        // as the top bar arrow, falls through with no action.
        if (view.getId() == R.id.album_code_scan) {
            openAlbum();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_code_scan);
        // Registers this activity with the ImageOptions singleton under TAG before initViews runs.
        ImageOptions.getInstance().addActivity(this, TAG);
        initViews();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releases the camera whenever the activity leaves the foreground; onResume restarts it,
        // so the two calls stay paired.
        scannerView.stopCamera();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The result handler is set on every resume, before startCamera() is called, so camera results come
        // back to handleResult.
        scannerView.setResultHandler(this);
        scannerView.startCamera();
    }
}
