/*
 * Writes a string as UTF-8 to a file in the app's private files directory. An existing file with
 * that name is overwritten, and IOException goes to the caller.
 */
package ru.jalnezo.simedpatientcommon.core.helpers;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class FileHelper {

    public static void writeFile(Context context, String fileName, String content) throws IOException {
        try (FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), fileName))) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        }
    }
}
