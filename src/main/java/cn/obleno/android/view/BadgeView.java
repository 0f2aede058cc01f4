/*
 * Styles a text view as a red badge with white, centred text, set once in the constructor.
 */
package cn.obleno.android.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

/** A red round badge with a count in it. */
public class BadgeView extends AppCompatTextView {
    public BadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        GradientDrawable dot = new GradientDrawable();
        dot.setColor(Color.rgb(0xE5, 0x39, 0x35));
        // A corner radius of 100 px is more than half the height of a small badge, so its ends are
        // fully rounded.
        dot.setCornerRadius(100);
        setBackground(dot);
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
        setPadding(12, 0, 12, 0);
    }
}
