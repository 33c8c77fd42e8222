package com.selnolia.cnc.tool;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * Reads text files and copies folders.
 */
public class FileUtils {

    private static final String TAG = "FileUtils";
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private FileUtils() {
    }

    /**
     * The whole file as UTF-8 text, without a leading byte order mark, or null when the file is
     * missing or cannot be read.
     */
    public static String readTxt(String path) {
        File file = new File(path);
        if (!file.isFile()) return null;
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            pipe(in, out);
            String text = new String(out.toByteArray(), UTF_8);
            if (text.startsWith("\uFEFF")) {
                text = text.substring(1);
            }
            return text;
        } catch (IOException e) {
            Log.w(TAG, "cannot read " + path, e);
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    /**
     * Copies every file of the folder fromDir, with its sub folders, into toDir, which is created
     * when missing. Files already there are overwritten.
     *
     * @return 0 on success, -1 when fromDir is not a folder or a file cannot be copied
     */
    public static int copy(String fromDir, String toDir) {
        File from = new File(fromDir);
        if (!from.isDirectory()) return -1;
        try {
            copyDir(from, new File(toDir));
            return 0;
        } catch (IOException e) {
            Log.w(TAG, "cannot copy " + fromDir + " to " + toDir, e);
            return -1;
        }
    }

    private static void copyDir(File from, File to) throws IOException {
        if (!to.isDirectory() && !to.mkdirs()) {
            throw new IOException("cannot create " + to);
        }
        File[] files = from.listFiles();
        if (files == null) {
            throw new IOException("cannot list " + from);
        }
        for (File file : files) {
            File target = new File(to, file.getName());
            if (file.isDirectory()) {
                copyDir(file, target);
            } else {
                copyFile(file, target);
            }
        }
    }

    private static void copyFile(File from, File to) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(from);
            out = new FileOutputStream(to);
            pipe(in, out);
            out.flush();
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    private static void pipe(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int length;
        while ((length = in.read(buffer)) != -1) {
            out.write(buffer, 0, length);
        }
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable == null) return;
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }
}
