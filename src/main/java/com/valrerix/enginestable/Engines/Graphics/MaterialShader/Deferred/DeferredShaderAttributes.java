/*
 * Shader attribute holder for a program handle, whose dump adds a reflective listing of this
 * class's own fields.
 */
package com.valrerix.enginestable.Engines.Graphics.MaterialShader.Deferred;

import com.valrerix.enginestable.Engines.Graphics.Generic.ShaderAttributes;

import java.lang.reflect.Field;

public class DeferredShaderAttributes extends ShaderAttributes {

    public DeferredShaderAttributes(int program) {
        super(program);
    }


    @Override
    public void dump() {
        super.dump();

        System.out.println("DeferredShaderAttributes" + " Fields");
        // Only fields declared in this class are listed, while inherited ones come from
        // super.dump(); an access failure prints a trace and the loop continues.
        Field[] fields = DeferredShaderAttributes.class.getDeclaredFields();

        for (int i = 0; i < fields.length; i++) {
            Field f = fields[i];

            try {
                int k = f.getInt(this);

                System.out.println(f.getName() + ": " + k);

            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

}
