package com.torrorex.photo.image.filter;

import android.content.Context;

import com.torrorex.filter.R;

public class SierraFilter extends RawShaderFilter {
    public SierraFilter(Context context) {
        super(context, R.raw.sierra);
    }
}
