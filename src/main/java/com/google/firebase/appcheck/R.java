package com.google.firebase.appcheck;

public final class R {
    public static final class attr {}

    public static final class color {}

    public static final class dimen {}

    public static final class drawable {}

    public static final class id {}

    public static final class integer {}

    public static final class layout {}

    public static final class raw {}

    public static final class string {}

    public static final class style {}

    public static final class styleable {
        public static int[] a = new int[]{
            16843173, 16843551, 16844359, 2130968623, 2130969178
        };
        public static int[] b = new int[]{
            2130969177, 2130969547
        };
        public static int[] c = new int[]{
            16842931, 2130969189, 2130969190, 2130969191, 2130969236, 2130969245,
            2130969246
        };
        public static int[] d = new int[]{
            2130969071, 2130969072, 2130969073, 2130969074, 2130969075,
            2130969076, 2130969077
        };
        public static int[] e = new int[]{
            16844082, 16844083, 16844095, 16844143, 16844144, 2130969069,
            2130969078, 2130969079, 2130969080, 2130969732
        };
        public static int[] f = new int[]{
            16843165, 16843166, 16843169, 16843170, 16843171, 16843172,
            16843265, 16843275, 16844048, 16844049, 16844050, 16844051
        };
        public static int[] g = new int[]{
            16843173, 16844052
        };
        public static int[] h = new int[]{
            2130968777, 2130969127, 2130969128
        };
        public static int[] i = new int[]{
            2130968726, 2130968845, 2130969474
        };
    }
}
