package com.torrorex.photo.image.engine;

/**
 * Reports the run of an operation on the file or remote channel. onStart comes when the job
 * starts; onProgress carries the status when the job has ended (0 = success, else an error code);
 * onError comes when the job could not run at all.
 */
public interface EditCallback {
    void onStart();

    void onProgress(int progress);

    void onComplete(String path);

    void onError(int code);
}
