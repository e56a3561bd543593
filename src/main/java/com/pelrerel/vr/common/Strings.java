package com.pelrerel.vr.common;

import java.util.List;

/**
 * String helpers.
 */
public class Strings
{

    /**
     * Returns true if s starts with any of {@code prefixes}
     */
     static boolean startsWithAny(String[] prefixes, String s)
    {
        // An empty prefix matches any string, and an empty array gives false. A null s throws.
        for (String prefix : prefixes) {
            if (s.startsWith(prefix))
                return true;
        }
        return false;
    }

    /**
     * Find the last index number in the list of strings that ends
     * with the given suffix, or -1 if doesn't exist.
     */
     static int findLastIndexEndingWith(List<String> names, String suffix)
    {
        // Scanning backwards returns the last match, e.g. ["a.mp4", "b.mp4"] with ".mp4" gives 1.
        for (int i = names.size() - 1; i >= 0; i--) {
            String name = names.get(i);
            if (name.endsWith(suffix)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Return NULL if passed in value is null, or return the file path with "file://" prefix
     * stripped if it exists, or the passed in string itself.
     * @param dir The directory path string, may or may not have "file://" prefix, may be null.
     * @return The stripped string as described above.
     */
    public static String stripFileScheme(String dir)
    {
        if (dir == null) return null;
        final String FILE_PREFIX = "file://";
        if (dir.startsWith(FILE_PREFIX)) {
            dir = dir.substring(FILE_PREFIX.length());
        }
        return dir;
    }


}
