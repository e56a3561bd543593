/*
 * Stand-in for the VR renderer's mesh loader (com.asha.vrlib.objects.MDObject3DHelper, from the
 * MD360Player library, which is not served): builds the object's mesh at once.
 */
package com.asha.vrlib.objects;

import android.content.Context;

public class MDObject3DHelper {
    public static void loadObj(Context context, MDAbsObject3D object3D) {
        object3D.executeLoad(context);
    }
}
