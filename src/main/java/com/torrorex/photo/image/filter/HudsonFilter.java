package com.torrorex.photo.image.filter;

import android.content.Context;

import com.torrorex.filter.R;

public class HudsonFilter extends RawShaderFilter {
    public HudsonFilter(Context context) {
        super(context, R.raw.hudson);
    }
}
