package com.torrorex.photo.image.filter.basic;

import android.content.Context;

import com.torrorex.filter.R;
import com.torrorex.photo.image.filter.RawShaderFilter;

public class KevinFilter extends RawShaderFilter {
    public KevinFilter(Context context) {
        super(context, R.raw.kevin_new);
    }
}
