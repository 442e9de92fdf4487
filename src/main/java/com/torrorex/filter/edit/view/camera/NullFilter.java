/*
 * Replaces the base filter's rendering with a no-op that ignores its texture and buffers and
 * always returns 0.
 */
package com.torrorex.filter.edit.view.camera;

import com.torrorex.xcamera.gl.filter.BaseFilter;

import java.nio.FloatBuffer;

/**
 * Filter that renders nothing.
 */
public class NullFilter extends BaseFilter {

    @Override
    public int renderFrame(int textureId, FloatBuffer vertexBuffer, FloatBuffer textureBuffer) {
        return 0;
    }
}
