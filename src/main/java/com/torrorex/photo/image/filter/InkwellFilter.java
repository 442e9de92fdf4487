package com.torrorex.photo.image.filter;

import android.content.Context;

import com.torrorex.filter.R;

public class InkwellFilter extends RawShaderFilter {
    public InkwellFilter(Context context) {
        super(context, R.raw.inkwell);
    }
}
