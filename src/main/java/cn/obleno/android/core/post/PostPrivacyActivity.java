/*
 * Lets the user choose who can see the post being written, from four options held as a Chinese
 * label in lookStatus. Only the chosen row's check icon is visible. initView must run before
 * initStatus, since it creates the icons and the handler. initStatus then posts message 0, and
 * handleMessage shows the icon for the label passed in as "lookSend". Leaving through the top bar
 * arrow or the back key returns the current label under "lookCode" with result code 3.
 */
package cn.obleno.android.core.post;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.obleno.android.R;
import cn.obleno.android.base.BaseActivity;
import cn.obleno.android.view.TopBar;

/**
 * 用于设置要发表的帖子谁可以看
 */

public class PostPrivacyActivity extends BaseActivity implements Handler.Callback, View.OnClickListener {


    /**
     * Holds "所有人", "我关注", "关注我", "仅自己", or whatever the caller passed; null stays null until a row
     * is clicked.
     */
    public String lookStatus;


    /**
     * Check marks for the four options; exactly one is made visible once a known label is applied.
     */
    public ImageView allIcon;
    public ImageView followingIcon;
    public ImageView followersIcon;
    public ImageView selfOnlyIcon;


    /**
     * Clickable rows; onClick tells them apart by view id.
     */
    public LinearLayout allLayout;
    public LinearLayout followingLayout;
    public LinearLayout followersLayout;
    public LinearLayout selfOnlyLayout;

    /**
     * Created in initView with this activity as its callback, so handleMessage handles what it
     * sends.
     */
    public Handler handler;
    public TopBar mTopBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_privacy);
        initView();
        initStatus();
    }

    public final void initStatus() {
        lookStatus = getIntent().getStringExtra("lookSend");
        // The initial label is applied through the handler, so the icon update runs in a later
        // pass of the message loop, after onCreate returns.
        handler.sendEmptyMessage(0);
    }

    public final void initView() {
        allIcon = findViewById(R.id.suoyou_postPrivacy);
        followingIcon = findViewById(R.id.woguanzhu_postPrivacy);
        followersIcon = findViewById(R.id.guanzhuwo_postPrivacy);
        selfOnlyIcon = findViewById(R.id.onlyOne_postPrivacy);

        allLayout = findViewById(R.id.suoyouLin_postPrivacy);
        followingLayout = findViewById(R.id.woguanzhuLin_postPrivacy);
        followersLayout = findViewById(R.id.guanzhuwoLin_postPrivacy);
        selfOnlyLayout = findViewById(R.id.onlyOneLin_postPrivacy);

        allLayout.setOnClickListener(this);
        followingLayout.setOnClickListener(this);
        followersLayout.setOnClickListener(this);
        selfOnlyLayout.setOnClickListener(this);

        handler = new Handler(this);

        mTopBar = findViewById(R.id.topbar_postPrivacy);
        mTopBar.setTitleContent("谁可以看");

        mTopBar.setLeftArrowListener(PostPrivacyActivity.this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("lookCode", lookStatus);
                PostPrivacyActivity.this.setResult(3, intent);
                PostPrivacyActivity.this.finish();
            }
        });


    }

    @Override
    public boolean handleMessage(Message msg) {

        if (msg.what == 0) {
            // A null, empty or unknown label changes no icon, leaves lookStatus as it is, and
            // returns it unchanged on exit.
            if (!TextUtils.isEmpty(lookStatus)) {
                if (TextUtils.equals(lookStatus, "所有人")) {
                    //所有人
                    allIcon.setVisibility(View.VISIBLE);
                    followingIcon.setVisibility(View.INVISIBLE);
                    followersIcon.setVisibility(View.INVISIBLE);
                    selfOnlyIcon.setVisibility(View.INVISIBLE);

                } else if (TextUtils.equals(lookStatus, "我关注")) {
                    //我关注的
                    allIcon.setVisibility(View.INVISIBLE);
                    followingIcon.setVisibility(View.VISIBLE);
                    followersIcon.setVisibility(View.INVISIBLE);
                    selfOnlyIcon.setVisibility(View.INVISIBLE);

                } else if (TextUtils.equals(lookStatus, "关注我")) {
                    //关注我的
                    allIcon.setVisibility(View.INVISIBLE);
                    followingIcon.setVisibility(View.INVISIBLE);
                    followersIcon.setVisibility(View.VISIBLE);
                    selfOnlyIcon.setVisibility(View.INVISIBLE);

                } else if (TextUtils.equals(lookStatus, "仅自己")) {
                    //仅自己
                    allIcon.setVisibility(View.INVISIBLE);
                    followingIcon.setVisibility(View.INVISIBLE);
                    followersIcon.setVisibility(View.INVISIBLE);
                    selfOnlyIcon.setVisibility(View.VISIBLE);
                }
            }
        }

        // Returning false also lets the Handler run its own handleMessage for the message.
        return false;
    }

    @Override
    public void onClick(View v) {

        // Each row stores one of the same labels handleMessage matches, so a value returned as
        // "lookCode" restores the same selection when passed back as "lookSend".
        int id = v.getId();
        if (id == R.id.suoyouLin_postPrivacy) {
            lookStatus = "所有人";
            allIcon.setVisibility(View.VISIBLE);
            followingIcon.setVisibility(View.INVISIBLE);
            followersIcon.setVisibility(View.INVISIBLE);
            selfOnlyIcon.setVisibility(View.INVISIBLE);
        } else if (id == R.id.woguanzhuLin_postPrivacy) {
            lookStatus = "我关注";
            allIcon.setVisibility(View.INVISIBLE);
            followingIcon.setVisibility(View.VISIBLE);
            followersIcon.setVisibility(View.INVISIBLE);
            selfOnlyIcon.setVisibility(View.INVISIBLE);
        } else if (id == R.id.guanzhuwoLin_postPrivacy) {
            lookStatus = "关注我";
            allIcon.setVisibility(View.INVISIBLE);
            followingIcon.setVisibility(View.INVISIBLE);
            followersIcon.setVisibility(View.VISIBLE);
            selfOnlyIcon.setVisibility(View.INVISIBLE);
        } else if (id == R.id.onlyOneLin_postPrivacy) {
            lookStatus = "仅自己";
            allIcon.setVisibility(View.INVISIBLE);
            followingIcon.setVisibility(View.INVISIBLE);
            followersIcon.setVisibility(View.INVISIBLE);
            selfOnlyIcon.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The result is set before the key is passed on, so if the default back handling closes
        // the screen the caller still gets the label.
        if (KeyEvent.KEYCODE_BACK == event.getKeyCode()) {
            Intent intent = new Intent();
            intent.putExtra("lookCode", lookStatus);
            PostPrivacyActivity.this.setResult(3, intent);
        }
        // Other keys, and the back key after the result is set, get the default handling.
        return super.onKeyDown(keyCode, event);
    }
}
