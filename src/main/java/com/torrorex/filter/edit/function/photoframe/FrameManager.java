/*
 * Gathers the photo-frame list from frame configs bundled in the app's assets and from folders
 * downloaded into a shared frame directory, and deletes a downloaded frame once the user confirms
 * a dialog. reloadFrames reads both sources on a worker thread, puts downloaded frames first, may
 * narrow the list to ids stored in CacheManager, records the final ids in selectedIds and posts
 * the result. applyFrame posts failure for a built-in frame or parks the frame and listener on the
 * dialog, whose confirm callback deletes the folder on another worker thread. Every result reaches
 * the listeners through FrameHandler.
 */
package com.torrorex.filter.edit.function.photoframe;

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
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 相框管理类。负责加载相框列表，以及处理对相框的操作请求。
 */
public final class FrameManager {

    // /////////////////////////////////////////////////////////////////////////////////
    // 常量区
    // /////////////////////////////////////////////////////////////////////////////////

    // 消息处理
    private static final int MSG_LOAD_SUCCESS = 0x64;
    /**
     * The four what codes must stay distinct; FrameHandler dispatches on them and ignores any
     * other message. Only the load codes carry the token in the message data.
     */
    private static final int MSG_LOAD_FAILURE = 0x65;

    private static final int MSG_APPLY_SUCCESS = 0x66;
    private static final int MSG_APPLY_FAILURE = 0x67;

    // 相框资源文件目录的常量。
    private static final String FRAME_DIR = "photo-frame";
    // 相框目录。
    private static String frameDir = null;

    // 相框列表用到的非下载应用内的相框资源目录下的所有json配置文件
    private static final ArrayList<String> BUILTIN_CONFIGS = new ArrayList<String>() {
        {
            // Built-in frames appear in the list in this order. Each entry needs a directory part,
            // because parentDir cuts it off to resolve the image names inside the config.
            add(FRAME_DIR + "/frame506/frame_506_config.json");
            add(FRAME_DIR + "/frame507/frame_507_config.json");
            add(FRAME_DIR + "/frame508/frame_508_config.json");
            add(FRAME_DIR + "/frame509/frame_509_config.json");
            add(FRAME_DIR + "/frame510/frame_510_config.json");
        }
    };

    // /////////////////////////////////////////////////////////////////////////////////
    // 变量区
    // /////////////////////////////////////////////////////////////////////////////////

    Context context;
    // 相框监听。
    FrameLoadListener listener;
    // 消息处理器。
    Handler handler;
    // 应用对话框
    FrameApplyDialog dialog;


    /**
     * Each successful reload assigns a whole new list rather than editing this one in place;
     * volatile lets getSelectedIds on another thread see the newest list once it is assigned.
     */
    private volatile ArrayList<Integer> selectedIds;

    public FrameManager(Context context, FrameLoadListener listener) {
        // Static and set only while still null, so all FrameManager instances share the directory
        // chosen by the first one.
        if (frameDir == null) {
            frameDir = ResourcePaths2.getFramePath();
        }

        this.context = context;
        this.listener = listener;
        // The no-argument Handler constructor binds to the Looper of the constructing thread, so
        // FrameManager must be built on a thread with a Looper, and every listener callback runs
        // on that thread.
        handler = new FrameHandler();
        // One dialog per manager; applyFrame stores the pending request on it and onConfirm reads
        // it back.
        dialog = new FrameApplyDialog(context, new DialogCallback());
        selectedIds = new ArrayList<Integer>();
    }

    /**
     * 在后台线程中重新加载。
     */
    public void reloadFrames(final String token) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = new Message();
                Bundle b = new Bundle();
                // The token is handed back unchanged to onLoaded or onError by FrameHandler.
                b.putString("token", token);
                msg.setData(b);
                try {
                    List<PhotoFrameInfo> builtins = loadBuiltinFrames();
                    List<PhotoFrameInfo> downloads = loadLocalFrames();
                    List<PhotoFrameInfo> frames = new ArrayList<PhotoFrameInfo>();
                    frames.addAll(downloads);
                    // Only downloaded frames are sorted, newest first. For example, timestamp
                    // 200 comes before 100. Built-in frames are appended afterwards in
                    // BUILTIN_CONFIGS order and are never re-sorted.
                    if (frames.size() > 0) {
                        Collections.sort(frames, new Comparator<PhotoFrameInfo>() {
                            @Override
                            public int compare(PhotoFrameInfo frameInfo, PhotoFrameInfo t1) {
                                return compareByTime(frameInfo, t1);
                            }

                            public int compareByTime(PhotoFrameInfo o1, PhotoFrameInfo o2) {
                                if (o1.timestamp < o2.timestamp) {
                                    return 1;
                                } else if (o1.timestamp > o2.timestamp) {
                                    return -1;
                                } else {
                                    // Equal timestamps return 0; Collections.sort is stable, so
                                    // such frames keep the order listFiles returned.
                                    return 0;
                                }
                            }
                        });
                    }
                    frames.addAll(builtins);
                    List<Integer> collects = new ArrayList<Integer>();


                    // Ids from two cache entries are merged into one list; duplicates do no harm
                    // because it is only queried with contains. An empty value or the literal text
                    // "null" is skipped.
                    String json_collect_str = CacheManager.getInstance(context).get("res_local_collect_4");
                    if (!TextUtils.isEmpty(json_collect_str) && !"null".equals(json_collect_str)) {
                        try {
                            JSONArray jsonArray = new JSONArray(json_collect_str);
                            if (jsonArray.length() > 0) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    collects.add(jsonArray.getInt(i));
                                }
                            }
                        } catch (JSONException e) {
                            // Ids read before a bad element stay in collects; the rest of that
                            // entry is dropped.
                            e.printStackTrace();
                        }
                    }
                    String json_collect_uncreviewed_str = CacheManager.getInstance(context).get("res_local_collect_shop_4");
                    if (!TextUtils.isEmpty(json_collect_uncreviewed_str) && !"null".equals(json_collect_uncreviewed_str)) {
                        try {
                            JSONArray jsonArray = new JSONArray(json_collect_uncreviewed_str);
                            if (jsonArray.length() > 0) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    collects.add(jsonArray.getInt(i));
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    List<PhotoFrameInfo> dd = frames;
                    // Keeps only frames whose id appears in collects, in list order. For ids [506]
                    // and a list with ids [900, 506, 507], the result is the 506 frame alone; with
                    // no ids cached, the whole list is used.
                    if (collects.size() > 0) {
                        dd = new ArrayList<>();
                        for (PhotoFrameInfo fi : frames) {
                            if (collects.contains(fi.frameId)) {
                                dd.add(fi);
                            }
                        }
                        // If no cached id matches any frame, the whole list is used again.
                        if (dd.size() <= 0) {
                            dd = frames;
                        }
                    }
                    // This is replaced on the worker thread before the success message is posted,
                    // and it mirrors the ids of the list handed to onLoaded.
                    ArrayList<Integer> ids = new ArrayList<Integer>();
                    for (PhotoFrameInfo fi : dd) {
                        ids.add(fi.frameId);
                    }
                    selectedIds = ids;

                    msg.what = MSG_LOAD_SUCCESS;
                    // The listener is captured at post time; FrameHandler unpacks [listener, list]
                    // by index, so the order of this array matters.
                    msg.obj = new Object[]{listener, dd};
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    msg.what = MSG_LOAD_FAILURE;
                    msg.obj = listener;
                    handler.sendMessage(msg);
                }
            }
        }).start();
    }

    public ArrayList<Integer> getSelectedIds() {
        // Returns the list itself, not a copy; a later reload assigns a new list rather than
        // changing this one.
        return selectedIds;
    }

    /**
     * 应用一个相框；内建相框直接回调失败，其余弹出确认对话框。
     */
    public void applyFrame(PhotoFrameInfo frame, FrameStateListener listener) {
        // Type 0 marks the built-in frames; for them the listener gets onStateChanged(1) without a
        // dialog. It still goes through the handler, so the callback runs later on the handler's
        // thread, not inside this call.
        if (frame.type == 0) {
            Message msg = new Message();
            msg.obj = listener;
            msg.what = MSG_APPLY_FAILURE;
            msg.arg1 = 1;
            handler.sendMessage(msg);
        } else {
            // DialogCallback.onConfirm expects exactly this two-element layout, [frame,
            // listener]. Any other layout makes it return silently.
            dialog.setTag(new Object[]{frame, listener});
            dialog.show();
        }
    }

    /**
     * 从asset目录下加载相框资源。
     *
     * @throws IOException
     */
    private List<PhotoFrameInfo> loadAssetFrames() throws IOException {
        // Treats every subfolder of photo-frame in the assets as one frame and marks each like the
        // built-ins; a subfolder without a readable config is skipped.
        List<PhotoFrameInfo> frames = new ArrayList<PhotoFrameInfo>();
        AssetManager asset = context.getAssets();
        String[] names = asset.list(FRAME_DIR);
        for (int i = 0; i < names.length; ++i) {
            String subDir = FRAME_DIR + File.separator + names[i];
            PhotoFrameInfo frame = readAssetDir(asset, subDir);
            if (frame != null) {
                frame.type = 0;
                frame.sortOrder = 2;
                frame.locked = true;
                frames.add(frame);
            }
        }
        return frames;
    }

    private List<PhotoFrameInfo> loadBuiltinFrames() {
        List<PhotoFrameInfo> frames = new ArrayList<PhotoFrameInfo>();
        AssetManager asset = context.getAssets();
        for (String config : BUILTIN_CONFIGS) {
            // A config that fails to open or parse yields null and is left out, so the built-in
            // list can be shorter than BUILTIN_CONFIGS.
            PhotoFrameInfo frame = readAssetFile(asset, config, parentDir(config));
            if (frame != null) {
                frame.type = 0;
                frame.sortOrder = 2;
                frame.locked = true;
                frames.add(frame);
            }
        }
        return frames;
    }

    private String parentDir(String path) {
        // Cuts the path at its last separator: "photo-frame/frame506/frame_506_config.json" gives
        // "photo-frame/frame506". A path with no separator gives index -1, and substring throws.
        int pos = path.lastIndexOf(File.separator);
        return path.substring(0, pos);
    }

    /**
     * 加载本地相框目录中的相框。
     */
    private List<PhotoFrameInfo> loadLocalFrames() {
        return loadFramesFromDir(frameDir);
    }

    /**
     * 从目录加载相框资源。
     *
     * @param path 相框所在目录。
     */
    private List<PhotoFrameInfo> loadFramesFromDir(String path) {
        List<PhotoFrameInfo> frames = new ArrayList<PhotoFrameInfo>();
        File file = new File(path);
        // A missing or non-directory frameDir yields an empty list, not an error.
        if (file.exists() && file.isDirectory()) {
            File[] children = file.listFiles();
            for (int i = 0; children != null && i < children.length; ++i) {
                File child = children[i];
                String name = child.getAbsolutePath();
                // Plain files among the children yield null here and are skipped without being
                // deleted.
                PhotoFrameInfo frame = readFrameDir(child);
                if (frame != null) {
                    // Downloaded frames get type 1 and sortOrder 1, so FrameAdapter loads their
                    // localPath as given. The folder's modification time feeds the newest-first
                    // sort, and its name is kept in md5 because the delete path finds the folder
                    // by that name.
                    frame.timestamp = child.lastModified();
                    frame.type = 1;
                    frame.locked = true;
                    frame.sortOrder = 1;
                    frame.md5 = child.getName();
                    frame.setLabel(name);
                    frames.add(frame);
                }
            }
        }
        return frames;
    }

    /**
     * 从相框目录下读取相框信息。
     *
     * @param root 相框目录。
     * @return 读取失败则返回null。
     */
    private PhotoFrameInfo readFrameDir(File root) {
        PhotoFrameInfo frame = null;
        if (root != null && root.exists() && root.isDirectory()) {
            File[] files = root.listFiles(new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    return pathname.getName().endsWith(".json");
                }
            });
            // A folder counts as a frame only with exactly one .json file; zero or several send it
            // to the delete branch, and null is returned.
            if (files != null && files.length == 1) {
                File file = files[0];
                try {
                    FileInputStream fis = new FileInputStream(file);
                    // The buffer is sized from available() and filled by one read; a read of -1
                    // means end of stream, and the frame is dropped.
                    byte[] bytes = new byte[fis.available()];
                    int readed = fis.read(bytes);
                    if (readed < 0) {
                        fis.close();
                        return null;
                    }
                    fis.close();
                    String data = new String(bytes, "utf-8");
                    frame = parseFrameJson(root.getAbsolutePath(), data);
                } catch (IOException ex) {
                    // An I/O error leaves frame null, and the folder is kept.
                    ex.printStackTrace();
                }
            } else {
                // 文件夹无效，删除它。
                root.delete();
            }
        }
        return frame;
    }

    /**
     * 解析相框的json配置信息。
     *
     * @param root 根目录。
     * @param data json数据。
     * @return 解析失败则返回null。
     */
    private PhotoFrameInfo parseFrameJson(String root, String data) {
        PhotoFrameInfo frame = null;
        try {
            JSONObject object = new JSONObject(data);
            frame = new PhotoFrameInfo();
            // Starts as type 0, with fields missing from the JSON left at their defaults; callers
            // then overwrite type for their source.
            frame.type = 0;
            if (object.has("frame_id")) {
                frame.frameId = object.getInt("frame_id");
            }
            if (object.has("frame_name")) {
                // frame_name is stored in thumbPath.
                frame.thumbPath = object.getString("frame_name");
            }
            // Image names are resolved against root when it is non-empty: root
            // "photo-frame/frame506" and name "a.png" give "photo-frame/frame506/a.png"; an empty
            // root keeps the name as written.
            if (object.has("thumb_pic_name")) {
                if (TextUtils.isEmpty(root)) {
                    frame.localPath = object.getString("thumb_pic_name");
                } else {
                    String fname = object.getString("thumb_pic_name");
                    frame.localPath = root + File.separator + fname;
                }
            }
            if (object.has("foreground_pic_path")) {
                if (TextUtils.isEmpty(root)) {
                    frame.iconPath = object.getString("foreground_pic_path");
                } else {
                    String iname = object.getString("foreground_pic_path");
                    frame.iconPath = root + File.separator + iname;
                }
            }
            // left and top go into sizeRatio, right and bottom into offsetRatio, each read as an
            // int; an absent key leaves that slot unchanged.
            if (object.has("left")) {
                frame.sizeRatio[0] = object.getInt("left");
            }
            if (object.has("top")) {
                frame.sizeRatio[1] = object.getInt("top");
            }
            if (object.has("right")) {
                frame.offsetRatio[0] = object.getInt("right");
            }
            if (object.has("bottom")) {
                frame.offsetRatio[1] = object.getInt("bottom");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // Any parse or type error, such as malformed JSON or a non-numeric id, discards the
            // partial object and returns null.
            frame = null;
        }
        return frame;
    }

    /**
     * 从asset目录读取相框信息。
     *
     * @param subDir 相框所在目录。
     * @return 读取失败则返回null。
     */
    private PhotoFrameInfo readAssetDir(AssetManager asset, String subDir) {
        PhotoFrameInfo frame = null;
        try {
            String[] names = asset.list(subDir);
            // Each .json in the folder is parsed in turn and overwrites frame, so the last one
            // read decides the result; a folder with none gives null.
            for (int i = 0; i < names.length; ++i) {
                String name = names[i];
                if (!name.endsWith(".json")) {
                    continue;
                }
                String path = subDir + File.separator + name;
                InputStream fis = asset.open(path);
                byte[] bytes = new byte[fis.available()];
                fis.read(bytes);
                fis.close();
                String data = new String(bytes, "utf-8");
                frame = parseFrameJson(subDir, data);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            frame = null;
        }
        return frame;
    }

    private PhotoFrameInfo readAssetFile(AssetManager asset, String path, String parent) {
        PhotoFrameInfo frame = null;

        try {
            // Any open or read error is logged and null is returned, so the caller skips this
            // config.
            InputStream fis = asset.open(path);
            byte[] bytes = new byte[fis.available()];
            fis.read(bytes);
            fis.close();
            String data = new String(bytes, "utf-8");
            frame = parseFrameJson(parent, data);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return frame;
    }

    // /////////////////////////////////////////////////////////////////////////////////
    // 内部类和接口区。
    // /////////////////////////////////////////////////////////////////////////////////
    private class DialogCallback implements FrameApplyDialog.ApplyDialogListener {

        @Override
        public void onConfirm() {
            // Reads back the [frame, listener] pair stored by applyFrame; onConfirm does not clear
            // the tag afterwards.
            Object[] param = (Object[]) dialog.getTag();
            if (param == null || param.length != 2) {
                return;
            }
            final PhotoFrameInfo info = (PhotoFrameInfo) param[0];
            final FrameStateListener stateListener = (FrameStateListener) param[1];
            if (info == null || stateListener == null) {
                return;
            }
            // File deletion runs off the calling thread; the outcome returns through the handler.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Message msg = new Message();
                    msg.obj = stateListener;
                    // Every result of this path carries code 2, which sets it apart from the code
                    // 1 sent for built-in frames.
                    msg.arg1 = 2;
                    // A frame with no md5 has no folder name to look for and fails at once.
                    if (TextUtils.isEmpty(info.md5)) {
                        msg.what = MSG_APPLY_FAILURE;
                        handler.sendMessage(msg);
                    } else {
                        File pd = new File(frameDir);
                        // listFiles returns null if frameDir is missing or unreadable, which falls
                        // through to failure below.
                        File[] files = pd.listFiles(new FileFilter() {
                            @Override
                            public boolean accept(File file) {
                                return info.md5.equals(file.getName());
                            }
                        });
                        // Exactly one entry must match the name; the delete result from FileUtils
                        // then decides success or failure.
                        if (files != null && files.length == 1) {
                            boolean ret = FileUtils.deleteFile(files[0]);
                            if (ret) {
                                msg.what = MSG_APPLY_SUCCESS;
                                handler.sendMessage(msg);
                            } else {
                                msg.what = MSG_APPLY_FAILURE;
                                handler.sendMessage(msg);
                            }
                        } else {
                            msg.what = MSG_APPLY_FAILURE;
                            handler.sendMessage(msg);
                        }
                    }
                }
            }).start();
        }
    }


    /**
     * 相框列表的加载监听。
     */
    public interface FrameLoadListener {

        /**
         * 加载成功。
         */
        void onLoaded(String token, List<PhotoFrameInfo> frames);

        /**
         * 加载失败。
         */
        void onError(String token);
    }

    /**
     * 相框操作结果回调。
     */
    public interface FrameStateListener {

        /**
         * 操作成功。
         */
        void onApplied();

        /**
         * 操作失败。
         *
         * @param errorCode 错误码。
         */
        void onStateChanged(int errorCode);
    }

    /**
     * Static, so it holds no reference to its FrameManager; everything it needs travels in the
     * message.
     */
    private static class FrameHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A MSG_LOAD_SUCCESS message must carry an Object[] of listener then list, as posted
            // by reloadFrames; the casts fail otherwise.
            if (msg.what == MSG_LOAD_SUCCESS) {
                String token = msg.getData().getString("token");
                Object[] val = (Object[]) msg.obj;
                FrameLoadListener listener = (FrameLoadListener) val[0];
                List<PhotoFrameInfo> frames = (List<PhotoFrameInfo>) val[1];
                if (listener != null) {
                    listener.onLoaded(token, frames);
                }
            } else if (msg.what == MSG_LOAD_FAILURE) {
                String token = msg.getData().getString("token");
                FrameLoadListener listener = (FrameLoadListener) msg.obj;
                if (listener != null) {
                    listener.onError(token);
                }
            } else if (msg.what == MSG_APPLY_SUCCESS) {
                FrameStateListener listener = (FrameStateListener) msg.obj;
                if (listener != null) {
                    listener.onApplied();
                }
            } else if (msg.what == MSG_APPLY_FAILURE) {
                FrameStateListener listener = (FrameStateListener) msg.obj;
                if (listener != null) {
                    // msg.arg1 is 1 for a built-in frame and 2 for the delete path.
                    listener.onStateChanged(msg.arg1);
                }
            }
        }
    }
}
