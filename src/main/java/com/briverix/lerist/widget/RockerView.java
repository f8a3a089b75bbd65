package com.briverix.lerist.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Joystick: a round area with a knob that follows the finger inside it. A touch reports onStart,
 * then direction with the distance of the knob from the centre as a ratio of the largest distance
 * (0 to 1), and onFinish when the finger lifts, after which the knob springs back. A disabled
 * rocker ignores touches.
 */
public class RockerView extends View
{
    /**
     * Below this distance ratio the knob counts as at the centre.
     */
    private static final float CENTER_RATIO = 0.1f;

    /**
     * Four 90° sectors around the axes, and the centre.
     */
    public enum Direction
    {
        DIRECTION_LEFT, DIRECTION_RIGHT, DIRECTION_UP, DIRECTION_DOWN, DIRECTION_CENTER
    }

    /**
     * How the area is split into directions. DIRECTION_4_ROTATE_45: four sectors of 90°, turned
     * by 45° so that each is centred on an axis (up is 45° to 135°).
     */
    public enum DirectionMode
    {
        DIRECTION_4_ROTATE_45
    }

    /**
     * When direction is reported. CALL_BACK_MODE_MOVE: at the touch and on every move.
     */
    public enum CallBackMode
    {
        CALL_BACK_MODE_MOVE
    }

    public interface OnShakeListener
    {
        void onStart();

        void direction(Direction direction, float distanceRatio);

        void onFinish();
    }

    private final Paint areaPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint knobPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnShakeListener onShakeListener;
    /**
     * Knob position relative to the centre, in px.
     */
    private float knobX, knobY;

    public RockerView(Context context)
    {
        this(context, null);
    }

    public RockerView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        areaPaint.setColor(0x33000000);
        knobPaint.setColor(0x99000000);
    }

    /**
     * CALL_BACK_MODE_MOVE is the only mode, so the rocker always reports that way.
     */
    public void setCallBackMode(CallBackMode callBackMode)
    {
    }

    /**
     * DIRECTION_4_ROTATE_45 is the only mode, so the sectors are always those.
     */
    public void setOnShakeListener(DirectionMode directionMode, OnShakeListener onShakeListener)
    {
        this.onShakeListener = onShakeListener;
    }

    private float getAreaRadius()
    {
        return Math.min(getWidth(), getHeight()) / 2f;
    }

    private float getKnobRadius()
    {
        return getAreaRadius() / 3;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        canvas.drawCircle(cx, cy, getAreaRadius(), areaPaint);
        canvas.drawCircle(cx + knobX, cy + knobY, getKnobRadius(), knobPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        if (!isEnabled())
        {
            return false;
        }
        switch (event.getActionMasked())
        {
            case MotionEvent.ACTION_DOWN:
                if (onShakeListener != null)
                {
                    onShakeListener.onStart();
                }
                moveKnob(event.getX() - getWidth() / 2f, event.getY() - getHeight() / 2f);
                break;
            case MotionEvent.ACTION_MOVE:
                moveKnob(event.getX() - getWidth() / 2f, event.getY() - getHeight() / 2f);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                knobX = 0;
                knobY = 0;
                invalidate();
                if (onShakeListener != null)
                {
                    onShakeListener.onFinish();
                }
                break;
        }
        return true;
    }

    /**
     * Moves the knob toward the touch, kept inside the area, and reports its direction.
     */
    private void moveKnob(float dx, float dy)
    {
        float maxDistance = getAreaRadius() - getKnobRadius();
        float distance = (float) Math.hypot(dx, dy);
        float ratio = maxDistance <= 0 ? 0 : Math.min(distance / maxDistance, 1);
        float scale = distance > maxDistance && distance > 0 ? maxDistance / distance : 1;
        knobX = dx * scale;
        knobY = dy * scale;
        invalidate();
        if (onShakeListener != null)
        {
            onShakeListener.direction(getDirection(dx, dy, ratio), ratio);
        }
    }

    private Direction getDirection(float dx, float dy, float ratio)
    {
        if (ratio < CENTER_RATIO)
        {
            return Direction.DIRECTION_CENTER;
        }
        // Angle counter-clockwise from the right, with y turned to point up: 0 to 360.
        double angle = (Math.toDegrees(Math.atan2(-dy, dx)) + 360) % 360;
        if (angle < 45 || angle >= 315)
        {
            return Direction.DIRECTION_RIGHT;
        }
        else if (angle < 135)
        {
            return Direction.DIRECTION_UP;
        }
        else if (angle < 225)
        {
            return Direction.DIRECTION_LEFT;
        }
        return Direction.DIRECTION_DOWN;
    }
}
