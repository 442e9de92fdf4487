package com.torrorex.photo.image.filter.basic;

import android.content.Context;

import com.torrorex.filter.R;
import com.torrorex.photo.image.filter.RawShaderFilter;

public class SkinWhitenFilter extends RawShaderFilter {
    public SkinWhitenFilter(Context context) {
        super(context, R.raw.skinwhiten);
    }
}
