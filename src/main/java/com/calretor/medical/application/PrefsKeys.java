/*
 * Holds a key string, named for the base URL, as a mutable static field.
 */
package com.calretor.medical.application;

public class PrefsKeys {
    public static String baseUrlKey = "shared_key_serverappweb";
}
