/*
 * Builds, once, the catalogue of editing tools. Each tool is a LayerShape that pairs an integer id
 * with a mipmap image, a string label and an Activity class. The private constructor fills three
 * LayerGroups (adjust, photo, art) in a fixed order and keeps them in one list, which getGroups
 * hands out. getQuickFunctions and getFilterFunctions are flat lists built anew on every call
 * rather than read from those groups. The int constants are the ids, and the hundreds digit of
 * each one follows the group or list it is used in: FUNC_LENS_BLUR, 301, sits in GROUP_PHOTO, 3.
 */
package com.torrorex.filter.edit.core;

import com.torrorex.filter.R;
import com.torrorex.filter.edit.function.artabstract.AbstractActivity;
import com.torrorex.filter.edit.function.blackwhite.BlackWhiteActivity;
import com.torrorex.filter.edit.function.blur.BlurActivity;
import com.torrorex.filter.edit.function.brightness.BrightnessActivity;
import com.torrorex.filter.edit.function.colorbalance.ColorBalanceActivity;
import com.torrorex.filter.edit.function.colorlevel.ColorLevelActivity;
import com.torrorex.filter.edit.function.colorpencil.ColorPencilActivity;
import com.torrorex.filter.edit.function.colortemperature.ColorTemperatureActivity;
import com.torrorex.filter.edit.function.crayon.CrayonActivity;
import com.torrorex.filter.edit.function.crystallize.CrystallizeActivity;
import com.torrorex.filter.edit.function.curve.CurveActivity;
import com.torrorex.filter.edit.function.daylighting.DaylightingActivity;
import com.torrorex.filter.edit.function.exposure.ExposureActivity;
import com.torrorex.filter.edit.function.filter.FilterActivity;
import com.torrorex.filter.edit.function.hsl.HSLActivity;
import com.torrorex.filter.edit.function.inverse.InverseActivity;
import com.torrorex.filter.edit.function.lensblur.LensBlurActivity;
import com.torrorex.filter.edit.function.linedrawing.LineDrawingActivity;
import com.torrorex.filter.edit.function.quicksketch.QuickSketchActivity;
import com.torrorex.filter.edit.function.shadowlight.ShadowLightActivity;
import com.torrorex.filter.edit.function.sticker.StickerActivity;
import com.torrorex.filter.edit.function.threshold.ThresholdActivity;
import com.torrorex.filter.edit.function.vibrance.VibranceActivity;
import com.torrorex.filter.edit.function.whitebalance.WhiteBalanceActivity;
import com.torrorex.filter.edit.model.LayerGroup;
import com.torrorex.filter.edit.model.LayerShape;

import java.util.ArrayList;
import java.util.List;

public class EditFunctionRegistry {
    public static final int GROUP_MAIN = 1;
    /**
     * 调色分组
     */
    public static final int GROUP_ADJUST = 2;
    /**
     * 相机相关分组
     */
    public static final int GROUP_PHOTO = 3;
    /**
     * 艺术分组
     */
    public static final int GROUP_ART = 4;

    /**
     * 滤镜
     */
    public static final int FILTER_FAST = 100;
    /**
     * In getFilterFunctions every filter id is paired with FilterActivity, so the id, not the
     * class, is what tells one filter from another.
     */
    public static final int FILTER_PEOPLE = 101;
    public static final int FILTER_STILL = 102;
    public static final int FILTER_SCENERY = 103;
    public static final int FILTER_LOMO = 104;
    public static final int FILTER_RETRO = 105;
    public static final int FILTER_COLD = 106;
    public static final int FILTER_BLACK_WHITE = 107;
    /**
     * The filter values are not contiguous: 108 is skipped here, and 112 to 118 are skipped before
     * FILTER_ART. Code must not derive filter ids as 100 plus a counter.
     */
    public static final int FILTER_WARM = 109;
    public static final int FILTER_FILM = 110;
    public static final int FILTER_BLOCKBUSTER = 111;
    public static final int FILTER_ART = 119;

    /**
     * 调色分组函数值
     */
    public static final int FUNC_BRIGHTNESS = 201;
    /**
     * Adjust ids 201 to 213 have no gaps, and the constructor adds them to GROUP_ADJUST in
     * ascending order.
     */
    public static final int FUNC_EXPOSURE = 202;
    public static final int FUNC_COLOR_LEVEL = 203;
    public static final int FUNC_CURVE = 204;
    public static final int FUNC_COLOR_BALANCE = 205;
    public static final int FUNC_HSL = 206;
    public static final int FUNC_WHITE_BALANCE = 207;
    public static final int FUNC_COLOR_TEMPERATURE = 208;
    public static final int FUNC_VIBRANCE = 209;
    public static final int FUNC_SHADOW_LIGHT = 210;
    public static final int FUNC_DAY_LIGHTING = 211;
    public static final int FUNC_THRESHOLD = 212;
    public static final int FUNC_INVERSE = 213;

    /**
     * 相片效果 分组（相机相关）函数值
     */
    public static final int FUNC_LENS_BLUR = 301;
    /**
     * Photo ids 301 to 303 go to GROUP_PHOTO. FUNC_PHOTO_BLACK_WHITE is a different id from
     * FILTER_BLACK_WHITE.
     */
    public static final int FUNC_BLUR = 302;
    public static final int FUNC_PHOTO_BLACK_WHITE = 303;

    /**
     * 效果
     */
    public static final int FUNC_CRAYON = 401;
    /**
     * Art ids 401 to 407 go to GROUP_ART, but not in id order, because FUNC_STICKER, the largest,
     * is added first.
     */
    public static final int FUNC_COLOR_PENCIL = 402;
    public static final int FUNC_QUICK_SKETCH = 403;
    public static final int FUNC_LINE_DRAWING = 404;
    public static final int FUNC_ABSTRACT = 405;
    public static final int FUNC_CRYSTALLIZE = 406;
    public static final int FUNC_STICKER = 407;

    /**
     * Stays null until the first getInstance call, then holds the single registry for as long as
     * the class is loaded.
     */
    private static EditFunctionRegistry instance;

    /**
     * Builds the registry, and with it every group, on the first call only; later calls return the
     * same object, so the groups are never rebuilt.
     */
    public static EditFunctionRegistry getInstance() {
        if (instance == null) {
            instance = new EditFunctionRegistry();
        }
        return instance;
    }

    /**
     * Initialised at its declaration, which Java runs before the constructor body, so the
     * groups.add calls below always find a list to append to.
     */
    private List<LayerGroup> groups = new ArrayList<>();

    /**
     * Private, so getInstance is the way to get a registry. Groups are appended in the order
     * adjust, photo, art, and getGroups returns them in that order because each groups.add appends
     * to the ArrayList.
     */
    private EditFunctionRegistry() {
        // Both locals are reassigned for each entry. Every new creates a fresh object, so
        // reassigning a local leaves an object already added to a group, or to groups, as it was.
        LayerGroup group;
        LayerShape function;

        // 调色
        group = new LayerGroup(GROUP_ADJUST, R.string.adjust_color, R.drawable.main_edit_group_adjust_selector);
        // Each LayerShape gets its FUNC_ id, a mipmap image, a string label and an Activity class.
        // The group above was created with GROUP_ADJUST, a string resource and a drawable
        // selector.
        function = new LayerShape(FUNC_BRIGHTNESS, R.mipmap.main_edit_brightness, R.string.color_light, BrightnessActivity.class);
        group.addChild(function);
        function = new LayerShape(FUNC_EXPOSURE, R.mipmap.main_edit_exposure, R.string.color_exposure, ExposureActivity.class);
        group.addChild(function);
        function = new LayerShape(FUNC_COLOR_LEVEL, R.mipmap.main_edit_color_level, R.string.color_level, ColorLevelActivity.class);
        group.addChild(function);
        function = new LayerShape(FUNC_CURVE, R.mipmap.main_edit_curve, R.string.color_curve, CurveActivity.class);
        group.addChild(function);
        function = new LayerShape(FUNC_COLOR_BALANCE, R.mipmap.main_edit_color_balance, R.string.color_balance, ColorBalanceActivity.class);
        group.addChild(function);

        function = new LayerShape(FUNC_HSL, R.mipmap.main_edit_color_hsl, R.string.hsl, HSLActivity.class);
        group.addChild(function);
        function = new LayerShape(FUNC_WHITE_BALANCE, R.mipmap.main_edit_white_balance, R.string.white_balance, WhiteBalanceActivity.class);
        group.addChild(function);

        function = new LayerShape(FUNC_COLOR_TEMPERATURE, R.mipmap.main_edit_color_temperature, R.string.color_temperature, ColorTemperatureActivity.class);
        group.addChild(function);
        // The vibrance entry uses the color_saturation label string with the vibrance id and
        // Activity.
        function = new LayerShape(FUNC_VIBRANCE, R.mipmap.main_edit_color_vibrance, R.string.color_saturation, VibranceActivity.class);
        group.addChild(function);
        function = new LayerShape(FUNC_SHADOW_LIGHT, R.mipmap.main_edit_shadow_light, R.string.shadow_light, ShadowLightActivity.class);
        group.addChild(function);
        function = new LayerShape(FUNC_DAY_LIGHTING, R.mipmap.main_edit_day_lighting, R.string.day_lighting, DaylightingActivity.class);
        group.addChild(function);
        function=new LayerShape(FUNC_THRESHOLD,R.mipmap.main_edit_threshold,R.string.threshold,ThresholdActivity.class);
        group.addChild(function);
        // Inverse, 213, is the thirteenth and last adjust entry; the group is added to groups only
        // after all of its children.
        function = new LayerShape(FUNC_INVERSE, R.mipmap.main_edit_inverse, R.string.inverse, InverseActivity.class);
        group.addChild(function);
        // Appended first, so the adjust group is index 0 of getGroups.
        groups.add(group);
        // 相机相关

        group = new LayerGroup(GROUP_PHOTO, R.string.photography, R.drawable.main_edit_group_photo_selector);
        // The photo group, created with GROUP_PHOTO and its own selector, holds three entries in
        // id order 301, 302, 303.
        function = new LayerShape(FUNC_LENS_BLUR, R.mipmap.main_edit_lens_blur, R.string.photo_lens_blur, LensBlurActivity.class);
        group.addChild(function);
        function = new LayerShape(FUNC_BLUR, R.mipmap.main_edit_photo_blur, R.string.blur, BlurActivity.class);
        group.addChild(function);
        // Reuses R.string.filter_black_white, the same label as the FILTER_BLACK_WHITE entry in
        // getFilterFunctions. It is paired with BlackWhiteActivity and id 303, so a caller telling
        // the two apart must use the id or the class, not the label.
        function = new LayerShape(FUNC_PHOTO_BLACK_WHITE, R.mipmap.main_edit_photo_black_white, R.string.filter_black_white, BlackWhiteActivity.class);
        group.addChild(function);
        // Appended second, so the photo group is index 1 of getGroups.
        groups.add(group);
        // 艺术
        group = new LayerGroup(GROUP_ART, R.string.filter_art, R.drawable.main_edit_group_art_selector);

        // The art group is created with R.string.filter_art, the same label as the FILTER_ART
        // filter entry. Sticker is its first child.
        function = new LayerShape(FUNC_STICKER, R.mipmap.main_edit_sticker, R.string.sticker, StickerActivity.class);
        group.addChild(function);

        function = new LayerShape(FUNC_CRAYON, R.mipmap.main_edit_crayon, R.string.filter_crayon, CrayonActivity.class);
        group.addChild(function);
        function = new LayerShape(FUNC_COLOR_PENCIL, R.mipmap.main_edit_color_pencil, R.string.color_pencil, ColorPencilActivity.class);
        group.addChild(function);
        function = new LayerShape(FUNC_QUICK_SKETCH, R.mipmap.main_edit_quick_sketch, R.string.edit_txt_senior_pencil, QuickSketchActivity.class);
        group.addChild(function);

        function = new LayerShape(FUNC_LINE_DRAWING, R.mipmap.main_edit_line_drawing, R.string.line_drawing, LineDrawingActivity.class);
        group.addChild(function);
        function = new LayerShape(FUNC_ABSTRACT, R.mipmap.main_edit_abstract, R.string.art_abstract, AbstractActivity.class);
        group.addChild(function);


        // Crystallize, 406, is added last, so the art group's ids run 407, 401, 402, 403, 404,
        // 405, 406.
        function = new LayerShape(FUNC_CRYSTALLIZE, R.mipmap.main_edit_crystallize, R.string.crystallize, CrystallizeActivity.class);
        group.addChild(function);

        // Index 2 and the last group, because the constructor adds no other.
        groups.add(group);
    }

    /**
     * Returns the list the constructor filled, not a copy, so a change one caller makes to it is
     * seen by every later caller of this singleton.
     */
    public List<LayerGroup> getGroups() {
        return groups;
    }

    /**
     * Builds a new list of new LayerShape objects on every call: the first ten adjust tools in
     * group order, plus lens blur, eleven in all. They carry the same arguments as the matching
     * group entries but are different objects, so compare them by id, not by reference.
     */
    public List<LayerShape> getQuickFunctions() {
        List<LayerShape> functions = new ArrayList<>();
        LayerShape function;
        function = new LayerShape(FUNC_BRIGHTNESS, R.mipmap.main_edit_brightness, R.string.color_light, BrightnessActivity.class);
        functions.add(function);
        function = new LayerShape(FUNC_EXPOSURE, R.mipmap.main_edit_exposure, R.string.color_exposure, ExposureActivity.class);
        functions.add(function);
        function = new LayerShape(FUNC_COLOR_LEVEL, R.mipmap.main_edit_color_level, R.string.color_level, ColorLevelActivity.class);
        functions.add(function);
        function = new LayerShape(FUNC_CURVE, R.mipmap.main_edit_curve, R.string.color_curve, CurveActivity.class);
        functions.add(function);
        function = new LayerShape(FUNC_COLOR_BALANCE, R.mipmap.main_edit_color_balance, R.string.color_balance, ColorBalanceActivity.class);
        functions.add(function);
        function = new LayerShape(FUNC_HSL, R.mipmap.main_edit_color_hsl, R.string.hsl, HSLActivity.class);
        functions.add(function);
        function = new LayerShape(FUNC_WHITE_BALANCE, R.mipmap.main_edit_white_balance, R.string.white_balance, WhiteBalanceActivity.class);
        functions.add(function);
        function = new LayerShape(FUNC_COLOR_TEMPERATURE, R.mipmap.main_edit_color_temperature, R.string.color_temperature, ColorTemperatureActivity.class);
        functions.add(function);
        function = new LayerShape(FUNC_VIBRANCE, R.mipmap.main_edit_color_vibrance, R.string.color_saturation, VibranceActivity.class);
        functions.add(function);
        function = new LayerShape(FUNC_SHADOW_LIGHT, R.mipmap.main_edit_shadow_light, R.string.shadow_light, ShadowLightActivity.class);
        functions.add(function);
        // Lens blur, from the photo group, is the one quick entry from outside the adjust group;
        // day lighting, threshold and inverse are left out.
        function = new LayerShape(FUNC_LENS_BLUR, R.mipmap.main_edit_lens_blur, R.string.photo_lens_blur, LensBlurActivity.class);
        functions.add(function);
        return functions;
    }

    /**
     * Builds twelve filter entries anew on each call, in ascending id order from FILTER_FAST, 100,
     * to FILTER_ART, 119. None of these entries is in a group returned by getGroups.
     */
    public List<LayerShape> getFilterFunctions() {
        List<LayerShape> functions = new ArrayList<>();
        LayerShape function;
        function = new LayerShape(FILTER_FAST, R.mipmap.main_edit_filter_fast, R.string.filter_fast, FilterActivity.class);
        functions.add(function);

        function = new LayerShape(FILTER_PEOPLE, R.mipmap.main_edit_filter_people, R.string.filter_people, FilterActivity.class);
        functions.add(function);

        function = new LayerShape(FILTER_STILL, R.mipmap.main_edit_filter_still, R.string.filter_still, FilterActivity.class);
        functions.add(function);

        function = new LayerShape(FILTER_SCENERY, R.mipmap.main_edit_filter_scenery, R.string.filter_scenery, FilterActivity.class);
        functions.add(function);

        function = new LayerShape(FILTER_LOMO, R.mipmap.main_edit_filter_lomo, R.string.filter_lomo, FilterActivity.class);
        functions.add(function);

        function = new LayerShape(FILTER_RETRO, R.mipmap.main_edit_filter_retro, R.string.filter_retro, FilterActivity.class);
        functions.add(function);

        function = new LayerShape(FILTER_COLD, R.mipmap.main_edit_filter_cold, R.string.filter_cold, FilterActivity.class);
        functions.add(function);

        function = new LayerShape(FILTER_BLACK_WHITE, R.mipmap.main_edit_filter_black_white, R.string.filter_black_white, FilterActivity.class);
        functions.add(function);

        function = new LayerShape(FILTER_WARM, R.mipmap.main_edit_filter_warm, R.string.filter_warm, FilterActivity.class);
        functions.add(function);

        function = new LayerShape(FILTER_FILM, R.mipmap.main_edit_filter_film, R.string.filter_film, FilterActivity.class);
        functions.add(function);

        function = new LayerShape(FILTER_BLOCKBUSTER, R.mipmap.main_edit_filter_blockbuster, R.string.filter_blockbuster, FilterActivity.class);
        functions.add(function);

        function = new LayerShape(FILTER_ART, R.mipmap.main_edit_filter_art, R.string.filter_art, FilterActivity.class);
        functions.add(function);
        return functions;
    }


}
