/*
 * Shows one thumbnail per filter for a collage and applies the chosen filter to the images that
 * the ApplyListener source supplies. setSourceBitmap stores a thumbnail and calls loadFilterList,
 * which fetches the filters and posts MSG_DATA_CHANGED so the list gets its item count. Each bound
 * row shows an unfiltered copy at once and swaps in the filtered result when the background job
 * finishes. Tapping a row sets selectedIndex and queues loadPreview; loadThumbs works the same way
 * for the whole image list. Worker results reach the UI thread through AdapterHandler, which calls
 * back the source captured in each message.
 */
package com.torrorex.filter.edit.function.collage;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.torrorex.filter.R;
import com.torrorex.filter.util.BitmapCache;
import com.torrorex.filter.util.BitmapUtils;
import com.torrorex.photo.image.effect.filter.EffectApplier;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

public class CollageFilterAdapter extends RecyclerView.Adapter {
    /**
     * Message codes that AdapterHandler dispatches: DATA_CHANGED rebinds the list, PREVIEW_READY
     * calls source.setBitmap, THUMBS_READY calls source.setBitmaps.
     */
    private static final int MSG_DATA_CHANGED = 0x009;
    private static final int MSG_PREVIEW_READY = 0x00b;
    private static final int MSG_THUMBS_READY = 0x00c;
    FiltersView.ApplyListener source;
    private Context context;
    /**
     * Index into filters; it starts at 0, so the first filter shows the select icon before any
     * tap.
     */
    private int selectedIndex;
    /**
     * Written only by loadFilterList, so the list stays empty until the filters have loaded.
     */
    private int itemCount;
    /**
     * Pixel size used as both the width and the height of every row, so rows are square.
     */
    private int itemSize;

    private Bitmap sourceBitmap;
    private List<FilterItem> filters;
    private Handler handler;
    /**
     * A single worker thread, so thumbnail, preview and batch jobs run one at a time in the order
     * they were queued.
     */
    private final ThreadPoolExecutor executor;
    /**
     * Filtered thumbnails keyed by "sourceHash_position", so a row that is rebound for the same
     * source skips the filter work.
     */
    BitmapCache bitmapCache;


    public CollageFilterAdapter(Context context1) {
        this.context = context1;
        // The no-argument Handler binds to the looper of the constructing thread, so the adapter
        // must be built on the UI thread for notifyDataSetChanged and the callbacks to run there.
        handler = new AdapterHandler(this);
        bitmapCache = new BitmapCache();
        executor = (ThreadPoolExecutor) Executors.newFixedThreadPool(1);
        itemSize = context.getResources().getDimensionPixelOffset(R.dimen.edit_collage_filter_item_width);
    }

    public ItemHolder createHolder(ViewGroup parent, int viewType) {
        // Inflated with a null root, so the layout's own params are dropped; ItemHolder sets
        // square params instead.
        View view = LayoutInflater.from(context).inflate(
                R.layout.item_collage_filter, null);
        return new ItemHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public void bindHolder(ItemHolder holder, final int position) {
        if (selectedIndex == position) {
            holder.selectIcon.setVisibility(View.VISIBLE);
        } else {
            holder.selectIcon.setVisibility(View.INVISIBLE);
        }
        loadThumb(holder.image, position);
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves the selection, queues a preview with the new filter, and rebinds every row
                // so the select icon moves to this row.
                selectedIndex = position;
                loadPreview();
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((ItemHolder) holder, position);
    }

    /**
     * Hands the list to FilterManager and clears the reference, so the next loadFilterList fetches
     * a fresh list.
     */
    public void releaseFilters() {
        if (filters != null) {
            FilterManager.setFilterItems(filters);
            filters = null;
        }
    }

    public void setSource(FiltersView.ApplyListener source) {
        this.source = source;
    }

    /**
     * On the worker, applies the selected filter to each bitmap from source.getBitmaps(). Null
     * entries stay null so result indices match the inputs. A null or empty input still sends a
     * message carrying a null list.
     */
    public void loadThumbs() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (source == null) {
                        return;
                    }
                    List<Bitmap> bitmaps = source.getBitmaps();
                    List<Bitmap> results;
                    if (bitmaps == null || bitmaps.isEmpty()) {
                        results = null;
                    } else {
                        FilterItem item = null;
                        // If filters is still null or selectedIndex is out of range, the exception
                        // ends the job silently and no message is sent.
                        try {
                            item = (FilterItem) filters.get(selectedIndex);
                        } catch (Exception ex) {
                            return;
                        }
                        try {
                            results = new ArrayList<Bitmap>();
                            for (int i = 0, size = bitmaps.size(); i < size; i++) {
                                Bitmap bitmap = bitmaps.get(i);
                                if (bitmap != null) {
                                    bitmap = EffectApplier.apply(context, item.filter, bitmap);
                                } else {
                                    bitmap = null;
                                }
                                results.add(bitmap);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            return;
                        }
                    }

                    Message msg = new Message();
                    msg.what = MSG_THUMBS_READY;
                    // The source is captured at run time, so the handler calls back the listener
                    // the job actually read from.
                    msg.obj = new Object[]{results, source};
                    handler.sendMessage(msg);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

    }

    /**
     * Applies the selected filter to source.getBitmap() on the worker. A null bitmap is still
     * posted, so setBitmap(null) gets called.
     */
    public void loadPreview() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (source != null) {
                    Bitmap bitmap = source.getBitmap();
                    if (bitmap != null) {
                        FilterItem item = filters.get(selectedIndex);
                        bitmap = EffectApplier.apply(context, item.filter, bitmap);
                    }
                    Message msg = new Message();
                    msg.what = MSG_PREVIEW_READY;
                    msg.obj = new Object[]{bitmap, source};
                    handler.sendMessage(msg);
                }
            }
        });
    }


    @Override
    public int getItemCount() {
        return itemCount;
    }


    /**
     * A static nested class, so it holds the adapter only through its field.
     */
    private static class AdapterHandler extends Handler {
        RecyclerView.Adapter adapter;

        public AdapterHandler(RecyclerView.Adapter adapter) {
            super();
            this.adapter = adapter;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_DATA_CHANGED:
                    adapter.notifyDataSetChanged();
                    break;
                case MSG_PREVIEW_READY: {
                    Object[] objs = (Object[]) msg.obj;
                    Bitmap bitmap = (Bitmap) objs[0];
                    FiltersView.ApplyListener source = (FiltersView.ApplyListener) objs[1];
                    if (source != null) {
                        source.setBitmap(bitmap);
                    }
                    break;
                }
                case MSG_THUMBS_READY: {
                    Object[] objs = (Object[]) msg.obj;
                    List<Bitmap> bitmaps = (List<Bitmap>) objs[0];
                    FiltersView.ApplyListener source = (FiltersView.ApplyListener) objs[1];
                    if (source != null) {
                        source.setBitmaps(bitmaps);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Makes a thumbnail of the new source. Only when it is a different object is the old thumbnail
     * recycled and the filter list reloaded, which rebinds all rows.
     */
    public void setSourceBitmap(Bitmap source) {
        Bitmap sb = BitmapUtils.createThumbnail(context, source);
        if (sourceBitmap != sb) {
            if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
                sourceBitmap.recycle();
            }
            sourceBitmap = sb;
            loadFilterList();
        }
    }

    /**
     * Runs on its own thread, not on the executor. An existing non-empty list is reused, and the
     * UI rebind is sent through the handler.
     */
    private void loadFilterList() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                if (filters == null || filters.isEmpty()) {
                    filters = FilterManager.getInstance().getFilters(context);
                }
                itemCount = filters.size();
                handler.sendEmptyMessage(MSG_DATA_CHANGED);
            }
        }.start();
    }


    /**
     * Example: source hash 1234 at position 3 uses key "1234_3". On a cache miss, a mutable
     * ARGB_8888 copy is shown as a placeholder and filtered on the worker. A negative position
     * caches and shows the unfiltered copy with no tag.
     */
    private void loadThumb(final ImageView imageView, final int position) {
        if (sourceBitmap == null || sourceBitmap.isRecycled()) {
            return;
        }
        final String key = sourceBitmap.hashCode() + "_" + position;
        Bitmap bitmap = bitmapCache.get(key);
        if (bitmap != null && !bitmap.isRecycled()) {
            imageView.setImageBitmap(bitmap);
            imageView.setTag(position);
            return;
        }
        final Bitmap tbitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
        if (position < 0) {
            bitmapCache.put(key, tbitmap);
            imageView.setImageBitmap(tbitmap);
            return;
        }

        imageView.setImageBitmap(tbitmap);
        // The tag records which position this view shows; the worker compares against it before
        // setting its result.
        imageView.setTag(position);

        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    FilterItem item = filters.get(position);
                    if (item != null) {
                        final Bitmap bitmap = EffectApplier.apply(context, item.filter, tbitmap);
                        if (bitmap != null) {
                            bitmapCache.put(key, bitmap);
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // A recycled view may have been rebound to another position
                                    // meanwhile, so the result is set only if the tag still
                                    // matches. The result stays cached either way.
                                    if (((Integer) imageView.getTag()) == position) {
                                        imageView.setImageBitmap(bitmap);
                                    }
                                }
                            });
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    class ItemHolder extends RecyclerView.ViewHolder {

        private ImageView image;
        private ImageView selectIcon;

        public ItemHolder(View view) {
            super(view);
            image = (ImageView) view.findViewById(R.id.image_iv);
            selectIcon = (ImageView) view.findViewById(R.id.img_select);
            view.setLayoutParams(new ViewGroup.LayoutParams(itemSize, itemSize));
        }

    }

}
