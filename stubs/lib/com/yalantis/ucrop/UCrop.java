/*
 * Stand-in for the uCrop fork that PictureSelector uses (com.yalantis.ucrop), which no registry
 * serves. There is no crop screen: each picture is taken whole, copied to the destination (the
 * second and later ones beside it), and handed back to the fragment as a crop result, one for each
 * picture when several are cropped.
 */
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class UCrop {
    public static final String EXTRA_OUTPUT_URI = "com.yalantis.ucrop.OutputUri";

    private final Uri source;
    private final Uri destination;
    private final ArrayList<String> dataSource;

    private UCrop(Uri source, Uri destination, ArrayList<String> dataSource) {
        this.source = source;
        this.destination = destination;
        this.dataSource = dataSource;
    }

    public static UCrop of(Uri source, Uri destination, ArrayList<String> dataSource) {
        return new UCrop(source, destination, dataSource);
    }

    @SuppressWarnings("deprecation")
    public void start(Context context, Fragment fragment, int requestCode) {
        Intent result = new Intent();
        int code = Activity.RESULT_CANCELED;
        try {
            copy(context, source, destination);
            result.putExtra(EXTRA_OUTPUT_URI, destination);
            result.putExtra(MediaStore.EXTRA_OUTPUT, destination);
            if (dataSource != null && dataSource.size() > 1) {
                // Several pictures: the result lists each one's output path, in the order given.
                JSONArray outputs = new JSONArray().put(new JSONObject().put("outPutPath", destination.getPath()));
                File first = new File(destination.getPath());
                for (int i = 1; i < dataSource.size(); i++) {
                    String path = dataSource.get(i);
                    Uri from = path.startsWith("content:") || path.startsWith("file:") ? Uri.parse(path) : Uri.fromFile(new File(path));
                    Uri to = Uri.fromFile(new File(first.getParentFile(), i + "_" + first.getName()));
                    copy(context, from, to);
                    outputs.put(new JSONObject().put("outPutPath", to.getPath()));
                }
                result.putExtra(MediaStore.EXTRA_OUTPUT, outputs.toString());
            }
            code = Activity.RESULT_OK;
        } catch (Exception e) {
            result.putExtra("com.yalantis.ucrop.Error", e);
        }
        fragment.onActivityResult(requestCode, code, result);
    }

    private static void copy(Context context, Uri from, Uri to) throws Exception {
        try (InputStream in = context.getContentResolver().openInputStream(from);
             OutputStream out = context.getContentResolver().openOutputStream(to)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
    }
}
