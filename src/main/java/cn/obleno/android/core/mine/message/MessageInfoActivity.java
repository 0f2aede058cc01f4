/*
 * Shows one system message's title, content and image, taken from the "title", "content" and
 * "image" intent extras. onCreate reads the extras before initView binds the views, and initView
 * posts message 0 so handleMessage fills them on this thread's looper. Each value is applied only
 * when non-empty, otherwise the layout's own default stays, and the image is loaded with Glide
 * using the shared ImageOptions request options.
 */
package cn.obleno.android.core.mine.message;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import cn.obleno.android.R;
import cn.obleno.android.base.BaseActivity;
import cn.obleno.android.view.TopBar;

import com.bumptech.glide.Glide;

import image.ImageOptions;

public class MessageInfoActivity extends BaseActivity implements Handler.Callback {

    public AppCompatImageView imageView;
    public AppCompatTextView titleView;
    public AppCompatTextView contentView;

    public String imageUrl;
    public String title;
    public String content;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_info);
        // An absent extra yields null, which handleMessage treats like an empty string and skips.
        imageUrl = getIntent().getStringExtra("image");
        title = getIntent().getStringExtra("title");
        content = getIntent().getStringExtra("content");
        initView();
    }

    public final void initView() {
        TopBar topBar = findViewById(R.id.topBar_message_info);
        // The top bar title is fixed here and does not depend on the passed-in title.
        topBar.setTitleContent("系统消息");
        topBar.setLeftArrowListener(this);

        imageView = findViewById(R.id.image_message_info);
        titleView = findViewById(R.id.title_message_info);
        contentView = findViewById(R.id.content_message_info);

        Handler handler = new Handler(this);
        handler.sendEmptyMessage(0);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                if (!TextUtils.isEmpty(title)) {
                    titleView.setText(title);
                }
                if (!TextUtils.isEmpty(content)) {
                    contentView.setText(content);
                }
                if (!TextUtils.isEmpty(imageUrl)) {
                    // Glide is given this activity, so the load follows this activity's
                    // lifecycle and is cleared when it is destroyed.
                    Glide.with(this)
                            .load(imageUrl)
                            .apply(ImageOptions.getInstance().getRequestOptions())
                            .into(imageView);
                }
                break;
        }
        // Returning false lets the Handler also run its own handleMessage, which adds nothing for
        // a plain Handler.
        return false;
    }
}
