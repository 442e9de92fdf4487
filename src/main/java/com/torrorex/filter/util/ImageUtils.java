/*
 * Loads images from files, assets and resources as Bitmaps bounded by a pixel budget, reads and
 * writes EXIF orientation and date, saves bitmaps as PNG or JPEG, and makes scaled, rotated,
 * flipped and thumbnail copies. Budgets come from two places: getMemoryPixelLimit caps at screen
 * pixels (at most 2073600), while getPixelBudget maps a size rank, computed once from total device
 * memory and cached in CommonPrefs, to a fixed pixel count. loadBitmap decodes bounds first, then
 * either decodes directly or subsamples and passes to decodeAndScale, which scales to the exact
 * budget and applies the EXIF rotation. Format checks go through getMimeType, which reads
 * outMimeType from a bounds-only decode.
 */
package com.torrorex.filter.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.text.TextUtils;
import android.text.format.Formatter;

import com.torrorex.common.util.CommonPrefs;
import com.torrorex.common.util.DateFormatter;
import com.torrorex.common.util.DensityUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

public final class ImageUtils {

    // 图片格式
    public static final String FORMAT_PNG = "PNG";
    public static final String FORMAT_JPG = "JPG";
    public static final String FORMAT_GIF = "GIF";
    /**
     * Save-mode codes for saveBitmap: only SAVE_FORMAT_PNG selects PNG; SAVE_FORMAT_JPEG,
     * SAVE_FORMAT_DEFAULT and any other value all take the JPEG branch.
     */
    public static final int SAVE_FORMAT_JPEG = 0;
    public static final int SAVE_FORMAT_DEFAULT = 1;
    public static final int SAVE_FORMAT_PNG = 2;
    // 兆
    public static final long MEGABYTE = 1048576L;

    /**
     * Squared in computeScreenScaledSize, so the budget there is screen pixels times about 1.96.
     */
    private static final float DENSITY_FACTOR = 1.4f;

    /**
     * Keys for CommonPrefs; both getters read them with a default of -1, which marks "not yet
     * stored".
     */
    public static final String KEY_EDIT_SIZE_RANK = "EDIT_SIZE_RANK_KEY";
    public static final String KEY_EDIT_FORMAT_RANK = "EDIT_FORMAT_RANK_KEY";

    public static final String KEY_COMMON_CACHE_SOURCE = "COMMON_CACHE_KEY_SOURCE";
    public static final String KEY_COMMON_CACHE_RESULT = "COMMON_CACHE_KEY_RESULT";

    /**
     * 返回编辑时的图片尺寸等级
     * 0为最小，4或5为最大
     * @param applicationContext applictaion context
     * @return int
     */
    public static final int getEditSizeRank(Context applicationContext) {
        // Any negative value, including the -1 default for a missing key, triggers a one-time
        // computation from total memory that is written back, so later calls reuse the cached rank
        // without querying memory again.
        int rank = CommonPrefs.readCommonInt(applicationContext, KEY_EDIT_SIZE_RANK, -1);
        if (rank < 0) {
            rank = computeSizeRank(applicationContext);
            CommonPrefs.writeCommonInt(applicationContext, KEY_EDIT_SIZE_RANK, rank);
        }
        return rank;
    }

    /**
     * 保存的策略等级
     *
     * @param applicationContext context
     * @return int
     */
    public static final int getEditFormatRank(Context applicationContext) {
        // A missing or negative rank becomes SAVE_FORMAT_DEFAULT (1) and is persisted, so the
        // first call fixes the value for later reads.
        int rank = CommonPrefs.readCommonInt(applicationContext, KEY_EDIT_FORMAT_RANK, -1);
        if (rank < 0) {
            rank = SAVE_FORMAT_DEFAULT;
            CommonPrefs.writeCommonInt(applicationContext, KEY_EDIT_FORMAT_RANK, rank);
        }
        return rank;
    }

    private static final int computeSizeRank(Context applicationContext) {
        // Buckets total memory in MEGABYTE steps with inclusive upper bounds: exactly 1024 MB
        // gives 1, 3072 MB exceeds 2048 MB and gives 4. Results run from 0 to 4; the products are
        // long because MEGABYTE is long.
        long size = DeviceUtils.getMemoryState(applicationContext).getTotal();
        Formatter.formatFileSize(applicationContext, size);
        if (size <= 512 * MEGABYTE) {
            return 0;
        } else if (size <= 1024 * MEGABYTE) {
            return 1;
        } else if (size <= 1536 * MEGABYTE) {
            return 2;
        } else if (size <= 2048 * MEGABYTE) {
            return 3;
        }
        return 4;
    }

    /**
     * Maps the edit size rank to a pixel count. Ranks 4 and 5 share the top budget, and rank 0 or
     * any value outside 1 to 5 falls to the smallest. For example, rank 2 gives 4,320,000 pixels,
     * which is 2400x1800 for a 4:3 image.
     */
    private static long getPixelBudget(Context applicationContext) {
        final long sizeLimit;
        final int rank = getEditSizeRank(applicationContext);
        switch (rank) {
            case 5:
            case 4:
                sizeLimit = 8120832L; // ~8.1MP
                break;
            case 3:
                sizeLimit = 6000000L; // ~6MP
                break;
            case 2:
                sizeLimit = 4320000L; // ~4MP
                break;
            case 1:
                sizeLimit = 1920000L; // ~2MP
                break;
            default:
                sizeLimit = 786432L; // ~0.75MP
                break;
        }
        return sizeLimit;
    }

    /**
     * 根据屏幕尺寸调整图片大小 返回解码之后的bitmap
     *
     * @param applicationContext apk
     * @param imagePath          路径
     * @return bitmap
     */
    public static Bitmap loadScaledBitmap(Context applicationContext, String imagePath) {
        // Uses the screen-bound limit, not the memory-rank budget that loadBitmapForEdit uses.
        return loadBitmap(applicationContext, imagePath, getMemoryPixelLimit(applicationContext));
    }

    /**
     * 根据宽高返回新的宽高
     * @param applicationContext Context
     * @param nWidth 原宽
     * @param nHeight 原高
     * @return 新的宽高
     */
    public static int[] computeScaledSize(Context applicationContext, int nWidth, int nHeight) {
        // An image under the limit keeps its size. Otherwise both sides are multiplied by
        // sqrt(limit/area), which keeps the aspect ratio; results are truncated and held to at
        // least 1. Example: limit 2,073,600 and 4000x3000 (12,000,000) give a scale of about
        // 0.4157, so the result is 1662x1247.
        final long sizeLimit = getMemoryPixelLimit(applicationContext);
        final int[] nSize = new int[2];
        if (sizeLimit > nWidth * nHeight) {
            nSize[0] = nWidth;
            nSize[1] = nHeight;
        } else {
            final double scale = Math.sqrt((double) sizeLimit / (double) (nWidth * nHeight));
            nSize[0] = Math.max(1, (int) (nWidth * scale));
            nSize[1] = Math.max(1, (int) (nHeight * scale));
        }
        return nSize;
    }

    /**
     * A reported screen width of exactly 1080 skips the pixel-count query and uses 2073600
     * directly; otherwise the screen pixel count is used, capped at 2073600. For example, a
     * 720x1280 screen yields 921,600.
     */
    private static long getMemoryPixelLimit(Context applicationContext) {
        // 1920 * 1080
        final long maxPixels = 2073600L;
        long screenPixels;
        int resolution = DensityUtil.getScreenWidth(applicationContext);
        if (resolution == 1080) {
            screenPixels = maxPixels;
        } else {
            screenPixels = DensityUtil.getScreenPixelCount(applicationContext);
        }
        return Math.min(screenPixels, maxPixels);
    }

    /**
     * 返回屏幕缩放尺寸
     * @param applicationContext applicationContext
     * @param nWidth 原图宽度
     * @param nHeight 原图高度
     */
    public static int[] computeScreenScaledSize(Context applicationContext, int nWidth, int nHeight) {
        int screenSize = DensityUtil.getScreenWidth(applicationContext);
        int pixel = DensityUtil.getScreenHeight(applicationContext) * screenSize ;
        // The limit is width times height times 1.4 squared. A 1080x1920 screen gives about
        // 4,064,000 pixels, and scaling then follows the same square-root rule as
        // computeScaledSize.
        final long sizeLimit = (long) (pixel * DENSITY_FACTOR * DENSITY_FACTOR);
        final int[] nSize = new int[2];
        if (sizeLimit > nWidth * nHeight) {
            nSize[0] = nWidth;
            nSize[1] = nHeight;
        } else {
            final double scale = Math.sqrt((double) sizeLimit / (double) (nWidth * nHeight));
            nSize[0] = Math.max(1, (int) (nWidth * scale));
            nSize[1] = Math.max(1, (int) (nHeight * scale));
        }
        return nSize;
    }

    /**
     * 使用precomputed sizeLimit载入bitmap给编辑器
     *
     * @param applicationContext context
     * @param imagePath          path
     * @return bitmap
     */
    public static Bitmap loadBitmapForEdit(Context applicationContext, String imagePath) {
        // Uses the memory-rank budget from getPixelBudget, so low-memory devices get smaller edit
        // bitmaps than the screen-based loaders would produce.
        return loadBitmap(applicationContext, imagePath, getPixelBudget(applicationContext));
    }

    public static Bitmap loadBitmapSampled(Context applicationContext, String imagePath, int sampledPixel) {
        return loadBitmap(applicationContext, imagePath, sampledPixel);
    }

    /**
     * Predicts the size loadBitmapForEdit would produce, from a bounds-only decode, without
     * loading pixels.
     */
    public static int[] getScaledSize(Context applicationContext, String imagePath) {
        return getScaledSizeForPath(imagePath, getPixelBudget(applicationContext));
    }

    /**
     * 使用sizeLimit载入bitmap，返回bitmap的尺寸，不加载像素
     *
     * @param imagePath  path
     * @param pixelLimit limit
     * @return rect[]
     */
    public static int[] getScaledSizeForPath(String imagePath, long pixelLimit) {
        // Returns null for a null or empty path. Unlike computeScaledSize it rounds with +0.5 and
        // has no minimum of 1. It swaps the sides when EXIF says 90 or 270, so the result matches
        // the displayed orientation. Example: 4000x3000 with rotation 90 and budget 6,000,000
        // gives a scale of sqrt(0.5), then 2828x2121, returned as {2121, 2828}.
        int[] rect = null;
        if (!TextUtils.isEmpty(imagePath)) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imagePath, options);
            int nWidth;
            int nHeight;
            if (pixelLimit > options.outWidth * options.outHeight) {
                nWidth = options.outWidth;
                nHeight = options.outHeight;
            } else {
                final float scale =
                        (float) Math.sqrt((double) pixelLimit / (double) (options.outWidth * options.outHeight));
                nWidth = (int) (options.outWidth * scale + 0.5f);
                nHeight = (int) (options.outHeight * scale + 0.5f);
            }
            final int orientation = ImageUtils.getExifRotation(imagePath);
            final boolean isHorizontal = ((orientation == 90) || (orientation == 270));
            if (isHorizontal) {
                rect = new int[]{nHeight, nWidth};
            } else {
                rect = new int[]{nWidth, nHeight};
            }
        }
        return rect;
    }

    /**
     * load bitmap
     *
     * @param applicationContext context
     * @param imagePath          path
     * @param pixelLimit         pixel
     * @return bitmap
     */
    public static Bitmap loadBitmap(Context applicationContext, String imagePath, long pixelLimit) {
        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(imagePath)) {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // The bounds-only pass fills outWidth and outHeight without allocating pixels; the
            // same options object is reused for the real decode, so inJustDecodeBounds must be
            // reset before it.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imagePath, options);
            // When the image is under the limit it is decoded as stored, with no EXIF rotation;
            // only the resampling branch rotates.
            if (pixelLimit > options.outWidth * options.outHeight) {
                // No resampling necessary.
                options.inJustDecodeBounds = false;
                bitmap = BitmapUtils.decodeFileWithOptions(imagePath, options);
            } else {
                // 保持宽高比例
                final double ratio =
                        Math.sqrt((double) pixelLimit / (double) (options.outWidth * options.outHeight));
                // The sample size is floor(1/ratio), at least 1. Example: 4000x3000 with limit
                // 2,073,600 gives a ratio of about 0.4157, so 1/ratio is about 2.4 and the sample
                // size is 2, decoding 2000x1500. decodeAndScale then shrinks that to the limit.
                // BitmapFactory rounds non-power-of-two sample sizes down.
                int sampleSize = Math.max(1, (int) (1.0 / ratio));
                // Perform resampling.
                options.inJustDecodeBounds = false;
                options.inSampleSize = sampleSize;
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                bitmap = decodeAndScale(applicationContext, imagePath, options, pixelLimit);
            }
        }
        return bitmap;
    }

    /**
     * Any Throwable while opening or decoding, OutOfMemoryError included, yields null; the stream
     * is closed in finally on every path.
     */
    public static Bitmap loadAssetBitmap(Context applicationContext, String imagePath) {
        Bitmap bmp = null;
        AssetManager assets = applicationContext.getResources().getAssets();
        InputStream inputStream = null;
        try {
            inputStream = assets.open(imagePath);
            bmp = BitmapFactory.decodeStream(inputStream);
        } catch (Throwable e) {
            // 加载失败返回 null
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                // ignore exception
            }
        }
        return bmp;
    }

    public static Bitmap loadResourceBitmap(Context applicationContext, int resourceId) {
        final Resources res = applicationContext.getResources();
        return BitmapFactory.decodeResource(res, resourceId);
    }

    /**
     * Decodes at full resource size, then stretches to exactly expectWidth x expectHeight without
     * keeping the aspect ratio. Returns null if the decode fails.
     */
    public static Bitmap loadResourceScaled(Context applicationContext, int resourceId,
                                            int expectWidth, int expectHeight) {
        final Resources res = applicationContext.getResources();
        Bitmap orignal = BitmapFactory.decodeResource(res, resourceId);
        Bitmap scaledBitmap = null;
        if (isBitmapValid(orignal)) {
            scaledBitmap = Bitmap.createScaledBitmap(orignal, expectWidth, expectHeight, true);
            // createScaledBitmap can return the same instance when the size already matches, so
            // the source is recycled only when a new bitmap came back.
            if (scaledBitmap != orignal) {
                recycleBitmap(orignal);
            }
        }
        return scaledBitmap;
    }

    /**
     * Two-pass decode: the bounds pass supplies the dimensions that calculateInSampleSize needs
     * before any pixels are allocated.
     */
    public static Bitmap decodeSampledFile(String pathName, int reqWidth, int reqHeight, boolean useMin) {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pathName, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight, useMin);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(pathName, options);
    }

    /**
     * Each loop finds the largest integer r for which dimension / r is still above the requested
     * size, or 1 when the dimension is already at or below it. Example: width 4000, reqWidth 1000
     * gives r=3 (4000/3 is 1333, 4000/4 is not above 1000). useMin picks the smaller ratio, giving
     * the larger output.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight, boolean useMin) {
        final int bw = options.outWidth;
        final int bh = options.outHeight;
        int widthRatio = 1;
        int heightRatio = 1;

        // Calculate ratios of height and width to requested height and
        // width: the largest ratio that still keeps the size above the requested one
        int ratio = 1;
        while (bw / ratio > reqWidth) {
            widthRatio = ratio++;
        }

        ratio = 1;
        while (bh / ratio > reqHeight) {
            heightRatio = ratio++;
        }

        return useMin ? Math.min(widthRatio, heightRatio) : Math.max(widthRatio, heightRatio);
    }

    /**
     * 根据资产文件路径，返回图片的宽度和高度.
     *
     * @param imagePath 资产文件路径️
     * @return 图片的宽度和高度，失败时为 null
     */
    public static int[] getAssetImageSize(Context applicationContext, String imagePath) {
        // Any exception from opening or decoding the asset yields null; the stream is closed in
        // finally.
        int[] bounds = null;
        AssetManager am = applicationContext.getResources().getAssets();
        InputStream stream = null;
        try {
            stream = am.open(imagePath);
            bounds = getImageSizeFromStream(stream);
        } catch (Exception e) {
        } finally {
            try {
                if (stream != null) {
                    stream.close();
                }
            } catch (IOException e) {
                // ignore exception
            }
        }
        return bounds;
    }

    /**
     * 根据文件路径，返回图片的宽度和高度.
     *
     * @param imagePath 文件路径️
     * @return 图片的宽度和高度，失败时为 null
     */
    public static int[] getImageSize(String imagePath) {
        // Only a missing or unopenable file is caught, and it yields null.
        int[] bounds = null;
        InputStream stream = null;
        try {
            stream = new FileInputStream(imagePath);
            bounds = getImageSizeFromStream(stream);
        } catch (FileNotFoundException e) {
        } finally {
            try {
                if (stream != null) {
                    stream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bounds;
    }

    /**
     * Bounds-only decode, so no pixels are allocated; the caller owns the stream and must close
     * it.
     */
    public static int[] getImageSizeFromStream(InputStream stream) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(stream, null, options);
        return new int[]{options.outWidth, options.outHeight};
    }

    /**
     * Decodes with the given sample size. On OutOfMemoryError it doubles inSampleSize and retries
     * once; a second OutOfMemoryError reaches the outer catch and the method returns null. One
     * createBitmap call then scales by sqrt(limit/decoded area) and rotates by the EXIF degrees.
     * Example: 2000x1500 decoded with limit 2,073,600 gives a ratio of about 0.831, so about
     * 1663x1247 before rotation. When the decoded area is below the limit the ratio exceeds 1 and
     * the image is enlarged.
     */
    private static Bitmap decodeAndScale(Context applicationContext, String imagePath,
    BitmapFactory.Options options, long pixelLimit) {
        Bitmap bitmap = null;
        Bitmap resampled = null;
        try {
            try {
                bitmap = BitmapFactory.decodeFile(imagePath, options);
            } catch (OutOfMemoryError e) {
                // 发生异常，降低采样率
                options.inSampleSize = options.inSampleSize * 2;
                bitmap = BitmapFactory.decodeFile(imagePath, options);
            }
            final int orientation = ImageUtils.getExifRotation(imagePath);
            if (bitmap != null) {
                final double sampledPixel = bitmap.getWidth() * bitmap.getHeight();
                final float ratio = (float) Math.sqrt(pixelLimit / sampledPixel);
                Matrix matrix = new Matrix();
                matrix.postScale(ratio, ratio);
                matrix.postRotate(orientation);
                try {
                    resampled = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                            bitmap.getHeight(), matrix, true);
                    if (resampled != bitmap) {
                        BitmapRecycler.getInstance().addBitmap(bitmap);
                        bitmap.recycle();
                    }
                    // 结果可能就是原图，不能再回收
                    bitmap = null;
                } catch (Exception e) {
                    // If createBitmap throws, the intermediate bitmap is recycled and resampled
                    // stays null, so the caller gets null.
                    if (bitmap != null) {
                        bitmap.recycle();
                        bitmap = null;
                    }
                }
            }
        } catch (OutOfMemoryError e) {
            // 再次失败，回收
        } finally {
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
        return resampled;
    }

    /**
     * Returns the orienatation that the photo is being viewed at from
     * EXIF.
     *
     * @param imagePath
     * @return Rotation degree
     */
    public static int getExifRotation(String imagePath) {
        // Returns only 0, 90, 180 or 270. An unreadable file, a missing tag or a flipped or
        // transposed EXIF orientation all map to 0.
        return exifToRotation(readExifOrientation(imagePath));
    }

    /**
     * An IOException from opening the file is printed and the NORMAL default is kept.
     */
    private static int readExifOrientation(String imagePath) {
        int orientation = ExifInterface.ORIENTATION_NORMAL;
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(imagePath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (exif != null) {
            orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
        }
        return orientation;
    }

    /**
     * 返回文件格式.
     *
     * @param imagePath 图片路径
     * @return PNG GIF 或者JPG
     */
    public static String getImageFormat(String imagePath) {
        // Compares the MIME type case-insensitively; the three checks are mutually exclusive.
        // Returns null for any other type, such as image/webp, or for a file that cannot be
        // decoded.
        String format = null;
        String mimeType = getMimeType(imagePath);
        if (mimeType != null && "image/png".equals(mimeType.toLowerCase())) {
            format = ImageUtils.FORMAT_PNG;
        }
        if (mimeType != null && "image/gif".equals(mimeType.toLowerCase())) {
            format = ImageUtils.FORMAT_GIF;
        }
        if (mimeType != null && "image/jpeg".equals(mimeType.toLowerCase())) {
            format = ImageUtils.FORMAT_JPG;
        }
        return format;
    }

    /**
     * Bounds-only decode; outMimeType stays null when the file cannot be decoded.
     */
    public static String getMimeType(String imagePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        return options.outMimeType;
    }

    /**
     * Edits the file in place. Open and save failures are printed and swallowed, and nothing is
     * returned, so a caller cannot tell whether the tag was written.
     */
    public static void setExifAttribute(String filePath, String tag, String value) {
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(filePath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (exif != null) {
            exif.setAttribute(tag, value);
            try {
                exif.saveAttributes();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static void setExifDateTime(String filePath, Date date) {
        // Formats the date with the EXIF DateTime pattern, colons in the date part included.
        setExifAttribute(filePath, ExifInterface.TAG_DATETIME, DateFormatter.format(date, "yyyy:MM:dd HH:mm:ss"));
    }

    /**
     * Degrees other than 90, 180 and 270, for example -90 or 360, are written as
     * ORIENTATION_NORMAL.
     */
    public static void setExifOrientation(String filePath, int orientation) {
        setExifAttribute(filePath, ExifInterface.TAG_ORIENTATION,
                String.valueOf(rotationToExif(orientation)));
    }

    /**
     * Translates degrees to Exif orientations.
     *
     * @param exif Rotation degree
     * @return Exif orientation
     */
    private static int rotationToExif(int exif) {
        // Inverse of exifToRotation for the four right angles; every other input maps to NORMAL.
        int rotation;
        switch (exif) {
            case 90:
                rotation = ExifInterface.ORIENTATION_ROTATE_90;
                break;
            case 180:
                rotation = ExifInterface.ORIENTATION_ROTATE_180;
                break;
            case 270:
                rotation = ExifInterface.ORIENTATION_ROTATE_270;
                break;
            case 0:
            default:
                rotation = ExifInterface.ORIENTATION_NORMAL;
                break;
        }
        return rotation;
    }

    /**
     * Translates Exif orientations to degrees.
     *
     * @param exif Exif orientation
     * @return Rotation degree
     */
    private static int exifToRotation(int exif) {
        final int rotation;
        switch (exif) {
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
     * Each of these checks runs its own bounds decode of the file through getImageFormat.
     */
    public static boolean isGif(String path) {
        return ImageUtils.FORMAT_GIF.equals(getImageFormat(path));
    }

    public static boolean isJpeg(String path) {
        return ImageUtils.FORMAT_JPG.equals(getImageFormat(path));
    }

    public static boolean isPng(String path) {
        return ImageUtils.FORMAT_PNG.equals(getImageFormat(path));
    }

    /**
     * False for null or for an already recycled bitmap.
     */
    public static boolean isBitmapValid(Bitmap bitmap) {
        return bitmap != null ? !bitmap.isRecycled() : false;
    }

    public static void recycleBitmap(Bitmap bitmap) {
        if (isBitmapValid(bitmap)) {
            bitmap.recycle();
        }
    }

    /**
     * 同步保存bitmap
     *
     * @param bitmap             bitmap对象
     * @param outFile            保存文件路径
     * @param targetCompressMode 格式
     * @param quality            0-100
     * @return boolean
     */
    public static boolean saveBitmap(Bitmap bitmap, String outFile, int targetCompressMode,
                                     int quality) {
        // Creates missing parent directories. A path with no parent directory returns false
        // without writing. Only SAVE_FORMAT_PNG selects PNG; every other mode writes JPEG. An
        // existing file is overwritten. Returns true only when compress reports success; any
        // exception, such as failing to open the file, is printed and gives false.
        boolean result = false;
        File outputFile = new File(outFile);
        File outputDir = outputFile.getParentFile();
        if (outputDir != null) {
            try {
                if (!outputDir.exists()) {
                    try {
                        outputDir.mkdirs();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (outputDir.exists()) {
                    if (targetCompressMode == SAVE_FORMAT_PNG) {
                        FileOutputStream out = new FileOutputStream(outputFile);
                        try {
                            if (bitmap.compress(Bitmap.CompressFormat.PNG, quality, out)) {
                                out.flush();
                                out.close();
                                result = true;
                            }
                        } finally {
                            out.close();
                        }
                    } else {
                        FileOutputStream out = new FileOutputStream(outputFile);
                        try {
                            if (bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out)) {
                                out.flush();
                                out.close();
                                result = true;
                            }
                        } finally {
                            out.close();
                        }
                    }
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        return result;
    }


    /**
     * Copies tags by enum constant name, so each name must equal an ExifInterface tag string.
     * Empty or missing source values are skipped, leaving the target's own value. Orientation is
     * written as NORMAL after the second loop, so the target never keeps the source orientation.
     */
    private static void copyExifAttributes(String path, String target) {
        try {
            ExifInterface from = new ExifInterface(path);
            ExifInterface to = new ExifInterface(target);

            for (ExifPrimaryTag tag : ExifPrimaryTag.values()) {
                String value = from.getAttribute(tag.name());
                if (!TextUtils.isEmpty(value)) {
                    to.setAttribute(tag.name(), value);
                }
            }

            for (ExifSecondaryTag tag : ExifSecondaryTag.values()) {

                if (tag == ExifSecondaryTag.Orientation) {
                    to.setAttribute(tag.name(), "0");
                }
                String value = from.getAttribute(tag.name());
                if (!TextUtils.isEmpty(value)) {
                    to.setAttribute(tag.name(), value);
                }
            }

            to.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_NORMAL));

            for (ExifGpsTag tag : ExifGpsTag.values()) {
                String value = from.getAttribute(tag.name());
                if (!TextUtils.isEmpty(value)) {
                    to.setAttribute(tag.name(), value);
                }
            }
            to.saveAttributes();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Primary Exif tags
     *
     * @see ExifInterface
     */
    private static enum ExifPrimaryTag {
        /**
         * Constant names are used as EXIF tag keys in copyExifAttributes; renaming a constant
         * changes which tag is copied, while the split into three enums only sets the copy order.
         */
        DateTime,
        Make,
        Model,

        //GPS Information
        GPSLatitude,
        GPSLongitude,
        GPSLatitudeRef,
        GPSLongitudeRef,

        //Exposure Information
        ExposureTime,
        FNumber,
        ISOSpeedRatings,
        GPSTimeStamp,
        GPSDateStamp,
        GPSProcessingMethod
    }

    /**
     * Secondary Exif tags
     *
     * @see ExifInterface
     */
    private static enum ExifSecondaryTag {

        Orientation,

        //Exposure Information
        Flash,

        ImageWidth,
        ImageLength,

        WhiteBalance,

        GPSAltitudeRef
    }

    /**
     * Tertiary Exif tags
     *
     * @see ExifInterface
     */
    private static enum ExifGpsTag {
        GPSAltitude,
        FocalLength
    }

    public enum ErrorCode {
        /**
         * IOException
         */
        ERROR_CODE_IO_EXCEPTION,
        ERR_CODE_WRITE_FAILED,

    }

    /**
     * error listener
     *
     */
    public interface ErrorListener {

        /**
         * Callback pair: onError carries an ErrorCode and onSuccess carries the resulting path.
         */
        void onError(ErrorCode errorCode);

        void onSuccess(String path);
    }

    /**
     * scalebitmap
     *
     * @param bitmap bitmap
     * @param scale  scale
     * @return new bitmap
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, float scale) {
        // Returns null for a null or recycled input. The source is never recycled here, and
        // createBitmap may return the source itself when the scale is 1, so compare the two before
        // recycling the source.
        if (!isBitmapValid(bitmap)) {
            return null;
        }
        Bitmap newBitmap = null;
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        newBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                bitmap.getHeight(), matrix, true);

        return newBitmap;
    }

    /**
     * rotate bitmap
     *
     * @param bitmap  bitmap
     * @param degrees rotate matrix
     * @return new bitmap
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
        // Same ownership rule as scaleBitmap; rotations of 90 or 270 swap width and height in the
        // result.
        if (!isBitmapValid(bitmap)) {
            return null;
        }
        Bitmap newBitmap = null;
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        newBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                bitmap.getHeight(), matrix, true);

        return newBitmap;
    }

    /**
     * flipgbitmap
     *
     * @param bitmap     bitmap
     * @param is_y_clock clock
     * @return new bitmap
     */
    public static Bitmap flipBitmap(Bitmap bitmap, boolean is_y_clock) {
        // true mirrors top to bottom, false mirrors left to right; the size is unchanged.
        if (!isBitmapValid(bitmap)) {
            return null;
        }
        Bitmap newBitmap = null;
        Matrix matrix = new Matrix();
        if (is_y_clock) {
            matrix.postScale(1, -1); // 镜像垂直翻转
        } else {
            matrix.postScale(-1, 1); // 镜像水平翻转
        }
        newBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                bitmap.getHeight(), matrix, true);
        return newBitmap;
    }

    /**
     * 生成缩略图
     *
     * @param context apk context
     * @param origin  original bitmap
     */
    public static Bitmap createThumbnail(Context context, Bitmap origin) {
        if (!isBitmapValid(origin)) {
            return null;
        }
        // The target shortest side is half of dip2px(76), with a floor of 100. Example: if dip2px
        // yields 228, expect is 114, so a 4000x3000 source scales by 114/3000 to 152x114.
        int expect = DensityUtil.dip2px(context, 76.0F) / 2;
        if (expect < 100) {
            expect = 100;
        }
        Bitmap bitmap = null;
        int width = origin.getWidth();
        int height = origin.getHeight();
        // Scaling applies only when both sides exceed the target; otherwise a mutable ARGB_8888
        // copy is returned. origin is never recycled here, and the caller owns the result.
        if (width > expect && height > expect) {
            int min = Math.min(width, height);
            float scale = expect / (float) min;
            int newWidth = (int) (scale * width);
            int newHeight = (int) (scale * height);
            bitmap = Bitmap.createScaledBitmap(origin, newWidth, newHeight, false);
        } else {
            bitmap = origin.copy(Bitmap.Config.ARGB_8888, true);
        }
        return bitmap;
    }
}
