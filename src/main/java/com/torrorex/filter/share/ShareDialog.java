/*
 * Dialog that lists, in a grid, every app offering a share activity for the given MIME type, and
 * sends the file to the one the user taps. The list comes from ShareHelper.listShareTargets and is
 * ordered by its priority list only on simplified-Chinese devices. Tapping a target starts the
 * share, dismisses the dialog and then notifies ShareDialogCallback. Tapping the root layout only
 * dismisses.
 */
package com.torrorex.filter.share;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrorex.game.ad.data.DeviceUtils;
import com.torrorex.filter.R;
import com.torrorex.filter.share.adapter.ShareMoreAdapter;
import com.torrorex.filter.share.model.ShareTarget;

import java.util.List;

/**
 * 更多分享
 */
public class ShareDialog extends Dialog implements AdapterView.OnItemClickListener {
    private Context context;
    private String imagePath;
    private String mimeType;

    private LinearLayout mainLayout;
    private RelativeLayout rootLayout;

    private TextView titleView;
    private View titleDivider;

    private GridView shareGrid;

    private List<ShareTarget> targets;
    private ShareMoreAdapter targetAdapter;


    /**
     * True when the device language is not simplified Chinese; listShareTargets applies its
     * priority ordering only when this is false.
     */
    boolean isOverseas;
    ShareDialogCallback callback;

    public ShareDialog(Context context, String path, String mimeType, ShareDialogCallback callback) {
        super(context, R.style.ShareDialog);
        this.context = context;
        this.imagePath = path;
        this.mimeType = mimeType;
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_share_more);
        shareGrid = (GridView) findViewById(R.id.gv_share);
        rootLayout = (RelativeLayout) findViewById(R.id.layout_root_wallpaper);
        mainLayout = (LinearLayout) findViewById(R.id.layout_main);
        titleView = (TextView) findViewById(R.id.tv_title);
        titleDivider = (View) findViewById(R.id.view_title);
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        isOverseas = !DeviceUtils.isSimplifiedChinese();
        targets = ShareHelper.listShareTargets(context, mimeType, isOverseas);
        // With no targets the dialog closes once shown (show() runs onCreate before it counts as
        // showing, so a dismiss here would do nothing) and no click listener is set, so
        // onItemClick always sees a non-empty list.
        if (targets == null || targets.isEmpty()) {
            // 没有可分享的应用
            rootLayout.post(this::dismiss);
            return;
        }
        targetAdapter = new ShareMoreAdapter(context, targets);
        shareGrid.setAdapter(targetAdapter);
        shareGrid.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes targets directly because the adapter was built from this same list, in
        // the same order.
        final String pkg = targets.get(position).packageName;
        final String activityName = targets.get(position).className;
        Uri uri = ShareHelper.getShareUri(context, mimeType, imagePath);
        // EMPTY as the title means no EXTRA_TEXT is added. startShare swallows launch failures, so
        // the dismiss and the callback below run even when nothing opened.
        ShareHelper.startShare(context, pkg, activityName, mimeType, ShareHelper.EMPTY, uri);
        dismiss();
        if(callback!=null){
            callback.onShared();
        }
    }


    public interface ShareDialogCallback{
        public void onShared();
    }
}
