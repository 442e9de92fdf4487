/*
 * Runs the color curve edit screen: a curve tab with a channel selector, a Bezier curve editor and
 * a small tinted preview thumbnail, plus the shared mask tab. Curves are kept per channel in
 * curveParams. Switching channel saves the curve being left, loads the next one into curveView and
 * re-tints the thumbnail. Each curve edit turns the stored curves into points, applies them to
 * srcBitmap through editManager.applyCurves, shows the result on the canvas and keeps it as
 * resultBitmap. Thumbnail renders arrive asynchronously in ImageUpdateListener, which replaces and
 * recycles the previous thumbnail.
 */
package com.torrorex.filter.edit.function.curve;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.torrorex.common.util.DensityUtil;
import com.torrorex.filter.R;
import com.torrorex.filter.edit.callback.ImageCallback;
import com.torrorex.filter.edit.function.CommonEditActivity;
import com.torrorex.filter.edit.function.VisualToolPanel;
import com.torrorex.filter.edit.model.EffectLibrary;
import com.torrorex.filter.edit.view.curve.BezierCurveView;
import com.torrorex.filter.util.CurveColors;
import com.torrorex.photo.image.BitmapHolder;

public class CurveActivity extends CommonEditActivity implements ColorCurvePanel.ChannelChangeListener, BezierCurveView.OnBezierChangedListener {

    private CurveTabs tabs;
    private ColorCurvePanel panel;
    private Bitmap thumbnail = null;
    private ImageUpdateListener thumbnailListener;
    private BezierCurveView curveView;
    private RelativeLayout curveContainer;
    private ImageView thumbnailView;
    private CurveColors curveParams;
    /**
     * The value passed to tintMaskAsync for the thumbnail, set from the selected channel: 0 for
     * RGB, 3 for red, 2 for green and 1 for blue.
     */
    int channelType = 0;
    /**
     * The last curve-adjusted image. onCurveChanged replaces and recycles it, and a channel switch
     * uses it as the thumbnail source when it exists.
     */
    Bitmap resultBitmap;
    /**
     * Channel number in the selector's numbering: 0 for RGB, 1 red, 2 green, 3 blue.
     */
    int selectedChannel;

    @Override
    protected void setupLayout() {
        tabs = new CurveTabs(this);
        panel = new ColorCurvePanel(context, new CurveListener());
        panel.setShapeSource(shapeManager);
        tabConfig = tabs.getItem(imageType);
        if (tabConfig == null || tabConfig.items == null) {
            finish();
        }
        thumbnailListener = new ImageUpdateListener();
    }

    @Override
    protected void onTabSelected(String key) {
        slideView(plusLayout, false);
        closePlusButton.setVisibility(View.INVISIBLE);
        shapeDoneButton.setVisibility(View.INVISIBLE);
        canvasView.setDrawShape(false);
        canvasView.cancelShape();
        seekLayout.setVisibility(View.INVISIBLE);
        currentSeekItem = null;
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        if ("visual_tab_mask".equals(key)) {
            basicLayout.removeAllViews();
            basicLayout.addView(panel.getMaskView(), lp);
            canvasView.setIsEdit(true);
            showMaskGuide(panel.getMaskView());
        } else if (CurveTabs.CURVE_KEY.equals(key)) {
            // The curve area is built once and reused on later visits to this tab. The first build
            // also starts a thumbnail render of srcBitmap with channel value 0.
            if (curveContainer == null) {
                curveContainer = (RelativeLayout) findViewById(R.id.layout_other);
                curveContainer.setVisibility(View.VISIBLE);
            }
            if (curveView == null || thumbnailView == null) {
                curveContainer.removeAllViews();
                thumbnailView = new ImageView(context);
                thumbnailView.setScaleType(ImageView.ScaleType.FIT_XY);
                RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(DensityUtil.dip2px(context, 250.0F), DensityUtil.dip2px(context, 100.0F));
                rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                rlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                rlp.bottomMargin = DensityUtil.dip2px(context, 20.0F);
                curveContainer.addView(thumbnailView, rlp);

                curveView = new BezierCurveView(context);
                rlp = new RelativeLayout.LayoutParams(DensityUtil.dip2px(context, 255.0F), DensityUtil.dip2px(context, 255.0F));
                // leave room for the control point circles on every side
                rlp.width += 2 * curveView.getCircleRadius();
                rlp.height += 2 * curveView.getCircleRadius();
                rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                rlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                curveView.setOnBezierChangedListener(this);
                curveContainer.addView(curveView, rlp);
                editManager.tintMaskAsync(context, thumbnailListener, new BitmapHolder(srcBitmap), 0, 180, new BitmapHolder(thumbnail));
            }

            // curveParams must exist before panel.getView below, because the first getView selects
            // RGB and calls onChannelChanged, which writes to curveParams and reads curveView.
            if (curveParams == null) {
                curveParams = new CurveColors(context);
            }
            selectedChannel = 0;
            basicLayout.removeAllViews();
            basicLayout.addView(panel.getView(context, this), lp);
            canvasView.setIsEdit(false);
        }
        highlightTab(key, tabViews);
    }

    @Override
    protected void onConfigChanged(String key, int progress) {
        panel.setConfigValue(key, progress);
    }

    /**
     * CurveTabs defines no slider configs, so slider changes have nothing to apply.
     */
    @Override
    protected void applyCustomConfig(String key, int seek) {

    }

    @Override
    protected void onBitmapUpdated(Bitmap bitmap) {
        // Same handling as the crystallize screen: the render is kept as overlayBitmap, the
        // overlay is redrawn using the SEEK_VISUAL_MAIN spacing and the canvas is rebuilt.
        progressDialog.dismiss();
        if (overlayBitmap != bitmap) {
            overlayBitmap = bitmap;
        }
        int thinkness = tabs.getConfig("SEEK_VISUAL_MAIN").spacing;
        redrawOverlay(thinkness);
        setupCanvasView(srcBitmap, editBitmap);
    }

    @Override
    public void onCurveChanged(Bitmap curveData) {
        curveView.getBezierInfo();
        // A channel with no stored curve is passed as null. All the curves are applied to
        // srcBitmap rather than to the last result, so every edit starts from the original image.
        Point[] rgb = curveParams.curveRgb == null ? null : curveParams.curveRgb.toPoints();
        Point[] red = curveParams.curveRed == null ? null : curveParams.curveRed.toPoints();
        Point[] green = curveParams.curveGreen == null ? null : curveParams.curveGreen.toPoints();
        Point[] blue = curveParams.curveBlue == null ? null : curveParams.curveBlue.toPoints();
        Bitmap bitmap = applyCurves(srcBitmap, rgb, red, green, blue);
        if (bitmap != null) {
            // If the canvas rejects the new pair of bitmaps, the screen closes.
            if (!canvasView.setBitmaps(srcBitmap, bitmap)) {
                finish();
                return;
            }
            // The previous result is recycled only when a different bitmap came back, so the
            // bitmap just handed to the canvas is not the one recycled.
            if (resultBitmap != bitmap) {
                if (resultBitmap != null && !resultBitmap.isRecycled()) {
                    resultBitmap.recycle();
                }
                resultBitmap = bitmap;
            }
            BitmapHolder bitmapHolder = new BitmapHolder(bitmap);
            // The thumbnail is re-tinted from the new result for the current channelType.
            editManager.tintMaskAsync(context, thumbnailListener, bitmapHolder, channelType, 180, new BitmapHolder(thumbnail));
        }
    }

    @Override
    public void onChannelChanged(int oldChannel, int newChannel) {
        BezierCurveView.BezierInfo background = null;
        // keep the curve of the channel being left
        if (oldChannel == 0) {
            curveParams.curveRgb = curveView.getBezierInfo();
        } else if (oldChannel == 1) {
            curveParams.curveRed = curveView.getBezierInfo();
        } else if (oldChannel == 2) {
            curveParams.curveGreen = curveView.getBezierInfo();
        } else if (oldChannel == 3) {
            curveParams.curveBlue = curveView.getBezierInfo();
        }
        BezierCurveView.BezierInfo current = curveParams.curveRgb;
        BezierCurveView.BezierInfo red = curveParams.curveRed;
        BezierCurveView.BezierInfo green = curveParams.curveGreen;
        BezierCurveView.BezierInfo blue = curveParams.curveBlue;
        selectedChannel = newChannel;
        // For a single color channel, that channel's curve becomes the editable one and the RGB
        // curve is shown as background. The channel's own slot is passed as null, so it appears
        // only as the current curve. For example, switching to green gives setInfos(green, rgb,
        // red, null, blue).
        if (newChannel == 0) {
            channelType = 0;
        } else if (newChannel == 1) {
            channelType = 3;
            BezierCurveView.BezierInfo selected = curveParams.curveRed;
            red = null;
            background = current;
            current = selected;
        } else if (newChannel == 2) {
            channelType = 2;
            BezierCurveView.BezierInfo selected = curveParams.curveGreen;
            green = null;
            background = current;
            current = selected;
        } else if (newChannel == 3) {
            channelType = 1;
            BezierCurveView.BezierInfo selected = curveParams.curveBlue;
            blue = null;
            background = current;
            current = selected;
        } else {
            background = current;
            current = null;
        }
        curveView.setInfos(current, background, red, green, blue);
        // The thumbnail is tinted from the latest curve result if one exists, otherwise from the
        // untouched source.
        BitmapHolder src = null;
        if (resultBitmap != null) {
            src = new BitmapHolder(resultBitmap);
        } else {
            src = new BitmapHolder(srcBitmap);
        }
        editManager.tintMaskAsync(context, thumbnailListener, src, channelType, 180, new BitmapHolder(thumbnail));
    }

    private Bitmap applyCurves(Bitmap bitmap, Point[] rgb, Point[] red, Point[] green, Point[] blue) {
        return editManager.applyCurves(context, bitmap, rgb, red, green, blue, true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private class ImageUpdateListener implements ImageCallback {
        @Override
        public void onImage(BitmapHolder b) {
            // Null or invalid results are ignored. The ImageView is cleared before the old
            // thumbnail is recycled, so it does not keep drawing a recycled bitmap.
            if (b != null && b.isValid()) {
                Bitmap bitmap = b.getBitmap();
                if (thumbnail != bitmap) {
                    if (thumbnail != null) {
                        thumbnailView.setImageDrawable(null);
                        thumbnail.recycle();
                    }
                    thumbnail = bitmap;
                }
                if (thumbnailView != null) {
                    Drawable thumb = new BitmapDrawable(getResources(), bitmap);
                    thumbnailView.setImageDrawable(thumb);
                }
            }
        }
    }

    private class CurveListener implements VisualToolPanel.ToolCallback {
        @Override
        public void onItemSelected(String key) {
            // A slider pick shows its seek bar. A config pick closes the plus panel and the slider
            // and re-enables canvas editing. A mask pick opens the panel for that key.
            EffectLibrary.EffectItem item = tabs.getConfig(key);
            showSeekBar(item);
        }

        @Override
        public void onConfigSelected(String key) {
            slideView(plusLayout, false);
            closePlusButton.setVisibility(View.INVISIBLE);
            shapeDoneButton.setVisibility(View.INVISIBLE);
            seekLayout.setVisibility(View.INVISIBLE);
            currentSeekItem = null;
            canvasView.setIsEdit(true);
            canvasView.cancelShape();
            canvasView.setDrawShape(false);
        }

        @Override
        public void onMaskSelected(String key) {
            showPanel(panel, key);
        }
    }
}
