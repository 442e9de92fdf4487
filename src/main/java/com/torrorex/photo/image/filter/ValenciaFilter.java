package com.torrorex.photo.image.filter;

import android.content.Context;

import com.torrorex.filter.R;

public class ValenciaFilter extends RawShaderFilter {
    public ValenciaFilter(Context context) {
        super(context, R.raw.valencia);
    }
}
