/*
 * Stand-in for the VR renderer's director factory (com.asha.vrlib.MD360DirectorFactory, from the
 * MD360Player library, which is not served): the library asks it for one director per eye.
 */
package com.asha.vrlib;

public abstract class MD360DirectorFactory {
    public abstract MD360Director createDirector(int index);
}
