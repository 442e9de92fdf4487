/*
 * Shows one resource package: its items in a four-column grid via PackageResAdapter, and its
 * version value next to a coin icon as the price. A tap on download sends a free package that is
 * not yet downloaded straight to the listener. Otherwise it opens an ad dialog when coins fall
 * short, or a coin dialog that spends the coins and then notifies the listener. The close button
 * and back report onPackageDismiss.
 */
package com.torrorex.photo.resdownload.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.torrorex.common.dialog.DialogHelper;
import com.torrorex.common.util.DensityUtil;
import com.torrorex.photo.resdownload.R;
import com.torrorex.photo.resdownload.dispatch.SelectionState;
import com.torrorex.photo.resdownload.model.ResourceItem;
import com.torrorex.photo.resdownload.ui.adapter.PackageResAdapter;
import com.torrorex.game.ad.data.GameAdPrefs;

import org.json.JSONException;

/**
 * 套餐详情弹窗
 * 展示套餐内的资源列表
 */
public class ResPackageDialog extends Dialog implements View.OnClickListener {

    /**
     * Must be an Activity: the download path casts it to one for DialogHelper and to finish it.
     */
    Context context;
    ResourceItem resPackage;
    ResPackageListener listener;

    ImageView closeButton;
    ImageView coinIcon;
    TextView downloadText;
    RecyclerView detailList;
    RelativeLayout downloadLayout;
    PackageResAdapter adapter;

    public ResPackageDialog(Context context, ResourceItem item, ResPackageListener listener) {
        super(context, R.style.DownloadAllDialog);
        this.context = context;
        this.resPackage = item;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    private void initViews() {
        setContentView(R.layout.dialog_res_package);
        TextView titleTextView = (TextView) findViewById(R.id.tv_title);
        detailList = (RecyclerView) findViewById(R.id.rv_package_detail);
        closeButton = (ImageView) findViewById(R.id.iv_left);
        coinIcon = (ImageView) findViewById(R.id.iv_coin_icon);
        downloadText = (TextView) findViewById(R.id.tv_download);
        downloadLayout = (RelativeLayout) findViewById(R.id.rl_download);

        // A nonzero price shows the coin icon and the price as the download text. At 0, the
        // layout's own text and icon state stay unchanged.
        if (resPackage.version != 0) {
            coinIcon.setVisibility(View.VISIBLE);
            downloadText.setText(String.valueOf(resPackage.version));
        }
        if (SelectionState.getInstance().mode == 11) {
            titleTextView.setText(R.string.res_shop);
        }

        downloadLayout.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        adapter = new PackageResAdapter(context, resPackage);
        final GridLayoutManager layoutManager = new GridLayoutManager(context, 4);
        layoutManager.setAutoMeasureEnabled(true);
        // View type 1 spans all four columns, and every other type takes one cell, so ordinary
        // items fill four per row.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int spanSize;
                int viewType = adapter.getItemViewType(position);
                // view type 1 takes the whole row
                if (viewType == 1) {
                    spanSize = layoutManager.getSpanCount();
                } else {
                    spanSize = 1;
                }
                return spanSize;
            }
        });

        detailList.setLayoutManager(layoutManager);
        // Centres a 288dp-wide grid but caps the side padding at 20dp. For example, on a 720px
        // screen at density 2, (720 - 576) / 2 = 72, which is cut to 40px.
        int paddingSize = (DensityUtil.getScreenWidth(context) - DensityUtil.dip2px(context, 288.0F)) / 2;
        int maxPadding = DensityUtil.dip2px(context, 20.0F);
        if (paddingSize > maxPadding) {
            paddingSize = maxPadding;
        }
        detailList.setPadding(paddingSize, 0, paddingSize, 0);
        detailList.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_left) {
            onBackPressed();
        } else if (v.getId() == R.id.rl_download) {

            // Free and not yet downloaded goes straight to the listener with no coin handling.
            // This needs a non-null status whenever the price is 0.
            if (resPackage.version == 0
                    && resPackage.status.equals(ResourceItem.DownloadState.NONE)) {
                if (listener != null) {
                    listener.onPackageConfirm(resPackage);
                }
            } else {
                final DialogHelper helper = new DialogHelper((Activity) context);
                // Coins below the price, for example 30 against 50, open the ad dialog. With
                // exactly 50 coins the result is 0, so the coin dialog opens instead.
                if (GameAdPrefs.getAllCoin(context) - resPackage.version < 0) {
                    helper.getAdDialogBuilder().onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog,
                                            @NonNull DialogAction which) {
                            helper.dismissAdDialog();
                            // Opens the game screen by class name and then finishes the host
                            // activity. If the class is missing, only a stack trace is printed and
                            // the host stays open.
                            Activity oldActivity = (Activity) context;
                            try {
                                Class newClass = Class.forName("com.torrorex.game.ad.ui.GameActivity");
                                context.startActivity(
                                        new Intent(context, newClass)
                                );
                                oldActivity.finish();
                            } catch (ClassNotFoundException e) {
                                e.printStackTrace();
                            }
                        }
                    }).onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            helper.dismissAdDialog();
                        }
                    }).show().setCanceledOnTouchOutside(false);
                } else {

                    helper.getCoinDialogBuilder().onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog,
                                            @NonNull DialogAction which) {
                            helper.dismissCoinDialog();
                            try {
                                // A JSONException from the purchase step is only printed, and the
                                // price is still zeroed and the listener still notified
                                // afterwards.
                                onPackageConfirm(resPackage);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            resPackage.version = 0;

                            if(listener != null){
                                listener.onPackageConfirm(resPackage);
                            }
                        }
                    }).onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            helper.dismissCoinDialog();
                        }
                    }).show().setCanceledOnTouchOutside(false);
                }
            }
            // Runs right after the coin or ad dialog is shown, not after the user answers it. The
            // package dialog closes at once, and this path never calls onPackageDismiss.
            dismiss();
        }
    }

    /**
     * Spends the coins, for example 120 - 50 leaves 70. It then records the purchase through
     * updateBuyCoin and saveTempData, and zeroes the price so the item no longer shows a cost.
     */
    private void onPackageConfirm(ResourceItem item) throws JSONException {
        int counts = GameAdPrefs.getAllCoin(context);
        counts = counts - item.version;
        GameAdPrefs.setAllCoin(context, counts);

        GameAdPrefs.updateBuyCoin(context, item.version, false);

        GameAdPrefs.saveTempData(context, item.description, item.id, item.thumbUrl, item.md5, false);
        item.version = 0;
    }

    @Override
    public void onBackPressed() {
        // The close button also ends here, so either way of leaving reports onPackageDismiss
        // before the dialog is dismissed.
        if (listener != null) {
            listener.onPackageDismiss(resPackage);
        }
        dismiss();
    }
}
