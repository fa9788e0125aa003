/*
 * Removes everything under MainActivity's cache path and keeps the root folder. deleteContents
 * empties each subfolder before deleting it, because a directory is deleted only when it is empty.
 */
package net.cyrinex.sandbox;

import java.io.File;

public class AuxTools {
    /**
     * Empties the cache folder that MainActivity uses; the folder itself stays.
     */
    public static void clearCache() {
        String path = MainActivity.instance().getCachePath();
        if (path != null) {
            deleteContents(new File(path));
        }
    }

    static void deleteContents(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                deleteContents(file);
            }
            file.delete();
        }
    }
}
