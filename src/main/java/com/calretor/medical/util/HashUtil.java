/*
 * MD5 of the UTF-8 bytes as 32 lowercase hex characters; request tokens and password hashes both
 * go through hash.
 */
package com.calretor.medical.util;

import java.security.MessageDigest;

/**
 * 摘要工具：MD5，小写十六进制
 */
public final class HashUtil {

    public static String hash(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // %02x pads each byte to two digits and prints a negative byte as its unsigned
                // value, e.g. -1 gives ff.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            // Checked exceptions from the digest or the encoding are rethrown as unchecked.
            throw new IllegalStateException(e);
        }
    }

    /**
     * 密码摘要，登录与注册须一致
     */
    public static String encrypt(String password) {
        return hash(password);
    }
}
