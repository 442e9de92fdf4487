/*
 * Glide transformation that copies a bitmap into one of the same size with its corners rounded by
 * a fixed radius. The requested output size is ignored. The result bitmap comes from Glide's
 * bitmap pool when a match exists and is created otherwise.
 */
package com.torrorex.photo.resdownload.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.torrorex.common.util.DensityUtil;

public class RoundedBitmapTransformation extends BitmapTransformation {

    private float radius = 0f;


    public RoundedBitmapTransformation(Context context) {
        this(context, 4);
    }

    public RoundedBitmapTransformation(Context context, int dp) {
        super(context);
        // The radius is given in dp and converted to pixels once. The one-argument constructor
        // uses 4dp.
        radius = DensityUtil.dip2px(context, dp);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return createRoundedBitmap(pool, toTransform);
    }

    private Bitmap createRoundedBitmap(BitmapPool pool, Bitmap bitmapTransform) {
        if (null == bitmapTransform) {
            return null;
        }
        Bitmap result = pool.get(bitmapTransform.getWidth(), bitmapTransform.getHeight(), Bitmap.Config.ARGB_8888);
        if (null == result) {
            // 如果缓存池中没有符合条件的Bitmap,重新创建一个
            result = Bitmap.createBitmap(bitmapTransform.getWidth(), bitmapTransform.getHeight(), Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        // 用原图作为着色器
        paint.setShader(new BitmapShader(bitmapTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        // 画圆角
        canvas.drawRoundRect(new RectF(0, 0, bitmapTransform.getWidth(), bitmapTransform.getHeight()), radius, radius, paint);
        return result;
    }

    // 缓存标识，包含圆角半径
    @Override
    public String getId() {
        // The rounded radius is part of the id Glide uses in its cache key, so transformations
        // with different radii do not share cached results.
        return getClass().getName() + Math.round(radius);
    }
}
