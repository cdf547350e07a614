/*
 * Turns a slash-separated shader name into a tree of Shader nodes. Every segment but the last
 * becomes a folder, and the last becomes a shader leaf. The root is cached, so later calls return
 * the same tree.
 */
package com.valrerix.enginestable.Core.Components.JCompiler;

import com.valrerix.enginestable.Core.Components.Settings.Engine.Shaders.Shader;

public class ListedShader {

    public String name;
    public Class aClass;

    private Shader shaderRoot;

    public ListedShader(String name, Class aClass) {
        this.name = name;
        this.aClass = aClass;
    }

    public Shader toShaderDic() {
        // The cached root is returned as is, so changing name afterwards has no effect.
        if (this.shaderRoot != null) return this.shaderRoot;

        if (name.contains("/")) {
            String[] parts = name.split("/");

            // Example: "A/B/C" makes folder A the root, adds folder B under A, then adds shader
            // leaf C under B.
            if (parts.length >= 3) {
                Shader shader = null;
                for (int i = 0; i < parts.length - 1; i++) {
                    String part = parts[i];
                    Shader dic = new Shader(Shader.Type.Folder, part);

                    if (this.shaderRoot == null) {
                        this.shaderRoot = dic;
                    } else {
                        if (shader != null) {
                            shader.addChild(dic);
                        }
                    }

                    shader = dic;
                }

                // After the loop, shader is the deepest folder, so the leaf hangs under it.
                shader.addChild(new Shader(Shader.Type.Shader, parts[parts.length - 1]));
            } else if (parts.length == 2) {
                this.shaderRoot = new Shader(Shader.Type.Folder, parts[0]);
                this.shaderRoot.addChild(new Shader(Shader.Type.Shader, parts[1]));
            } else if (parts.length == 1) {
                this.shaderRoot = new Shader(Shader.Type.Shader, parts[0]);
            } else {
                System.out.println("Missing material shader name");
            }
        } else {
            this.shaderRoot = new Shader(Shader.Type.Shader, name);
        }

        return this.shaderRoot;
    }

}
