package com.pelrerel.vr.common;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import mun.common.manager.LogManager;

public class AndroidMediaUtils {
    /**
     * Evaluated once, when the class loads, and then reused by every method that builds a path.
     */
    public static final String externalStorageDir = Environment.getExternalStorageDirectory().getPath();

    public static Uri resolveSdcardUri(Uri uri) {
        if (TextUtils.equals(uri.getScheme(), "file")) {
            if (uri.getPath().startsWith("/sdcard")) {
                return Uri.parse(uri.toString().replace("/sdcard", externalStorageDir));
            }
        }
        return uri;
    }

    /**
     * Reads the DATA column from the first row of the query. If the query throws and the Uri has
     * no scheme, the bare path is tried instead. When nothing resolves, the original Uri is
     * returned, so the result is never null for a non-null input.
     */
    public static Uri resolveMediaStoreUri(Context context, Uri uri) {
        Uri resolved = null;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Video.Media.DATA}, null, null, null);
            if (cursor != null) {
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
                if (cursor.moveToFirst()) {
                    String result = cursor.getString(column_index);
                    resolved = AndroidVersionUtil.uriFromPath(result);
                }
                cursor.close();
            }
        } catch (Exception e) {
            if (cursor != null) cursor.close();
            resolved = null;
            if (uri.getScheme() == null) {
                resolved = AndroidVersionUtil.uriFromPath(uri.getPath());
            }
        }

        if (resolved == null) {
            resolved = uri;
        }
        return resolved;
    }

    /**
     * Each step that can throw is wrapped so that a failure keeps the previous value. If
     * resolveContentUri throws, destPath stays empty and the caller gets the original Uri string.
     */
    public static String getIntentPath(Context context, Uri source) {

        LogManager.debug("mun", "get intent path origin : " + source.toString());

        try {
            if (TextUtils.equals(source.getScheme(), "file")) {
                if (source.getPath() != null && source.getPath().startsWith("/sdcard")) {
                    source = resolveSdcardUri(source);
                    LogManager.debug("mun", "get intent path origin file : " + source.toString());
                }
            }
        } catch (Exception e) {

        }

        String intentPath = source.toString();
        String destPath = "";

        try {
            destPath = AndroidMediaUtils.resolveContentUri(context, source).toString();
            
            LogManager.debug("mun", "get intent path convert : " + destPath);
            
        } catch (Exception e) {

        }

        // For non-content Uris, resolveContentUri returns the source itself, so destPath normally
        // equals the original string.
        if (!TextUtils.isEmpty(destPath)) {
            intentPath = destPath;
        }

        LogManager.debug("mun", "get intent path 0: " + intentPath);

        return intentPath;
    }


    /**
     * Returns the last path segment, ignoring one trailing slash. For example, "a/b/c/" becomes
     * "c" and "abc" stays "abc". A null input gives an empty string.
     */
    public static String getFileName(String url)
    {
        if (url == null) {
            return "";
        }
        
        int slashIndex = url.lastIndexOf('/');
        if (slashIndex == url.length()-1)
        {
            url = url.substring(0,slashIndex);
            slashIndex = url.lastIndexOf('/');
        }
        
        if (slashIndex > -1)
        {
            url = url.substring(slashIndex + 1);
        }
        

        return url;
    }    

    /**
     * A null Uri gives an empty string. Each check stops at the first candidate path that exists
     * on disk, and getIntentPath is used only when none does.
     */
    public static String getFilePath(Context context, Uri url)
    {   
        if (url != null )
        {
            File file = new File(url.toString());
            if (file.exists() )
            {
                return url.toString();
            }
            else
            {
                file = new File(url.getPath());
                if (file.exists() )
                {
                    return url.getPath();
                }
                else
                {
                    String path = url.getPath();
                    if (path.startsWith("/file/"))
                    {
                        // substring(5) keeps the slash that follows "file", so "/file/x/y" becomes
                        // "/x/y".
                        path = path.substring(5);
                    }
                    file = new File(path);
                    if (file.exists() )
                    {
                        return path;
                    }
                    else
                    {
                        return AndroidMediaUtils.getIntentPath(context, url);
                    }
                }
            }
        }

        return "";
    }    




    /**
     * Non-content Uris and null pass through unchanged. Only FileNotFoundException and
     * SecurityException are caught in the descriptor branch; other runtime exceptions reach the
     * caller.
     */
    public static Uri resolveContentUri(Context context, Uri source) {
        if (source == null || !TextUtils.equals(source.getScheme(), "content")) {
            return source;
        } else if (source.getHost().equals("com.fsck.k9.attachmentprovider") || source.getHost().equals("gmail-ls")) {
            // save downloadable shared files to Download folder
            InputStream input = null;
            OutputStream output = null;
            try {
                ContentResolver contentResolver = context.getContentResolver();

                // try to get name of file
                String[] proj = {MediaStore.Images.Media.DISPLAY_NAME};
                // A null cursor skips the copy and falls through to return the original Uri.
                Cursor cursor = contentResolver.query(source, proj, null, null, null);
                if (cursor != null) {
                    cursor.moveToFirst();
                    String fileName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));
                    cursor.close();
                    LogManager.info("mun", "Getting file " + fileName + " from content:// URI");

                    // download to the directory Downloads
                    File downloadDir = new File(externalStorageDir + "/Download/");
                    File target = new File(externalStorageDir + "/Download/" + fileName);
                    // Canonical paths resolve any ".." in the display name. A name such as "../x"
                    // lands outside Download, throws, and leads to the original Uri being
                    // returned.
                    if (!target.getCanonicalPath().startsWith(downloadDir.getCanonicalPath() + File.separator)) {
                        throw new IOException("File name does not resolve inside the Download folder: " + fileName);
                    }
                    input = context.getContentResolver().openInputStream(source);
                    output = new FileOutputStream(externalStorageDir + "/Download/" + fileName);
                    byte[] buffer = new byte[1024];
                    int size = 0;
                    // read returns -1 only at end of stream, so the loop copies in chunks of up to
                    // 1024 bytes until then.
                    while ((size = input.read(buffer)) >= 0) {
                        output.write(buffer, 0, size);
                    }
                    return AndroidVersionUtil.uriFromPath(externalStorageDir + "/Download/" + fileName);
                }
            } catch (Exception e) {
                LogManager.debug("mun", "Couldn't download file from mail URI");
            } finally {
                if (input != null) {
                    try {
                        input.close();
                    } catch (IOException e2) {

                    }
                }
                if (output != null) {
                    try {
                        output.close();
                    } catch (IOException e2) {

                    }
                }
            }
            // Reached when the cursor was null or any step of the copy threw.
            return source;
        } else if (TextUtils.equals(source.getAuthority(), "media")) {
            return AndroidMediaUtils.resolveMediaStoreUri(context, source);
        } else {
            try {
                ParcelFileDescriptor pfd = context.getContentResolver().openFileDescriptor(source, "r");
                if (AndroidVersionUtil.canGetFd) {
                    // When canGetFd is set, the descriptor number is read directly from the
                    // ParcelFileDescriptor.
                    return AndroidVersionUtil.uriFromLocation("fd://" + pfd.getFd());
                } else {
                    String path = pfd.getFileDescriptor().toString();

                    // take the descriptor number out of the FileDescriptor's string form
                    return AndroidVersionUtil.uriFromLocation("fd://" + path.substring(15, path.length()-1));
                }

            } catch (FileNotFoundException e) {
                LogManager.debug("mun", "Couldn't understand the intent");
                return source;
            } catch (SecurityException e) {
                LogManager.debug("mun", "Permission is no longer valid");
                return source;
            }
        }
    }

}
