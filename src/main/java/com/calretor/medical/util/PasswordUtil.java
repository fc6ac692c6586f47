/*
 * Delegates to HashUtil.encrypt, so passwords entered at login and at registration hash the same
 * way.
 */
package com.calretor.medical.util;

/**
 * 注册、找回密码时的密码摘要，与登录（HashUtil.encrypt）相同
 */
public final class PasswordUtil {

    public static String encrypt(String password) {
        return HashUtil.encrypt(password);
    }
}
