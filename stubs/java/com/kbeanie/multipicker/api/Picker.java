// Stand-in for the kbeanie multipicker library, which no registry here serves: the request code
// FilePicker.pickFile() starts its chooser with, which the screens test in onActivityResult.
package com.kbeanie.multipicker.api;

public class Picker {

    public static final int PICK_FILE = 7555;
}
