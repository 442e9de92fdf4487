package com.torrorex.photo.image.filter;

import android.content.Context;

import com.torrorex.filter.R;

public class SutroFilter extends RawShaderFilter {
    public SutroFilter(Context context) {
        super(context, R.raw.sutro);
    }
}
