/*
 * Reads the metadata of the video at a MakePictureChoiceData's getData path with
 * MediaMetadataRetriever, and writes the results back into that object: duration, rotation and a
 * JPEG thumbnail path. The thumbnail routine also records the rotation through DBManager. Each
 * call creates its own retriever and releases it before returning. Failures become default values
 * or a false result instead of being thrown.
 */
package com.pelrerel.vr.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import com.pelrerel.vr.data.MakePictureChoiceData;
import com.pelrerel.vr.db.DBManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import mun.common.manager.LogManager;

public class VLCVideoUtils {


    public static void extractVideoDuration(Context context, MakePictureChoiceData data) 
    {
        MediaMetadataRetriever mediaMetadataRetriever = null;
        try 
        {
            mediaMetadataRetriever = new MediaMetadataRetriever();
            mediaMetadataRetriever.setDataSource(data.getData());
            // The duration is in milliseconds; a missing value makes parseLong throw, and the
            // empty catch absorbs it, leaving the data's duration unchanged.
            long duration = Long.parseLong(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));

            if (duration > 0) 
            {
                data.setDuration(duration);
            }
        } 
        catch (Exception e) 
        {
        } 
        finally 
        {
            // release runs whether or not reading succeeded, and any error from it is ignored.
            try {
                if (mediaMetadataRetriever != null)
                    mediaMetadataRetriever.release();
            } catch (Throwable e) {
            }
        }
    }


    public static boolean saveVideoThumbnail(Context context,  MakePictureChoiceData data, File destFile){
        boolean saved = false;
        Bitmap bmp = null;
        MediaMetadataRetriever retriever = null;

        try {
            retriever = new MediaMetadataRetriever();
        } catch (Exception e) {
            return false;
        }

        try {
            retriever.setDataSource(data.getData());

            String rotationString = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            try {
                LogManager.log("devx", "VIDEO rotation 1 :" + data.getData() +"//" + rotationString);
                // Rotation defaults to 0 when the metadata is missing or not a number, and that
                // value is still stored in the data and the database.
                long rotation = 0;
                try {
                    rotation = Long.parseLong(rotationString);
                } catch (Exception e2) {
                }
                data.setRotation(rotation);
                DBManager.getInstance(context).addRotation(data.getData(), rotation);
                LogManager.log("devx", "VIDEO rotation 2 :" + rotation);
            } catch (Exception e) {
            }

            long duration = 0;
            try {
                // An absent or unparsable duration is taken as unknown (0).
                duration = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            } catch (Exception e2) {
            }
            if (duration > 0) {
                data.setDuration(duration);
            }
            // Videos of 5000 ms or less, or of unknown length, take their frame from the start;
            // the others from 5 s in (getFrameAtTime takes microseconds).
            int frameTimeUs = duration <= 5000 ? 0 : 5000 * 1000;
            try {
                // OPTION_CLOSEST_SYNC takes the nearest key frame; for example, 12000 ms gives
                // 5,000,000 µs, and 4000 ms gives 0.
                bmp = retriever.getFrameAtTime(frameTimeUs, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
            } catch (Exception e) {
            }
            if (bmp == null) {
                // If the chosen time yields no frame, the first key frame is tried; an exception
                // here reaches the outer catch, and the method returns false.
                bmp = retriever.getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
            }
        } catch (Exception ex) {
            return false;
        } finally
        {
            try {
                if (retriever != null)
                    retriever.release();
            } catch (Exception e) {
                // A failure to release also ends the call with false, before any file is written.
                return false;
            }
        }

        try
        {
            if (destFile != null) {
                try
                {
                    String destFilePath = destFile.getAbsolutePath();

                    // The thumbnail path is set on the data only after the JPEG has been written.
                    if (data != null
                            && bmp != null && VLCVideoUtils.saveBitmapAsJpeg(bmp, destFilePath)) {

                        data.setThumbnail(destFilePath);
                        saved = true;
                    }
                } catch (Exception e) {

                }
            }
            if (bmp != null) {
                // The bitmap is recycled whether or not it was saved, so it must not be used after
                // this point.
                bmp.recycle();
            }
        } catch (Exception e) {
            return false;
        }
        return saved;
    }



    public static boolean saveBitmapAsJpeg(Bitmap bitmap, String filePath) {

        try {
            // Writes at JPEG quality 100, replacing any file at filePath; file and I/O errors are
            // logged with their message and return false.
            FileOutputStream out = new FileOutputStream(filePath);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
            return true;
        } catch (FileNotFoundException e) {
            LogManager.log("FileNotFoundException", e.getMessage());
        } catch (IOException e) {
            LogManager.log("IOException", e.getMessage());
        }
        return false;
    }



}
