// Stand-in for the QuadFlask colour-picker library (not served): the common base of its sliders.
package com.flask.colorpicker.slider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;

import com.flask.colorpicker.ColorPickerView;

/**
 * Horizontal bar with a handle; value runs from 0 (left) to 1 (right). Dragging moves the handle
 * and hands the value to the picker view it is bound to.
 */
public abstract class AbsCustomSlider extends View {
    protected int color = Color.WHITE;
    protected float value = 1f;
    protected ColorPickerView picker;
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public AbsCustomSlider(Context context) {
        super(context);
        handlePaint.setColor(Color.DKGRAY);
        handlePaint.setStyle(Paint.Style.STROKE);
        handlePaint.setStrokeWidth(4f);
    }

    /** Binds the slider to the picker whose lightness or alpha it sets. */
    public void setColorPicker(ColorPickerView picker) {
        this.picker = picker;
    }

    /** Shows the given colour on the bar and moves the handle to its value. */
    public void setColor(int color) {
        this.color = color;
        this.value = valueOf(color);
        invalidate();
    }

    protected abstract float valueOf(int color);

    protected abstract Shader barShader(float left, float right);

    protected abstract void onValueChanged(float value);

    @Override
    protected void onDraw(Canvas canvas) {
        float half = getHeight() / 2f;
        float left = half;
        float right = getWidth() - half;
        barPaint.setShader(barShader(left, right));
        canvas.drawRect(left, half / 2, right, half * 1.5f, barPaint);
        canvas.drawCircle(left + (right - left) * value, half, half * 0.8f, handlePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float half = getHeight() / 2f;
        float width = getWidth() - 2 * half;
        if (width <= 0) {
            return false;
        }
        value = Math.max(0f, Math.min(1f, (event.getX() - half) / width));
        invalidate();
        onValueChanged(value);
        return true;
    }
}
