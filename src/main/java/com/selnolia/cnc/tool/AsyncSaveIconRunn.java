/*
 * Single-method contract for writing a given bitmap to a given file.
 */
package com.selnolia.cnc.tool;

import android.graphics.Bitmap;

import java.io.File;

public interface AsyncSaveIconRunn {
    void saveIcon(Bitmap bitmap, File file);
}
