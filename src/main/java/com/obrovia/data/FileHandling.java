package com.obrovia.data;

import java.io.File;

/**
 * The app's folder for issues and the free space on its disk.
 */
public class FileHandling {

    // the folder of the issues, ending with "/"; ActivityMain sets it when the app starts
    public static String absolutePath = "";

    // is there room for the given number of bytes on the disk of absolutePath
    public static boolean checkDiskSpace(long bytes) {
        File dir = new File(absolutePath).getAbsoluteFile();
        while (dir != null && !dir.exists()) {
            dir = dir.getParentFile();
        }
        return dir != null && dir.getUsableSpace() > bytes;
    }
}
