/*
 * Fills ImageViews with effect previews without blocking the UI thread. Each result is looked up
 * in a static BitmapCache by a key built from the effect arguments and the source's hashCode. On a
 * miss, the work is queued on a fixed pool, run through an EffectProcessor, cached, and posted
 * back as a SetImageTask via Activity.runOnUiThread, so context must be an Activity. Because the
 * cache is static, constructing another ImageLoader replaces it for every instance, and release
 * clears it.
 */
package com.torrorex.filter.edit.effect;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.torrorex.filter.edit.model.EffectLayer;
import com.torrorex.filter.util.BitmapCache;
import com.torrorex.photo.image.EditConstants;
import com.torrorex.photo.image.engine.AdjustOperation;
import com.torrorex.photo.image.engine.OperationFactory;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ImageLoader {
    private EffectProcessor processor;
    private ThreadPoolExecutor executor = null;
    private static BitmapCache cache;
    private Context context;

    public ImageLoader(Context context) {
        int count = Runtime.getRuntime().availableProcessors();
        if (count < 1) {
            count = 1;
        }
        this.context = context;
        cache = new BitmapCache();
        NamedThreadFactory factory = new NamedThreadFactory("thread-pool", 10);
        LinkedBlockingDeque<Runnable> queue = new LinkedBlockingDeque<>();
        // Core and maximum sizes are both the CPU count and the queue is unbounded, so the pool
        // never exceeds that many threads and extra jobs wait in order; the 4-second keep-alive
        // has no surplus threads to reap.
        executor = new ThreadPoolExecutor(count, count, 4, TimeUnit.SECONDS, queue, factory);
        processor = FilterProcessors.create();
    }

    /**
     * After shutdown, a display call that misses the cache is rejected by the executor with
     * RejectedExecutionException.
     */
    public void release() {
        try {
            cache.clear();
            executor.shutdown();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void execute(Runnable runnable) {
        executor.execute(runnable);
    }

    /**
     * Uses value -1, so the key has no value part and the preset path runs.
     */
    public void displayBasic(Bitmap bitmap, ImageView view, int op, int type) {
        displayWithParams(bitmap, view, op, type, -1, null);
    }

    public void displayWithParams(final Bitmap bmpIn, final ImageView view, final int op, final int type, final int value, final EffectLayer effectLayer) {
        if (bmpIn == null) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        // Example: op 3, type 5, bitmap hashCode 12345 and value 7 give _3_5_12345_7; with value
        // -1 the key is _3_5_12345.
        sb.append("_").append(op).append("_").append(type).append("_").append(bmpIn.hashCode());
        if (value > -1) {
            sb.append("_").append(value);
        }
        final String name = sb.toString();
        Bitmap cacheBitmap = cache.get(name);
        if (cacheBitmap != null && !cacheBitmap.isRecycled()) {
            view.setImageDrawable(new BitmapDrawable(context.getResources(), cacheBitmap));
        } else {
            // Clears the view so a recycled row does not keep showing another item's preview while
            // this one is computed.
            view.setImageDrawable(null);
            execute(new Thread() {
                public void run() {
                    super.run();
                    // The view's tag must be the Integer type this job was queued for; if the view
                    // was rebound to another type before the job ran, the job is skipped.
                    Object tag = view.getTag();
                    if (tag == null || (Integer) tag != type) {
                        return;
                    }
                    Bitmap bitmap = null;
                    try {
                        if (value != -1) {
                            // op 100 routes to applyFilterItem with type in the op slot.
                            if (op == 100) {
                                bitmap = processor.applyFilterItem(context, bmpIn, type, effectLayer);
                            } else {
                                bitmap = processor.applyFilter(context, bmpIn, op, type, effectLayer);
                            }
                        } else {
                            bitmap = processor.applyPreset(context, bmpIn, op, type);
                        }
                    } catch (Error | Exception e) {

                    }
                    if (bitmap == null) {
                        bitmap = bmpIn;
                    } else {
                        cache.put(name, bitmap);
                    }
                    // Checked again because the view may have been rebound while the effect ran;
                    // the fallback source bitmap is not cached.
                    if ((Integer) view.getTag() == type) {
                        ((Activity) context).runOnUiThread(new SetImageTask(bitmap, view));
                    }
                }
            });

        }

    }

    /**
     * Same pattern, keyed by index and source hashCode; params needs at least 23 entries, and the
     * last is read as a flag that is true when above 0. Unlike displayWithParams, it shows the
     * source at once and does not check the view's tag.
     */
    public void displayAdjusted(final Bitmap source, final ImageView view, final int index, final int[] params) {
        if (source == null) {
            return;
        }
        final String name = (index + "_" + source.hashCode());
        if (cache == null) {
            cache = new BitmapCache();
        }
        Bitmap cacheBitmap = cache.get(name);
        if (cacheBitmap != null && !cacheBitmap.isRecycled()) {
            view.setImageDrawable(new BitmapDrawable(context.getResources(), cacheBitmap));
        } else {
            view.setImageDrawable(new BitmapDrawable(context.getResources(), source));
            execute(new Thread() {
                @Override
                public void run() {
                    super.run();
                    // A mutable ARGB_8888 copy receives the result, so adjustHslEx reads source
                    // and writes the copy, leaving source unchanged.
                    Bitmap bitmap = source.copy(Bitmap.Config.ARGB_8888, true);
                    try {
                        AdjustOperation operation = (AdjustOperation) OperationFactory.createNativeOperation(context, EditConstants.OpType.OP_ADJUST);
                        if (operation != null) {
                            operation.adjustHslEx(source, bitmap, params[0], params[1], params[2], params[3], params[4], params[5], params[6]
                                    , params[7], params[8], params[9], params[10], params[11], params[12], params[13], params[14], params[15]
                                    , params[16], params[17], params[18], params[19], params[20], params[21], params[22] > 0);
                        } else {
                            bitmap = null;
                        }
                    } catch (Error | Exception e) {
                        bitmap = null;
                    }
                    if (bitmap == null) {
                        bitmap = source;
                    } else {
                        cache.put(name, bitmap);
                    }
                    ((Activity) context).runOnUiThread(new SetImageTask(bitmap, view));
                }
            });
        }
    }

    private class SetImageTask implements Runnable {
        Bitmap bitmap;
        ImageView imageView;

        SetImageTask(Bitmap bitmap, ImageView imageView) {
            this.bitmap = bitmap;
            this.imageView = imageView;
        }

        @Override
        public void run() {
            // Runs on the UI thread; a bitmap recycled in the meantime is skipped, and the
            // references are dropped afterwards.
            if (bitmap != null && !bitmap.isRecycled()) {
                imageView.setImageDrawable(new BitmapDrawable(context.getResources(), bitmap));
            }
            bitmap = null;
            imageView = null;
        }
    }
}
