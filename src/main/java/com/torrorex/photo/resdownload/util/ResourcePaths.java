package com.torrorex.photo.resdownload.util;

import com.torrorex.photo.resdownload.ResDownloadConfig.ResourceType;
import com.torrorex.photo.resdownload.model.ResourceItem;

/**
 * Maps resource types to local item paths and type folders.
 */
public class ResourcePaths {

    /**
     * Returns the path for one item; types without a case fall back to the sticker path.
     */
    public static String resolvePath(ResourceItem item, ResourceType type) {
        switch (type) {
            case TYPE_STICKER:
                return ResourcePaths2.stickerPath(item.id);
            case TYPE_EMOJI:
                return ResourcePaths2.emojiPath(item.id);
            case TYPE_FRAME:
                return ResourcePaths2.framePath(item.id);
            case TYPE_LIGHT:
                return ResourcePaths2.lightPath(item.id);
            case TYPE_TEXTURE:
                return ResourcePaths2.texturePath(item.id);
            case TYPE_HALO:
                return ResourcePaths2.haloPath(item.id);
            case TYPE_DECALS:
                return ResourcePaths2.decalsPath(item.id);
            case TYPE_FACE_PLUS:
                return ResourcePaths2.facePlusPath(item.id);
            case TYPE_NEW_FILTER:
                return ResourcePaths2.newFilterPath(item.id);
            case TYPE_TTF:
                return ResourcePaths2.ttfPath(item.id);
            case TYPE_COLLAGE:
                return ResourcePaths2.collagePath(item.id);
            case TYPE_PIP:
                // PIP uses the collage path, so a PIP item and a collage item with the same id
                // share one location.
                return ResourcePaths2.collagePath(item.id);
            case TYPE_MIRROR:
                return ResourcePaths2.mirrorPath(item.id);
            case TYPE_TRANSFORM_FACE:
                // The id is passed as a string here, e.g. id 15 becomes "15".
                return ResourcePaths2.transformFacePath("" + item.id);
            case TYPE_BACKGROUND:
                return ResourcePaths2.backgroundPath(item.id);
            case TYPE_LIGHT_LEAK:
                return ResourcePaths2.lightLeakPath(item.id);
            case TYPE_CLIPIC:
                return ResourcePaths2.clipicPath(item.id);
            case TYPE_DOUBLE_EXPOSURE:
                return ResourcePaths2.exposurePath(item.id);
            case TYPE_CITY:
                return ResourcePaths2.cityPath(item.id);
            case TYPE_TEXTURE_RENDER:
                return ResourcePaths2.textureRenderPath(item.id);
            case TYPE_POLAR:
                return ResourcePaths2.polarPath(item.id);
            case TYPE_CLIPICT_TEXT:
                return ResourcePaths2.clipicTextPath(item.id);
            default:
                return ResourcePaths2.stickerPath(item.id);
        }
    }

    /**
     * These cases mirror resolvePath one for one. A new type needs a case in both methods, or it
     * falls back to the sticker directory.
     */
    public static String resolveDirectory(ResourceType type) {
        switch (type) {
            case TYPE_STICKER:
                return ResourcePaths2.stickerDir();
            case TYPE_EMOJI:
                return ResourcePaths2.emojiDir();
            case TYPE_FRAME:
                return ResourcePaths2.frameDir();
            case TYPE_LIGHT:
                return ResourcePaths2.lightDir();
            case TYPE_TEXTURE:
                return ResourcePaths2.textureDir();
            case TYPE_HALO:
                return ResourcePaths2.haloDir();
            case TYPE_DECALS:
                return ResourcePaths2.decalsDir();
            case TYPE_FACE_PLUS:
                return ResourcePaths2.facePlusDir();
            case TYPE_NEW_FILTER:
                return ResourcePaths2.newFilterDir();
            case TYPE_TTF:
                return ResourcePaths2.ttfDir();
            case TYPE_COLLAGE:
                return ResourcePaths2.collageDir();
            case TYPE_PIP:
                return ResourcePaths2.collageDir();
            case TYPE_MIRROR:
                return ResourcePaths2.mirrorDir();
            case TYPE_TRANSFORM_FACE:
                return ResourcePaths2.transformFaceDir();
            case TYPE_BACKGROUND:
                return ResourcePaths2.backgroundDir();
            case TYPE_LIGHT_LEAK:
                return ResourcePaths2.lightLeakDir();
            case TYPE_CLIPIC:
                return ResourcePaths2.clipicDir();
            case TYPE_DOUBLE_EXPOSURE:
                return ResourcePaths2.exposureDir();
            case TYPE_CITY:
                return ResourcePaths2.cityDir();
            case TYPE_TEXTURE_RENDER:
                return ResourcePaths2.textureRenderDir();
            case TYPE_POLAR:
                return ResourcePaths2.polarDir();
            case TYPE_CLIPICT_TEXT:
                return ResourcePaths2.clipicTextDir();
            default:
                return ResourcePaths2.stickerDir();
        }
    }
}
