/*
 * Builds and caches the Android views for a visual tool's panel: a horizontal item list, a strip
 * of tabs, a size/alpha/blur config panel, a mask panel and a list of mask shapes. Each view is
 * created on its first get call and reused afterwards, and several getters also reset the
 * selection, which fires the callback. Taps never change tool state here; they are reported
 * through ToolCallback as the string keys defined in VisualToolBase, and the owner pushes numbers
 * back through setConfigValue. The shape list exists only after setShapeSource has been given a
 * library.
 */
package com.torrorex.filter.edit.function;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torrorex.common.util.DensityUtil;
import com.torrorex.filter.R;
import com.torrorex.filter.edit.model.EffectLibrary;
import com.torrorex.filter.edit.model.LayerResource;
import com.torrorex.filter.edit.view.maskview.MaskShapeLibrary;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;


public class VisualToolPanel {

    protected Context context;
    protected LayoutInflater inflater;
    /**
     * Every holder calls this without a null check, so it must be non-null before any view is
     * tapped or selected.
     */
    protected ToolCallback callback;
    protected LinearLayout tabContainer;
    protected RecyclerView itemsView;
    protected View maskView;
    protected View configView;
    /**
     * Holds one holder per tab in display order; buildTabs clears and refills it, and selection
     * and setConfigValue walk it.
     */
    protected ArrayList<TabItemHolder> tabItems = new ArrayList<>();

    private MaskShapeLibrary shapeSource;
    protected RecyclerView shapeListView;
    /**
     * Holds the adapter made by the latest createItemsView call, not the adapter of shapeListView.
     */
    private EffectAdapter shapeAdapter;

    public VisualToolPanel(Context context, ToolCallback callback) {
        this.context = context;
        this.callback = callback;
        inflater = LayoutInflater.from(this.context);
    }

    /**
     * Cached after the first call: later calls return the same view and ignore the list, index and
     * listener they are given.
     */
    public RecyclerView getItemsView(List<LayerResource> subItems, int selectIndex, EffectAdapter.OnItemClickListener itemClickListener) {
        if (null == itemsView) {
            itemsView = createItemsView(subItems, selectIndex, itemClickListener);
        }
        return itemsView;
    }


    /**
     * Public and uncached: each call makes a new list and replaces shapeAdapter, but it does not
     * replace the itemsView field.
     */
    public RecyclerView createItemsView(List<LayerResource> subItems, int selectIndex,
                                        EffectAdapter.OnItemClickListener itemClickListener) {
        RecyclerView itemsView = new RecyclerView(context);
        itemsView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        itemsView.setHasFixedSize(true);
        itemsView.setBackgroundResource(R.color.white);
        shapeAdapter = new EffectAdapter(context, subItems, selectIndex, itemClickListener);
        itemsView.setAdapter(shapeAdapter);
        return itemsView;
    }

    /**
     * Does nothing until createItemsView has run at least once.
     */
    public void refreshShapeAdapter() {
        if (shapeAdapter != null) {
            shapeAdapter.release();
        }
    }

    public View getTabView(ArrayList<EffectLibrary.EffectNode> nodes) {
        return getTabView(nodes, false);
    }

    /**
     * Tabs are rebuilt when no container exists, when the caller asks, or when there are no tab
     * holders. Because an empty node list leaves tabItems empty, every call with no nodes rebuilds
     * the container showing the tip text. When tabs exist, the first one is selected, which fires
     * onItemSelected with its key.
     */
    public View getTabView(ArrayList<EffectLibrary.EffectNode> nodes, boolean needRefreshUi) {
        if (tabItems != null && tabItems.isEmpty()) {
            needRefreshUi = true;
        }
        if (null == tabContainer || needRefreshUi) {
            buildTabs(nodes);
        }
        if (null != tabItems && tabItems.size() > 0) {
            tabItems.get(0).notifySelected();
        }
        return tabContainer;
    }

    public void selectTab(int index) {
        // An index at or past the tab count is ignored; the index must not be negative.
        if (null != tabItems && tabItems.size() > index) {
            tabItems.get(index).notifySelected();
        }
    }

    /**
     * Builds the panel once, but every call selects the size button again and fires
     * onItemSelected(CONFIG_SIZE_KEY).
     */
    public View getConfigView() {
        if (null == configView) {
            createConfigView();
        }
        ConfigHolder holder = (ConfigHolder) configView.getTag();
        holder.selectConfig(VisualToolBase.CONFIG_SIZE_KEY);
        return configView;
    }

    /**
     * Every call reselects the erase-source paint mode and fires onMaskSelected(PAINT_SRC_KEY).
     */
    public View getMaskView() {
        if (null == maskView) {
            createMaskView();
        }
        MaskHolder maskHolder = (MaskHolder) maskView.getTag();
        maskHolder.selectPaint(VisualToolBase.PAINT_SRC_KEY);
        return maskView;
    }

    protected void buildTabs(ArrayList<EffectLibrary.EffectNode> nodes) {
        // A new container is created on each build, so views from an earlier build are dropped and
        // callers must use the returned container.
        tabContainer = new LinearLayout(context);
        tabContainer.setGravity(Gravity.CENTER);
        tabItems.clear();
        int width = DensityUtil.dip2px(context, 64.0F);
        for (EffectLibrary.EffectNode node : nodes) {
            // Each node must be an EffectItem, otherwise this cast throws ClassCastException.
            EffectLibrary.EffectItem toolItem = (EffectLibrary.EffectItem) node;
            TabItemHolder holder = new TabItemHolder();
            // The tab key comes from the node's label; selection and setConfigValue match tabs by
            // this string.
            holder.key = node.label;
            holder.view = inflater.inflate(R.layout.edit_item_visual_tool, null);
            holder.nameText = (TextView) holder.view.findViewById(R.id.tv_num);
            holder.valueText = (TextView) holder.view.findViewById(R.id.tv_name);
            holder.iconView = (ImageView) holder.view.findViewById(R.id.iv_num);
            // The tv_num view shows the item's numeric spacing and the tv_name view shows its key,
            // whatever the holder field names suggest.
            holder.nameText.setText(String.valueOf(toolItem.spacing));
            holder.valueText.setText(toolItem.key);


            holder.view.setOnClickListener(holder);
            // Each tab asks for 64dp and a weight of 1, so the tabs share any extra width equally.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
            tabItems.add(holder);
            tabContainer.addView(holder.view, params);
            // Runs after the holder is registered and added, so a subclass override sees a fully
            // wired view.
            bindTab(holder, node);
        }
        // With no nodes the container holds only this tip text, and no tab can be selected.
        if (nodes.size() < 1) {
            TextView tipsText = new TextView(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            tipsText.setTextColor(0xB3000000);
            tipsText.setText(R.string.visual_seek_none_tips);
            tipsText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tabContainer.addView(tipsText, params);
        }
    }

    /**
     * Empty hook that subclasses can override to decorate each tab.
     */
    protected void bindTab(TabItemHolder holder, EffectLibrary.EffectNode node) {

    }

    public class TabItemHolder implements View.OnClickListener {
        String key;
        View view;
        public TextView nameText;
        public TextView valueText;
        public ImageView iconView;

        protected TabItemHolder() {
        }

        @Override
        public void onClick(View v) {
            notifySelected();
        }

        /**
         * Reports the key first and then marks as selected every tab whose key equals it; tabs
         * sharing a key are selected together.
         */
        public void notifySelected() {
            callback.onItemSelected(key);

            Iterator<TabItemHolder> iterator = tabItems.iterator();
            while (iterator.hasNext()) {
                TabItemHolder holder = iterator.next();
                holder.view.setSelected(key.equals(holder.key));
            }
        }
    }

    /**
     * The holder is stored as the view's tag, which is how getConfigView, setConfigValue and
     * setValueText reach it later.
     */
    private void createConfigView() {
        configView = inflater.inflate(R.layout.edit_layout_visual_config, null);
        ConfigHolder holder = new ConfigHolder();
        holder.paintLayout = configView.findViewById(R.id.layout_paint_config);
        holder.sizeButton = configView.findViewById(R.id.btn_size);
        holder.alphaButton = configView.findViewById(R.id.btn_alpha);
        holder.blurButton = configView.findViewById(R.id.btn_blur);
        holder.sizeText = (TextView) configView.findViewById(R.id.tv_size_num);
        holder.alphaText = (TextView) configView.findViewById(R.id.tv_alpha_num);
        holder.blurText = (TextView) configView.findViewById(R.id.tv_blur_num);
        holder.sizeLabel = (TextView) configView.findViewById(R.id.tv_size_name);
        holder.alphaLabel = (TextView) configView.findViewById(R.id.tv_alpha_name);
        holder.blurLabel = (TextView) configView.findViewById(R.id.tv_blur_name);
        holder.paintLayout.setOnClickListener(holder);
        holder.sizeButton.setOnClickListener(holder);
        holder.alphaButton.setOnClickListener(holder);
        holder.blurButton.setOnClickListener(holder);

        holder.labelViews.add(holder.sizeText);
        holder.labelViews.add(holder.alphaText);
        holder.labelViews.add(holder.blurText);
        holder.labelViews.add(holder.sizeLabel);
        holder.labelViews.add(holder.alphaLabel);
        holder.labelViews.add(holder.blurLabel);
        configView.setTag(holder);
        // These run after setTag because setConfigValue reads the holder from the tag; they show
        // the starting values 50, 100 and 16 and also write them into any tab keyed by the same
        // constant.
        setConfigValue(VisualToolBase.CONFIG_SIZE_KEY, 50);
        setConfigValue(VisualToolBase.CONFIG_ALPHA_KEY, 100);
        setConfigValue(VisualToolBase.CONFIG_BLUR_KEY, 16);
    }

    /**
     * Updates the config panel text and any tab whose key equals the given key. For example,
     * setConfigValue(CONFIG_ALPHA_KEY, 80) shows "80" in the alpha text and on a tab labelled
     * CONFIG_ALPHA; either part is skipped when its view has not been built yet.
     */
    public void setConfigValue(String key, int value) {
        if (configView != null) {
            ConfigHolder holder = (ConfigHolder) configView.getTag();
            holder.setValueText(key, value);
        }
        if (tabContainer != null) {
            Iterator<TabItemHolder> iterator = tabItems.iterator();
            while (iterator.hasNext()) {
                TabItemHolder holder = iterator.next();
                if (!TextUtils.isEmpty(holder.key) && holder.key.equals(key)) {
                    holder.nameText.setText(String.valueOf(value));
                }
            }
        }
    }

    class ConfigHolder implements View.OnClickListener {
        View paintLayout;
        View sizeButton;
        View alphaButton;
        View blurButton;
        TextView sizeText;
        TextView alphaText;
        TextView blurText;
        TextView sizeLabel;
        TextView alphaLabel;
        TextView blurLabel;

        ArrayList<TextView> labelViews = new ArrayList<TextView>();

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.layout_paint_config) {
                callback.onConfigSelected(VisualToolBase.CONFIG_KEY);
            } else if (id == R.id.btn_size) {
                selectConfig(VisualToolBase.CONFIG_SIZE_KEY);
            } else if (id == R.id.btn_alpha) {
                selectConfig(VisualToolBase.CONFIG_ALPHA_KEY);
            } else if (id == R.id.btn_blur) {
                selectConfig(VisualToolBase.CONFIG_BLUR_KEY);
            }
        }

        /**
         * At most one of the three buttons ends up selected; any other key clears all three but is
         * still reported.
         */
        public void selectConfig(String config) {
            sizeButton.setSelected((VisualToolBase.CONFIG_SIZE_KEY.equals(config)));
            alphaButton.setSelected((VisualToolBase.CONFIG_ALPHA_KEY.equals(config)));
            blurButton.setSelected((VisualToolBase.CONFIG_BLUR_KEY.equals(config)));
            callback.onItemSelected(config);
        }

        /**
         * Reads the holder back from the view tag; a key other than size, alpha or blur changes
         * nothing.
         */
        void setValueText(String key, int value) {
            if (VisualToolBase.CONFIG_SIZE_KEY.equals(key) && configView != null) {
                ConfigHolder holder = (ConfigHolder) configView.getTag();
                holder.sizeText.setText(String.valueOf(value));
            } else if (VisualToolBase.CONFIG_ALPHA_KEY.equals(key) && configView != null) {
                ConfigHolder holder = (ConfigHolder) configView.getTag();
                holder.alphaText.setText(String.valueOf(value));
            } else if (VisualToolBase.CONFIG_BLUR_KEY.equals(key) && configView != null) {
                ConfigHolder holder = (ConfigHolder) configView.getTag();
                holder.blurText.setText(String.valueOf(value));
            }
        }
    }

    /**
     * The fields are not paired with the same-named ids: configButton gets btn_shape, shapeButton
     * gets btn_eraser and eraserButton gets btn_config, and onClick dispatches by id, not by
     * field.
     */
    private void createMaskView() {
        maskView = inflater.inflate(R.layout.edit_layout_newshape_mask, null);
        MaskHolder holder = new MaskHolder();
        holder.configButton = maskView.findViewById(R.id.btn_shape);
        holder.paintButton = maskView.findViewById(R.id.btn_paint);
        holder.fillButton = maskView.findViewById(R.id.btn_fill);
        holder.shapeButton = maskView.findViewById(R.id.btn_eraser);
        holder.eraserButton = maskView.findViewById(R.id.btn_config);
        holder.fillIcon = (ImageView) maskView.findViewById(R.id.iv_fill);
        holder.fillText = (TextView) maskView.findViewById(R.id.tv_fill);
        holder.configButton.setOnClickListener(holder);
        holder.paintButton.setOnClickListener(holder);
        holder.fillButton.setOnClickListener(holder);
        holder.shapeButton.setOnClickListener(holder);
        holder.eraserButton.setOnClickListener(holder);
        maskView.setTag(holder);
    }

    private class MaskHolder implements View.OnClickListener {
        View shapeButton;
        View paintButton;
        View fillButton;
        View eraserButton;
        View configButton;

        ImageView fillIcon;
        TextView fillText;

        // 0: next fill press fills the mask, 1: next fill press clears it
        int fillMode = 0;

        @Override
        public void onClick(View v) {
            // The fill button alternates. In mode 0 it sends FILL_SRC_KEY, which shows the fill
            // icon and text and switches to mode 1. In mode 1 it sends FILL_MASK_KEY, which shows
            // the clean icon and text and switches back to mode 0.
            int id = v.getId();
            if (id == R.id.btn_shape) {
                callback.onMaskSelected("SHAPE_MASK");
            } else if (id == R.id.btn_paint) {
                selectPaint(VisualToolBase.PAINT_MASK_KEY);
            } else if (id == R.id.btn_eraser) {
                selectPaint(VisualToolBase.PAINT_SRC_KEY);
            } else if (id == R.id.btn_fill) {
                if (0 == fillMode) {
                    selectFill(VisualToolBase.FILL_SRC_KEY);
                } else {
                    selectFill(VisualToolBase.FILL_MASK_KEY);
                }
            } else if (id == R.id.btn_config) {
                callback.onMaskSelected(VisualToolBase.CONFIG_KEY);
            }
        }

        /**
         * PAINT_MASK_KEY selects the btn_paint view, and PAINT_SRC_KEY selects the btn_eraser view
         * held in shapeButton.
         */
        public void selectPaint(String config) {
            paintButton.setSelected(VisualToolBase.PAINT_MASK_KEY.equals(config));
            shapeButton.setSelected(VisualToolBase.PAINT_SRC_KEY.equals(config));
            callback.onMaskSelected(config);
        }

        public void selectFill(String config) {
            // The paint keys are accepted here too and set the same modes as the matching fill
            // keys. An unknown key leaves the icon and mode as they are, but the buttons are still
            // updated from the current mode and the key is still reported.
            if (VisualToolBase.PAINT_MASK_KEY.equals(config) || VisualToolBase.FILL_SRC_KEY.equals(config)) {
                fillIcon.setImageResource(R.drawable.ve_mask_fill);
                fillText.setText(R.string.visual_mask_fill);
                fillMode = 1;
            } else if (VisualToolBase.PAINT_SRC_KEY.equals(config) || VisualToolBase.FILL_MASK_KEY.equals(config)) {
                fillIcon.setImageResource(R.drawable.ve_mask_clean);
                fillText.setText(R.string.visual_mask_clean);
                fillMode = 0;
            }
            // In mode 1 the paint button is selected and in mode 0 the eraser view is selected, so
            // a fill press also moves the paint/erase highlight.
            paintButton.setSelected(fillMode == 1);
            shapeButton.setSelected(fillMode == 0);
            callback.onMaskSelected(config);
        }

    }

    /**
     * Returns null until setShapeSource has run. The list is built from the shapes available at
     * the first call, and a later setShapeSource does not rebuild it.
     */
    public View getShapeView() {
        if (null == shapeSource) {
            return null;
        }
        if (null == shapeListView) {
            createShapeView();
        }
        return shapeListView;
    }

    private void createShapeView() {
        shapeListView = new RecyclerView(context);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        shapeListView.setLayoutManager(linearLayoutManager);
        shapeListView.setHasFixedSize(true);
        ShapeAdapter colorAdapter = new ShapeAdapter(shapeSource.getShapes());
        shapeListView.setAdapter(colorAdapter);

    }


    /**
     * Only the icon listens for clicks, and it reports the id of the shape bound at that moment.
     */
    class ShapeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        MaskShapeLibrary.MaskShape item;
        ImageView icon;

        ShapeViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.iv_icon);
            icon.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            callback.onMaskSelected(item.getId());
        }
    }

    private class ShapeAdapter extends RecyclerView.Adapter<ShapeViewHolder> {


        ArrayList<MaskShapeLibrary.MaskShape> items;

        int iconSize;
        int labelSize;

        ShapeAdapter(ArrayList<MaskShapeLibrary.MaskShape> items) {
            this.items = items;
            this.iconSize = DensityUtil.dip2px(context, 32.0F);
            this.labelSize = DensityUtil.dip2px(context, 18.0F);
        }

        @Override
        public ShapeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.edit_item_shape, parent, false);
            ShapeViewHolder holder = new ShapeViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(ShapeViewHolder holder, int position) {
            // Each bind stores the shape on the holder so that a later click reports this row's
            // id.
            holder.item = items.get(position);
            holder.icon.setImageDrawable(holder.item.getDrawable());
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

    }


    /**
     * Must be called before the first getShapeView to get a list at all.
     */
    public void setShapeSource(MaskShapeLibrary shapeLibrary) {
        shapeSource = shapeLibrary;
    }


    /**
     * Each method receives one of the VisualToolBase key strings, or a shape id from the shape
     * list.
     */
    public interface ToolCallback {

        void onItemSelected(String config);

        void onConfigSelected(String config);

        void onMaskSelected(String config);

    }
}
