/*
 * Turns files into outgoing intents. openFile sends audio and video to the player activity and
 * hands other types to a viewer or back to the caller, while shareFiles builds a send intent for
 * one or several files. Both get content URIs and MIME types from FileProvider. The returnsResult
 * flag, set by the owner before use, switches both from launching other apps to returning a
 * result.
 */
package com.valtemex.simplefileexplorer;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;

import com.pelrerel.vr.common.Utils;

import java.io.File;
import java.util.ArrayList;

import mun.common.manager.LogManager;

class FileOpener
{
    private final Activity activity;
    /**
     * When true, openFile returns the intent as this activity's result and finishes it, and
     * shareFiles opens only the first file.
     */
    boolean returnsResult;

    FileOpener(Activity activity) {
        this.activity = activity;
    }

    private Uri toContentUri(File file) {
        return FileProvider.toUri(file);
    }

    void openFile(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri contentUri = toContentUri(file);
        String type = FileProvider.getMimeType(file);
        LogManager.log("asdsadsadsad", type);
        // getMimeType never returns null because it falls back to application/octet-stream, so
        // contains is safe here; a type such as audio/mpeg takes this branch.
        if (type.contains("video") || type.contains("audio")) {

            // media files go to the video player activity
            Intent playerIntent = new Intent(activity, Utils.getVideoPlayActivityClass());
            playerIntent.setData(contentUri);
            activity.startActivityForResult(playerIntent, 1114);
        } else {
            intent.setDataAndType(contentUri, FileProvider.getMimeType(file));
            intent.setClipData(ClipData.newRawUri("", contentUri));
            // The read and write grants apply to the data and clip URI, so the receiving app can
            // open the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // check if we are expecting a result
            if (returnsResult) {
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
            } else {
                activity.startActivity(intent);
            }
        }
    }

    void shareFiles(File[] files) {
        if (returnsResult) {
            openFile(files[0]);
            return;
        }
        Intent intent;
        // Needs at least one file; a single file takes the ACTION_SEND branch, with its name as
        // the subject.
        if (files.length > 1) {
            intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            String type = null;
            ArrayList<Uri> uris = new ArrayList<>();
            for (File file : files) {
                uris.add(toContentUri(file));
                String fileType = FileProvider.getMimeType(file);
                if (type == null)
                    type = fileType;
                else if (!type.equals(fileType)) {
                    String category = fileType.split("/")[0];
                    if (type.startsWith(category))
                        type = category + "/*";
                    else
                        type = "*/*";
                }
            }
            intent.setType(type);
            intent.putExtra(Intent.EXTRA_STREAM, uris);
        } else {
            intent = new Intent(Intent.ACTION_SEND);
            intent.setType(FileProvider.getMimeType(files[0]));
            intent.putExtra(Intent.EXTRA_SUBJECT, files[0].getName());
            intent.putExtra(Intent.EXTRA_STREAM, toContentUri(files[0]));
        }

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(Intent.createChooser(intent, "Share with"));
    }

}
