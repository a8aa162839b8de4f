/*
 * Hashes text with MD5 over its UTF-8 bytes and returns 32 lowercase hex characters; encrypt makes
 * the same call.
 */
package base;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 密码编码：提交给服务器的密码为 MD5（32 位小写十六进制）
 */
public class CodeUtils {

    public static String encode(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff turns a negative byte into 0..255, so byte -1 prints "ff" and
                // 10 prints "0a". 16 bytes give 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            // Java platforms must provide MD5 and UTF-8, so this branch is not reached in
            // practice.
            throw new IllegalStateException(e);
        }
    }

    public static String encrypt(String text) {
        return encode(text);
    }
}
