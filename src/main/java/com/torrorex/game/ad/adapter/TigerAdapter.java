/*
 * Shows a list of drawable resources from an int array, one fixed-size cell per entry. Sizes are
 * converted from dp once in the constructor, and the cell and image layout params are built on
 * first bind and then shared by every holder.
 */
package com.torrorex.game.ad.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.torrorex.common.util.DensityUtil;
import com.torrorex.game.ad.R;

public class TigerAdapter extends RecyclerView.Adapter {

    Context context;
    int[] tigerImages;
    private int itemWidth;
    private LinearLayout.LayoutParams imageLayoutParams;
    private AbsListView.LayoutParams itemLayoutParams;
    private int margin;
    private int itemHeight;
    private int imageWidth;
    private int imageHeight;

    public TigerAdapter(Context context, int[] tigerImages) {
        this.context = context;
        this.tigerImages = tigerImages;
        // The image is 50dp square with 10dp side margins and 5dp top and bottom margins, so 10 +
        // 50 + 10 = 70dp wide and 5 + 50 + 5 = 60dp tall, exactly the cell size.
        itemWidth = DensityUtil.dip2px(context, 70f);
        margin = DensityUtil.dip2px(context, 5f);
        itemHeight = DensityUtil.dip2px(context, 60f);
        imageWidth = DensityUtil.dip2px(context, 50f);
        imageHeight = DensityUtil.dip2px(context, 50f);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItemViewHolder((TigerViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        // One cell per array entry.
        return tigerImages.length;
    }

    public class TigerViewHolder extends RecyclerView.ViewHolder {

        private ImageView image;
        private LinearLayout container;

        public TigerViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.iv_tiger);
            container = (LinearLayout) itemView.findViewById(R.id.ll_item);

        }
    }

    public TigerViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_tiger, null);
        return new TigerViewHolder(itemView);
    }

    public void bindItemViewHolder(TigerViewHolder holder, int position) {
        if (itemLayoutParams == null) {
            itemLayoutParams = new AbsListView.LayoutParams(itemWidth, itemHeight);
        }
        holder.container.setLayoutParams(itemLayoutParams);
        if (imageLayoutParams == null) {
            imageLayoutParams = new LinearLayout.LayoutParams(imageWidth, imageHeight);
            // Margins are doubled horizontally: margin is 5dp, so left and right become 10dp while
            // top and bottom stay 5dp.
            imageLayoutParams.setMargins(margin * 2, margin, margin * 2, margin);
        }
        holder.image.setLayoutParams(imageLayoutParams);
        // Each array entry is used as a drawable resource id.
        holder.image.setImageResource( tigerImages[position]);
    }
}
