/*
 * Gives the thumbnail file name expected for a resource of a given type. Some types build the name
 * from the id, while others use a fixed name the id never affects. Any type without a case falls
 * back to the sticker name.
 */
package com.torrorex.photo.resdownload.util;

import com.torrorex.photo.resdownload.ResDownloadConfig.ResourceType;

public class ThumbNameResolver {

    public static String thumbFileName(ResourceType type, int id) {
        switch (type) {
            case TYPE_STICKER:
                return "sticker_thumb.jpg";
            case TYPE_FRAME:
                return id + "_thumb.jpg";
            case TYPE_LIGHT:
                return id + "_thumb.jpg";
            case TYPE_TEXTURE:
                return "texture_" + id + ".jpg";
            case TYPE_HALO:
                // This is plain concatenation, not padding: id 7 gives 007.png and id 12 gives
                // 0012.png.
                return "00" + id + ".png";
            case TYPE_DECALS:
                return "decals_" + id + "_thumb.jpg";
            case TYPE_TTF:
                return "ttf_" + id + "_thumb.jpg";
            case TYPE_TRANSFORM_FACE:
                return id + "_thumb.jpg";
            case TYPE_FACE_PLUS:
                return "icon.jpg";
            case TYPE_NEW_FILTER:
                return "new_filter_" + id + "_thumb.jpg";
            // Collage, PIP and mirror all return the same name with no id in it.
            case TYPE_COLLAGE:
                return "_thumb.jpg";
            case TYPE_PIP:
                return "_thumb.jpg";
            case TYPE_MIRROR:
                return "_thumb.jpg";
            case TYPE_BACKGROUND:
                return id + "_thumb.jpg";
            case TYPE_LIGHT_LEAK:
                return "light_leak_" + id + ".jpg";
            case TYPE_CLIPIC:
                return "clipic_" + id + ".jpg";
            case TYPE_DOUBLE_EXPOSURE:
                return "exposure_" + id + "_thumb.jpg";
            case TYPE_CITY:
                return "thumb.jpg";
            case TYPE_TEXTURE_RENDER:
                return "texture_render_" + id + "_thumb.jpg";
            case TYPE_EMOJI:
                return "emoji_thumb.jpg";
            // There is no separator before thumb: id 7 gives polar_7thumb.jpg, whereas decals
            // gives decals_7_thumb.jpg.
            case TYPE_POLAR:
                return "polar_" + id + "thumb.jpg";
            case TYPE_CLIPICT_TEXT:
                return "clipic_text_" + id + "thumb.jpg";
            default:
                return "sticker_thumb.jpg";
        }
    }
}
