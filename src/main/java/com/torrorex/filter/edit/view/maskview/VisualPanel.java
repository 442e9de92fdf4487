/*
 * Lazily builds three editor views from one VisualConfig: a settings panel for size, alpha and
 * blur, a paint toolbar, and a horizontal list of mask shapes. User actions are reported to the
 * VisualListener as string keys, and a mask shape's id travels the same onToolSelected path as
 * tool keys. Each inflated view stores a helper object as its tag, which acts as both click
 * listener and view holder. Both view getters re-apply a default selection on every call, which
 * also fires a listener callback.
 */
package com.torrorex.filter.edit.view.maskview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrorex.common.util.DensityUtil;
import com.torrorex.filter.R;

import java.util.ArrayList;

/**
 * config view visual effect
 */
public class VisualPanel {

    protected Context context;
    protected LayoutInflater inflater;
    protected VisualConfig config;
    protected VisualListener listener;

    /**
     * Creates the shape library only when the config lacks one, so the 40 icons are decoded once
     * per config.
     */
    public VisualPanel(Context context, VisualConfig config, VisualListener listener) {
        this.context = context;
        this.listener = listener;
        this.config = config;
        if (this.config.maskShapes == null)
            this.config.maskShapes = new MaskShapeLibrary(context);
        inflater = LayoutInflater.from(context);
    }

    protected View configView;

    /**
     * Even when the view is cached, each call re-selects SIZE_KEY and so fires
     * onConfigSelected(SIZE_KEY).
     */
    public View getConfigView() {
        if (this.configView == null) {
            buildConfigView();
        }
        ((ConfigViews) configView.getTag()).selectConfig(VisualConfig.SIZE_KEY);
        return configView;
    }

    protected View paintView;

    /**
     * Each call resets the toolbar to the eraser key PAINT_SRC_KEY and fires onToolSelected with
     * it.
     */
    public View getPaintView() {
        if (paintView == null) {
            buildPaintView();
        }
        ((PaintViews) paintView.getTag()).selectPaint(VisualConfig.PAINT_SRC_KEY);
        return paintView;
    }

    private RecyclerView recyclerView;

    /**
     * Built once; later calls return the same RecyclerView.
     */
    public View getRecyclerView() {
        if (recyclerView == null) {
            buildRecyclerView();
        }
        return recyclerView;
    }

    private void buildRecyclerView() {
        recyclerView = new RecyclerView(context);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        // The adapter holds the library's own list, so it shows whatever that list contains.
        ShapeAdapter adapter = new ShapeAdapter(config.maskShapes.getShapes());
        recyclerView.setAdapter(adapter);
    }

    private void buildConfigView() {
        configView = inflater.inflate(R.layout.edit_layout_visual_config, null);
        ConfigViews configViews = new ConfigViews();
        configViews.layoutPaintConfig = configView.findViewById(R.id.layout_paint_config);
        configViews.btnSize = configView.findViewById(R.id.btn_size);
        configViews.btnAlpha = configView.findViewById(R.id.btn_alpha);
        configViews.btnBlur = configView.findViewById(R.id.btn_blur);
        configViews.sizeNum = (TextView) configView.findViewById(R.id.tv_size_num);
        configViews.alphaNum = (TextView) configView.findViewById(R.id.tv_alpha_num);
        configViews.blurNum = (TextView) configView.findViewById(R.id.tv_blur_num);
        configViews.sizeName = (TextView) configView.findViewById(R.id.tv_size_name);
        configViews.alphaName = (TextView) configView.findViewById(R.id.tv_alpha_name);
        configViews.blurName = (TextView) configView.findViewById(R.id.tv_blur_name);

        // ConfigViews receives all four clicks and tells them apart by view id.
        configViews.layoutPaintConfig.setOnClickListener(configViews);
        configViews.btnSize.setOnClickListener(configViews);
        configViews.btnAlpha.setOnClickListener(configViews);
        configViews.btnBlur.setOnClickListener(configViews);

        configViews.textViews.add(configViews.sizeNum);
        configViews.textViews.add(configViews.alphaNum);
        configViews.textViews.add(configViews.blurNum);

        configViews.textViews.add(configViews.sizeName);
        configViews.textViews.add(configViews.alphaName);
        configViews.textViews.add(configViews.blurName);

        // The tag must be set before the updateValue calls below, because updateNumber reads this
        // tag.
        configView.setTag(configViews);

        // Shows each setting's current spacing value from the config.
        updateValue(VisualConfig.SIZE_KEY, config.getConfig(VisualConfig.SIZE_KEY).spacing);
        updateValue(VisualConfig.ALPHA_KEY, config.getConfig(VisualConfig.ALPHA_KEY).spacing);
        updateValue(VisualConfig.BLUR_KEY, config.getConfig(VisualConfig.BLUR_KEY).spacing);
    }

    /**
     * Does nothing before the config view is built; keys other than size, alpha and blur are
     * ignored.
     */
    public void updateValue(String type, int value) {
        if (configView != null) {
            ((ConfigViews) configView.getTag()).updateNumber(type, value);
        }
    }

    private void buildPaintView() {
        paintView = inflater.inflate(R.layout.edit_layout_newshape_mask, null);
        PaintViews paintViews = new PaintViews();
        paintViews.shapeButton = paintView.findViewById(R.id.btn_shape);
        paintViews.paintButton = paintView.findViewById(R.id.btn_paint);
        paintViews.fillButton = paintView.findViewById(R.id.btn_fill);
        paintViews.eraserButton = paintView.findViewById(R.id.btn_eraser);
        paintViews.configButton = paintView.findViewById(R.id.btn_config);
        paintViews.fillIcon = (ImageView) paintView.findViewById(R.id.iv_fill);
        paintViews.fillText = (TextView) paintView.findViewById(R.id.tv_fill);

        paintViews.shapeButton.setOnClickListener(paintViews);
        paintViews.paintButton.setOnClickListener(paintViews);
        paintViews.fillButton.setOnClickListener(paintViews);
        paintViews.eraserButton.setOnClickListener(paintViews);
        paintViews.configButton.setOnClickListener(paintViews);
        // getPaintView reads this tag to reset the selection.
        paintView.setTag(paintViews);
    }

    public interface VisualListener {
        void onConfigSelected(String key);

        void onConfigChanged(String key);

        void onToolSelected(String key);
    }

    class PaintViews implements View.OnClickListener {

        View eraserButton;
        View paintButton;
        View fillButton;
        View configButton;
        View shapeButton;
        ImageView fillIcon;
        TextView fillText;

        /**
         * Decides which fill key the next fill press sends. At 0 the press sends FILL_SRC, and
         * selectFill sets it to 1; the next press sends FILL_MASK and sets it back to 0.
         */
        int fillMode = 0;

        @Override
        public void onClick(View v) {
            int id = v.getId();
            // The shape and config buttons only notify the listener and leave button highlights
            // unchanged.
            if (id == R.id.btn_shape) {
                listener.onToolSelected(VisualConfig.SHAPE_MASK_KEY);
            } else if (id == R.id.btn_paint) {
                selectPaint(VisualConfig.PAINT_MASK_KEY);
            } else if (id == R.id.btn_eraser) {
                selectPaint(VisualConfig.PAINT_SRC_KEY);
            } else if (id == R.id.btn_fill) {
                if (fillMode == 0)
                    selectFill(VisualConfig.FILL_SRC_KEY);
                else
                    selectFill(VisualConfig.FILL_MASK_KEY);
            } else if (id == R.id.btn_config) {
                listener.onToolSelected(VisualConfig.CONFIG_KEY);
            }
        }

        /**
         * Highlights the paint button only for PAINT_MASK and the eraser only for PAINT_SRC, so a
         * fill key clears both highlights while still notifying the listener.
         */
        public void selectPaint(String selected) {
            if (VisualConfig.PAINT_MASK_KEY.equals(selected)) {

            } else if (VisualConfig.FILL_SRC_KEY.equals(selected)) {

            } else if (VisualConfig.PAINT_SRC_KEY.equals(selected)) {

            } else if (VisualConfig.FILL_MASK_KEY.equals(selected)) {

            }
            paintButton.setSelected(VisualConfig.PAINT_MASK_KEY.equals(selected));
            eraserButton.setSelected(VisualConfig.PAINT_SRC_KEY.equals(selected));
            listener.onToolSelected(selected);
        }

        /**
         * The fill button's icon and label swap with fillMode, and the paint or eraser highlight
         * follows it. A key outside the four known ones leaves fillMode and the icon unchanged but
         * still re-applies the highlights and notifies.
         */
        public void selectFill(String selected) {
            if (VisualConfig.PAINT_MASK_KEY.equals(selected) || VisualConfig.FILL_SRC_KEY.equals(selected)) {
                fillIcon.setImageResource(R.drawable.ve_mask_fill);
                fillText.setText(R.string.visual_mask_fill);
                fillMode = 1;
            } else if (VisualConfig.PAINT_SRC_KEY.equals(selected) || VisualConfig.FILL_MASK_KEY.equals(selected)) {
                fillIcon.setImageResource(R.drawable.ve_mask_clean);
                fillText.setText(R.string.visual_mask_clean);
                fillMode = 0;
            }
            paintButton.setSelected(fillMode == 1);
            eraserButton.setSelected(fillMode == 0);
            listener.onToolSelected(selected);
        }
    }

    class ConfigViews implements View.OnClickListener {

        View layoutPaintConfig;
        View btnSize;
        View btnAlpha;
        View btnBlur;

        TextView sizeNum;
        TextView alphaNum;
        TextView blurNum;
        TextView sizeName;
        TextView alphaName;
        TextView blurName;

        ArrayList<TextView> textViews = new ArrayList<>();

        @Override
        public void onClick(View v) {
            int id = v.getId();
            // The panel's background area reports onConfigChanged(CONFIG_KEY), not
            // onConfigSelected.
            if (id == R.id.layout_paint_config) {
                listener.onConfigChanged(VisualConfig.CONFIG_KEY);
            } else if (id == R.id.btn_size) {
                selectConfig(VisualConfig.SIZE_KEY);
            } else if (id == R.id.btn_alpha) {
                selectConfig(VisualConfig.ALPHA_KEY);
            } else if (id == R.id.btn_blur) {
                selectConfig(VisualConfig.BLUR_KEY);
            }
        }

        /**
         * Highlights at most one of the three buttons; any other key, such as OFFSET_KEY, clears
         * all three but is still passed to onConfigSelected.
         */
        public void selectConfig(String key) {
            btnSize.setSelected(VisualConfig.SIZE_KEY.equals(key));
            btnAlpha.setSelected(VisualConfig.ALPHA_KEY.equals(key));
            btnBlur.setSelected(VisualConfig.BLUR_KEY.equals(key));
            listener.onConfigSelected(key);
        }

        /**
         * Writes the value as a decimal string into the matching number label; returns without
         * effect if the config view is not built.
         */
        void updateNumber(String key, int value) {
            if (VisualConfig.SIZE_KEY.equals(key) && configView != null) {
                ConfigViews configViews = (ConfigViews) configView.getTag();
                configViews.sizeNum.setText(String.valueOf(value));
            } else if (VisualConfig.ALPHA_KEY.equals(key) && configView != null) {
                ConfigViews configViews = (ConfigViews) configView.getTag();
                configViews.alphaNum.setText(String.valueOf(value));
            } else if (VisualConfig.BLUR_KEY.equals(key) && configView != null) {
                ConfigViews configViews = (ConfigViews) configView.getTag();
                configViews.blurNum.setText(String.valueOf(value));
            }
        }
    }

    class ShapeAdapter extends RecyclerView.Adapter<ShapeHolder> {

        ArrayList<MaskShapeLibrary.MaskShape> shapes;
        int itemWidth;
        int itemHeight;

        public ShapeAdapter(ArrayList<MaskShapeLibrary.MaskShape> shapes) {
            this.shapes = shapes;
            // Item sizes are converted from 32 and 18 dp to pixels through DensityUtil.
            itemWidth = DensityUtil.dip2px(context, 32.0F);
            itemHeight = DensityUtil.dip2px(context, 18.0F);
        }

        @Override
        public ShapeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.edit_item_shape, parent, false);
            ShapeHolder holder = new ShapeHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(ShapeHolder holder, int position) {
            // Storing the shape on the holder lets a recycled row report the shape it currently
            // shows when tapped.
            holder.shape = shapes.get(position);
            holder.icon.setImageDrawable(holder.shape.getDrawable());
        }

        @Override
        public int getItemCount() {
            return shapes.size();
        }
    }

    class ShapeHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView icon;
        MaskShapeLibrary.MaskShape shape;

        public ShapeHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.iv_icon);
            // Only the icon is clickable, not the whole row.
            icon.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Reports the shape's id, such as "MASK_SHAPE_ID3", through onToolSelected, the same
            // callback used for tool keys.
            listener.onToolSelected(shape.getId());

        }
    }
}
