package com.torrorex.photo.image.filter.basic;

import android.content.Context;

import com.torrorex.filter.R;
import com.torrorex.photo.image.filter.RawShaderFilter;

public class EmeraldFilter extends RawShaderFilter {
    public EmeraldFilter(Context context) {
        super(context, R.raw.emerald);
    }
}
