package com.valrerix.enginestable.Utils.ProjectFile;

import android.content.Context;
import android.widget.ImageView;

import com.google.gson.annotations.Expose;
import com.valrerix.enginestable.Core.Components.ProjectController.ProjectController;
import com.valrerix.enginestable.Engines.Utils.StringFunctions.StringUtils;
import com.valrerix.enginestable.Utils.FormatDictionaries;

import java.io.File;
import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

/**
 * A file or folder of a project, as the file lists show it: its path (absolute, or relative to the
 * loaded project), its name, its type (found from the extension unless given), its child files for
 * folders, the list settings (depth, open) and an extra value a list may attach.
 */
public class PFile implements Serializable {

    public enum Type {
        Unknown,
        Directory,
        Project,
        Plugin,
        Texture,
        NodeScriptV2,
        Object,
        Vertex,
        Obj,
        World,
        Sound,
        Animation,
        Material,
        HPOP,
        TerrainData,
        TerrainData2,
        Mtl,
        Dae,
        Fbx,
        Blend,
        Java,
        JavaClass,
        SkeletonData,
        D3DS,
        JKS,
        VGLSL,
        FGLSL,
        ITJAR,
        JavaJar,
        Font,
        ThermalFlow
    }

    @Expose
    public String path;
    @Expose
    public String name;
    @Expose
    public Type type = Type.Unknown;
    private List<PFile> files;
    private PFileSettings settings;
    private transient Object extra;

    public PFile(String path) {
        this(path, StringUtils.getFileName(path));
    }

    public PFile(String path, String name) {
        this(path, name, new PFileSettings(0, false));
    }

    public PFile(String path, String name, PFileSettings settings) {
        this.path = path;
        this.name = name;
        this.settings = settings != null ? settings : new PFileSettings(0, false);
        findType();
    }

    /**
     * The type from the extension; a path without a known extension is a Directory when it is a
     * folder on disk.
     */
    private void findType() {
        FormatDictionaries.setFileType(this);
        if (type == Type.Unknown && path != null) {
            try {
                if (toFile().isDirectory()) type = Type.Directory;
            } catch (Exception e) {
                // No project location to resolve a relative path against: the type stays Unknown.
            }
        }
    }

    /**
     * A folder node whose children are given.
     */
    public PFile(String path, String name, List<PFile> files, PFileSettings settings, boolean directory) {
        this.path = path;
        this.name = name;
        this.files = files;
        this.settings = settings != null ? settings : new PFileSettings(0, false);
        if (directory) {
            type = Type.Directory;
        } else {
            FormatDictionaries.setFileType(this);
        }
    }

    public PFile(String path, String name, List<PFile> files, PFileSettings settings, Type type) {
        this.path = path;
        this.name = name;
        this.files = files;
        this.settings = settings != null ? settings : new PFileSettings(0, false);
        this.type = type;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public PFileSettings getSettings() {
        return settings;
    }

    public void setSettings(PFileSettings settings) {
        this.settings = settings;
    }

    /**
     * The child files; never null (an empty list is created for a file without children).
     */
    public List<PFile> getFiles() {
        if (files == null) files = new LinkedList<>();
        return files;
    }

    public void setFiles(List<PFile> files) {
        this.files = files;
    }

    /**
     * Children with the same name as an earlier child are merged into it (their own children are
     * moved over), through the whole tree.
     */
    public void removeDupliquedChildren() {
        if (files == null) return;
        List<PFile> unique = new LinkedList<>();
        for (PFile child : files) {
            PFile same = null;
            for (PFile kept : unique) {
                if (kept == child || (kept.name != null && kept.name.equals(child.name))) {
                    same = kept;
                    break;
                }
            }
            if (same == null) {
                unique.add(child);
            } else if (same != child && child.files != null) {
                same.getFiles().addAll(child.files);
            }
        }
        files.clear();
        files.addAll(unique);
        for (PFile child : files) {
            child.removeDupliquedChildren();
        }
    }

    public Object getExtra() {
        return extra;
    }

    public void setExtra(Object extra) {
        this.extra = extra;
    }

    /**
     * The path on disk: as it is when absolute, otherwise inside the loaded project.
     */
    public String getAbsolutePath() {
        if (path == null) return null;
        String projectLocation = ProjectController.getLoadedProjectLocation();
        if (path.startsWith("/") && (projectLocation == null || path.startsWith(projectLocation) || new File(path).exists())) {
            return path;
        }
        String relative = path.startsWith("/") ? path.substring(1) : path;
        return projectLocation + "/" + relative;
    }

    public File toFile() {
        return new File(getAbsolutePath());
    }

    public boolean exists() {
        return path != null && toFile().exists();
    }

    public boolean isDirectory() {
        if (type == Type.Directory || type == Type.Project) return true;
        return path != null && toFile().isDirectory();
    }

    public static void setIcon(ImageView imageView, PFile file, Context context) {
        FormatDictionaries.setIcon(imageView, file, context);
    }

    @Override
    public PFile clone() {
        PFile copy = new PFile(path, name, null, settings != null ? settings.clone() : null, type);
        copy.files = PFileUtils.clone(files);
        copy.extra = extra;
        return copy;
    }

    @Override
    public String toString() {
        return path;
    }
}
