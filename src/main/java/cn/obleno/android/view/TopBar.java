package cn.obleno.android.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/** The title bar: a back arrow and the screen's title. */
public class TopBar extends LinearLayout {
    private final TextView arrow;
    private final TextView title;

    public TopBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        arrow = new TextView(context);
        arrow.setText("‹");
        arrow.setTextSize(24);
        arrow.setPadding(24, 0, 24, 0);
        title = new TextView(context);
        title.setTextSize(18);
        addView(arrow);
        addView(title);
    }

    public void setTitleContent(String text) {
        title.setText(text);
    }

    /** The arrow closes the activity. */
    public void setLeftArrowListener(Activity activity) {
        arrow.setOnClickListener(v -> activity.finish());
    }

    /** The arrow runs the screen's own listener instead. */
    public void setLeftArrowListener(Activity activity, OnClickListener listener) {
        arrow.setOnClickListener(listener);
    }
}
