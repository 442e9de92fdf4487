package com.torrorex.xcamera.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.torrorex.photo.image.effect.filter.EffectApplier;
import com.torrorex.xcamera.core.CameraManager;
import com.torrorex.xcamera.core.PreviewSize;
import com.torrorex.xcamera.filter.FilterType;
import com.torrorex.xcamera.gl.filter.BaseFilter;
import com.torrorex.xcamera.util.ImageSaver;

import java.io.File;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Collections;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import jp.co.cyberagent.android.gpuimage.GPUImageRenderer;
import jp.co.cyberagent.android.gpuimage.util.Rotation;
import jp.co.cyberagent.android.gpuimage.util.TextureRotationUtil;

/**
 * Live camera preview with a filter. The camera (CameraManager) draws into a SurfaceTexture; each
 * frame is copied by ExternalTextureRenderer into an offscreen texture in sensor orientation,
 * which the current filter then draws onto the view through vertexBuffer and textureBuffer
 * (turned, mirrored for the front camera and cropped to fill the view by updateBuffers). A capture
 * is turned the same way and filtered by processBitmap.
 */
public class CameraFilterPreview extends GLSurfaceView implements GLSurfaceView.Renderer,
        SurfaceTexture.OnFrameAvailableListener {

    /** Size of the GL surface. */
    protected int viewWidth, viewHeight;
    /** Size of the camera frame as shown: a sensor turned 90 or 270 degrees swaps its sides. */
    protected int frameWidth, frameHeight;
    protected FloatBuffer vertexBuffer;
    protected FloatBuffer textureBuffer;

    private int previewWidth, previewHeight;
    private int sensorOrientation;
    private boolean frontFacing;
    private int deviceOrientation;

    private volatile FilterType filterType = FilterType.NONE;
    private volatile boolean filterChanged = true;
    private BaseFilter filter;

    private volatile SurfaceTexture surfaceTexture;
    private ExternalTextureRenderer cameraRenderer;
    private final float[] textureMatrix = new float[16];
    private int[] frameBuffer;
    private int[] frameTexture;
    private int frameBufferWidth, frameBufferHeight;

    public CameraFilterPreview(Context context) {
        this(context, null);
    }

    public CameraFilterPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        vertexBuffer = ByteBuffer.allocateDirect(8 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        textureBuffer = ByteBuffer.allocateDirect(8 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        setEGLContextClientVersion(2);
        setRenderer(this);
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    /** Opens the camera (if none is open) and takes its frame size. */
    public boolean openCamera() {
        boolean opened = CameraManager.openCamera();
        readFrameSize();
        return opened;
    }

    /**
     * Starts the camera preview on this view's texture; before the GL surface exists,
     * onSurfaceCreated starts it instead.
     *
     * @param resume also resume the GL rendering thread (after stopCamera)
     */
    public void startPreview(boolean resume) {
        if (resume) {
            onResume();
        }
        readFrameSize();
        if (surfaceTexture != null) {
            CameraManager.startPreview(surfaceTexture);
        }
    }

    public void startCamera(boolean resume) {
        openCamera();
        startPreview(resume);
    }

    public void releaseCamera() {
        CameraManager.releaseCamera();
    }

    public void stopCamera() {
        releaseCamera();
        onPause();
        // The GL context is gone after the pause; onSurfaceCreated makes a new texture on resume.
        SurfaceTexture texture = surfaceTexture;
        if (texture != null) {
            surfaceTexture = null;
            texture.release();
        }
    }

    /** Takes the size, turn and facing of the camera now open, e.g. after a switch. */
    public void resetCamera() {
        readFrameSize();
        requestRender();
    }

    /** Follows MagicEngine.setMode: the frame is laid out again and redrawn. */
    public void onModeChanged() {
        resetCamera();
    }

    public void setFilter(FilterType type) {
        filterType = type;
        filterChanged = true;
        requestRender();
    }

    /** Device orientation in degrees (0, 90, 180, 270), used to turn the next capture upright. */
    public void setDeviceOrientation(int orientation) {
        deviceOrientation = orientation;
    }

    /** A tap focuses the camera there. */
    public boolean handleTouch(MotionEvent event) {
        Camera camera = CameraManager.getCamera();
        if (camera == null || event.getActionMasked() != MotionEvent.ACTION_UP) return false;
        Camera.Parameters params = camera.getParameters();
        if (!params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO)) return false;
        if (params.getMaxNumFocusAreas() > 0) {
            params.setFocusAreas(Collections.singletonList(new Camera.Area(
                    CameraPreview.calculateTapArea(event.getX(), event.getY(), 1f, getWidth(), getHeight()), 800)));
        }
        params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        camera.cancelAutoFocus();
        camera.setParameters(params);
        camera.autoFocus(null);
        return true;
    }

    /**
     * Takes a picture and saves it, turned upright and filtered, to the file; the callback gets
     * the path from the saving thread.
     */
    public void saveImage(final File file, final ImageSaver.SaveCallback callback) {
        CameraManager.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(final byte[] data, Camera camera) {
                // Taking a picture stops the preview.
                CameraManager.resumePreview();
                final int degrees = frontFacing ? (sensorOrientation - deviceOrientation + 360) % 360
                        : (sensorOrientation + deviceOrientation) % 360;
                final boolean mirror = frontFacing;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        ImageSaver.save(processBitmap(decodePicture(data, degrees, mirror), true), file, callback);
                    }
                }).start();
            }
        });
    }

    /**
     * Applies the current filter to the bitmap.
     *
     * @param release recycle data when a new bitmap is returned
     * @return a mutable bitmap, or null for a null or recycled input
     */
    public Bitmap processBitmap(Bitmap data, boolean release) {
        if (data == null || data.isRecycled()) return null;
        if (filterType == FilterType.NONE) return data;
        Bitmap result = EffectApplier.apply(getContext(), BaseFilter.create(getContext(), filterType), data);
        if (release && result != data) {
            data.recycle();
        }
        return result;
    }

    /**
     * Writes, for each picture in inDir and each type, the picture with that filter to
     * outDir/&lt;type&gt;_&lt;name&gt; (JPEG), e.g. for the filter list's thumbnails.
     */
    public void generateFilterIcons(FilterType[] types, String inDir, String outDir) {
        File[] pictures = new File(inDir).listFiles();
        if (pictures == null || !(new File(outDir).isDirectory() || new File(outDir).mkdirs())) return;
        for (File picture : pictures) {
            for (FilterType type : types) {
                Bitmap source = BitmapFactory.decodeFile(picture.getAbsolutePath());
                if (source == null) break;
                Bitmap icon = type == FilterType.NONE ? source
                        : EffectApplier.apply(getContext(), BaseFilter.create(getContext(), type), source);
                if (icon != source) source.recycle();
                ImageSaver.save(icon, new File(outDir, type.name().toLowerCase() + "_" + picture.getName()), null);
            }
        }
    }

    private static Bitmap decodePicture(byte[] data, int degrees, boolean mirror) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inMutable = true;
        Bitmap bitmap = data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length, options);
        if (bitmap == null || (degrees == 0 && !mirror)) return bitmap;
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        if (mirror) matrix.postScale(-1, 1);
        Bitmap turned = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (turned != bitmap) bitmap.recycle();
        return turned;
    }

    private void readFrameSize() {
        PreviewSize size = CameraManager.getCameraConfig();
        if (size.previewWidth == 0) return;
        previewWidth = size.previewWidth;
        previewHeight = size.previewHeight;
        sensorOrientation = size.orientation;
        frontFacing = size.frontFacing;
        boolean turned = sensorOrientation == 90 || sensorOrientation == 270;
        frameWidth = turned ? previewHeight : previewWidth;
        frameHeight = turned ? previewWidth : previewHeight;
        queueEvent(new Runnable() {
            @Override
            public void run() {
                layoutFrame();
            }
        });
    }

    private void layoutFrame() {
        if (viewWidth > 0 && viewHeight > 0 && frameWidth > 0 && frameHeight > 0) {
            // The front camera is shown as a mirror: across the view, which after a quarter turn
            // is the texture's t axis.
            boolean turned = sensorOrientation == 90 || sensorOrientation == 270;
            updateBuffers(sensorOrientation, frontFacing && !turned, frontFacing && turned);
        }
    }

    /**
     * Fills vertexBuffer and textureBuffer: the whole view, showing the frame turned by rotation
     * degrees and flipped as asked, cropped at the middle to the view's aspect.
     */
    protected void updateBuffers(int rotation, boolean flipHorizontal, boolean flipVertical) {
        float[] textureVertices = TextureRotationUtil.getRotation(Rotation.fromInt(rotation), flipHorizontal, flipVertical);
        float scale = Math.max(viewWidth / (float) frameWidth, viewHeight / (float) frameHeight);
        // Share of the frame cut away at each side.
        float cropX = (1 - viewWidth / (frameWidth * scale)) / 2;
        float cropY = (1 - viewHeight / (frameHeight * scale)) / 2;
        // After a quarter turn the texture's s axis runs along the view's height.
        boolean turned = rotation == 90 || rotation == 270;
        float[] cropped = new float[8];
        for (int i = 0; i < 8; i += 2) {
            cropped[i] = flipCoord(textureVertices[i], turned ? cropY : cropX);
            cropped[i + 1] = flipCoord(textureVertices[i + 1], turned ? cropX : cropY);
        }
        ((Buffer) vertexBuffer).clear();
        vertexBuffer.put(GPUImageRenderer.CUBE);
        ((Buffer) vertexBuffer).position(0);
        ((Buffer) textureBuffer).clear();
        textureBuffer.put(cropped);
        ((Buffer) textureBuffer).position(0);
    }

    /** Moves a texture coordinate of 0 or 1 inwards by distance (outwards when negative). */
    protected float flipCoord(float coordinate, float distance) {
        return coordinate == 0.0f ? distance : 1 - distance;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        int[] texture = new int[1];
        GLES20.glGenTextures(1, texture, 0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, texture[0]);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        cameraRenderer = new ExternalTextureRenderer(texture[0]);
        if (surfaceTexture != null) {
            surfaceTexture.release();
        }
        SurfaceTexture newTexture = new SurfaceTexture(texture[0]);
        newTexture.setOnFrameAvailableListener(this);
        surfaceTexture = newTexture;
        // A new GL context holds none of the old programs and buffers.
        filterChanged = true;
        frameBuffer = null;
        if (CameraManager.getCamera() != null) {
            CameraManager.startPreview(newTexture);
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        viewWidth = width;
        viewHeight = height;
        GLES20.glViewport(0, 0, width, height);
        layoutFrame();
        if (filter != null) {
            filter.onOutputSizeChanged(width, height);
        }
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        SurfaceTexture texture = surfaceTexture;
        if (texture == null || previewWidth == 0) return;
        texture.updateTexImage();
        texture.getTransformMatrix(textureMatrix);
        if (filterChanged) {
            filterChanged = false;
            if (filter != null) filter.destroy();
            filter = BaseFilter.create(getContext(), filterType);
            filter.ifNeedInit();
            filter.onOutputSizeChanged(viewWidth, viewHeight);
        }
        if (frameBuffer == null || frameBufferWidth != previewWidth || frameBufferHeight != previewHeight) {
            createFrameBuffer(previewWidth, previewHeight);
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer[0]);
        GLES20.glViewport(0, 0, previewWidth, previewHeight);
        cameraRenderer.draw(textureMatrix);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glViewport(0, 0, viewWidth, viewHeight);
        filter.renderFrame(frameTexture[0], vertexBuffer, textureBuffer);
    }

    private void createFrameBuffer(int width, int height) {
        if (frameBuffer != null) {
            GLES20.glDeleteFramebuffers(1, frameBuffer, 0);
            GLES20.glDeleteTextures(1, frameTexture, 0);
        }
        frameBuffer = new int[1];
        frameTexture = new int[1];
        GLES20.glGenFramebuffers(1, frameBuffer, 0);
        GLES20.glGenTextures(1, frameTexture, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, frameTexture[0]);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer[0]);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, frameTexture[0], 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        frameBufferWidth = width;
        frameBufferHeight = height;
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        requestRender();
    }
}
