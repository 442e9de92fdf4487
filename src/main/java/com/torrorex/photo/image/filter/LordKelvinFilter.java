package com.torrorex.photo.image.filter;

import android.content.Context;

import com.torrorex.filter.R;

public class LordKelvinFilter extends RawShaderFilter {
    public LordKelvinFilter(Context context) {
        super(context, R.raw.kevin_new);
    }
}
