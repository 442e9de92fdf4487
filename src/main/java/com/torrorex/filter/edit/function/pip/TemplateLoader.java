/*
 * Finds collage templates in three places, namely three fixed asset configs, template folders
 * under an external resource directory and template folders under the app's files directory, and
 * parses each JSON config into a CollageTemplate with its grid cells. loadTemplates scans and
 * parses on a new thread and hands the result to CallbackHandler, which calls the LoadListener on
 * the handler's thread together with the caller's token. applyTemplate either fails at once or
 * shows a confirm dialog that carries the template and callback as its tag. On confirm, a worker
 * thread deletes the template's folder under the external directory and posts success or failure
 * back through the same handler. The two directory paths are static and shared by all instances.
 */
package com.torrorex.filter.edit.function.pip;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.torrorex.common.util.CacheManager;
import com.torrorex.common.util.FileUtils;
import com.torrorex.filter.edit.dialog.FrameApplyDialog;
import com.torrorex.filter.edit.function.collage.CollageTemplate;
import com.torrorex.filter.edit.function.collage.LayerInfo;
import com.torrorex.photo.resdownload.util.ResourcePaths2;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TemplateLoader {
    //--Load function msg
    private static final int MSG_LOAD_OK = 100;
    private static final int MSG_LOAD_FAILED = 101;
    //--Apply callback msg
    private static final int MSG_APPLY_OK = 102;
    private static final int MSG_APPLY_FAILED = 103;

    /**
     * Resolved by the first constructor; a null result after a failed creation is retried by the
     * next constructor, and scanning treats null as no directory.
     */
    private static String sdTemplateDir = null;
    private static String internalTemplateDir = null;

    private static final String TEMPLATE_DIR = "collage-template";

    // 内置的3:1主题
    private static final ArrayList<String> BUILTIN_CONFIGS = new ArrayList<String>() {{
        add("template_pip/template3-1-32/template3-1-32_config.json");
        add("template_pip/template3-1-60/template3-1-60_config.json");
        add("template_pip/template3-1-61/template3-1-61_config.json");
    }};

    LoadListener listener;
    Context context;
    Handler handler;
    FrameApplyDialog applyDialog;

    public TemplateLoader(Context context, LoadListener listener) {

        if (sdTemplateDir == null)
            sdTemplateDir = createSdTemplateDir();

        if (internalTemplateDir == null)
            internalTemplateDir = createInternalTemplateDir(context);

        this.context = context;
        // The no-argument Handler binds to the Looper of the constructing thread, so the loader
        // must be built on a thread with a Looper, and every listener and callback call runs
        // there.
        this.handler = new CallbackHandler();
        this.listener = listener;
        this.applyDialog = new FrameApplyDialog(context, new ApplyConfirmListener());
    }

    public void loadTemplates(final String token) {

        new Thread() {
            @Override
            public void run() {
                super.run();
                Message msg = new Message();
                Bundle b = new Bundle();
                // The token travels in the Bundle so the listener can tell which request a result
                // belongs to.
                b.putString("token", token);
                msg.arg1 = 3; // type
                msg.setData(b);
                try {
                    // 内置的3：1主题
                    List<CollageTemplate> builtin = loadBuiltinTemplates();
                    // Category 3 is the only one these scans keep; folders whose first digit run
                    // is another number are filtered out.
                    List<CollageTemplate> tFromDir = loadSdTemplates(3);
                    List<CollageTemplate> insideDir = loadInternalTemplates(3);
                    List<CollageTemplate> ts = new ArrayList<>();
                    ts.addAll(tFromDir);
                    ts.addAll(insideDir);
                    // Downloaded templates with the newest download time first; the built-in ones
                    // are appended after sorting, so they come last.
                    Collections.sort(ts, new Comparator() {
                        @Override
                        public int compare(Object oo1, Object oo2) {
                            CollageTemplate o1 = (CollageTemplate) oo1;
                            CollageTemplate o2 = (CollageTemplate) oo2;
                            if (o1.downloadTime < o2.downloadTime)
                                return  1;
                            if (o1.downloadTime > o2.downloadTime) {
                                return -1;
                            }
                            return 0;
                        }
                    });
                    // add builtInTheme
                    ts.addAll(builtin);
                    // Ids from both cached JSON arrays are merged; an absent value or the text
                    // null adds nothing, and a parse error stops adding from that array.
                    ArrayList<Integer> allCollectIds = new ArrayList<>();
                    //收藏
                    String collectJsonTemp = CacheManager.getInstance(context)
                            .get("res_local_collect_3");
                    if (!TextUtils.isEmpty(collectJsonTemp)
                            && !"null".equals(collectJsonTemp)) {
                        try {
                            JSONArray jsonArray2 = new JSONArray(collectJsonTemp);
                            if (jsonArray2.length() > 0) {
                                for (int i = 0; i < jsonArray2.length(); i++) {
                                    allCollectIds.add(jsonArray2.getInt(i));
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    //门店收藏
                    String shopCollectJsonTemp = CacheManager.getInstance(context)
                            .get("res_local_collect_shop_3");
                    if (!TextUtils.isEmpty(shopCollectJsonTemp)
                            && !"null".equals(shopCollectJsonTemp)) {
                        try {
                            JSONArray jsonArray2 = new JSONArray(shopCollectJsonTemp);
                            if (jsonArray2.length() > 0) {
                                for (int i = 0; i < jsonArray2.length(); i++) {
                                    allCollectIds.add(jsonArray2.getInt(i));
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    //add allCollect
                    List<CollageTemplate> allTs = ts;
                    // When any collected id matches, only the collected templates are returned, in
                    // sorted order; if none match, the full list is returned. For example, ids [7]
                    // with templates 5, 7 and 9 yield just 7.
                    if (allCollectIds.size() > 0){
                        List<CollageTemplate> collectTs = new ArrayList<>();
                        for ( Iterator iter = ts.iterator(); iter.hasNext(); ){
                            CollageTemplate template = (CollageTemplate) iter.next();
                            if (allCollectIds.contains(template.id)) {
                                collectTs.add(template);
                            }
                        }
                        if (collectTs.size() > 0) {
                            allTs = collectTs;
                        }
                    }
                    msg.obj = allTs;
                    msg.what = MSG_LOAD_OK;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    msg.what = MSG_LOAD_FAILED;
                    handler.sendMessage(msg);
                }
            }
        }.start();
    }

    /**
     * Apply template
     */
    public void applyTemplate(CollageTemplate template, ApplyCallback callback) {
        // State 100 marks a template parsed from JSON and not from a scanned folder, such as a
        // built-in one; it fails at once with error code 1 and no dialog.
        if (template.state == 100) {
            Message msg = new Message();
            msg.obj = callback;
            msg.what = MSG_APPLY_FAILED;
            msg.arg1 = 1;
            handler.sendMessage(msg);
        } else {
            // The dialog's tag carries the template and callback to ApplyConfirmListener;
            // CallbackHandler clears it again on either result.
            Object[] bindData = new Object[2];
            bindData[0] = template;
            bindData[1] = callback;
            applyDialog.setTag(bindData);
            applyDialog.show();
        }
    }

    /**
     * Load download template
     */
    private List<CollageTemplate> loadSdTemplates(int type) {
        return scanTemplateDir(sdTemplateDir, type);
    }

    private List<CollageTemplate> loadInternalTemplates(int type) {
        return scanTemplateDir(internalTemplateDir, type);
    }

    private List<CollageTemplate> scanTemplateDir(String scanDirPath, int type) {
        List<CollageTemplate> templates = new ArrayList<CollageTemplate>();
        // Returns an empty list when the path is null or empty or the directory cannot be listed.
        if (!TextUtils.isEmpty(scanDirPath)) {
            final int count = type;
            File dir = new File(scanDirPath);
            File[] templateDirs = dir.listFiles(new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    // The absolute path must contain "template", which the directory created by
                    // this class does, and then the folder name must match the category.
                    if (pathname.isDirectory() && pathname.getAbsolutePath().contains("template")) {
                        String name = pathname.getName();
                        return matchesCategory(name, count);
                    }
                    return false;
                }
            });

            for (File file : templateDirs != null ? templateDirs : new File[0]) {
                CollageTemplate template = parseTemplateDir(file);
                // Only folders whose config parsed are kept; state 101 sets them apart from asset
                // templates, and fileName is later used to find the folder to delete.
                if (template != null && template.grids != null && type == 3) {
                    template.state = 101;
                    template.ready = true;
                    template.fileName = file.getName();
                    templates.add(template);
                }
            }
            // 目录倒序排序
            Collections.sort(templates, new Comparator() {
                @Override
                public int compare(Object oo1, Object oo2) {
                    CollageTemplate o1 = (CollageTemplate) oo1;
                    CollageTemplate o2 = (CollageTemplate) oo2;
                    if (o1.downloadTime < o2.downloadTime)
                        return  1;
                    if (o1.downloadTime > o2.downloadTime) {
                        return -1;
                    }
                    return 0;
                }
            });
        }
        return templates;
    }

    private CollageTemplate parseTemplateDir(File dir) {
        CollageTemplate template = null;
        if (dir != null && dir.exists() && dir.isDirectory()) {
            File[] files = dir.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    return !TextUtils.isEmpty(filename) && filename.endsWith(".json");
                }
            });

            // Exactly one JSON config is required; otherwise the folder is deleted, though
            // File.delete removes a directory only when it is empty.
            if (files != null && files.length == 1) {
                // read json file
                final String dirPath = dir.getAbsolutePath();
                final File jsonFile = files[0];
                try {
                    FileInputStream fis = null;
                    fis = new FileInputStream(jsonFile);
                    byte[] buffer = new byte[fis.available()];
                    if (fis.read(buffer) < 0) {
                        // failed
                        if (fis != null) { fis.close(); }
                        return null;
                    } else {
                        if (fis != null) { fis.close(); }
                        String json = new String(buffer, "utf-8");
                        // Image and mask names in the config are resolved against this folder's
                        // absolute path.
                        template = parseTemplateJson(dirPath, json);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                // delete dir
                dir.delete();
            }
        }
        return template;
    }

    private boolean matchesCategory(String dirName, int type) {
        // Takes the first run of digits in the name as the category. For template3-1-32 the digits
        // start at index 8 and the dash at index 9 ends the run, so the category is 3. A name with
        // no digits never matches.
        if (TextUtils.isEmpty(dirName) || !dirName.contains("template") || type == -1) {
            return false;
        }

        int start = 0;
        int end = dirName.length();
        boolean flag = false;
        for (int i = 0; i < dirName.length(); i++) {
            if (Character.isDigit(dirName.charAt(i))) {
                if (!flag) {
                    start = i;
                    flag = true;
                }
            } else if (flag) {
                end = i;
                break;
            }
        }

        if (!flag) {
            return false;
        }
        // A run too long for an int makes parseInt throw NumberFormatException, which is not
        // caught here.
        int categoryId = Integer.parseInt(dirName.substring(start, end));
        return categoryId == type;
    }

    /**
     * 加载模板数据
     * @param type 模板种类
     */
    private List<CollageTemplate> loadAssetTemplates(int type) throws IOException {
        // Lists the collage-template asset folder and parses each subfolder whose name matches the
        // category; only category 3 templates are kept, with state left at 100.
        AssetManager am = context.getAssets();
        String[] themes = am.list(TEMPLATE_DIR);
        List<CollageTemplate> templates = new ArrayList<CollageTemplate>();
        for (String name : themes) {
            if (matchesCategory(name, type)) {
                CollageTemplate t = readAssetDir(am, TEMPLATE_DIR + File.separator + name);
                if (t != null && t.grids != null && type == 3) {
                    // 目前只支持标准3：1布局
                    t.ready = true;
                    templates.add(t);
                }
            }
        }
        return templates;
    }

    private List<CollageTemplate> loadBuiltinTemplates() {
        AssetManager am = context.getAssets();
        List<CollageTemplate> templates = new ArrayList<CollageTemplate>();
        for (String file : BUILTIN_CONFIGS) {
            // For example, template_pip/template3-1-32/template3-1-32_config.json gives
            // template_pip/template3-1-32, so thumb and background names resolve inside the same
            // asset folder.
            String baseDir = parentDirOf(file);
            CollageTemplate t = readAssetTemplate(am, file, baseDir);
            if (t != null && t.grids != null) {
                t.ready = true;
                templates.add(t);
            }
        }
        return templates;
    }

    private String parentDirOf(String path) {
        // Each built-in path contains a separator; a path without one would make lastIndexOf
        // return -1 and substring throw.
        return path.substring(0, path.lastIndexOf(File.separator));
    }

    /**
     * Returns null when the asset cannot be read or its JSON does not parse.
     */
    private CollageTemplate readAssetTemplate(AssetManager am, String filePath, String baseDirPath) {
        CollageTemplate template = null;
        try {
            InputStream is = am.open(filePath);
            byte[] buff = new byte[is.available()];
            is.read(buff);
            String json = new String(buff, "utf-8");
            is.close();
            template = parseTemplateJson(baseDirPath, json);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return template;
    }

    // Parse asset template
    private CollageTemplate readAssetDir(AssetManager am, String dirPath) {

        CollageTemplate template = null;
        try {
            // If a folder holds several JSON files, the one listed last decides the result, and
            // any exception discards templates parsed earlier.
            for (String file : am.list(dirPath)) {
                if (file.endsWith(".json")) {
                    InputStream is = am.open(dirPath + File.separator + file);
                    byte[] buff = new byte[is.available()];
                    is.read(buff);
                    String json = new String(buff, "utf-8");
                    is.close();
                    template = parseTemplateJson(dirPath, json);
                }
            }
        } catch (Exception e) {
            template = null;
            e.printStackTrace();
        }
        return template;
    }

    private CollageTemplate parseTemplateJson(String baseDirPath, String json) {
        CollageTemplate template = null;
        try {
            JSONObject templateObj = new JSONObject(json);
            template = new CollageTemplate();
            // 初始状态
            template.state = 100;
            if (templateObj.has("template_id")) {
                template.id = templateObj.getInt("template_id");
            }
            if (templateObj.has("template_name")) {
                template.name = templateObj.getString("template_name");
            }
            // Type is read before the grids, so each grid's scale gets it wherever template_type
            // appears in the JSON.
            if (templateObj.has("template_type")) {
                template.type = templateObj.getInt("template_type");
            }
            if (templateObj.has("bg_name")) {
                template.bgPath = baseDirPath + File.separator + templateObj.getString("bg_name");
            }
            if (templateObj.has("thumb_name")) {
                template.thumbPath = baseDirPath + File.separator + templateObj.getString("thumb_name");
            }
            if (templateObj.has("grids")) {
                JSONArray gridsArray = templateObj.getJSONArray("grids");
                int length = gridsArray.length();
                for (int i = 0; i < length; i++) {
                    // Any failure here, including a grid entry that is not an object or a bad
                    // number in parseGrid, makes the whole template null, so callers skip it.
                    JSONObject gridObj = (JSONObject) gridsArray.get(i);
                    LayerInfo grid = parseGrid(baseDirPath, gridObj);
                    grid.scale = template.type;

                    template.grids.add(grid);
                }
            }
            // Without download_time the field keeps its CollageTemplate default, so such templates
            // sort next to each other.
            if (templateObj.has("download_time")) {
                template.downloadTime = templateObj.getLong("download_time");
            }
        } catch (Exception e) {
            e.printStackTrace();
            template = null;
        }

        return template;
    }

    private LayerInfo parseGrid(String baseDirPath, JSONObject gridObj) {
        LayerInfo grid = new LayerInfo();
        // Only JSONException is caught here; a NumberFormatException from the coordinate parsing
        // reaches parseTemplateJson and discards the template.
        try {
            if (gridObj.has("grid_id")) {
                grid.path = gridObj.getString("grid_id");
            }

            if (gridObj.has("grid_name")) {
                grid.text = gridObj.getString("grid_name");
            }

            // 4个坐标， 左上角，宽高
            if (gridObj.has("left")) {
                // Coordinates are read as strings and then parsed, so both 10 and "10" work, but a
                // fractional value such as 10.5 throws.
                int left = Integer.parseInt(gridObj.getString("left"));
                grid.position[0] = left;
            }
            if (gridObj.has("top")) {
                int top = Integer.parseInt(gridObj.getString("top"));
                grid.position[1] = top;
            }
            // "right" and "bottom" are the cell's right and bottom edges, as CollageCell and the
            // renderer read them.
            if (gridObj.has("right")) {
                int imgWidth = Integer.parseInt(gridObj.getString("right"));
                grid.size[0] = imgWidth;
            }
            if (gridObj.has("bottom")) {
                int imgHeight = Integer.parseInt(gridObj.getString("bottom"));
                grid.size[1] = imgHeight;
            }
            // mask path
            if (gridObj.has("mask_pic_name")) {
                String maskPicName = gridObj.getString("mask_pic_name");
                // 可能是""
                if (!TextUtils.isEmpty(maskPicName)) {
                    // The mask path is stored in tag and stays unset when the name is empty.
                    grid.tag = baseDirPath + File.separator + maskPicName;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return grid;
    }

    /**
     * Creates a template folder under the resource path, replacing a plain file of that name with
     * a folder, and returns its path, or null if that fails.
     */
    private static String createSdTemplateDir() {
        final String path = new File(ResourcePaths2.getResourcePath()).getPath();
        String dir = null;
        if (!TextUtils.isEmpty(path)) {
            String templateDirPath = path + File.separator + "template";
            File templateDir = new File(templateDirPath);

            if (!templateDir.exists()) {
                if (templateDir.mkdirs()) dir = templateDirPath;
            } else {
                if (!templateDir.isDirectory()) {
                    if (templateDir.delete()) {
                        if (templateDir.mkdirs())
                            dir = templateDirPath;
                    }
                } else {
                    dir = templateDirPath;
                }
            }
        }
        return dir;
    }

    /**
     * Works like createSdTemplateDir, but under the app's files directory.
     */
    private static String createInternalTemplateDir(Context context) {
        final File fileDir = context.getFilesDir();
        String dir = null;
        if (fileDir != null) {
            final String path = fileDir.getPath();
            if (!TextUtils.isEmpty(path)) {
                String templateDirPath = path + File.separator + "template";
                File templateDir = new File(templateDirPath);

                if (!templateDir.exists()) {
                    if (templateDir.mkdirs()) dir = templateDirPath;
                } else {
                    if (!templateDir.isDirectory()) {
                        if (templateDir.delete()) {
                            if (templateDir.mkdirs())
                                dir = templateDirPath;
                        }
                    } else {
                        dir = templateDirPath;
                    }
                }
            }
        }
        return dir;
    }

    public interface LoadListener{
        void onLoaded(String token, List<CollageTemplate> templates);
        void onLoadFailed(String token);
    }

    public interface ApplyCallback {
        void onApplied();
        void onApplyError(int errState);
    }

    private class CallbackHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Nothing is delivered when listener is null, and that includes the apply callbacks
            // and the dialog dismissal.
            if (null != listener) {
                if (msg.what == MSG_LOAD_OK) {
                    Bundle b = msg.getData();
                    String token = b.getString("token", null);
                    List<CollageTemplate> templates = (List<CollageTemplate>) msg.obj;
                    listener.onLoaded(token, templates);
                } else if (msg.what == MSG_LOAD_FAILED) {
                    Bundle b = msg.getData();
                    String token = b.getString("token", null);
                    listener.onLoadFailed(token);
                } else if (msg.what == MSG_APPLY_OK) {
                    applyDialog.setTag(null);
                    applyDialog.dismiss();
                    ApplyCallback callback = (ApplyCallback) msg.obj;
                    if (callback != null) {
                        callback.onApplied();
                    }
                } else if (msg.what == MSG_APPLY_FAILED) {
                    applyDialog.setTag(null);
                    applyDialog.dismiss();
                    ApplyCallback callback = (ApplyCallback) msg.obj;
                    if (callback != null) {
                        // errState is 1 for a state-100 template refused by applyTemplate and 2
                        // for any failure on the folder deletion path.
                        callback.onApplyError(msg.arg1);
                    }
                }
            }
        }
    }

    /**
     * Apply listener
     */
    private class ApplyConfirmListener implements FrameApplyDialog.ApplyDialogListener {
        @Override
        public void onConfirm() {
            Object[] bindData = (Object[]) applyDialog.getTag();
            // Returns quietly if the tag is missing or malformed, leaving the dialog open.
            if (null == bindData || bindData.length != 2)
                return;
            final CollageTemplate template = (CollageTemplate) bindData[0];
            final ApplyCallback callback = (ApplyCallback) bindData[1];
            if (null == template || null == callback)
                return;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Message msg = new Message();
                    msg.obj = callback;
                    msg.arg1 = 2;

                    // The folder is matched by exact name under the external template directory;
                    // zero or several matches, an empty fileName or a failed delete all send
                    // failure.
                    if (!TextUtils.isEmpty(template.fileName) && sdTemplateDir != null) {
                        File templateSdDir = new File(sdTemplateDir);
                        File[] templateDirs = templateSdDir.listFiles(new FileFilter() {
                            @Override
                            public boolean accept(File pathname) {
                                return template.fileName.equals(pathname.getName());
                            }
                        });
                        if (templateDirs != null && templateDirs.length == 1) {
                            boolean b = FileUtils.deleteFile(templateDirs[0]);
                            if (b) {
                                msg.what = MSG_APPLY_OK;
                                handler.sendMessage(msg); // send OK
                            } else {
                                msg.what = MSG_APPLY_FAILED;
                                handler.sendMessage(msg); // send FAILED
                            }
                        } else {
                            msg.what = MSG_APPLY_FAILED;
                            handler.sendMessage(msg); // send FAILED
                        }
                    } else {
                        msg.what = MSG_APPLY_FAILED;
                        handler.sendMessage(msg); // send FAILED
                    }
                }
            }).start();
        }
    }
}
