package com.briverix.lerist.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * A Material style spinner: an arc that turns once a second and grows and shrinks while it turns.
 * Its size is the circle's diameter plus the stroke width.
 */
public class MaterialLoadingView extends View
{
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int radius;

    public MaterialLoadingView(Context context)
    {
        this(context, null);
    }

    public MaterialLoadingView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setColor(int color)
    {
        paint.setColor(color);
        invalidate();
    }

    /**
     * @param strokeWidth width of the arc in px
     */
    public void setStrokeWidth(float strokeWidth)
    {
        paint.setStrokeWidth(strokeWidth);
        requestLayout();
    }

    /**
     * @param radius radius of the arc's circle in px
     */
    public void setRadius(int radius)
    {
        this.radius = radius;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int size = (int) Math.ceil(radius * 2 + paint.getStrokeWidth());
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        long time = SystemClock.uptimeMillis();
        float start = time % 1000 * 360 / 1000f;
        float sweep = 30 + 240 * (float) Math.abs(Math.sin(time % 3000 * Math.PI / 3000));
        canvas.drawArc(oval, start, sweep, false, paint);
        // Drawing the next frame only while shown keeps a hidden spinner from using the CPU.
        if (getVisibility() == VISIBLE)
        {
            postInvalidateOnAnimation();
        }
    }
}
