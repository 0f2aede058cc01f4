package cn.obleno.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextSwitcher;
import android.widget.TextView;

/** A line of text that moves on to a next line (next) and shows a text there (setText). */
public class AutoTextView extends TextSwitcher {
    public AutoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFactory(() -> new TextView(context));
    }

    public void next() {
        showNext();
    }

    public void setText(String text) {
        ((TextView) getCurrentView()).setText(text);
    }
}
