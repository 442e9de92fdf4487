/*
 * Builds the "downloaded" resource group for a resource type by merging items found on local
 * storage with items bundled in the app's assets. buildDownloadedGroup calls loadAllItems, which
 * appends disk items from scanDiskDirectory first and asset items from loadAssetItems after them.
 * The disk scan picks one of three layouts by type: frame folders and template folders, each
 * described by a single JSON file that parseItemJson reads, or numbered item folders whose id
 * comes from the folder name. Asset items come from fixed in-code lists, JSON asset folders, or
 * numbered asset entries. The disk scan also deletes stray files and unusable folders as it goes.
 */
package com.torrorex.photo.resdownload.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.torrorex.photo.resdownload.R;
import com.torrorex.photo.resdownload.ResDownloadConfig.ResourceType;
import com.torrorex.photo.resdownload.filter.FrameFileFilter;
import com.torrorex.photo.resdownload.filter.JsonFileFilter;
import com.torrorex.photo.resdownload.filter.TemplateDirFilter;
import com.torrorex.photo.resdownload.model.ResourceInfo;
import com.torrorex.photo.resdownload.model.ResourceItem;
import com.torrorex.photo.resdownload.sort.EntryComparator;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import com.torrorex.photo.resdownload.util.ResourceUnzipper;

/**
 * Loads downloaded/asset-cached resource items from local storage.
 */
public class DownloadItemLoader {

    /**
     * Wraps the merged item list in a ResourceInfo with the fixed id -30000 and the localized
     * downloaded label; resID only matters for TYPE_COLLAGE asset lookups, where it selects the
     * asset subfolder.
     */
    public static ResourceInfo buildDownloadedGroup(Context context, ResourceType type, int resID) {
        ResourceInfo downloaded = new ResourceInfo();
        downloaded.id = -30000;
        downloaded.name = context.getString(R.string.txt_download_downloaded);
        downloaded.type = type;
        // Items are loaded synchronously here, so this call does disk and asset I/O on the calling
        // thread.
        downloaded.items = loadAllItems(context, type, resID);
        return downloaded;
    }

    public static ResourceInfo buildDownloadedGroup(Context context, ResourceType type) {
        // Passes -1 as resID; for TYPE_COLLAGE this makes the asset lookup read type.folder
        // followed by "-1" as a subfolder, and other types ignore it.
        return buildDownloadedGroup(context, type, -1);
    }

    // -------------------------------------------------------------------------
    // Private loaders
    // -------------------------------------------------------------------------

    private static List<ResourceItem> loadAllItems(Context context, ResourceType type, int resID) {
        // Disk items come first and asset items after them; no duplicate check is made, so an item
        // present in both places appears twice.
        List<ResourceItem> items = new ArrayList<ResourceItem>();
        items.addAll(loadDiskItems(type, resID));
        // TYPE_TRANSFORM_FACE gets disk items only.
        if (type != ResourceType.TYPE_TRANSFORM_FACE) {
            items.addAll(loadAssetItems(context, type, resID));
        }
        return items;
    }

    private static List<ResourceItem> loadDiskItems(ResourceType type, int resID) {
        // ResourcePaths.resolveDirectory gives the type's save directory; an empty or null result
        // yields an empty list from scanDiskDirectory.
        String saveDir = ResourcePaths.resolveDirectory(type);
        return scanDiskDirectory(saveDir, type, resID);
    }

    /**
     * Chooses the folder layout by type: TYPE_FRAME and the template types (PIP, MIRROR, COLLAGE)
     * read one JSON per subfolder through loadItemFromDir, while every other type treats each
     * subfolder name as prefix plus numeric id. resID is not used here.
     */
    private static List<ResourceItem> scanDiskDirectory(String saveDirPath, ResourceType type, int resID) {
        List<ResourceItem> items = new ArrayList<ResourceItem>();

        if (TextUtils.isEmpty(saveDirPath)) {
            return items;
        }
        File saveDir = new File(saveDirPath);
        if (!saveDir.exists() || !saveDir.isDirectory()) {
            return items;
        }

        if (type == ResourceType.TYPE_FRAME) {
            // FrameFileFilter chooses the entries; listFiles returns null when the directory
            // cannot be read, which ends the scan with an empty list.
            File[] frameDirs = saveDir.listFiles(new FrameFileFilter());
            if (frameDirs == null) return items;

            for (File frameDir : frameDirs) {
                // The try is per folder, so a folder whose JSON fails to load is logged and
                // skipped while the remaining folders are still scanned.
                try {
                    ResourceItem item = loadItemFromDir(frameDir, type);
                    item.source = ResourceItem.DataSource.SAVE_STATE_DISK;
                    items.add(item);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (type == ResourceType.TYPE_PIP || type == ResourceType.TYPE_MIRROR
                || type == ResourceType.TYPE_COLLAGE) {
            // Template folders whose JSON is missing, duplicated or unparsable come back null from
            // loadItemFromDir and are skipped.
            File[] templateDirs = saveDir.listFiles(new TemplateDirFilter());
            for (File templateDir : templateDirs) {
                ResourceItem item = loadItemFromDir(templateDir, type);
                if (item != null) {
                    item.source = ResourceItem.DataSource.SAVE_STATE_DISK;
                    items.add(item);
                }
            }
        } else {
            // Each entry is checked by name; anything that is not a directory is removed from disk
            // as a side effect of loading.
            String[] fileNames = saveDir.list();
            for (String fileName : fileNames) {
                File itemDir = new File(saveDir, fileName);
                if (!itemDir.exists() || !itemDir.isDirectory()) {
                    // A .zip may be a download still in progress, so it is kept.
                    if (!fileName.endsWith(".zip")) {
                        itemDir.delete();
                    }
                    continue;
                }

                ResourceItem item = new ResourceItem();
                try {
                    // Strips the type prefix to get the id: a folder named prefix followed by "12"
                    // gives id 12, while a name that is not numeric after stripping throws, and
                    // that folder is skipped but left on disk.
                    String realName = fileName.replace(type.prefix, "");
                    item.id = Integer.parseInt(realName);
                } catch (Exception e) {
                    continue;
                }

                // The expected thumbnail path is the item folder, which is also stored as
                // category, plus the file name from ThumbNameResolver.
                String thumbFileName = ThumbNameResolver.thumbFileName(type, item.id);
                item.category = saveDir.getAbsolutePath() + File.separator + fileName;
                item.url = saveDir.getAbsolutePath() + File.separator + fileName
                        + File.separator + thumbFileName;

                // When the expected thumbnail is missing, the folder is searched: any name
                // containing "thumb" replaces the url, and for TYPE_HALO any name containing
                // ".jpg" does too; later matches in listing order overwrite earlier ones, and with
                // no match the url keeps the missing path.
                if (!new File(item.url).exists()) {
                    String[] list = itemDir.list();
                    for (String name : list) {
                        if (!TextUtils.isEmpty(name)) {
                            if (name.contains("thumb")) {
                                item.url = saveDir.getAbsolutePath() + File.separator + fileName
                                        + File.separator + name;
                            }
                            if (type == ResourceType.TYPE_HALO) {
                                if (name.toLowerCase().contains(".jpg")) {
                                    item.url = saveDir.getAbsolutePath() + File.separator + fileName
                                            + File.separator + name;
                                }
                            }
                        }
                    }
                }

                // For these types the folder name itself, prefix included, is used as title.
                if (type == ResourceType.TYPE_DECALS || type == ResourceType.TYPE_FACE_PLUS
                        || type == ResourceType.TYPE_TTF || type == ResourceType.TYPE_CLIPIC
                        || type == ResourceType.TYPE_CLIPICT_TEXT) {
                    item.title = fileName;
                }

                // A double-exposure folder that still lacks a thumbnail after the search is
                // deleted recursively and left out of the result.
                if (type == ResourceType.TYPE_DOUBLE_EXPOSURE) {
                    File urlF = new File(item.url);
                    File categoryFile = new File(item.category);
                    if (!urlF.exists() && categoryFile.exists()) {
                        ResourceUnzipper.deleteRecursively(categoryFile);
                        continue;
                    }
                }

                // The folder's modification time serves as download time; sortIndex 100 is the
                // same value every asset item gets.
                item.downloadTime = itemDir.lastModified();
                item.sortIndex = 100;
                item.status = ResourceItem.DownloadState.DOWNLOADED;
                item.source = ResourceItem.DataSource.SAVE_STATE_DISK;
                items.add(item);
            }

            if (!items.isEmpty()) {
                // Only this layout is sorted; frame and template items keep the order listFiles
                // returned.
                Collections.sort(items, new EntryComparator());
            }
        }

        return items;
    }

    /**
     * Picks the asset source by type: fixed in-code lists for decals, clipic, fonts and face-plus;
     * one JSON per asset subfolder for PIP; the subfolder named by resID for COLLAGE; and for the
     * rest, numbered entries listed under type.folder, which includes TYPE_FRAME and TYPE_MIRROR.
     */
    private static List<ResourceItem> loadAssetItems(Context context, ResourceType type, int resID) {
        List<ResourceItem> items = new ArrayList<ResourceItem>();

        if (type == ResourceType.TYPE_DECALS) {
            items = getDecalItems();
        } else if (type == ResourceType.TYPE_CLIPIC) {
            items = getClipicItems();
        } else if (type == ResourceType.TYPE_TTF) {
            items = getFontItems();
        } else if (type == ResourceType.TYPE_FACE_PLUS) {
            items = getFacePlusItems();
        } else if (type == ResourceType.TYPE_PIP) {
            items = loadAssetJsonItems(context, type);
        } else if (type == ResourceType.TYPE_COLLAGE) {
            items = loadAssetJsonItemsById(context, type, resID);
        } else {
            // The try wraps the whole loop, so an exception outside the per-entry id parsing stops
            // the remaining entries but keeps the items already added.
            try {
                String path = type.folder;
                AssetManager am = context.getAssets();
                String fileNames[] = am.list(path);
                for (String fileName : fileNames) {
                    ResourceItem item = new ResourceItem();
                    if (type == ResourceType.TYPE_LIGHT) {
                        try {
                            // Light assets are image files: "12.jpg" gives id 12 and url
                            // type.folder/12.jpg.
                            item.id = Integer.parseInt(fileName.replace(".jpg", ""));
                        } catch (Exception e) {
                            continue;
                        }
                        item.url = path + File.separator + fileName;
                    } else if (type == ResourceType.TYPE_TEXTURE_RENDER) {
                        try {
                            // Texture-render assets are folders: "tr_3" gives id 3 and url
                            // type.folder/tr_3/3.jpg.
                            item.id = Integer.parseInt(fileName.replace("tr_", ""));
                        } catch (Exception e) {
                            continue;
                        }
                        item.url = path + File.separator + fileName
                                + File.separator + item.id + ".jpg";
                    } else if (type == ResourceType.TYPE_BACKGROUND) {
                        try {
                            // Background files may carry a "texture_" prefix and a .jpg or .png
                            // suffix: "texture_4.png" gives id 4, with the file itself as url.
                            item.id = Integer.parseInt(fileName.replace(".jpg", "")
                                    .replace(".png", "").replace("texture_", ""));
                        } catch (Exception e) {
                            continue;
                        }
                        item.url = path + File.separator + fileName;
                    } else if (type == ResourceType.TYPE_CLIPICT_TEXT) {
                        try {
                            // "clipictext_2" gives id 2, title "clipictext_2" and url
                            // type.folder/clipictext_2/clipictext_2_thumb.jpg.
                            item.id = Integer.parseInt(fileName.replace("clipictext_", ""));
                        } catch (Exception e) {
                            continue;
                        }
                        item.title = fileName;
                        item.url = path + File.separator + fileName
                                + File.separator + fileName + "_thumb.jpg";
                    } else {
                        try {
                            String prefix = type.prefix;
                            // Frame asset folders use the literal prefix "frame" in place of
                            // type.prefix.
                            if (type == ResourceType.TYPE_FRAME) {
                                prefix = "frame";
                            }
                            int itemId = Integer.parseInt(fileName.replace(prefix, ""));
                            if (type == ResourceType.TYPE_STICKER || type == ResourceType.TYPE_EMOJI) {
                                // Sticker and emoji asset ids are shifted by 20000: a folder named
                                // prefix plus "5" gets id 20005.
                                itemId += 20000;
                            }
                            item.id = itemId;
                        } catch (Exception e) {
                            continue;
                        }
                        String thumbFileName = ThumbNameResolver.thumbFileName(type, item.id);
                        item.url = path + File.separator + fileName + File.separator + thumbFileName;
                        // Frame thumbnails do not use ThumbNameResolver: "frame9" gives url
                        // type.folder/frame9/9_thumb.png.
                        if (type == ResourceType.TYPE_FRAME) {
                            item.url = path + File.separator + fileName
                                    + File.separator + item.id + "_thumb.png";
                        }
                    }

                    // Only city items get a category, set to the asset folder path; urls in this
                    // branch are relative to the assets root.
                    if (type == ResourceType.TYPE_CITY) {
                        item.category = path + File.separator + fileName;
                    }
                    item.sortIndex = 100;
                    item.status = ResourceItem.DownloadState.DOWNLOADED;
                    // SAVE_STATE_ASSET marks these items, whose url is an asset path, apart from
                    // disk items, whose url is an absolute file path.
                    item.source = ResourceItem.DataSource.SAVE_STATE_ASSET;
                    items.add(item);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return items;
    }

    // -------------------------------------------------------------------------
    // Config / JSON utilities
    // -------------------------------------------------------------------------

    private static String readJsonFromAssets(AssetManager am, String folderPath) {
        String jsonFilePath;
        String jsonContent = null;
        try {
            // Returns the contents of the first entry ending in ".json" in the listing of
            // folderPath, decoded as UTF-8; the result is null when there is no such entry or
            // reading throws.
            String[] jsonFiles = am.list(folderPath);
            for (String fileName : jsonFiles) {
                if (fileName.endsWith(".json")) {
                    jsonFilePath = folderPath + File.separator + fileName;
                    InputStream is = am.open(jsonFilePath);
                    int size = is.available();
                    byte[] buffer = new byte[size];
                    is.read(buffer);
                    jsonContent = new String(buffer, "utf-8");
                    is.close();
                    // Only the first JSON file found is used; any others in the folder are
                    // ignored.
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            jsonContent = null;
        }
        return jsonContent;
    }

    /**
     * Treats each entry under type.folder as one item folder; jsonPath is passed as itemPath, so
     * thumbnail urls become asset paths such as type.folder/sub/thumb. A folder without a readable
     * JSON yields null content, parseItemJson returns null for it, and it is skipped.
     */
    private static List<ResourceItem> loadAssetJsonItems(Context context, ResourceType type) {
        String path = type.folder;
        List<ResourceItem> items = new ArrayList<ResourceItem>();
        AssetManager am = context.getAssets();
        try {
            String jsonFileFolders[] = am.list(path);
            for (String fileName : jsonFileFolders) {
                String jsonPath = path + File.separator + fileName;
                String jsonContent = readJsonFromAssets(am, jsonPath);
                ResourceItem item = parseItemJson(jsonPath, jsonContent, type);
                if (item != null) {
                    item.source = ResourceItem.DataSource.SAVE_STATE_ASSET;
                    items.add(item);
                }
            }
        } catch (IOException e) {
            // A failed listing is logged and the list gathered so far, possibly empty, is
            // returned.
            e.printStackTrace();
        }
        return items;
    }

    private static List<ResourceItem> loadAssetJsonItemsById(Context context, ResourceType type, int resID) {
        // resID selects a subfolder: resID 7 reads type.folder/7, and the -1 default from the
        // short overload reads type.folder/-1.
        String path = type.folder + File.separator + resID;
        List<ResourceItem> items = new ArrayList<ResourceItem>();
        AssetManager am = context.getAssets();
        try {
            String jsonFileFolders[] = am.list(path);
            for (String fileName : jsonFileFolders) {
                String jsonPath = path + File.separator + fileName;
                String jsonContent = readJsonFromAssets(am, jsonPath);
                ResourceItem item = parseItemJson(jsonPath, jsonContent, type);
                if (item != null) {
                    item.source = ResourceItem.DataSource.SAVE_STATE_ASSET;
                    items.add(item);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return items;
    }

    /**
     * Returns the type's save directory followed by "config" only when that folder exists as a
     * directory; otherwise, or when the save directory is empty or null, it returns null, so
     * callers must check the result.
     */
    public static String getConfigDir(ResourceType type) {
        String saveDir = ResourcePaths.resolveDirectory(type);
        String resConfigDir = null;
        if (!TextUtils.isEmpty(saveDir)) {
            resConfigDir = saveDir + File.separator + "config";
            File file = new File(resConfigDir);
            if (!file.exists() || !file.isDirectory()) {
                resConfigDir = null;
            }
        }
        return resConfigDir;
    }

    // -------------------------------------------------------------------------
    // Local static resource lists (FacePlus, Decal, Clipic, Font)
    // -------------------------------------------------------------------------

    private static List<ResourceItem> getFacePlusItems() {
        // Three fixed face-plus entries with ids 1, 5 and 6; each url is an icon inside the
        // matching asset folder, and the title is that folder's name.
        List<ResourceItem> entries = new ArrayList<ResourceItem>();

        ResourceItem entry;
        entry = new ResourceItem();
        entry.id = 1;
        entry.title = "fp_14";
        entry.url = "face_plus/fp_14/icon.jpg";
        entry.sortIndex = 100;
        entry.status = ResourceItem.DownloadState.DOWNLOADED;
        entry.source = ResourceItem.DataSource.SAVE_STATE_ASSET;
        entries.add(entry);

        entry = new ResourceItem();
        entry.id = 5;
        entry.title = "fp_17";
        entry.url = "face_plus/fp_17/icon.jpg";
        entry.sortIndex = 100;
        entry.status = ResourceItem.DownloadState.DOWNLOADED;
        entry.source = ResourceItem.DataSource.SAVE_STATE_ASSET;
        entries.add(entry);

        entry = new ResourceItem();
        entry.id = 6;
        entry.title = "fp_25";
        entry.url = "face_plus/fp_25/icon.jpg";
        entry.sortIndex = 100;
        entry.status = ResourceItem.DownloadState.DOWNLOADED;
        entry.source = ResourceItem.DataSource.SAVE_STATE_ASSET;
        entries.add(entry);

        return entries;
    }

    /**
     * Five fixed decal entries with ids 0 to 4 in list order; the id is the list position, not the
     * number in the file name.
     */
    public static List<ResourceItem> getDecalItems() {
        List<ResourceItem> items = new ArrayList<ResourceItem>();
        items.add(createDecalItem(0, "decals/decal_39_thumb.png"));
        items.add(createDecalItem(1, "decals/decal_98_thumb.png"));
        items.add(createDecalItem(2, "decals/decal_110_thumb.png"));
        items.add(createDecalItem(3, "decals/decal_115_thumb.png"));
        items.add(createDecalItem(4, "decals/decal_117_thumb.png"));
        return items;
    }

    /**
     * Shared builder for decal entries; the title is "DECALS_ID" followed by the id, so id 3 gives
     * "DECALS_ID3".
     */
    private static ResourceItem createDecalItem(int id, String url) {
        ResourceItem item = new ResourceItem();
        item.id = id;
        item.title = "DECALS_ID" + id;
        item.url = url;
        item.sortIndex = 100;
        item.status = ResourceItem.DownloadState.DOWNLOADED;
        item.source = ResourceItem.DataSource.SAVE_STATE_ASSET;
        return item;
    }

    /**
     * Eight fixed clipic entries with ids 0 to 7 in list order.
     */
    public static List<ResourceItem> getClipicItems() {
        List<ResourceItem> items = new ArrayList<ResourceItem>();
        items.add(createClipicItem(0, "clipic/barbola_008_thumb.jpg"));
        items.add(createClipicItem(1, "clipic/barbola_009_thumb.jpg"));
        items.add(createClipicItem(2, "clipic/barbola_010_thumb.jpg"));
        items.add(createClipicItem(3, "clipic/barbola_011_thumb.jpg"));
        items.add(createClipicItem(4, "clipic/barbola_012_thumb.jpg"));
        items.add(createClipicItem(5, "clipic/barbola_013_thumb.jpg"));
        items.add(createClipicItem(6, "clipic/03_thumb.jpg"));
        items.add(createClipicItem(7, "clipic/04_thumb.jpg"));
        return items;
    }

    /**
     * Sets the same fields as createDecalItem but with the "CLIPIC_ID" title prefix.
     */
    private static ResourceItem createClipicItem(int id, String url) {
        ResourceItem item = new ResourceItem();
        item.id = id;
        item.title = "CLIPIC_ID" + id;
        item.url = url;
        item.sortIndex = 100;
        item.status = ResourceItem.DownloadState.DOWNLOADED;
        item.source = ResourceItem.DataSource.SAVE_STATE_ASSET;
        return item;
    }

    /**
     * 获得默认字体图标
     */
    public static List<ResourceItem> getFontItems() {
        // Nine font entries, all with id 0, so the title is what tells them apart; in the last
        // entry the title contains a space while the url file name does not.
        List<ResourceItem> entries = new ArrayList<ResourceItem>();

        ResourceItem entry;
        entry = new ResourceItem();
        entry.id = 0;
        entry.title = "serif";
        entry.url = "font/serif.jpg";
        entry.sortIndex = 100;
        entry.status = ResourceItem.DownloadState.DOWNLOADED;
        entry.source = ResourceItem.DataSource.SAVE_STATE_ASSET;
        entries.add(entry);

        entry = new ResourceItem();
        entry.id = 0;
        entry.title = "bold";
        entry.url = "font/bold.jpg";
        entry.sortIndex = 100;
        entry.status = ResourceItem.DownloadState.DOWNLOADED;
        entry.source = ResourceItem.DataSource.SAVE_STATE_ASSET;
        entries.add(entry);

        entry = new ResourceItem();
        entry.id = 0;
        entry.title = "sans_serif";
        entry.url = "font/sans_serif.jpg";
        entry.sortIndex = 100;
        entry.status = ResourceItem.DownloadState.DOWNLOADED;
        entry.source = ResourceItem.DataSource.SAVE_STATE_ASSET;
        entries.add(entry);

        entry = new ResourceItem();
        entry.id = 0;
        entry.title = "monospace";
        entry.url = "font/monospace.jpg";
        entry.sortIndex = 100;
        entry.status = ResourceItem.DownloadState.DOWNLOADED;
        entry.source = ResourceItem.DataSource.SAVE_STATE_ASSET;
        entries.add(entry);

        entry = new ResourceItem();
        entry.id = 0;
        entry.title = "Anklepants";
        entry.url = "font/Anklepants.jpg";
        entry.sortIndex = 100;
        entry.status = ResourceItem.DownloadState.DOWNLOADED;
        entry.source = ResourceItem.DataSource.SAVE_STATE_ASSET;
        entries.add(entry);

        entry = new ResourceItem();
        entry.id = 0;
        entry.title = "DISTGRG";
        entry.url = "font/DISTGRG.jpg";
        entry.sortIndex = 100;
        entry.status = ResourceItem.DownloadState.DOWNLOADED;
        entry.source = ResourceItem.DataSource.SAVE_STATE_ASSET;
        entries.add(entry);

        entry = new ResourceItem();
        entry.id = 0;
        entry.title = "england";
        entry.url = "font/england.jpg";
        entry.sortIndex = 100;
        entry.status = ResourceItem.DownloadState.DOWNLOADED;
        entry.source = ResourceItem.DataSource.SAVE_STATE_ASSET;
        entries.add(entry);

        entry = new ResourceItem();
        entry.id = 0;
        entry.title = "KOMIKAX";
        entry.url = "font/KOMIKAX.jpg";
        entry.sortIndex = 100;
        entry.status = ResourceItem.DownloadState.DOWNLOADED;
        entry.source = ResourceItem.DataSource.SAVE_STATE_ASSET;
        entries.add(entry);

        entry = new ResourceItem();
        entry.id = 0;
        entry.title = "Lucida Blackletter";
        entry.url = "font/LucidaBlackletter.jpg";
        entry.sortIndex = 100;
        entry.status = ResourceItem.DownloadState.DOWNLOADED;
        entry.source = ResourceItem.DataSource.SAVE_STATE_ASSET;
        entries.add(entry);

        return entries;
    }

    // -------------------------------------------------------------------------
    // JSON parsing utilities
    // -------------------------------------------------------------------------

    public static ResourceItem loadItemFromDir(File dir, ResourceType type) {
        // Returns null when dir is null, missing or not a directory.
        ResourceItem item = null;
        if (dir == null || !dir.exists() || !dir.isDirectory()) {
            return item;
        }
        File jsonFiles[] = dir.listFiles(new JsonFileFilter());
        // Exactly one file accepted by JsonFileFilter is required; with none or several, or when
        // listing fails, the folder is passed to File.delete, which only removes an empty
        // directory, and null is returned.
        if (jsonFiles != null && jsonFiles.length == 1) {
            File jsonFile = jsonFiles[0];
            FileInputStream stream;
            try {
                stream = new FileInputStream(jsonFile);
                int size = stream.available();
                byte[] buffer = new byte[size];
                // A negative read count yields null; otherwise the bytes are decoded as UTF-8 and
                // parsed with the folder's absolute path as itemPath.
                int len = stream.read(buffer);
                if (len < 0) {
                    stream.close();
                } else {
                    stream.close();
                    String json = new String(buffer, "utf-8");
                    item = parseItemJson(dir.getAbsolutePath(), json, type);
                }
            } catch (IOException e) {
                // An IOException is logged and null is returned.
                e.printStackTrace();
            }
        } else {
            dir.delete();
        }
        return item;
    }

    /**
     * Reads the id and thumbnail from type-specific keys: frames use frame_id, frame_name and
     * thumb_pic_name, and template types use template_id and thumb_name; other types get only the
     * common fields set at the end. A missing key leaves that field at the ResourceItem default.
     */
    private static ResourceItem parseItemJson(String itemPath, String json, ResourceType type) {
        ResourceItem item = null;
        try {
            JSONObject jsonObj = new JSONObject(json);
            item = new ResourceItem();
            if (type == ResourceType.TYPE_FRAME) {
                if (jsonObj.has("frame_id")) {
                    item.id = jsonObj.getInt("frame_id");
                }
                if (jsonObj.has("frame_name")) {
                    item.title = jsonObj.getString("frame_name");
                }
                if (jsonObj.has("thumb_pic_name")) {
                    if (TextUtils.isEmpty(itemPath)) {
                        item.url = jsonObj.getString("thumb_pic_name");
                    } else {
                        // Thumbnail names are relative to the item folder: itemPath /data/x/frame3
                        // with thumb_pic_name "t.png" gives /data/x/frame3/t.png, while an empty
                        // itemPath leaves the bare name.
                        item.url = itemPath + File.separator + jsonObj.getString("thumb_pic_name");
                    }
                }
            } else if (type == ResourceType.TYPE_PIP || type == ResourceType.TYPE_MIRROR
                    || type == ResourceType.TYPE_COLLAGE) {
                if (jsonObj.has("template_id")) {
                    item.id = jsonObj.getInt("template_id");
                }
                if (jsonObj.has("thumb_name")) {
                    if (TextUtils.isEmpty(itemPath)) {
                        item.url = jsonObj.getString("thumb_name");
                    } else {
                        item.url = itemPath + File.separator + jsonObj.getString("thumb_name");
                    }
                }
            }
            // Common fields: category is the item folder path and download time is its
            // modification time; source is not set here, so each caller assigns DISK or ASSET
            // itself.
            item.category = itemPath;
            item.downloadTime = new File(itemPath).lastModified();
            item.sortIndex = 100;
            item.status = ResourceItem.DownloadState.DOWNLOADED;
        } catch (Exception e) {
            e.printStackTrace();
            // Malformed or null JSON, or a value of the wrong type for getInt or getString, makes
            // the whole item null rather than partly filled.
            item = null;
        }
        return item;
    }
}
