/*
 * Stand-in for libVLC's file extension lists (org.videolan.libvlc.util.Extensions): lower-case
 * extensions with their leading dot, for video, audio and subtitle files.
 */
package org.videolan.libvlc.util;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class Extensions {
    public static final Set<String> VIDEO = set(
            ".3g2", ".3gp", ".3gp2", ".3gpp", ".amv", ".asf", ".avi", ".divx", ".dv", ".f4v",
            ".flv", ".gxf", ".iso", ".m1v", ".m2t", ".m2ts", ".m2v", ".m4v", ".mkv", ".mov",
            ".mp4", ".mp4v", ".mpe", ".mpeg", ".mpeg1", ".mpeg2", ".mpeg4", ".mpg", ".mpv2",
            ".mts", ".mxf", ".nsv", ".nuv", ".ogm", ".ogv", ".ps", ".rec", ".rm", ".rmvb", ".tod",
            ".ts", ".tts", ".vob", ".vro", ".webm", ".wm", ".wmv", ".wtv");

    public static final Set<String> AUDIO = set(
            ".3ga", ".a52", ".aac", ".ac3", ".adt", ".adts", ".aif", ".aifc", ".aiff", ".alac",
            ".amr", ".ape", ".awb", ".caf", ".dts", ".flac", ".it", ".m4a", ".m4b", ".m4p", ".mid",
            ".mka", ".mlp", ".mod", ".mp1", ".mp2", ".mp3", ".mpa", ".mpc", ".mpga", ".oga",
            ".ogg", ".oma", ".opus", ".ra", ".ram", ".s3m", ".spx", ".tta", ".voc", ".w64", ".wav",
            ".wma", ".wv", ".xm");

    public static final Set<String> SUBTITLES = set(
            ".idx", ".sub", ".srt", ".ssa", ".ass", ".smi", ".utf", ".utf8", ".utf-8", ".rt",
            ".aqt", ".txt", ".usf", ".jss", ".cdg", ".psb", ".mpsub", ".mpl2", ".pjs", ".dks",
            ".stl", ".vtt", ".ttml");

    /**
     * Unlike libVLC, whose lists are public HashSet fields that can be added to, these sets are
     * unmodifiable, so add or remove throws UnsupportedOperationException.
     */
    private static Set<String> set(String... extensions) {
        return Collections.unmodifiableSet(new HashSet<>(Arrays.asList(extensions)));
    }
}
