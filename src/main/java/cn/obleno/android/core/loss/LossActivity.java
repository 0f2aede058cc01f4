/*
 * Screen that only shows the loss layout and wires its top bar's left arrow to this activity as
 * the listener.
 */
package cn.obleno.android.core.loss;

import android.os.Bundle;

import cn.obleno.android.R;
import cn.obleno.android.base.BaseActivity;
import cn.obleno.android.view.TopBar;

/**
 * 类名称: LossActivity
 */
public class LossActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loss);
        TopBar topBar = findViewById(R.id.topBar_loss);
        topBar.setLeftArrowListener(this);
    }
}
