/*
 * Lists one resource package as a header row followed by one icon row per image path. The
 * constructor builds paths with a "#head#" marker at index 0 and the package's images after it.
 * getItemViewType maps the marker to TYPE_HEAD and every other path to TYPE_ICON. createHolder
 * inflates the matching layout and records the type in the holder, and bindViewHolder branches on
 * that stored type.
 */
package com.torrorex.photo.resdownload.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torrorex.common.util.DensityUtil;
import com.torrorex.photo.resdownload.R;
import com.torrorex.photo.resdownload.model.ResourceItem;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * 类功能说明：资源包详情列表适配器，首项为头部，其余为图标
 */
public class PackageResAdapter extends RecyclerView.Adapter {
    public static final int TYPE_ICON = 0;//图标
    public static final int TYPE_HEAD = 1;//头部
    private Context context;
    private LayoutInflater inflater;
    ResourceItem pkg;
    List<String> paths;

    public PackageResAdapter(Context context, ResourceItem pkg) {
        this.context = context;
        this.pkg = pkg;
        this.inflater = LayoutInflater.from(context);
        paths = new ArrayList<>();
        // The marker makes getItemCount include the header, so the list has at least one row even
        // when pkg or its images are null.
        paths.add("#head#");
        if (pkg != null && pkg.images != null) {
            paths.addAll(pkg.images);
        }
        // Icons are loaded at 64dp square, which is 192 by 192 at 3 px per dp.
        iconWidth = DensityUtil.dip2px(context, 64.0F);
        iconHeight = DensityUtil.dip2px(context, 64.0F);
    }

    int iconWidth;
    int iconHeight;


    public PackageViewHolder createHolder(ViewGroup parent, int viewType) {
        Log.d("demo1", "onCreateViewHolder:" + viewType);
        return viewType == TYPE_HEAD ? new PackageViewHolder(inflater.inflate(R.layout.item_res_pkg_head, parent, false), TYPE_HEAD) :
                new PackageViewHolder(inflater.inflate(R.layout.item_res_pkg_icon, parent, false), TYPE_ICON);
    }

    public void bindViewHolder(PackageViewHolder holder, int position) {
        if (holder.viewType == TYPE_HEAD) {
            // A null pkg leaves the header views as they were inflated.
            if (pkg != null) {
                // packageName is used as the header's image source; when it is empty the image is
                // hidden and nothing is loaded.
                if (TextUtils.isEmpty(pkg.packageName)) {
                    holder.headImage.setVisibility(View.GONE);
                } else {
                    holder.headImage.setVisibility(View.VISIBLE);
                    Glide.with(context).load(pkg.packageName).centerCrop().into(holder.headImage);
                }
                holder.titleView.getPaint().setFakeBoldText(true);
                holder.titleView.setText(pkg.title);
                // The header image is two thirds as high as the screen width less 32dp: on a 1080
                // px screen at 3 px per dp, (1080 - 96) * 2 / 3 = 656.
                int height = (DensityUtil.getScreenWidth(context) - DensityUtil.dip2px(context, 32.0F)) * 2 / 3;
                LinearLayout.LayoutParams rel = (LinearLayout.LayoutParams) holder.headImage.getLayoutParams();
                rel.height = height;
            }
        } else {
            // Icon rows index paths by the adapter position directly, since index 0 is the header
            // and images start at 1.
            String path = paths.get(position);
            Log.d("demo1", "onBindViewHolder|path:" + path);
            Glide.with(context).load(path).override(iconWidth, iconHeight).centerCrop().into(holder.iconImage);
        }
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((PackageViewHolder) holder, position);
    }

    @Override
    public int getItemViewType(int position) {
        // Any path equal to the marker gets the head type, not only the one at index 0.
        return "#head#".equals(paths.get(position)) ? TYPE_HEAD : TYPE_ICON;
    }

    class PackageViewHolder extends RecyclerView.ViewHolder {
        ImageView headImage, iconImage;
        TextView titleView;
        /**
         * Lets binding choose the header or icon branch. Only the views of that type are looked
         * up; the others stay null.
         */
        int viewType;

        public PackageViewHolder(View itemView, int viewType) {
            super(itemView);
            this.viewType = viewType;
            if (viewType == TYPE_HEAD) {
                headImage = (ImageView) itemView.findViewById(R.id.iv_main);
                titleView = (TextView) itemView.findViewById(R.id.tv_name);
            } else {
                iconImage = (ImageView) itemView.findViewById(R.id.iv_icon);
            }
        }
    }


}
