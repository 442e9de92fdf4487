package com.torrorex.photo.image.filter.basic;

import android.content.Context;

import com.torrorex.filter.R;
import com.torrorex.photo.image.filter.RawShaderFilter;

public class HealthyFilter extends RawShaderFilter {
    public HealthyFilter(Context context) {
        super(context, R.raw.healthy);
    }
}
