/*
 * Holds a four-vertex quad in the z = -1 plane, spanning -1..1 in x and y, whose texture
 * coordinates cover only the used part of a larger texture, and draws it with OpenGL ES 1.x
 * client-side arrays. initBuffers() fills the direct buffers and can be called again when the
 * sizes change; draw() then points GL at them. draw() enables neither the vertex nor the
 * texture-coordinate client array and binds no texture, so the caller must do that first.
 */
package com.pelrerel.vr.customview;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

class Quad {
    private FloatBuffer vertexBuffer;
    private FloatBuffer texCoordBuffer;
    private ShortBuffer indexBuffer;

    public Quad() {
        initBuffers(1, 1, 1, 1);
    }

    /**
     * Texture coordinates reach usedWidth/fullWidth across and usedHeight/fullHeight down:
     * (512, 256, 300, 200) gives 0.586 by 0.781, and the constructor's (1, 1, 1, 1) covers the
     * whole texture. This is float division, so a zero fullWidth or fullHeight yields infinity or NaN.
     */
    public void initBuffers(int fullWidth, int fullHeight, int usedWidth, int usedHeight) {
        // Direct, native-order buffers, because GL reads them from native memory: 4 vertices x 3
        // floats x 4 bytes.
        ByteBuffer vbb = ByteBuffer.allocateDirect(4 * 3 * 4);
        vbb.order(ByteOrder.nativeOrder());
        vertexBuffer = vbb.asFloatBuffer();

        ByteBuffer tbb = ByteBuffer.allocateDirect(4 * 2 * 4);
        tbb.order(ByteOrder.nativeOrder());
        texCoordBuffer = tbb.asFloatBuffer();

        ByteBuffer ibb = ByteBuffer.allocateDirect(2 * 4);
        ibb.order(ByteOrder.nativeOrder());
        indexBuffer = ibb.asShortBuffer();

        float coords[] = {
                -1.0f, -1.0f, -1.0f,
                1.0f, -1.0f, -1.0f,
                -1.0f, 1.0f, -1.0f,
                1.0f, 1.0f, -1.0f };

        // Bottom vertices (y = -1) get t = textureHeight and top ones t = 0, so the texture's
        // first row lies along the top edge.
        float textureWidth = (float)usedWidth / (float)fullWidth;
        float textureHeight = (float)usedHeight / (float)fullHeight;
        // Rows are three wide; only the first two values of each row are used
        float textureCoords[] = {
        		0.0f, textureHeight, -1.0f,
        		textureWidth, textureHeight, -1.0f,
        		0.0f, 0.0f, -1.0f,
        		textureWidth, 0.0f, -1.0f };

        // As a triangle strip, 0,1,2 and then 1,2,3 form the two triangles covering the square.
        short indices[] = {0, 1, 2, 3};

        for (int i = 0; i < 4; ++i) {
            for (int j = 0; j < 3; ++j) {
                vertexBuffer.put(coords[i * 3 + j]);
            }
        }
        for (int i = 0; i < 4; ++i) {
            for (int j = 0; j < 2; ++j) {
                texCoordBuffer.put(textureCoords[i * 3 + j]);
            }
        }
        for (int i = 0; i < 4; ++i) {
            indexBuffer.put(indices[i]);
        }
        vertexBuffer.position(0);
        texCoordBuffer.position(0);
        indexBuffer.position(0);
    }

    public void draw(GL10 gl) {
        gl.glFrontFace(GL10.GL_CCW);
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);

        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoordBuffer);

        gl.glDrawElements(GL10.GL_TRIANGLE_STRIP, 4, GL10.GL_UNSIGNED_SHORT, indexBuffer);
    }
}
