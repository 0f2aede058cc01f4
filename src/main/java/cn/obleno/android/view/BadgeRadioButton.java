/*
 * Draws a radio button and, once setNumberDot has turned it on, a red circle with white text over
 * its top-right corner, sized from the button's own text size. One Paint is recoloured, first for
 * the circle and then for the text.
 */
package cn.obleno.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;

/** A tab button that can show a red dot with a number at its top right. */
public class BadgeRadioButton extends AppCompatRadioButton {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean showDot;
    private String dotText = "";

    public BadgeRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setNumberDot(boolean show, String text) {
        showDot = show;
        dotText = text == null ? "" : text;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (showDot) {
            // For a text size of 40 px the radius is 24, and the centre sits 36 px from the right
            // and 28.8 px from the top. The dot text is 24 px, with its baseline moved down by 8
            // so it sits near the middle.
            float radius = getTextSize() * 0.6f;
            float cx = getWidth() - radius * 1.5f;
            float cy = radius * 1.2f;
            paint.setColor(Color.rgb(0xE5, 0x39, 0x35));
            canvas.drawCircle(cx, cy, radius, paint);
            paint.setColor(Color.WHITE);
            paint.setTextSize(radius);
            canvas.drawText(dotText, cx, cy + radius / 3, paint);
        }
    }
}
