/*
 * Extracts a downloaded resource zip into the folder that holds the zip, choosing a strategy from
 * the resource type. Sticker-style types either move the archive's top folder to a per-item folder
 * (unzipFile) or rewrite each entry's top folder while extracting (unzipFlattened). Frame and
 * template types extract in place and rewrite the id inside every .json entry to match the item
 * being installed. Every entry path passes through resolveEntry before anything is written, and
 * the two dispatchers turn any exception into false.
 */
package com.torrorex.photo.resdownload.util;

import android.text.TextUtils;

import com.torrorex.photo.resdownload.ResDownloadConfig.ResourceType;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class ResourceUnzipper {

    /**
     * Dispatches on a numeric type code and returns true only when the chosen extractor reports
     * success.
     */
    public static boolean unzipResource(String zipFilePath, int itemId, int resourceType) {
        File zipFile = new File(zipFilePath);
        String path = "";
        boolean flag = false;
        switch (resourceType) {
            // Code 1 only sets the folder name here; example: item 7 ends up in <zip
            // folder>/sticker_pkg_7.
            case 1:
                path = "sticker_pkg_" + itemId;
                break;
            // Codes 2 and 3 take the same template path, so both patch template_id.
            case 2:
                try {
                    // Returns the patch result directly; an exception gives false.
                    return unzipAndPatchTemplate(zipFilePath, zipFile.getParent(), itemId, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            case 3:
                try {
                    return unzipAndPatchTemplate(zipFilePath, zipFile.getParent(), itemId, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            // Code 4 patches frame_id instead of template_id.
            case 4:
                try {
                    return unzipAndPatchFrame(zipFilePath, zipFile.getParent(), itemId, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
        }
        // Types other than template/frame reach a plain unzip
        try {
            String result;
            // Code 1 moves the archive's top folder and deletes the zip. Every code not handled by
            // the switch keeps the zip and flattens with the empty folder name left from the
            // switch.
            if (resourceType == 1) {
                result = unzipFile(zipFilePath, zipFile.getParent(), true, path);
            } else {
                result = unzipFlattened(zipFilePath, zipFile.getParent(), false, path);
            }
            // Both extractors signal failure with an empty string, so any non-empty result counts
            // as success.
            if (!TextUtils.isEmpty(result)) {
                flag = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * Enum-based dispatcher. Frame, collage, PIP and mirror go to the id-patching extractors.
     * Every other type picks a folder name made of a prefix plus the item id and is extracted
     * flattened; example: TYPE_EMOJI with itemId 42 extracts into <zip folder>/emoji_42.
     */
    public static boolean unzipResourceOfType(String zipFilePath, int itemId, ResourceType resourceType) {
        File zipFile = new File(zipFilePath);
        String path = "";
        // Starts true and is cleared by an empty result or by any exception.
        boolean flag = true;
        switch (resourceType) {
            case TYPE_STICKER:
                path = "sticker_pkg_" + itemId;
                break;
            case TYPE_EMOJI:
                path = "emoji_" + itemId;
                break;
            case TYPE_FRAME:
                try {
                    return unzipAndPatchFrame(zipFilePath, zipFile.getParent(), itemId, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            case TYPE_TEXTURE:
                path = "texture_" + itemId;
                break;
            case TYPE_LIGHT:
                path = "flare_" + itemId;
                break;
            case TYPE_HALO:
                path = "halo_" + itemId;
                break;
            case TYPE_DECALS:
                path = "decals_" + itemId;
                break;
            case TYPE_TTF:
                path = "ttf_" + itemId;
                break;
            case TYPE_COLLAGE:
                try {
                    return unzipAndPatchTemplate(zipFilePath, zipFile.getParent(), itemId, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            case TYPE_TRANSFORM_FACE:
                path = "face_" + itemId;
                break;
            case TYPE_FACE_PLUS:
                path = "face_plus_" + itemId;
                break;
            case TYPE_NEW_FILTER:
                path = "new_filter_" + itemId;
                break;
            case TYPE_PIP:
                try {
                    return unzipAndPatchTemplate(zipFilePath, zipFile.getParent(), itemId, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            // Background shares the texture_ prefix with TYPE_TEXTURE, so a background and a
            // texture with the same id extract into the same folder.
            case TYPE_BACKGROUND:
                path = "texture_" + itemId;
                break;
            case TYPE_LIGHT_LEAK:
                path = "light_leak_" + itemId;
                break;
            case TYPE_MIRROR:
                // Mirror templates use the same template_id patching as collage and PIP.
                try {
                    return unzipAndPatchTemplate(zipFilePath, zipFile.getParent(), itemId, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            case TYPE_CLIPIC:
                path = "clipic_" + itemId;
                break;
            case TYPE_DOUBLE_EXPOSURE:
                path = "exposure_" + itemId;
                break;
            case TYPE_CITY:
                path = "urban_" + itemId;
                break;
            case TYPE_TEXTURE_RENDER:
                path = "texture_render_" + itemId;
                break;
            case TYPE_POLAR:
                path = "polar_" + itemId;
                break;
            case TYPE_CLIPICT_TEXT:
                path = "clipic_text_" + itemId;
                break;
            // Types without a case extract into a sticker_pkg_ folder.
            default:
                path = "sticker_pkg_" + itemId;
                break;
        }
        try {
            // deleteZip is false here, so for every flattened type the downloaded zip stays beside
            // the extracted folder.
            String result = unzipFlattened(zipFilePath, zipFile.getParent(), false, path);
            if (TextUtils.isEmpty(result)) {
                flag = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            flag = false;
        }
        return flag;
    }

    /**
     * Extracts every entry under targetDir with its archive path, remembering the shallowest
     * folder seen. It then renames that folder to targetDir/path and returns that path, or returns
     * "" on any failure. Example: entries pack/ and pack/a.png with path sticker_pkg_7 produce
     * targetDir/pack, which is renamed to targetDir/sticker_pkg_7. The zip is deleted only after
     * the rename succeeds; an early return leaves the zip and any partly extracted files in place.
     */
    public static String unzipFile(String zipFilePath, String targetDir, boolean deleteZip, String path) throws Exception {
        ZipInputStream inputStream = new ZipInputStream(new FileInputStream(zipFilePath));
        try {
        ZipEntry zipEntry;
        String szName;
        String targetPath = targetDir + File.separator + path;
        String targetDirPath = new File(targetDir).getAbsolutePath();
        String rootFolderName = null;
        while ((zipEntry = inputStream.getNextEntry()) != null) {
            szName = zipEntry.getName();
            if (zipEntry.isDirectory()) {
                // resolveEntry throws IOException for an entry outside targetDir, which ends the
                // whole extraction.
                File file = resolveEntry(targetDir, szName);
                if (!file.exists()) {
                    if (!file.mkdirs()) {
                        return "";
                    }
                }
                // Keeps the shortest absolute path, which is the folder nearest targetDir; for
                // pack/ and pack/img/ it stays at targetDir/pack whatever the entry order.
                if (TextUtils.isEmpty(rootFolderName) || rootFolderName.length() > file.getAbsolutePath().length()) {
                    rootFolderName = file.getAbsolutePath();
                }
            } else {
                File file = resolveEntry(targetDir, szName);
                if (!file.getParentFile().exists()) {
                    file.getParentFile().mkdirs();
                }
                // A file at the archive's top level lies in targetDir itself, which is no folder of
                // the archive and cannot move into targetDir/path.
                String parentPath = file.getParentFile().getAbsolutePath();
                if (!parentPath.equals(targetDirPath)
                        && (TextUtils.isEmpty(rootFolderName) || rootFolderName.length() > parentPath.length())) {
                    rootFolderName = parentPath;
                }
                // An existing file or folder at the entry's path is removed first so createNewFile
                // can succeed; if the removal fails, the extraction stops with "".
                boolean result = true;
                if (file.exists()) {
                    if (file.isDirectory()) {
                        result = deleteRecursively(file);
                    } else {
                        result = file.delete();
                    }
                }
                if (!result || !file.createNewFile()) {
                    return "";
                }
                // 获取文件输出流
                FileOutputStream fileOutputStream = new FileOutputStream(file);
                try {
                int read = 0;
                byte buffer[] = new byte[1024];

                // read returns -1 at the end of the current entry, not the end of the archive, so
                // this loop copies exactly one entry.
                while ((read = inputStream.read(buffer)) != -1) {
                    fileOutputStream.write(buffer, 0, read);
                    fileOutputStream.flush();
                }
                } finally {
                    fileOutputStream.close();
                }
            }
        }
        // An archive with no folder at all has nothing to move, which is a failure
        if (null == rootFolderName) {
            return "";
        }
        // Move the shallowest extracted folder to the target folder
        if (!rootFolderName.equals(targetPath)) {
            File rootFolder = new File(rootFolderName);
            File targetFolder = new File(targetPath);
            // Clears whatever occupies the target name so the rename can take it; a failed
            // deletion ends with "".
            if (targetFolder.exists() && (targetFolder.isDirectory() ? !deleteRecursively(targetFolder) : !targetFolder.delete())) {
                return "";
            }
            // renameTo moves the folder with everything extracted into it; on failure the
            // extracted folder stays under its archive name.
            if (!rootFolder.renameTo(new File(targetPath))) {
                return "";
            }
        }
        if (deleteZip) {
            File zipFile = new File(zipFilePath);
            if (zipFile.exists()) {
                zipFile.delete();
            }
        }
        return targetPath;
        } finally {
            // Closing in finally releases the zip file on every return path, including the early
            // "" returns.
            inputStream.close();
        }
    }

    /**
     * Extracts every file with the archive's top folder replaced by path, so the contents land
     * under targetDir/path however the archive names its folder. Example: entries pack/ and
     * pack/img/a.png with path emoji_5 give targetDir/emoji_5/img/a.png. Folder entries are never
     * created under their own names; file entries create their parent folders. Returns "" when a
     * folder or file cannot be created.
     */
    public static String unzipFlattened(String zipFilePath, String targetDir, boolean deleteZip, String path) throws Exception {
        ZipInputStream inputStream = new ZipInputStream(new FileInputStream(zipFilePath));
        try {
        ZipEntry zipEntry;
        String szName = "";

        // Set again on each folder entry, so with several top folders the last one seen is the one
        // replaced in later file names.
        String rootFolderName = "";
        String firstSegment = "";
        while ((zipEntry = inputStream.getNextEntry()) != null) {
            szName = zipEntry.getName();
            if (zipEntry.isDirectory()) {
                // The first segment of the directory name is the archive's top folder.
                rootFolderName = szName.substring(0, szName.indexOf("/"));
                // Each folder entry only makes sure targetDir/path exists; nested folders appear
                // through the parent creation done for the files below them.
                File folder = new File(targetDir + File.separator + path);
                if (!folder.exists()) {
                    if (!folder.mkdirs()) {
                        return "";
                    }
                }
            } else {
                // Replace the archive's top folder with the given folder name
                String s = "";
                if(!TextUtils.isEmpty(rootFolderName)){
                    // Files whose names do not begin with the remembered top folder keep their
                    // archive names and land directly under targetDir.
                    if (szName.startsWith(rootFolderName + "/")) {
                        szName = path + szName.substring(rootFolderName.length());
                    }
                }else{
                    // With no folder entry seen yet, the first segment of each file's own name is
                    // replaced and remembered as the name to return; a top-level file with no
                    // slash keeps its name.
                    if(szName.contains("/")){
                        int index = szName.indexOf("/");
                        if(index > 0 && index < szName.length()){
                            firstSegment = szName.substring(0, index);
                            s = path + szName.substring(index);
                            szName =  s;
                        }
                    }
                }
                // The rewritten name is still checked, so a name whose .. segments lead out of
                // targetDir throws.
                File file = resolveEntry(targetDir, szName);
                if (!file.getParentFile().exists()) {
                    file.getParentFile().mkdirs();
                }
                boolean result = true;
                if (file.exists()) {
                    if (file.isDirectory()) {
                        result = deleteRecursively(file);
                    } else {
                        result = file.delete();
                    }
                }
                if (!result || !file.createNewFile()) {
                    return "";
                }
                // 获取文件输出流
                FileOutputStream fileOutputStream = new FileOutputStream(file);
                try {
                int read = 0;
                byte buffer[] = new byte[1024];

                while ((read = inputStream.read(buffer)) != -1) {
                    fileOutputStream.write(buffer, 0, read);
                    fileOutputStream.flush();
                }
                } finally {
                    fileOutputStream.close();
                }
            }
        }
        // Both callers in this class pass false, so the zip is kept.
        if (deleteZip) {
            File zipFile = new File(zipFilePath);
            if (zipFile.exists()) {
                zipFile.delete();
            }
        }
        // Returns the archive's folder name, not the new path. An archive with no folder at all
        // returns "", which both callers treat as failure.
        return TextUtils.isEmpty(rootFolderName) ? firstSegment : rootFolderName;
        } finally {
            inputStream.close();
        }
    }

    /**
     * Extracts every entry under targetDir with its archive path, replacing any folder or file
     * already there. Each .json entry gets its frame_id rewritten to frameId before it is written.
     * Returns false if a folder or file cannot be recreated, and true once all entries are
     * written; the zip is deleted only on success and only when deleteZip is set.
     */
    public static boolean unzipAndPatchFrame(String zipFilePath, String targetDir, int frameId, boolean deleteZip) throws Exception {
        ZipInputStream inputStream = new ZipInputStream(new FileInputStream(zipFilePath));
        try {
        ZipEntry zipEntry;
        String szName;
        while ((zipEntry = inputStream.getNextEntry()) != null) {
            szName = zipEntry.getName();
            if (zipEntry.isDirectory()) {
                // Folder entry names end with a slash; dropping it gives the folder path to
                // recreate.
                szName = szName.substring(0, szName.length() - 1);
                File folder = resolveEntry(targetDir, szName);
                boolean delete = true;
                // An existing folder is deleted with all its contents before it is recreated, so
                // files left in that folder by an earlier extraction do not survive.
                if (folder.exists()) {
                    if (folder.isDirectory()) {
                        delete = deleteRecursively(folder);
                    } else {
                        delete = folder.delete();
                    }
                }
                if (!delete || !folder.mkdirs()) {
                    return false;
                }
            } else {
                // Parents are not created here, so each file entry must follow the folder entry
                // that makes its directory; otherwise createNewFile throws IOException.
                File file = resolveEntry(targetDir, szName);
                boolean delete = true;
                if (file.exists()) {
                    if (file.isDirectory()) {
                        delete = deleteRecursively(file);
                    } else {
                        delete = file.delete();
                    }
                }
                if (!delete || !file.createNewFile()) {
                    return false;
                }
                // 获取文件输出流
                FileOutputStream fileOutputStream = new FileOutputStream(file);
                try {
                int read = 0;
                byte buffer[] = new byte[1024];
                ByteArrayOutputStream content = new ByteArrayOutputStream();
                // Non-JSON entries stream straight through; only names ending in .json are
                // buffered whole in memory so they can be parsed.
                if (!szName.endsWith(".json")) {
                    while ((read = inputStream.read(buffer)) != -1) {
                        fileOutputStream.write(buffer, 0, read);
                        fileOutputStream.flush();
                    }
                } else {
                    while ((read = inputStream.read(buffer)) != -1) {
                        content.write(buffer, 0, read);
                    }
                    // The entry is decoded as UTF-8 and the patched text is written back;
                    // unparseable JSON is written unchanged because patchFrameId returns its
                    // input.
                    String patchContent = patchFrameId(frameId, content.toString("utf-8"));
                    fileOutputStream.write(patchContent.getBytes());
                }
                } finally {
                    fileOutputStream.close();
                }
            }
        }
        if (deleteZip) {
            File zipFile = new File(zipFilePath);
            if (zipFile.exists()) {
                zipFile.delete();
            }
        }
        return true;
        } finally {
            inputStream.close();
        }
    }

    /**
     * Same steps as unzipAndPatchFrame, but .json entries have their template_id patched and, when
     * rewritten, gain a download_time stamp.
     */
    public static boolean unzipAndPatchTemplate(String zipFilePath, String targetDir, int templateId, boolean deleteZip) throws Exception {
        ZipInputStream inputStream = new ZipInputStream(new FileInputStream(zipFilePath));
        try {
        ZipEntry zipEntry;
        String szName;
        while ((zipEntry = inputStream.getNextEntry()) != null) {
            szName = zipEntry.getName();
            if (zipEntry.isDirectory()) {
                szName = szName.substring(0, szName.length() - 1);
                File folder = resolveEntry(targetDir, szName);
                boolean delete = true;
                if (folder.exists()) {
                    if (folder.isDirectory()) {
                        delete = deleteRecursively(folder);
                    } else {
                        delete = folder.delete();
                    }
                }
                if (!delete || !folder.mkdirs()) {
                    return false;
                }
            } else {
                File file = resolveEntry(targetDir, szName);
                boolean delete = true;
                if (file.exists()) {
                    if (file.isDirectory()) {
                        delete = deleteRecursively(file);
                    } else {
                        delete = file.delete();
                    }
                }
                if (!delete || !file.createNewFile()) {
                    return false;
                }
                // 获取文件输出流
                FileOutputStream fileOutputStream = new FileOutputStream(file);
                try {
                int read = 0;
                byte buffer[] = new byte[1024];
                ByteArrayOutputStream content = new ByteArrayOutputStream();
                if (!szName.endsWith(".json")) {
                    while ((read = inputStream.read(buffer)) != -1) {
                        fileOutputStream.write(buffer, 0, read);
                        fileOutputStream.flush();
                    }
                } else {
                    while ((read = inputStream.read(buffer)) != -1) {
                        content.write(buffer, 0, read);
                    }
                    String patchContent = patchTemplateId(templateId, content.toString("utf-8"));
                    fileOutputStream.write(patchContent.getBytes());
                }
                } finally {
                    fileOutputStream.close();
                }
            }
        }
        if (deleteZip) {
            File zipFile = new File(zipFilePath);
            if (zipFile.exists()) {
                zipFile.delete();
            }
        }
        return true;
        } finally {
            inputStream.close();
        }
    }

    /**
     * Returns json untouched when it already carries frameId or cannot be parsed. Otherwise it
     * returns the reserialized object with frame_id set to frameId; example: {"frame_id":3} with
     * frameId 8 becomes {"frame_id":8}.
     */
    public static String patchFrameId(int frameId, String json) {
        try {
            JSONObject content = new JSONObject(json);
            // Without a frame_id key no field is added; the object is only reserialized, which
            // drops the original whitespace.
            if (content.has("frame_id")) {
                if (content.getInt("frame_id") == frameId) {
                    return json;
                } else {
                    content.put("frame_id", frameId);
                }
            }
            return content.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return json;
        }
    }

    /**
     * Works like patchFrameId but for template_id, and every rewritten result also gets
     * download_time set to the current epoch milliseconds. When template_id already equals
     * templateId, the original text comes back without a timestamp; when the key is missing, only
     * the timestamp is added. Example: {"template_id":1} with templateId 9 becomes an object with
     * template_id 9 and the current download_time.
     */
    public static String patchTemplateId(int templateId, String json) {
        try {
            JSONObject content = new JSONObject(json);
            if (content.has("template_id")) {
                if (content.getInt("template_id") == templateId) {
                    return json;
                } else {
                    content.put("template_id", templateId);
                }
            }
            content.put("download_time", System.currentTimeMillis());
            return content.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return json;
        }
    }

    /**
     * Builds targetDir/name and rejects it unless its canonical path is targetDir itself or lies
     * inside it. Canonical paths resolve .. segments and symbolic links first. Example: name
     * ../x.png under /data/t resolves to /data/x.png, which is outside /data/t/, so an IOException
     * ends the extraction. The returned File keeps the path as built, not the canonical one.
     */
    private static File resolveEntry(String targetDir, String name) throws IOException {
        File file = new File(targetDir + File.separator + name);
        String base = new File(targetDir + File.separator).getCanonicalPath();
        // Appending the separator stops a sibling such as /data/t2 from passing as a prefix of
        // /data/t.
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        String dest = file.getCanonicalPath();
        if (!dest.equals(base) && !dest.startsWith(prefix)) {
            throw new IOException("Zip entry is outside the target directory: " + name);
        }
        return file;
    }

    /**
     * Deletes depth-first and returns false at the first failure, leaving the remaining children
     * in place. A path that does not exist also returns false, because delete fails on it, which
     * is why the callers check exists first.
     */
    public static boolean deleteRecursively(File targetFile) {
        boolean result = true;
        if (targetFile.isDirectory()) {
            String[] chilren = targetFile.list();
            for (int i = 0; i < chilren.length; i++) {
                result = deleteRecursively(new File(targetFile, chilren[i]));
                if (!result) {
                    break;
                }
            }
        }
        // A directory is deleted only after all its children are gone, since File.delete fails on
        // a non-empty directory.
        if (result) {
            result = targetFile.delete();
        }
        return result;
    }
}
