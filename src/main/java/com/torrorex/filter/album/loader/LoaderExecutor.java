package com.torrorex.filter.album.loader;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the album loaders one after another on a single background thread.
 */
public class LoaderExecutor {
    private static LoaderExecutor instance;

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static synchronized LoaderExecutor getInstance() {
        if (instance == null) {
            instance = new LoaderExecutor();
        }
        return instance;
    }

    public void submit(Runnable task) {
        executor.submit(task);
    }
}
