/*
 * Lazily creates a single AlbumLauncher and returns it to every caller, so launch state stored in
 * it is shared app-wide.
 */
package com.torrorex.filter.album;

public class AlbumManager {

    private static AlbumApi instance = null;

    public static AlbumApi getInstance() {
        if (instance == null) {
            instance = new AlbumLauncher();
        }
        return instance;
    }
}
