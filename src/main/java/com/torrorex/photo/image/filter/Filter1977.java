package com.torrorex.photo.image.filter;

import android.content.Context;

import com.torrorex.filter.R;

public class Filter1977 extends RawShaderFilter {
    public Filter1977(Context context) {
        super(context, R.raw.n1977);
    }
}
