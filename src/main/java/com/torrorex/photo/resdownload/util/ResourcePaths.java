/*
 * Maps a resource type to where its files live. resolvePath gives the zip location for one item
 * id, and resolveDirectory gives the folder for the whole type; both delegate to ResourcePaths2.
 * The two switches list the same types in the same order, so a type added to one needs a matching
 * case in the other, or its zip and its folder come from different branches. Any type without a
 * case falls back to the sticker locations, and a null type throws NullPointerException at the
 * switch.
 */
package com.torrorex.photo.resdownload.util;

import com.torrorex.photo.resdownload.ResDownloadConfig.ResourceType;
import com.torrorex.photo.resdownload.model.ResourceItem;

public class ResourcePaths {

    /**
     * Only the item's id is read; no other field of item affects the result.
     */
    public static String resolvePath(ResourceItem item, ResourceType type) {
        switch (type) {
            case TYPE_STICKER:
                return ResourcePaths2.getStickerZipPath(item.id);
            case TYPE_EMOJI:
                return ResourcePaths2.getEmojiZipPath(item.id);
            case TYPE_FRAME:
                return ResourcePaths2.getFrameZipPath(item.id);
            case TYPE_LIGHT:
                return ResourcePaths2.getLightZipPath(item.id);
            case TYPE_TEXTURE:
                return ResourcePaths2.getTextureZipPath(item.id);
            case TYPE_HALO:
                return ResourcePaths2.getHaloZipPath(item.id);
            case TYPE_DECALS:
                return ResourcePaths2.getDecalsZipPath(item.id);
            case TYPE_FACE_PLUS:
                return ResourcePaths2.getFacePlusZipPath(item.id);
            case TYPE_NEW_FILTER:
                return ResourcePaths2.getNewFilterZipPath(item.id);
            case TYPE_TTF:
                return ResourcePaths2.getTtfZipPath(item.id);
            // Collage and PIP share the template zip getter, so a collage item and a PIP item with
            // the same id resolve to the same zip location.
            case TYPE_COLLAGE:
                return ResourcePaths2.getTemplateZipPath(item.id);
            case TYPE_PIP:
                return ResourcePaths2.getTemplateZipPath(item.id);
            case TYPE_MIRROR:
                return ResourcePaths2.getMirrorTemplateZipPath(item.id);
            // The face getter takes the id as a String built by concatenation, so id 12 is passed
            // as "12".
            case TYPE_TRANSFORM_FACE:
                return ResourcePaths2.getFaceZipPath("" + item.id);
            case TYPE_BACKGROUND:
                return ResourcePaths2.getBackgroundTextureZipPath(item.id);
            case TYPE_LIGHT_LEAK:
                return ResourcePaths2.getLightLeakZipPath(item.id);
            case TYPE_CLIPIC:
                return ResourcePaths2.getClipicZipPath(item.id);
            case TYPE_DOUBLE_EXPOSURE:
                return ResourcePaths2.getExposureZipPath(item.id);
            case TYPE_CITY:
                return ResourcePaths2.getCityTextureZipPath(item.id);
            case TYPE_TEXTURE_RENDER:
                return ResourcePaths2.getTextureRenderZipPath(item.id);
            case TYPE_POLAR:
                return ResourcePaths2.getPolarZipPath(item.id);
            case TYPE_CLIPICT_TEXT:
                return ResourcePaths2.getClipicTextZipPath(item.id);
            // Reached by any ResourceType not listed above, which then gets a sticker zip
            // location.
            default:
                return ResourcePaths2.getStickerZipPath(item.id);
        }
    }

    public static String resolveDirectory(ResourceType type) {
        switch (type) {
            case TYPE_STICKER:
                return ResourcePaths2.getStickerPackagePath();
            case TYPE_EMOJI:
                return ResourcePaths2.getEmojiPath();
            case TYPE_FRAME:
                return ResourcePaths2.getFramePath();
            case TYPE_LIGHT:
                return ResourcePaths2.getLightPath();
            case TYPE_TEXTURE:
                return ResourcePaths2.getTexturePath();
            case TYPE_HALO:
                return ResourcePaths2.getHaloPath();
            case TYPE_DECALS:
                return ResourcePaths2.getDecalsPath();
            case TYPE_FACE_PLUS:
                return ResourcePaths2.getFacePlusPath();
            case TYPE_NEW_FILTER:
                return ResourcePaths2.getNewFilterPath();
            case TYPE_TTF:
                return ResourcePaths2.getTtfPath();
            case TYPE_COLLAGE:
                // Collage and PIP again share one folder, matching their shared zip getter.
                return ResourcePaths2.getTemplatePath();
            case TYPE_PIP:
                return ResourcePaths2.getTemplatePath();
            case TYPE_MIRROR:
                return ResourcePaths2.getMirrorPath();
            case TYPE_TRANSFORM_FACE:
                return ResourcePaths2.getTransformFacePath();
            case TYPE_BACKGROUND:
                return ResourcePaths2.getBackgroundTexturePath();
            case TYPE_LIGHT_LEAK:
                return ResourcePaths2.getLightLeakPath();
            case TYPE_CLIPIC:
                return ResourcePaths2.getClipicPath();
            case TYPE_DOUBLE_EXPOSURE:
                return ResourcePaths2.getDoubleExposurePath();
            case TYPE_CITY:
                return ResourcePaths2.getCityPath();
            case TYPE_TEXTURE_RENDER:
                // Texture render is the one case whose folder getter name does not mirror its zip
                // getter name.
                return ResourcePaths2.getTextureRenderNetPath();
            case TYPE_POLAR:
                return ResourcePaths2.getPolarPath();
            case TYPE_CLIPICT_TEXT:
                return ResourcePaths2.getClipicTextPath();
            default:
                // Unlisted types get the sticker package folder, matching the zip fallback in
                // resolvePath.
                return ResourcePaths2.getStickerPackagePath();
        }
    }
}
