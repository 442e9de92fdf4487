/*
 * Static file and stream helpers: finding external storage, naming files from the time plus a
 * random number, copying a file through a stream, appending text, and reading streams into strings
 * or bytes. Most helpers catch their exceptions and report failure through a null, empty or false
 * result instead of throwing. readStreamToString is the one that passes its IOException on.
 * copyFile is built on writeStreamToFile, and readFileText on readStreamText.
 */
package com.torrorex.ad.util;

import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

public class FileUtils {

    /**
     * 手机external Storage目录
     */
    public static String getExternalStoragePath() {
        // Stays null when storage is not mounted, so callers must check before building paths.
        String extlStrgPath = null;
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            extlStrgPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        return extlStrgPath;
    }

    public static String generateFileName() {
        DateFormat format = new SimpleDateFormat("");
        String timeStr = format.format(new Date());
        Random rd = new Random();
        // nextDouble is in [0, 1), so rdNum always has five digits, from 10000 to 99999. For
        // example, 0.5 gives 55000.
        int rdNum = (int) (rd.nextDouble() * 90000.0D + 10000.0D);
        return timeStr + rdNum;
    }

    /**
     * Line breaks are dropped, so "a" then "b" yields "ab". After an error, the text read so far
     * is returned. The caller keeps ownership of the stream and must close it.
     */
    public static String readStreamAsLines(InputStream stream) {
        String line = "";
        String res = "";
        try {
            InputStreamReader readers = new InputStreamReader(stream);
            BufferedReader reader = new BufferedReader(readers);
            while ((line = reader.readLine()) != null) {
                res += line;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * try-with-resources closes the source stream. The result is false if the source cannot be
     * opened or the write fails.
     */
    public static boolean copyFile(File source, File target) {
        boolean success = false;
        try (InputStream in = new FileInputStream(source)) {
            success = writeStreamToFile(in, target);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return success;
    }

    /**
     * Copies in 1 KB chunks and overwrites any existing target. Only the output is closed here;
     * the input stream stays open for its owner.
     */
    public static boolean writeStreamToFile(InputStream stream, File target) {
        boolean writeSuccess = true;
        OutputStream out = null;
        int len;
        try {
            out = new FileOutputStream(target);
            byte buf[] = new byte[1024];
            while ((len = stream.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        } catch (Exception | Error e) {
            writeSuccess = false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return writeSuccess;
    }

    /**
     * Opens the file in append mode and writes the content in the platform default charset. An
     * IOException is printed and never thrown.
     */
    public static void appendToFile(String targetFilePath, String content) {
        File targetFile;
        FileOutputStream fos = null;
        try {
            targetFile = new File(targetFilePath);
            fos = new FileOutputStream(targetFile, true);
            if (!targetFile.exists()) {
                targetFile.createNewFile();
            }
            fos.write(content.getBytes());
            fos.flush();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns null when the file cannot be opened or read.
     */
    public static String readFileText(File file) {
        String text = null;
        try (InputStream inputStream = new FileInputStream(file)) {
            text = readStreamText(inputStream);
        } catch (Exception | Error e) {
        }
        return text;
    }

    /**
     * Lines are joined without separators. Any failure returns null rather than partial text,
     * because text is set only after the whole stream has been read.
     */
    public static String readStreamText(InputStream inputStream) {
        String text = null;
        try {
            BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
            StringBuffer sb = new StringBuffer();
            String lineTxt = null;
            while ((lineTxt = br.readLine()) != null) {
                sb.append(lineTxt);
            }
            text = sb.toString();
        } catch (Exception | Error e) {
        }
        return text;
    }

    /**
     * Reads one byte at a time and decodes the bytes with the platform default charset.
     */
    public static String readStreamToString(InputStream stream) throws IOException {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        int i;
        while ((i = stream.read()) != -1) {
            outputStream.write(i);
        }
        return outputStream.toString();
    }

    /**
     * Closing the buffered wrappers also closes the input stream passed in. The result is null if
     * reading throws.
     */
    private byte[] readStreamBytes(InputStream inputStream) {
        BufferedInputStream bis = new BufferedInputStream(inputStream);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        BufferedOutputStream bos = new BufferedOutputStream(baos);
        byte[] buffer = new byte[8192];
        int read = 0;
        byte[] result = null;
        try {
            while ((read = bis.read(buffer)) > 0) {
                bos.write(buffer, 0, read);
            }
            bos.flush();
            result = baos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bis != null) {
                try {
                    bis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

}
