/*
 * Returns the MD5 digest of a string's UTF-8 bytes as 32 lowercase hex digits. A null text throws
 * NullPointerException.
 */
package sany.com.shouhuannew.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/*
*
*MD5加密,返回32位小写
* */
public class UtilsMD5 {
    public static String md5(String text) {
        try {
            byte[] bytes = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder builder = new StringBuilder();
            for (byte b : bytes) {
                // b & 0xff turns the signed byte into 0..255, so byte -1 prints as "ff" and 10
                // prints as "0a", always two digits.
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }
}
