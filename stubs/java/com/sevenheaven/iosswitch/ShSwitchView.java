// Stand-in (stubs/) for the sevenheaven iOS-style switch: a View drawn as a rounded track with a white knob, toggled by a tap.
package com.sevenheaven.iosswitch;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class ShSwitchView extends View {

    public interface OnSwitchStateChangeListener {
        void onSwitchStateChange(boolean isOn);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private boolean on;
    private OnSwitchStateChangeListener listener;

    public ShSwitchView(Context context) {
        this(context, null);
    }

    public ShSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public void setOn(boolean on) {
        this.on = on;
        invalidate();
    }

    public boolean isOn() {
        return on;
    }

    public void setOnSwitchStateChangeListener(OnSwitchStateChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean performClick() {
        // Here the knob jumps at once, while the library's switch animates its slide.
        on = !on;
        invalidate();
        if (listener != null) {
            listener.onSwitchStateChange(on);
        }
        return super.performClick();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (51 * density), widthMeasureSpec),
                resolveSize((int) (31 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth();
        float height = getHeight();
        float radius = height / 2;

        paint.setColor(on ? Color.parseColor("#58C674") : Color.parseColor("#E5E5E5"));
        rect.set(0, 0, width, height);
        canvas.drawRoundRect(rect, radius, radius, paint);

        paint.setColor(Color.WHITE);
        float knobRadius = radius - 2;
        float centerX = on ? width - radius : radius;
        canvas.drawCircle(centerX, radius, knobRadius, paint);
    }
}
