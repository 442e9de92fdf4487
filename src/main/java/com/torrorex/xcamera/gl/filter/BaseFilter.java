package com.torrorex.xcamera.gl.filter;

import android.content.Context;

import com.torrorex.xcamera.R;
import com.torrorex.xcamera.filter.FilterType;

import java.io.IOException;
import java.io.InputStream;
import java.nio.FloatBuffer;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * A shader program of the camera: draws a 2D texture into the bound framebuffer. init() and
 * renderFrame need the GL thread.
 */
public class BaseFilter extends GPUImageFilter {
    /** renderFrame's result when the program is not built yet. */
    public static final int NOT_INIT = -1;
    public static final int ON_DRAWN = 1;

    public BaseFilter() {
        super();
    }

    public BaseFilter(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
    }

    /** The filter of the type: its raw fragment shader over R.raw.default_vertex. */
    public static BaseFilter create(Context context, FilterType type) {
        return new BaseFilter(readShader(context, R.raw.default_vertex), readShader(context, type.getShaderRes()));
    }

    public int renderFrame(int textureId, FloatBuffer vertexBuffer, FloatBuffer textureBuffer) {
        if (!isInitialized()) return NOT_INIT;
        onDraw(textureId, vertexBuffer, textureBuffer);
        return ON_DRAWN;
    }

    private static String readShader(Context context, int rawId) {
        InputStream in = context.getResources().openRawResource(rawId);
        try {
            return convertStreamToString(in);
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
    }
}
