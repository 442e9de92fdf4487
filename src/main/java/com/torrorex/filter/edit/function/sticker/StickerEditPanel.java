/*
 * Builds and caches three inflated Android panels for sticker editing (a sticker parameter bar, a
 * mask tool bar and a brush config bar) plus a horizontal list of blend-mode previews, and reports
 * user choices through a single StickerListener. Each panel is inflated lazily by its getter. Its
 * click handler object also holds the panel's child views and is stored as the root view's tag, so
 * later calls such as updateValue and updateParams can reach those views. A HashMap of EffectItem
 * entries, seeded in the constructor, supplies starting numbers shown in the panels. updateValue
 * and updateParams skip any panel that has not been built yet.
 */
package com.torrorex.filter.edit.function.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrorex.common.util.DensityUtil;
import com.torrorex.filter.R;
import com.torrorex.filter.edit.model.EffectLibrary.EffectItem;

import java.util.ArrayList;
import java.util.HashMap;

public class StickerEditPanel {

    /**
     * Keys passed to StickerListener callbacks: KEY_MIX, KEY_DELETE and KEY_CONVERT go to
     * onActionClick from the parameter bar, while KEY_ALPHA and KEY_HUE go to onParamSelected and
     * also index the configs map.
     */
    public static final String KEY_MIX = "PARAM_KEY_MIX";
    public static final String KEY_DELETE = "TEXT_KEY_DELETE";
    public static final String KEY_CONVERT = "PARAM_KEY_CONVERT";

    public static final String KEY_ALPHA = "TEXT_KEY_ALPHA";
    public static final String KEY_HUE = "PARAM_KEY_HUE";

    /**
     * Keyed by KEY_ALPHA, KEY_HUE and the three CONFIG_* brush names; entries are created once in
     * the constructor and only mutated in place afterwards by updateParams.
     */
    private HashMap<String, EffectItem> configs;

    private StickerListener listener;
    private View configView;
    private View maskView;
    private View stickerParamView;

    private Context context;
    private LayoutInflater inflater;

    private RecyclerView recyclerView;
    private EffectAdapter adapter;
    /**
     * Read only when the parameter bar is first built, so disableHue must be called before the
     * first getStickerParamView for the hue button to be hidden.
     */
    boolean hueEnabled = true;

    public StickerEditPanel(Context context, StickerListener listener) {
        this.context = context;
        this.listener = listener;
        this.inflater = LayoutInflater.from(this.context);
        this.hueEnabled = true;

        // Seeds every key the panels later look up; getConfig returns null for any other key, and
        // createConfigView and createStickerParamView dereference the result without a check, so
        // these entries must stay present.
        this.configs = new HashMap<>();
        configs.put(KEY_ALPHA, new EffectItem(KEY_ALPHA, "", 1, 100, 100));
        configs.put(KEY_HUE, new EffectItem(KEY_HUE, "", -180, 180, 0));
        configs.put("CONFIG_SIZE", new EffectItem("CONFIG_SIZE", "", 1, 100, 50));
        configs.put("CONFIG_ALPHA", new EffectItem("CONFIG_ALPHA", "", 1, 100, 100));
        configs.put("CONFIG_BLUR", new EffectItem("CONFIG_BLUR", "", 1, 100, 16));
    }

    public void disableHue() {
        this.hueEnabled = false;
    }

    /**
     * Returns the stored EffectItem reference itself, so a caller's changes are seen by the
     * panels; null for keys not seeded in the constructor.
     */
    public EffectItem getConfig(String key) {
        return configs.get(key);
    }

    /**
     * Each call, not only the first, reselects the size button and fires onParamSelected with
     * CONFIG_SIZE, so showing the bar resets the active brush setting to size every time.
     */
    public View getConfigView() {
        if (configView == null) {
            createConfigView();
        }
        ConfigClickListener listener = (ConfigClickListener) configView.getTag();
        listener.selectConfig("CONFIG_SIZE");
        return configView;
    }

    /**
     * Each call reselects PAINT_SRC, the mode bound to the eraser button, and fires onActionClick
     * with it, so the mask tools open in that mode every time.
     */
    public View getMaskView() {
        if (maskView == null) {
            createMaskView();
        }
        MaskClickListener listener = (MaskClickListener) maskView.getTag();
        listener.selectMode("PAINT_SRC");
        return maskView;
    }

    /**
     * Inflated with no parent, so the caller must attach the returned view; one MaskClickListener
     * handles all five buttons and is kept as the view's tag for getMaskView.
     */
    private void createMaskView() {
        maskView = inflater.inflate(R.layout.edit_layout_visual_mask, null);
        MaskClickListener maskListener = new MaskClickListener();

        maskListener.eraserButton = maskView.findViewById(R.id.btn_eraser);
        maskListener.paintButton = maskView.findViewById(R.id.btn_paint);
        maskListener.fillButton = maskView.findViewById(R.id.btn_fill);
        maskListener.cleanButton = maskView.findViewById(R.id.btn_clean);
        maskListener.configButton = maskView.findViewById(R.id.btn_config);

        maskListener.eraserButton.setOnClickListener(maskListener);
        maskListener.paintButton.setOnClickListener(maskListener);
        maskListener.fillButton.setOnClickListener(maskListener);
        maskListener.cleanButton.setOnClickListener(maskListener);
        maskListener.configButton.setOnClickListener(maskListener);
        maskView.setTag(maskListener);
    }

    /**
     * Dispatches mask tool clicks by view id: four buttons map to mode strings through selectMode,
     * and the config button asks the host through onActionClick with CONFIG.
     */
    class MaskClickListener implements View.OnClickListener {
        View eraserButton;
        View paintButton;
        View fillButton;
        View cleanButton;
        View configButton;

        @Override
        public void onClick(View v) {
            int i = v.getId();
            if (i == R.id.btn_eraser) {
                selectMode("PAINT_SRC");

            } else if (i == R.id.btn_paint) {
                selectMode("PAINT_MASK");

            } else if (i == R.id.btn_fill) {
                selectMode("FILL_MASK");

            } else if (i == R.id.btn_clean) {
                selectMode("FILL_SRC");

            } else if (i == R.id.btn_config) {
                listener.onActionClick("CONFIG");

            }
        }

        /**
         * Only the paint and eraser buttons show selection, so each of the four modes lights one
         * of them: PAINT_MASK and FILL_SRC select paint, PAINT_SRC and FILL_MASK select eraser;
         * any other string clears both but is still forwarded.
         */
        public void selectMode(String m) {
            paintButton.setSelected("PAINT_MASK".equals(m) || "FILL_SRC".equals(m));
            eraserButton.setSelected("PAINT_SRC".equals(m) || "FILL_MASK".equals(m));
            listener.onActionClick(m);
        }
    }

    /**
     * Builds the brush config bar, registers one ConfigClickListener for the three setting buttons
     * and the surrounding layout, then fills the three number labels from the CONFIG_* entries.
     */
    private void createConfigView() {
        configView = inflater.inflate(R.layout.edit_layout_visual_config, null);
        ConfigClickListener configListener = new ConfigClickListener();

        configListener.configLayout = configView.findViewById(R.id.layout_paint_config);
        configListener.sizeButton = configView.findViewById(R.id.btn_size);
        configListener.alphaButton = configView.findViewById(R.id.btn_alpha);
        configListener.blurButton = configView.findViewById(R.id.btn_blur);

        configListener.sizeNumText = (TextView) configView.findViewById(R.id.tv_size_num);
        configListener.alphaNumText = (TextView) configView.findViewById(R.id.tv_alpha_num);
        configListener.blurNumText = (TextView) configView.findViewById(R.id.tv_blur_num);
        configListener.sizeNameText = (TextView) configView.findViewById(R.id.tv_size_name);
        configListener.alphaNameText = (TextView) configView.findViewById(R.id.tv_alpha_name);
        configListener.blurNameText = (TextView) configView.findViewById(R.id.tv_blur_name);

        configListener.configLayout.setOnClickListener(configListener);
        configListener.sizeButton.setOnClickListener(configListener);
        configListener.alphaButton.setOnClickListener(configListener);
        configListener.blurButton.setOnClickListener(configListener);

        configListener.textViews.add(configListener.sizeNumText);
        configListener.textViews.add(configListener.alphaNumText);
        configListener.textViews.add(configListener.blurNumText);
        configListener.textViews.add(configListener.sizeNameText);
        configListener.textViews.add(configListener.alphaNameText);
        configListener.textViews.add(configListener.blurNameText);
        // setTag must come before the updateValue calls below, because updateValue reads the
        // listener back from this tag.
        configView.setTag(configListener);

        updateValue("CONFIG_SIZE", getConfig("CONFIG_SIZE").spacing);
        updateValue("CONFIG_ALPHA", getConfig("CONFIG_ALPHA").spacing);
        updateValue("CONFIG_BLUR", getConfig("CONFIG_BLUR").spacing);
    }

    /**
     * Holds the config bar's views; selection among size, alpha and blur is exclusive, while a tap
     * on the enclosing layout is reported through onConfigClick instead.
     */
    class ConfigClickListener implements View.OnClickListener {
        View configLayout;
        View sizeButton;
        View alphaButton;
        View blurButton;

        TextView sizeNumText;
        TextView alphaNumText;
        TextView blurNumText;
        TextView sizeNameText;
        TextView alphaNameText;
        TextView blurNameText;
        ArrayList<TextView> textViews = new ArrayList<>();

        @Override
        public void onClick(View v) {
            int i = v.getId();
            if (i == R.id.layout_paint_config) {
                listener.onConfigClick("CONFIG");

            } else if (i == R.id.btn_size) {
                selectConfig("CONFIG_SIZE");

            } else if (i == R.id.btn_alpha) {
                selectConfig("CONFIG_ALPHA");

            } else if (i == R.id.btn_blur) {
                selectConfig("CONFIG_BLUR");

            }

        }

        /**
         * Selects exactly the button matching m and deselects the other two, then forwards m, so a
         * name outside the three CONFIG_* keys clears all three.
         */
        public void selectConfig(String m) {
            sizeButton.setSelected("CONFIG_SIZE".equals(m));
            alphaButton.setSelected("CONFIG_ALPHA".equals(m));
            blurButton.setSelected("CONFIG_BLUR".equals(m));

            listener.onParamSelected(m);
        }

        /**
         * Reaches the labels through the panel's current config view tag; since configView is
         * built once, that tag is this same listener. Names other than the three CONFIG_* keys are
         * ignored.
         */
        void updateValueText(String name, int v) {
            if ("CONFIG_SIZE".equals(name) && StickerEditPanel.this.configView != null) {
                ((ConfigClickListener) StickerEditPanel.this.configView.getTag()).sizeNumText.setText(String.valueOf(v));

            } else if ("CONFIG_ALPHA".equals(name) && StickerEditPanel.this.configView != null) {
                ((ConfigClickListener) StickerEditPanel.this.configView.getTag()).alphaNumText.setText(String.valueOf(v));

            } else if ("CONFIG_BLUR".equals(name) && StickerEditPanel.this.configView != null) {
                ((ConfigClickListener) StickerEditPanel.this.configView.getTag()).blurNumText.setText(String.valueOf(v));

            }
        }
    }

    /**
     * Pushes a number into whichever label shows the named setting: CONFIG_* names update the
     * config bar, KEY_ALPHA and KEY_HUE update the parameter bar. Panels not yet built are
     * skipped, and the stored EffectItem is not changed, so the value only appears on screen.
     */
    public void updateValue(String name, int v) {
        if (configView != null) {
            ConfigClickListener configListener = (ConfigClickListener) configView.getTag();
            configListener.updateValueText(name, v);
        }
        if (stickerParamView != null) {
            if (KEY_ALPHA.equals(name)) {
                StickerParamClickListener listener = (StickerParamClickListener) stickerParamView.getTag();
                listener.alphaNumText.setText(String.valueOf(v));

            } else if (KEY_HUE.equals(name)) {
                StickerParamClickListener listener = (StickerParamClickListener) stickerParamView.getTag();
                listener.hueNumText.setText(String.valueOf(v));

            }
        }
    }

    /**
     * Every call clears the alpha and hue selection without notifying the listener, so the bar
     * opens with no parameter active.
     */
    public View getStickerParamView() {
        if (stickerParamView == null) {
            createStickerParamView();
        }
        StickerParamClickListener listener = (StickerParamClickListener) stickerParamView.getTag();
        listener.alphaButton.setSelected(false);
        listener.hueButton.setSelected(false);
        return stickerParamView;
    }

    /**
     * Syncs the parameter bar and effect list to a sticker's current values: writes alpha and hue
     * to their labels and to the lineSpacing field of the matching EffectItem, and sets the
     * convert button's selected state. If the bar has not been built, the configs are left
     * untouched as well.
     */
    public void updateParams(int alpha, boolean convert, int selectedEffect, int hue) {
        if (stickerParamView != null) {
            StickerParamClickListener listener = (StickerParamClickListener) stickerParamView.getTag();
            listener.alphaNumText.setText(String.valueOf(alpha));
            EffectItem config = configs.get(KEY_ALPHA);
            if (config != null) {
                config.lineSpacing = alpha;
            }

            listener.hueNumText.setText(String.valueOf(hue));
            EffectItem hueConfig = configs.get(KEY_HUE);
            if (hueConfig != null) {
                hueConfig.lineSpacing = hue;
            }

            listener.convertButton.setSelected(convert);
        }
        // Handled apart from the bar; setSelectedPosition ignores unchanged or out-of-range
        // positions, and nothing happens before getRecyclerView has created the adapter.
        if (adapter != null) {
            adapter.setSelectedPosition(selectedEffect);
        }
    }

    /**
     * Inflated with no parent. Only the alpha label is filled from configs, using the spacing
     * field of the KEY_ALPHA entry; the hue label keeps what the layout gives it until updateValue
     * or updateParams sets it.
     */
    private void createStickerParamView() {
        stickerParamView = inflater.inflate(R.layout.edit_layout_sticker_param, null);
        StickerParamClickListener paramListener = new StickerParamClickListener();

        paramListener.alphaButton = stickerParamView.findViewById(R.id.btn_alpha);
        paramListener.hueButton = stickerParamView.findViewById(R.id.btn_hue);
        paramListener.convertButton = stickerParamView.findViewById(R.id.btn_convert);
        paramListener.mixButton = stickerParamView.findViewById(R.id.btn_mix);
        paramListener.deleteButton = stickerParamView.findViewById(R.id.btn_delete);

        paramListener.alphaNumText = (TextView) stickerParamView.findViewById(R.id.tv_alpha_num);
        paramListener.hueNumText = (TextView) stickerParamView.findViewById(R.id.tv_hue_num);

        if (!hueEnabled) {
            paramListener.hueButton.setVisibility(View.GONE);
        }

        paramListener.alphaButton.setOnClickListener(paramListener);
        paramListener.hueButton.setOnClickListener(paramListener);
        paramListener.convertButton.setOnClickListener(paramListener);
        paramListener.mixButton.setOnClickListener(paramListener);
        paramListener.deleteButton.setOnClickListener(paramListener);

        stickerParamView.setTag(paramListener);

        updateValue(KEY_ALPHA, getConfig(KEY_ALPHA).spacing);
    }

    /**
     * Alpha and hue act as a toggle pair with at most one selected: tapping the selected one
     * deselects it and reports null, tapping the other switches. Convert, mix and delete first
     * clear both and report null, then fire their action key; convert also flips its own selected
     * state.
     */
    class StickerParamClickListener implements View.OnClickListener {
        View alphaButton;
        View hueButton;
        View convertButton;
        View mixButton;
        View deleteButton;
        TextView alphaNumText;
        TextView hueNumText;

        @Override
        public void onClick(View v) {
            int i = v.getId();
            if (i == R.id.btn_alpha) {
                // The listener is told before the button state changes, so inside onParamSelected
                // the buttons still show the previous selection.
                if (alphaButton.isSelected()) {
                    listener.onParamSelected(null);
                    alphaButton.setSelected(false);

                } else {
                    hueButton.setSelected(false);
                    listener.onParamSelected(KEY_ALPHA);
                    alphaButton.setSelected(true);

                }

            } else if (i == R.id.btn_hue) {
                if (hueButton.isSelected()) {
                    listener.onParamSelected(null);
                    hueButton.setSelected(false);
                } else {
                    alphaButton.setSelected(false);
                    listener.onParamSelected(KEY_HUE);
                    hueButton.setSelected(true);
                }

            } else if (i == R.id.btn_convert) {
                listener.onParamSelected(null);
                alphaButton.setSelected(false);
                hueButton.setSelected(false);
                convertButton.setSelected(!convertButton.isSelected());

                listener.onActionClick(KEY_CONVERT);

            } else if (i == R.id.btn_mix) {
                listener.onParamSelected(null);
                alphaButton.setSelected(false);
                hueButton.setSelected(false);

                listener.onActionClick(KEY_MIX);

            } else if (i == R.id.btn_delete) {
                listener.onParamSelected(null);
                alphaButton.setSelected(false);
                hueButton.setSelected(false);

                listener.onActionClick(KEY_DELETE);

            }
        }
    }

    /**
     * Creates the blend-mode list and its adapter on first use; until then updateParams cannot
     * change the selected effect.
     */
    public View getRecyclerView() {
        if (recyclerView == null) {
            createRecyclerView();
        }
        return recyclerView;
    }

    private void createRecyclerView() {
        recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new EffectAdapter();
        recyclerView.setAdapter(adapter);
    }

    /**
     * Shows one preview tile per BlendModeRegistry mode; selected is the highlighted index,
     * starting at 0, and is changed only through setSelectedPosition.
     */
    class EffectAdapter extends RecyclerView.Adapter {


        int selected;
        /**
         * selectedParams stretches the name label over the whole tile, while normalParams gives it
         * a 20 dp strip pinned to the bottom; the chosen tile differs from the others by this
         * label layout.
         */
        RelativeLayout.LayoutParams selectedParams;
        RelativeLayout.LayoutParams normalParams;
        Bitmap baseBitmap;
        Bitmap imageBitmap;
        ArrayList<BlendModeRegistry.BlendMode> items;
        Paint paint;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((EffectViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        EffectAdapter() {
            selected = 0;
            selectedParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            normalParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(context, 20.0F));

            // Both sample bitmaps are decoded once per adapter and shared by every tile; each
            // holder's drawing bitmap is sized from baseBitmap.
            baseBitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.synth_icon_base);
            imageBitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.synth_icon_image);
            items = BlendModeRegistry.getInstance(context).modes;
            normalParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        }

        /**
         * Repaints only the old and new rows. Example: moving from 0 to 3 calls
         * notifyItemChanged(0) then notifyItemChanged(3); a later call with 3, -1 or items.size()
         * does nothing.
         */
        public void setSelectedPosition(int selectedPosition) {
            if (selectedPosition != selected && selectedPosition >= 0 && selectedPosition < items.size()) {
                int last = selected;
                selected = selectedPosition;
                notifyItemChanged(last);
                notifyItemChanged(selected);
            }
        }

        public EffectViewHolder createItemHolder(ViewGroup parent, int viewType) {
            View itemView = inflater.inflate(R.layout.edit_item_synth_effect, parent, false);
            return new EffectViewHolder(itemView, baseBitmap);
        }

        /**
         * Redraws the tile's preview on every bind, reusing the holder's canvas and the adapter's
         * shared paint; being synchronized on the adapter, two binds never interleave their use of
         * that paint.
         */
        public synchronized void bindItem(EffectViewHolder holder, int position) {
            BlendModeRegistry.BlendMode mode = items.get(position);
            // A new listener per bind captures this position, so a recycled view reports the row
            // it now shows.
            holder.itemView.setOnClickListener(new EffectClickListener(position));

            holder.nameView.setText(mode.label);
            holder.selectView.setVisibility(View.INVISIBLE);
            holder.effectView.setVisibility(View.VISIBLE);

            // Preview the blend mode by drawing the sample image over the base icon
            paint.setXfermode(mode.xfermode);
            // The base icon is drawn first with no paint, then the sample image is composited over
            // it using the mode's xfermode; anything beyond the holder bitmap, which matches the
            // base icon's size, is clipped.
            holder.canvas.drawBitmap(baseBitmap, 0, 0, null);
            holder.canvas.drawBitmap(imageBitmap, 0, 0, paint);
            holder.iconView.setImageBitmap(holder.bitmap);

            if (selected == position) {
                holder.nameView.setLayoutParams(selectedParams);

            } else {
                holder.nameView.setLayoutParams(normalParams);
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    /**
     * Reports a tap only when it changes the selection, updating the highlight before telling the
     * host through onEffectSelected; repeated taps on the selected tile are silent.
     */
    class EffectClickListener implements View.OnClickListener {

        int position;

        public EffectClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (adapter != null && adapter.selected != position) {
                adapter.setSelectedPosition(position);
                listener.onEffectSelected(position);
            }
        }
    }

    /**
     * Each holder owns an ARGB_8888 bitmap the size of the base icon and a canvas drawing into it,
     * reused on every bind instead of allocating per row.
     */
    class EffectViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        View selectView;
        View effectView;
        TextView nameView;
        ImageView iconView;
        Bitmap bitmap;
        Canvas canvas;

        public EffectViewHolder(View itemView, Bitmap baseBitmap) {
            super(itemView);
            this.itemView = itemView;

            selectView = this.itemView.findViewById(R.id.layout_select);
            effectView = this.itemView.findViewById(R.id.layout_effect);
            nameView = (TextView) this.itemView.findViewById(R.id.tv_name);
            iconView = (ImageView) this.itemView.findViewById(R.id.iv_icon);
            iconView.setBackgroundColor(Color.BLACK);
            iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);

            bitmap = Bitmap.createBitmap(baseBitmap.getWidth(), baseBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap);
        }
    }

    /**
     * onEffectSelected gets a blend-mode list index; onParamSelected a KEY_* or CONFIG_* name, or
     * null when no parameter is active; onConfigClick the CONFIG string; onActionClick a mask mode
     * string, CONFIG, KEY_CONVERT, KEY_MIX or KEY_DELETE.
     */
    public interface StickerListener {
        void onEffectSelected(int position);

        void onParamSelected(String key);

        void onConfigClick(String key);

        void onActionClick(String key);
    }
}
