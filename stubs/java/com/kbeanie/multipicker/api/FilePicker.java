// Stand-in for the kbeanie multipicker library, which no registry here serves: pickFile() starts
// the system's ACTION_GET_CONTENT chooser (any type) for Picker.PICK_FILE; submit() takes the
// Intent the screen got back in onActivityResult, copies the picked document through the
// ContentResolver into the activity's cache dir under its display name, and calls back with that
// file's path (or onError with the reason). The copy is made on the calling thread.
package com.kbeanie.multipicker.api;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import com.kbeanie.multipicker.api.callbacks.FilePickerCallback;
import com.kbeanie.multipicker.api.entity.ChosenFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;

public class FilePicker {

    private final Activity activity;
    private FilePickerCallback callback;

    public FilePicker(Activity activity) {
        this.activity = activity;
    }

    public void setFilePickerCallback(FilePickerCallback callback) {
        this.callback = callback;
    }

    public void pickFile() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        activity.startActivityForResult(Intent.createChooser(intent, null), Picker.PICK_FILE);
    }

    public void submit(Intent data) {
        File file;
        try {
            Uri uri = data.getData();
            String name = uri.getLastPathSegment();
            Cursor c = activity.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
            if (c != null) {
                if (c.moveToFirst() && c.getString(0) != null) {
                    name = c.getString(0);
                }
                c.close();
            }
            file = new File(activity.getCacheDir(), new File(name).getName());
            InputStream in = activity.getContentResolver().openInputStream(uri);
            OutputStream out = new FileOutputStream(file);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            out.close();
            in.close();
        } catch (Exception e) {
            callback.onError(e.toString());
            return;
        }
        callback.onFilesChosen(Collections.singletonList(new ChosenFile(file.getAbsolutePath())));
    }
}
