/*
 * Unpacks zip archives, from a file path or an app asset, into a directory, and creates named
 * folders under the app's files directory. Both unzip methods share one loop. Each entry name is
 * resolved through entryFile, which refuses names that land outside the destination; directories
 * are created, and files that do not exist yet are written by streaming the current entry. Any
 * refused entry, failed create or thrown exception makes the method return false at once, leaving
 * entries already written on disk.
 */
package com.torrorex.photo.face;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipExtractor {

    /**
     * Returns the folder path with a trailing slash, or null when the files directory cannot be
     * created. For example, files dir "/data/app/files" and name "attr" give
     * "/data/app/files/attr/".
     */
    public static String ensureFilesDir(Context c, String name) {
        File p = c.getFilesDir();

        if(!p.exists()){
            p.mkdirs();
        }

        if (!p.exists()) {
            return null;
        } else {
            String parent = p.getAbsolutePath();
            String path = parent.endsWith("/") ? parent : parent + "/";
            path += name;
            // The trailing slash lets callers append file names directly.
            if(!path.endsWith("/")){
                path += "/";
            }
            File dir = new File(path);
            if(!dir.exists()){
                dir.mkdirs();
            }
            return path;
        }
    }

    /**
     * Resolves both paths canonically, which removes "." and ".." parts, and returns the file only
     * if it is the destination itself or lies under it, else null. For example, with destination
     * "/d/attr", entry "a/b.dat" resolves to "/d/attr/a/b.dat" and is accepted, while "../x"
     * resolves to "/d/x" and is refused.
     */
    private static File entryFile(String destDirPath, String filename) throws IOException {
        File file = new File(destDirPath + File.separator + filename);
        String base = new File(destDirPath + File.separator).getCanonicalPath();
        String path = file.getCanonicalPath();
        if (path.equals(base)) {
            return file;
        }
        // Adding the separator keeps a sibling such as "/d/attrX/f" from matching the prefix
        // "/d/attr".
        if (!base.endsWith(File.separator)) {
            base += File.separator;
        }
        return path.startsWith(base) ? file : null;
    }

    public static boolean unzipFile(String srcFilePath, String destDirPath){
        try{
            FileInputStream fis = new FileInputStream(srcFilePath);
            try{
                ZipInputStream zis = new ZipInputStream(fis);
                ZipEntry entry = null;
                while((entry = zis.getNextEntry()) != null){
                    String filename = entry.getName();
                    if(entry.isDirectory()){
                        // Directory entry names end in a slash, which is cut off here, so
                        // "models/" becomes "models".
                        filename = filename.substring(0, filename.length() - 1);
                        File dir = entryFile(destDirPath, filename);
                        if(dir == null){
                            return false;
                        }
                        if(!dir.exists()){
                            if(!dir.mkdirs()){
                                return false;
                            }
                        }
                    }else{
                        File file = entryFile(destDirPath, filename);
                        if(file == null){
                            return false;
                        }

                        // Files already present are skipped, not overwritten, so a repeated unzip
                        // leaves earlier output as it is.
                        if(!file.exists()){
                            file.getParentFile().mkdirs();
                            if(file.createNewFile()){
                                FileOutputStream fos = new FileOutputStream(file);
                                try{
                                    byte[] buf = new byte[1024];
                                    int len = 0;
                                    // read returns -1 at the end of the current entry, not at the
                                    // end of the archive, so each file gets only its own bytes.
                                    while((len = zis.read(buf)) != -1 ){
                                        fos.write(buf, 0, len);
                                        fos.flush();
                                    }
                                }finally{
                                    fos.close();
                                }
                            }else{
                                return false;
                            }
                        }
                    }
                }
                zis.close();
            }catch(Exception e){
                e.printStackTrace();
                return false;
            }finally{
                fis.close();
            }
        }catch(IOException e){
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Same extraction loop as unzipFile, but it reads the archive from the app's assets instead of
     * a file path.
     */
    public static boolean unzipAsset(Context c, String assetFilename, String destDirPath){
        try{
            InputStream is = c.getAssets().open(assetFilename);
            try{
                ZipInputStream zis = new ZipInputStream(is);
                ZipEntry entry = null;
                while((entry = zis.getNextEntry()) != null){
                    String filename = entry.getName();
                    if(entry.isDirectory()){
                        filename = filename.substring(0, filename.length() - 1);
                        File dir = entryFile(destDirPath, filename);
                        if(dir == null){
                            return false;
                        }
                        if(!dir.exists()){
                            if(!dir.mkdirs()){
                                return false;
                            }
                        }
                    }else{
                        File file = entryFile(destDirPath, filename);
                        if(file == null){
                            return false;
                        }

                        if(!file.exists()){
                            file.getParentFile().mkdirs();
                            if(file.createNewFile()){
                                FileOutputStream fos = new FileOutputStream(file);
                                try{
                                    byte[] buf = new byte[1024];
                                    int len = 0;
                                    while((len = zis.read(buf)) != -1 ){
                                        fos.write(buf, 0, len);
                                        fos.flush();
                                    }
                                }finally{
                                    fos.close();
                                }
                            }else{
                                return false;
                            }
                        }
                    }
                }
                zis.close();
            }catch(Exception e){
                e.printStackTrace();
                return false;
            }finally{
                is.close();
            }
        }catch(IOException e){
            e.printStackTrace();
            return false;
        }
        return true;
    }
}
