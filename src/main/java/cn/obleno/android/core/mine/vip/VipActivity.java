/*
 * Shows the VIP layout and closes the screen when its back image is tapped.
 */
package cn.obleno.android.core.mine.vip;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import cn.obleno.android.R;
import cn.obleno.android.base.BaseActivity;

/**
 * VIP
 */
public class VipActivity extends BaseActivity implements View.OnClickListener {
    public final String tag = "CXC_VipActivity";

    public AppCompatImageView backButton;

    /**
     * 初始化控件
     */
    public final void initViews() {
        backButton = (AppCompatImageView) findViewById(R.id.back_vip);
        // This activity is the click listener, so the tap is routed to onClick, which finishes
        // only for this view's id.
        backButton.setOnClickListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip);
        initViews();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_vip) {
            finish();
        }
    }
}
