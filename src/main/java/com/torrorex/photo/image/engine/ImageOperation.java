package com.torrorex.photo.image.engine;

import android.graphics.Bitmap;

import com.torrorex.photo.image.EditConstants;

/**
 * This is the common base of every processor interface in this package, and OperationFactory hands
 * out its effects through this type.
 */
public interface ImageOperation {

    /**
     * 获取当前处理的ImageOperation对应的Bitmap
     *
     * @return ImageOperation对应的Bitmap
     */
    public Bitmap getBitmap();

    /**
     * 设置缓存文件
     *
     * @param key  缓存文件的类型
     * @param path 缓存文件路径
     */
    public void setCache(EditConstants.CacheKey key, String path);

    /**
     * 加载文件素材
     *
     * @param path 素材路径
     */
    public void loadFile(String path);

    /**
     * 设置当前处理的文件
     *
     * @param path 文件路径
     */
    public void setPath(String path);

    /**
     * 设置是否可用
     */
    public void setEnabled(boolean isEnabled);

    /**
     * 设置处理回调方法
     *
     * @param callback 回调对象
     */
    public void setCallback(EditCallback callback);

    /**
     * 设置参数
     *
     * @param params 处理参数
     */
    public void setParams(EditConstants.ImageParams params);

    /**
     * 设置处理尺寸: the size the parameters were given for (the preview) and the size the cached
     * image is processed at. Position parameters are rescaled from the first to the second.
     *
     * @param x     参数所对应的图宽
     * @param y     参数所对应的图高
     * @param width 处理图宽
     * @param heigh 处理图高
     */
    public void setRegion(int x, int y, int width, int heigh);

    /**
     * 设置缓存中蒙版(额外图片)的名字
     *
     * @param key 缓存名
     */
    public void setMaskKey(String key);

    /**
     * Starts a new recording of this operation for the full-size replay, dropping an earlier one.
     */
    public void prepare();

    /**
     * With true, the next run of this operation is kept (ImageWarmer) for the full-size replay.
     */
    public void setPrepared(boolean prepared);

    /**
     * 进行相应的处理
     *
     * @param mode 处理标记
     */
    public void setMode(int mode);

    /**
     * 释放资源
     */
    public void clear();

}
