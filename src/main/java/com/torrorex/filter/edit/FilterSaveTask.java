/*
 * Writes a bitmap to a new file in the camera folder on a PooledTask worker and reports the path
 * or an error through SaveCallback, which is called on that worker thread. format selects the
 * encoding: 2 writes PNG, 1 writes JPEG at quality 100, 0 at 75 and any other value at 90. When
 * notifyMedia is set, the file is passed to MediaScanner after a successful write. PooledTask may
 * skip a task that falls too far behind later ones, and a skipped save calls neither callback
 * method.
 */
package com.torrorex.filter.edit;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.provider.MediaStore;

import com.torrorex.common.util.FileUtils;
import com.torrorex.filter.edit.effect.PooledTask;
import com.torrorex.photo.resdownload.util.ResourcePaths2;
import com.torrorex.xcamera.util.MediaScanner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

public class FilterSaveTask {

	Bitmap bitmap;
	int format;
	int quality;
	boolean notifyMedia;
	Context context;
	SaveCallback callback;

	public FilterSaveTask(Context context, Bitmap bitmap, int format, boolean notifyMedia, SaveCallback callback) {
		this.context = context;
		this.bitmap = bitmap;
		this.format = format;
		this.notifyMedia = notifyMedia;
		this.callback = callback;
	}

	public void save() {
		(new PooledTask() {
			@Override
			public void work() {
				String path;
				// PNG encoding ignores this quality value; it only matters for the JPEG branches.
				int quality = 100;
				if (format == 2) {
					path = ResourcePaths2.getCameraPath() + File.separator + FileUtils.createPngFileName();
				} else if (format == 1) {
					path = ResourcePaths2.getCameraPath() + File.separator + FileUtils.createJpegFileName();
				} else if (format == 0) {
					path = ResourcePaths2.getCameraPath() + File.separator + FileUtils.createJpegFileName();
					quality = 75;
				} else {
					path = ResourcePaths2.getCameraPath() + File.separator + FileUtils.createJpegFileName();
					quality = 90;
				}
				File file = new File(path);

				FileOutputStream outStream = null;
				try {
					outStream = new FileOutputStream(file);
					// onSaveSuccess runs only when compress returns true and the stream is closed. A
					// false result or an IOException leads to onSaveError.
					if (bitmap.compress(format == 2 ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, quality, outStream)) {
						outStream.flush();
						outStream.close();
						if (notifyMedia) {
							MediaScanner.scanFile(context, file.getAbsolutePath());
						}
						callback.onSaveSuccess(file.getAbsolutePath());
						return;
					}
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					// Also runs after the success path has already closed the stream; closing a
					// FileOutputStream a second time has no effect.
					if (outStream != null) {
						try {
							outStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				callback.onSaveError();
			}
		}).start();
	}

	private void insertMediaStore(Context context, File file, String mime_type) {
		ContentResolver resolver = context.getContentResolver();
		ContentValues values = new ContentValues();
		String fileName = file.getName();
		String filePath = file.getAbsolutePath();
		String title = fileName;
		try {
			// The title is the name without its last extension, e.g. IMG_1.jpg gives IMG_1; a name
			// with no dot keeps the full name.
			int index = fileName.lastIndexOf(".");
			if (index > -1) {
				title = fileName.substring(0, index);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
		values.put(MediaStore.Images.Media.TITLE, title);
		values.put(MediaStore.Images.Media.DATA, filePath);
		long now = (new Date()).getTime();
		values.put(MediaStore.Images.Media.DATE_TAKEN, now);
		// DATE_TAKEN is stored in milliseconds and DATE_MODIFIED in seconds, hence the division by
		// 1000.
		values.put(MediaStore.Images.Media.DATE_MODIFIED, now / 1000);
		values.put(MediaStore.Images.Media.SIZE, file.length());
		values.put(MediaStore.Images.Media.MIME_TYPE, mime_type);
		resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
	}

	public interface SaveCallback {

		void onSaveSuccess(String path);

		void onSaveError();
	}
}
