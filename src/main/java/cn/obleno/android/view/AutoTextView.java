package cn.obleno.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextSwitcher;
import android.widget.TextView;

/** A line of text that switches to the next text it is given. */
public class AutoTextView extends TextSwitcher {
    public AutoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFactory(() -> new TextView(context));
    }

    /** Prepares the switch; the text given next takes the line. */
    public void next() {
        setInAnimation(null);
        setOutAnimation(null);
    }

    public void setText(String text) {
        super.setText(text);
    }
}
