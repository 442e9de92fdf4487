/*
 * Finds collage templates in three places: a downloads folder, a folder in app storage, and the
 * bundled assets. Each template's JSON is parsed into a CollageTemplate, and results go back
 * through LoadListener on the handler's thread. Each load runs on a new thread and posts a Message
 * carrying the type, max and caller's token, which TemplateHandler unpacks into the listener call.
 * Folder or asset names are first matched against the requested type and grid count, and each
 * parsed template is then checked again on its JSON type and grid count. Removing a disk template
 * goes through a confirm dialog: applyTemplate stores the template and listener as the dialog tag,
 * ApplyConfirmListener deletes its folder on a worker thread, and the handler dismisses the dialog
 * and reports the result.
 */
package com.torrorex.filter.edit.function.collage;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.torrorex.common.util.CacheManager;
import com.torrorex.common.util.FileUtils;
import com.torrorex.filter.edit.dialog.FrameApplyDialog;
import com.torrorex.photo.resdownload.util.ResourcePaths2;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CollageTemplateLoader {
    private static final String TEMPLATE_ROOT_DIR = "collage-template";
    Context mContext;
    /**
     * Both folder paths are resolved once per process by the first constructor call and shared by
     * all loaders. A path stays null when its folder could not be prepared, and scanning a null
     * folder returns an empty list.
     */
    private static String sDownloadTemplateDir;
    private static String sLocalTemplateDir;
    private static final int MSG_LOAD_SUCCESS = 100;
    private static final int MSG_LOAD_FAILED = 101;
    private static final int MSG_APPLY_SUCCESS = 102;
    private static final int MSG_APPLY_FAILED = 103;
    /**
     * The handler is created with the Looper of the constructor's thread, so the constructor must
     * run on a thread that has one, normally the main thread. Every listener callback arrives on
     * that thread.
     */
    Handler mHandler;
    LoadListener mListener;
    FrameApplyDialog mApplyDialog;

    public interface LoadListener {
        void onLoaded(String token, int type, int max, List<CollageTemplate> templates);

        void onLoadFailed(String token, int type, int max);
    }

    public interface ApplyListener {
        void onApplied();

        void onApplyFailed(int errorCode);
    }

    public CollageTemplateLoader(Context context, LoadListener listener) {
        if (sDownloadTemplateDir == null) {
            sDownloadTemplateDir = ensureDownloadTemplateDir();
        }
        if (sLocalTemplateDir == null) {
            sLocalTemplateDir = ensureLocalTemplateDir(context);
        }
        mContext = context;
        mHandler = new TemplateHandler();
        mListener = listener;
        mApplyDialog = new FrameApplyDialog(context, new ApplyConfirmListener());
    }

    /**
     * Success and failure both reach mListener with the same token, type and max that were passed
     * in, so a caller can tell overlapping loads apart by token.
     */
    public void loadTemplates(final int type, final int max, final String token) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                Message message = new Message();
                Bundle b = new Bundle();
                b.putString("token", token);
                message.arg1 = type;
                message.arg2 = max;
                message.setData(b);
                try {
                    // Only the asset listing can throw IOException. Any such failure also discards
                    // the disk results and reports MSG_LOAD_FAILED.
                    List<CollageTemplate> assetTemplates = listAssetTemplates(type, max);
                    List<CollageTemplate> downloadTemplates = listDownloadedTemplates(type, max);
                    List<CollageTemplate> localTemplates = listLocalTemplates(type, max);
                    List<CollageTemplate> all = new ArrayList<>();
                    // The combined order is downloaded templates, then app-storage templates, then
                    // bundled ones. Each disk part is already sorted newest download first.
                    all.addAll(downloadTemplates);
                    all.addAll(localTemplates);
                    all.addAll(assetTemplates);
                    message.obj = all;
                    message.what = MSG_LOAD_SUCCESS;
                    mHandler.sendMessage(message);
                } catch (IOException e) {
                    e.printStackTrace();
                    message.what = MSG_LOAD_FAILED;
                    mHandler.sendMessage(message);
                }
            }
        }.start();
    }

    /**
     * Loads every template of types 1 and 2 from all three sources, then narrows the list to the
     * ids saved as favourites in two cache entries.
     */
    public void loadCollectedTemplates(final String token) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                Message message = new Message();
                Bundle b = new Bundle();
                b.putString("token", token);
                // Type -1 makes every reader below accept types 1 and 2. arg2 is left at its
                // default 0, so onLoaded receives max 0 for this load.
                message.arg1 = -1;
                message.setData(b);
                try {
                    // Unlike loadTemplates, no name or grid-count matching happens here: every
                    // asset subfolder and every disk folder is parsed.
                    List<CollageTemplate> assetTemplates = listAllAssetTemplates(-1);
                    List<CollageTemplate> downloadTemplates = listDownloadedTemplatesByType(-1);
                    List<CollageTemplate> localTemplates = listLocalTemplatesByType(-1);
                    List<CollageTemplate> all = new ArrayList<>();
                    all.addAll(downloadTemplates);
                    all.addAll(localTemplates);
                    all.addAll(assetTemplates);

                    List<Integer> collectIds = new ArrayList<>();
                    String favoriteJson = CacheManager.getInstance(mContext).get("res_local_collect_2");
                    // Each cache entry is expected to hold a JSON array of template ids, and a
                    // stored literal "null" counts as empty. Ids from both entries are merged. A
                    // malformed entry is skipped without affecting the other.
                    if (!TextUtils.isEmpty(favoriteJson) && !"null".equals(favoriteJson)) {
                        try {
                            JSONArray array = new JSONArray(favoriteJson);
                            if (array.length() > 0) {
                                for (int i = 0; i < array.length(); i++) {
                                    collectIds.add(array.getInt(i));
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    String vipFavoriteJson = CacheManager.getInstance(mContext).get("res_local_collect_shop_2");
                    if (!TextUtils.isEmpty(vipFavoriteJson) && !"null".equals(vipFavoriteJson)) {
                        try {
                            JSONArray array = new JSONArray(vipFavoriteJson);
                            if (array.length() > 0) {
                                for (int i = 0; i < array.length(); i++) {
                                    collectIds.add(array.getInt(i));
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // Falls back to all templates when nothing is collected or nothing matches
                    List<CollageTemplate> collected = all;
                    if (collectIds.size() > 0) {
                        collected = new ArrayList<>();
                        for (CollageTemplate template : all) {
                            // Ids are compared as boxed Integers. For example, saved ids [5, 9]
                            // with only template 9 present give a one-item list.
                            if (collectIds.contains(template.id)) {
                                collected.add(template);
                            }
                        }
                        if (collected.size() <= 0) {
                            collected = all;
                        }
                    }
                    message.obj = collected;
                    message.what = MSG_LOAD_SUCCESS;
                    mHandler.sendMessage(message);
                } catch (IOException e) {
                    e.printStackTrace();
                    message.what = MSG_LOAD_FAILED;
                    mHandler.sendMessage(message);
                }
            }
        }.start();
    }

    public void loadTemplatesForCategory(final int max, final String token) {
        // With type -1, only the grid count in the folder or asset name must equal max, while the
        // JSON type must still be 1 or 2.
        loadTemplates(-1, max, token);
    }

    public void applyTemplate(CollageTemplate template, ApplyListener listener) {
        // Bundled templates cannot be removed. The failure with code 1 is still posted through the
        // handler, so the listener hears back asynchronously, after the handler dismisses the
        // dialog.
        if (template.state == CollageTemplate.STATE_ASSET) {
            Message message = new Message();
            message.obj = listener;
            message.what = MSG_APPLY_FAILED;
            message.arg1 = 1;
            mHandler.sendMessage(message);
        } else {
            // The pair stays on the dialog as its tag until onConfirm reads it. The handler clears
            // the tag once a result arrives.
            Object[] objs = new Object[]{template, listener};
            mApplyDialog.setTag(objs);
            mApplyDialog.show();
        }
    }

    private class TemplateHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // When no LoadListener was given, every message is dropped, including apply results.
            // In that case the dialog is never dismissed and the ApplyListener is never called.
            if (mListener != null) {
                if (msg.what == MSG_LOAD_SUCCESS) {
                    // The token comes back as null if the bundle has none.
                    String token = msg.getData().getString("token", null);
                    int type = msg.arg1;
                    int max = msg.arg2;
                    List<CollageTemplate> templates = (List<CollageTemplate>) msg.obj;
                    mListener.onLoaded(token, type, max, templates);
                } else if (msg.what == MSG_LOAD_FAILED) {
                    String token = msg.getData().getString("token", null);
                    int type = msg.arg1;
                    int max = msg.arg2;
                    mListener.onLoadFailed(token, type, max);
                } else if (msg.what == MSG_APPLY_SUCCESS) {
                    mApplyDialog.setTag(null);
                    mApplyDialog.dismiss();
                    ApplyListener listener = (ApplyListener) msg.obj;
                    if (listener != null) {
                        listener.onApplied();
                    }
                } else if (msg.what == MSG_APPLY_FAILED) {
                    mApplyDialog.setTag(null);
                    mApplyDialog.dismiss();
                    ApplyListener listener = (ApplyListener) msg.obj;
                    if (listener != null) {
                        listener.onApplyFailed(msg.arg1);
                    }
                }
            }
        }
    }

    private class ApplyConfirmListener implements FrameApplyDialog.ApplyDialogListener {

        @Override
        public void onConfirm() {
            // The tag must be the [template, listener] pair set by applyTemplate. Anything else,
            // or a missing half, makes confirming do nothing.
            Object[] objs = (Object[]) mApplyDialog.getTag();
            if (objs != null && objs.length == 2) {
                final CollageTemplate template = (CollageTemplate) objs[0];
                final ApplyListener listener = (ApplyListener) objs[1];
                if (template != null && listener != null) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Message message = new Message();
                            message.obj = listener;
                            // Code 2 covers every failure on this path: no folder name, a missing
                            // download folder, the folder not found exactly once, or a failed
                            // deletion. message.obj carries the ApplyListener to the handler
                            // thread.
                            message.arg1 = 2;
                            // Only the download folder is searched for the template's folder name,
                            // so a template read from app storage ends with code 2.
                            if (!TextUtils.isEmpty(template.fileName) && sDownloadTemplateDir != null) {
                                File[] files = new File(sDownloadTemplateDir).listFiles(new FileFilter() {
                                    @Override
                                    public boolean accept(File pathname) {
                                        return template.fileName.equals(pathname.getName());
                                    }
                                });
                                if (files != null && files.length == 1) {
                                    // The boolean from FileUtils.deleteFile decides the outcome,
                                    // so onApplied is reported only after the folder removal
                                    // succeeds.
                                    if (FileUtils.deleteFile(files[0])) {
                                        message.what = MSG_APPLY_SUCCESS;
                                        mHandler.sendMessage(message);
                                    } else {
                                        message.what = MSG_APPLY_FAILED;
                                        mHandler.sendMessage(message);
                                    }
                                } else {
                                    message.what = MSG_APPLY_FAILED;
                                    mHandler.sendMessage(message);
                                }
                            } else {
                                message.what = MSG_APPLY_FAILED;
                                mHandler.sendMessage(message);
                            }
                        }
                    }).start();
                }
            }
        }
    }

    private List<CollageTemplate> listDownloadedTemplates(final int type, final int max) {
        return scanTemplateDir(sDownloadTemplateDir, type, max);
    }

    private List<CollageTemplate> listLocalTemplates(final int type, final int max) {
        return scanTemplateDir(sLocalTemplateDir, type, max);
    }

    private List<CollageTemplate> listDownloadedTemplatesByType(final int type) {
        return scanTemplateDirByType(sDownloadTemplateDir, type);
    }

    private List<CollageTemplate> listLocalTemplatesByType(final int type) {
        return scanTemplateDirByType(sLocalTemplateDir, type);
    }

    private List<CollageTemplate> scanTemplateDir(String templateDir, final int type, final int max) {
        List<CollageTemplate> templates = new ArrayList<>();
        if (!TextUtils.isEmpty(templateDir)) {
            File[] tds = new File(templateDir).listFiles(new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    boolean isValid = false;
                    // Every child of the prepared folders has "template" in its absolute path,
                    // because both folders are named template. In practice, the name match decides
                    // which folders get parsed.
                    if (pathname.isDirectory() && pathname.getAbsolutePath().contains("template")) {
                        String tdName = pathname.getName();
                        isValid = matchesTemplateName(tdName, type, max);
                    }
                    return isValid;
                }
            });
            if (tds != null) {
                for (File td : tds) {
                    CollageTemplate template = parseTemplateDir(td);
                    // The grid count from the JSON must equal max, except that type 3 accepts any
                    // count.
                    if (template != null && template.grids != null &&
                            (template.grids.size() == max || type == 3)) {
                        boolean isValidType = false;
                        if (type == 3) {
                            isValidType = template.type == 3;
                        } else {
                            isValidType = template.type == 1 || template.type == 2;
                        }
                        if (isValidType) {
                            // Templates are marked local so the adapter treats the thumbnail as a
                            // file path and applyTemplate offers removal. fileName keeps the
                            // folder name so the folder can be found again for deletion.
                            template.state = CollageTemplate.STATE_LOCAL;
                            template.ready = true;
                            template.fileName = td.getName();
                            templates.add(template);
                        }
                    }
                }
                // Newest downloads first
                Collections.sort(templates, new Comparator() {
                    @Override
                    public int compare(Object lhs, Object rhs) {
                        return compareDownloadTime((CollageTemplate) lhs, (CollageTemplate) rhs);
                    }

                    // Sorts in descending downloadTime order. Templates without download_time keep
                    // 0 and end up last; for example, times 300, 0, 500 sort to 500, 300, 0.
                    public int compareDownloadTime(CollageTemplate o1, CollageTemplate o2) {
                        long time1 = o1.downloadTime;
                        long time2 = o2.downloadTime;
                        if (time1 < time2) {
                            return 1;
                        } else if (time1 > time2) {
                            return -1;
                        } else {
                            return 0;
                        }
                    }
                });
            }
        }
        return templates;
    }

    /**
     * Works like scanTemplateDir but skips the name and grid-count checks, so every subfolder with
     * a parseable JSON of the requested type kind is kept.
     */
    private List<CollageTemplate> scanTemplateDirByType(String templateDir, final int type) {
        List<CollageTemplate> templates = new ArrayList<>();
        if (!TextUtils.isEmpty(templateDir)) {
            File[] tds = new File(templateDir).listFiles(new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    boolean isValid = false;
                    if (pathname.isDirectory() && pathname.getAbsolutePath().contains("template")) {
                        isValid = true;
                    }
                    return isValid;
                }
            });
            if (tds != null) {
                for (File td : tds) {
                    CollageTemplate template = parseTemplateDir(td);
                    if (template != null && template.grids != null) {
                        boolean isValidType = false;
                        if (type == 3) {
                            isValidType = template.type == 3;
                        } else {
                            isValidType = template.type == 1 || template.type == 2;
                        }
                        if (isValidType) {
                            template.state = CollageTemplate.STATE_LOCAL;
                            template.ready = true;
                            template.fileName = td.getName();
                            templates.add(template);
                        }
                    }
                }
                // Newest downloads first
                Collections.sort(templates, new Comparator() {
                    @Override
                    public int compare(Object lhs, Object rhs) {
                        return compareDownloadTime((CollageTemplate) lhs, (CollageTemplate) rhs);
                    }

                    public int compareDownloadTime(CollageTemplate o1, CollageTemplate o2) {
                        long time1 = o1.downloadTime;
                        long time2 = o2.downloadTime;
                        if (time1 < time2) {
                            return 1;
                        } else if (time1 > time2) {
                            return -1;
                        } else {
                            return 0;
                        }
                    }
                });
            }
        }
        return templates;
    }

    private CollageTemplate parseTemplateDir(File td) {
        CollageTemplate template = null;
        if (td != null) {
            if (td.exists() && td.isDirectory()) {
                File[] files = td.listFiles(new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String filename) {
                        boolean isValid = false;
                        if (!TextUtils.isEmpty(filename) && filename.endsWith(".json")) {
                            isValid = true;
                        }
                        return isValid;
                    }
                });
                // A template folder must hold exactly one .json file to be parsed.
                if (files != null && files.length == 1) {
                    String td_path = td.getAbsolutePath();
                    File file = files[0];
                    FileInputStream is = null;
                    try {
                        is = new FileInputStream(file);
                        // The file is read with one read call into a buffer sized by available().
                        // An empty file gives an empty string, which parseTemplateJson rejects by
                        // returning null. A read error also gives null.
                        byte[] buffer = new byte[is.available()];
                        int len = is.read(buffer);
                        if (len < 0) {
                            is.close();
                        } else {
                            is.close();
                            String json = new String(buffer, "utf-8");
                            template = parseTemplateJson(td_path, json);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Otherwise the folder is deleted. File.delete only removes an empty
                    // directory, so a folder that still holds files stays and is skipped again on
                    // the next scan.
                    td.delete();
                }
            }
        }
        return template;
    }

    // The first run of digits in the name is the template type, the second the grid count
    private boolean matchesTemplateName(String name, int type, int max) {
        // A name without the word template never matches, and neither does any call where both
        // type and max are -1.
        if (!TextUtils.isEmpty(name) && name.contains("template") && (type != -1 || max != -1)) {
            boolean hasStart = false;
            int left = 0;
            int slash = 0;
            while (true) {
                if (slash >= name.length()) {
                    // A name with no digit at all does not match.
                    if (!hasStart) {
                        return false;
                    }
                    break;
                }
                if (Character.isDigit(name.charAt(slash))) {
                    if (!hasStart) {
                        left = slash;
                        hasStart = true;
                    }
                } else if (hasStart) {
                    break;
                }
                slash++;
            }
            // After the first loop, left to slash spans the first digit run. For example,
            // "template_2_4" gives nameType 2, with slash resting on the underscore before 4.
            int nameType = Integer.parseInt(name.substring(left, slash));
            boolean hasEnd = false;
            int right = slash;
            while (true) {
                if (right >= name.length()) {
                    if (!hasEnd) {
                        // With no second digit run, right falls back to slash while left still
                        // marks the first run, so the same digits also serve as the grid count:
                        // "template3" gives type 3 and count 3.
                        right = slash;
                    }
                    break;
                }
                if (Character.isDigit(name.charAt(right))) {
                    if (!hasEnd) {
                        left = right;
                        hasEnd = true;
                    }
                } else if (hasEnd) {
                    break;
                }
                right++;
            }
            int nameMax = Integer.parseInt(name.substring(left, right));
            // Type -1 checks only the grid count, and max -1 checks only the type; otherwise both
            // must match. For example, "template_2_4" matches (2, 4) and (-1, 4) but not (3, 4).
            if (type == -1) {
                return nameMax == max;
            }
            if (max == -1) {
                return nameType == type;
            }
            return nameMax == max && nameType == type;
        }
        return false;
    }

    private List<CollageTemplate> listAssetTemplates(int type, int max) throws IOException {
        AssetManager manager = mContext.getAssets();
        String rootDir = TEMPLATE_ROOT_DIR;
        // A positive max narrows the listing to the asset subfolder named after it, such as
        // collage-template/4. A max of 0 or -1 lists the root itself.
        if (max > 0) {
            rootDir = rootDir + File.separator + max;
        }
        String[] names = manager.list(rootDir);
        List<CollageTemplate> templates = new ArrayList<>();
        for (String name : names) {
            if (matchesTemplateName(name, type, max)) {
                String child = rootDir + File.separator + name;
                // Type 9 skips the JSON type check and keeps any template with max grids. Other
                // types use the same rule as the disk scans: type 3 only for 3, otherwise types 1
                // and 2. Asset templates keep STATE_ASSET and paths relative to the assets.
                if (type == 9) {
                    CollageTemplate template = readAssetTemplate(manager, child);
                    if (template != null && template.grids != null && template.grids.size() == max) {
                        template.ready = true;
                        templates.add(template);
                    }
                } else {
                    CollageTemplate template = readAssetTemplateFolder(manager, child);
                    if (template != null && template.grids != null && template.grids.size() == max) {
                        boolean isValidType = false;
                        if (type == 3) {
                            isValidType = template.type == 3;
                        } else {
                            isValidType = template.type == 1 || template.type == 2;
                        }
                        if (isValidType) {
                            template.ready = true;
                            templates.add(template);
                        }
                    }
                }
            }
        }
        return templates;
    }

    /**
     * Walks every subfolder of collage-template and every entry inside it, with no name or
     * grid-count check. Type 9 keeps every parsed template, type 3 keeps only type 3, and any
     * other value keeps types 1 and 2.
     */
    private List<CollageTemplate> listAllAssetTemplates(int type) throws IOException {
        List<CollageTemplate> templates = new ArrayList<>();
        AssetManager manager = mContext.getAssets();
        String rootDir = TEMPLATE_ROOT_DIR;
        String[] gds = manager.list(rootDir);
        for (String gd : gds) {
            String[] names = manager.list(rootDir + File.separator + gd);
            for (String name : names) {
                String child = rootDir + File.separator + gd + File.separator + name;
                if (type == 9) {
                    CollageTemplate template = readAssetTemplate(manager, child);
                    if (template != null && template.grids != null) {
                        template.ready = true;
                        templates.add(template);
                    }
                } else {
                    CollageTemplate template = readAssetTemplateFolder(manager, child);
                    if (template != null && template.grids != null) {
                        boolean isValidType = false;
                        if (type == 3) {
                            isValidType = template.type == 3;
                        } else {
                            isValidType = template.type == 1 || template.type == 2;
                        }
                        if (isValidType) {
                            template.ready = true;
                            templates.add(template);
                        }
                    }
                }
            }
        }
        return templates;
    }

    private CollageTemplate readAssetTemplate(AssetManager manager, String child) {
        CollageTemplate template = null;
        try {
            String[] names = manager.list(child);
            for (String name : names) {
                // If several .json files are listed, each is parsed and the last one wins. Any
                // exception, such as a failed listing or open, gives null.
                if (name.endsWith(".json")) {
                    InputStream is = manager.open(child + File.separator + name);
                    byte[] buffer = new byte[is.available()];
                    is.read(buffer);
                    String text = new String(buffer, "utf-8");
                    is.close();
                    template = parseTemplateJson(child, text);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            template = null;
        }
        return template;
    }

    private CollageTemplate readAssetTemplateFolder(AssetManager manager, String child) {
        CollageTemplate template = null;
        try {
            String[] names = manager.list(child);
            for (String name : names) {
                // Uses the same reading and parsing steps as readAssetTemplate, so the last .json
                // listed wins and any exception gives null.
                if (name.endsWith(".json")) {
                    InputStream is = manager.open(child + File.separator + name);
                    byte[] buffer = new byte[is.available()];
                    is.read(buffer);
                    String text = new String(buffer, "utf-8");
                    is.close();
                    template = parseTemplateJson(child, text);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            template = null;
        }
        return template;
    }

    private CollageTemplate parseTemplateJson(String td_dir, String json) {
        CollageTemplate template = null;
        try {
            JSONObject object = new JSONObject(json);
            template = new CollageTemplate();
            // Missing keys keep the field defaults: id 0, type 1, null name and paths, and an
            // empty grid list. The disk scans overwrite this state afterwards.
            template.state = CollageTemplate.STATE_ASSET;
            if (object.has("template_id")) {
                template.id = object.getInt("template_id");
            }
            if (object.has("template_name")) {
                template.name = object.getString("template_name");
            }
            if (object.has("template_type")) {
                template.type = object.getInt("template_type");
            }
            if (object.has("bg_name")) {
                // Image names are joined to the template's own folder, giving a full disk path or
                // an asset-relative path depending on where td_dir came from.
                template.bgPath = td_dir + File.separator + object.getString("bg_name");
            }
            if (object.has("thumb_name")) {
                template.thumbPath = td_dir + File.separator + object.getString("thumb_name");
            }
            if (object.has("grids")) {
                JSONArray gridsArray = object.getJSONArray("grids");
                int length = gridsArray.length();
                for (int i = 0; i < length; i++) {
                    Object obj = gridsArray.get(i);
                    // Each grid entry must be a JSON object. Any other element throws a
                    // ClassCastException, and the whole template is dropped.
                    LayerInfo grid = parseGridJson(td_dir, (JSONObject) obj);
                    // The grid's scale field is set to the template's type, not to a value read
                    // from the grid JSON.
                    grid.scale = template.type;
                    template.grids.add(grid);
                }
            }

            if (object.has("download_time")) {
                template.downloadTime = object.getLong("download_time");
            }
        } catch (Exception e) {
            e.printStackTrace();
            template = null;
        }
        return template;
    }

    private LayerInfo parseGridJson(String td_dir, JSONObject object) {
        LayerInfo grid = new LayerInfo();
        try {
            if (object.has("grid_id")) {
                grid.path = object.getString("grid_id");
            }
            if (object.has("grid_name")) {
                grid.text = object.getString("grid_name");
            }
            if (object.has("left")) {
                // Coordinates are read as strings and parsed. A non-numeric value throws
                // NumberFormatException, which is not caught here and makes parseTemplateJson drop
                // the template. A JSONException instead stops at the failing key and returns the
                // grid with the fields read so far.
                grid.position[0] = Integer.parseInt(object.getString("left"));
            }
            if (object.has("top")) {
                grid.position[1] = Integer.parseInt(object.getString("top"));
            }
            if (object.has("right")) {
                // right and bottom are stored in size exactly as given, without subtracting left
                // or top.
                grid.size[0] = Integer.parseInt(object.getString("right"));
            }
            if (object.has("bottom")) {
                grid.size[1] = Integer.parseInt(object.getString("bottom"));
            }
            if (object.has("mask_pic_name")) {
                String mask = object.getString("mask_pic_name");
                if (!TextUtils.isEmpty(mask)) {
                    // The mask picture becomes a path inside the template folder, stored in tag.
                    // An empty mask name leaves tag as it was.
                    grid.tag = td_dir + File.separator + mask;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return grid;
    }

    /**
     * Returns the path of a template subfolder under the resource path, creating it if it is
     * absent and replacing a plain file of that name with a folder. Any failure returns null,
     * which leaves the download scans empty and makes removal fail.
     */
    private static String ensureDownloadTemplateDir() {
        String dir = null;
        File df = new File(ResourcePaths2.getResourcePath());
        if (df != null) {
            String path = df.getPath();
            if (!TextUtils.isEmpty(path)) {
                dir = path + File.separator + "template";
                File disDir = new File(dir);
                if (!disDir.exists()) {
                    if (!disDir.mkdirs()) {
                        dir = null;
                    }
                } else if (!disDir.isDirectory()) {
                    if (disDir.delete()) {
                        if (!disDir.mkdirs()) {
                            dir = null;
                        }
                    } else {
                        dir = null;
                    }
                }
            }
        }
        return dir;
    }

    /**
     * Applies the same create-or-replace rule to a template subfolder under the app's private
     * files folder. A null return leaves the app-storage scans empty.
     */
    private static String ensureLocalTemplateDir(Context context) {
        String dir = null;
        File df = context.getFilesDir();
        if (df != null) {
            String path = df.getPath();
            if (!TextUtils.isEmpty(path)) {
                dir = path + File.separator + "template";
                File disDir = new File(dir);
                if (!disDir.exists()) {
                    if (!disDir.mkdirs()) {
                        dir = null;
                    }
                } else if (!disDir.isDirectory()) {
                    if (disDir.delete()) {
                        if (!disDir.mkdirs()) {
                            dir = null;
                        }
                    } else {
                        dir = null;
                    }
                }
            }
        }
        return dir;
    }
}
