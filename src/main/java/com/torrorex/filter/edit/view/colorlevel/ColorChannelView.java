/*
 * Shows a row of four selectable labels, RGB, R, G and B, and reports which colour channel the
 * user picked. Clicks on any label go to onClick, which resets all labels to a neutral look,
 * highlights the tapped one and stores its channel code. The listener is told only when that code
 * actually changes. The codes 0, 3, 2 and 1 for RGB, red, green and blue match the CHANNEL_
 * constants in ColorLevelView.
 */
package com.torrorex.filter.edit.view.colorlevel;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torrorex.filter.R;

/**
 * 通道
 */
public class ColorChannelView extends LinearLayout implements View.OnClickListener {
    Context context;
    ColorLevelListener channelListener;
    TextView rgbText;    //RGB
    TextView redText;    //R
    TextView greenText;    //G
    TextView blueText;    //B

    /**
     * Channel code of the selected label: 0 RGB, 3 red, 2 green, 1 blue. It starts at 0, which
     * matches the multicoloured RGB label that initViews sets up.
     */
    int channel;    //当前调整的和颜色

    public ColorChannelView(Context context) {
        super(context);
        initViews(context);
    }

    public ColorChannelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.view_color_level_channel, this);
        rgbText = (TextView) findViewById(R.id.tv_rgb);
        redText = (TextView) findViewById(R.id.tv_r);
        greenText = (TextView) findViewById(R.id.tv_g);
        blueText = (TextView) findViewById(R.id.tv_b);
        rgbText.setOnClickListener(this);
        redText.setOnClickListener(this);
        greenText.setOnClickListener(this);
        blueText.setOnClickListener(this);
        // Each letter of "RGB" gets its own style span over the ranges [0,1), [1,2) and [2,3).
        // This is the selected look of the RGB label, so the view starts with RGB shown as
        // selected.
        SpannableString spannableString = new SpannableString("RGB");
        spannableString.setSpan(
                new TextAppearanceSpan(this.context, R.style.color_level_style0), 0, 1,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(
                new TextAppearanceSpan(this.context, R.style.color_level_style1), 1, 2,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(
                new TextAppearanceSpan(this.context, R.style.color_level_style2), 2, 3,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        rgbText.setText(spannableString, TextView.BufferType.SPANNABLE);
    }

    public void setChannelListener(ColorLevelListener channelListener) {
        this.channelListener = channelListener;
    }

    @Override
    public void onClick(View v) {
        // Every label is reset first: setting the RGB label back to plain string text drops its
        // per-letter spans, and all four turn shallow black, so only the branch below leaves one
        // label highlighted.
        int id = v.getId();
        rgbText.setText(R.string.color_level_rgb);
        rgbText.setTextColor(context.getResources().getColor(R.color.shallow_black));
        redText.setTextColor(context.getResources().getColor(R.color.shallow_black));
        greenText.setTextColor(context.getResources().getColor(R.color.shallow_black));
        blueText.setTextColor(context.getResources().getColor(R.color.shallow_black));
        if (id == R.id.tv_rgb) {
            SpannableString spannableString = new SpannableString("RGB");
            spannableString.setSpan(
                    new TextAppearanceSpan(context, R.style.color_level_style0), 0, 1,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new TextAppearanceSpan(context, R.style.color_level_style1), 1, 2,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new TextAppearanceSpan(context, R.style.color_level_style2), 2, 3,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            rgbText.setText(spannableString, TextView.BufferType.SPANNABLE);
            // Clicking the already selected label still redraws its highlight, but returns before
            // notifying, so the listener gets one call per real change.
            if (channel == 0) {
                return;
            }
            channel = 0;

        } else if (id == R.id.tv_r) {
            redText.setTextColor(context.getResources().getColor(R.color.color_level_red));
            if (channel == 3) {
                return;
            }
            channel = 3;

        } else if (id == R.id.tv_g) {
            greenText.setTextColor(context.getResources().getColor(R.color.color_level_green));
            if (channel == 2) {
                return;
            }
            channel = 2;

        } else if (id == R.id.tv_b) {
            blueText.setTextColor(context.getResources().getColor(R.color.color_level_blue));
            if (channel == 1) {
                return;
            }
            channel = 1;
        }
        // Reached only when the channel changed, and passes the new code; for example, tapping G
        // while on RGB sends 2.
        if (channelListener != null) {
            channelListener.onLevel(channel);
        }
    }

}
