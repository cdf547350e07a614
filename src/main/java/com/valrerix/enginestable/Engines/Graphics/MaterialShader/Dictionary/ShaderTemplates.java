package com.valrerix.enginestable.Engines.Graphics.MaterialShader.Dictionary;

import com.valrerix.enginestable.Core.Components.Settings.Engine.Shaders.Shader;
import com.valrerix.enginestable.Engines.Graphics.MaterialShader.Dictionary.DefaultShaders.Atlas.Atlas;
import com.valrerix.enginestable.Engines.Graphics.MaterialShader.Dictionary.DefaultShaders.InfinityGrid.InfinityGrid;
import com.valrerix.enginestable.Engines.Graphics.MaterialShader.Dictionary.DefaultShaders.Lite.Lite;
import com.valrerix.enginestable.Engines.Graphics.MaterialShader.Dictionary.DefaultShaders.PBR.PBR;
import com.valrerix.enginestable.Engines.Graphics.MaterialShader.Dictionary.DefaultShaders.SelfIlumin.SelfIlumin;
import com.valrerix.enginestable.Engines.Graphics.MaterialShader.Dictionary.DefaultShaders.Transparent.Transparent;
import com.valrerix.enginestable.Engines.Graphics.MaterialShader.Dictionary.DefaultShaders.WeightPainter.WeightPainter;
import com.valrerix.enginestable.Engines.Graphics.ShaderConstructor.ShaderConstructor;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * The material shaders a renderer offers. Each field marked ShaderTemplate is one; those also
 * marked DisplayableShaderTemplate are listed in the editor's shader menu. find() builds a fresh
 * constructor each call, so materials never share one.
 */
public class ShaderTemplates {

    public interface Builder {
        ShaderConstructor build();
    }

    @ShaderTemplate
    @DisplayableShaderTemplate
    public final Builder pbrStandard = PBR::standardBuild;
    @ShaderTemplate
    @DisplayableShaderTemplate
    public final Builder liteDiffuse = Lite::buildDiffuse;
    @ShaderTemplate
    @DisplayableShaderTemplate
    public final Builder selfIluminSimple = SelfIlumin::simpleBuild;
    @ShaderTemplate
    @DisplayableShaderTemplate
    public final Builder selfIluminDIF = SelfIlumin::DIFBuild;
    @ShaderTemplate
    @DisplayableShaderTemplate
    public final Builder transparentStandard = Transparent::standardBuild;
    @ShaderTemplate
    @DisplayableShaderTemplate
    public final Builder transparentSelfIlumin = Transparent::selfIluminBuild;
    @ShaderTemplate
    @DisplayableShaderTemplate
    public final Builder atlas = Atlas::simpleBuild;
    @ShaderTemplate
    public final Builder infinityGrid = InfinityGrid::build;
    @ShaderTemplate
    public final Builder weightPainter = WeightPainter::build;

    /**
     * Names the renderers ask for that another template answers: the gizmo materials.
     */
    private static final String[][] ALIASES = {
            {"Lite/SelfIlumin", "SelfIlumin/Simple"},
            {"SelfIlumin/Transparent", "Transparent/SelfIlumin"}
    };

    private final List<Builder> templates = new ArrayList<>();
    private final List<String> names = new ArrayList<>();
    private final List<Boolean> displayable = new ArrayList<>();

    /**
     * Reads the fields on first use: each template is built once to learn its name, which loads
     * its GLSL. If a build fails the index stays empty and the next call tries again.
     */
    private synchronized void index() {
        if (!templates.isEmpty()) return;
        List<Builder> builders = new ArrayList<>();
        List<String> builtNames = new ArrayList<>();
        List<Boolean> shown = new ArrayList<>();
        for (Field field : ShaderTemplates.class.getFields()) {
            if (!field.isAnnotationPresent(ShaderTemplate.class)) continue;
            try {
                Builder builder = (Builder) field.get(this);
                builtNames.add(builder.build().getName());
                builders.add(builder);
                shown.add(field.isAnnotationPresent(DisplayableShaderTemplate.class));
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        names.addAll(builtNames);
        displayable.addAll(shown);
        templates.addAll(builders);
    }

    /**
     * A new constructor of the shader named name ("PBR/Standard", ...).
     */
    public ShaderConstructor find(String name) {
        index();
        for (String[] alias : ALIASES) {
            if (alias[0].equals(name)) name = alias[1];
        }
        for (int i = 0; i < names.size(); i++) {
            if (names.get(i).equals(name)) return templates.get(i).build();
        }
        throw new ShaderNotFoundException("Shader " + name + " not found");
    }

    /**
     * The displayable shaders as a menu tree: one folder per first name part ("PBR", "Lite", ...)
     * holding its shaders.
     */
    public List<Shader> getDictionary() {
        index();
        List<Shader> roots = new ArrayList<>();
        for (int i = 0; i < names.size(); i++) {
            if (!displayable.get(i)) continue;
            String[] parts = names.get(i).split("/");
            List<Shader> level = roots;
            Shader parent = null;
            for (int p = 0; p < parts.length; p++) {
                boolean leaf = p == parts.length - 1;
                Shader node = null;
                for (Shader s : level) {
                    if (s.getTittle().equals(parts[p]) && (s.getType() == Shader.Type.Shader) == leaf) node = s;
                }
                if (node == null) {
                    node = new Shader(leaf ? Shader.Type.Shader : Shader.Type.Folder, parts[p]);
                    if (parent == null) roots.add(node);
                    else parent.addChild(node);
                }
                parent = node;
                level = node.getChildren();
            }
        }
        return roots;
    }
}
