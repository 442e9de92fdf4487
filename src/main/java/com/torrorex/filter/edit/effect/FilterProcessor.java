/*
 * Runs photo-editing requests against native image operations that it obtains from
 * OperationFactory by operation type, either on the caller's thread or on a pooled worker thread.
 * Each async entry point starts a PooledTask that calls a private apply helper, then posts the
 * result back to the UI thread wrapped in an ImageCallbackTask or a BitmapCallbackTask.
 * applyPreset, applyFilter and applyFilterItem call the same helpers with init false, so no
 * operation is prepared on those paths. Most helpers share one pattern: get the operation, return
 * null if the bitmap is null or recycled or the operation is missing, prepare it when init is set,
 * make a mutable ARGB_8888 copy of bm, and let the operation read bm and write the copy. The only
 * shared state is the four static parameter tables and the ImageWarmer singleton, which
 * applyFilterFast resets and loads.
 */
package com.torrorex.filter.edit.effect;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.util.Log;

import com.torrorex.filter.edit.callback.EditResultListener;
import com.torrorex.filter.edit.callback.ImageCallback;
import com.torrorex.filter.edit.function.filter.FilterManager;
import com.torrorex.filter.edit.model.EffectLayer;
import com.torrorex.photo.image.BaseProcess;
import com.torrorex.photo.image.BitmapHolder;
import com.torrorex.photo.image.EditConstants;
import com.torrorex.photo.image.engine.AdjustOperation;
import com.torrorex.photo.image.engine.BlurFilter;
import com.torrorex.photo.image.engine.ColorProcessor;
import com.torrorex.photo.image.engine.DecolorApi;
import com.torrorex.photo.image.engine.EffectFilter;
import com.torrorex.photo.image.engine.EnhanceFilter;
import com.torrorex.photo.image.engine.OperationFactory;
import com.torrorex.photo.image.engine.PsProcess;
import com.torrorex.photo.image.engine.SharpenProcessor;
import com.torrorex.photo.image.engine.WhiteBalanceProcess;
import com.torrorex.photo.image.effect.GpuImageProcessor;
import com.torrorex.photo.image.effect.GpuMagicProcessor;
import com.torrorex.photo.image.effect.ImageWarmer;
import com.torrorex.photo.image.effect.OpenCvEffectEngine;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * 实现各种操作
 */
final class FilterProcessor implements EffectProcessor {

    /**
     * Four parallel tables that supply the arguments for applyPsFilter. psFilterAsync and
     * applyPreset type 404 both read them at index value - 1, and each table has eight entries, so
     * value must be 1 to 8. One index gives the radius, the strength, the gaussian flag and the
     * radiusType. For value 5 (index 4) that is 0.75f, 2f, true and 3.
     */
    private static final float[] radiusValues = new float[]{0.5f, 0.5f, 0.5f, 0.5f, 0.75f, 0.75f, 1f, 1.5f};
    private static float[] strengthValues = new float[]{1f, 1f, 2f, 3f, 2f, 3f, 2f, 3f};
    private static boolean[] flagValues = new boolean[]{false, true, false, true, true, true, true, true};
    private static int[] sizeValues = new int[]{1, 3, 3, 3, 3, 3, 3, 3};

    /**
     * Every async method here runs its work on a PooledTask and posts the outcome with
     * runOnUiThread. context must therefore be an Activity; any other Context fails with a
     * ClassCastException on the worker thread, after the processing is done.
     */
    @Override
    public final void blendMasksAsync(final Context context, final ImageCallback cb, final BitmapHolder bh, final BitmapHolder mask) {
        // bh and mask are read later on the worker thread, so the caller must keep them unchanged
        // and unrecycled until cb runs. blendMasks returns null for a null or invalid bh, and that
        // null is still handed to ImageCallbackTask.
        new PooledTask() {
            @Override
            public void work() {
                BitmapHolder holder = blendMasks(bh, mask);
                ((Activity) context).runOnUiThread(new ImageCallbackTask(holder, cb));
            }
        }.start();
    }

    @Override
    public final void tintMaskAsync(final Context context, final ImageCallback cb, final BitmapHolder bh, final int blendPattern, final int blendAlpha, final BitmapHolder background) {
        // There is no early notification here, unlike the EditResultListener methods. Depending on
        // its inputs, tintMask gives back null, a new colorized holder, or the background holder
        // itself.
        new PooledTask() {
            @Override
            public void work() {
                BitmapHolder holder = tintMask(bh, blendPattern, blendAlpha, background);
                ((Activity) context).runOnUiThread(new ImageCallbackTask(holder, cb));
            }
        }.start();
    }

    @Override
    public final void applyFilterAsync(final Context context, final EditResultListener callback, final int effectId, final Bitmap bm, final float progress, final int flag, final EffectLayer effectLayer) {
        // onDone() is called on the calling thread before the worker starts. It marks the
        // hand-off, not the end of processing; the bitmap arrives later through BitmapCallbackTask. The
        // same order holds in every EditResultListener method below.
        callback.onDone();
        new PooledTask() {
            @Override
            public void work() {
                // Because init is true, applyFilterFast resets the ImageWarmer singleton, loads
                // effectId for this layer, and prepares whichever native operation the layer type
                // selects. The float progress is divided by ten, so 50 becomes an intensity of
                // 5.0.
                Bitmap bmp = applyFilterFast(context, effectId, bm, progress, flag, effectLayer, true);
                ((Activity) context).runOnUiThread(new BitmapCallbackTask(bmp, callback));
            }
        }.start();
    }

    @Override
    public void applyFilterItemAsync(final Context context, final EditResultListener callback, final int effectId, final Bitmap bm, final EffectLayer effectLayer) {
        callback.onDone();
        new PooledTask() {
            @Override
            public void work() {
                // effectId is not forwarded. The list entry is chosen by effectLayer.count, so
                // effectLayer must not be null. If the list is empty or count is past its end, the
                // callback receives bm itself and not a copy.
                Bitmap bmp = applyFilterListItem(context, bm, effectLayer.count, true);
                ((Activity) context).runOnUiThread(new BitmapCallbackTask(bmp, callback));
            }
        }.start();
    }

    @Override
    public void adjustSingleAsync(final Context context, final EditResultListener callback, final Bitmap bm, final int value, final int type) {
        callback.onDone();
        new PooledTask() {
            @Override
            public void work() {
                // value and type go unchanged to adjustBrightnessContrast on a copy of bm. A null
                // or recycled bm, or a missing OP_ADJUST operation, sends null through
                // BitmapCallbackTask.
                Bitmap bmp = applyAdjustSingle(context, bm, value, type, true);
                ((Activity) context).runOnUiThread(new BitmapCallbackTask(bmp, callback));
            }
        }.start();
    }

    @Override
    public void adjustThreeAsync(final Context context, final EditResultListener callback, final Bitmap bm, final int shadows, final int highlights, final int brightness) {
        callback.onDone();
        new PooledTask() {
            @Override
            public void work() {
                // shadows, highlights and brightness reach adjustExposureCompensation in this same
                // order, writing into a fresh copy of bm.
                Bitmap bmp = applyAdjustWithThree(context, bm, shadows, highlights, brightness, true);
                ((Activity) context).runOnUiThread(new BitmapCallbackTask(bmp, callback));
            }
        }.start();
    }

    @Override
    public void adjustLargeAsync(final Context context, final EditResultListener callback, final Bitmap bm, final int adjust4_0, final float adjust4_1, final int adjust4_2, final int adjust4_3, final int adjust4_4, final int adjust4_5, final float adjust3_0, final int adjust3_1, final int adjust3_2, final int adjust3_3, final int adjust3_4, final float adjust2_0, final int adjust2_1, final int adjust2_2, final int adjust2_3, final int adjust2_4, final float adjust1_0, final int adjust1_1, final int adjust1_2, final int adjust1_3) {
        callback.onDone();
        new PooledTask() {
            @Override
            public void work() {
                // The twenty adjustment values are forwarded in declaration order.
                // applyAdjustLarge regroups them into five arrays of four before the single native
                // call.
                Bitmap bmp = applyAdjustLarge(context, bm, adjust4_0, adjust4_1, adjust4_2, adjust4_3, adjust4_4, adjust4_5, adjust3_0, adjust3_1, adjust3_2, adjust3_3, adjust3_4, adjust2_0, adjust2_1, adjust2_2, adjust2_3, adjust2_4, adjust1_0, adjust1_1, adjust1_2, adjust1_3, true);
                ((Activity) context).runOnUiThread(new BitmapCallbackTask(bmp, callback));
            }
        }.start();
    }

    @Override
    public void adjustLevelsAsync(final Context context, final EditResultListener callback, final Bitmap bm, final int[] rgb, final int[] rs, final int[] bs, final boolean drawX, final boolean init) {
        callback.onDone();
        new PooledTask() {
            @Override
            public void work() {
                // Unlike its neighbours, this method forwards the caller's init flag instead of a
                // fixed true. The caller therefore decides whether the OP_ADJUST operation is
                // prepared on this run.
                Bitmap bmp = applyLevelsAdjust(context, bm, rgb, rs, bs, drawX, init);
                ((Activity) context).runOnUiThread(new BitmapCallbackTask(bmp, callback));
            }
        }.start();
    }

    @Override
    public void whiteBalanceModeAsync(final Context context, final EditResultListener callback, final Bitmap bm, final int mode) {
        callback.onDone();
        new PooledTask() {
            @Override
            public void work() {
                // Modes 1 to 5 each select a different WhiteBalanceProcess routine. Any other mode
                // sends back an unchanged copy of bm.
                Bitmap bmp = applyWhiteBalanceMode(context, bm, mode, true);
                ((Activity) context).runOnUiThread(new BitmapCallbackTask(bmp, callback));
            }
        }.start();
    }

    @Override
    public void whiteBalanceTempAsync(final Context context, final EditResultListener callback, final Bitmap bm, final int temperature, final int tint) {
        callback.onDone();
        new PooledTask() {
            @Override
            public void work() {
                // applyWhiteBalanceTemp has no init parameter and prepares its operation on every
                // call, so this path always prepares.
                Bitmap bmp = applyWhiteBalanceTemp(context, bm, temperature, tint);
                ((Activity) context).runOnUiThread(new BitmapCallbackTask(bmp, callback));
            }
        }.start();
    }

    @Override
    public void effectHueAsync(final Context context, final EditResultListener callback, final Bitmap bm, final int colorDef, final int saturation) {
        // 饱和度为0时不处理
        if (saturation != 0) {
            // When saturation is 0 the method simply returns. onDone() is not called and nothing
            // is posted, so a caller waiting for a bitmap gets none in that case.
            callback.onDone();
            new PooledTask() {
                @Override
                public void work() {
                    Bitmap bmp = applyEffectHue(context, bm, colorDef, saturation, true);
                    ((Activity) context).runOnUiThread(new BitmapCallbackTask(bmp, callback));
                }
            }.start();
        }
    }

    @Override
    public void contrastAsync(final Context context, final EditResultListener callback, final Bitmap bm, final int value) {
        callback.onDone();
        new PooledTask() {
            @Override
            public void work() {
                // value is passed to the OP_ADJUST operation's adjustVibrance, reading bm and
                // writing a copy.
                Bitmap bmp = applyContrast(context, bm, value, true);
                ((Activity) context).runOnUiThread(new BitmapCallbackTask(bmp, callback));
            }
        }.start();
    }

    @Override
    public void adjustTrioToneAsync(final Context context, final EditResultListener callback, final Bitmap bm, final int adjust1, final int adjust2, final int adjust3) {
        callback.onDone();
        new PooledTask() {
            @Override
            public void work() {
                // adjust1 sits before the first fixed pair of numbers in adjustShadowHighlight.
                // adjust2 and adjust3 sit before the second pair.
                Bitmap bmp = applyAdjustTrioTone(context, bm, adjust1, adjust2, adjust3, true);
                ((Activity) context).runOnUiThread(new BitmapCallbackTask(bmp, callback));
            }
        }.start();
    }

    @Override
    public void blurModeAsync(final Context context, final EditResultListener callback, final Bitmap bm, final int size, final int tileSize, final int factor, final int mode, final int type, final int radian) {
        callback.onDone();
        new PooledTask() {
            @Override
            public void work() {
                // Every argument is forwarded, but applyBlurMode reads them selectively. mode
                // picks the routine, type and radian matter only for modes 4 and 5, tileSize only
                // for modes 6 and 9, and factor only for mode 10.
                Bitmap bmp = applyBlurMode(context, bm, size, tileSize, factor, mode, type, radian, true);
                ((Activity) context).runOnUiThread(new BitmapCallbackTask(bmp, callback));
            }
        }.start();
    }

    @Override
    public void decolorModeAsync(final Context context, final EditResultListener callback, final Bitmap bm, final int mode) {
        callback.onDone();
        new PooledTask() {
            @Override
            public void work() {
                // Modes 1 to 5 pick one DecolorApi routine; any other mode returns an unchanged
                // copy.
                Bitmap bmp = applyDecolorMode(context, bm, mode, true);
                ((Activity) context).runOnUiThread(new BitmapCallbackTask(bmp, callback));
            }
        }.start();
    }

    @Override
    public void gpuMagicAsync(final Context context, final EditResultListener callback, final Bitmap bm, final int mode) {
        callback.onDone();
        new PooledTask() {
            @Override
            public void work() {
                // Any mode above 0 applies the same crayon preset. A mode of 0 or below sends an
                // unchanged copy.
                Bitmap bmp = applyGpuMagic(context, bm, mode, true);
                ((Activity) context).runOnUiThread(new BitmapCallbackTask(bmp, callback));
            }
        }.start();
    }

    @Override
    public void textureOrFlipAsync(final Context context, final EditResultListener callback, final Bitmap bm, final int value) {
        callback.onDone();
        new PooledTask() {
            @Override
            public void work() {
                // Values 1 and 2 go to applyOpenCvFlip, with true only for 1. Every other value
                // goes to applyTextureOverlay, which changes the image only for 3 and 11 among the
                // values that arrive here. Zero or less gives an unchanged copy.
                Bitmap bmp = value != 1 && value != 2
                        ? applyTextureOverlay(context, bm, value, true)
                        : applyOpenCvFlip(context, bm, value == 1, true);
                ((Activity) context).runOnUiThread(new BitmapCallbackTask(bmp, callback));
            }
        }.start();
    }

    @Override
    public void invertOrLevelAsync(final Context context, final EditResultListener callback, final Bitmap bm, final int value, final int level) {
        callback.onDone();
        new PooledTask() {
            @Override
            public void work() {
                // Values 1 and 2 call applyOpenCvInvert with false and true. Values 102 and 103
                // call applyOpenCvLevel with the caller's level and auto off or on. Any other
                // value hands null to BitmapCallbackTask.
                Bitmap bmp = value == 1 ? applyOpenCvInvert(context, bm, false, true)
                        : value == 2 ? applyOpenCvInvert(context, bm, true, true)
                        : value == 102 ? applyOpenCvLevel(context, bm, level, false, true)
                        : value == 103 ? applyOpenCvLevel(context, bm, level, true, true) : null;
                ((Activity) context).runOnUiThread(new BitmapCallbackTask(bmp, callback));
            }
        }.start();
    }

    @Override
    public void psFilterAsync(final Context context, final EditResultListener callback, final Bitmap bm, final int value) {
        callback.onDone();
        new PooledTask() {
            @Override
            public void work() {
                // A value of 0 or less skips native processing and returns a plain mutable copy.
                // Otherwise the value picks one column of the static tables; value 1, for example,
                // gives radius 0.5f, strength 1f, flag false and size 1.
                Bitmap bmp = value > 0
                        ? applyPsFilter(context, bm,
                        radiusValues[value - 1],
                        strengthValues[value - 1],
                        flagValues[value - 1],
                        sizeValues[value - 1],
                        true)
                        : bm.copy(Bitmap.Config.ARGB_8888, true);
                ((Activity) context).runOnUiThread(new BitmapCallbackTask(bmp, callback));
            }
        }.start();
    }

    @Override
    public void morphOrScaleAsync(final Context context, final EditResultListener callback, final Bitmap bm, final int strength, final int radius, final int shape, final int level, final int softness, final int mode) {
        callback.onDone();
        // mode 11 runs applyOpenCvMorph and mode 2 runs applyOpenCvScale, both with strength,
        // shape and level. mode 3 runs applyEffectSoft with softness only, and any other mode
        // returns a copy. With radius 5 the kernel is 11; for mode 2 it travels as 11.0f and is
        // truncated back to 11.
        new PooledTask() {
            @Override
            public void work() {
                // 核大小取 radius * 2 + 1
                Bitmap bmp = mode == 11 ? applyOpenCvMorph(context, bm, strength, radius * 2 + 1, shape, level, true)
                        : mode == 2 ? applyOpenCvScale(context, bm, strength, (float) (radius * 2 + 1), shape, level, true)
                        : mode == 3 ? applyEffectSoft(context, bm, softness, true) : bm.copy(Bitmap.Config.ARGB_8888, true);
                ((Activity) context).runOnUiThread(new BitmapCallbackTask(bmp, callback));
            }
        }.start();
    }

    @Override
    public void sharpAsync(final Context context, final EditResultListener callback, final Bitmap bm, final int progress) {
        callback.onDone();
        new PooledTask() {
            @Override
            public void work() {
                // progress goes to the OP_EFFECT operation's applyCrystalize on a copy of bm.
                Bitmap bmp = applyEffectSharp(context, bm, progress, true);
                ((Activity) context).runOnUiThread(new BitmapCallbackTask(bmp, callback));
            }
        }.start();
    }

    @Override
    public void toneAsync(final Context context, final EditResultListener callback, final Bitmap bm, final int beforeColor, final int afterColor) {
        callback.onDone();
        new PooledTask() {
            @Override
            public void work() {
                // Both slider values are scaled down by ten before reaching lightDegree. A
                // beforeColor of 25 becomes 2.5f, and 7 becomes 0.7f.
                float before = beforeColor / 10.0f;
                float after = afterColor / 10.0f;
                Bitmap bmp = applyOpenCvTone(context, bm, before, after, true);
                ((Activity) context).runOnUiThread(new BitmapCallbackTask(bmp, callback));
            }
        }.start();
    }

    @Override
    public void decolorSimpleAsync(final Context context, final EditResultListener callback, final Bitmap bm, final int value) {
        callback.onDone();
        new PooledTask() {
            @Override
            public void work() {
                // value is passed as the threshold argument of the DecolorApi applyThreshold call.
                Bitmap bmp = applyDecolorSimple(context, bm, value, true);
                ((Activity) context).runOnUiThread(new BitmapCallbackTask(bmp, callback));
            }
        }.start();
    }

    @Override
    public void enhanceAsync(final Context context, final EditResultListener callback, final Bitmap bm, final int position) {
        callback.onDone();
        new PooledTask() {
            @Override
            public void work() {
                // applyEnhance changes the copy only when position is above 0; otherwise the
                // callback receives an unchanged copy.
                Bitmap bmp = applyEnhance(context, bm, position, true);
                ((Activity) context).runOnUiThread(new BitmapCallbackTask(bmp, callback));
            }
        }.start();
    }

    @Override
    public Bitmap applyCurves(Context context, Bitmap bm, Point[] p0, Point[] p1, Point[] p2, Point[] p3, boolean arg6) {
        // arg6 is the init flag of applyCurvesAdjust, so the caller chooses whether the OP_ADJUST
        // operation is prepared.
        return applyCurvesAdjust(context, bm, p0, p1, p2, p3, arg6);
    }

    @Override
    public Bitmap applyQuadTone(Context context, Bitmap bm, int shadows, int highlights, int brightness, int type, boolean init) {
        // A synchronous pass-through. type equal to 1 turns on the last boolean of adjustHsl, and
        // init controls preparation.
        return applyAdjustQuadTone(context, bm, shadows, highlights, brightness, type, init);
    }

    @Override
    public Bitmap applyPreset(final Context context, final Bitmap bm, final int type, final int value) {
        // Runs one preset on the caller's thread with init false everywhere, so no operation is
        // prepared here. It returns null for an unknown type. It also returns null for an unknown
        // value under types 403 and 405.
        Bitmap bmp = null;
        if (type == 207) {
            // Type 207 shares the white-balance routine of whiteBalanceModeAsync, with value as
            // the mode.
            bmp = applyWhiteBalanceMode(context, bm, value, false);
        } else if (type == 302) {
            // The image centre is passed later as the type and radian arguments, which only zoom
            // and radial blur read. A 1000 x 800 bitmap gives 500 and 400.
            int center_x = bm.getWidth() / 2;
            int center_y = bm.getHeight() / 2;
            int size = 25;
            int tile_size = 0;
            // Value 9 selects surface blur with size 10 and tile size 32. applyBlurMode raises any
            // tile size below 96 up to 96, so 96 is what is used. Value 4, zoom blur, uses size
            // 50; other modes keep size 25.
            if (value == 9) {
                size = 10;
                tile_size = 32;
            } else if (value == 4) {
                size = 50;
            }
            // factor is fixed at 50 and is only read by mode 10, median blur. value doubles as the
            // blur mode.
            bmp = applyBlurMode(context, bm, size, tile_size, 50, value, center_x, center_y, false);
        } else if (type == 303) {
            bmp = applyDecolorMode(context, bm, value, false);
        } else if (type == 401) {
            bmp = applyGpuMagic(context, bm, value, false);
        } else if (type == 402) {
            if (value == 1 || value == 2) {
                // Same routing as textureOrFlipAsync: 1 and 2 go to applyOpenCvFlip and the rest
                // go to the texture overlay.
                bmp = applyOpenCvFlip(context, bm, value == 1, false);
            } else {
                bmp = applyTextureOverlay(context, bm, value, false);
            }
        } else if (type == 403) {
            if (value == 1) {
                bmp = applyOpenCvInvert(context, bm, false, false);
            } else if (value == 2) {
                bmp = applyOpenCvInvert(context, bm, true, false);
            } else if (value == 102) {
                // The level presets use a fixed level of 25 in place of the slider value used by
                // invertOrLevelAsync.
                bmp = applyOpenCvLevel(context, bm, 25, false, false);
            } else if (value == 103) {
                bmp = applyOpenCvLevel(context, bm, 25, true, false);
            }
        } else if (type == 404) {
            // Unlike psFilterAsync there is no guard for value 0 or below here, so value must be 1
            // to 8 to index the tables.
            bmp = applyPsFilter(context, bm,
                    radiusValues[value - 1],
                    strengthValues[value - 1],
                    flagValues[value - 1],
                    sizeValues[value - 1],
                    false);
        } else if (type == 405) {
            if (value == 11) {
                // The morph preset passes strength 11, kernel size 11, shape 5 and level 50.
                bmp = applyOpenCvMorph(context, bm, 11, 11, 5, 50, false);
            } else if (value == 2) {
                // The scale preset uses the same numbers as the morph preset, with 11 as a float
                // that applyOpenCvScale truncates back to 11.
                bmp = applyOpenCvScale(context, bm, 11, 11, 5, 50, false);
            } else if (value == 3) {
                // Value 3 runs the softness effect at a fixed 25.
                bmp = applyEffectSoft(context, bm, 25, false);
            }
        }
        return bmp;
    }

    @Override
    public Bitmap applyFilter(final Context context, final Bitmap bm, final int position, final int someAdjust, final EffectLayer effectLayer) {
        // position becomes the effect id, and the progress of 0 gives an intensity of 0.0 with a
        // flag of 50. init is false, so ImageWarmer is neither reset nor loaded and no operation
        // is prepared.
        Bitmap bmp = applyFilterFast(context, position, bm, 0, 50, effectLayer, false);
        return bmp;
    }

    @Override
    public Bitmap applyFilterItem(final Context context, final Bitmap bm, final int position, final EffectLayer effectLayer) {
        // The list item is chosen by effectLayer.count.
        Bitmap bmp = applyFilterListItem(context, bm, effectLayer.count, false);
        // The bitmap may be bm itself, a new bitmap, or null, under the rules of
        // applyFilterListItem.
        return bmp;
    }

    /**
     * 图层混合
     * @param bh 基础图层
     * @param mask 图层蒙版
     * @return 处理后的位图
     */
    private BitmapHolder blendMasks(BitmapHolder bh, BitmapHolder mask) {
        // An invalid base holder gives null. Otherwise BaseProcess.colorize blends bh with white
        // over mask using mode 4, the same mode tintMask uses for white.
        BitmapHolder result;
        if (bh == null || !bh.isValid()) {
            result = null;
        } else {
            result = BaseProcess.colorize(bh, 4, Color.WHITE, mask);
        }
        return result;
    }

    /**
     * 蒙版染色
     * @param mask 蒙版
     * @param pattern 染色模式（0表示白色，1表示蓝色，2表示绿色，3表示红色）
     * @param alpha 透明度
     * @param background 背景图
     * @return 处理后的位图
     */
    private BitmapHolder tintMask(BitmapHolder mask, int pattern, int alpha, BitmapHolder background) {
        // Each pattern pairs a colorize mode with an opaque colour whose alpha comes from alpha.
        // For pattern 3 with alpha 128, the colour is Color.argb(128, 255, 0, 0), which is
        // 0x80FF0000, and the mode is 2.
        BitmapHolder result;
        if (mask == null || !mask.isValid()) {
            result = null;
        } else if (pattern == 0) {
            // 将蒙版置白
            result = BaseProcess.colorize(mask, 4, Color.argb(alpha, 255, 255, 255), background);
        } else if (pattern == 3) {
            // 将蒙版置红
            result = BaseProcess.colorize(mask, 2, Color.argb(alpha, 255, 0, 0), background);
        } else if (pattern == 2) {
            // 将蒙版置绿
            result = BaseProcess.colorize(mask, 1, Color.argb(alpha, 0, 255, 0), background);
        } else if (pattern == 1) {
            // 将蒙版置蓝
            result = BaseProcess.colorize(mask, 0, Color.argb(alpha, 0, 0, 255), background);
        } else {
            // A pattern outside 0 to 3 returns the background holder itself, unchanged. The caller
            // then gets the same object it passed in.
            result = background;
        }
        return result;
    }

    /**
     * 应用滤镜（NativeOp处理）
     * @param context context
     * @param effectId 滤镜ID
     * @param bm 图片位图
     * @param progress 滤镜强度
     * @param effectLayer 滤镜参数
     * @param init 是否需要初始化
     * @return 处理后的位图
     */
    private Bitmap applyFilterFast(Context context, int effectId, Bitmap bm, float progress, int flag, EffectLayer effectLayer, boolean init) {
        // Dispatches on effectLayer.type, and on count or strength within a type, to one native
        // operation. Each branch reads bm and writes a fresh copy. init decides whether
        // ImageWarmer is reset and loaded and whether the chosen operation is prepared.
        // effectLayer must not be null.
        Bitmap result;
        // ImageWarmer is reset before bm is checked, so this happens even when bm is null or
        // recycled; for the original photo it drops the earlier filter's operation.
        if (init) {
            ImageWarmer.getInstance(context).reset();
        }
        // A negative count returns bm itself, without a copy and without the null or recycled
        // checks. The result and the input are then the same object.
        if (effectLayer.count < 0) {
            result = bm;
        } else {
            if (init) {
                // The load happens only on the init path, after the reset above. Synchronous
                // callers keep whatever effect ImageWarmer already holds.
                ImageWarmer.getInstance(context).load(effectId, effectLayer.count);
            }
            // intensity is progress divided by ten, for example 50 gives 5.0 and 0 gives 0.0. It
            // is used only by the X-ray and film branches.
            float intensity = 1f * progress / 10f;
            if (bm == null || bm.isRecycled()) {
                result = null;
            } else {
                // Bitmap.copy returns null when the copy fails, and that null becomes the result.
                // Any branch below that applies nothing still returns this unchanged copy.
                result = bm.copy(Bitmap.Config.ARGB_8888, true);
                if (result == null) {
                    result = null;
                } else {
                    // X-ray layers pass effectLayer.effect to autoToneXrayLut together with the
                    // intensity, the flag and fixed trailing arguments.
                    if (effectLayer.type == EffectLayer.EffectType.TYPE_XRAY) {
                        com.torrorex.photo.image.engine.FilterProcessor processor = (com.torrorex.photo.image.engine.FilterProcessor) OperationFactory.createNativeOperation(context,
                                EditConstants.OpType.OP_OPENCV);
                        if (processor == null) {
                            result = null;
                        } else {
                            if (init) {
                                processor.prepare();
                                processor.setPrepared(true);
                            }
                            processor.autoToneXrayLut(bm, result, effectLayer.effect, intensity, flag, 100, true, false);
                        }
                    } else if (effectLayer.type == EffectLayer.EffectType.TYPE_FILM) {
                        // 胶片
                        com.torrorex.photo.image.engine.FilterProcessor processor = (com.torrorex.photo.image.engine.FilterProcessor) OperationFactory.createNativeOperation(context,
                                EditConstants.OpType.OP_OPENCV);
                        if (processor == null) {
                            result = null;
                        } else {
                            if (init) {
                                processor.prepare();
                                processor.setPrepared(true);
                            }
                            // Film layers use effectLayer.effectParams instead of effect, with the
                            // same intensity, flag and fixed arguments as the X-ray branch.
                            processor.autoToneFilm(bm, result, effectLayer.effectParams, intensity, flag, 100, true, false);
                        }
                    } else if (effectLayer.type == EffectLayer.EffectType.TYPE_FAST) {
                        // For TYPE_FAST, strength chooses the engine: 0 is GPU magic and 1 is GPU
                        // image, each indexed by count. Any other strength leaves the copy
                        // unchanged.
                        if (effectLayer.strength == 0) {
                            // 特效
                            GpuMagicProcessor processor = (GpuMagicProcessor) OperationFactory.createNativeOperation(context,
                                    EditConstants.OpType.OP_GPUMAGIC);
                            if (processor == null) {
                                result = null;
                            } else {
                                if (init) {
                                    processor.prepare();
                                    processor.setPrepared(true);
                                }
                                processor.applyGpuMagicById(bm, result, effectLayer.count);
                            }
                        } else if (effectLayer.strength == 1) {
                            // GPU滤镜
                            GpuImageProcessor processor = (GpuImageProcessor) OperationFactory.createNativeOperation(context,
                                    EditConstants.OpType.OP_GPUIMAGE);
                            if (processor == null) {
                                result = null;
                            } else {
                                if (init) {
                                    processor.prepare();
                                    processor.setPrepared(true);
                                }
                                processor.applyGpuImageById(bm, result, effectLayer.count);
                            }
                        }
                    } else if (effectLayer.type == EffectLayer.EffectType.TYPE_COMMON) {
                        // Counts of 1000 or more index the OP_GPUEFFECT table after subtracting
                        // 1000, so a count of 1005 applies GPU effect 5.
                        if (effectLayer.count >= 1000) {
                            // GPU特效（编号减去1000）
                            SharpenProcessor sharpenProcessor = (SharpenProcessor) OperationFactory.createNativeOperation(context,
                                    EditConstants.OpType.OP_GPUEFFECT);
                            if (sharpenProcessor == null) {
                                result = null;
                            } else {
                                if (init) {
                                    sharpenProcessor.prepare();
                                    sharpenProcessor.setPrepared(true);
                                }
                                sharpenProcessor.applyGpuEffectById(bm, result, effectLayer.count - 1000);
                            }
                        } else {
                            // samplingRet stays -1 unless the extended filter reports 0. Any other
                            // outcome, including skipping the extended filter for the lavender
                            // case, falls through to the base OP_CVFILTER operation below.
                            int samplingRet = -1;
                            if (effectLayer.count != EditConstants.FilterType.Filter_LAVENDER_FILTEROLD.ordinal()) {
                                // 常用 OpenCV滤镜
                                ColorProcessor enhanceFilter = (ColorProcessor) OperationFactory.createNativeOperation(context, EditConstants.OpType.OP_CVFILTEREX);
                                if (enhanceFilter == null) {
                                    // A missing OP_CVFILTEREX operation returns null straight
                                    // away, so the base-filter fallback is not tried.
                                    return null;
                                } else {
                                    if (init) {
                                        enhanceFilter.prepare();
                                        enhanceFilter.setPrepared(true);
                                    }
                                    int ret;
                                    ret = enhanceFilter.applyFilterById(bm, result, effectLayer.count);
                                    // Only a return code of 0 counts as success. Any nonzero code
                                    // triggers the fallback, which writes into the same result
                                    // bitmap.
                                    samplingRet = (ret == 0) ? 0 : -1;
                                }
                            }
                            // 扩展滤镜未成功时改用基础滤镜
                            if (samplingRet == -1) {
                                // 常用 OpenCV基础滤镜
                                ColorProcessor Filter = (ColorProcessor) OperationFactory.createNativeOperation(context, EditConstants.OpType.OP_CVFILTER);
                                if (Filter == null) {
                                    result = null;
                                } else {
                                    if (init) {
                                        Filter.prepare();
                                        Filter.setPrepared(true);
                                    }
                                    // The count equal to the Filter_LAVENDER_FILTEROLD ordinal is
                                    // applied as the Filter_LAVENDER_FILTER constant. Every other
                                    // count goes by id.
                                    if (effectLayer.count == EditConstants.FilterType.Filter_LAVENDER_FILTEROLD.ordinal()) {
                                        Filter.applyFilter(bm, result, EditConstants.FilterType.Filter_LAVENDER_FILTER);
                                    } else {
                                        Filter.applyFilterById(bm, result, effectLayer.count);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // A layer type that matches none of the four branches returns the unchanged copy.
        return result;
    }

    /**
     * 应用滤镜（列表项，GPUImage or GPUMagic）
     * @param context context
     * @param bm 图片位图
     * @param position 列表项位置
     * @param init 是否初始化
     * @return 处理后的位图
     */
    private Bitmap applyFilterListItem(Context context, Bitmap bm, int position, boolean init) {
        // result starts as bm itself, so an empty filter list, a null list or an index past the
        // end returns the input object unchanged.
        Bitmap result = bm;
        ArrayList<FilterManager.FilterItem> filters = FilterManager.getInstance(context).getFilters();
        // Only the upper bound is checked, so position must be zero or more.
        if (filters != null &&
                !filters.isEmpty() &&
                position < filters.size()) {
            FilterManager.FilterItem filterItem = filters.get(position);
            try {
                // Item type 0 uses the GPU magic engine and type 1 the GPU image engine, both with
                // the item's value as id. Any other type returns bm unchanged.
                if (filterItem.type == 0) {
                    GpuMagicProcessor processor = (GpuMagicProcessor) OperationFactory.createNativeOperation(context,
                            EditConstants.OpType.OP_GPUMAGIC);
                    if (processor == null) {
                        result = null;
                    } else {
                        if (init) {
                            processor.prepare();
                            processor.setPrepared(true);
                        }
                        // The output is a new blank bitmap of the same size rather than a copy.
                        // The engine writes every pixel into it from the source.
                        Bitmap bmp = Bitmap.createBitmap(result.getWidth(), result.getHeight(), Bitmap.Config.ARGB_8888);
                        if (bmp == null) {
                            result = null;
                        } else {
                            processor.applyGpuMagicById(result, bmp, filterItem.value);
                            result = bmp;
                        }
                    }
                } else if (filterItem.type == 1) {
                    GpuImageProcessor processor = (GpuImageProcessor) OperationFactory.createNativeOperation(context,
                            EditConstants.OpType.OP_GPUIMAGE);
                    if (processor == null) {
                        result = null;
                    } else {
                        if (init) {
                            processor.prepare();
                            processor.setPrepared(true);
                        }
                        Bitmap bmp = Bitmap.createBitmap(result.getWidth(), result.getHeight(), Bitmap.Config.ARGB_8888);
                        if (bmp == null) {
                            result = null;
                        } else {
                            processor.applyGpuImageById(result, bmp, filterItem.value);
                            result = bmp;
                        }
                    }
                }
            } catch (Exception | Error e) {
                // Both Exception and Error are caught, including OutOfMemoryError from
                // createBitmap and a NullPointerException from a null bm, and either one makes the
                // result null.
                result = null;
            }
        }
        return result;
    }

    /**
     * 调整（单项）
     * @param context context
     * @param bm 图片位图
     * @param value 调整效果的值
     * @param type 调整类型
     * @param initialize 是否初始化
     * @return 处理后的位图
     */
    private Bitmap applyAdjustSingle(Context context, Bitmap bm, int value, int type, boolean initialize) {
        Bitmap result;
        // The operation is fetched before bm is checked, so the factory is called even when the
        // bitmap is null or recycled.
        AdjustOperation operation = (AdjustOperation) OperationFactory.createNativeOperation(context,
                EditConstants.OpType.OP_ADJUST);
        if (bm == null || bm.isRecycled() || operation == null) {
            result = null;
        } else {
            if (initialize) {
                operation.prepare();
                operation.setPrepared(true);
            }
            result = bm.copy(Bitmap.Config.ARGB_8888, true);
            if (result == null) {
                result = null;
            } else {
                // adjustBrightnessContrast reads the untouched bm and writes into the copy. type
                // is passed through as given.
                operation.adjustBrightnessContrast(bm, result, value, type);
            }
        }
        return result;
    }

    /**
     * 调整（三项）
     * @param context context
     * @param bm 图片位图
     * @param init 是否初始化
     * @return 处理后的位图
     */
    private Bitmap applyAdjustWithThree(Context context, Bitmap bm, int shadows, int highlights, int brightness, boolean init) {
        Bitmap result;
        AdjustOperation operation = (AdjustOperation) OperationFactory.createNativeOperation(context,
                EditConstants.OpType.OP_ADJUST);
        if (bm == null || bm.isRecycled() || operation == null) {
            result = null;
        } else {
            if (init) {
                operation.prepare();
                operation.setPrepared(true);
            }
            result = bm.copy(Bitmap.Config.ARGB_8888, true);
            if (result == null) {
                result = null;
            } else {
                // The three values reach adjustExposureCompensation in the order received, with bm
                // as source and the copy as destination.
                operation.adjustExposureCompensation(bm, result, shadows, highlights, brightness);
            }
        }
        return result;
    }

    /**
     * 调整（四组参数，按组逆序传入）
     * @param context context
     * @param bm 图片位图
     * @param init 是否初始化
     * @return 处理后的位图
     */
    private Bitmap applyAdjustLarge(Context context, Bitmap bm,
                                    int adjust4_0, float adjust4_1, int adjust4_2, int adjust4_3, int adjust4_4, int adjust4_5,
                                    float adjust3_0, int adjust3_1, int adjust3_2, int adjust3_3, int adjust3_4,
                                    float adjust2_0, int adjust2_1, int adjust2_2, int adjust2_3, int adjust2_4,
                                    float adjust1_0, int adjust1_1, int adjust1_2, int adjust1_3, boolean init) {
        Bitmap result;
        AdjustOperation operation = (AdjustOperation) OperationFactory.createNativeOperation(context,
                EditConstants.OpType.OP_ADJUST);
        if (bm == null || bm.isRecycled() || operation == null) {
            result = null;
        } else {
            // Unlike the other helpers, prepare() runs on every call, and init only sets the
            // prepared flag. With init false the operation is prepared but marked not prepared.
            operation.prepare();
            operation.setPrepared(init);
            result = bm.copy(Bitmap.Config.ARGB_8888, true);
            if (result == null) {
                // A failed copy returns null at once, before any array is built.
                return null;
            }
            // Each array holds one value from each group. ints0 takes adjust2_4, adjust3_4,
            // adjust4_5 and adjust4_0, so group 1 has no entry in it and group 4 supplies two. The
            // other four arrays take groups 1 to 4 in order at the same position, for example
            // floats1 holds adjust1_0, adjust2_0, adjust3_0 and adjust4_1.
            int[] ints0 = new int[]{adjust2_4, adjust3_4, adjust4_5, adjust4_0};
            float[] floats1 = new float[]{adjust1_0, adjust2_0, adjust3_0, adjust4_1};
            int[] ints1 = new int[]{adjust1_1, adjust2_1, adjust3_1, adjust4_2};
            int[] ints2 = new int[]{adjust1_2, adjust2_2, adjust3_2, adjust4_3};
            int[] ints3 = new int[]{adjust1_3, adjust2_3, adjust3_3, adjust4_4};
            // The copy is both source and destination, so adjustLevelRgb works on result in place
            // and bm is only read by the copy above.
            operation.adjustLevelRgb(result, result, ints0, floats1, ints1, ints2, ints3);
        }
        return result;
    }

    /**
     * 调整（曲线调整）
     * @param context context
     * @param bm 图片位图
     * @param rgb rgb控制点数组
     * @param r r通道控制点数组
     * @param g g通道控制点数组
     * @param b b通道控制点数组
     * @param init 是否初始化
     * @return 处理后的位图
     */
    private Bitmap applyCurvesAdjust(Context context, Bitmap bm, Point[] rgb, Point[] r, Point[] g, Point[] b, boolean init) {
        Bitmap result;
        AdjustOperation operation = (AdjustOperation) OperationFactory.createNativeOperation(context,
                EditConstants.OpType.OP_ADJUST);
        if (bm == null || bm.isRecycled() || operation == null) {
            result = null;
        } else {
            if (init) {
                operation.prepare();
                operation.setPrepared(true);
            }
            result = bm.copy(Bitmap.Config.ARGB_8888, true);
            if (result == null) {
                result = null;
            } else {
                // The channel arrays are passed as rgb, then b, g and r, the reverse of this
                // method's parameter order.
                operation.adjustCurveRgb(bm, result, rgb, b, g, r);
            }
        }
        return result;
    }

    /**
     * 调整（四项）
     * @param context context
     * @param bm 图片位图
     * @param type 调整模式（1为开启）
     * @param init 是否初始化
     * @return 处理后的位图
     */
    private Bitmap applyAdjustQuadTone(Context context, Bitmap bm, int shadows, int highlights, int brightness, int type, boolean init) {
        Bitmap result;
        AdjustOperation operation = (AdjustOperation) OperationFactory.createNativeOperation(context,
                EditConstants.OpType.OP_ADJUST);
        if (bm == null || bm.isRecycled() || operation == null) {
            result = null;
        } else {
            if (init) {
                operation.prepare();
                operation.setPrepared(true);
            }
            result = bm.copy(Bitmap.Config.ARGB_8888, true);
            if (result == null) {
                result = null;
            } else {
                // The last argument of adjustHsl is true only when type is exactly 1; 0, 2 or any
                // other value passes false.
                operation.adjustHsl(bm, result, shadows, highlights, brightness, type == 1);
            }
        }
        return result;
    }

    /**
     * 调整（色阶）
     * @param context context
     * @param bm 图片位图
     * @param init 是否初始化
     * @return 处理后的位图
     */
    private Bitmap applyLevelsAdjust(Context context, Bitmap bm, int[] rgb, int[] rs, int[] bs, boolean drawX, boolean init) {
        Bitmap result;
        AdjustOperation operation = (AdjustOperation) OperationFactory.createNativeOperation(context,
                EditConstants.OpType.OP_ADJUST);
        if (bm == null || bm.isRecycled() || operation == null) {
            result = null;
        } else {
            if (init) {
                operation.prepare();
                operation.setPrepared(true);
            }
            result = bm.copy(Bitmap.Config.ARGB_8888, true);
            if (result == null) {
                result = null;
            } else {
                // rs and bs go to adjustColorBalance beside rgb, and drawX is forwarded unchanged.
                operation.adjustColorBalance(bm, result, rgb, rs, bs, drawX);
            }
        }
        return result;
    }

    /**
     * 白平衡调整（预设模式）
     * @param context context
     * @param bm 图片位图
     * @param mode 白平衡预设
     * @param init 是否初始化
     * @return 处理后的位图
     */
    private Bitmap applyWhiteBalanceMode(Context context, Bitmap bm, int mode, boolean init) {
        Bitmap result;
        WhiteBalanceProcess operation = (WhiteBalanceProcess) OperationFactory.createNativeOperation(context,
                EditConstants.OpType.OP_WHITEBALANCE);
        if (bm == null || bm.isRecycled() || operation == null) {
            result = null;
        } else {
            if (init) {
                operation.prepare();
                operation.setPrepared(true);
            }
            result = bm.copy(Bitmap.Config.ARGB_8888, true);
            if (result == null) {
                result = null;
            } else {
                // Only modes 1 to 5 have a case; any other mode returns the unchanged copy.
                switch (mode) {
                    case 1:
                        // Mode 1 runs autoLevel with a fixed 0.001f and true.
                        operation.autoLevel(bm, result, 0.001f, true);
                        break;
                    case 2:
                        // Mode 2 passes half of the shorter side. A 4000 x 3000 bitmap gives 3000
                        // / 2 = 1500, and a square 1001-pixel side gives 500 by integer division.
                        int width = bm.getWidth();
                        int height = bm.getHeight();
                        operation.useLocalSurfaceReflectanceStatistics(bm, result, width > height ? height / 2 : width / 2);
                        break;
                    case 3:
                        // Modes 3 to 5 each pass a fixed 0 as their last argument.
                        operation.useDynamicThreshold(bm, result, 0);
                        break;
                    case 4:
                        operation.useReflectorTheory(bm, result, 0);
                        break;
                    case 5:
                        operation.useStandardGrayWorldModel(bm, result, 0);
                        break;
                    default:
                        break;
                }
            }
        }
        return result;
    }

    /**
     * 白平衡调整（色温与色调）
     * @param context context
     * @param bm 图片位图
     * @param temperature T
     * @param tint G
     * @return 处理后的位图
     */
    private Bitmap applyWhiteBalanceTemp(Context context, Bitmap bm, int temperature, int tint) {
        Bitmap result;
        WhiteBalanceProcess operation = (WhiteBalanceProcess) OperationFactory.createNativeOperation(context,
                EditConstants.OpType.OP_WHITEBALANCE);
        if (bm == null || bm.isRecycled() || operation == null) {
            result = null;
        } else {
            // There is no init flag here, so prepare() runs and the prepared flag is set on every
            // call.
            operation.prepare();
            operation.setPrepared(true);
            result = bm.copy(Bitmap.Config.ARGB_8888, true);
            if (result == null) {
                result = null;
            } else {
                // temperature and tint go to byUserSpecifiedGrayValue as given, with no scaling.
                operation.byUserSpecifiedGrayValue(bm, result, temperature, tint);
            }
        }
        return result;
    }

    /**
     * 色相和饱和度调整
     * @param context context
     * @param bm 图片位图
     * @param colorDef 颜色
     * @param saturation 饱和度
     * @param init 是否初始化
     * @return 处理后的位图
     */
    private Bitmap applyEffectHue(Context context, Bitmap bm, int colorDef, int saturation, boolean init) {
        Bitmap result;
        EffectFilter operation = (EffectFilter) OperationFactory.createNativeOperation(context,
                EditConstants.OpType.OP_EFFECT);
        if (bm == null || bm.isRecycled() || operation == null) {
            result = null;
        } else {
            if (init) {
                operation.prepare();
                operation.setPrepared(true);
            }
            result = bm.copy(Bitmap.Config.ARGB_8888, true);
            if (result == null) {
                result = null;
            } else {
                // 交换红蓝通道，去掉透明度
                int hue = ((colorDef & 0x00ff0000) >> 16) +
                        (((colorDef & 0x0000ff00) >> 8) << 8) +
                        ((colorDef & 0x000000ff) << 16);
                // For colorDef 0xFF112233, red 0x11 lands in the low byte, green 0x22 stays in the
                // middle and blue 0x33 moves to the high byte, giving 0x332211. The masks drop the
                // alpha before any shift, so a negative ARGB value still yields a positive result.
                operation.applyPhotoFilter(bm, result, hue, saturation, true);
            }
        }
        return result;
    }

    /**
     * 对比度调整
     * @param context context
     * @param bm 图片位图
     * @param value 对比度
     * @param init 是否初始化
     * @return 处理后的位图
     */
    private Bitmap applyContrast(Context context, Bitmap bm, int value, boolean init) {
        Bitmap result;
        AdjustOperation operation = (AdjustOperation) OperationFactory.createNativeOperation(context,
                EditConstants.OpType.OP_ADJUST);
        if (bm == null || bm.isRecycled() || operation == null) {
            result = null;
        } else {
            if (init) {
                operation.prepare();
                operation.setPrepared(true);
            }
            result = bm.copy(Bitmap.Config.ARGB_8888, true);
            if (result == null) {
                result = null;
            } else {
                // value goes to adjustVibrance with bm as source and the copy as destination.
                operation.adjustVibrance(bm, result, value);
            }
        }
        return result;
    }

    /**
     * 调整（三项，其余参数固定为20和75）
     * @param context context
     * @param bm 图片位图
     * @param init 是否初始化
     * @return 处理后的位图
     */
    private Bitmap applyAdjustTrioTone(Context context, Bitmap bm, int adjust1, int adjust2, int adjust3, boolean init) {
        Bitmap result;
        AdjustOperation operation = (AdjustOperation) OperationFactory.createNativeOperation(context,
                EditConstants.OpType.OP_ADJUST);
        if (bm == null || bm.isRecycled() || operation == null) {
            result = null;
        } else {
            if (init) {
                operation.prepare();
                operation.setPrepared(true);
            }
            result = bm.copy(Bitmap.Config.ARGB_8888, true);
            if (result == null) {
                result = null;
            } else {
                // The two fixed pairs of 20 and 75 surround the caller's values. adjust1 is first,
                // and adjust2 and adjust3 come between the pairs.
                operation.adjustShadowHighlight(bm, result, adjust1, 20, 75, adjust2, adjust3, 20, 75);
            }
        }
        return result;
    }

    /**
     * 模糊处理
     * @param context context
     * @param bm 图片位图
     * @param mode 模糊模式
     * @param init 是否初始化
     * @return 处理后的位图
     */
    private Bitmap applyBlurMode(Context context, Bitmap bm, int size, int tileSize, int factor, int mode, int type, int radian, boolean init) {
        Bitmap result;
        BlurFilter operation = (BlurFilter) OperationFactory.createNativeOperation(context,
                EditConstants.OpType.OP_BLUR);
        if (bm == null || bm.isRecycled() || operation == null) {
            result = null;
        } else {
            if (init) {
                operation.prepare();
                operation.setPrepared(true);
            }
            result = bm.copy(Bitmap.Config.ARGB_8888, true);
            if (result == null) {
                result = null;
            } else if (mode == 1) {
                operation.boxBlur(bm, result, size);
            } else if (mode == 2) {
                operation.stackBlur(bm, result, size);
            } else if (mode == 3) {
                operation.gaussBlur(bm, result, size);
            } else if (mode == 4) {
                // Zoom and radial blur are the only modes that read type and radian. applyPreset
                // fills those with the centre coordinates of the bitmap.
                operation.zoomBlur(bm, result, size, type, radian);
            } else if (mode == 5) {
                operation.radialBlur(bm, result, size, type, radian);
            } else if (mode == 6) {
                // Motion blur receives tileSize converted to float, so a tileSize of 30 becomes
                // 30.0f.
                operation.motionBlur(bm, result, size, (float) tileSize);
            } else if (mode == 7) {
                operation.crossBlur(bm, result, size);
            } else if (mode == 8) {
                operation.farBlur(bm, result, size);
            } else if (mode == 9) {
                // Surface blur raises tileSize to at least 96. A value of 32 becomes 96, while 128
                // passes through as 128.
                operation.surfaceBlur(bm, result, size, tileSize < 96 ? 96 : tileSize);
            } else if (mode == 10) {
                // Mode 10 needs a second operation, OP_PS, which is prepared under the same init
                // flag as the blur operation.
                PsProcess processor = (PsProcess) OperationFactory.createNativeOperation(context, EditConstants.OpType.OP_PS);
                // When the OP_PS operation is missing, the unchanged copy is returned rather than
                // null.
                if (!bm.isRecycled() && processor != null) {
                    if (init) {
                        processor.prepare();
                        processor.setPrepared(true);
                    }
                    // The return value of medianBlur is only written to the error log under tag
                    // "123". result is returned whatever that value is.
                    Log.e("123", "rst:" + processor.medianBlur(bm, result, size, factor));
                }
            }
        }
        return result;
    }

    /**
     * 去色处理
     * @param context context
     * @param bm 图片位图
     * @param mode 色彩模式
     * @param init 是否初始化
     * @return 处理后的位图
     */
    private Bitmap applyDecolorMode(Context context, Bitmap bm, int mode, boolean init) {
        Bitmap result;
        DecolorApi operation = (DecolorApi) OperationFactory.createNativeOperation(context,
                EditConstants.OpType.OP_DECOLOR);
        if (bm == null || bm.isRecycled() || operation == null) {
            result = null;
        } else {
            if (init) {
                operation.prepare();
                operation.setPrepared(true);
            }
            result = bm.copy(Bitmap.Config.ARGB_8888, true);
            if (result == null) {
                result = null;
            } else {
                // Only modes 1 to 5 are handled, and any other mode leaves the copy unchanged.
                switch (mode) {
                    case 1:
                        operation.applyClassic(bm, result);
                        break;
                    case 2:
                        // Mode 2 passes the fixed arguments 64 and 0.05f to
                        // applyContrastPreserved.
                        operation.applyContrastPreserved(bm, result, 64, 0.05f);
                        break;
                    case 3:
                        operation.applyMaxChannel(bm, result);
                        break;
                    case 4:
                        operation.applyMinChannel(bm, result);
                        break;
                    case 5:
                        operation.applyAverage(bm, result);
                        break;
                    default:
                        break;
                }
            }
        }
        return result;
    }

    /**
     * 特效处理（蜡笔）
     * @param context context
     * @param bm 图片位图
     * @param mode 大于0时处理
     * @param init 是否初始化
     * @return 处理后的位图
     */
    private Bitmap applyGpuMagic(Context context, Bitmap bm, int mode, boolean init) {
        Bitmap result;
        GpuMagicProcessor operation = (GpuMagicProcessor) OperationFactory.createNativeOperation(context,
                EditConstants.OpType.OP_GPUMAGIC);
        if (operation == null || bm == null || bm.isRecycled()) {
            result = null;
        } else {
            if (init) {
                operation.prepare();
                operation.setPrepared(true);
            }
            result = bm.copy(Bitmap.Config.ARGB_8888, true);
            if (result == null) {
                result = null;
            } else {
                // A positive mode of any size applies the single crayon preset. Zero or less
                // returns the copy unchanged.
                if (mode > 0) {
                    operation.applyGpuMagic(bm, result, EditConstants.GpumagicFilter.Gpumagic_CRAYON);
                }
            }
        }
        return result;
    }

    /**
     * 纹理处理
     * @param context context
     * @param bm 图片位图
     * @param texture 纹理序号（11为另一种纹理）
     * @param init 是否初始化
     * @return 处理后的位图
     */
    private Bitmap applyTextureOverlay(Context context, Bitmap bm, int texture, boolean init) {
        OpenCvEffectEngine operation = (OpenCvEffectEngine) OperationFactory.createNativeOperation(context,
                EditConstants.OpType.OP_OPENCV);
        float opacity;
        // By default the texcq asset is used with the first background form, and texture 11
        // switches both.
        String texPath = "texture/texcq.jpg";
        // Opacities for textures 1, 2 and 3, read at index texture - 1, so texture 3 gives 100f.
        float[] opacitys = new float[]{30f, 70f, 100f};
        boolean bkForm = true;
        Bitmap result;
        if (operation == null || bm == null || bm.isRecycled()) {
            result = null;
        } else {
            if (init) {
                operation.prepare();
                operation.setPrepared(true);
            }
            result = bm.copy(Bitmap.Config.ARGB_8888, true);
            if (result == null) {
                result = null;
            } else {
                // A texture of 0 or less leaves the copy unchanged, and no asset is opened.
                if (texture > 0) {
                    if (texture == 11) {
                        texPath = "texture/texlife.jpg";
                        opacity = 100f;
                        bkForm = false;
                    } else {
                        // Other than 11, texture must be 1 to 3 to index opacitys.
                        opacity = opacitys[texture - 1];
                    }
                    Bitmap texture_bm;
                    // try-with-resources closes the asset stream whether or not decoding succeeds.
                    try (InputStream texIn = context.getAssets().open(texPath)) {
                        // A missing or unreadable asset leaves texture_bm null, and that null is
                        // still passed to lifeSketch.
                        texture_bm = BitmapFactory.decodeStream(texIn);
                    } catch (Exception | Error e) {
                        e.printStackTrace();
                        texture_bm = null;
                    }
                    // opacity is truncated to int, giving 30, 70 or 100, and bkForm is true except
                    // for texture 11.
                    operation.lifeSketch(bm, result, texture_bm, (int) opacity, bkForm);
                }
            }
        }
        return result;
    }

    /**
     * 镜像处理
     * @param context context
     * @param bm 图片位图
     * @param horizontal 水平镜像
     * @param init 是否初始化
     * @return 处理后的位图
     */
    private Bitmap applyOpenCvFlip(Context context, Bitmap bm, boolean horizontal, boolean init) {
        com.torrorex.photo.image.engine.FilterProcessor operation = (com.torrorex.photo.image.engine.FilterProcessor) OperationFactory.createNativeOperation(context,
                EditConstants.OpType.OP_OPENCV);
        Bitmap result;
        if (bm == null || bm.isRecycled() || operation == null) {
            result = null;
        } else {
            if (init) {
                operation.prepare();
                operation.setPrepared(true);
            }
            result = bm.copy(Bitmap.Config.ARGB_8888, true);
            if (result == null) {
                result = null;
            } else {
                // The horizontal flag is the third argument of pencilDrawing. applyOpenCvFlip is
                // reached with true for value 1 and false for value 2.
                operation.pencilDrawing(bm, result, horizontal);
            }
        }
        return result;
    }

    /**
     * 反色处理
     * @param context context
     * @param bm 图片位图
     * @param init 是否初始化
     * @return 处理后的位图
     */
    private Bitmap applyOpenCvInvert(Context context, Bitmap bm, boolean maxExceptFormer, boolean init) {
        com.torrorex.photo.image.engine.FilterProcessor operation = (com.torrorex.photo.image.engine.FilterProcessor) OperationFactory.createNativeOperation(context,
                EditConstants.OpType.OP_OPENCV);
        Bitmap result;
        if (bm == null || bm.isRecycled() || operation == null) {
            result = null;
        } else {
            if (init) {
                operation.prepare();
                operation.setPrepared(true);
            }
            result = bm.copy(Bitmap.Config.ARGB_8888, true);
            if (result == null) {
                result = null;
            } else {
                // maxExceptFormer is passed to exquisiteDrawing unchanged; callers pass false for
                // value 1 and true for value 2.
                operation.exquisiteDrawing(bm, result, maxExceptFormer);
            }
        }
        return result;
    }

    /**
     * 色阶处理
     * @param context context
     * @param bm 图片位图
     * @param init 是否初始化
     * @return 处理后的位图
     */
    private Bitmap applyOpenCvLevel(Context context, Bitmap bm, int desaturate, boolean auto, boolean init) {
        com.torrorex.photo.image.engine.FilterProcessor operation = (com.torrorex.photo.image.engine.FilterProcessor) OperationFactory.createNativeOperation(context,
                EditConstants.OpType.OP_OPENCV);
        Bitmap result;
        if (operation == null || bm == null || bm.isRecycled()) {
            result = null;
        } else {
            if (init) {
                operation.prepare();
                operation.setPrepared(true);
            }
            result = bm.copy(Bitmap.Config.ARGB_8888, true);
            if (result == null) {
                result = null;
            } else {
                // desaturate and auto go to newPencilDraw; applyPreset fixes desaturate at 25.
                operation.newPencilDraw(bm, result, desaturate, auto);
            }
        }
        return result;
    }

    /**
     * PS滤镜
     * @param context context
     * @param bm 图片位图
     * @param init 是否初始化
     * @return 处理后的位图
     */
    private Bitmap applyPsFilter(Context context, Bitmap bm, float radius, float strength, boolean gaussian, int radiusType, boolean init) {
        PsProcess operation = (PsProcess)
                OperationFactory.createNativeOperation(context, EditConstants.OpType.OP_PS);
        Bitmap result;
        if (bm == null || bm.isRecycled() || operation == null) {
            result = null;
        } else {
            if (init) {
                operation.prepare();
                operation.setPrepared(true);
            }
            result = bm.copy(Bitmap.Config.ARGB_8888, true);
            if (result == null) {
                result = null;
            } else {
                // The table values from psFilterAsync or applyPreset arrive here as radius,
                // strength, gaussian and radiusType for lineDrawEx.
                operation.lineDrawEx(bm, result, radius, strength, gaussian, radiusType);
            }
        }
        return result;
    }

    /**
     * OpenCV处理
     * @param context context
     * @param bm 图片位图
     * @param kSize 卷积核大小
     * @param init 是否初始化
     * @return 处理后的位图
     */
    private Bitmap applyOpenCvMorph(Context context, Bitmap bm, int openClose, int kSize, int kShape, int value, boolean init) {
        com.torrorex.photo.image.engine.FilterProcessor operation = (com.torrorex.photo.image.engine.FilterProcessor) OperationFactory.createNativeOperation(context,
                EditConstants.OpType.OP_OPENCV);
        Bitmap result;
        if (bm == null || bm.isRecycled() || operation == null) {
            result = null;
        } else {
            if (init) {
                operation.prepare();
                operation.setPrepared(true);
            }
            result = bm.copy(Bitmap.Config.ARGB_8888, true);
            if (result == null) {
                result = null;
            } else {
                // openClose, kSize, kShape and value are forwarded unchanged. Callers derive kSize
                // as radius * 2 + 1 or fix it at 11.
                operation.shockFiltersGta5(bm, result, openClose, kSize, kShape, value);
            }
        }
        return result;
    }

    /**
     * OpenCV处理（第二个参数取整后传入）
     * @param context context
     * @param bm 图片位图
     * @param init 是否初始化
     * @return 处理后的位图
     */
    private Bitmap applyOpenCvScale(Context context, Bitmap bm, int sepOrExp, float value, int threshold, int UorV, boolean init) {
        com.torrorex.photo.image.engine.FilterProcessor operation = (com.torrorex.photo.image.engine.FilterProcessor) OperationFactory.createNativeOperation(context,
                EditConstants.OpType.OP_OPENCV);
        Bitmap result;
        if (bm == null || bm.isRecycled() || operation == null) {
            result = null;
        } else {
            if (init) {
                operation.prepare();
                operation.setPrepared(true);
            }
            result = bm.copy(Bitmap.Config.ARGB_8888, true);
            if (result == null) {
                result = null;
            } else {
                // value is truncated toward zero before the call, so 11.0f becomes 11 and 2.9f
                // becomes 2.
                operation.shockFilters(bm, result, sepOrExp, (int) value, threshold, UorV);
            }
        }
        return result;
    }

    /**
     * 柔焦处理
     * @param context context
     * @param bm 图片位图
     * @param init 是否初始化
     * @return 处理后的位图
     */
    private Bitmap applyEffectSoft(Context context, Bitmap bm, int progress, boolean init) {
        EffectFilter operation = (EffectFilter) OperationFactory.createNativeOperation(context,
                EditConstants.OpType.OP_EFFECT);
        Bitmap result;
        if (bm == null || bm.isRecycled() || operation == null) {
            result = null;
        } else {
            if (init) {
                operation.prepare();
                operation.setPrepared(true);
            }
            result = bm.copy(Bitmap.Config.ARGB_8888, true);
            if (result == null) {
                result = null;
            } else {
                // progress goes to applyAbstraction; applyPreset passes a fixed 25.
                operation.applyAbstraction(bm, result, progress);
            }
        }
        return result;
    }

    /**
     * 锐化处理
     * @param context context
     * @param bm 图片位图
     * @param init 是否初始化
     * @return 处理后的位图
     */
    private Bitmap applyEffectSharp(Context context, Bitmap bm, int progress, boolean init) {
        EffectFilter operation = (EffectFilter) OperationFactory.createNativeOperation(context,
                EditConstants.OpType.OP_EFFECT);
        Bitmap result;
        if (bm == null || bm.isRecycled() || operation == null) {
            result = null;
        } else {
            if (init) {
                operation.prepare();
                operation.setPrepared(true);
            }
            result = bm.copy(Bitmap.Config.ARGB_8888, true);
            if (result == null) {
                result = null;
            } else {
                // progress goes to applyCrystalize unchanged.
                operation.applyCrystalize(bm, result, progress);
            }
        }
        return result;
    }

    /**
     * 调色处理
     * @param context context
     * @param bm 图片位图
     * @param init 是否初始化
     * @return 处理后的位图
     */
    private Bitmap applyOpenCvTone(Context context, Bitmap bm, float beforeColor, float afterColor, boolean init) {
        com.torrorex.photo.image.engine.FilterProcessor operation = (com.torrorex.photo.image.engine.FilterProcessor) OperationFactory.createNativeOperation(context,
                EditConstants.OpType.OP_OPENCV);
        Bitmap result;
        if (bm == null || bm.isRecycled() || operation == null) {
            result = null;
        } else {
            if (init) {
                operation.prepare();
                operation.setPrepared(true);
            }
            result = bm.copy(Bitmap.Config.ARGB_8888, true);
            if (result == null) {
                result = null;
            } else {
                // The two floats, already divided by ten in toneAsync, go to lightDegree in the
                // same order.
                operation.lightDegree(bm, result, beforeColor, afterColor);
            }
        }
        return result;
    }

    /**
     * 色彩简单处理
     * @param context context
     * @param bm 图片位图
     * @param init 是否初始化
     * @return 处理后的位图
     */
    private Bitmap applyDecolorSimple(Context context, Bitmap bm, int value, boolean init) {
        DecolorApi operation = (DecolorApi) OperationFactory.createNativeOperation(context,
                EditConstants.OpType.OP_DECOLOR);
        Bitmap result;
        if (bm == null || bm.isRecycled() || operation == null) {
            result = null;
        } else {
            if (init) {
                operation.prepare();
                operation.setPrepared(true);
            }
            result = bm.copy(Bitmap.Config.ARGB_8888, true);
            if (result == null) {
                result = null;
            } else {
                // value is the threshold argument of applyThreshold, passed as received.
                operation.applyThreshold(bm, result, value);
            }
        }
        return result;
    }

    /**
     * 增强处理
     * @param context context
     * @param bm 图片位图
     * @param position 大于0时处理
     * @param init 是否初始化
     * @return 处理后的位图
     */
    private Bitmap applyEnhance(Context context, Bitmap bm, int position, boolean init) {
        EnhanceFilter operation = (EnhanceFilter) OperationFactory.createNativeOperation(context,
                EditConstants.OpType.OP_ENHANCE);
        Bitmap result;
        if (bm == null || bm.isRecycled() || operation == null) {
            result = null;
        } else {
            // Here the copy is made before any preparation, so a failed copy leaves the operation
            // unprepared.
            result = bm.copy(Bitmap.Config.ARGB_8888, true);
            if (result == null) {
                result = null;
            } else {
                // Preparation and the applyInvert call with a fixed 0 happen only for a positive
                // position. Otherwise the unchanged copy is returned.
                if (position > 0) {
                    if (init) {
                        operation.prepare();
                        operation.setPrepared(true);
                    }
                    operation.applyInvert(bm, result, 0);
                }
            }
        }
        return result;
    }
}
