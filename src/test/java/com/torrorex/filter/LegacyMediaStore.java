package com.torrorex.filter;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;

/**
 * Test fixture: the images table of the media store as the app (target SDK 28) sees it on a device,
 * where rows carry their file path (_data). Robolectric's own media provider follows the later
 * scoped-storage rules and refuses _data.
 */
public class LegacyMediaStore extends ContentProvider {
    private SQLiteDatabase db;

    public static LegacyMediaStore install() {
        return Robolectric.buildContentProvider(LegacyMediaStore.class).create(MediaStore.AUTHORITY).get();
    }

    /** Lists a photo file as the media scanner does, in the album (bucket) named by its folder. */
    public Uri add(File photo, long modifiedSeconds) {
        ContentValues v = new ContentValues();
        v.put("_data", photo.getAbsolutePath());
        v.put("_display_name", photo.getName());
        v.put("_size", photo.length());
        v.put("mime_type", "image/png");
        v.put("date_added", modifiedSeconds);
        v.put("date_modified", modifiedSeconds);
        v.put("datetaken", modifiedSeconds * 1000);
        v.put("bucket_id", photo.getParentFile().getAbsolutePath().toLowerCase().hashCode());
        v.put("bucket_display_name", photo.getParentFile().getName());
        return insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _display_name TEXT,"
                + " _size INTEGER, mime_type TEXT, date_added INTEGER, date_modified INTEGER, datetaken INTEGER,"
                + " orientation INTEGER DEFAULT 0, bucket_id INTEGER, bucket_display_name TEXT, title TEXT)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        return db.query("images", projection, selection, args, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, db.insert("images", null, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return db.delete("images", selection, args);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.update("images", values, selection, args);
    }

    @Override
    public String getType(Uri uri) {
        return "image/*";
    }
}
