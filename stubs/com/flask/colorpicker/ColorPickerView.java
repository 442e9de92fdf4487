// Stand-in for the QuadFlask colour-picker library (not served): ColorPickerView, as the
// project's fork (com.flask.colorpicker.builder.ColorPickerDialogBuilder) calls it. A colour
// wheel, or the given bitmap, to pick a colour from by touch. The bitmap constructor, the bitmap
// toggle and OnSelectColorListener are the fork's additions; the library has none of them.
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.flask.colorpicker.renderer.ColorWheelRenderer;
import com.flask.colorpicker.renderer.SimpleColorWheelRenderer;
import com.flask.colorpicker.slider.AlphaSlider;
import com.flask.colorpicker.slider.LightnessSlider;

import java.util.ArrayList;
import java.util.List;

public class ColorPickerView extends View {

    /** Told when a colour is picked (true) or the pick is cleared by a touch outside (false). */
    public interface OnSelectColorListener {
        void onSelectColor(boolean isSelect, int selectColor);
    }

    public enum WHEEL_TYPE {
        CIRCLE, FLOWER
    }

    private final Bitmap bitmap;
    private boolean bitmapMode;
    private ColorWheelRenderer renderer = new SimpleColorWheelRenderer();
    private int density = 10;
    private float lightness = 1f;
    private float alpha = 1f;
    private final float[] hsv = new float[]{0f, 0f, 1f};
    private Integer[] colors = new Integer[]{null, null, null, null, null};
    private int selectedIndex;
    private final List<OnColorSelectedListener> listeners = new ArrayList<>();
    private OnSelectColorListener selectListener;
    private LightnessSlider lightnessSlider;
    private AlphaSlider alphaSlider;
    private EditText colorEdit;
    private LinearLayout colorPreview;
    private boolean updatingEdit;
    private final RectF bitmapRect = new RectF();
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public ColorPickerView(Context context, Bitmap bitmap) {
        super(context);
        this.bitmap = bitmap;
    }

    /** Switches between the wheel and the bitmap (only when a usable bitmap was given). */
    public void toggleBitmap() {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmapMode = !bitmapMode;
            invalidate();
        }
    }

    /** True while the wheel is shown, false while colours are taken from the bitmap. */
    public boolean isWheelShown() {
        return !bitmapMode;
    }

    /** True while no colour is selected in the current slot. */
    public boolean isSelectionEmpty() {
        return colors[selectedIndex] == null;
    }

    public void setOnSelectColorListener(OnSelectColorListener listener) {
        this.selectListener = listener;
    }

    public void setRenderer(ColorWheelRenderer renderer) {
        this.renderer = renderer;
        invalidate();
    }

    public void setDensity(int density) {
        this.density = Math.max(2, density);
        invalidate();
    }

    public void addOnColorSelectedListener(OnColorSelectedListener listener) {
        listeners.add(listener);
    }

    public int getSelectedColor() {
        Integer color = colors[selectedIndex];
        return color == null ? Color.WHITE : color;
    }

    public Integer[] getAllColors() {
        return colors;
    }

    public void setColorEditTextColor(int color) {
        if (colorEdit != null) {
            colorEdit.setTextColor(color);
        }
    }

    /** Sets the initial colour slots and the selected slot. */
    public void setInitialColors(Integer[] initialColors, Integer index) {
        colors = initialColors;
        selectedIndex = index == null ? 0 : index;
        Integer color = colors[selectedIndex];
        if (color != null) {
            Color.colorToHSV(color, hsv);
            lightness = hsv[2];
            alpha = Color.alpha(color) / 255f;
        }
        invalidate();
    }

    public void setLightnessSlider(LightnessSlider slider) {
        lightnessSlider = slider;
        slider.setColorPicker(this);
    }

    public void setAlphaSlider(AlphaSlider slider) {
        alphaSlider = slider;
        slider.setColorPicker(this);
    }

    /** Shows the selected colour as #AARRGGBB; a valid colour typed in is taken as the pick. */
    public void setColorEdit(EditText edit) {
        colorEdit = edit;
        edit.setVisibility(View.VISIBLE);
        edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (updatingEdit) {
                    return;
                }
                try {
                    int color = Color.parseColor(s.toString());
                    Color.colorToHSV(color, hsv);
                    lightness = hsv[2];
                    alpha = Color.alpha(color) / 255f;
                    select(color, false);
                } catch (IllegalArgumentException e) {
                    // incomplete text: wait for more input
                }
            }
        });
    }

    /** Binds the preview row: each child shows one slot, and a tap on it selects that slot. */
    public void setColorPreview(LinearLayout preview, Integer index) {
        colorPreview = preview;
        for (int i = 0; i < preview.getChildCount(); i++) {
            final int slot = i;
            preview.getChildAt(i).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (colors[slot] != null) {
                        selectedIndex = slot;
                        setInitialColors(colors, slot);
                        select(colors[slot], true);
                    }
                }
            });
        }
    }

    public void setLightness(float value) {
        lightness = value;
        if (colors[selectedIndex] != null) {
            select(currentColor(), true);
        }
        invalidate();
    }

    public void setAlphaValue(float value) {
        alpha = value;
        if (colors[selectedIndex] != null) {
            select(currentColor(), true);
        }
        invalidate();
    }

    private int currentColor() {
        float[] c = new float[]{hsv[0], hsv[1], lightness};
        return Color.HSVToColor((int) (alpha * 255), c);
    }

    private void select(int color, boolean updateEdit) {
        colors[selectedIndex] = color;
        if (lightnessSlider != null) {
            lightnessSlider.setColor(color);
        }
        if (alphaSlider != null) {
            alphaSlider.setColor(color);
        }
        if (updateEdit && colorEdit != null) {
            updatingEdit = true;
            colorEdit.setText("#" + Integer.toHexString(color).toUpperCase());
            updatingEdit = false;
        }
        if (colorPreview != null && selectedIndex < colorPreview.getChildCount()) {
            View child = colorPreview.getChildAt(selectedIndex);
            ImageView image = child instanceof ImageView ? (ImageView) child
                    : (ImageView) child.findViewById(R.id.image_preview);
            if (image != null) {
                image.setImageDrawable(new ColorDrawable(color));
            }
        }
        for (OnColorSelectedListener listener : listeners) {
            listener.onColorSelected(color);
        }
        if (selectListener != null) {
            selectListener.onSelectColor(true, color);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy) * 0.9f;
        if (bitmapMode) {
            fitBitmap();
            canvas.drawBitmap(bitmap, null, bitmapRect, bitmapPaint);
        } else if (radius > 0) {
            renderer.draw(canvas, cx, cy, radius, density, lightness, alpha);
        }
    }

    private void fitBitmap() {
        float scale = Math.min(getWidth() / (float) bitmap.getWidth(), getHeight() / (float) bitmap.getHeight());
        float w = bitmap.getWidth() * scale;
        float h = bitmap.getHeight() * scale;
        bitmapRect.set((getWidth() - w) / 2f, (getHeight() - h) / 2f, (getWidth() + w) / 2f, (getHeight() + h) / 2f);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_MOVE && action != MotionEvent.ACTION_UP) {
            return true;
        }
        float x = event.getX();
        float y = event.getY();
        Integer picked = bitmapMode ? pickFromBitmap(x, y) : pickFromWheel(x, y);
        if (picked != null) {
            select(picked, true);
        } else if (action == MotionEvent.ACTION_UP && selectListener != null) {
            selectListener.onSelectColor(false, 0);
        }
        return true;
    }

    private Integer pickFromWheel(float x, float y) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy) * 0.9f;
        double dist = Math.hypot(x - cx, y - cy);
        if (radius <= 0 || dist > radius) {
            return null;
        }
        double angle = Math.toDegrees(Math.atan2(cy - y, x - cx));
        hsv[0] = (float) (angle < 0 ? angle + 360 : angle);
        hsv[1] = (float) (dist / radius);
        return currentColor();
    }

    private Integer pickFromBitmap(float x, float y) {
        fitBitmap();
        if (!bitmapRect.contains(x, y)) {
            return null;
        }
        int px = (int) ((x - bitmapRect.left) / bitmapRect.width() * (bitmap.getWidth() - 1));
        int py = (int) ((y - bitmapRect.top) / bitmapRect.height() * (bitmap.getHeight() - 1));
        int color = bitmap.getPixel(px, py) | 0xFF000000;
        Color.colorToHSV(color, hsv);
        lightness = hsv[2];
        alpha = 1f;
        return color;
    }
}
