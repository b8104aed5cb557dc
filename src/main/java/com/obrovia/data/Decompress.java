/*
 * Unpacks a zip archive entry by entry into a folder, creating the folders it needs, and returns
 * the absolute paths of the files written. Each entry's path is resolved canonically and must fall
 * inside the destination, or the whole unpack stops with an IOException.
 */
package com.obrovia.data;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks a downloaded issue archive.
 */
public class Decompress {

    // unpacks zipPath into destDir and returns the paths of the files written; an entry outside destDir is refused
    public static List<String> unzip(String zipPath, String destDir) throws IOException {
        List<String> files = new ArrayList<String>();
        byte[] buffer = new byte[8192];
        String base = new File(destDir).getCanonicalPath() + File.separator;
        ZipInputStream zin = new ZipInputStream(new FileInputStream(zipPath));
        try {
            ZipEntry entry;
            while ((entry = zin.getNextEntry()) != null) {
                File target = new File(destDir, entry.getName());
                // A separator is appended to both sides so that a sibling folder such as dest2
                // can't pass as a prefix of dest. An entry such as ../x resolves outside and is
                // refused, while files already written stay in place.
                if (!(target.getCanonicalPath() + File.separator).startsWith(base)) {
                    throw new IOException("Zip entry outside target folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                } else {
                    target.getParentFile().mkdirs();
                    OutputStream out = new BufferedOutputStream(new FileOutputStream(target));
                    try {
                        int count;
                        while ((count = zin.read(buffer)) != -1) {
                            out.write(buffer, 0, count);
                        }
                    } finally {
                        out.close();
                    }
                    files.add(target.getAbsolutePath());
                }
                zin.closeEntry();
            }
        } finally {
            zin.close();
        }
        return files;
    }
}
