package com.torrorex.photo.image.filter;

import android.content.Context;

import com.torrorex.filter.R;

public class WaldenFilter extends RawShaderFilter {
    public WaldenFilter(Context context) {
        super(context, R.raw.walden);
    }
}
