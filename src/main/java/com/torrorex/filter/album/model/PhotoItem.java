/*
 * Plain data for one MediaStore image row, filled by the loaders. Copying is a shallow field copy
 * made through Object.clone.
 */
package com.torrorex.filter.album.model;

/**
 * 图片
 */

public class PhotoItem implements Cloneable{
    public long id;            //唯一标识
    public String displayName; //图片名
    public String path;        //图片路径
    public long size;          //图片大小
    public long dateModified;  //修改时间（单位秒）
    public long dateAdded;     //插入数据库时间
    public long dateTaken;     //拍摄时间
    public int orientation;    //图片方向
    public String mimeType;    //图片格式

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Delegates to copy(), so clone() returns null instead of throwing if cloning fails.
        return this.copy();
    }

    /**
     * Copies every field one for one; the String fields share the same instances. Returns null if
     * Object.clone throws.
     */
    public PhotoItem copy(){
        PhotoItem target = null;
        try {
            target = (PhotoItem)super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return target;
    }
}
