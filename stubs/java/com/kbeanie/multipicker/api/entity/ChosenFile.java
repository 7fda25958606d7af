// Stand-in for the kbeanie multipicker library, which no registry here serves: a picked file,
// known to the screens only by the absolute path of its local copy.
package com.kbeanie.multipicker.api.entity;

public class ChosenFile {

    private final String originalPath;

    public ChosenFile(String originalPath) {
        this.originalPath = originalPath;
    }

    public String getOriginalPath() {
        return originalPath;
    }
}
