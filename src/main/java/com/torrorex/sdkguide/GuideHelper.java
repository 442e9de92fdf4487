package com.torrorex.sdkguide;

import android.graphics.Bitmap;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Label files and input buffers of the classifiers. A label file holds one label per line, line i
 * naming class i.
 */
public class GuideHelper {
    private static final Map<String, List<String>> labels = new HashMap<>();

    /**
     * Reads the label file path and keeps it under name. Returns the number of labels, or -1 when
     * the file can't be read. flags is not used by plain-text label files.
     */
    public static synchronized int pushLabelEx(String name, String path, long flags) {
        List<String> lines = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            String line;
            while ((line = reader.readLine()) != null) {
                lines.add(line.trim());
            }
        } catch (IOException e) {
            labels.remove(name);
            return -1;
        }
        labels.put(name, lines);
        return lines.size();
    }

    /**
     * The labels of classes indexes in file name, one per line. With scale > 0 a class reads line
     * index * scale + offset, else index + offset. Empty when the file is unknown or a line is
     * missing.
     */
    public static synchronized String readLabelEx(int[] indexes, String name, int scale, int offset) {
        List<String> lines = labels.get(name);
        if (lines == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < indexes.length; i++) {
            int line = (scale > 0 ? indexes[i] * scale : indexes[i]) + offset;
            if (line < 0 || line >= lines.size()) {
                return "";
            }
            if (i > 0) {
                sb.append('\n');
            }
            sb.append(lines.get(line));
        }
        return sb.toString();
    }

    /**
     * Writes the red, green and blue of the bitmap's pixels, 0-1, into pixels (3 values a pixel),
     * taking every sampleRate-th pixel of each row and column; side is the side length read (0:
     * the bitmap width).
     */
    public static void remapBitmap(Bitmap bitmap, float[] pixels, int side, int sampleRate) {
        int step = Math.max(1, sampleRate);
        int size = side > 0 ? side : bitmap.getWidth();
        int w = bitmap.getWidth();
        int[] row = new int[w];
        int k = 0;
        for (int y = 0; y < Math.min(size, bitmap.getHeight()) && k + 2 < pixels.length; y += step) {
            bitmap.getPixels(row, 0, w, 0, y, w, 1);
            for (int x = 0; x < Math.min(size, w) && k + 2 < pixels.length; x += step) {
                int p = row[x];
                pixels[k++] = ((p >> 16) & 0xff) / 255f;
                pixels[k++] = ((p >> 8) & 0xff) / 255f;
                pixels[k++] = (p & 0xff) / 255f;
            }
        }
    }
}
