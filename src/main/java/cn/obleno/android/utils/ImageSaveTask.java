/*
 * Saves one bitmap to shared pictures storage off the main thread and reports the outcome with a
 * toast. It can first stamp a logo and text watermark in the bottom-right corner. The constructor
 * fixes the watermark flag and text for the task. doInBackground hands the first bitmap to
 * saveBitmap. Below Android Q, saveBitmap writes a file under external storage and triggers a
 * media scan; from Q on, it inserts a pending MediaStore row and then publishes it. onPostExecute
 * turns the boolean result into a success or failure toast.
 */
package cn.obleno.android.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.DateUtils;

import cn.obleno.android.R;
import cn.obleno.android.base.BaseApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ImageSaveTask extends AsyncTask<Bitmap, Void, Boolean> {
    private final boolean isWatermark;
    private final String watermark;

    public ImageSaveTask(boolean isWatermark, String watermark) {
        this.isWatermark = isWatermark;
        this.watermark = watermark;
    }

    /**
     * Draws src onto a new ARGB_8888 bitmap of the same size and adds the text and scaled logo
     * there, so src itself is not drawn on. Returns null only for a null src.
     */
    private Bitmap addWatermark(Bitmap src, String watermarkContent) {
        if (src == null) {
            return null;
        }
        Bitmap mark = BitmapFactory.decodeResource(BaseApp.getInstance().getResources(), R.mipmap.indeep_watermark);
        int w = src.getWidth();
        int h = src.getHeight();
        int ww = mark.getWidth();
        int wh = mark.getHeight();

        // The logo is 16% of the image width, and its height keeps the logo's aspect ratio through
        // integer percent math. Example: a 1000 px image with a 200 by 100 logo gives markW 160,
        // then (160 * 100 / 200) * 100 / 100 = 80.
        int markW = (int) (w * 0.16);
        int markH = (markW * 100 / ww) * wh / 100;
        Bitmap scaleMark = getNewBitmap(mark, markW, markH);
        //创建一个 bitmap
        Bitmap newBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        //将该图片作为画布
        Canvas canvas = new Canvas(newBitmap);
        //在画布 0，0 坐标上开始绘制原始图片
        canvas.drawBitmap(src, 0, 0, null);
        // The text size equals the logo height, and the margin is half of it. With a height of 80
        // the margin is 40, so the gaps below that use margin >> 1 are 20.
        int markSize = scaleMark.getHeight();
        // 定义文字的大小
        int textSize = markSize;
        // 边距为水印图片高度的一半
        int margin = scaleMark.getHeight()/2;

        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setTextSize(textSize);

        paint.setShadowLayer(3.0f, 1, 1, Color.DKGRAY);  // 阴影参数：半径，dx，dy，阴影颜色
        paint.setTypeface(Typeface.DEFAULT);//可以设置字体，比如:Typeface.MONOSPACE
        paint.setAntiAlias(true);//使画笔的抗锯齿开关打开
        paint.setTextAlign(Paint.Align.LEFT);  //设置与画笔对齐方式
        float textWidth = paint.measureText(watermarkContent);
        // The text ends margin px from the right edge. Its baseline sits descent plus margin/2
        // above the bottom, so descenders stay inside the image.
        float math_x = canvas.getWidth() - textWidth - margin;
        float math_y = canvas.getHeight() - paint.descent() - (margin >> 1);

        canvas.drawText(watermarkContent, math_x, math_y, paint);
        // The logo sits left of the text with a margin/2 gap, and its bottom lands margin/2 below
        // the baseline. With empty text, the logo alone takes the corner.
        canvas.drawBitmap(scaleMark, math_x - scaleMark.getWidth() - (margin >> 1), math_y-scaleMark.getHeight()+(margin >> 1), null);
        canvas.save();
        canvas.restore();
        return newBitmap;
    }

    private String getBitmapFileDir() {
        String bitmapFileDir;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            bitmapFileDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "indeep";
        } else {
            // From Q on this is a relative path, Pictures/indeep, used as MediaStore's
            // RELATIVE_PATH; below Q it is an absolute path under external storage.
            bitmapFileDir = Environment.DIRECTORY_PICTURES + File.separator + "indeep";
        }
        return bitmapFileDir;
    }

    /**
     * Scales the whole source through a matrix to about newWidth by newHeight, with filtering
     * turned on for smoother edges.
     */
    private Bitmap getNewBitmap(Bitmap originalBitmap, int newWidth, int newHeight) {
        int width = originalBitmap.getWidth();
        int height = originalBitmap.getHeight();
        Matrix matrix = new Matrix();
        float scaleX = ((float) newWidth) / width;
        float scaleY = ((float) newHeight) / height;
        matrix.postScale(scaleX, scaleY);
        // createBitmap()方法中定义的参数x+width要小于或等于bitmap的宽度
        return Bitmap.createBitmap(originalBitmap, 0, 0, width, height, matrix, true);
    }

    private boolean saveBitmap(Bitmap bitmap, boolean isWatermark, String watermarkContent) {
        if (bitmap == null) {
            return false;
        }
        boolean success ;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            // Empty text is passed as is, so only the logo shows. Non-empty text gets a " @"
            // prefix, so "abc" is drawn as " @abc".
            if (isWatermark) {
                if(TextUtils.isEmpty(watermarkContent) ) {
                    success = saveImageToGallery(addWatermark(bitmap, watermarkContent));
                } else {
                    success = saveImageToGallery(addWatermark(bitmap, " @" + watermarkContent ));
                }
            }else {
                success = saveImageToGallery(bitmap);

            }
        } else {
            if (isWatermark) {
                if(TextUtils.isEmpty(watermarkContent) ) {
                    success = saveImageToGalleryQ(addWatermark(bitmap, watermarkContent));
                } else {
                    success = saveImageToGalleryQ(addWatermark(bitmap, " @" + watermarkContent ));
                }
            }else {
                success = saveImageToGalleryQ(bitmap);
            }
        }
        return  success;
    }

    /**
     * Writes image-<millis>.png into the folder, then broadcasts a media scan for it. mkdir
     * creates only the last directory, so a missing parent makes the save fail. The broadcast is
     * sent even when compress returns false.
     */
    private boolean saveImageToGallery(Bitmap bitmap) {
        boolean success;
        FileOutputStream outputStream;
        String dir = getBitmapFileDir();
        File appDir = new File(dir);
        if (!appDir.exists()) {
            success = appDir.mkdir();
        } else {
            success = true;
        }
        if (success) {
            String fileName = "image-" + System.currentTimeMillis() + ".png";
            File file = new File(appDir, fileName);
            try {
                outputStream = new FileOutputStream(file);
                try {
                    success = bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                    outputStream.flush();
                } finally {
                    outputStream.close();
                }
                Uri uri = Uri.fromFile(file);
                BaseApp.getInstance().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
            } catch (IOException e) {
                e.printStackTrace();
                success = false;
            }

        }
        return success;
    }

    /**
     * Inserts a row marked pending with a one-day expiry, streams the PNG into it, and then clears
     * the pending flag and expiry to publish it. If compress returns false, the row stays pending
     * until it expires.
     */
    private boolean saveImageToGalleryQ(Bitmap bitmap) {
        boolean success = false;
        long mImageTime = System.currentTimeMillis();

        String fileName = "image-" + System.currentTimeMillis() + ".png";

        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.ImageColumns.RELATIVE_PATH, getBitmapFileDir());
        values.put(MediaStore.DownloadColumns.DISPLAY_NAME, fileName);
        values.put(MediaStore.DownloadColumns.MIME_TYPE, "image/png");
        values.put(MediaStore.DownloadColumns.DATE_ADDED, mImageTime / 1000);
        values.put(MediaStore.DownloadColumns.DATE_MODIFIED, mImageTime / 1000);
        values.put(MediaStore.DownloadColumns.DATE_EXPIRES, (mImageTime + DateUtils.DAY_IN_MILLIS) / 1000);
        values.put(MediaStore.DownloadColumns.IS_PENDING, 1);

        ContentResolver resolver = BaseApp.getInstance().getContentResolver();
        Uri insertUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        OutputStream os;
        try {
            os = resolver.openOutputStream(insertUri);
            try {
                success = bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
            } finally {
                os.close();
            }
            if (!success) {
                return false;
            }
            values.clear();
            values.put(MediaStore.Images.Media.IS_PENDING, 0);
            values.putNull(MediaStore.Images.Media.DATE_EXPIRES);
            resolver.update(insertUri, values, null, null);
        } catch (Exception e) {
            // The delete overload that takes a Bundle exists only from Android R on.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                resolver.delete(insertUri, null);
            }
            success = false;
        }
        return success;
    }

    @Override
    public Boolean doInBackground(Bitmap... bitmaps) {
        // Only the first bitmap is saved. With none the result is null, which onPostExecute would
        // unbox, so callers must pass one.
        if (bitmaps.length > 0) {
            return saveBitmap(bitmaps[0], isWatermark, watermark);
        }
        return null;
    }

    /**
     * Runs on the main thread after the save and shows a short toast through the app instance.
     */
    @Override
    public void onPostExecute(Boolean success) {
        if (success) {
            ToastUtil.shortMessage(BaseApp.getInstance(), "保存成功");

        } else {
            ToastUtil.shortMessage(BaseApp.getInstance(), "保存失败");

        }
    }
}
