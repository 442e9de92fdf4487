/*
 * Builds lists of stickers and sticker packages from two sources, folders bundled in the app's
 * assets and folders on device storage, and decodes their images. Sticker entries carry image
 * locations as strings tagged with LOCAL_PREFIX or DISK_PREFIX. loadBitmap reads that tag to
 * choose between assets, files and app resources, and caches the decoded bitmaps by the full
 * string. Folder names are parsed as integers after removing STICKER_PREFIX or PACKAGE_PREFIX, and
 * a folder whose name does not parse is skipped. Package lists are filtered by collected ids read
 * from CacheManager, and getStickers turns a chosen package back into its stickers.
 */
package com.torrorex.filter.edit.function.sticker;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import com.torrorex.common.util.CacheManager;
import com.torrorex.common.util.FileUtils;
import com.torrorex.filter.R;
import com.torrorex.filter.util.BitmapCache;
import com.torrorex.photo.resdownload.util.ResourcePaths2;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class StickerLoader {
    /**
     * Tags the sticker image strings. loadBitmap strips the tag to get an asset path or an
     * absolute file path, and the two res: tags select built-in app images.
     */
    public static final String LOCAL_PREFIX = "local:";
    public static final String DISK_PREFIX = "disk:";
    public static final String MORE_PREFIX = "res:more_sticker";
    public static final String BACK_PACKAGE_PREFIX = "res:back_package";
    /**
     * Added only to the ids of bundled single stickers: folder sticker_7 gets order 20007, while
     * disk stickers and package stickers keep the parsed id unchanged.
     */
    public static final int ID_OFFSET = 20000;
    public static final String PACKAGE_DIR = "sticker-package";
    public static final String PACKAGE_PREFIX = "sticker_pkg_";

    public static final String PHOTO_STICKER_DIR = "photo-sticker";
    public static final String STICKER_PREFIX = "sticker_";
    public static final String STICKER_IMAGE = "sticker.png";
    public static final String THUMB_IMAGE = "sticker_thumb.jpg";

    private AssetManager assets;
    private Context context;
    /**
     * Keyed by the full tagged string passed to loadBitmap, so the same image reached through two
     * different strings is cached separately.
     */
    private BitmapCache bitmapCache;


    public StickerLoader(Context context) {
        this.context = context;
        assets = this.context.getAssets();
        this.bitmapCache = new BitmapCache();
    }

    public List<StickerInfo> getAllStickers() {
        List<StickerInfo> stickers = new ArrayList<>();
        // Disk stickers come first, sorted newest first, and bundled ones follow. An IOException
        // from listing assets drops only the bundled ones.
        stickers.addAll(loadDiskStickers());
        try {
            stickers.addAll(loadLocalStickers());
        } catch (IOException e) {
            e.printStackTrace();
        }
        return stickers;
    }

    public List<StickerResource> getStickerPackages(Context context) {
        List<StickerResource> resources = new ArrayList<>();

        // The "more" entry is first in the returned list whether or not collected ids filter the
        // rest.
        StickerResource moreResource = new StickerResource();
        moreResource.source = StickerResource.ResourceSource.MORE;
        moreResource.path = "more";
        resources.add(moreResource);

        resources.addAll(loadDiskPackages());
        try {
            resources.addAll(loadLocalPackages());
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Ids from both cache keys are merged into one list, and each key holds a JSON array of
        // ints. A malformed value is logged and keeps whatever ids were read before the failure.
        List<Integer> collectIds = new ArrayList<Integer>();
        String idString = CacheManager.getInstance(context).get("res_local_collect_1");
        // The literal text "null" is checked as well, so a stored string null counts as no value.
        if (!TextUtils.isEmpty(idString) && !"null".equals(idString)) {
            try {
                JSONArray array = new JSONArray(idString);
                if (array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        collectIds.add(array.getInt(i));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        idString = CacheManager.getInstance(context).get("res_local_collect_shop_1");
        if (!TextUtils.isEmpty(idString) && !"null".equals(idString)) {
            try {
                JSONArray array = new JSONArray(idString);
                if (array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        collectIds.add(array.getInt(i));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // When packages are collected, show only those (plus the "more" entry)
        if (collectIds.size() > 0) {
            List<StickerResource> rt = new ArrayList<>();
            rt.add(moreResource);
            for (StickerResource r : resources) {
                if (collectIds.contains(r.id)) {
                    rt.add(r);
                }
            }
            // If no package matched a collected id, rt holds only the "more" entry, and the full
            // list is returned instead.
            if (rt.size() > 1)
                return rt;
        }

        return resources;
    }

    public Bitmap loadBitmap(String path) {
        Bitmap bitmap = bitmapCache.get(path);
        // A recycled cached bitmap can no longer be drawn, so it is decoded again as if it were a
        // miss.
        if (bitmap == null || bitmap.isRecycled()) {
            InputStream is = null;
            try {
                // Prefixes are tested in order, and a string with none of them decodes nothing.
                // Example: "local:photo-sticker/sticker_3/sticker_thumb.jpg" opens the asset
                // "photo-sticker/sticker_3/sticker_thumb.jpg".
                if (path.startsWith(LOCAL_PREFIX)) {
                    is = assets.open(path.replace(LOCAL_PREFIX, ""));
                    bitmap = BitmapFactory.decodeStream(is);
                } else if (path.startsWith(MORE_PREFIX)) {
                    bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.res_download);
                } else if (path.startsWith(BACK_PACKAGE_PREFIX)) {
                    bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.res_back_package);
                } else if (path.startsWith(DISK_PREFIX)) {
                    bitmap = BitmapFactory.decodeFile(path.replace(DISK_PREFIX, ""));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Error e) {
                e.printStackTrace();
            } finally {
                // Only the asset branch opens a stream. Closing it in finally covers both a
                // successful and a failed decode.
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Failed decodes are not cached, so the next call for the same string tries again.
            if (bitmap != null) bitmapCache.put(path, bitmap);
        }
        return bitmap;
    }

    private List<StickerInfo> loadLocalStickers() throws IOException {
        // Each entry under photo-sticker is treated as one sticker folder, and its image and
        // thumbnail paths are built from STICKER_IMAGE and THUMB_IMAGE.
        String[] subDirectories = assets.list(PHOTO_STICKER_DIR);
        List<StickerInfo> stickers = new ArrayList<>();
        for (String dirName : subDirectories) {
            StickerInfo sticker = new StickerInfo();
            sticker.setSource(StickerInfo.StickerSource.LOCAL);
            try {
                String idString = dirName.replace(STICKER_PREFIX, "");
                int id = Integer.parseInt(idString) + ID_OFFSET;
                sticker.setOrder(id);
            } catch (Exception e) {
                continue;
            }
            // packageName holds the full image and authorName the thumbnail, which the adapter
            // passes to loadBitmap. thumbnailPath holds only the folder name.
            sticker.setPackageName(LOCAL_PREFIX + PHOTO_STICKER_DIR + File.separator + dirName + File.separator + STICKER_IMAGE);
            sticker.setAuthorName(LOCAL_PREFIX + PHOTO_STICKER_DIR + File.separator + dirName + File.separator + THUMB_IMAGE);
            sticker.setThumbnailPath(dirName);
            stickers.add(sticker);
        }
        return stickers;
    }

    private List<StickerInfo> loadDiskStickers() {
        List<StickerInfo> stickers = new ArrayList<>();
        String path = ResourcePaths2.getStickerPath();
        // An empty or missing storage path yields an empty list, not an error.
        if (TextUtils.isEmpty(path)) {
            return stickers;
        }
        File dir = new File(path);
        if (!dir.exists() || !dir.isDirectory()) {
            return stickers;
        }
        String[] dirNames = dir.list();
        for (String name : dirNames != null ? dirNames : new String[0]) {
            File fl = new File(dir, name);
            // Stray entries that are not folders are deleted here, before any id is parsed.
            if (!fl.exists() || !fl.isDirectory()) {
                fl.delete();
                continue;
            }

            StickerInfo sticker = new StickerInfo();
            sticker.setSource(StickerInfo.StickerSource.DISK);
            try {
                String idString = name.replace(STICKER_PREFIX, "");
                int id = Integer.parseInt(idString);
                sticker.setOrder(id);
            } catch (Exception e) {
                // A folder whose name does not parse is kept on disk and only skipped.
                continue;
            }
            sticker.setThumbnailPath(name);
            // title keeps the folder's absolute path, which deleteSticker later removes.
            sticker.setTitle(fl.getAbsolutePath());
            sticker.setPackageName(DISK_PREFIX + dir.getAbsolutePath() + File.separator + name + File.separator + STICKER_IMAGE);
            sticker.setAuthorName(DISK_PREFIX + dir.getAbsolutePath() + File.separator + name + File.separator + THUMB_IMAGE);
            // The modification time is stored as size, so StickerComparator puts the most recently
            // changed folder first.
            sticker.setSize(fl.lastModified());
            stickers.add(sticker);
        }
        if (!stickers.isEmpty()) Collections.sort(stickers, new StickerComparator());
        return stickers;
    }

    public boolean deleteSticker(StickerInfo sticker) {
        String fileDir = sticker.getTitle();
        // The loaders here never set a title on bundled stickers, so for them, and for any empty
        // title, nothing is deleted and false is returned.
        if (TextUtils.isEmpty(fileDir)) return false;
        File file = new File(fileDir);
        return FileUtils.deleteFile(file);
    }

    public boolean deletePackage(StickerResource resource) {
        // url is an absolute folder path only for disk packages; bundled packages hold just the
        // asset folder name there.
        String fileDir = resource.url;
        if (TextUtils.isEmpty(fileDir)) return false;
        File file = new File(fileDir);
        return FileUtils.deleteFile(file);
    }

    public List<StickerInfo> getStickers(StickerResource resource) {
        List<StickerInfo> result = null;
        if (resource.source == StickerResource.ResourceSource.DISK) {
            result = loadStickersFromDir(resource.url);
        } else if (resource.source == StickerResource.ResourceSource.LOCAL) {
            result = loadPackageStickers(resource.url);
        }
        // Returns null for any other source, including the "more" entry, so callers must check
        // before use.
        return result;
    }

    private List<StickerInfo> loadPackageStickers(String path) {
        List<StickerInfo> stickers = new ArrayList<>();
        // Any failure while reading the package keeps the stickers read so far
        try {
            String[] fileNames = assets.list(PACKAGE_DIR + File.separator + path);
            for (String name : fileNames) {
                // Skips the package thumbnail, which loadLocalPackages names thumb.jpg, along with
                // any other name containing "thumb".
                if (name.contains("thumb")) continue;
                StickerInfo sticker = new StickerInfo();
                sticker.setSource(StickerInfo.StickerSource.LOCAL);
                try {
                    // Example: entry sticker_12 in package folder p gives order 12 and the image
                    // string local:sticker-package/p/sticker_12/sticker.png.
                    int id = Integer.parseInt(name.replace(STICKER_PREFIX, ""));
                    sticker.setOrder(id);
                } catch (Exception e) {
                    continue;
                }
                sticker.setPackageName(LOCAL_PREFIX + PACKAGE_DIR + File.separator + path + File.separator + name + File.separator + STICKER_IMAGE);
                sticker.setAuthorName(LOCAL_PREFIX + PACKAGE_DIR + File.separator + path + File.separator + name + File.separator + THUMB_IMAGE);
                sticker.setThumbnailPath(name);
                stickers.add(sticker);
            }
        } catch (Exception e) {
        } catch (Error e) {
        }
        return stickers;
    }

    private List<StickerInfo> loadStickersFromDir(String path) {
        List<StickerInfo> stickers = new ArrayList<>();
        File dir = new File(path);
        if (!dir.exists() || !dir.isDirectory()) {
            return stickers;
        }
        String[] dirNames = dir.list();
        for (String name : dirNames != null ? dirNames : new String[0]) {
            File fl = new File(path, name);
            // Non-folders are ignored here rather than deleted. The result stays in the order
            // dir.list gives, unsorted and with no size set.
            if (fl.isDirectory()) {
                StickerInfo sticker = new StickerInfo();
                sticker.setSource(StickerInfo.StickerSource.DISK);
                try {
                    String idString = name.replace(STICKER_PREFIX, "");
                    int id = Integer.parseInt(idString);
                    sticker.setOrder(id);
                } catch (Exception e) {
                    continue;
                }
                sticker.setThumbnailPath(name);
                sticker.setTitle(fl.getAbsolutePath());
                sticker.setPackageName(DISK_PREFIX + fl.getAbsolutePath() + File.separator + STICKER_IMAGE);
                sticker.setAuthorName(DISK_PREFIX + fl.getAbsolutePath() + File.separator + THUMB_IMAGE);
                stickers.add(sticker);
            }
        }
        return stickers;
    }

    /**
     * Package folders are named sticker_pkg_<int>: sticker_pkg_12 gets id 12. Stray files are
     * deleted, except .zip files, which may be downloads still in progress; names that do not
     * parse are skipped.
     */
    private List<StickerResource> loadDiskPackages() {
        List<StickerResource> resources = new ArrayList<>();
        String path = ResourcePaths2.getStickerPackagePath();
        if (TextUtils.isEmpty(path)) {
            return resources;
        }
        File dir = new File(path);
        if (!dir.exists() || !dir.isDirectory()) {
            return resources;
        }
        String[] dirNames = dir.list();
        for (String name : dirNames != null ? dirNames : new String[0]) {
            File fl = new File(dir, name);
            if (!fl.isDirectory()) {
                if (!name.endsWith(".zip")) {
                    FileUtils.deleteFile(fl);
                }
                continue;
            }

            StickerResource resource = new StickerResource();
            try {
                String idString = name.replace(PACKAGE_PREFIX, "");
                int id = Integer.parseInt(idString);
                resource.id = id;
            } catch (Exception e) {
                Log.e("123", "id error:" + e.getMessage());
                continue;
            }
            resource.source = StickerResource.ResourceSource.DISK;
            // The sort below uses this timestamp through ResourceTimeComparator.
            resource.timestamp = fl.lastModified();
            resource.url = fl.getAbsolutePath();
            // Unlike the sticker strings, path is a plain file path with no DISK_PREFIX, built
            // from the folder's File path plus sticker_thumb.jpg.
            resource.path = fl + File.separator + THUMB_IMAGE;
            resources.add(resource);
        }

        if (!resources.isEmpty()) Collections.sort(resources, new ResourceTimeComparator());
        return resources;
    }

    private List<StickerResource> loadLocalPackages() throws IOException {
        // An IOException here propagates to getStickerPackages, which then drops every bundled
        // package but keeps the disk ones.
        String[] subDirectories = assets.list(PACKAGE_DIR);
        List<StickerResource> resources = new ArrayList<>();
        for (String dirName : subDirectories) {
            StickerResource resource = new StickerResource();
            resource.source = StickerResource.ResourceSource.LOCAL;
            try {
                String idString = dirName.replace(PACKAGE_PREFIX, "");
                int id = Integer.parseInt(idString);
                resource.id = id;
            } catch (Exception e) {
                continue;
            }
            // url keeps only the folder name; getStickers passes it to loadPackageStickers, which
            // adds PACKAGE_DIR in front again.
            resource.url = dirName;
            // Bundled package thumbnails use thumb.jpg and an untagged asset path, not
            // THUMB_IMAGE.
            resource.path = PACKAGE_DIR + File.separator + dirName + File.separator + "thumb.jpg";
            resources.add(resource);
        }
        return resources;
    }
}
