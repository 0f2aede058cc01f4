package cn.obleno.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import app.adapter.DayTypeProvider;

/**
 * The sign-in calendar of the current month: one cell a day, coloured by the day's type. Days that
 * the adapter has no type for are drawn as plain days.
 */
public class SignView extends View {
    /** Signed, not signed, and the special (last) day when not signed. */
    public enum DayType {
        SIGNED, UNSIGNED, SPECIAL;

        public static DayType valueOf(int code) {
            return values()[code];
        }
    }

    private static final int COLUMNS = 7;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private DayTypeProvider adapter;
    private int days;

    public SignView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setAdapter(DayTypeProvider adapter) {
        this.adapter = adapter;
        days = java.util.Calendar.getInstance().getActualMaximum(java.util.Calendar.DAY_OF_MONTH);
        requestLayout();
        invalidate();
    }

    /** The day's type, or null when the adapter has none for it. */
    public DayType getDayType(int day) {
        try {
            return adapter == null ? null : adapter.getDayType(day);
        } catch (IndexOutOfBoundsException e) {
            return null;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int rows = (days + COLUMNS - 1) / COLUMNS;
        setMeasuredDimension(width, Math.max(1, rows) * Math.max(1, width / COLUMNS));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = getWidth() / (float) COLUMNS;
        paint.setTextSize(cell / 3);
        for (int day = 1; day <= days; day++) {
            float cx = ((day - 1) % COLUMNS + 0.5f) * cell;
            float cy = ((day - 1) / COLUMNS + 0.5f) * cell;
            DayType type = getDayType(day);
            paint.setColor(type == DayType.SIGNED ? Color.rgb(0x43, 0xA0, 0x47)
                    : type == DayType.SPECIAL ? Color.rgb(0xFB, 0x8C, 0x00) : Color.rgb(0xE0, 0xE0, 0xE0));
            canvas.drawCircle(cx, cy, cell * 0.4f, paint);
            paint.setColor(type == DayType.SIGNED || type == DayType.SPECIAL ? Color.WHITE : Color.BLACK);
            canvas.drawText(String.valueOf(day), cx, cy + paint.getTextSize() / 3, paint);
        }
    }
}
