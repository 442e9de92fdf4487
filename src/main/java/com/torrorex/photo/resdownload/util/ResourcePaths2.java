/*
 * Builds, and creates on demand, the folders the app keeps on external storage: camera, logger, a
 * collage temp folder, a resource folder with one subfolder per downloaded asset type, and zip
 * file paths inside those subfolders. Every path starts from getExternalStoragePath, which yields
 * null unless storage is mounted. getAppSubDir then appends the app folder and a subfolder, and
 * isDirReady creates that folder and records the outcome in a shared static map. Resource getters
 * go through getResourcePath, which also drops a .nomedia file, and then getResourceSubDir. The
 * zip getters append a file name and return null when their folder can't be had.
 */
package com.torrorex.photo.resdownload.util;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

/**
 * 各组件路径
 */
public class ResourcePaths2 {
    /**
     * Folder under the storage root that holds every getAppSubDir path, giving
     * root/artify-camera/sub/.
     */
    private static final String appDir = "artify-camera";

    /**
     * 相机 相关
     */
    private static final String cameraDir = "ArtifyCamera";

    // 日志的目录
    private static final String loggerDir = "logger";

    // 资源型
    private static final String resourceDir = "resource";

    // 拼图的临时目录
    private static final String tempFrameDir = "temp/collage_temp_frame";

    /**
     * Keyed by the full path string and shared by all callers. Only a true entry lets isDirReady
     * skip the disk, so a folder deleted after a successful check still reports ready; a false
     * entry is retried on the next call.
     */
    private static HashMap<String, Boolean> existenceCache = new HashMap<>();

    /**
     * 相机目录
     */
    public static String getCameraPath() {
        // Returns an empty string, not null, when storage is unmounted or the folder can't be
        // made; a usable path ends with a separator because getAppSubDir appends one.
        String path = getAppSubDir(cameraDir);
        if (!isDirReady(path)) {
            path = "";
        }
        return path;
    }

    public static String getLoggerPath() {
        String path = getAppSubDir(loggerDir);

        if (!isDirReady(path)) {
            path = "";
        }
        return path;
    }

    /**
     * 拼图临时文件目录
     */
    public static String getTempFramePath() {
        // The two-level subfolder is created in one go because isDirReady uses mkdirs.
        String path = getAppSubDir(tempFrameDir);

        if (isDirReady(path)) {
            // The empty .nomedia marker tells the Android media scanner to skip this folder; if
            // creating it fails, the error is only printed and the path is still returned.
            String nomediaPath = path + File.separator + ".nomedia";
            File nomedia = new File(nomediaPath);
            if (!nomedia.exists()) {
                try {
                    nomedia.createNewFile();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            path = "";
        }
        return path;
    }

    /**
     * Returns the path for a new JPEG under Filter_master/photo at the storage root, outside the
     * app folder; only the directory is created, never the file, and any throwable leads to null.
     */
    public static String createPhotoPath() {
        String photoPath = null;

        try {
            String dirPath = getExternalStoragePath();
            File dir = new File(dirPath, "Filter_master/photo");
            // Stays "welcome!" when the folder already existed, and becomes "yes" or "no" from
            // mkdirs; the check below goes on only when the folder exists or was just made.
            String str_Welcome = "welcome!";
            if (!dir.exists()) {
                if (dir.mkdirs()) str_Welcome = "yes";
                else str_Welcome = "no";
            }
            if ((dir.exists()) || (str_Welcome.equals("yes"))) {
                String strDateFormat = "yyyyMMdd_HHmmss";
                // The name has second resolution (photo_yyyyMMdd_HHmmss.jpg), so two calls within
                // the same second return the same path.
                String date = new SimpleDateFormat(strDateFormat).format(new Date());
                File photo = new File(dir.getPath() + File.separator + "photo_" + date + ".jpg");
                photoPath = photo.getAbsolutePath();
            }
        } catch (Error err) {
        } catch (Exception err) {
        }

        return photoPath;
    }

    /**
     * Each resource getter returns resource/<name> under the app folder, creating it if needed, or
     * null when it can't be made.
     */
    public static String getStickerPath(){
        return getResourceSubDir("sticker");
    }
    public static String getStickerPackagePath(){
        return getResourceSubDir("sticker_package");
    }
    public static String getEmojiPath(){
        return getResourceSubDir("emoji");
    }
    public static String getFramePath(){
        return getResourceSubDir("frame");
    }
    public static String getLightPath(){
        return getResourceSubDir("light");
    }
    public static String getHaloPath(){
        return getResourceSubDir("halo");
    }
    public static String getCityPath(){
        return getResourceSubDir("city");
    }
    public static String getTextureRenderNetPath(){
        return getResourceSubDir("texture_render_net");
    }
    public static String getPolarPath(){
        return getResourceSubDir("polar");
    }
    public static String getClipicTextPath(){
        return getResourceSubDir("clipic_text");
    }
    public static String getTexturePath(){
        return getResourceSubDir("texture");
    }
    public static String getLightLeakPath(){
        return getResourceSubDir("light_leak");
    }
    public static String getDecalsPath(){
        return getResourceSubDir("decals");
    }
    public static String getClipicPath(){
        return getResourceSubDir("clipic");
    }
    public static String getDoubleExposurePath(){
        return getResourceSubDir("double_exposure");
    }
    public static String getTtfPath(){
        return getResourceSubDir("ttf");
    }
    public static String getFacePlusPath(){
        return getResourceSubDir("face_plus");
    }
    public static String getNewFilterPath(){
        return getResourceSubDir("new_filter");
    }
    public static String getTransformFacePath(){
        return getResourceSubDir("transform_face");
    }
    public static String getBackgroundTexturePath(){
        return getResourceSubDir("background_texture");
    }
    public static String getMirrorPath(){
        return getResourceSubDir("mirror");
    }
    public static String getTemplatePath(){
        return getResourceSubDir("template");
    }
    public static String getFaceScorePath(){
        return getResourceSubDir("face_score");
    }

    public static String getGradient2Path() {
        return getResourceSubDir("gradient_2");
    }

    public static String getPriFilterPath() {
        return getResourceSubDir("pri_filter");
    }


    /**
     * 贴图下载的 zip 包的保存路径
     */
    public static String getStickerZipPath(int id){
        // With id 7 this gives <resource>/sticker_package/sticker7.zip; null when the package
        // folder is unavailable.
        String path = getStickerPackagePath();
        if(TextUtils.isEmpty(path)) return null;
        path +=File.separator + "sticker"+id +".zip";
        return path;
    }
    public static String getFrameZipPath(int id){
        String path = getFramePath();
        if(TextUtils.isEmpty(path)) return null;

        path += File.separator+"frame"+id + ".zip";
        return path;
    }
    public static String getEmojiZipPath(int id){
        String path = getEmojiPath();
        if(TextUtils.isEmpty(path)) return null;

        path +=File.separator + "emoji"+id + ".zip";
        return path;
    }
    /**
     * The id is a String here and is concatenated as given, so with "a1" the name is facea1.zip.
     */
    public static String getFaceZipPath(String id){
        String path = getTransformFacePath();
        if(TextUtils.isEmpty(path)) return null;

        path +=File.separator + "face"+id + ".zip";
        return path;
    }
    public static String getLightZipPath(int id){
        String path = getLightPath();
        if(TextUtils.isEmpty(path)) return null;

        path +=File.separator + "light"+id + ".zip";
        return path;
    }
    public static String getTextureZipPath(int id){
        String path = getTexturePath();
        if(TextUtils.isEmpty(path)) return null;

        path +=File.separator + "texture"+id + ".zip";
        return path;
    }
    /**
     * Uses the same "texture" prefix as getTextureZipPath, but the files sit in the city folder,
     * so the names do not collide.
     */
    public static String getCityTextureZipPath(int id){
        String path = getCityPath();
        if(TextUtils.isEmpty(path)) return null;

        path +=File.separator + "texture"+id + ".zip";
        return path;
    }
    public static String getTextureRenderZipPath(int id){
        String path = getTextureRenderNetPath();
        if(TextUtils.isEmpty(path)) return null;

        path +=File.separator + "texture_render"+id + ".zip";
        return path;
    }
    public static String getPolarZipPath(int id){
        String path = getPolarPath();
        if(TextUtils.isEmpty(path)) return null;

        path +=File.separator + "polar"+id + ".zip";
        return path;
    }
    public static String getClipicTextZipPath(int id){
        String path = getClipicTextPath();
        if(TextUtils.isEmpty(path)) return null;

        // With id 3 this gives clipic_3.zip in clipic_text, next to getClipicZipPath's clipic3.zip
        // in the clipic folder.
        path +=File.separator + "clipic_"+id + ".zip";
        return path;
    }
    public static String getDecalsZipPath(int id){
        String path = getDecalsPath();
        if(TextUtils.isEmpty(path)) return null;

        // The file name is only the id, so id 12 gives decals/12.zip.
        path +=File.separator + id + ".zip";
        return path;
    }
    public static String getHaloZipPath(int id){
        String path = getHaloPath();
        if(TextUtils.isEmpty(path)) return null;

        path +=File.separator + "halo"+id + ".zip";
        return path;
    }

    public static String getFacePlusZipPath(int id){
        String path = getFacePlusPath();
        if(TextUtils.isEmpty(path)) return null;

        path +=File.separator + "face_plus"+id + ".zip";
        return path;
    }
    public static String getNewFilterZipPath(int id){
        String path = getNewFilterPath();
        if(TextUtils.isEmpty(path)) return null;

        path +=File.separator + "new_filter"+id + ".zip";
        return path;
    }
    public static String getTtfZipPath(int id){
        String path = getTtfPath();
        if(TextUtils.isEmpty(path)) return null;

        path +=File.separator + "ttf"+id + ".zip";
        return path;
    }
    public static String getTemplateZipPath(int id){
        String path = getTemplatePath();
        if(TextUtils.isEmpty(path)) return null;

        path +=File.separator + "template"+id + ".zip";
        return path;
    }
    public static String getMirrorTemplateZipPath(int id){
        String path = getMirrorPath();
        if(TextUtils.isEmpty(path)) return null;

        // Reuses the "template" prefix, but in the mirror folder rather than the template folder.
        path +=File.separator + "template"+id + ".zip";
        return path;
    }
    public static String getBackgroundTextureZipPath(int id){
        String path = getBackgroundTexturePath();
        if(TextUtils.isEmpty(path)) return null;

        path +=File.separator + "backgroundTexture"+id + ".zip";
        return path;
    }
    public static String getLightLeakZipPath(int id){
        String path = getLightLeakPath();
        if(TextUtils.isEmpty(path)) return null;

        path +=File.separator + "light_leak"+id + ".zip";
        return path;
    }
    public static String getClipicZipPath(int id){
        String path = getClipicPath();
        if(TextUtils.isEmpty(path)) return null;

        path +=File.separator + "clipic"+id + ".zip";
        return path;
    }
    public static String getExposureZipPath(int id){
        String path = getDoubleExposurePath();
        if(TextUtils.isEmpty(path)) return null;

        path +=File.separator + "exposure"+id + ".zip";
        return path;
    }

    /**
     * 判断目录是否可用（结果带缓存）
     */
    private static boolean isDirReady(String path) {
        // Returns false for null or empty input without touching the disk.
        boolean isReady = false;

        if (!TextUtils.isEmpty(path)) {
            Boolean exist = existenceCache.get(path);
            //当且仅当 value为真的时候才走这里
            if ((exist != null) && exist) {
                isReady = true;
            }
            if (!isReady) {
                File dir = new File(path);
                if (!dir.exists()) {
                    try {
                        // The result of mkdirs is ignored; readiness comes from the exists check
                        // that follows, so a folder made by someone else in the meantime still
                        // counts.
                        dir.mkdirs();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Both outcomes are stored, but only true is honoured on later calls.
                isReady = dir.exists();
                //更新数据
                existenceCache.put(path, isReady);
            }
        }

        return isReady;
    }


    /**
     * A null or empty storage root is returned unchanged, so callers get null rather than a
     * relative path; a root R with "logger" gives R/artify-camera/logger/.
     */
    private static String getAppSubDir(String subDir) {
        String path = getExternalStoragePath();

        if (!TextUtils.isEmpty(path)) {
            path = path + File.separator + appDir + File.separator + subDir + File.separator;
        }

        return path;
    }

    /**
     * Returns null when the storage state is anything but mounted, or when the platform gives no
     * directory.
     */
    public static String getExternalStoragePath() {
        String path = null;

        String dir = Environment.getExternalStorageState();
        if (dir.equals(Environment.MEDIA_MOUNTED)) {
            File sdCardFile = Environment.getExternalStorageDirectory();
            if (sdCardFile != null) {
                path = sdCardFile.getAbsolutePath();
            }
        }

        return path;
    }


    /**
     * 获取资源存放的总路径
     */
    public static String getResourcePath() {
        // Returns an empty string on failure, which getResourceSubDir treats as unavailable.
        String path = getAppSubDir(resourceDir);

        if (isDirReady(path)) {
            String nomediaPath = path + File.separator + ".nomedia";
            File nomedia = new File(nomediaPath);
            if (!nomedia.exists()) {
                try {
                    nomedia.createNewFile();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            path = "";
        }
        return path;
    }

    /**
     * Returns the subfolder path without a trailing separator, or null when it can't be made a
     * directory.
     */
    private static String getResourceSubDir (String subDir) {
        String resultPath = null;
        // new File("").getPath() is empty, so a failed resource root is caught by the emptiness
        // check. Wrapping in File also drops the trailing separator, so the appended one is not
        // doubled.
        File file = new File(getResourcePath());
        String path = file.getPath();

        if (!TextUtils.isEmpty(path)) {
            path = path + File.separator + subDir;
            File arFile = new File(path);
            if (!arFile.exists()) {
                // A false result from mkdirs gives null even if the folder appeared at the same
                // moment.
                if (arFile.mkdirs()) {
                    resultPath = path;
                }
            } else if (!arFile.isDirectory()){
                if ( arFile.delete()&& arFile.mkdirs()){
                    resultPath = path;
                }
            } else {
                resultPath = path;
            }
        }
        return resultPath;
    }
}
