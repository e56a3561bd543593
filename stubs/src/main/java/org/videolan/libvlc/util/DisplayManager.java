/*
 * Stand-in for libVLC's external display helper (org.videolan.libvlc.util.DisplayManager). The
 * project only passes null where one is expected, so it is a type and nothing more.
 */
package org.videolan.libvlc.util;

public class DisplayManager {
}
