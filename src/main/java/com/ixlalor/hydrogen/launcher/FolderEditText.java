/*
 * An EditText for a folder's name that adds nothing beyond its constructor.
 */
package com.ixlalor.hydrogen.launcher;

import android.content.Context;
import android.widget.EditText;

/**
 * The folder's editable name.
 */
public class FolderEditText extends EditText {

    public FolderEditText(Context context) {
        super(context);
    }
}
