package com.taldetec.ngs.server;

import java.io.File;
import java.io.FileFilter;

/**
 * Filter that allows to filter out files with extension cht from fils that 
 * can locate inside mark duplicate directory.
 *
 */
public class NonChtFileFilter implements FileFilter {

    private final String[] chtFileExtensions = { "cht" };

    @Override
    public boolean accept(File file) {
        boolean match = false;
        for (String extension : chtFileExtensions) {
            // The check is on the lowercased name suffix, not on a dot-separated extension, so
            // "x.CHT" and any name ending in "cht" are rejected. Returning true keeps the file.
            if (file.getName().toLowerCase().endsWith(extension)) {
                match = true;
                break;
            }
        }
        return !match;
    }
}
