/*
 * Builds a fixed catalog of 40 mask shapes when constructed, each pairing a PNG icon from the
 * asset folder with an SVG outline file. Each icon is decoded into a Drawable right away for
 * display, while the SVG is parsed only when loadSvg is called. MaskShape is an inner class, so
 * every shape reads the library's context and AssetManager, and those must be set before
 * loadShapes runs. Lookup by id scans the list, and each shape keeps its own selected flag.
 */
package com.torrorex.filter.edit.view.maskview;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.larvalabs.svgandroid.SVG;
import com.larvalabs.svgandroid.SVGParser;

import java.io.InputStream;
import java.util.ArrayList;

public class MaskShapeLibrary {

    /**
     * Ids are this prefix joined to the shape's index, so ID_PREFIX + 3 gives "MASK_SHAPE_ID3",
     * and findShape matches the whole string.
     */
    public static final String ID_PREFIX = "MASK_SHAPE_ID";

    /**
     * Filled once in the constructor; getShapes hands back this same list object, so callers and
     * adapters share it.
     */
    private ArrayList<MaskShape> shapes;

    private Context context;
    /**
     * Must be assigned before loadShapes, because each MaskShape constructor decodes its icon
     * through this field and would get a NullPointerException otherwise.
     */
    private AssetManager assets;

    public MaskShapeLibrary(Context context) {
        this.context = context;
        assets = context.getAssets();
        loadShapes();
    }

    public ArrayList<MaskShape> getShapes() {
        return shapes;
    }


    /**
     * Linear scan that returns the first shape whose id equals the argument, or null when none
     * does, including for a null id.
     */
    public MaskShape findShape(String id) {
        for (MaskShape shape : shapes) {
            if (shape.id.equals(id))
                return shape;
        }
        return null;
    }

    /**
     * Non-static inner class so decodeBitmap and loadSvg can reach the outer context and assets.
     */
    public class MaskShape {
        String id;
        String pngFile;
        String svgFile;
        Drawable drawable;
        /**
         * Starts false; setSelected changes only this shape and does not clear the flag on the
         * others.
         */
        boolean selected = false;

        public MaskShape(String id, String pngFile, String svgFile) {
            this.pngFile = pngFile;
            this.id = id;
            // Wraps whatever decodeBitmap returns, which is null when the asset is missing or
            // cannot be decoded, so the shape is still created in that case.
            this.drawable = new BitmapDrawable(context.getResources(), decodeBitmap(pngFile));
            this.svgFile = svgFile;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        public Drawable getDrawable() {
            return drawable;
        }

        public String getId() {
            return id;
        }

        public String getPngFile() {
            return pngFile;
        }

        public String getSvgFile() {
            return svgFile;
        }

        /**
         * Opens ASSET_DIR plus the name, for example "mask_shape/shape_icon_u_00.png". It catches
         * both Exception and Error, so an OutOfMemoryError during decode also yields null instead
         * of propagating. The try-with-resources closes the stream either way.
         */
        private Bitmap decodeBitmap(String fileName) {
            Bitmap bitmap = null;
            try {
                try (InputStream inputStream = assets.open(ASSET_DIR + fileName)) {
                    bitmap = BitmapFactory.decodeStream(inputStream);
                }
            } catch (Exception ignore) {
            } catch (Error ignore) {
            }
            return bitmap;
        }

        /**
         * Re-opens and re-parses the SVG on every call with no caching, and returns null if
         * opening or parsing throws an Exception.
         */
        public SVG loadSvg() {
            SVG svg = null;
            try {
                try (InputStream inputStream = assets.open(ASSET_DIR + svgFile)) {
                    svg = SVGParser.getSVGFromInputStream(inputStream);
                }
            } catch (Exception ignore) {
            }
            return svg;
        }

        /**
         * Same as loadSvg() but hands the requested width and height to the parser's scaled
         * variant; failures also return null.
         */
        public SVG loadSvg(int width,int height) {
            SVG svg = null;
            try {
                try (InputStream inputStream = assets.open(ASSET_DIR + svgFile)) {
                    svg = SVGParser.getScaledSVGFromInputStream(inputStream,width,height);
                }
            } catch (Exception ignore) {
            }
            return svg;
        }
    }

    /**
     * Trailing slash is required because file names are appended to it directly.
     */
    private static final String ASSET_DIR = "mask_shape/";

    /**
     * Adds indices 0 through 39 in order, and each index appears in the id, the PNG name and the
     * SVG name. Every PNG is decoded here, so construction cost grows with each shape added.
     */
    private void loadShapes() {
        shapes = new ArrayList<>();
        shapes.add(new MaskShape(ID_PREFIX + 0, "shape_icon_u_00.png", "clipart_00.svg"));
        shapes.add(new MaskShape(ID_PREFIX + 1, "shape_icon_u_01.png", "clipart_01.svg"));
        shapes.add(new MaskShape(ID_PREFIX + 2, "shape_icon_u_02.png", "clipart_02.svg"));
        shapes.add(new MaskShape(ID_PREFIX + 3, "shape_icon_u_03.png", "clipart_03.svg"));
        shapes.add(new MaskShape(ID_PREFIX + 4, "shape_icon_u_04.png", "clipart_04.svg"));
        shapes.add(new MaskShape(ID_PREFIX + 5, "shape_icon_u_05.png", "clipart_05.svg"));
        shapes.add(new MaskShape(ID_PREFIX + 6, "shape_icon_u_06.png", "clipart_06.svg"));
        shapes.add(new MaskShape(ID_PREFIX + 7, "shape_icon_u_07.png", "clipart_07.svg"));
        shapes.add(new MaskShape(ID_PREFIX + 8, "shape_icon_u_08.png", "clipart_08.svg"));
        shapes.add(new MaskShape(ID_PREFIX + 9, "shape_icon_u_09.png", "clipart_09.svg"));
        shapes.add(new MaskShape(ID_PREFIX + 10, "shape_icon_u_10.png", "clipart_10.svg"));

        shapes.add(new MaskShape(ID_PREFIX + 11, "shape_icon_u_11.png", "clipart_11.svg"));
        shapes.add(new MaskShape(ID_PREFIX + 12, "shape_icon_u_12.png", "clipart_12.svg"));
        shapes.add(new MaskShape(ID_PREFIX + 13, "shape_icon_u_13.png", "clipart_13.svg"));
        shapes.add(new MaskShape(ID_PREFIX + 14, "shape_icon_u_14.png", "clipart_14.svg"));
        shapes.add(new MaskShape(ID_PREFIX + 15, "shape_icon_u_15.png", "clipart_15.svg"));
        shapes.add(new MaskShape(ID_PREFIX + 16, "shape_icon_u_16.png", "clipart_16.svg"));
        shapes.add(new MaskShape(ID_PREFIX + 17, "shape_icon_u_17.png", "clipart_17.svg"));
        shapes.add(new MaskShape(ID_PREFIX + 18, "shape_icon_u_18.png", "clipart_18.svg"));
        shapes.add(new MaskShape(ID_PREFIX + 19, "shape_icon_u_19.png", "clipart_19.svg"));
        shapes.add(new MaskShape(ID_PREFIX + 20, "shape_icon_u_20.png", "clipart_20.svg"));

        shapes.add(new MaskShape(ID_PREFIX + 21, "shape_icon_u_21.png", "clipart_21.svg"));
        shapes.add(new MaskShape(ID_PREFIX + 22, "shape_icon_u_22.png", "clipart_22.svg"));
        shapes.add(new MaskShape(ID_PREFIX + 23, "shape_icon_u_23.png", "clipart_23.svg"));
        shapes.add(new MaskShape(ID_PREFIX + 24, "shape_icon_u_24.png", "clipart_24.svg"));
        shapes.add(new MaskShape(ID_PREFIX + 25, "shape_icon_u_25.png", "clipart_25.svg"));
        shapes.add(new MaskShape(ID_PREFIX + 26, "shape_icon_u_26.png", "clipart_26.svg"));
        shapes.add(new MaskShape(ID_PREFIX + 27, "shape_icon_u_27.png", "clipart_27.svg"));
        shapes.add(new MaskShape(ID_PREFIX + 28, "shape_icon_u_28.png", "clipart_28.svg"));
        shapes.add(new MaskShape(ID_PREFIX + 29, "shape_icon_u_29.png", "clipart_29.svg"));
        shapes.add(new MaskShape(ID_PREFIX + 30, "shape_icon_u_30.png", "clipart_30.svg"));

        shapes.add(new MaskShape(ID_PREFIX + 31, "shape_icon_u_31.png", "clipart_31.svg"));
        shapes.add(new MaskShape(ID_PREFIX + 32, "shape_icon_u_32.png", "clipart_32.svg"));
        shapes.add(new MaskShape(ID_PREFIX + 33, "shape_icon_u_33.png", "clipart_33.svg"));
        shapes.add(new MaskShape(ID_PREFIX + 34, "shape_icon_u_34.png", "clipart_34.svg"));
        shapes.add(new MaskShape(ID_PREFIX + 35, "shape_icon_u_35.png", "clipart_35.svg"));
        shapes.add(new MaskShape(ID_PREFIX + 36, "shape_icon_u_36.png", "clipart_36.svg"));
        shapes.add(new MaskShape(ID_PREFIX + 37, "shape_icon_u_37.png", "clipart_37.svg"));
        shapes.add(new MaskShape(ID_PREFIX + 38, "shape_icon_u_38.png", "clipart_38.svg"));
        shapes.add(new MaskShape(ID_PREFIX + 39, "shape_icon_u_39.png", "clipart_39.svg"));
    }
}
