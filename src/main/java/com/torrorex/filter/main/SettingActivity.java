package com.torrorex.filter.main;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrorex.ad.AdListener2;
import com.torrorex.common.util.DensityUtil;
import com.torrorex.filter.R;
import com.torrorex.filter.base.BaseActivity;
import com.torrorex.filter.util.CameraSettings;
import com.torrorex.game.ad.config.AdSlotConfig;

import java.util.ArrayList;

/**
 * Shows on/off switches for tip settings stored in CameraSettings under the two keys below. Only
 * the value 1 counts as on.
 */
public class SettingActivity extends BaseActivity {

    ImageView backButton;
    RecyclerView recyclerView;
    RelativeLayout adContainer;
    public static final String CAMERA_TIPS_KEY = "setting_camera_tips";
    public static final String SCREEN_TIPS_KEY = "setting_screen_tips";

    ArrayList<TipItem> tipItems;
    TipAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // tipItems must exist before initViews attaches the adapter, because getItemCount reads
        // it.
        initTipItems();
        initViews();
    }

    private void initViews() {
        setContentView(R.layout.activity_setting);
        backButton = (ImageView) findViewById(R.id.iv_back);
        recyclerView = (RecyclerView) findViewById(R.id.rv_setting);
        adContainer = (RelativeLayout) findViewById(R.id.ad_container);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        adapter = new TipAdapter();
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingActivity.this.finish();
            }
        });
        loadAd();
    }

    private void loadAd() {
        // The banner is requested as wide as the screen less 24dp, in dp, with a height of 250.
        // The container only becomes visible in onAdLoaded.
        int width = DensityUtil.px2dp(context, DensityUtil.getScreenWidth(context)) - 24;
        AdSlotConfig adSlotConfig = AdSlotConfig.initMaps();
        Log.e("gg", "设置页广告加载开始");
        adSlotConfig.showAdWithCallback(context, AdSlotConfig.SETTING, adContainer, width, 250, new AdListener2() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                Log.e("gg", "设置页广告加载成功");
                // The container is shown only after a successful load, so a failed or closed ad
                // leaves the layout as inflated.
                adContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailed() {
                super.onAdFailed();
                Log.e("gg", "设置页广告加载失败");
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                Log.e("gg", "设置页广告关闭");
            }

            @Override
            public void onAdShown() {
                super.onAdShown();
            }
        });
    }

    private void initTipItems() {
        tipItems = new ArrayList<>();
        // This stored value is read once to seed the item. The switch itself is redrawn from
        // storage on every bind.
        tipItems.add(new TipItem(CAMERA_TIPS_KEY, CameraSettings.getInt(context, CAMERA_TIPS_KEY),
                getString(R.string.setting_title_camera_tips), getString(R.string.setting_detail_camera_tips)));
        tipItems.add(new TipItem(SCREEN_TIPS_KEY, CameraSettings.getInt(context, SCREEN_TIPS_KEY),
                getString(R.string.setting_title_screen_tips), getString(R.string.setting_detail_screen_tips)));
    }

    private class TipAdapter extends RecyclerView.Adapter {

        LayoutInflater inflater;

        TipAdapter() {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((TipViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        public TipViewHolder createHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.item_main_setting, parent, false);
            return new TipViewHolder(view);
        }

        public void bindHolder(TipViewHolder holder, int position) {
            TipItem item = tipItems.get(position);
            holder.item = item;
            holder.titleView.setText(item.title);
            holder.detailView.setText(item.detail);
            // The switch shows as on only for a stored 1. Any other value, including an unset one,
            // shows as off.
            holder.switchView.setSelected(CameraSettings.getInt(context, item.key) == 1);
        }

        @Override
        public int getItemCount() {
            return tipItems.size();
        }
    }

    class TipViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView titleView;
        TextView detailView;
        ImageView switchView;
        TipItem item;

        TipViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            detailView = (TextView) itemView.findViewById(R.id.tv_detail);
            switchView = (ImageView) itemView.findViewById(R.id.iv_btn);
            switchView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (v == switchView) {
                // item is assigned in bindHolder, so a click that arrives before the first bind is
                // ignored.
                if (item == null) return;
                if (CAMERA_TIPS_KEY.equals(item.key)) {
                    // Flips 1 to 0 and any other value to 1. The result is written to storage
                    // before the refresh, so the rebind reads the new state.
                    item.enabled = item.enabled == 1 ? 0 : 1;
                    CameraSettings.putInt(context, CAMERA_TIPS_KEY, item.enabled);
                    // This rebinds every row, so each switch is redrawn from its stored value.
                    adapter.notifyDataSetChanged();
                } else if (SCREEN_TIPS_KEY.equals(item.key)) {
                    item.enabled = item.enabled == 1 ? 0 : 1;
                    CameraSettings.putInt(context, SCREEN_TIPS_KEY, item.enabled);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    private class TipItem {

        String key;
        int enabled;
        String title;
        String detail;

        TipItem(String key, int enabled, String title, String detail) {
            this.key = key;
            this.enabled = enabled;

            this.title = title;
            this.detail = detail;

            if (title == null) {
                this.title = "123";
            }
            if (detail == null) {
                this.detail = "456";
            }
        }
    }
}
