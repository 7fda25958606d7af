// Stand-in for the kbeanie multipicker library, which no registry here serves: what a screen is
// told once FilePicker.submit() has turned the picked document into a local file, or has failed.
package com.kbeanie.multipicker.api.callbacks;

import com.kbeanie.multipicker.api.entity.ChosenFile;

import java.util.List;

public interface FilePickerCallback {

    void onFilesChosen(List<ChosenFile> files);

    void onError(String message);
}
