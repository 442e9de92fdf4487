/*
 * Keeps one lazily created ToolManager that holds tool descriptors. Four paint and fill tools are
 * in a list with icon resources, and five more tools are held in separate fields with no icons.
 * findTool looks in the list first and then in those fields, and findToolByName maps string keys,
 * the same strings VisualConfig uses, onto the same objects. Every lookup goes through
 * getInstance, so all callers share one set of ToolItem objects.
 */
package com.torrorex.filter.edit.view.maskview;

import com.torrorex.filter.R;

import java.util.ArrayList;
import java.util.List;

public class ToolManager {

    public static final String CUT_SHAPE_KEY = "CUT_SHAPE";
    public static final String MASK_SHAPE_KEY = "MASK_SHAPE";
    public static final String CONFIG_QUIT_KEY = "CONFIG_QUIT";

    /**
     * iconRes and checkRes are resource ids, with -1 for the tools that have no icon; every tool
     * built here passes -1 for extra.
     */
    public static class ToolItem {
        public ToolType type;
        public int iconRes;
        public int checkRes;
        public int extra;

        public ToolItem(ToolType type, int iconRes, int checkRes, int extra) {
            this.type = type;
            this.iconRes = iconRes;
            this.checkRes = checkRes;
            this.extra = extra;
        }

    }

    /**
     * CONFIG has no ToolItem, so findTool(CONFIG) falls through to null.
     */
    public enum ToolType {
        PAINT_MASK, PAINT_SRC, FILL_MASK, FILL_SRC, FLOOD, FLOOD_C, RECT_S, CONFIG,CUT_SHAPE,MASK_SHAPE
    }

    private static ToolManager instance;

    /**
     * Creates the instance on first call and returns the same one afterwards.
     */
    public static ToolManager getInstance() {
        if (instance == null) {
            instance = new ToolManager();
        }
        return instance;
    }

    public static List<ToolItem> getItems() {
        return getInstance().items;
    }

    /**
     * Checks the four listed tools by identity of type, then the five icon-less fields; returns
     * null for CONFIG or a null type.
     */
    public static ToolItem findTool(ToolType type) {
        for (ToolItem item : getInstance().items) {
            if (type == item.type)
                return item;
        }
        if (ToolType.FLOOD == type) return getInstance().floodTool;
        if (ToolType.FLOOD_C == type) return getInstance().floodCleanTool;
        if (ToolType.RECT_S == type) return getInstance().rectSelectTool;
        if (ToolType.CUT_SHAPE == type) return getInstance().cutShapeTool;
        if (ToolType.MASK_SHAPE == type) return getInstance().maskShapeTool;

        return null;
    }

    /**
     * Accepted names do not always equal enum names: "FLOOD_CLEAN" maps to FLOOD_C and
     * "RECT_SELECT" to RECT_S. Any other string, such as "CONFIG" or "SHAPE_MASK", returns null.
     */
    public static ToolItem findToolByName(String name) {
        if ("PAINT_MASK".equals(name)) return findTool(ToolType.PAINT_MASK);
        if ("PAINT_SRC".equals(name)) return findTool(ToolType.PAINT_SRC);
        if ("FILL_SRC".equals(name)) return findTool(ToolType.FILL_SRC);
        if ("FILL_MASK".equals(name)) return findTool(ToolType.FILL_MASK);
        if ("FLOOD".equals(name)) return getInstance().floodTool;
        if ("FLOOD_CLEAN".equals(name)) return getInstance().floodCleanTool;
        if ("RECT_SELECT".equals(name)) return getInstance().rectSelectTool;
        if ("CUT_SHAPE".equals(name)) return getInstance().cutShapeTool;
        if (MASK_SHAPE_KEY.equals(name)) return getInstance().maskShapeTool;
        return null;
    }

    /**
     * The instance initializer below must stay after this declaration, since it reads items and a
     * forward reference would not compile. getItems returns the tools in the order they are added.
     */
    private List<ToolItem> items = new ArrayList<>();

    {
        items.add(new ToolItem(ToolType.PAINT_MASK, R.mipmap.demo_mosaic_icon_0, R.mipmap.demo_mosaic_check_0, -1));
        items.add(new ToolItem(ToolType.PAINT_SRC, R.mipmap.demo_mosaic_icon_5, R.mipmap.demo_mosaic_check_5, -1));
        items.add(new ToolItem(ToolType.FILL_SRC, R.mipmap.demo_mosaic_icon_2, R.mipmap.demo_mosaic_check_2, -1));
        items.add(new ToolItem(ToolType.FILL_MASK, R.mipmap.demo_mosaic_icon_1, R.mipmap.demo_mosaic_check_1, -1));
    }

    /**
     * Icon-less tools that findTool and findToolByName reach, but getItems does not return.
     */
    private ToolItem floodTool = new ToolItem(ToolType.FLOOD, -1, -1, -1);
    private ToolItem floodCleanTool = new ToolItem(ToolType.FLOOD_C, -1, -1, -1);
    private ToolItem rectSelectTool = new ToolItem(ToolType.RECT_S, -1, -1, -1);
    private ToolItem cutShapeTool = new ToolItem(ToolType.CUT_SHAPE, -1, -1, -1);
    private ToolItem maskShapeTool = new ToolItem(ToolType.MASK_SHAPE, -1, -1, -1);

}
