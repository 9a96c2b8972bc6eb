/*
 * A single constant holding the app id, the same text as the package name.
 */
package com.telletor.redcamera.config;

public class AppConfig {
    // The id the token service knows this app by.
    public static final String appId = "com.telletor.redcamera";
}
