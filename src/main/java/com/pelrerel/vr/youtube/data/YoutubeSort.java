/*
 * Comparator that orders YoutubeItem objects by publishedTime, largest first; equal times compare
 * as 0, so Collections.sort keeps their original order.
 */
package com.pelrerel.vr.youtube.data;

import java.util.Comparator;

public class YoutubeSort {
    public static Comparator NEWEST_FIRST = new Comparator<YoutubeItem>() {
        @Override
        public int compare(YoutubeItem o1, YoutubeItem o2) {

            if ( o1.getPublishedTime() < o2.getPublishedTime())
                return 1;
            else if ( o1.getPublishedTime() > o2.getPublishedTime())
                return -1;
            else
                return 0;
        }
    };
}
