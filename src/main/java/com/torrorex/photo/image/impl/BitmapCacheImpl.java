package com.torrorex.photo.image.impl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.torrorex.photo.image.engine.BitmapCache;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * BitmapCache on disk: each key is the file cacheDir/key.cache holding the width, the height and
 * the ARGB_8888 pixels.
 */
public class BitmapCacheImpl implements BitmapCache {
    private File dir;

    @Override
    public synchronized void init(Context context) {
        dir = context.getApplicationContext().getCacheDir();
        dir.mkdirs();
    }

    private File fileOf(String key) {
        return new File(dir, key.replaceAll("[^A-Za-z0-9_.-]", "_") + ".cache");
    }

    @Override
    public synchronized boolean saveBitmap(Bitmap bitmap, String key) {
        if (bitmap == null || bitmap.isRecycled() || key == null) {
            return false;
        }
        Bitmap argb = bitmap.getConfig() == Bitmap.Config.ARGB_8888 ? bitmap : bitmap.copy(Bitmap.Config.ARGB_8888, false);
        if (argb == null) {
            return false;
        }
        File file = fileOf(key);
        File tmp = new File(file.getPath() + ".tmp");
        try {
            ByteBuffer buffer = ByteBuffer.allocate(argb.getRowBytes() * argb.getHeight());
            argb.copyPixelsToBuffer(buffer);
            DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(tmp)));
            try {
                out.writeInt(argb.getWidth());
                out.writeInt(argb.getHeight());
                out.write(buffer.array(), 0, buffer.position());
            } finally {
                out.close();
            }
            return (!file.exists() || file.delete()) && tmp.renameTo(file);
        } catch (IOException | OutOfMemoryError e) {
            e.printStackTrace();
            tmp.delete();
            return false;
        } finally {
            if (argb != bitmap) {
                argb.recycle();
            }
        }
    }

    @Override
    public boolean saveBitmap(Bitmap bitmap, int key) {
        return saveBitmap(bitmap, String.valueOf(key));
    }

    @Override
    public synchronized Bitmap loadBitmap(String key) {
        if (key == null) {
            return null;
        }
        File file = fileOf(key);
        if (!file.isFile()) {
            return null;
        }
        try {
            DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
            try {
                int width = in.readInt();
                int height = in.readInt();
                if (width <= 0 || height <= 0) {
                    return null;
                }
                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                byte[] pixels = new byte[bitmap.getRowBytes() * height];
                in.readFully(pixels);
                bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(pixels));
                return bitmap;
            } finally {
                in.close();
            }
        } catch (IOException | OutOfMemoryError | IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public boolean readBitmap(Bitmap out, String key) {
        if (out == null || out.isRecycled() || !out.isMutable()) {
            return false;
        }
        Bitmap stored = loadBitmap(key);
        if (stored == null) {
            return false;
        }
        if (stored.getWidth() == out.getWidth() && stored.getHeight() == out.getHeight()
                && out.getConfig() == Bitmap.Config.ARGB_8888) {
            ByteBuffer buffer = ByteBuffer.allocate(stored.getRowBytes() * stored.getHeight());
            stored.copyPixelsToBuffer(buffer);
            buffer.rewind();
            out.copyPixelsFromBuffer(buffer);
        } else {
            out.eraseColor(0);
            new Canvas(out).drawBitmap(stored, null, new Rect(0, 0, out.getWidth(), out.getHeight()),
                    new Paint(Paint.FILTER_BITMAP_FLAG));
        }
        stored.recycle();
        return true;
    }

    @Override
    public boolean readBitmap(Bitmap out, int key) {
        return readBitmap(out, String.valueOf(key));
    }

    @Override
    public synchronized boolean readSize(int[] size, String key) {
        size[0] = size[1] = size[2] = size[3] = 0;
        File file = key == null ? null : fileOf(key);
        if (file == null || !file.isFile()) {
            return false;
        }
        try {
            DataInputStream in = new DataInputStream(new FileInputStream(file));
            try {
                size[0] = in.readInt();
                size[1] = in.readInt();
                size[2] = size[0] * 4;
                size[3] = 1;
                return true;
            } finally {
                in.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean readSize(int[] size, int key) {
        return readSize(size, String.valueOf(key));
    }

    @Override
    public synchronized boolean remove(String key) {
        return key != null && fileOf(key).delete();
    }

    @Override
    public String getCachePath() {
        return dir.getAbsolutePath();
    }

    @Override
    public String resolveKey(String key) {
        return fileOf(key).getAbsolutePath();
    }
}
