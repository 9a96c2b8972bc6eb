/*
 * A single constant, read by the save code and by SaveTest to find written pictures.
 */
package com.telletor.redcamera.common;

public class AppConstants {
    // The folder under external storage that saved pictures go to.
    public static final String FOLDER_NAME = "RedCamera";
}
