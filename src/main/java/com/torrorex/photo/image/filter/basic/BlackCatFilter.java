package com.torrorex.photo.image.filter.basic;

import android.content.Context;

import com.torrorex.filter.R;
import com.torrorex.photo.image.filter.RawShaderFilter;

public class BlackCatFilter extends RawShaderFilter {
    public BlackCatFilter(Context context) {
        super(context, R.raw.blackcat);
    }
}
