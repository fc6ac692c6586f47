/*
 * Checks an installed package's signing certificates. Each certificate is hashed with SHA-1 and
 * compared with a fixed digest; any match returns true, while a missing package, no signatures or
 * any exception return false.
 */
package com.calretor.medical.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

/**
 * 签名校验：安装包的签名证书须与发布者的证书摘要一致
 */
public final class SignatureChecker {

    // 发布证书的SHA-1摘要只在发布者处；其他签名的安装包都通不过
    private static final String RELEASE_SIGNATURE_SHA1 = "YOUR_RELEASE_SIGNATURE_SHA1";

    @SuppressWarnings("deprecation")
    public static boolean isSignatureValid(Context context, String packageName) {
        try {
            Signature[] signatures = context.getPackageManager()
                    .getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures;
            if (signatures == null) {
                return false;
            }
            java.security.MessageDigest md = java.security.MessageDigest.getInstance("SHA-1");
            for (Signature signature : signatures) {
                StringBuilder sb = new StringBuilder();
                // digest resets the MessageDigest after each call, so one instance serves every
                // certificate in the loop.
                for (byte b : md.digest(signature.toByteArray())) {
                    // Uppercase hex with no separators, e.g. bytes 0x0A 0xFF become 0AFF, so the
                    // constant must use the same form.
                    sb.append(String.format("%02X", b));
                }
                if (RELEASE_SIGNATURE_SHA1.equals(sb.toString())) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
