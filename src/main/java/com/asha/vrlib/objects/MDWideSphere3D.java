/*
 * Builds a flat textured quad mesh and hands it to the owning 3D object when it is loaded.
 * executeLoad runs generateMesh, which takes vertex positions from generateVertex and texture
 * coordinates from generateTexcoords. generateMesh then builds triangle indices over the same grid
 * and packs all three arrays into direct native-order NIO buffers. It installs the same vertex and
 * texture buffers in slots 0 and 1. The grid size comes from getNumRow and getNumColumn, so all
 * three generators must agree on them. The static generateSphere overloads build a UV sphere mesh
 * with the same buffer layout.
 */
package com.asha.vrlib.objects;

import android.content.Context;
import android.graphics.RectF;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class MDWideSphere3D extends MDAbsObject3D {
    private static final String TAG = "MDSphere3D";
    private RectF mSize = new RectF(0, 0, 1, 1);

    /**
     * The grid is one row by one column, giving a single quad made of two points along each edge.
     */
    private int getNumRow() {
        return 1;
    }

    private int getNumColumn() {
        return 1;
    }

    /**
     * Points per grid: (1+1)*(1+1) = 4 corners.
     */
    private int getNumPoint() {
        return (getNumRow() + 1) * (getNumColumn() + 1);
    }

    /**
     * Writes its results into obj rather than this, so any MDAbsObject3D can receive the mesh.
     */
    private void generateMesh(MDAbsObject3D obj) {
        int numRow = getNumRow();
        int numColumn = getNumColumn();

        float[] verticesCoord = generateVertex();
        float[] textureCoord = generateTexcoords();

        int numPoint = getNumPoint();
        // With 4 points this is 24 index slots. The loop below writes the first 6, and the
        // remaining entries keep their default value of 0.
        int numIndices = numPoint * 6;

        short[] indices = new short[numIndices];
        int indicesCounter = 0;
        int p1 = 0, p2 = 0, p3 = 0, p4 = 0;
        // Points per grid row. The vertex and texture arrays are laid out row-major with this
        // stride.
        int numColumnPoint = numColumn + 1;

        for (short r = 0; r < numRow; r++) {
            for (short c = 0; c < numColumn; c++) {
                // For r=0, c=0 and a stride of 2: p1=1 (top-left+1), p2=2, p3=0, p4=3, the four
                // corners of the cell.
                p1 = (r * numColumnPoint) + (c + 1);
                p2 = ((r + 1) * numColumnPoint) + c;
                p3 = (r * numColumnPoint) + c;
                p4 = ((r + 1) * numColumnPoint) + (c + 1);

                // The first triangle is (1,2,0), using the corners in the order p1, p2, p3.
                indices[indicesCounter++] = (short) p1;
                indices[indicesCounter++] = (short) p2;
                indices[indicesCounter++] = (short) p3;

                // The second triangle is (1,3,2). It shares the p1–p2 edge with the first, so
                // together they cover the cell.
                indices[indicesCounter++] = (short) p1;
                indices[indicesCounter++] = (short) p4;
                indices[indicesCounter++] = (short) p2;
            }
        }

        // OpenGL ES on Android reads vertex data from native memory, so the buffers are direct and
        // in native byte order. Each float takes 4 bytes.
        ByteBuffer bb = ByteBuffer.allocateDirect(verticesCoord.length * 4);
        bb.order(ByteOrder.nativeOrder());
        FloatBuffer vertexBuffer = bb.asFloatBuffer();
        vertexBuffer.put(verticesCoord);
        // Rewinds to the start after put, so the renderer reads from the first element rather than
        // from the end.
        vertexBuffer.position(0);

        ByteBuffer tex = ByteBuffer.allocateDirect(textureCoord.length * 4);
        tex.order(ByteOrder.nativeOrder());
        FloatBuffer texBuffer = tex.asFloatBuffer();
        texBuffer.put(textureCoord);
        texBuffer.position(0);

        ByteBuffer indexBB = ByteBuffer.allocateDirect(numPoint * 12);
        indexBB.order(ByteOrder.nativeOrder());
        ShortBuffer result = indexBB.asShortBuffer();
        result.put(indices);
        result.position(0);

        // The caller is expected to draw with the count set below, and setNumIndices must match
        // the index buffer's capacity of 24 shorts (numPoint*12 bytes).
        obj.setIndicesBuffer(result);
        obj.setTexCoordinateBuffer(0, texBuffer);
        // The same texture buffer is shared by slots 0 and 1, so both read identical coordinates.
        obj.setTexCoordinateBuffer(1, texBuffer);
        obj.setVerticesBuffer(0, vertexBuffer);
        obj.setVerticesBuffer(1, vertexBuffer);
        obj.setNumIndices(numIndices);
    }

    /**
     * Returns x,y,z per point, row by row. With one row and one column the corners are
     * (-0.5,-0.5), (0.5,-0.5), (-0.5,0.5) and (0.5,0.5), all at z=0.5.
     */
    private float[] generateVertex() {
        float[] result = new float[getNumPoint() * 3];

        int numRow = getNumRow();
        int numColumn = getNumColumn();

        // Divides the unit span evenly. A row or column count of 0 would make these infinite.
        float scaleH = 1.0f / numRow;
        float scaleW = 1.0f / numColumn;

        int index = 0;
        for (short r = 0; r < numRow + 1; r++) {
            for (short c = 0; c < numColumn + 1; c++) {
                // Shifting by 0.5 centres the quad on the origin so it spans -0.5 to 0.5 on both
                // axes.
                result[index++] = (c * scaleW - 0.5f) * 1;
                result[index++] = (r * scaleH - 0.5f) * 1;
                result[index++] = 0.5f;
            }
        }

        return result;
    }

    /**
     * Returns u,v per point in the same row-major order as generateVertex, so point k's position
     * and texture coordinate share index k. The corners map to (0,0), (1,0), (0,1) and (1,1).
     */
    private float[] generateTexcoords() {
        float[] result = new float[getNumPoint() * 2];

        int numRow = getNumRow();
        int numColumn = getNumColumn();

        float scaleH = 1.0f / numRow;
        float scaleW = 1.0f / numColumn;

        int index = 0;
        for (short r = 0; r < numRow + 1; r++) {
            for (short c = 0; c < numColumn + 1; c++) {
                result[index++] = c * scaleW;
                result[index++] = r * scaleH;
            }
        }

        return result;
    }

    /**
     * Generates the quad into this object itself.
     */
    @Override
    protected void executeLoad(Context context) {
        generateMesh(this);
    }

    /**
     * Uses radius 18, 75 slices and 150 stacks. That gives 76*151 = 11476 vertices, small enough
     * for the short indices used below.
     */
    private static void generateSphere(MDAbsObject3D obj) {
        generateSphere(18.f, 75, 150, obj);
    }

    /**
     * Slices step the polar angle from 0 to PI and stacks step the azimuth from 0 to 2*PI. There
     * is one extra row and column so the seam and poles get duplicate vertices with their own
     * texture coordinates.
     */
    private static void generateSphere(float radius, int iSlices, int iStacks, MDAbsObject3D obj) {
        float iangle = 1f / iSlices;
        float sangle = 1f / iStacks;

        int vertexCount = (iSlices + 1) * (iStacks + 1);
        int verticesCounter = 0;
        float[] vertices = new float[vertexCount * 3];
        float[] textureCoord = new float[vertexCount * 2];
        int counter = 0;

        // Sized as vertexCount*6, which is larger than the iSlices*iStacks*6 entries the loop
        // writes. For 75 by 150 the loop fills 67500 of 68856.
        int numIndices = vertexCount * 6;
        int shortCount = 0;

        short[] indices = new short[numIndices];

        for (short j = 0; j < iSlices + 1; j++) {
            for (short i = 0; i < iStacks + 1; i++) {
                // Azimuth angle: i/iStacks of a full turn.
                double horizontal = 2 * (float) Math.PI * i * sangle;
                float vertical = (float) Math.PI * j * iangle;
                float x = (float) (Math.cos(horizontal) * Math.sin(vertical));
                // -sin(v - PI/2) equals cos(v), so j=0 sits at the top (y=+1) and j=iSlices at the
                // bottom (y=-1).
                float y = -(float) Math.sin(vertical - (float) (Math.PI / 2));
                float z = (float) (Math.sin(vertical) * Math.sin(horizontal));

                // v is flipped (1 - j/iSlices) so the top row of vertices samples the top of the
                // texture.
                textureCoord[counter++] = i * sangle;
                textureCoord[counter++] = 1.0f - (j * iangle);

                vertices[verticesCounter++] = x * radius;
                vertices[verticesCounter++] = y * radius;
                vertices[verticesCounter++] = z * radius;
            }
        }

        // Row stride, the number of vertices in one slice ring.
        int nextLayerSlice = (iStacks + 1);
        int p1 = 0, p2 = 0, p3 = 0, p4 = 0;

        for (short j = 0; j < iSlices; j++) {

            for (short i = 0; i < iStacks; i++) {
                // p1 and p3 are neighbours on ring j, and p2 and p4 are the matching pair on ring
                // j+1.
                p1 = (j * nextLayerSlice) + i;
                p2 = (j + 1) * nextLayerSlice + i;
                p3 = (j * nextLayerSlice) + (i + 1);
                p4 = (j + 1) * nextLayerSlice + (i + 1);

                // The two triangles (p1,p2,p3) and (p3,p2,p4) share the p2–p3 diagonal and cover
                // one cell.
                indices[shortCount++] = (short) p1;
                indices[shortCount++] = (short) p2;
                indices[shortCount++] = (short) p3;
                indices[shortCount++] = (short) p3;
                indices[shortCount++] = (short) p2;
                indices[shortCount++] = (short) p4;
            }
        }

        // Same direct, native-order packing as generateMesh, with position reset so reading starts
        // at element 0.
        ByteBuffer bb = ByteBuffer.allocateDirect(vertices.length * 4);
        bb.order(ByteOrder.nativeOrder());
        FloatBuffer vertexBuffer = bb.asFloatBuffer();
        vertexBuffer.put(vertices);
        vertexBuffer.position(0);

        ByteBuffer tex = ByteBuffer.allocateDirect(textureCoord.length * 4);
        tex.order(ByteOrder.nativeOrder());
        FloatBuffer texBuffer = tex.asFloatBuffer();
        texBuffer.put(textureCoord);
        texBuffer.position(0);

        // vertexCount*12 bytes holds vertexCount*6 shorts, exactly the length of indices.
        ByteBuffer indexBB = ByteBuffer.allocateDirect(vertexCount * 12);
        indexBB.order(ByteOrder.nativeOrder());
        ShortBuffer result = indexBB.asShortBuffer();
        result.put(indices);
        result.position(0);

        // Buffers and count are installed the same way as in generateMesh, with the same data in
        // slots 0 and 1.
        obj.setIndicesBuffer(result);
        obj.setTexCoordinateBuffer(0, texBuffer);
        obj.setTexCoordinateBuffer(1, texBuffer);
        obj.setVerticesBuffer(0, vertexBuffer);
        obj.setVerticesBuffer(1, vertexBuffer);
        obj.setNumIndices(numIndices);
    }
}
