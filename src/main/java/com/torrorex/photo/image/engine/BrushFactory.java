/*
 * Builds brush-painting engines and the stroke objects they consume. createEngine makes a
 * PaintEngineImpl for one PaintMode and runs init before handing it out. Each stroke class holds
 * its source bitmap through BaseStroke and, in writeParams, copies its settings into a caller's
 * int array from a given offset, as PaintEngine.StrokeSource requires. FlowStroke fills three
 * slots, and BlurStroke and ExposureStroke fill four each, with booleans written as 1 or 0.
 */
package com.torrorex.photo.image.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.torrorex.photo.image.impl.PaintEngineImpl;

public class BrushFactory {

    /**
     * 创建笔刷处理功能
     *
     * @param sourceMode 笔刷功能类型
     */
    public static PaintEngine createEngine(Context context, PaintEngine.PaintMode sourceMode) {
        // The engine gets its mode at construction and the context through init, so callers
        // receive an engine that has already been through init.
        PaintEngine engine = new PaintEngineImpl(sourceMode);
        engine.init(context);
        return engine;
    }

    /**
     * Writes size, mode and flow in that order, so the array needs three free slots from pos; with
     * pos 5 they land in value[5], value[6] and value[7].
     */
    public static class FlowStroke extends BaseStroke {
        int size;
        int mode;
        int flow;

        public FlowStroke(Bitmap img, int size, int mode, int flow) {
            super(img);
            this.size = size;
            this.mode = mode;
            this.flow = flow;
        }

        @Override
        public void writeParams(int[] value, int pos) {
            Log.e("toolwiz", "brush_paint to int size:" + this.size + "_ mode:" + this.mode + "_flow:" + this.flow);
            // pos is a local copy, so the increments do not move the caller's offset; a caller
            // packing several strokes must add three itself.
            value[pos++] = this.size;
            value[pos++] = this.mode;
            value[pos++] = this.flow;
        }

    }

    /**
     * Writes size, mode, strength and blur, so four slots from pos are needed.
     */
    public static class BlurStroke extends BaseStroke {
        int size;
        int mode;
        int strength;
        boolean blur;

        public BlurStroke(Bitmap img, int size, int mode, int strength, boolean blur) {
            super(img);
            this.size = size;
            this.mode = mode;
            this.strength = strength;
            this.blur = blur;
        }

        @Override
        public void writeParams(int[] value, int pos) {
            value[pos++] = this.size;
            value[pos++] = this.mode;
            value[pos++] = this.strength;
            // The int array cannot hold a boolean, so true is written as 1 and false as 0.
            value[pos++] = this.blur ? 1 : 0;
            Log.e("toolwiz", "brush_paint to int size:" + this.size + "_ mode:" + this.mode + "_strength:" + this.strength + "_blur:" + this.blur);
        }
    }

    /**
     * Writes size, range, exposure and tool in that order, four slots from pos, with tool as 1 or
     * 0.
     */
    public static class ExposureStroke extends BaseStroke {

        int size;
        int range;
        int exposure;
        boolean tool;

        public ExposureStroke(Bitmap img, int size, int range, int exposure, boolean tool) {
            super(img);
            this.size = size;
            this.range = range;
            this.exposure = exposure;
            this.tool = tool;
        }

        @Override
        public void writeParams(int[] value, int pos) {
            Log.e("toolwiz", "brush_paint to int size:" + this.size + "_ range:" + this.range + "_exposure:" + this.exposure + "_tool:" + this.tool);
            value[pos++] = this.size;
            value[pos++] = this.range;
            value[pos++] = this.exposure;
            value[pos++] = this.tool ? 1 : 0;
        }

    }

    /**
     * Stores the bitmap given at construction and returns it unchanged from getBitmap; being
     * private, it can only be extended from inside this factory.
     */
    private static abstract class BaseStroke implements PaintEngine.StrokeSource {
        private Bitmap bitmap;

        public BaseStroke(Bitmap bmp) {
            bitmap = bmp;
        }

        @Override
        public Bitmap getBitmap() {
            return bitmap;
        }
    }
}
