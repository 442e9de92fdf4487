package com.torrorex.photo.image.engine;

import android.graphics.Bitmap;

import com.torrorex.photo.image.EditConstants;

/**
 * This is the common base of every processor interface in this package, and OperationFactory hands
 * out its effects through this type. The region is given as a top-left corner plus width and
 * height, not as two corners.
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
     * 设置处理区域
     *
     * @param x     处理区域左上角x位置
     * @param y     处理区域左上角y位置
     * @param width 处理区域宽
     * @param heigh 处理区域高
     */
    public void setRegion(int x, int y, int width, int heigh);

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
