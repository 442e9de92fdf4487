/*
 * Streams the images of one bucket, or of all buckets when the id is 0, to the callback as
 * PhotoItem objects, newest modification first. cancel() may be called from another thread. It
 * sets a volatile flag that the loop checks before each row is delivered. The loop then stops and
 * the cursor is closed.
 */
package com.torrorex.filter.album.loader;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.MediaStore;

import com.torrorex.filter.album.model.PhotoItem;

public class AlbumPhotoLoader implements Runnable {

    /**
     * Volatile so that a cancel() from another thread is seen by the loop running in run().
     */
    volatile boolean cancelled;
    ContentResolver resolver;
    PhotoLoadCallback callback;
    long bucketId;

    public AlbumPhotoLoader(ContentResolver resolver, long bucketId, PhotoLoadCallback callback){
        this.resolver = resolver;
        this.callback = callback;
        this.bucketId = bucketId;
    }

    public void cancel(){
        cancelled = true;
    }

    @Override
    public void run() {
        String selection = null;
        String[] selectionArgs = null;
        // bucket id 0 stands for all images
        if(bucketId != 0){
            // The bucket id is passed as a bound argument rather than concatenated into the
            // selection; for example, id 42 gives selection "bucket_id= ?" with argument "42".
            selection = MediaStore.Images.Media.BUCKET_ID + "= ?";
            selectionArgs = new String[]{String.valueOf(bucketId)};
        }
        Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{
                        MediaStore.Images.Media._ID,
                        MediaStore.Images.Media.DISPLAY_NAME,
                        MediaStore.Images.Media.DATA,
                        MediaStore.Images.Media.SIZE,
                        MediaStore.Images.Media.DATE_MODIFIED,
                        MediaStore.Images.Media.DATE_ADDED,
                        MediaStore.Images.Media.DATE_TAKEN,
                        MediaStore.Images.Media.ORIENTATION,
                        MediaStore.Images.Media.MIME_TYPE
                },
                selection, selectionArgs, MediaStore.Images.Media.DATE_MODIFIED + " desc");
        if (cursor != null) {
            // moveToNext runs before the flag is checked, so cancelling stops before the next row
            // is converted or delivered.
            while (cursor.moveToNext() && !cancelled) {
                // Any exception while reading a row skips only that row; later rows are still
                // delivered.
                try{
                    PhotoItem item = new PhotoItem();
                    item.id = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                    item.displayName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));
                    item.path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                    item.size = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.SIZE));
                    item.dateModified = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED));
                    item.dateAdded = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED));
                    item.dateTaken = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN));
                    item.orientation = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.ORIENTATION));
                    int mimeIndex = cursor.getColumnIndex(MediaStore.Images.Media.MIME_TYPE);
                    // getColumnIndex returns -1 for an absent column, in which case mimeType is
                    // left null.
                    if(mimeIndex > -1)
                        item.mimeType = cursor.getString(mimeIndex);
                    callback.onPhotoLoaded(item);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            // Cancelling sends no final callback; the caller learns about completion only through
            // its own cancel or thread handling.
            cursor.close();
        }
    }

    public interface PhotoLoadCallback{
        void onPhotoLoaded(PhotoItem item);
    }
}
