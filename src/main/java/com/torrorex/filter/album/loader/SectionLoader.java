/*
 * Reads all external images, newest modification first, and turns them into a flat list of
 * PhotoSection entries for a sectioned list. Before a photo whose formatted modification date
 * differs from the previous row's, it emits a header entry with that date. Then it emits the photo
 * entry itself. lastDate remembers the last header across rows, and also across repeated run calls
 * on the same instance.
 */
package com.torrorex.filter.album.loader;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.torrorex.common.util.DateFormatter;
import com.torrorex.filter.album.model.PhotoItem;
import com.torrorex.filter.album.model.PhotoSection;

import java.util.Date;

public class SectionLoader implements Runnable {
    private ContentResolver resolver;
    private SectionLoaderCallback callback;
    /**
     * This is never reset in run(), so a second run on the same instance emits no header for its
     * first date if that date matches the last one from the previous run.
     */
    private String lastDate;

    public SectionLoader(ContentResolver resolver, SectionLoaderCallback callback){
        this.resolver = resolver;
        this.callback = callback;
    }

    @Override
    public void run() {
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
                null, null, MediaStore.Images.Media.DATE_MODIFIED + " desc");
        if (cursor != null) {
            // A row whose reading or date formatting throws is dropped entirely, header and photo
            // alike.
            while (cursor.moveToNext()) {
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
                    if(mimeIndex > -1)
                        item.mimeType = cursor.getString(mimeIndex);

                    // emit a header whenever the date changes
                    String date = DateFormatter.format(new Date(item.dateModified * 1000));
                    // An empty formatted date emits no header, and that photo is listed under the
                    // previous header.
                    if(!TextUtils.isEmpty(date) && !date.equals(lastDate)){
                        lastDate = date;
                        callback.onItemLoaded(new PhotoSection(true, date));
                    }
                    callback.onItemLoaded(new PhotoSection(item));
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            cursor.close();
        }
    }

    public interface SectionLoaderCallback{
        void onItemLoaded(PhotoSection item);
    }
}
