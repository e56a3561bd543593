/*
 * Stand-in for the VR renderer's mesh base (com.asha.vrlib.objects.MDAbsObject3D, from the
 * MD360Player library, which is not served): a subclass builds its mesh in executeLoad and
 * hands over the buffers, which are kept (one vertex and one texture buffer per eye).
 */
package com.asha.vrlib.objects;

import android.content.Context;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public abstract class MDAbsObject3D {
    private final FloatBuffer[] verticesBuffers = new FloatBuffer[2];
    private final FloatBuffer[] texCoordinateBuffers = new FloatBuffer[2];
    private ShortBuffer indicesBuffer;
    private int numIndices;

    protected abstract void executeLoad(Context context);

    public void setVerticesBuffer(int index, FloatBuffer buffer) {
        verticesBuffers[index] = buffer;
    }

    public void setTexCoordinateBuffer(int index, FloatBuffer buffer) {
        texCoordinateBuffers[index] = buffer;
    }

    public void setIndicesBuffer(ShortBuffer buffer) {
        indicesBuffer = buffer;
    }

    public void setNumIndices(int numIndices) {
        this.numIndices = numIndices;
    }
}
