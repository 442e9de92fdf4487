/*
 * Builds the color balance controls: one config view with a keep button and three zone buttons,
 * plus a separate set of red, green and blue sliders for each of shadow, middle and light. Button
 * presses go to the callback as mask selections and tab changes. A slider release goes to the
 * callback as a channel number from 1 to 9, with its value shifted down by 100. createConfigView
 * must run before findTabView, because the slider views exist only once the root view is built.
 */
package com.torrorex.filter.edit.function.colorbalance;

import android.content.Context;
import android.view.View;

import com.torrorex.filter.R;
import com.torrorex.filter.edit.function.VisualToolPanel;
import com.torrorex.filter.edit.view.colorbalance.ColorSeekView;
import com.torrorex.filter.edit.view.colorlevel.OnOutputChangeListener;

public class ColorBalanceView extends VisualToolPanel {

    /**
     * Created once by createConfigView and then reused. Its tag holds the TabClickListener that
     * owns the slider holders.
     */
    private View rootView;

    public ColorBalanceView(Context context, Callback2 callback) {
        super(context, callback);
    }

    /**
     * Later calls return the same view, so slider positions and button states carry over between
     * tab switches.
     */
    public View createConfigView() {
        if (null == rootView) {
            createRootView();
        }
        return rootView;
    }

    private void createRootView() {
        // 配置区域
        rootView = inflater.inflate(R.layout.edit_layout_visual_color_balance, null);
        TabClickListener listener = new TabClickListener();
        listener.keepButton = rootView.findViewById(R.id.btn_keep);
        listener.shadowButton = rootView.findViewById(R.id.btn_shadow);
        listener.middleButton = rootView.findViewById(R.id.btn_middle);
        listener.lightButton = rootView.findViewById(R.id.btn_light);

        listener.keepButton.setOnClickListener(listener);
        listener.shadowButton.setOnClickListener(listener);
        listener.middleButton.setOnClickListener(listener);
        listener.lightButton.setOnClickListener(listener);

        // Each zone gets its own inflated slider layout. The tabName is what lets a release be
        // mapped to the right channels.
        listener.shadowSeeks = createChannelSeeks();
        listener.shadowSeeks.tabName = ColorBalanceTabs.SHADOW_KEY;

        listener.middleSeeks = createChannelSeeks();
        listener.middleSeeks.tabName = ColorBalanceTabs.MIDDLE_KEY;

        listener.lightSeeks = createChannelSeeks();
        listener.lightSeeks.tabName = ColorBalanceTabs.LIGHT_KEY;

        // Stored as the tag so findTabView can reach the holders without extra fields.
        rootView.setTag(listener);
    }

    /**
     * Returns null if createConfigView has not run yet, or for any key other than the three zone
     * keys.
     */
    public View findTabView(String key) {
        if (null != rootView) {
            TabClickListener listener = (TabClickListener) rootView.getTag();
            View tabView = listener.getTabView(key);
            if (null != tabView) {
                return tabView;
            }
        }
        return null;
    }


    private class TabClickListener implements View.OnClickListener {
        View keepButton;
        View shadowButton;
        View middleButton;
        View lightButton;
        ChannelSeekHolder shadowSeeks;
        ChannelSeekHolder middleSeeks;
        ChannelSeekHolder lightSeeks;

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.btn_keep) {
                // Only the keep button toggles its own selected state. Its key goes through
                // onMaskSelected, where the activity flips its keep flag.
                keepButton.setSelected(!keepButton.isSelected());
                callback.onMaskSelected(ColorBalanceTabs.KEEP_KEY);
            } else if (id == R.id.btn_shadow) {
                // selectTab notifies through onMaskSelected first, and then onTabChanged repeats
                // the same key.
                selectTab(ColorBalanceTabs.SHADOW_KEY);
                ((Callback2) callback).onTabChanged(ColorBalanceTabs.SHADOW_KEY);
            } else if (id == R.id.btn_middle) {
                selectTab(ColorBalanceTabs.MIDDLE_KEY);
                ((Callback2) callback).onTabChanged(ColorBalanceTabs.MIDDLE_KEY);
            } else if (id == R.id.btn_light) {
                selectTab(ColorBalanceTabs.LIGHT_KEY);
                ((Callback2) callback).onTabChanged(ColorBalanceTabs.LIGHT_KEY);
            }
        }

        /**
         * For a zone key, exactly one zone button ends up selected; any other key clears all
         * three.
         */
        void selectTab(String tab) {
            shadowButton.setSelected(ColorBalanceTabs.SHADOW_KEY.equals(tab));
            middleButton.setSelected(ColorBalanceTabs.MIDDLE_KEY.equals(tab));
            lightButton.setSelected(ColorBalanceTabs.LIGHT_KEY.equals(tab));
            callback.onMaskSelected(tab);
        }

        View getTabView(String key) {
            View view = null;
            if (ColorBalanceTabs.SHADOW_KEY.equals(key)) {
                view = shadowSeeks.view;
            } else if (ColorBalanceTabs.MIDDLE_KEY.equals(key)) {
                view = middleSeeks.view;
            } else if (ColorBalanceTabs.LIGHT_KEY.equals(key)) {
                view = lightSeeks.view;
            }
            return view;
        }
    }

    private ChannelSeekHolder createChannelSeeks() {
        View layout = inflater.inflate(R.layout.edit_layout_visual_color_balance_seek, null);
        ChannelSeekHolder holder = new ChannelSeekHolder();
        holder.rSeek = (ColorSeekView) layout.findViewById(R.id.r_view);
        holder.gSeek = (ColorSeekView) layout.findViewById(R.id.g_view);
        holder.bSeek = (ColorSeekView) layout.findViewById(R.id.b_view);
        holder.view = layout;

        // One holder listens to all three sliders and tells them apart by object identity in
        // onRelease.
        holder.rSeek.setTouchListener(holder);
        holder.rSeek.setSeekBackground(R.drawable.bg_color_balance_seek_shape_1);

        holder.gSeek.setTouchListener(holder);
        holder.gSeek.setSeekBackground(R.drawable.bg_color_balance_seek_shape_2);

        holder.bSeek.setTouchListener(holder);
        holder.bSeek.setSeekBackground(R.drawable.bg_color_balance_seek_shape_3);

        return holder;
    }

    private class ChannelSeekHolder implements OnOutputChangeListener {
        View view;
        ColorSeekView rSeek;
        ColorSeekView gSeek;
        ColorSeekView bSeek;
        String tabName;

        /**
         * Press and move are ignored, so the image is adjusted only once per gesture, on release.
         */
        @Override
        public void onPress(View v) {

        }

        @Override
        public void onMove(View v, float value) {

        }

        /**
         * The int cast applies before the subtraction. For example, a release at 57.8 on the light
         * blue slider sends channel 9 with 57 - 100 = -43.
         */
        @Override
        public void onRelease(View v, float value) {
            // Stays 0 if the holder's tabName matches no zone or if the view is none of its
            // sliders.
            int channel = 0;
            if (ColorBalanceTabs.SHADOW_KEY.equals(tabName)) {
                if (rSeek == v) {
                    channel = 1;
                } else if (gSeek == v) {
                    channel = 2;
                } else if (bSeek == v) {
                    channel = 3;
                }
            } else if (ColorBalanceTabs.MIDDLE_KEY.equals(tabName)) {
                if (rSeek == v) {
                    channel = 4;
                } else if (gSeek == v) {
                    channel = 5;
                } else if (bSeek == v) {
                    channel = 6;
                }
            } else if (ColorBalanceTabs.LIGHT_KEY.equals(tabName)) {
                if (rSeek == v) {
                    channel = 7;
                } else if (gSeek == v) {
                    channel = 8;
                } else if (bSeek == v) {
                    channel = 9;
                }
            }
            ((Callback2) callback).onChannelValueChanged(channel, (int) value - 100);
        }
    }

    /**
     * Extends the base callback with the two events this panel adds.
     */
    public interface Callback2 extends ToolCallback {
        void onTabChanged(String tabKey);

        /**
         * 单通道变化
         */
        void onChannelValueChanged(int channel, int value);
    }
}
