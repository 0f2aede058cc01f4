/* Stand-in for XPopup's centred popup (see com.lxj.xpopup.XPopup): the layout of getImplLayoutId(). */
package com.lxj.xpopup.core;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;

public class CenterPopupView extends BasePopupView {
    protected View contentView;

    public CenterPopupView(Context context) {
        super(context);
    }

    protected int getImplLayoutId() {
        return 0;
    }

    @Override
    protected void initPopupContent() {
        contentView = LayoutInflater.from(getContext()).inflate(getImplLayoutId(), this, false);
        contentView.setClickable(true);
        if (contentView.getBackground() == null) {
            contentView.setBackgroundColor(Color.WHITE);
        }
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
                maxHeight > 0 ? maxHeight : LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        addView(contentView, params);
    }
}
