package com.torrorex.photo.image.filter.basic;

import android.content.Context;

import com.torrorex.filter.R;
import com.torrorex.photo.image.filter.RawShaderFilter;

public class TenderFilter extends RawShaderFilter {
    public TenderFilter(Context context) {
        super(context, R.raw.tender);
    }
}
