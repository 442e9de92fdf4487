package com.torrorex.photo.image.filter;

import android.content.Context;

import com.torrorex.filter.R;

public class AmaroFilter extends RawShaderFilter {
    public AmaroFilter(Context context) {
        super(context, R.raw.amaro);
    }
}
