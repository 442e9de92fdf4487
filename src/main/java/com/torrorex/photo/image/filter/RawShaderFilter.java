package com.torrorex.photo.image.filter;

import android.content.Context;

import java.io.InputStream;
import java.util.Scanner;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * A GPUImage filter whose fragment shader is a raw resource (res/raw/*.glsl), drawn over
 * GPUImage's plain vertex shader.
 */
public class RawShaderFilter extends GPUImageFilter {

    public RawShaderFilter(Context context, int fragmentShaderRes) {
        super(NO_FILTER_VERTEX_SHADER, readShader(context, fragmentShaderRes));
    }

    static String readShader(Context context, int res) {
        InputStream in = context.getResources().openRawResource(res);
        Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
        String source = scanner.hasNext() ? scanner.next() : "";
        scanner.close();
        return source;
    }
}
