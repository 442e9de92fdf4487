/*
 * Scans every external image in MediaStore, newest modification first, and groups the images into
 * albums by bucket id. Each album is reported to the callback as soon as its first image appears.
 * An "ALL" album with bucket id 0 is reported just before the first real album. onLoadComplete
 * follows once the cursor is exhausted. The albums map lives on the instance and is cleared at the
 * start of each run.
 */
package com.torrorex.filter.album.loader;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.MediaStore;
import android.util.LongSparseArray;

import com.torrorex.filter.album.model.AlbumInfo;

public class AlbumLoader implements Runnable {

    ContentResolver resolver;
    AlbumLoaderCallback callback;
    LongSparseArray<AlbumInfo> albums;
    public AlbumLoader(ContentResolver resolver, AlbumLoaderCallback callback){
        this.resolver = resolver;
        this.callback = callback;
        this.albums = new LongSparseArray<AlbumInfo>();

    }

    @Override
    public void run() {
        // Clearing here makes a second run on the same instance report every album again instead
        // of treating buckets as already seen.
        albums.clear();
        Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{
                        MediaStore.Images.Media.DATA,
                        MediaStore.Images.Media.BUCKET_ID,
                        MediaStore.Images.Media.BUCKET_DISPLAY_NAME
                },
                null, null, MediaStore.Images.Media.DATE_MODIFIED + " desc");
        // If the query returns null, neither onAlbumLoaded nor onLoadComplete is called.
        if (cursor != null) {
            // Bucket id 0 is the value AlbumPhotoLoader treats as "no bucket filter", so opening
            // this album lists all images.
            AlbumInfo allAlbum = new AlbumInfo();
            allAlbum.bucketId = 0;
            allAlbum.name = "ALL";
            allAlbum.count = 0;
            while (cursor.moveToNext()) {
                String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                long bucketId = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID));
                String bucketDisplayName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
                AlbumInfo albumInfo = albums.get(bucketId);
                if(albumInfo == null){
                    // The map is empty only on the first row, so ALL is reported exactly once,
                    // with the newest image as its cover.
                    if(albums.size() == 0){
                        allAlbum.cover = path;
                        // Counts keep rising after an album is reported, because the callback gets
                        // the live object. Example: images in buckets A, A, B give callbacks ALL,
                        // A, B, then onLoadComplete, with final counts ALL=3, A=2 and B=1.
                        callback.onAlbumLoaded(allAlbum);
                        albums.put(bucketId, allAlbum);
                    }
                    albumInfo = new AlbumInfo();
                    albumInfo.bucketId = bucketId;
                    albumInfo.name = bucketDisplayName;
                    // Because of the descending sort, each album's cover is its most recently
                    // modified image.
                    albumInfo.cover = path;
                    albumInfo.count = 1;
                    callback.onAlbumLoaded(albumInfo);
                    albums.put(bucketId, albumInfo);
                }else {
                    albumInfo.count++;
                }
                allAlbum.count++;
            }
            cursor.close();
            callback.onLoadComplete();
        }
    }

    public interface AlbumLoaderCallback{
        void onAlbumLoaded(AlbumInfo albumInfo);
        void onLoadComplete();
    }
}
