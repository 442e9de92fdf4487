/*
 * Preview that rebuilds its vertex and texture coordinate buffers with its own scaling whenever
 * the parent asks for a buffer update. Drawing itself is passed through to the parent unchanged.
 */
package com.torrorex.filter.edit.view.camera;

import android.content.Context;
import android.util.AttributeSet;

import com.torrorex.xcamera.view.CameraFilterPreview;

import javax.microedition.khronos.opengles.GL10;

import jp.co.cyberagent.android.gpuimage.GPUImageRenderer;
import jp.co.cyberagent.android.gpuimage.util.Rotation;
import jp.co.cyberagent.android.gpuimage.util.TextureRotationUtil;

public class CameraPipPreview extends CameraFilterPreview {

    public CameraPipPreview(Context context) {
        super(context);
    }

    public CameraPipPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onDrawFrame(GL10 gl10) {
        super.onDrawFrame(gl10);
    }

    @Override
    protected void updateBuffers(int rotation, boolean flipHorizontal, boolean flipVertical) {
        float[] textureVertices = TextureRotationUtil.getRotation(Rotation.fromInt(rotation), flipHorizontal, flipVertical);
        float[] vertices = GPUImageRenderer.CUBE;

        float scaleX = 1.0f;
        float scaleY = 1.0f;
        // Cover scale: the larger of the view-to-frame ratios, so the scaled frame reaches the
        // view size on both axes.
        float scale = Math.max(viewWidth / (float) frameWidth, viewHeight / (float) frameHeight);

        int newWidth = Math.round(frameWidth * scale);
        int newHeight = Math.round(frameHeight * scale);

        // Scaled frame size over view size, at least 1 on each axis; a 1000x1000 view and a
        // 500x1000 frame give scale 2, scaleX 1 and scaleY 2.
        scaleX = newWidth / (float) viewWidth;
        scaleY = newHeight / (float) viewHeight;
        // Even CUBE entries (x) are divided by scaleY and odd ones (y) by scaleX; in the example
        // above, x shrinks from ±1 to ±0.5 and y stays ±1.
        float[] mVertices = {
                GPUImageRenderer.CUBE[0] / scaleY,
                GPUImageRenderer.CUBE[1] / scaleX,
                GPUImageRenderer.CUBE[2] / scaleY,
                GPUImageRenderer.CUBE[3] / scaleX,
                GPUImageRenderer.CUBE[4] / scaleY,
                GPUImageRenderer.CUBE[5] / scaleX,
                GPUImageRenderer.CUBE[6] / scaleY,
                GPUImageRenderer.CUBE[7] / scaleX
        };

        final float scaleXCoord = -0.3333333f;
        // Each rotated and flipped texture coordinate goes through the inherited flipCoord with
        // the same fixed factor.
        float[] mTextureVertices = {
                flipCoord(textureVertices[0],scaleXCoord),
                flipCoord(textureVertices[1],scaleXCoord),
                flipCoord(textureVertices[2],scaleXCoord),
                flipCoord(textureVertices[3],scaleXCoord),
                flipCoord(textureVertices[4],scaleXCoord),
                flipCoord(textureVertices[5],scaleXCoord),
                flipCoord(textureVertices[6],scaleXCoord),
                flipCoord(textureVertices[7],scaleXCoord)

        };


        // Each buffer is cleared, filled, then rewound to 0 so the renderer reads the eight new
        // values from the start.
        vertexBuffer.clear();
        vertexBuffer.put(mVertices).position(0);

        textureBuffer.clear();
        textureBuffer.put(mTextureVertices).position(0);
    }
}
