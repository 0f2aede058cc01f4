package image;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.LinkedHashMap;
import java.util.Map;

import cn.obleno.android.utils.SharedPreferenceUtils;


/**
 * The app's Glide options, its stack of open activities by tag, and the version check.
 */
public class ImageOptions {
    private static final ImageOptions INSTANCE = new ImageOptions();

    private final Map<String, Activity> activities = new LinkedHashMap<>();
    private int lastCheckedVersion = -1;

    public static ImageOptions getInstance() {
        return INSTANCE;
    }

    public RequestOptions getRequestOptions() {
        return new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL);
    }

    public RequestOptions getHeadOptions() {
        return new RequestOptions().circleCrop().diskCacheStrategy(DiskCacheStrategy.ALL);
    }

    /** Keeps the activity under its tag, closing an older one with the same tag. */
    public void addActivity(Activity activity, String tag) {
        Activity old = activities.put(tag, activity);
        if (old != null && old != activity && !old.isFinishing()) {
            old.finish();
        }
    }

    public void startActivity(Context context, Class<?> target) {
        Intent intent = new Intent(context, target);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** True when the server's version is newer than this build and was not skipped. */
    public boolean isNewVersion(Activity activity, int version) {
        lastCheckedVersion = version;
        int installed;
        try {
            installed = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            installed = 0;
        }
        return version > installed && version != SharedPreferenceUtils.getInt(activity, "user_skipVersion");
    }

    /** Skips the version that was checked last: it is not offered again. */
    public void skipVersion(Activity activity) {
        SharedPreferenceUtils.putInt(activity, "user_skipVersion", lastCheckedVersion);
    }
}
