/*
 * Keeps the ordered list of edit steps for one image in a shared singleton, with each step's
 * pixels held in a BitmapCache under that step's value. startSession must run first, because it
 * sets the cache and makes the source image step 0. After that, addStep discards any steps after
 * the current one and appends a new one, while seekTo only moves the current index. Step bitmaps
 * are read back from the cache at the size computeScaledSize gives, and listeners receive the new
 * current bitmap after startSession and addStep, but not after seekTo.
 */
package com.torrorex.filter.edit.core;

import android.content.Context;
import android.graphics.Bitmap;

import com.torrorex.filter.util.BitmapRecycler;
import com.torrorex.filter.util.ImageUtils;
import com.torrorex.photo.image.engine.BitmapCache;
import com.torrorex.photo.image.engine.CacheManager;
import com.torrorex.photo.image.service.ImageService;
import com.torrorex.filter.edit.model.LayerTag;

import java.util.ArrayList;
import java.util.List;

public class EditHistory {

    private static EditHistory instance;

    private List<LayerTag> steps;
    /**
     * It is -1 until startSession runs; after that, every method that changes it leaves a valid
     * index into steps.
     */
    private int currentIndex = -1;
    private BitmapCache cacheStore;
    /**
     * Overwritten on each loadStepBitmap with the cached size of the step it read; [0] is the
     * width and [1] the height.
     */
    public int[] lastSize = new int[4];

    private List<HistoryListener> listeners;

    public static EditHistory getInstance() {
        if (instance == null) {
            instance = new EditHistory();
        }
        return instance;
    }

    private EditHistory() {
        currentIndex = -1;
        steps = new ArrayList<>();
    }

    public void startSession(Context context, String path, String inputPath) {
        if (steps != null) {
            steps.clear();
        } else {
            steps = new ArrayList<>();
        }
        cacheStore = CacheManager.getInstance(context);
        // Set after cacheStore, which loadStepBitmap needs, and before getCurrentBitmap below,
        // which reads this index.
        currentIndex = 0;
        LayerTag tag = new LayerTag(path, currentIndex);
        tag.key = inputPath;
        steps.add(tag);
        notifyListeners(getCurrentBitmap(context));
    }

    public Bitmap getCurrentBitmap(Context context) {
        if (currentIndex < 0 || steps == null || currentIndex >= steps.size()) {
            return null;
        }
        LayerTag tag = steps.get(currentIndex);
        Bitmap bitmap = loadStepBitmap(context, tag);
        return bitmap;
    }

    /**
     * The current step at the full size kept in the cache (getCurrentBitmap scales it to the
     * screen), for export. Null when there is no step or it can't be read.
     */
    public Bitmap getCurrentFullBitmap(Context context) {
        if (currentIndex < 0 || steps == null || currentIndex >= steps.size() || cacheStore == null) {
            return null;
        }
        int key = steps.get(currentIndex).value;
        int[] size = new int[4];
        cacheStore.readSize(size, key);
        // Returns before createBitmap, which rejects a zero width or height.
        if (size[0] < 1 || size[1] < 1) {
            return null;
        }
        try {
            Bitmap result = Bitmap.createBitmap(size[0], size[1], Bitmap.Config.ARGB_8888);
            cacheStore.readBitmap(result, key);
            return result;
        } catch (Exception e) {
        } catch (Error e) {
        }
        return null;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public List<LayerTag> getSteps() {
        return steps;
    }

    public void addStep(Context context, int flag, String inputPath) {
        if (steps == null || steps.isEmpty()) {
            return;
        }
        // Adding after an undo drops the redo branch. With 5 steps and currentIndex 2, steps 4 and
        // 3 are removed, and the new step becomes index 3.
        if (steps.size() - 1 > currentIndex) {
            for (int i = steps.size() - 1; i > currentIndex; i--) {
                steps.remove(i);
            }
        }
        currentIndex = currentIndex + 1;
        // Each later step takes step 0's source path as its name; the input path goes in key.
        LayerTag tag = new LayerTag(steps.get(0).name, currentIndex);
        tag.flags = flag;
        tag.key = inputPath;
        steps.add(tag);
        notifyListeners(getCurrentBitmap(context));
    }

    public Bitmap seekTo(Context context, int index) {
        if (steps == null || steps.isEmpty()) {
            return null;
        }
        // The index is clamped to the list, so -2 gives 0, and 9 with 4 steps gives 3. Later steps
        // are kept, so seeking forward again still works.
        currentIndex = Math.min(Math.max(index, 0), steps.size() - 1);
        LayerTag tag = steps.get(currentIndex);
        return loadStepBitmap(context, tag);
    }

    private Bitmap loadStepBitmap(Context context, LayerTag tag) {
        Bitmap bitmap = null;
        // Tests currentIndex rather than the tag; both callers pass steps.get(currentIndex), so
        // the source is cached only when step 0 is loaded.
        if (currentIndex == 0) {
            int[] originSize = ImageUtils.getScaledSize(context, tag.name);
            int waite = (originSize != null && originSize[0] > 0 && originSize[1] > 0) ? ImageService.getInstance(context).decodeToCache(tag.name
                    , originSize[0], originSize[1], String.valueOf(tag.value)) : -1;
            if (waite < 0) {
                // The service could not cache the source, so decode it here and store it in the cache
                bitmap = ImageUtils.loadBitmapForEdit(context, tag.name);
                if (bitmap != null && !bitmap.isRecycled()) {
                    cacheStore.saveBitmap(bitmap, tag.value);
                    BitmapRecycler.getInstance().addBitmap(bitmap);
                    try {
                        // The decoded bitmap is recycled once saved, so any bitmap returned comes
                        // from the cache read below.
                        bitmap.recycle();
                        System.gc();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    bitmap = null;
                } else {
                    return null;
                }
            }
        }
        cacheStore.readSize(lastSize, tag.value);
        int[] size = ImageUtils.computeScaledSize(context, lastSize[0], lastSize[1]);
        // Allocation or read failures, including Errors such as OutOfMemoryError, are swallowed,
        // and null is returned.
        if (size[0] >= 1 && size[1] >= 1) {
            try {
                Bitmap result = Bitmap.createBitmap(size[0], size[1], Bitmap.Config.ARGB_8888);
                cacheStore.readBitmap(result, tag.value);
                BitmapRecycler.getInstance().addBitmap(result);
                bitmap = result;
            } catch (Exception e) {
            } catch (Error e) {
            }
        }
        return bitmap;
    }

    public void addListener(HistoryListener listener) {
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        listeners.add(listener);
    }

    public void removeListener(HistoryListener listener) {
        if (listeners == null) {
            return;
        }
        listeners.remove(listener);
    }

    /**
     * The bitmap may be null when the current step could not be loaded.
     */
    private void notifyListeners(Bitmap bitmap) {
        if (listeners == null) {
            return;
        }
        for (HistoryListener listener : listeners) {
            listener.onHistoryBitmap(bitmap);
        }
    }

}
