/*
 * Combines an input slider, an output slider and a histogram image into one levels control. It
 * keeps separate input low, input high, gamma, output low and output high values for four
 * channels: combined RGB, red, green and blue. setChannel selects a channel and pushes its stored
 * values into both sliders. updateLevel takes the thumb view and value the sliders report and
 * writes the value into the current channel's field, chosen by the thumb's tag. setTouchListener
 * hands the same listener to both sliders.
 */
package com.torrorex.filter.edit.view.colorlevel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.torrorex.filter.R;

/**
 * 色阶
 */
public class ColorLevelView extends LinearLayout {
    Context context;
    /**
     * These codes match the ones ColorChannelView sends, so a code from it can be passed straight
     * to setChannel.
     */
    public final static int CHANNEL_RGB = 0;
    public final static int CHANNEL_RED = 3;
    public final static int CHANNEL_GREEN = 2;
    public final static int CHANNEL_BLUE = 1;
    int channel = CHANNEL_RGB;    //当前调整的和颜色
    /**
     * The defaults 0, 255 and 1.0 give the full range, with gamma placed at the midpoint of the
     * input slider.
     */
    public int rgbInLow = 0;
    public int rgbInHigh = 255;
    public int rgbOutLow = 0;
    public int rgbOutHigh = 255;
    public float rgbGamma = 1.0f;
    public int redInLow = 0;
    public int redInHigh = 255;
    public int redOutLow = 0;
    public int redOutHigh = 255;
    public float redGamma = 1.0f;
    public int greenInLow = 0;
    public int greenInHigh = 255;
    public int greenOutLow = 0;
    public int greenOutHigh = 255;
    public float greenGamma = 1.0f;
    public int blueInLow = 0;
    public int blueInHigh = 255;
    public int blueOutLow = 0;
    public int blueOutHigh = 255;
    public float blueGamma = 1.0f;
    ColorInputView inputView;
    ColorOutputView outputView;
    ImageView histogramView;
    /**
     * Owned copy of the last bitmap passed to setHistogram; recycleHistogram frees it and sets it
     * to null.
     */
    public Bitmap histogram;

    public ColorLevelView(Context context) {
        super(context);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.view_color_level, this);
        inputView = (ColorInputView) findViewById(R.id.color_input_view);
        outputView = (ColorOutputView) findViewById(R.id.color_output_view);
        histogramView = (ImageView) findViewById(R.id.iv_histogram);
    }

    public ColorLevelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.view_color_level, this);
        inputView = (ColorInputView) findViewById(R.id.color_input_view);
        outputView = (ColorOutputView) findViewById(R.id.color_output_view);
        histogramView = (ImageView) findViewById(R.id.iv_histogram);
    }

    public void recycleHistogram() {
        if (histogram != null) {
            histogram.recycle();
            histogram = null;
        }
    }

    public void setTouchListener(OnOutputChangeListener listener) {
        inputView.setTouchListener(listener);
        outputView.setTouchListener(listener);
    }

    /**
     * Null input is ignored. Otherwise the caller's bitmap is copied into a mutable bitmap and
     * then recycled, so the caller must not use it afterwards.
     */
    public void setHistogram(Bitmap histogram) {
        if (histogram != null) {
            histogramView.setImageDrawable(null);
            this.histogram = histogram.copy(histogram.getConfig(), true);
            histogram.recycle();
            // The height follows the view's current width at a 2.5:1 ratio, so 500 px wide gives
            // 200 px tall. Before layout, getWidth is 0, which gives a zero-size image area.
            int width = histogramView.getWidth();
            ViewGroup.LayoutParams layoutParams = histogramView.getLayoutParams();
            layoutParams.width = width;
            layoutParams.height = (int) (width / 2.5f);
            histogramView.setLayoutParams(layoutParams);
            histogramView.setImageDrawable(new BitmapDrawable(context.getResources(), this.histogram));
        }
    }

    /**
     * The argument order is inLow, gamma, inHigh, which differs from the order of
     * ColorInputView.setValues.
     */
    public void setLevels(int inLow, float gamma, int inHigh, int outLow, int outHigh) {
        inputView.setValues(inLow, inHigh, gamma);
        outputView.setValues(outLow, outHigh);
    }

    public int getChannel() {
        return channel;
    }

    /**
     * An unknown code matches no branch, so all-zero levels are pushed to the sliders while
     * channel still stores that code.
     */
    public void setChannel(int channel) {
        this.channel = channel;
        int inLow = 0;
        int inHigh = 0;
        float gamma = 0;
        int outLow = 0;
        int outHigh = 0;
        if (channel == CHANNEL_RGB) {
            inLow = rgbInLow;
            gamma = rgbGamma;
            inHigh = rgbInHigh;
            outLow = rgbOutLow;
            outHigh = rgbOutHigh;
        } else if (channel == CHANNEL_RED) {
            inLow = redInLow;
            gamma = redGamma;
            inHigh = redInHigh;
            outLow = redOutLow;
            outHigh = redOutHigh;
        } else if (channel == CHANNEL_GREEN) {
            inLow = greenInLow;
            gamma = greenGamma;
            inHigh = greenInHigh;
            outLow = greenOutLow;
            outHigh = greenOutHigh;
        } else if (channel == CHANNEL_BLUE) {
            inLow = blueInLow;
            gamma = blueGamma;
            inHigh = blueInHigh;
            outLow = blueOutLow;
            outHigh = blueOutHigh;
        }
        setLevels(inLow, gamma, inHigh, outLow, outHigh);
    }

    /**
     * level arrives as a float. The integer fields truncate it, so 127.9 becomes 127, while gamma
     * keeps the fraction. A view with no recognised tag, or an unknown channel, changes nothing.
     */
    public void updateLevel(View view, float level) {
        if (ColorInputView.TAG_LEFT.equals(view.getTag())) {
            if (channel == CHANNEL_RGB) {
                rgbInLow = (int) level;
            } else if (channel == CHANNEL_RED) {
                redInLow = (int) level;
            } else if (channel == CHANNEL_GREEN) {
                greenInLow = (int) level;
            } else if (channel == CHANNEL_BLUE) {
                blueInLow = (int) level;
            }
        } else if (ColorInputView.TAG_RIGHT.equals(view.getTag())) {
            if (channel == CHANNEL_RGB) {
                rgbInHigh = (int) level;
            } else if (channel == CHANNEL_RED) {
                redInHigh = (int) level;
            } else if (channel == CHANNEL_GREEN) {
                greenInHigh = (int) level;
            } else if (channel == CHANNEL_BLUE) {
                blueInHigh = (int) level;
            }
        } else if (ColorInputView.TAG_GAMMA.equals(view.getTag())) {
            if (channel == CHANNEL_RGB) {
                rgbGamma = level;
            } else if (channel == CHANNEL_RED) {
                redGamma = level;
            } else if (channel == CHANNEL_GREEN) {
                greenGamma = level;
            } else if (channel == CHANNEL_BLUE) {
                blueGamma = level;
            }
        } else if ("TAG_OUTPUT_LEFT".equals(view.getTag())) {
            if (channel == CHANNEL_RGB) {
                rgbOutLow = (int) level;
            } else if (channel == CHANNEL_RED) {
                redOutLow = (int) level;
            } else if (channel == CHANNEL_GREEN) {
                greenOutLow = (int) level;
            } else if (channel == CHANNEL_BLUE) {
                blueOutLow = (int) level;
            }
        } else if ("TAG_OUTPUT_RIGHT".equals(view.getTag())) {
            if (channel == CHANNEL_RGB) {
                rgbOutHigh = (int) level;
            } else if (channel == CHANNEL_RED) {
                redOutHigh = (int) level;
            } else if (channel == CHANNEL_GREEN) {
                greenOutHigh = (int) level;
            } else if (channel == CHANNEL_BLUE) {
                blueOutHigh = (int) level;
            }
        }
    }

}
