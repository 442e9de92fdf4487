/*
 * MD5 helpers for strings, files and streams, built on java.security.MessageDigest, plus lowercase
 * hex encoding of byte arrays. Most methods swallow failures and return null, or an empty string
 * in the case of hashChars, instead of throwing. hashFile and hashFileAtPath only open the input
 * and defer to hashStream. verifyFileHash compares a file's digest with an expected value.
 * xorWithKey does no hashing; DeviceUtils.getImei uses it on a fallback string.
 */
package com.torrorex.game.ad.data;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtils {

    /**
     * Indexed by a 4-bit value from 0 to 15, giving its lowercase hex digit.
     */
    private static final char[] hexDigits = {'0', '1', '2', '3', '4', '5','6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    public static final String hashString(String s) {
        String hash = null;
        try {
            // getBytes uses the platform default charset, so the same text hashes the same only
            // under the same default charset.
            byte[] bytes = s.getBytes();
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(bytes);
            bytes = md.digest();
            int j = bytes.length;
            char[] chars = new char[2 * j];
            int k = 0;
            for (int i = 0; i < j; i++) {
                byte byte0 = bytes[i];
                // The shift binds tighter than &, so this is (byte0 >>> 4) & 0xf. Example: byte
                // 0xA3 widens to 0xFFFFFFA3, shifts to 0x0FFFFFFA and masks to 0xA, giving 'a';
                // the low nibble 3 gives '3'.
                chars[k++] = hexDigits[0xf & byte0 >>> 4];
                chars[k++] = hexDigits[byte0 & 0xf];
            }
            hash = new String(chars);
        } catch (Exception e) {

        }

        return hash;
    }

    /**
     * Hex-encodes data without hashing. A null array makes the length read throw, which is caught
     * and turns into a null result.
     */
    public static final String toHexString(byte[] data) {
        String md5 = null;
        try {
            byte[] bytes = data;
            int j = bytes.length;
            char[] chars = new char[2 * j];
            int k = 0;
            for (int i = 0; i < j; i++) {
                byte byte0 = bytes[i];
                chars[k++] = hexDigits[0xf & byte0 >>> 4];
                chars[k++] = hexDigits[byte0 & 0xf];
            }
            md5 = new String(chars);
        } catch (Exception e) {

        }

        return md5;
    }

    private static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);

        for(int i = 0; i < bytes.length; i++) {
            byte b = bytes[i];
            sb.append(hexDigits[0xf & b >>> 4]);
            sb.append(hexDigits[b & 0xf]);
        }
        return sb.toString();
    }

    public static final String hashFile(File file) {
        String hash = null;
        try {
            InputStream inputStream = new FileInputStream(file);
            hash = hashStream(inputStream);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        return hash;
    }

    /**
     * Reads in 1 KB chunks until read returns no bytes, then closes the stream. Any exception,
     * including a missing MD5 algorithm or a read error, returns null.
     */
    public static final String hashStream(InputStream inputStream) {
        String hash = null;
        MessageDigest digest = null;
        byte[] buffer = new byte[1024];
        int len;

        try {
            digest = MessageDigest.getInstance("MD5");
            while ((len = inputStream.read(buffer)) > 0) {
                digest.update(buffer, 0, len);
            }

            inputStream.close();
            hash = bytesToHex(digest.digest());
        } catch (Exception exception) {
        }

        return hash;
    }

    public static final String hashFileAtPath(String filePath) {
        String hash = null;
        try {
            InputStream inputStream = new FileInputStream(filePath);
            hash = hashStream(inputStream);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        return hash;
    }

    public static final boolean verifyFileHash(File file, String md5Hash) {
        String fileHash = hashFile(file);

        // Case and surrounding spaces are ignored, so " AB12 " matches "ab12". The result is false
        // if the file cannot be hashed or md5Hash is null.
        return fileHash != null && md5Hash != null ? fileHash.toLowerCase().trim()
                .equals(md5Hash.toLowerCase().trim()) : false;
    }

    /**
     * Returns the raw 16-byte digest of the string as given, or null if MD5 is unavailable.
     */
    public static byte[] digestBytes(String salt) {
        byte[] bytes = null;

        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(salt.getBytes());
            bytes = digest.digest();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return bytes;
    }
 

    /**
     * Turns text into bytes differently from hashString: each char is cut to its low 8 bits, so
     * U+0141 and U+0041 both become 0x41. It returns an empty string rather than null when MD5
     * cannot be obtained.
     */
    public static String hashChars( String input ) {
        MessageDigest digester = null;
        try {
            digester = MessageDigest.getInstance( "MD5" );
        } catch (Exception e) {
            System.out.println( e.toString( ) );
            e.printStackTrace();
            return "";
        }
 
        char[] arr = input.toCharArray();	
        byte[] b = new byte[arr.length];
        for ( int i = 0; i < arr.length; i++ ) {
            b[i] = (byte) arr[i];
        }
 
        byte[] digest = digester.digest(b);
 
        StringBuffer hexString = new StringBuffer();
        for ( int i = 0; i < digest.length; i++ ) {
            int v = digest[i] & 0xff;		
            // Integer.toHexString drops leading zeros, so values below 16 get a '0' first. For
            // example, 0x0b gives "0b", which keeps two characters per byte.
            if ( v < 16 ) hexString.append( "0" );
 
            hexString.append( Integer.toHexString( v ) );
        }
 
        return hexString.toString();
    }

    /**
     * Each char is XORed with one fixed constant, so applying the method twice gives back the
     * original string.
     */
    public static String xorWithKey(String original) {
        char[] array = original.toCharArray();
        for (int i = 0; i < array.length; i++) {
            array[i] = (char) (array[i] ^ 0x74);
        }

        return new String(array);
    }
}
