/*
 * Builds the channel selector for the curve tool: four buttons for RGB, red, green and blue, whose
 * text labels are recolored to mark the active one. The view is inflated once and cached. A single
 * ChannelButtons object handles all four clicks, tracks the current channel number and reports
 * each switch to a ChannelChangeListener as the old and new channel. Channels are numbered 0 for
 * RGB and 1 to 3 for red, green and blue.
 */
package com.torrorex.filter.edit.function.curve;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.torrorex.filter.R;
import com.torrorex.filter.edit.function.VisualToolPanel;

public class ColorCurvePanel extends VisualToolPanel {

    private View panelView;

    public ColorCurvePanel(Context context, ToolCallback callback) {
        super(context, callback);
    }

    /**
     * The view and its listener are fixed on the first call; later calls return the cached view
     * and ignore both arguments.
     */
    public View getView(Context context, ChannelChangeListener listener) {
        if (panelView == null) {
            inflateView(context, listener);
        }
        return panelView;
    }

    private void inflateView(Context context, ChannelChangeListener listener) {
        panelView = inflater.inflate(R.layout.view_color_curve, null);
        // One ChannelButtons object holds all the label references and is the click listener for
        // every button, so its channel field is the only record of the selection.
        ChannelButtons buttons = new ChannelButtons(context, listener);
        buttons.btnRed = panelView.findViewById(R.id.btn_red);
        buttons.tvR = (TextView) panelView.findViewById(R.id.tv_r);
        buttons.btnGreen = panelView.findViewById(R.id.btn_green);
        buttons.tvG = (TextView) panelView.findViewById(R.id.tv_g);
        buttons.btnBlue = panelView.findViewById(R.id.btn_blue);
        buttons.tvB = (TextView) panelView.findViewById(R.id.tv_b);
        buttons.btnRgb = panelView.findViewById(R.id.btn_rgb);
        buttons.tvRgbR = (TextView) panelView.findViewById(R.id.tv_rgb_r);
        buttons.tvRgbG = (TextView) panelView.findViewById(R.id.tv_rgb_g);
        buttons.tvRgbB = (TextView) panelView.findViewById(R.id.tv_rgb_b);
        buttons.btnRed.setOnClickListener(buttons);
        buttons.btnGreen.setOnClickListener(buttons);
        buttons.btnBlue.setOnClickListener(buttons);
        buttons.btnRgb.setOnClickListener(buttons);
        // Selecting RGB at inflate time sets the starting state and already notifies the listener,
        // with -1 as the old channel, so callers must be ready for a channel change during
        // getView.
        buttons.selectChannel(R.id.btn_rgb, 0);
        panelView.setTag(buttons);
    }

    public interface ChannelChangeListener {
        void onChannelChanged(int oldChannel, int newChannel);
    }

    private class ChannelButtons implements View.OnClickListener {

        View btnRed;
        View btnGreen;
        View btnBlue;
        View btnRgb;
        public TextView tvR;
        public TextView tvG;
        public TextView tvB;
        public TextView tvRgbR;
        public TextView tvRgbG;
        public TextView tvRgbB;
        ChannelChangeListener listener;
        Context context;
        /**
         * The last selected channel number, which stays -1 until the first selectChannel call.
         */
        int channel;

        public ChannelButtons(Context context, ChannelChangeListener listener) {
            this.context = context;
            this.listener = listener;
            this.channel = -1;
        }

        @Override
        public void onClick(View v) {
            // Maps each button id to its channel number; clicks from any other view are ignored.
            int viewId = v.getId();
            if (viewId == R.id.btn_red) {
                selectChannel(R.id.btn_red, 1);
            } else if (viewId == R.id.btn_green) {
                selectChannel(R.id.btn_green, 2);
            } else if (viewId == R.id.btn_blue) {
                selectChannel(R.id.btn_blue, 3);
            } else if (viewId == R.id.btn_rgb) {
                selectChannel(R.id.btn_rgb, 0);
            }
        }

        public void selectChannel(int viewId, int channel) {
            // All six labels go back to the neutral color before the chosen one is tinted, so only
            // one button shows as active. The RGB button tints its three labels in red, green and
            // blue.
            tvR.setTextColor(context.getResources().getColor(R.color.shallow_black));
            tvG.setTextColor(context.getResources().getColor(R.color.shallow_black));
            tvB.setTextColor(context.getResources().getColor(R.color.shallow_black));
            tvRgbR.setTextColor(context.getResources().getColor(R.color.shallow_black));
            tvRgbG.setTextColor(context.getResources().getColor(R.color.shallow_black));
            tvRgbB.setTextColor(context.getResources().getColor(R.color.shallow_black));
            if (viewId == R.id.btn_red) {
                tvR.setTextColor(context.getResources().getColor(R.color.lineColor_r));
            } else if (viewId == R.id.btn_green) {
                tvG.setTextColor(context.getResources().getColor(R.color.lineColor_g));
            } else if (viewId == R.id.btn_blue) {
                tvB.setTextColor(context.getResources().getColor(R.color.lineColor_b));
            } else if (viewId == R.id.btn_rgb) {
                tvRgbR.setTextColor(context.getResources().getColor(R.color.lineColor_r));
                tvRgbG.setTextColor(context.getResources().getColor(R.color.lineColor_g));
                tvRgbB.setTextColor(context.getResources().getColor(R.color.lineColor_b));
            }
            // The listener is called before channel is updated, so it receives the previous
            // channel. Clicking the active button again still fires, with old and new equal.
            if (listener != null) {
                listener.onChannelChanged(this.channel, channel);
            }
            this.channel = channel;
        }

    }

}
