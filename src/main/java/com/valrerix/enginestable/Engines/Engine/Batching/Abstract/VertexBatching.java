/*
 * Merges the meshes of many model renderers into a single Vertex, transforming positions and
 * normals by each renderer's matrix. generate wraps each renderer that has a Vertex in a BakeData,
 * then regenBake runs two passes. The first pass records offsets and sizes in each BakeOffset and
 * sums the totals; the second allocates the merged buffers and copies the data in. Positions and
 * normals are written at recorded offsets, while triangles, UVs, tangents and bitangents are
 * appended in list order.
 */
package com.valrerix.enginestable.Engines.Engine.Batching.Abstract;

import com.valrerix.enginestable.Engines.Engine.Batching.ModelRendererEntity;
import com.valrerix.enginestable.Engines.Engine.Vector.Matrix4;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector3;
import com.valrerix.enginestable.Engines.Engine.Vertex.Vertex;
import com.valrerix.enginestable.Engines.Native.Base.NativeFloatBuffer;
import com.valrerix.enginestable.Engines.Native.Base.NativeIntBuffer;
import com.valrerix.enginestable.Engines.Native.BufferUtils;
import com.valrerix.enginestable.Engines.Utils.ListUtils.ChunkedArrayList;
import com.jme3.math.Vector3f;

import java.util.List;

public class VertexBatching {

    //Regras do bake
    //só cria os arrays baseado com base nos range das leituras necessáris feitas
    //nem todo model renderer tem normal, uv, triangulo ou tangente ou biTangente

    private final List<BakeData> bakeDataList = new ChunkedArrayList<>(10);
    /**
     * Scratch objects reused for every vertex of every bake. Because these and bakeDataList are
     * instance state, one VertexBatching must not run generate on two threads at once.
     */
    private final Matrix4 tmpMatrix = new Matrix4();
    private final Vector3 tmpVertice = new Vector3();
    private final Vector3 tmpNormal = new Vector3();

    /**
     * Each call clears the previous bake's entries, so getBakeDataList and isActive describe the
     * latest call. If no renderer qualifies, a new Vertex is still returned: its position and
     * triangle buffers are requested with size zero and the other four are null.
     */
    public Vertex generate(List<ModelRendererEntity> modelRendererEntities) {
        bakeDataList.clear();
        workBakeRenderers(modelRendererEntities);
        return regenBake();
    }

    private void workBakeRenderers(List<ModelRendererEntity> modelRendererEntities) {

        for (int i = 0; i < modelRendererEntities.size(); i++) {
            ModelRendererEntity modelRendererEntity = modelRendererEntities.get(i);

            // Renderers without a Vertex are dropped here, so every BakeData that regenBake reads
            // starts with a non-null vertex.
            if (modelRendererEntity.modelRenderer.getVertex() != null) {
                bakeDataList.add(new BakeData(modelRendererEntity.modelRenderer, modelRendererEntity.renderMatrix));
            }
        }
    }

    /**
     * True only when the last generate kept at least one renderer.
     */
    public boolean isActive() {
        return !bakeDataList.isEmpty();
    }

    /**
     * The sizing pass must finish before anything is allocated, because the buffer sizes come from
     * its running totals.
     */
    private Vertex regenBake() {
        Vertex bakedVertex = new Vertex();

        int verticeCount = 0;
        int triangleCount = 0;
        int normalCount = 0;
        int uvCount = 0;

        //Seta as informações de tamanho e cria os offsets
        for (int i = 0; i < bakeDataList.size(); i++) {
            BakeData bakeData = bakeDataList.get(i);
            Vertex subVertex = bakeData.vertex;
            if (subVertex == null) continue;

            // Stays 0 when there are no positions, so such a renderer advances verticeCount,
            // normalCount and uvCount by nothing.
            int verticesCountLocal = 0;

            if (subVertex.getVertices() != null) {
                // capacity counts floats, three per vertex, which matches the step of 3 in the
                // copy loop below.
                verticesCountLocal = subVertex.getVertices().capacity();
                bakeData.bakeOffset.firstVertice = verticeCount;
                bakeData.bakeOffset.verticesCount = verticesCountLocal;
            } else {
                bakeData.bakeOffset.verticesCount = -1;
            }

            if (subVertex.getTriangles() != null) {
                int capacity = subVertex.getTriangles().capacity();//Está em vertices, não triangulos
                bakeData.bakeOffset.firstTriangle = triangleCount;
                triangleCount += capacity;
                bakeData.bakeOffset.trianglesCount = capacity;
            } else {
                bakeData.bakeOffset.trianglesCount = -1;
            }

            if (subVertex.getNormals() != null) {
                int capacity = subVertex.getNormals().capacity();//Está em vertices, não triangulos
                // normalCount advances in step with verticeCount, so firstNormal equals
                // firstVertice and each normal lands in the same float slots as its position.
                bakeData.bakeOffset.firstNormal = normalCount;
                bakeData.bakeOffset.normalsCount = capacity;
            } else {
                bakeData.bakeOffset.normalsCount = -1;
            }

            if (subVertex.getUVs() != null) {
                int capacity = subVertex.getUVs().capacity();//Está em pares de vertices, não triangulos
                bakeData.bakeOffset.firstUv = uvCount;
                bakeData.bakeOffset.uvsCount = capacity;
            } else {
                bakeData.bakeOffset.uvsCount = -1;
            }
            
            if (subVertex.getTangents() != null) {
                int capacity = subVertex.getTangents().capacity();//Está em vertices, não triangulos
                // Tangent and bitangent offsets reuse the running position total instead of
                // keeping their own.
                bakeData.bakeOffset.firstTangent = verticeCount;
                bakeData.bakeOffset.tangentsCount = capacity;
            } else {
                bakeData.bakeOffset.tangentsCount = -1;
            }

            if (subVertex.getBiTangents() != null) {
                int capacity = subVertex.getBiTangents().capacity();//Está em vertices, não triangulos
                bakeData.bakeOffset.firstBiTangent = verticeCount;
                bakeData.bakeOffset.biTangentsCount = capacity;
            } else {
                bakeData.bakeOffset.biTangentsCount = -1;
            }

            verticeCount += verticesCountLocal;
            normalCount += verticesCountLocal;
            // Integer division happens first: 9 position floats give 9 / 3 * 2 = 6 UV floats.
            uvCount += verticesCountLocal / 3 * 2;
        }

        // Every attribute buffer is sized from the position total. newBuffer returns null when
        // that total is 0, and each helper skips a null buffer, so with no positions only
        // bakeVertice and bakeTriangles receive writes.
        NativeFloatBuffer bakeVertice = BufferUtils.createNativeFloatBuffer(verticeCount);
        NativeFloatBuffer bakeNormals = newBuffer(verticeCount);
        NativeFloatBuffer bakeUVs = newBuffer(verticeCount);
        NativeFloatBuffer bakeTangents = newBuffer(verticeCount);
        NativeFloatBuffer bakeBiTangents = newBuffer(verticeCount);

        NativeIntBuffer bakeTriangles = BufferUtils.createNativeIntBuffer(triangleCount);

        // VBO use is switched off only on the four auxiliary buffers; bakeVertice keeps its
        // default.
        setVBO(bakeNormals, false);
        setVBO(bakeUVs, false);
        setVBO(bakeTangents, false);
        setVBO(bakeBiTangents, false);


        //Aumentador
        int increment = 0;
        //Bake dos dados
        for (int i = 0; i < bakeDataList.size(); i++) {
            BakeData bakeData = bakeDataList.get(i);
            Vertex subVertex = bakeData.vertex;
            if (subVertex == null) continue;

            // The number of vertices already written by earlier renderers, since increment grows
            // by 3 per position. It is passed to putIncremented as the base for this renderer's
            // triangle indices.
            int currentVertex = increment / 3;
            //Gets

            tmpMatrix.setCollumMajorQuick(bakeData.matrix);

            NativeFloatBuffer vertices = subVertex.getVertices();
            NativeFloatBuffer normals = null;
            // A renderer without positions adds nothing in this pass, including its triangles and
            // UVs.
            if (vertices == null) continue;

            //Recupera a posição inicial dos dados
            vertices.position(0);
            if (subVertex.getNormals() != null) {
                normals = subVertex.getNormals();
                normals.position(0);
            }

            // The vertex count of this renderer. UVs, tangents and bitangents are padded or filled
            // to reach this many entries.
            final int expectedUvCount = vertices.capacity() / 3;

            // index is the float offset within this renderer, so adding firstVertice gives the
            // slot in the merged buffer. For example, a renderer following one with 9 floats
            // writes its first vertex to floats 9 through 11.
            for (int index = 0; index < vertices.capacity(); index += 3) {
                //Vertice
                tmpVertice.x = vertices.get(index);
                tmpVertice.y = vertices.get(index + 1);
                tmpVertice.z = vertices.get(index + 2);

                tmpMatrix.multQuick(tmpVertice, tmpVertice);


                //Vertex
                setValue(bakeVertice, bakeData.bakeOffset.firstVertice + index, tmpVertice);
                increment += 3;

                if (normals != null) {
                    //Normal
                    tmpNormal.set(0,0,0);
                    // Normals are read at the same float index as positions, so they must be laid
                    // out three per vertex in the same order.
                    try {
                        tmpNormal.x = normals.get(index);
                        tmpNormal.y = normals.get(index + 1);
                        tmpNormal.z = normals.get(index + 2);

                        tmpMatrix.multNormal(tmpNormal, tmpNormal);
                        tmpNormal.normalizeLocal();
                    }catch (Exception | Error e){
                        System.out.println("Normal failed at vertices buffer and normals buffer");
                        // Any Exception or Error from reading, transforming or normalizing is
                        // caught. The normal becomes (0,1,0), the slot is still written and the
                        // bake continues.
                        tmpNormal.set(0,1,0);
                    }
                    setValue(bakeNormals, bakeData.bakeOffset.firstNormal + index, tmpNormal);
                }
            }

            NativeIntBuffer triangles = subVertex.getTriangles();
            if (triangles != null) {
                // Triangles are appended at the buffer's current position in list order, not
                // placed at firstTriangle.
                bakeTriangles.putIncremented(triangles, currentVertex);
            }

            // When a renderer has no UVs, putFill writes expectedUvCount * 2 zeros so that its
            // block still matches its vertex count.
            NativeFloatBuffer uVs = subVertex.getUVs();

            if (uVs != null) {
                uVs.position(0);
                put(bakeUVs, uVs, uVs.capacity());

                //se existem menos, completa com zeros
                final int currentUvCount = uVs.capacity() / 2;
                // Missing UVs are padded with (0,0) pairs. For example, 4 vertices with a 6-float
                // UV buffer have 3 UVs, so one pair is added, giving 8 floats. UVs beyond the
                // vertex count are copied and never trimmed.
                int missingUVs = currentUvCount < expectedUvCount ? (expectedUvCount - currentUvCount) : 0;

                if (missingUVs > 0) {
                    while (missingUVs > 0) {
                        put(bakeUVs, 0, 0);
                        missingUVs--;
                    }
                }
            } else {
                //Não existe
                putFill(bakeUVs, 0, expectedUvCount * 2);//expectedUvCount * 2 = um uv já é 2f
            }

            NativeFloatBuffer tangents = subVertex.getTangents();
            if (tangents != null) {
                // Tangents follow the UV padding rule, but with three-float (0,0,0) entries; a
                // missing buffer gets expectedUvCount * 3 zeros. Bitangents below follow the same
                // rule.
                put(bakeTangents, tangents);

                //se existem menos, completa com zeros
                final int currentTangentCount = tangents.capacity() / 3;
                int missingTangents = currentTangentCount < expectedUvCount ? (expectedUvCount - currentTangentCount) : 0;
                if (missingTangents > 0) {
                    while (missingTangents > 0) {
                        put(bakeTangents, 0, 0, 0);
                        missingTangents--;
                    }
                }

            } else {
                //Não existe
                putFill(bakeTangents, 0, expectedUvCount * 3);//expectedUvCount * 3 = um tangent já é 3f
            }

            NativeFloatBuffer biTangents = subVertex.getBiTangents();
            if (biTangents != null) {
                put(bakeBiTangents, biTangents);

                //se existem menos, completa com zeros
                final int currentBiTangentCount = biTangents.capacity() / 3;
                int missingBiTangents = currentBiTangentCount < expectedUvCount ? (expectedUvCount - currentBiTangentCount) : 0;
                if (missingBiTangents > 0) {
                    while (missingBiTangents > 0) {
                        put(bakeBiTangents, 0, 0, 0);
                        missingBiTangents--;
                    }
                }

            } else {
                //Não existe
                putFill(bakeBiTangents, 0, expectedUvCount * 3);//expectedUvCount * 3 = um bitangent já é 3f
            }
        }

        // Each merged buffer is rewound so readers of the baked Vertex start at element 0. The
        // null-aware setPosition covers buffers that newBuffer left null.
        bakeVertice.position(0);

        bakedVertex.setVertices(bakeVertice);

        setPosition(bakeNormals, 0);
        bakedVertex.setNormals(bakeNormals);

        setPosition(bakeUVs, 0);
        bakedVertex.setUVs(bakeUVs);

        bakeTriangles.position(0);
        bakedVertex.setTriangles(bakeTriangles);

        setPosition(bakeTangents, 0);
        bakedVertex.setTangents(bakeTangents);

        setPosition(bakeBiTangents, 0);
        bakedVertex.setBiTangents(bakeBiTangents);

        // Both return values are ignored; they are called on the finished Vertex so that any work
        // they do happens during baking.
        bakedVertex.getBoundingBox();
        bakedVertex.getBoundingSize();

        return bakedVertex;
    }

    /**
     * Returns null for a non-positive size instead of an empty buffer, so every caller must handle
     * null.
     */
    private NativeFloatBuffer newBuffer(int size) {
        return size > 0 ?
                BufferUtils.createNativeFloatBuffer(size) : null;
    }

    /**
     * This helper and the ones below forward to the buffer only when it is non-null, so writes to
     * an absent attribute do nothing.
     */
    private void setVBO(NativeFloatBuffer nativeFloatBuffer, boolean value) {
        if (nativeFloatBuffer != null) {
            nativeFloatBuffer.setVboEnabled(value);
        }
    }

    private void setPosition(NativeFloatBuffer nativeFloatBuffer, int position) {
        if (nativeFloatBuffer != null) {
            nativeFloatBuffer.position(position);
        }
    }

    private void put(NativeFloatBuffer nativeFloatBuffer, float value) {
        if (nativeFloatBuffer != null) {
            nativeFloatBuffer.put(value);
        }
    }

    private void put(NativeFloatBuffer nativeFloatBuffer, NativeFloatBuffer value) {
        if (nativeFloatBuffer != null) {
            nativeFloatBuffer.put(value);
        }
    }


    private void put(NativeFloatBuffer nativeFloatBuffer, NativeFloatBuffer value, int elements) {
        if (nativeFloatBuffer != null) {
            nativeFloatBuffer.put(value, elements);
        }
    }

    private void put(NativeFloatBuffer nativeFloatBuffer, Vector3 value) {
        if (nativeFloatBuffer != null) {
            nativeFloatBuffer.put(value);
        }
    }

    private void put(NativeFloatBuffer nativeFloatBuffer, float value, float value1) {
        if (nativeFloatBuffer != null) {
            nativeFloatBuffer.put(value, value1);
        }
    }

    private void put(NativeFloatBuffer nativeFloatBuffer, float value, float value1, float value2) {
        if (nativeFloatBuffer != null) {
            nativeFloatBuffer.put(value, value1, value2);
        }
    }

    private void fill(NativeFloatBuffer nativeFloatBuffer, int position, float value, int count) {
        if (nativeFloatBuffer != null) {
            nativeFloatBuffer.fill(position, value, count);
        }
    }

    private void putFill(NativeFloatBuffer nativeFloatBuffer, float value, int elementCount) {
        if (nativeFloatBuffer != null) {
            nativeFloatBuffer.putFill(value, elementCount);
        }
    }

    private void put(NativeFloatBuffer nativeFloatBuffer, Vector3f value) {
        if (nativeFloatBuffer != null) {
            nativeFloatBuffer.put(value);
        }
    }

    private void setValue(NativeFloatBuffer nativeFloatBuffer, int index, float value) {
        if (nativeFloatBuffer != null) {
            nativeFloatBuffer.set(index, value);
        }
    }

    private void setValue(NativeFloatBuffer nativeFloatBuffer, int index, Vector3 value) {
        if (nativeFloatBuffer != null) {
            nativeFloatBuffer.set(index, value);
        }
    }

    private void setValue(NativeFloatBuffer nativeFloatBuffer, int index, Vector3f value) {
        if (nativeFloatBuffer != null) {
            nativeFloatBuffer.set(index, value);
        }
    }

    /**
     * Returns the live list, not a copy. Its entries and their BakeOffset values are replaced on
     * the next generate.
     */
    public List<BakeData> getBakeDataList() {
        return bakeDataList;
    }
}
