/*
 * Builds photo collages. Photos are saved into the shared bitmap cache under numbered tags, and
 * each gets an ItemInfo with its size. Applying a template decodes its background and adds one
 * CollageCell per grid, each with an item scaled to cover it. Source bitmaps are recycled right
 * after they are saved, so later reads go through the cache by tag. A filtered version is saved
 * under a second tag, and displayId points at whichever tag is shown. Items have to be loaded
 * through the list constructor or cachePhotosAsync before applyTemplate does anything.
 */
package com.torrorex.filter.edit.function.collage;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;

import com.torrorex.filter.util.ImageUtils;
import com.torrorex.photo.image.engine.BitmapCache;
import com.torrorex.photo.image.engine.CacheManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class CollageEngine {
    public static final String CACHE_TAG = "COLLAGE_CACHE_TAG";
    public static final String FILTER_CACHE_TAG = "COLLAGE_CACHE_FILTER";
    public static final String BG_CACHE_TAG = CACHE_TAG + "BG";
    public static final String PHOTO_CACHE_TAG = CACHE_TAG + "PHOTO";
    private CallbackGroup layout;
    private ArrayList<ItemInfo> items;
    private AssetManager assets;
    protected BitmapCache cache;
    protected Context context;

    private Paint paint;
    /**
     * Holds the version of the last template applied, or -1 before any.
     */
    private int selectedTemplate;

    public CollageEngine(Context context) {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        selectedTemplate = -1;
        this.context = context;
        this.assets = context.getAssets();
        cache = CacheManager.getInstance(this.context);
    }

    public CollageEngine(Context context, ArrayList<String> paths) {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        selectedTemplate = -1;
        this.context = context;
        this.assets = context.getAssets();
        cache = CacheManager.getInstance(this.context);
        items = new ArrayList<>();
        int idx = 0;

        for (String path : paths) {
            // At most 9 photos are kept. idx only counts photos that loaded, so tags stay
            // consecutive: with three paths where the second fails, the tags are PHOTO_CACHE_TAG0
            // and PHOTO_CACHE_TAG1.
            if (idx >= 9) {
                break;
            }

            Bitmap bitmap = ImageUtils.loadScaledBitmap(context, path);
            if (bitmap != null && !bitmap.isRecycled()) {
                String tag = PHOTO_CACHE_TAG + idx;
                cache.saveBitmap(bitmap, tag);
                items.add(new ItemInfo(idx, tag, bitmap.getWidth(), bitmap.getHeight()));
                bitmap.recycle();
                idx++;
            }
        }

    }

    /**
     * Does the same as the list constructor, but on a new thread and with no 9-photo limit. It
     * recycles the caller's bitmaps. onLoaded runs on that worker thread.
     */
    public void cachePhotosAsync(final List<Bitmap> photosList, final CollageCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                items = new ArrayList<>();
                int idx = 0;
                for (int i = 0; i < photosList.size(); i++) {
                    Bitmap bitmap = photosList.get(i);
                    if (bitmap != null && !bitmap.isRecycled()) {
                        String tag = PHOTO_CACHE_TAG + idx;
                        cache.saveBitmap(bitmap, tag);
                        items.add(new ItemInfo(idx, tag, bitmap.getWidth(), bitmap.getHeight()));
                        bitmap.recycle();
                        idx++;
                    }
                }

                if (callback != null) {
                    callback.onLoaded();
                }
            }
        }).start();
    }

    public CallbackGroup getLayout() {
        return layout;
    }

    public ArrayList<ItemInfo> getItems() {
        return items;
    }

    public Bitmap getCachedBitmap(String tag) {
        return cache.loadBitmap(tag);
    }

    public Bitmap getBackgroundBitmap() {
        return cache.loadBitmap(BG_CACHE_TAG);
    }

    public int getSelectedTemplate() {
        return selectedTemplate;
    }

    /**
     * 应用模版
     */
    public void applyTemplate(CollageTemplate layerInfo, int[] indices) {
        // A template of type -1 is ignored.
        if (layerInfo == null || items == null || layerInfo.type == -1) {
            return;
        }

        selectedTemplate = layerInfo.version;

        // An index array whose length does not match the grid count is dropped, and items are then
        // used in order.
        if (indices != null && indices.length != layerInfo.grids.size()) {
            indices = null;
        }

        // If the background fails to decode, the method returns before the current layout is
        // touched.
        Bitmap bgBitmap = decodeBitmap(layerInfo.state, layerInfo.bgPath);
        if (bgBitmap == null || bgBitmap.isRecycled()) {
            return;
        }

        // The old layout's listeners are told before it is replaced, as releaseLayout does.
        if (layout != null) {
            layout.notifyListeners();
        }

        layout = new CallbackGroup(bgBitmap.getWidth(), bgBitmap.getHeight(), layerInfo.type);
        cache.saveBitmap(bgBitmap, BG_CACHE_TAG);
        int idx = 0;
        for (LayerInfo info : layerInfo.grids) {
            // An exception in one grid skips the rest of that grid without raising idx, so the
            // next grid takes the same item slot.
            try {
                // position gives the left and top. The two size entries are passed as the right
                // and bottom edges.
                CollageCell cell = new CollageCell(
                        info.position[0],
                        info.position[1],
                        info.size[0],
                        info.size[1]
                );
                layout.addCell(cell);

                if (!TextUtils.isEmpty(info.tag)) {
                    Bitmap filterBitmap = decodeBitmap(layerInfo.state, info.tag);
                    if (filterBitmap != null && !filterBitmap.isRecycled()) {
                        try {
                            // The mask starts as a mutable copy of the cell bitmap, and the
                            // template's filter image is stretched over it. If the copy fails,
                            // continue skips item fitting and the idx increase for this cell.
                            cell.maskBitmap = cell.bitmap.copy(Bitmap.Config.ARGB_8888, true);
                        } catch (Exception | Error e) {
                            cell.maskBitmap = null;
                            continue;
                        }

                        if (cell.maskBitmap == null) {
                            continue;
                        }
                        Canvas canvas = new Canvas(cell.maskBitmap);
                        canvas.drawBitmap(filterBitmap, null, new RectF(0, 0, cell.rect.width(), cell.rect.height()), paint);
                        filterBitmap.recycle();
                    }
                }

                // Without indices, an item list shorter than the grid list throws here; the catch
                // below logs it.
                if (indices == null) {
                    fitItemToCell(cell, items.get(idx));
                } else {
                    int i = indices[idx];
                    // An index out of range falls back to the grid position. With 3 items, indices
                    // {2,-1,7} give items 2, 1 and 2.
                    if (i < 0 || i > items.size() - 1) {
                        i = idx;
                    }

                    fitItemToCell(cell, items.get(i));
                }

                cell.index = idx;
                idx++;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * temp is needed because the first refit overwrites source.itemInfo. Both refits reset their
     * cells' transforms.
     */
    public boolean swapCells(CollageCell source, CollageCell target) {
        if (source == null || target == null || source == target) {
            return false;
        }
        ItemInfo temp = source.itemInfo;
        fitItemToCell(source, target.itemInfo);
        fitItemToCell(target, temp);
        return true;
    }

    public void releaseLayout() {
        if (layout != null) {
            layout.notifyListeners();
        }
    }

    /**
     * Builds the item index for each cell in the form applyTemplate's indices takes. Cells with no
     * item are skipped, so the last slots stay 0. It returns null when there is no layout.
     */
    public int[] getItemIndices() {
        int[] indices = null;
        if (layout != null && layout.cells != null) {
            indices = new int[layout.cells.size()];
            int idx = 0;
            for (CollageCell cell : layout.cells) {
                if (cell.itemInfo != null) {
                    indices[idx] = cell.itemInfo.index;
                    idx++;
                }
            }
        }
        return indices;
    }

    /**
     * The new image is stored under the existing key, so displayId goes back to the unfiltered
     * tag. The refit resets the transform.
     */
    public void setCellImage(CollageCell cell, String path) {
        // Reloads the photo from a path and overwrites the cell's item under its current key, with
        // the new size.
        if (cell == null || cell.itemInfo == null) {
            return;
        }
        Bitmap bitmap = ImageUtils.loadScaledBitmap(context, path);
        if (bitmap != null && !bitmap.isRecycled()) {
            String currentBitmapId = cell.itemInfo.key;

            cache.saveBitmap(bitmap, currentBitmapId);
            cell.itemInfo.width = bitmap.getWidth();
            cell.itemInfo.height = bitmap.getHeight();
            cell.itemInfo.displayId = currentBitmapId;
            bitmap.recycle();

            fitItemToCell(cell, cell.itemInfo);
        }
    }

    /**
     * cell and cell.itemInfo must be non-null.
     */
    public void setCellBitmap(CollageCell cell, Bitmap bitmap) {
        // Does the same as setCellImage but takes a bitmap, which is recycled after it is saved.
        if (bitmap != null && !bitmap.isRecycled()) {
            String currentBitmapId = cell.itemInfo.key;

            cache.saveBitmap(bitmap, currentBitmapId);
            cell.itemInfo.width = bitmap.getWidth();
            cell.itemInfo.height = bitmap.getHeight();
            cell.itemInfo.displayId = currentBitmapId;
            bitmap.recycle();

            fitItemToCell(cell, cell.itemInfo);
        }
    }

    /**
     * 重新以Filter方式缓存一张图
     */
    public void setCellFilterBitmap(CollageCell cell, Bitmap bitmap) {
        // The filtered copy goes under key + FILTER_CACHE_TAG and the original stays under
        // key. Size and transform are unchanged.
        if (bitmap != null && !bitmap.isRecycled()) {
            String currentBitmapId = cell.itemInfo.key + FILTER_CACHE_TAG;

            cache.saveBitmap(bitmap, currentBitmapId);
            cell.itemInfo.displayId = currentBitmapId;
            bitmap.recycle();
        }
    }

    /**
     * 重新以Filter方式缓存一张图
     */
    public void setItemFilterBitmap(ItemInfo item, Bitmap bitmap) {
        // Does the same as setCellFilterBitmap, but for an item with no cell. Size and transform
        // are unchanged.
        if (bitmap != null && !bitmap.isRecycled()) {
            String currentBitmapId = item.key + FILTER_CACHE_TAG;

            cache.saveBitmap(bitmap, currentBitmapId);
            item.displayId = currentBitmapId;
            bitmap.recycle();
        }
    }

    /**
     * state 100 reads path as an asset name; any other state reads it as a file path. IO failures
     * and Errors such as running out of memory both give null. The asset stream is closed even if
     * decoding throws.
     */
    private Bitmap decodeBitmap(int state, String path) {
        Bitmap b = null;
        try {
            if (state == 100) {
                InputStream isim = assets.open(path);
                try {
                    b = BitmapFactory.decodeStream(isim);
                } finally {
                    isim.close();
                }
            } else {
                b = BitmapFactory.decodeFile(path);
            }
        } catch (IOException io) {
            io.printStackTrace();
        } catch (Error e) {

        }
        return b;
    }

    /**
     * Removes the background and both tags of every item. displayId may equal key.
     */
    public void release() {
        // Nothing can be removed without a cache. The engine always sets one in its constructors.
        if (cache == null) {
            return;
        }
        clearBackgroundCache();
        clearItemCache();
    }

    private void clearItemCache() {
        if (items != null) {
            for (ItemInfo info : items) {
                cache.remove(info.key);
                cache.remove(info.displayId);
            }
        }
    }

    private void clearBackgroundCache() {
        cache.remove(BG_CACHE_TAG);
    }

    /**
     * Scales the item so it covers the cell, then centers it. If the item fits inside the cell,
     * the larger ratio is used: for a 200x100 cell and a 100x100 item, the scale is 2, dx is 0 and
     * dy is -50. Otherwise the side that overflows less sets the scale: for a 100x100 cell and a
     * 400x200 item, 4 > 2, so the scale is 0.5, dx is -50 and dy is 0. It also resets the rotation
     * and every stored center and scale.
     */
    public void fitItemToCell(CollageCell cell, ItemInfo item) {
        cell.itemInfo = item;
        float scale;
        float dx, dy;
        int width = (int) cell.rect.width();
        int height = (int) cell.rect.height();
        if (item.width <= width && item.height <= height) {
            if (((float) width / (1f * item.width)) > ((float) height / (1f * item.height))) {
                scale = (float) width / (1f * item.width);
            } else {
                scale = (float) height / (1f * item.height);
            }
            dx = (width - item.width * scale) / 2;
            dy = (height - item.height * scale) / 2;
        } else {
            if (item.width / (1f * width) > item.height / (1f * height)) {
                scale = (float) height / (1f * item.height);
                dx = (width - item.width * scale) / 2;
                dy = 0;
            } else {
                scale = (float) width / (1f * item.width);
                dx = 0;
                dy = (height - item.height * scale) / 2;
            }
        }
        // The item is scaled about its own center and then moved. The extra 1.01 is applied only
        // to the matrix, so it grows the image evenly around the center.
        cell.matrix.reset();
        /**
         * 矩阵缩放之后， 不足以 刚好等于尺寸，再 乘以1.01倍数 进行一次缩放
         */
        cell.matrix.postScale(scale * 1.01f, scale * 1.01f, item.width / 2f, item.height / 2f);

        // Scaling about the center moves the left edge by item.width*(1-scale)/2. For a 100-wide
        // item at scale 2 that is -50, and subtracting it puts the left edge at dx.
        dx = dx - item.width * (1 - scale) / 2;
        dy = dy - item.height * (1 - scale) / 2;
        cell.matrix.postTranslate(dx, dy);

        cell.initScale = cell.scale = scale * 1.01f;
        // The center comes out as dx plus half the scaled width, which is where the scaled image's
        // middle sits in the cell.
        cell.initCenterX = cell.centerX = dx + item.width / 2f;
        cell.initCenterY = cell.centerY = dy + item.height / 2f;
        cell.rotate = cell.initRotate = 0;

        cell.setBaseScale(cell.scale);
        cell.setBaseCenterX(cell.centerX);
        cell.setBaseCenterY(cell.centerY);
    }

    /**
     * Called once cachePhotosAsync has saved every usable bitmap.
     */
    public interface CollageCallback {
        public void onLoaded();
    }
}
