/*
 * Shows the profile of ApiConfig.userId and links to related screens. onViewCreated finds the
 * views, builds the handler and binds one click listener to seven entries. BaseFragment calls
 * onReload each time the page resumes while not hidden and each time it is unhidden, and onReload
 * requests /ydUser/queryHomepage. A good reply is stored in profile and signalled to handleMessage
 * with message 0. handleMessage fills the texts and the avatar and copies the photo URL to
 * ApiConfig.userHead.
 */
package cn.obleno.android.core.controller;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import cn.obleno.android.R;
import cn.obleno.android.core.friend.ShowFansActivity;
import cn.obleno.android.core.friend.ShowFollowActivity;
import cn.obleno.android.core.mine.contact.ContactActivity;
import cn.obleno.android.core.mine.setting.SettingActivity;
import cn.obleno.android.core.scan.QRCodeActivity;
import cn.obleno.android.core.show.ShowPageMineActivity;
import cn.obleno.android.utils.NumberUtils;

import app.net.RequestCallback;
import app.net.RequestHelper;

import com.bumptech.glide.Glide;

import java.util.HashMap;
import java.util.Map;

import base.BaseFragment;
import config.ApiConfig;
import image.ImageOptions;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Mine tab: the user's avatar, name, signature and counts from the server, and the entries
 * to the own page, follows, fans, QR code, contact and settings.
 */
public class MinePage extends BaseFragment implements View.OnClickListener, Handler.Callback {
    /**
     * Tag passed with each request: the class's simple name behind a prefix, e.g. CXC_MinePage.
     */
    public final static String LOG_TAG = "CXC_" + MinePage.class.getSimpleName();
    public Handler handler;
    /**
     * Written by the request callback and read by handleMessage; it is null until the first
     * successful reply.
     */
    public JSONObject profile;
    public AppCompatImageView headImage;
    public AppCompatTextView nameText, signText, followText, fansText, likesText;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The inflated view is also kept in rootView, which onViewCreated searches for every child
        // view.
        return rootView = inflater.inflate(R.layout.page_mine, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Created here, before onResume runs, so the handler already exists when onReload's
        // callback first sends to it.
        handler = new Handler(this);
        headImage = rootView.findViewById(R.id.head_mine);
        nameText = rootView.findViewById(R.id.name_mine);
        signText = rootView.findViewById(R.id.sign_mine);
        followText = rootView.findViewById(R.id.follow_mine);
        fansText = rootView.findViewById(R.id.fans_mine);
        likesText = rootView.findViewById(R.id.likes_mine);
        // Seven views share this fragment as their listener; head_mine and page_mine lead to the
        // same screen.
        int[] entries = {R.id.head_mine, R.id.page_mine, R.id.follow_mine, R.id.fans_mine, R.id.qrCode_mine,
                R.id.contact_mine, R.id.setting_mine};
        for (int id : entries) {
            rootView.findViewById(id).setOnClickListener(this);
        }
    }

    /** The profile is loaded each time the tab shows, so edits made elsewhere appear. */
    @Override
    public void onReload() {
        Map<String, Object> map = new HashMap<>();
        map.put("ydUserId", ApiConfig.userId);
        RequestHelper.RequestConfig requestConfig = new RequestHelper.RequestConfig();
        // requireActivity throws if the fragment is detached; onReload is reached only while the
        // page is being shown.
        RequestHelper.sendRequest(requestConfig, map, ApiConfig.accessToken, "/ydUser/queryHomepage", requireActivity(), LOG_TAG);
        requestConfig.callback = new RequestCallback() {
            @Override
            public void onResult(String result, String msg) {
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject object = new JSONObject(result);
                        JSONObject content = object.optJSONObject("content");
                        // profile changes only when code is 200 and content.data is an object; any
                        // other reply leaves the last profile on screen.
                        if (object.optInt("code") == 200 && content != null && content.optJSONObject("data") != null) {
                            profile = content.optJSONObject("data");
                            // The view updates are handed to handleMessage through the handler
                            // instead of being done inside this callback.
                            handler.sendEmptyMessage(0);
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
    public boolean handleMessage(@NonNull Message msg) {
        // isAdded drops a reply that lands after the fragment has been detached.
        if (msg.what == 0 && isAdded()) {
            nameText.setText(profile.optString("userName"));
            signText.setText(profile.optString("sign"));
            // optInt gives 0 for a missing count, so the label then shows the formatted 0.
            followText.setText("关注 " + NumberUtils.getTenThousandOfANumber(profile.optInt("follow")));
            fansText.setText("粉丝 " + NumberUtils.getTenThousandOfANumber(profile.optInt("fans")));
            likesText.setText("获赞 " + NumberUtils.getTenThousandOfANumber(profile.optInt("likes")));
            // The photo URL is shared through ApiConfig.userHead. A missing photo sets it to the
            // empty string, and the old image then stays in headImage.
            ApiConfig.userHead = profile.optString("photo");
            if (!TextUtils.isEmpty(ApiConfig.userHead)) {
                Glide.with(this).load(ApiConfig.userHead).apply(ImageOptions.getInstance().getHeadOptions()).into(headImage);
            }
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.head_mine || id == R.id.page_mine) {
            Intent intent = new Intent(requireActivity(), ShowPageMineActivity.class);
            // The page screen opens with the user's own id in the userID extra.
            intent.putExtra("userID", ApiConfig.userId);
            startActivity(intent);
        } else if (id == R.id.follow_mine) {
            // The remaining entries start their screens through ImageOptions with no extras.
            ImageOptions.getInstance().startActivity(requireActivity(), ShowFollowActivity.class);
        } else if (id == R.id.fans_mine) {
            ImageOptions.getInstance().startActivity(requireActivity(), ShowFansActivity.class);
        } else if (id == R.id.qrCode_mine) {
            ImageOptions.getInstance().startActivity(requireActivity(), QRCodeActivity.class);
        } else if (id == R.id.contact_mine) {
            ImageOptions.getInstance().startActivity(requireActivity(), ContactActivity.class);
        } else if (id == R.id.setting_mine) {
            ImageOptions.getInstance().startActivity(requireActivity(), SettingActivity.class);
        }
    }
}
