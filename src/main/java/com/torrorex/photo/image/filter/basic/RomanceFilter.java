package com.torrorex.photo.image.filter.basic;

import android.content.Context;

import com.torrorex.filter.R;
import com.torrorex.photo.image.filter.RawShaderFilter;

public class RomanceFilter extends RawShaderFilter {
    public RomanceFilter(Context context) {
        super(context, R.raw.romance);
    }
}
