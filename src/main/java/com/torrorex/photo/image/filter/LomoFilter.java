package com.torrorex.photo.image.filter;

import android.content.Context;

import com.torrorex.filter.R;

public class LomoFilter extends RawShaderFilter {
    public LomoFilter(Context context) {
        super(context, R.raw.lomo);
    }
}
