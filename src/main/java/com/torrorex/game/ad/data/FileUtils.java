/*
 * Static helpers for external-storage lookup, random name building, and reading or writing files
 * through streams. Most methods catch their own exceptions. They signal failure through the return
 * value (null, false or a partly read string), so callers must check the result. copyFile and
 * readFileToString only open a FileInputStream; the byte and line work happens in
 * writeStreamToFile and readStream.
 */
package com.torrorex.game.ad.data;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

public class FileUtils {
    /**
     * Returns null unless the storage state is exactly MEDIA_MOUNTED, so a read-only mount also
     * gives null.
     */
    public static String getExternalStoragePath() {
        String status = Environment.getExternalStorageState();
        return status.equals(Environment.MEDIA_MOUNTED)
                ? Environment.getExternalStorageDirectory().getAbsolutePath()
                : null;
    }

    public static String createTimestampName() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("");
        String name = dateFormat.format(new Date());
        Random random = new Random();
        // Appends a number from 10000 to 99999. Example: nextDouble() of 0.5 gives 45000 + 10000 =
        // 55000.
        name += (int) (90000 * random.nextDouble()) + 10000;
        return name;
    }

    /**
     * Lines are joined without their line breaks, so "a\nb" becomes "ab". On a read error,
     * whatever was read before it is returned.
     */
    public static String readLinesToString(InputStream inputStream) {
        String retString = "";

        try {
            InputStreamReader inputReader = new InputStreamReader(inputStream);
            BufferedReader bufReader = new BufferedReader(inputReader);

            String line = "";
            while ((line = bufReader.readLine()) != null) {
                retString += line;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return retString;
    }

    /**
     * Returns false if the source cannot be opened or the copy fails; an existing target is
     * overwritten, not appended to.
     */
    public static boolean copyFile(File fromFile, File toFile) {
        boolean success = false;
        try {
            InputStream inputStream = new FileInputStream(fromFile);
            success = writeStreamToFile(inputStream, toFile);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return success;
    }

    public static boolean writeStreamToFile(InputStream inputStream, File outPutFile) {
        OutputStream output = null;

        boolean success = false;
        try {
            output = new FileOutputStream(outPutFile);

            // Copies in 1 KB chunks until read returns no bytes, which is -1 at end of stream.
            byte[] buffer = new byte[1024];
            int bytesRead = 0;
            while ((bytesRead = inputStream.read(buffer)) > 0) {
                output.write(buffer, 0, bytesRead);
            }

            // success is set only after the whole stream has been written, so any exception or
            // Error leaves it false. The output is closed in finally in every case.
            success = true;
        } catch (Exception e) {
        } catch (Error e) {
        } finally {
            if (output != null) {
                try {
                    output.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return success;
    }

    /**
     * Opens in append mode, so each call adds inputString after the existing bytes, encoded in the
     * platform default charset. IO errors are only printed, and the caller gets no signal.
     */
    public static void appendToFile(String fileString, String inputString) {
        FileOutputStream fOut = null;
        try {
            File file = new File(fileString);
            fOut = new FileOutputStream(file, true);
            if (!file.exists()) {
                file.createNewFile();
            }
            fOut.write(inputString.getBytes());
            fOut.flush();
            fOut.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fOut != null) {
                try {
                    fOut.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Null means the file could not be opened or read.
     */
    public static String readFileToString(File file) {
        String string = null;
        try {
            InputStream inputStream = new FileInputStream(file);
            string = readStream(inputStream);
        } catch (Exception e) {
        } catch (java.lang.Error error) {
        }
        return string;
    }

    /**
     * Returns null if reading fails. Lines are joined without separators, the same way
     * readLinesToString joins them.
     */
    public static String readStream(InputStream inputStream) {
        String string = null;
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));

            StringBuffer buffer = new StringBuffer();
            String line = null;
            while ((line = reader.readLine()) != null) {
                buffer.append(line);
            }

            string = buffer.toString();
        } catch (Exception e) {
        } catch (java.lang.Error error) {
        }
        return string;
    }
}
