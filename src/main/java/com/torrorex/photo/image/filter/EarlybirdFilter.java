package com.torrorex.photo.image.filter;

import android.content.Context;

import com.torrorex.filter.R;

public class EarlybirdFilter extends RawShaderFilter {
    public EarlybirdFilter(Context context) {
        super(context, R.raw.earlybird);
    }
}
