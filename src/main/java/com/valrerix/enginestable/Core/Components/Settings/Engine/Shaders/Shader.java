package com.valrerix.enginestable.Core.Components.Settings.Engine.Shaders;

import java.util.ArrayList;
import java.util.List;

/**
 * One node of the shader menu: a folder holding children or a shader. getTotalTittle gives the
 * path from the root, e.g. "Legacy/Unlit/Color".
 */
public class Shader {

    public enum Type {
        Folder,
        Shader
    }

    private final Type type;
    private final String tittle;
    private final List<Shader> children = new ArrayList<>();
    private Shader parent;

    public Shader(Type type, String tittle) {
        this.type = type;
        this.tittle = tittle;
    }

    public void addChild(Shader child) {
        child.parent = this;
        children.add(child);
    }

    public List<Shader> getChildren() {
        return children;
    }

    public int childrenCount() {
        return children.size();
    }

    public Type getType() {
        return type;
    }

    public String getTittle() {
        return tittle;
    }

    public Shader getParent() {
        return parent;
    }

    public String getTotalTittle() {
        return parent == null ? tittle : parent.getTotalTittle() + "/" + tittle;
    }
}
