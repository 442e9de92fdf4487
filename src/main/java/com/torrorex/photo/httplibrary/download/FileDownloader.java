/*
 * Downloads URLs to local files through OkHttp and reports progress, success and errors to one
 * DownloadListener by task id. download tags each request with a DownloadTask holding the id and
 * save path, adds it to pendingTasks and enqueues it with this object as the callback. onFailure
 * and handleResponse read the task back from the request tag and remove it from the list when the
 * call ends. The client and request builder are created on the first valid download and reused,
 * and currentTask always points at the most recently started task.
 */
package com.torrorex.photo.httplibrary.download;

import android.text.TextUtils;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/**
 * 文件下载器
 */
public class FileDownloader implements Callback {
    private DownloadListener listener;
    /**
     * CopyOnWriteArrayList lets cancelAll iterate while callbacks on OkHttp threads remove
     * finished tasks. It is created lazily, so it is null before the first valid download.
     */
    private List<DownloadTask> pendingTasks;
    private OkHttpClient client;
    private Request.Builder requestBuilder;
    /**
     * Overwritten by each download, so cancel() reaches only the latest task, not earlier ones
     * still running.
     */
    private DownloadTask currentTask;//当前下载的任务

    /**
     * 初始化client
     */
    private void initClient() {
        if (client == null) {
            client = new OkHttpClient();
            client.setConnectTimeout(40, TimeUnit.SECONDS);
            client.setWriteTimeout(40, TimeUnit.SECONDS);
            client.setReadTimeout(40, TimeUnit.SECONDS);
        }

        if (requestBuilder == null) {
            requestBuilder = new Request.Builder();
        }

    }

    public void setListener(DownloadListener l) {
        listener = l;
    }

    /**
     * 开始下载
     *
     * @param taskId   任务ID
     * @param url      下载地址
     * @param savePath 保存路径名
     */
    public void download(int taskId, String url, String savePath) {
        // When both are empty the URL error wins. Nothing is enqueued and no task is recorded.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(savePath)) {
            if (listener != null) {
                listener.onError(taskId, TextUtils.isEmpty(url) ? DownloadError.ERROR_CODE_URL_EMPTY : DownloadError.ERROR_CODE_SAVE_PATH_EMPTY);
            }
            return;
        }

        initClient();

        //下载任务
        currentTask = new DownloadTask(taskId, savePath);
        if (pendingTasks == null) {
            pendingTasks = new CopyOnWriteArrayList<>();
        }
        pendingTasks.add(currentTask);
        // The shared builder carries this tag into the built request; the callbacks rely on it to
        // find the task id and save path.
        requestBuilder.tag(currentTask);

        Request request = requestBuilder.url(url).build();
        client.newCall(request).enqueue(this);
    }

    /**
     * 取消当前任务
     */
    public void cancel() {
        if (client != null) {
            client.cancel(currentTask);
        }
    }

    /**
     * 取消指定的任务
     *
     * @param tag {@link DownloadTask}
     */
    public void cancel(Object tag) {
        if (client != null) {
            client.cancel(tag);
        }
    }

    /**
     * 取消所有任务
     */
    public void cancelAll() {
        if (pendingTasks != null && !pendingTasks.isEmpty()) {
            for (DownloadTask task : pendingTasks) {
                cancel(task);
            }
        }
    }

    @Override
    public void onFailure(Request request, IOException e) {
        e.printStackTrace();
        //请求失败
        DownloadTask task = (DownloadTask) request.tag();
        if (pendingTasks != null && !pendingTasks.isEmpty()) {
            // remove uses DownloadTask.equals, so with duplicate ids the first entry with that id
            // is removed.
            pendingTasks.remove(task);
        }
        if (listener != null) {
            listener.onError(task.taskId, DownloadError.ERROR_CODE_NETWORK);
        }
    }

    @Override
    public void onResponse(Response response) {
        handleResponse(response);
    }

    private void handleResponse(Response response) {
        DownloadTask task = (DownloadTask) response.request().tag();
        File file = new File(task.savePath);
        try {
            // Cases in order: an HTTP error status reports ERROR_CODE_DOWNLOAD; an existing file
            // that is deleted and recreated is overwritten; a missing file is written directly; an
            // existing file that cannot be deleted reports ERROR_CODE_FILE_OPTION. If deletion
            // succeeds but createNewFile fails, the file no longer exists, so the second branch
            // still writes it.
            if (!response.isSuccessful()) {
                //服务器返回错误状态
                if (listener != null) {
                    listener.onError(task.taskId, DownloadError.ERROR_CODE_DOWNLOAD);
                }
            } else if (file.exists() && file.delete() && file.createNewFile()) {
                //文件存在，删除之后保存
                writeToFile(file, response, task.taskId);
                if (listener != null) {
                    listener.onSuccess(task.taskId, task.savePath);
                }
            } else if (!file.exists()) {
                //文件不存在，直接保存
                writeToFile(file, response, task.taskId);
                if (listener != null) {
                    listener.onSuccess(task.taskId, task.savePath);
                }
            } else if (listener != null) {
                listener.onError(task.taskId, DownloadError.ERROR_CODE_FILE_OPTION);
            }

        } catch (Exception e) {
            // Covers write errors, including a missing parent directory, and any exception thrown
            // by the listener's onSuccess; all are reported as ERROR_CODE_FILE_OPTION.
            e.printStackTrace();
            //请求失败
            if (listener != null) {
                listener.onError(task.taskId, DownloadError.ERROR_CODE_FILE_OPTION);
            }
        } finally {
            // Runs on every outcome, so the body is closed and the task leaves pendingTasks
            // whether or not the file was written.
            closeQuietly(response.body());
            if (pendingTasks != null && !pendingTasks.isEmpty()) {
                pendingTasks.remove(task);
            }
        }
    }

    /**
     * 写到文件
     *
     * @param file     文件
     * @param response 网络响应数据
     * @param taskId   任务ID
     */
    private void writeToFile(File file, Response response, int taskId) throws IOException {
        InputStream is = null;
        FileOutputStream fos = null;

        try {
            fos = new FileOutputStream(file);

            // This is -1 when the server sends no length, which makes every progress percent 0
            // below.
            final long total = response.body().contentLength();
            long current = 0;
            is = response.body().byteStream();
            byte[] temp = new byte[1024 * 5];
            int len;
            while ((len = is.read(temp)) != -1) {
                fos.write(temp, 0, len);
                current += len;
                if (listener != null) {
                    // The percent is computed in long arithmetic before dividing, e.g. 5120 of
                    // 10000 bytes gives 100*5120/10000 = 51.
                    listener.onProgress(taskId, current, total > 0 ? 100L * current / total : 0);
                }
            }
            
            if (listener != null) {
                // Sent after the loop even when the length was unknown, with 100 as both
                // arguments.
                listener.onProgress(taskId, 100, 100);
            }
        } finally {
            closeQuietly(is);
            closeQuietly(fos);
        }
    }

    /**
     * 关闭流
     *
     * @param closeable 需要关闭的流
     */
    private void closeQuietly(Closeable closeable) {
        // Close failures are printed and swallowed, so closing in a finally block never hides the
        // original exception.
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 下载监听
     */
    public interface DownloadListener {

        /**
         * 下载成功
         *
         * @param taskId   任务ID
         * @param savePath 文件名
         */
        void onSuccess(int taskId, String savePath);

        /**
         * 下载失败
         *
         * @param taskId    任务ID
         * @param errorCode 错误码
         */
        void onError(int taskId, DownloadError errorCode);


        /**
         * 下载进度
         *
         * @param taskId         任务ID
         * @param currentLength  当前已下载的长度
         * @param currentPercent 当前下载的百分比
         */
        void onProgress(int taskId, long currentLength, long currentPercent);
    }

    /**
     * 下载错误
     */
    public enum DownloadError {
        ERROR_CODE_NETWORK, ERROR_CODE_DOWNLOAD, ERROR_CODE_FILE_OPTION, ERROR_CODE_SAVE_PATH_EMPTY, ERROR_CODE_URL_EMPTY
    }

    /**
     * 下载任务
     */
    public class DownloadTask {
        public int taskId;
        public String savePath;

        public DownloadTask(int taskId, String savePath) {
            this.savePath = savePath;
            this.taskId = taskId;
        }

        @Override
        public boolean equals(Object o) {
            if (o == null || !(o instanceof DownloadTask)) {
                return false;
            }

            DownloadTask task = (DownloadTask) o;

            // Equality and hash use only taskId, so two tasks with the same id but different paths
            // count as the same task in pendingTasks.
            return taskId == task.taskId;
        }

        @Override
        public int hashCode() {
            return taskId;
        }
    }
}
