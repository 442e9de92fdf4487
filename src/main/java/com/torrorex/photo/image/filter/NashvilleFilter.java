package com.torrorex.photo.image.filter;

import android.content.Context;

import com.torrorex.filter.R;

public class NashvilleFilter extends RawShaderFilter {
    public NashvilleFilter(Context context) {
        super(context, R.raw.nashville);
    }
}
