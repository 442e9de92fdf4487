package com.torrorex.photo.image.filter;

import android.content.Context;

import com.torrorex.filter.R;

public class BrannanFilter extends RawShaderFilter {
    public BrannanFilter(Context context) {
        super(context, R.raw.brannan);
    }
}
