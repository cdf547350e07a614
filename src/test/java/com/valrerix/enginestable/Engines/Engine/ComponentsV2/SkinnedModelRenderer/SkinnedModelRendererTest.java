/*
 * Renders a skinned quad bound to a generated human skeleton through the Robolectric GLES20 shadow
 * and checks the joint matrices the renderer computes. Every vertex is weighted wholly to one
 * joint, the head. Moving that joint's transform must therefore show up in its matrix's
 * translation, leave its parent's matrix alone, and be undone by resetAllBones.
 */
package com.valrerix.enginestable.Engines.Engine.ComponentsV2.SkinnedModelRenderer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.valrerix.enginestable.Engines.Engine.ComponentsV2.Camera.Camera;
import com.valrerix.enginestable.Engines.Engine.Material.Material;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.valrerix.enginestable.Engines.Engine.Vertex.Vertex;
import com.valrerix.enginestable.Engines.Graphics.DeviceFrames;
import com.valrerix.enginestable.Engines.Native.BufferUtils;
import com.valrerix.enginestable.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The GLES20 shadow lets the renderer draw its frames without a real GL context.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceFrames.DeviceGLES20.class)
public class SkinnedModelRendererTest {

    @Test
    public void aMeshSkinnedToTheHumanSkeletonFollowsItsHeadJoint() {
        DeviceFrames device = new DeviceFrames("Skin", R.id.advanced);
        device.showGamePanel();
        GameObject cameraObject = new GameObject("Camera");
        cameraObject.addComponent(new Camera());

        // A quad skinned wholly to the head joint, on the skeleton the Objects panel adds.
        Vertex mesh = new Vertex();
        // Four corners of a 2 by 1 quad in XY, three floats each.
        mesh.setVertices(BufferUtils.createNativeFloatBuffer(new float[]{-1, 0, 0, 1, 0, 0, 1, 1, 0, -1, 1, 0}));
        // Two triangles over the four corners, both listing corner 0.
        mesh.setTriangles(BufferUtils.createNativeIntBuffer(new int[]{0, 1, 2, 0, 2, 3}));
        // Three joint slots per vertex, the first always 4. This is the index the test later reads
        // from jointMatricesArray.
        mesh.setJoints(BufferUtils.createNativeFloatBuffer(new float[]{4, 0, 0, 4, 0, 0, 4, 0, 0, 4, 0, 0}));
        // Full weight on the first slot and none on the others, so each vertex follows joint 4
        // alone.
        mesh.setWeights(BufferUtils.createNativeFloatBuffer(new float[]{1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0}));
        GameObject character = new GameObject("Character");
        character.transform.setPosition(0, 0, 5);
        GameObject hips = HumanSkeletonGenerator.generateHumanSkeleton();
        character.addChild(hips);
        // The head is reached by following the first child four times down from the hips. The name
        // check guards that path.
        GameObject head = hips.childAt(0).childAt(0).childAt(0).childAt(0);
        assertEquals("Head", head.getName());
        SkinnedModelRenderer skin = new SkinnedModelRenderer();
        skin.jointQuantity = 21;
        skin.setVertex(mesh);
        Material material = new Material();
        skin.setMaterial(material);
        character.addComponent(skin);
        DeviceFrames.add(cameraObject, character);
        device.frames(12);

        // At the bind pose every joint matrix is the identity; the renderer was in the drawn frame.
        assertSame(hips, skin.getRootJoint());
        // Index 13 of a column-major 4 by 4 matrix is its Y translation. Index 0 is its X scale,
        // which is 1 for the identity.
        float[] headMatrix = skin.jointMatricesArray[4].matrix;
        assertEquals(1f, headMatrix[0], 0.0001f);
        assertEquals(0f, headMatrix[13], 0.0001f);
        // One skinned draw counted on the material shows the renderer was part of the drawn frame.
        assertEquals(1, material.frameSMRCount());

        // Raising the head half a unit moves its joint matrix, and so the skin, with it.
        head.transform.setPosition(0, 0.62f, 0);
        device.frames(3);
        assertEquals(0.5f, skin.jointMatricesArray[4].matrix[13], 0.0001f);
        // Joint 3 is the head's parent. Moving a child leaves the parent's matrix at its bind
        // value.
        assertEquals(0f, skin.jointMatricesArray[3].matrix[13], 0.0001f);

        // Back to the bind pose.
        skin.resetAllBones();
        device.frames(3);
        assertEquals(0f, skin.jointMatricesArray[4].matrix[13], 0.0001f);
    }
}
