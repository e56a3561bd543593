package com.pelrerel.vr.common;

import android.os.Environment;

import com.pelrerel.vr.GlobalApplication;

import java.io.File;
import java.util.ArrayList;

/**
 * The storage roots a file picker starts from.
 */
public class AndroidDevices {
    public static final String EXTERNAL_STORAGE_DIRECTORY = Environment.getExternalStorageDirectory().getPath();

    /**
     * The primary external storage, then each other mounted volume's root (the part of its app
     * files directory before "/Android"), then the custom directories the user added.
     */
    public static String[] getStorageDirectories() {
        ArrayList<String> roots = new ArrayList<>();
        roots.add(EXTERNAL_STORAGE_DIRECTORY);
        File[] appDirs = GlobalApplication.getInstance().getExternalFilesDirs(null);
        for (int i = 1; i < appDirs.length; i++) {
            if (appDirs[i] != null && appDirs[i].getPath().contains("/Android")) {
                roots.add(appDirs[i].getPath().substring(0, appDirs[i].getPath().indexOf("/Android")));
            }
        }
        for (String custom : CustomDirectories.getCustomDirectories()) {
            if (!roots.contains(custom) && new File(custom).isDirectory()) {
                roots.add(custom);
            }
        }
        return roots.toArray(new String[0]);
    }
}
