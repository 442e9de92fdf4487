package com.torrorex.photo.image.filter;

import android.content.Context;

import com.torrorex.filter.R;

public class XproFilter extends RawShaderFilter {
    public XproFilter(Context context) {
        super(context, R.raw.xproii_filter_shader);
    }
}
