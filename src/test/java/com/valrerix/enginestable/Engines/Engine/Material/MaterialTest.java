package com.valrerix.enginestable.Engines.Engine.Material;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.valrerix.enginestable.Engines.Engine.Color.ColorINT;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MaterialTest {

    @Test
    public void materialSavesLoadsAndComparesItsValues() {
        Material material = new Material();
        material.setShaderName("SelfIlumin/Simple");
        material.setColor("Color", new ColorINT(255, 10, 20, 30));
        material.setTextureFile("Texture", "Files/Textures/wood.png");

        Material loaded = Material.deserialize(material.serializeToString());
        assertEquals("SelfIlumin/Simple", loaded.shaderName);
        assertEquals(20, loaded.findColor("Color").getGreen());
        assertEquals("Files/Textures/wood.png", loaded.findTextureFile("Texture"));
        assertTrue(loaded.identical(material, false));

        // The same texture in another folder is identical only when textures are combined by name.
        Material other = Material.deserialize(material.serializeToString());
        other.setTextureFile("Texture", "Other/wood.png");
        assertFalse(other.identical(material, false));
        assertTrue(other.identical(material, true));

        assertNull(Material.deserialize("not a material"));
    }
}
