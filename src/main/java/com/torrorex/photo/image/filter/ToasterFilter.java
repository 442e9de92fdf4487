package com.torrorex.photo.image.filter;

import android.content.Context;

import com.torrorex.filter.R;

public class ToasterFilter extends RawShaderFilter {
    public ToasterFilter(Context context) {
        super(context, R.raw.toaster2_filter_shader);
    }
}
