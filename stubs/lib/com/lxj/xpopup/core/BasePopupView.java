/* Stand-in for XPopup's popup base (see com.lxj.xpopup.XPopup): a dimmed layer over the content. */
package com.lxj.xpopup.core;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public abstract class BasePopupView extends FrameLayout {
    private boolean created;
    private boolean dismissOnTouchOutside = true;
    private boolean dismissOnBackPressed = true;
    protected int maxHeight;

    public BasePopupView(Context context) {
        super(context);
        setClickable(true);
        setOnClickListener(v -> {
            if (dismissOnTouchOutside) {
                dismiss();
            }
        });
    }

    public void setOptions(boolean touchOutside, boolean backPressed, int height, boolean shadowBg) {
        dismissOnTouchOutside = touchOutside;
        dismissOnBackPressed = backPressed;
        maxHeight = height;
        setBackgroundColor(shadowBg ? Color.argb(0x66, 0, 0, 0) : Color.TRANSPARENT);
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
        setFocusableInTouchMode(true);
        requestFocus();
        return this;
    }

    /** Back closes the popup when it may, and never reaches the activity while the popup shows. */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP && dismissOnBackPressed) {
                dismiss();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    public boolean isShow() {
        return getParent() != null;
    }

    /**
     * Removes the popup at once and calls no onDismiss hook, where XPopup animates it out and then
     * calls onDismiss.
     */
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
