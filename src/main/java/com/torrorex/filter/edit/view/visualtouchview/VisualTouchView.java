/*
 * Draws a marker bitmap centred on a point that callers set with setTouchPosition, and each call
 * redraws the view. The bitmap is decoded once in either constructor and can be released early
 * with recycleBitmap, after which drawing is skipped.
 */
package com.torrorex.filter.edit.view.visualtouchview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.torrorex.filter.R;

public class VisualTouchView extends View {

    public Context context;
    Bitmap touchBitmap;
    public float touchX ;
    public float touchY;

    public VisualTouchView(Context context){
        super(context);
        this.context = context;
        touchBitmap = BitmapFactory.decodeResource(this.context.getResources(), R.mipmap.white_balance_touch);
    }

    public VisualTouchView(Context context, AttributeSet attrs) {
        super(context,attrs);
        this.context = context;
        touchBitmap = BitmapFactory.decodeResource(this.context.getResources(), R.mipmap.white_balance_touch);
    }

    /**
     * Setting the field to null makes repeat calls do nothing, and onDraw then draws no marker.
     */
    public void recycleBitmap(){
        if(touchBitmap!=null&&!touchBitmap.isRecycled()){
            touchBitmap.recycle();
            touchBitmap = null;
        }
    }

    public void setTouchPosition(float x ,float y){
        touchX = x;
        touchY = y;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Draw the marker centred on the touch point
        if(touchBitmap!=null&&!touchBitmap.isRecycled()) {
            // The halves use integer division, so a 41-pixel-wide bitmap gives 20 and odd sizes
            // sit half a pixel off centre.
            canvas.drawBitmap(touchBitmap, touchX - touchBitmap.getWidth() / 2, touchY - touchBitmap.getHeight() / 2, null);
        }
        super.onDraw(canvas);
    }
}
