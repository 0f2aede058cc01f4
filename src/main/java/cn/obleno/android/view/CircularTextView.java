/*
 * A text view that paints a filled light-blue circle behind its text. The circle's diameter is the
 * smaller of the view's width and height, and the circle is centred in the view.
 */
package cn.obleno.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class CircularTextView extends AppCompatTextView {
    private Paint backgroundPaint;

    public CircularTextView(Context context) {
        super(context);
        init();
    }

    public CircularTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CircularTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Every constructor calls this, so the paint exists before the first draw.
     */
    private void init() {
        backgroundPaint = new Paint();
        backgroundPaint.setColor(getResources().getColor(android.R.color.holo_blue_light));
        backgroundPaint.setAntiAlias(true);
    }

    @Override
    public void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        float radius = Math.min(width, height) / 2f;

        // 绘制圆形背景
        canvas.drawCircle(width / 2f, height / 2f, radius, backgroundPaint);

        // Called after the circle is drawn, so the text is painted on top of it.
        super.onDraw(canvas);
    }
}
