/*
 * Static bitmap helpers for decoding image files and assets, correcting EXIF rotation, sampling
 * down large files, scaling, making thumbnails and drawing rotated copies. The file decoders read
 * the EXIF orientation through readExifOrientation, turn it into 0, 90, 180 or 270 degrees,
 * decode, then rotate with a Matrix and recycle the unrotated bitmap when a new one was produced.
 * Several helpers catch failures, including OutOfMemoryError, and fall back to null or to the
 * unchanged input instead of throwing.
 */
package com.torrorex.filter.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.text.TextUtils;

import com.torrorex.common.util.DensityUtil;

import java.io.IOException;
import java.io.InputStream;

/**
 * Bitmap 工具类
 */
public final class BitmapUtils {
    /**
     * 获取图片的旋转角度
     *
     * @param path 图片路径
     * @return 旋转角度
     */
    public static int getExifRotation(String path) {
        // EXIF orientations other than the three rotations, such as mirrored ones, as well as an
        // empty path or any read failure, give 0.
        int rotation = 0;
        int orientation = ExifInterface.ORIENTATION_NORMAL;
        try {
            if(!TextUtils.isEmpty(path)) {
                ExifInterface exif = new ExifInterface(path);
                orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                rotation = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                rotation = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                rotation = 270;
                break;
            case ExifInterface.ORIENTATION_NORMAL:
            default:
                rotation = 0;
                break;
        }
        return rotation;
    }

    /**
     * 旋转图片
     *
     * @param mBitmap 图片位图
     * @param degrees 旋转角度
     * @return 旋转后的图片
     */
    public static Bitmap rotateBitmap(Bitmap mBitmap, int degrees) {
        Bitmap bitmap = null;
        Matrix m = new Matrix();
        m.postRotate(degrees);
        try {
            bitmap = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), m, true);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }

        // If creating the rotated copy failed, the input is returned untouched.
        if (bitmap == null) {
            bitmap = mBitmap;
        }

        // Otherwise the input is recycled, so callers must use only the returned bitmap; when
        // createBitmap hands back the same object, it stays alive.
        if (mBitmap != bitmap && !mBitmap.isRecycled()) {
            mBitmap.recycle();
        }
        return bitmap;
    }

    public static Bitmap decodeFile(String path) {
        return decodeFileWithOptions(path, null);
    }

    public static Bitmap decodeFileWithOptions(String path, BitmapFactory.Options opts) {
        Bitmap bitmap = null;
        int degrees = getRotationDegrees(path);
        try {
            // With no caller options a full-size ARGB_8888 decode is used; caller options,
            // including inSampleSize, are passed through as given.
            if (opts == null) {
                Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;
                opts = new BitmapFactory.Options();
                opts.inJustDecodeBounds = false;
                opts.inPreferredConfig = bitmapConfig;
            }
            bitmap = BitmapFactory.decodeFile(path, opts);

            if (bitmap != null) {
                // The angle was read before decoding; an error while rotating leaves the unrotated
                // bitmap to be returned, and a failed decode returns null.
                if (degrees != 0) {
                    Matrix m = new Matrix();
                    m.postRotate(degrees);
                    Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
                    if (newBitmap != bitmap) {
                        bitmap.recycle();
                        bitmap = newBitmap;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }

        return bitmap;

    }

    /**
     * 由文件路径获取Bitmap
     *
     * @param path      文件路径
     * @param maxWidth  限制图片宽度
     * @param maxHeight 限制图片高度
     * @return 位图
     */
    public static Bitmap decodeSampledFile(String path, int maxWidth, int maxHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // First pass fills options.outWidth and outHeight with the stored size without allocating
        // pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        int degrees = getRotationDegrees(path);

        // The limits describe the upright image while sampling works on stored dimensions, so a
        // quarter turn swaps them, e.g. a 4000x3000 file tagged 90 degrees with limits 1080x1920
        // is tested against 1920x1080.
        if (degrees == 90 || degrees == 270) {
            int temp = maxWidth;
            maxWidth = maxHeight;
            maxHeight = temp;
        }

        options.inSampleSize = calculateInSampleSize(options, maxWidth, maxHeight);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = null;
        // A failed decode gives null; the rotation below is outside this try, so an error there
        // reaches the caller.
        try {
            bitmap = BitmapFactory.decodeFile(path, options);
        } catch (Throwable e) {
        }

        if (bitmap != null) {
            if (degrees != 0) {
                Matrix m = new Matrix();
                m.postRotate(degrees);
                Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
                if (newBitmap != bitmap) {
                    bitmap.recycle();
                    bitmap = newBitmap;
                }
            }
        }
        return bitmap;
    }

    /**
     * 在Asset中载入图像
     *
     * @param context   Context上下文
     * @param path      图像路径
     * @param maxWidth  限制图片宽度
     * @param maxHeight 限制图片高度
     * @return 图像Bitmap
     */
    public static Bitmap loadAssetScaled(Context context, String path, int maxWidth, int maxHeight) {
        // The decoded asset is stretched to exactly maxWidth by maxHeight, ignoring aspect ratio,
        // and then recycled; a missing asset yields null, and an OutOfMemoryError while scaling
        // leaves the unscaled image.
        Bitmap bitmap = loadAsset(context, path);
        try {
            bitmap = scaleBitmap(bitmap, maxWidth, maxHeight, true);
        } catch (OutOfMemoryError e) {
            // do nothing -- return with unscaled image
        }

        return bitmap;
    }

    public static Bitmap loadAsset(Context context, String fileName) {
        AssetManager asset = context.getResources().getAssets();
        Bitmap bitmap = null;

        InputStream inputStream = null;
        try {
            // Any Throwable while opening or decoding gives null; the stream is closed in either
            // case.
            inputStream = asset.open(fileName);
            bitmap = BitmapFactory.decodeStream(inputStream);
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return bitmap;
    }

    /**
     * 缩放bitmap到固定宽高
     *
     * @param src          要缩放的bitmap
     * @param dstWidth     新的宽度
     * @param dstHeight    新的高度
     * @param shouldRecyle 是否回收旧的bitmap对象
     */
    private static Bitmap scaleBitmap(Bitmap src, int dstWidth, int dstHeight,
                                      boolean shouldRecyle) {
        // Null input or a non-positive size returns the source unchanged and not recycled.
        if (src == null || dstWidth <= 0 || dstHeight <= 0)
            return src;

        Rect dstRect = new Rect(0, 0, dstWidth, dstHeight);

        // The source is drawn into a new ARGB_8888 bitmap of the target size, stretching each axis
        // independently.
        Bitmap dst = Bitmap.createBitmap(dstRect.width(), dstRect.height(), Bitmap.Config.ARGB_8888);
        if (dst != null) {
            Canvas canvas = new Canvas(dst);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setDither(true);
            paint.setAntiAlias(true);
            canvas.drawBitmap(src, null, dstRect, paint);

            if (shouldRecyle)
                src.recycle();
            return dst;
        } else {
            return src;
        }
    }

    public static Bitmap createThumbnail(Context context, Bitmap src) {
        Bitmap thumbnail = null;
        if (src != null && !src.isRecycled()) {
            // Target for the shorter side: half of DensityUtil.dip2px(context, 76), but at least
            // 100 pixels.
            int maxThumbSize = DensityUtil.dip2px(context, 76.0F) / 2;
            if (maxThumbSize < 100) {
                maxThumbSize = 100;
            }

            int width = src.getWidth();
            int height = src.getHeight();

            // Scaled only when both sides exceed the target, so the shorter side becomes the
            // target: 1000x800 with target 100 gives scale 0.125 and 125x100. Otherwise a mutable
            // ARGB_8888 copy is made, null if copying fails; the source is never recycled.
            if (width > maxThumbSize && height > maxThumbSize) {
                float scale = (float) maxThumbSize / (float) Math.min(width, height);
                int w = (int) (width * scale);
                int h = (int) (height * scale);
                thumbnail = Bitmap.createScaledBitmap(src, w, h, false);
            } else {
                try {
                    thumbnail = src.copy(Bitmap.Config.ARGB_8888, true);
                } catch (Exception e) {

                } catch (Error e) {

                }
            }
        }
        return thumbnail;
    }

    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        return computeSampleSize(options.outWidth, options.outHeight, reqWidth, reqHeight);
    }

    /**
     * 计算采样倍数
     *
     * @param width     原图像宽度
     * @param height    原图像高度
     * @param maxWidth  限制图片宽度
     * @param maxHeight 限制图片高度
     * @return 压缩倍数
     */
    private static int computeSampleSize(final int width, final int height, int maxWidth, int maxHeight) {
        // Doubles the factor while both half dimensions divided by it still exceed their limits,
        // so the result is a power of two. E.g. 4000x3000 against 1920x1080: halves 2000 and 1500
        // pass at 1, but at 2 the half height gives 750, not above 1080, so the result is 2 and
        // the decode is 2000x1500.
        int inSampleSize = 1;

        if (height > maxHeight || width > maxWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            while ((halfHeight / inSampleSize) > maxHeight
                    && (halfWidth / inSampleSize) > maxWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * 获取图片的旋转角度
     *
     * @param imagePath 图片路径
     * @return 图片翻转角度
     */
    private static int getRotationDegrees(String imagePath) {
        // Same mapping as getExifRotation: mirrored or unknown orientations and unreadable files
        // become 0.
        int rotationNum = BitmapUtils.readExifOrientation(imagePath);

        int rotation;
        switch (rotationNum) {
            case ExifInterface.ORIENTATION_NORMAL:
                rotation = 0;
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                rotation = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                rotation = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                rotation = 270;
                break;
            default:
                rotation = 0;
        }

        return rotation;
    }

    /**
     * Inverse of getRotationDegrees for 90, 180 and 270; any other value, including negatives or
     * 360, gives ORIENTATION_NORMAL.
     */
    public static int orientationFromDegrees(int rotation) {
        int rotationNum = ExifInterface.ORIENTATION_NORMAL;

        switch (rotation) {
            case 90:
                rotationNum = ExifInterface.ORIENTATION_ROTATE_90;
                break;
            case 180:
                rotationNum = ExifInterface.ORIENTATION_ROTATE_180;
                break;
            case 270:
                rotationNum = ExifInterface.ORIENTATION_ROTATE_270;
                break;
        }

        return rotationNum;
    }

    public static int readExifOrientation(String imagePath) {
        int rotateNum = ExifInterface.ORIENTATION_NORMAL;

        // An empty path, or an IOException while opening the file, returns ORIENTATION_NORMAL
        // instead of throwing.
        if (TextUtils.isEmpty(imagePath)) {
            return rotateNum;
        }

        ExifInterface exif = null;
        try {
            exif = new ExifInterface(imagePath);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (exif != null) {
            rotateNum = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        }

        return rotateNum;
    }

    public static boolean isBitmapValid(Bitmap bitmap) {
        return (bitmap != null) && (bitmap.isRecycled() == false);
    }

    public interface Callback2 {

        /**
         * callback on success.
         *
         * @param filename the file name
         */
        void onSuccess(String filename);

        /**
         * callback when error occurred.
         *
         * @param status Error code
         */
        void onFailure(ErrorCode status);
    }

    public enum ErrorCode {
        ERROR_CODE_IO_EXCEPTION, ERR_CODE_WRITE_FAILED
    }

    /**
     * Draws src turned by degrees into dst, scaled to fill dst.
     */
    public static void drawRotated(Bitmap src, Bitmap dst, int degrees) {
        // Fills dst with src turned about its centre; quarter turns swap width and height, so the
        // rotated bounds are shifted back to the origin and then stretched to dst. E.g. a 400x300
        // source at 90 degrees has bounds 300x400, is shifted by (-50, 50), and a 150x200 dst
        // scales it by 0.5 on each axis.
        Matrix m = new Matrix();
        // -90 % 180 is -90, so negative quarter turns also swap.
        boolean swap = degrees % 180 != 0;
        float sw = swap ? src.getHeight() : src.getWidth();
        float sh = swap ? src.getWidth() : src.getHeight();
        m.postRotate(degrees, src.getWidth() / 2f, src.getHeight() / 2f);
        m.postTranslate((sw - src.getWidth()) / 2f, (sh - src.getHeight()) / 2f);
        m.postScale(dst.getWidth() / sw, dst.getHeight() / sh);
        // FILTER_BITMAP_FLAG smooths the result when it is scaled.
        new Canvas(dst).drawBitmap(src, m, new Paint(Paint.FILTER_BITMAP_FLAG));
    }
}
