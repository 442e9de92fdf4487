package com.torrorex.photo.image.engine;

/**
 * Reports the run of an operation on the file or remote channel, from the worker thread.
 * onProgress carries the status when the job has ended (0 = success, else an error code); onError
 * comes when the job could not run at all. (The implementer is an activity, so there is no start
 * report: onStart is its lifecycle method, which must not run on a worker thread.)
 */
public interface EditCallback {
    void onProgress(int progress);

    void onComplete(String path);

    void onError(int code);
}
