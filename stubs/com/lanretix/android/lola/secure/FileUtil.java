package com.lanretix.android.lola.secure;

import java.io.File;

/** Stand-in for the LOLa library's file helper (maker's LOLa library, not in the tree). */
final class FileUtil {
    private FileUtil() {
    }

    /** Deletes a file, or a directory with everything under it. */
    static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) delete(child);
        }
        file.delete();
    }
}
