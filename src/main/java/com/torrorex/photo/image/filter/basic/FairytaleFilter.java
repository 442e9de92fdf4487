package com.torrorex.photo.image.filter.basic;

import android.content.Context;

import com.torrorex.filter.R;
import com.torrorex.photo.image.filter.RawShaderFilter;

public class FairytaleFilter extends RawShaderFilter {
    public FairytaleFilter(Context context) {
        super(context, R.raw.fairytale);
    }
}
