/*
 * Builds the command-line style option list for libVLC and keeps one lazily created LibVLC object
 * for the whole process. getInstance creates it on first use with getDefaultOptions, which calls
 * getOptions with an empty subtitle encoding. getOptions picks a deblocking level through
 * resolveDeblocking and an audio resampler through getAudioResampler, and both read the device CPU
 * specs from VLCUtil. Later calls return the same object whatever context they pass.
 */
package com.fenlerio.vlc;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;

import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.util.AndroidUtil;
import org.videolan.libvlc.util.VLCUtil;

public class LibVlcInstance {

    private static LibVLC instance;

    /**
     * Synchronized so two threads cannot both see null and each build a LibVLC object.
     */
    public static synchronized LibVLC getInstance(Context context) {
        if (instance == null) {
            instance = new LibVLC(context, LibVlcInstance.getDefaultOptions(context));
        }
        return instance;
    }


    /**
     * A negative setting is chosen from CPU specs, anything above 4 becomes 3, and 0 to 4 pass
     * through unchanged. For example, four cores at 1500 MHz give 1, ARMv6 without ARMv7 or any
     * MIPS gives 4, and other CPUs give 3. If the specs are null, -1 is returned as it came in.
     */
    private static int resolveDeblocking(int setting) {
        if (setting < 0) {
            final VLCUtil.MachineSpecs m = VLCUtil.getMachineSpecs();
            if (m != null) {
                if ((m.hasArmV6 && !(m.hasArmV7)) || m.hasMips)
                    setting = (4);
                else if (m.frequency >= 1200 && m.processors > 2
                        || m.bogoMIPS >= 1200 && m.processors > 2)
                    setting = (1);
                else
                    setting = (3);
            }
        } else if (setting > 4)
            setting = (3);

        return setting;
    }

    public static ArrayList getDefaultOptions(Context context) {
        return getOptions(context, "");
    }

    public static ArrayList getOptions(Context context, String subtitleEncoding) {
        ArrayList<String>    mLibOptions = new ArrayList<>();
        // Stays -1 if resolveDeblocking throws; it also comes back -1 when no machine specs are
        // available.
        int deblocking = -1;
        try {
            deblocking = resolveDeblocking(-1);
        } catch (NumberFormatException ignored) {
            /* silent catch */
        }
        mLibOptions.add("--audio-time-stretch");
        mLibOptions.add("--avcodec-skiploopfilter");
        // Each option name and its value are separate list elements, so the number follows its
        // flag as its own string.
        mLibOptions.add("" + deblocking);
        mLibOptions.add("--avcodec-skip-frame");
        mLibOptions.add("0");
        mLibOptions.add("--avcodec-skip-idct");
        mLibOptions.add("0");
        mLibOptions.add("--subsdec-encoding");
        mLibOptions.add(subtitleEncoding);
        mLibOptions.add("--stats");
        mLibOptions.add("--android-display-chroma");
        mLibOptions.add("RV32");
        mLibOptions.add("--audio-resampler");
        mLibOptions.add(getAudioResampler());
        mLibOptions.add("--freetype-rel-fontsize=16");
        mLibOptions.add("--freetype-color=16777215");
        mLibOptions.add("--freetype-background-opacity=0");
        mLibOptions.add("--vout=android_display,none");

        /* Configure keystore */
        mLibOptions.add("--keystore");
        // Marshmallow and later use the encrypted file keystore, and older releases use the
        // plaintext one.
        if (AndroidUtil.isMarshMallowOrLater)
            mLibOptions.add("file_crypt,none");
        else
            mLibOptions.add("file_plaintext,none");
        mLibOptions.add("--keystore-file");
        if (context != null)
            mLibOptions.add((new File(context.getDir("keystore", Context.MODE_PRIVATE), "file")).getAbsolutePath());

        mLibOptions.add("-vv");
        return mLibOptions;
    }

    public static ArrayList getDebugOptions() {
        ArrayList<String>    mLibOptions = new ArrayList<>();
        mLibOptions.add("-vvv");
        return mLibOptions;
    }

    /**
     * Picks soxr when the specs are unknown or there are more than two processors. Otherwise it
     * picks ugly, so a dual-core device gets ugly.
     */
    private static String getAudioResampler() {
        final VLCUtil.MachineSpecs m = VLCUtil.getMachineSpecs();
        return (m == null || m.processors > 2) ? "soxr" : "ugly";
    }

}
