/* Stand-in for XPopup's popup base (see com.lxj.xpopup.XPopup): a dimmed layer over the content. */
package com.lxj.xpopup.core;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public abstract class BasePopupView extends FrameLayout {
    private boolean created;
    private boolean dismissOnTouchOutside = true;
    protected boolean dismissOnBackPressed = true;
    protected int maxWidth;

    public BasePopupView(Context context) {
        super(context);
        setBackgroundColor(Color.argb(0x66, 0, 0, 0));
        setClickable(true);
        setOnClickListener(v -> {
            if (dismissOnTouchOutside) {
                dismiss();
            }
        });
    }

    public void setOptions(boolean touchOutside, boolean backPressed, int width) {
        dismissOnTouchOutside = touchOutside;
        dismissOnBackPressed = backPressed;
        maxWidth = width;
    }

    /** Builds the popup's own view; called once, before it first shows. */
    protected abstract void initPopupContent();

    protected void onCreate() {
    }

    public BasePopupView show() {
        Activity activity = activity(getContext());
        ViewGroup root = activity.findViewById(android.R.id.content);
        if (!created) {
            initPopupContent();
            created = true;
            onCreate();
        }
        if (getParent() == null) {
            root.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        return this;
    }

    public boolean isShow() {
        return getParent() != null;
    }

    public void dismiss() {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    private static Activity activity(Context context) {
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return (Activity) context;
    }
}
