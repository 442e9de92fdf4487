package com.torrorex.photo.resdownload.ui.view.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * 页面指示点：选中为白色实心点，未选中为半透明点，大小由 LayoutParams 决定
 */
public class PageDotView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean selected;

    public PageDotView(Context context) {
        super(context);
    }

    public void setSelect(boolean select) {
        if (selected != select) {
            selected = select;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(selected ? Color.WHITE : 0x80FFFFFF);
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
    }
}
