/*
 * Maps file extensions to project file types, display titles and icons for the editor's file
 * views. Each group of extensions is a pipe-separated string. setFileType classifies a PFile by
 * searching each group, in a fixed order, for the file's lowercased extension. match, setIcon and
 * getFormatTittle then work from the assigned type or from a group string. The path-based setIcon
 * first asks injected custom-icon providers and only then falls back to classifying a fresh PFile.
 * merge and formatMatch build and compare pipe-separated masks. The group fields are public,
 * static and not final, so reassigning one changes the behaviour of every method here.
 */
package com.valrerix.enginestable.Utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.valrerix.enginestable.Activities.Editor.Panels.Files.FilesPanelCustomIcon;
import com.valrerix.enginestable.Core.Components.JCompiler.JavaInjections.JavaInjections;
import com.valrerix.enginestable.Core.Core;
import com.valrerix.enginestable.Engines.Utils.StringFunctions.StringUtils;
import com.valrerix.enginestable.R;
import com.valrerix.enginestable.Utils.MultiLingualString.MLString;
import com.valrerix.enginestable.Utils.ProjectFile.PFile;

import java.io.File;

/**
 * Holds only static members and no instance state; every method reads the shared group strings
 * directly.
 */
public class FormatDictionaries {

    /**
     * Membership in a group is tested with String.contains on the whole string, so an extension
     * belongs to a group when it occurs anywhere in it. For example, ".jpg" is found in TEXTURE.
     * TIF, TGA and part of Brush are substrings of TEXTURE in the same way.
     */
    public static String TEXTURE = ".png|.jpg|.jpeg|.bmp|.webp|.heif|.ppm|.tif|.tga", NODESCRIPT_V2 = ".ns2", OBJECT = ".go", VERTEX = ".vertex", OBJ = ".obj";
    public static String WORLD = ".world", SOUND = ".mp3|.wav|.ogg|.3gp|.m4a|.aac|.ts|.flac|.gsm|.mid|.xmf|.ota|.imy|.rtx|.mkv";
    public static String ANIMATION = ".anim", MATERIAL = ".mat", SCRIPT = ".ns|.ms", Brush = ".png|.jpg|.jpeg|.bmp|.webp|.heif|.ppm";
    public static String HPOP = ".hpop", BACKUP = ".itsmbp", TXT = ".txt", PDF = ".pdf", DOC = ".doc", DOCX = ".docx", XML = ".xml", JSON = ".json", CONFIG = ".config";
    public static String TERRAINDATA = ".tdata", TERRAINDATA_V2 = ".tdata2", MTL = ".mtl", DAE = ".dae", FBX = ".fbx", JAVA = ".java", JAVADEX = ".dex", JAVACLASS = ".class", SKELETONDATA = ".skedata";
    public static String D3DS = ".3ds";
    public static String JKS = ".jks";
    public static String VERTEX_GLSL = ".vglsl";
    public static String FRAGMENT_GLSL = ".fglsl";
    public static String GEOMETRY_GLSL = ".gglsl";
    public static String TIF = ".tif";
    public static String TGA = ".tga";
    public static String ITJAR = ".itjar";
    public static String JAVAC = ".javac";
    public static String FONT = ".ttf|.otf";
    public static String BLEND = ".blend";
    public static String JAVA_JAR = ".jar";
    public static String THERMALFLOW = ".thf";

    /**
     * Returns true when no filter is given. Otherwise it returns true only when the file's type
     * has a branch below and format contains that type's entire group string. For example, a
     * Texture file passes with merge(TEXTURE, SOUND) but fails with ".png" alone, because ".png"
     * does not contain TEXTURE. Types without a branch, such as Directory or Unknown, always
     * return false.
     */
    public static boolean match(PFile f, String format) {
        // Checked before the null-file test, so match(null, "") returns true.
        if (format == null || format.isEmpty()) return true;

        if (f == null) return false;
        if (f.getType() == PFile.Type.Texture)
            if (format.contains(TEXTURE)) return true;
        if (f.getType() == PFile.Type.NodeScriptV2)
            if (format.contains(NODESCRIPT_V2)) return true;
        if (f.getType() == PFile.Type.Object)
            if (format.contains(OBJECT)) return true;
        if (f.getType() == PFile.Type.Vertex)
            if (format.contains(VERTEX)) return true;
        if (f.getType() == PFile.Type.Obj)
            if (format.contains(OBJ)) return true;
        if (f.getType() == PFile.Type.World)
            if (format.contains(WORLD)) return true;
        if (f.getType() == PFile.Type.Sound)
            if (format.contains(SOUND)) return true;
        if (f.getType() == PFile.Type.Animation)
            if (format.contains(ANIMATION)) return true;
        if (f.getType() == PFile.Type.Material)
            if (format.contains(MATERIAL)) return true;
        if (f.getType() == PFile.Type.HPOP)
            if (format.contains(HPOP)) return true;
        if (f.getType() == PFile.Type.TerrainData)
            if (format.contains(TERRAINDATA)) return true;
        if (f.getType() == PFile.Type.TerrainData2)
            if (format.contains(TERRAINDATA_V2)) return true;
        if (f.getType() == PFile.Type.Mtl)
            if (format.contains(MTL)) return true;
        if (f.getType() == PFile.Type.Dae)
            if (format.contains(DAE)) return true;
        if (f.getType() == PFile.Type.Fbx)
            if (format.contains(FBX)) return true;
        if (f.getType() == PFile.Type.Blend)
            if (format.contains(BLEND)) return true;
        if (f.getType() == PFile.Type.Java)
            if (format.contains(JAVA)) return true;
        if (f.getType() == PFile.Type.JavaClass)
            if (format.contains(JAVACLASS)) return true;
        if (f.getType() == PFile.Type.SkeletonData)
            if (format.contains(SKELETONDATA)) return true;
        if (f.getType() == PFile.Type.D3DS)
            if (format.contains(D3DS)) return true;
        if (f.getType() == PFile.Type.JKS)
            if (format.contains(JKS)) return true;
        if (f.getType() == PFile.Type.VGLSL)
            if (format.contains(VERTEX_GLSL)) return true;
        if (f.getType() == PFile.Type.FGLSL)
            if (format.contains(FRAGMENT_GLSL)) return true;
        if (f.getType() == PFile.Type.ITJAR)
            if (format.contains(ITJAR)) return true;
        if (f.getType() == PFile.Type.JavaJar)
            if (format.contains(JAVA_JAR)) return true;
        if (f.getType() == PFile.Type.Font)
            if (format.contains(FONT)) return true;
        if (f.getType() == PFile.Type.ThermalFlow)
            if (format.contains(THERMALFLOW)) return true;
        return false;
    }

    /**
     * Assigns exactly one type to any non-null file: the first group in this chain that contains
     * the extension wins, and the final else catches the rest. Because of that, the order of the
     * branches is part of the rules.
     */
    public static void setFileType(PFile f) {
        if (f == null) return;
        // Each branch recomputes the extension from the lowercased path. Upper-case names such as
        // "Tree.PNG" are therefore classified like lower-case ones.
        if (TEXTURE.contains(StringUtils.getExtensionName(f.getPath().toLowerCase()))) {
            f.setType(PFile.Type.Texture);
        } else if (NODESCRIPT_V2.contains(StringUtils.getExtensionName(f.getPath().toLowerCase()))) {
            f.setType(PFile.Type.NodeScriptV2);
        } else if (OBJECT.contains(StringUtils.getExtensionName(f.getPath().toLowerCase()))) {
            f.setType(PFile.Type.Object);
        } else if (VERTEX.contains(StringUtils.getExtensionName(f.getPath().toLowerCase()))) {
            f.setType(PFile.Type.Vertex);
        } else if (OBJ.contains(StringUtils.getExtensionName(f.getPath().toLowerCase()))) {
            f.setType(PFile.Type.Obj);
        } else if (WORLD.contains(StringUtils.getExtensionName(f.getPath().toLowerCase()))) {
            f.setType(PFile.Type.World);
        } else if (SOUND.contains(StringUtils.getExtensionName(f.getPath().toLowerCase()))) {
            f.setType(PFile.Type.Sound);
        } else if (ANIMATION.contains(StringUtils.getExtensionName(f.getPath().toLowerCase()))) {
            f.setType(PFile.Type.Animation);
        } else if (MATERIAL.contains(StringUtils.getExtensionName(f.getPath().toLowerCase()))) {
            f.setType(PFile.Type.Material);
        } else if (HPOP.contains(StringUtils.getExtensionName(f.getPath().toLowerCase()))) {
            f.setType(PFile.Type.HPOP);
        } else if (TERRAINDATA.contains(StringUtils.getExtensionName(f.getPath().toLowerCase()))) {
            f.setType(PFile.Type.TerrainData);
        } else if (TERRAINDATA_V2.contains(StringUtils.getExtensionName(f.getPath().toLowerCase()))) {
            f.setType(PFile.Type.TerrainData2);
        } else if (MTL.contains(StringUtils.getExtensionName(f.getPath().toLowerCase()))) {
            f.setType(PFile.Type.Mtl);
        } else if (DAE.contains(StringUtils.getExtensionName(f.getPath().toLowerCase()))) {
            f.setType(PFile.Type.Dae);
        } else if (FBX.contains(StringUtils.getExtensionName(f.getPath().toLowerCase()))) {
            f.setType(PFile.Type.Fbx);
        } else if (BLEND.contains(StringUtils.getExtensionName(f.getPath().toLowerCase()))) {
            f.setType(PFile.Type.Blend);
        } else if (JAVA.contains(StringUtils.getExtensionName(f.getPath().toLowerCase()))) {
            f.setType(PFile.Type.Java);
        } else if (JAVACLASS.contains(StringUtils.getExtensionName(f.getPath().toLowerCase()))) {
            f.setType(PFile.Type.JavaClass);
        } else if (SKELETONDATA.contains(StringUtils.getExtensionName(f.getPath().toLowerCase()))) {
            f.setType(PFile.Type.SkeletonData);
        } else if (D3DS.contains(StringUtils.getExtensionName(f.getPath().toLowerCase()))) {
            f.setType(PFile.Type.D3DS);
        } else if (JKS.contains(StringUtils.getExtensionName(f.getPath().toLowerCase()))) {
            f.setType(PFile.Type.JKS);
        } else if (VERTEX_GLSL.contains(StringUtils.getExtensionName(f.getPath().toLowerCase()))) {
            f.setType(PFile.Type.VGLSL);
        } else if (FRAGMENT_GLSL.contains(StringUtils.getExtensionName(f.getPath().toLowerCase()))) {
            f.setType(PFile.Type.FGLSL);
        } else if (ITJAR.contains(StringUtils.getExtensionName(f.getPath().toLowerCase()))) {
            f.setType(PFile.Type.ITJAR);
        } else if (JAVA_JAR.contains(StringUtils.getExtensionName(f.getPath().toLowerCase()))) {
            f.setType(PFile.Type.JavaJar);
        } else if (FONT.contains(StringUtils.getExtensionName(f.getPath().toLowerCase()))) {
            f.setType(PFile.Type.Font);
        } else if (THERMALFLOW.contains(StringUtils.getExtensionName(f.getPath().toLowerCase()))) {
            f.setType(PFile.Type.ThermalFlow);
        } else {
            f.setType(PFile.Type.Unknown);
        }
    }

    /**
     * Compares format to each group with equals, so only the exact group string gets a named
     * title. For example, TEXTURE itself matches, while ".png" alone does not. Each title is built
     * as an MLString from two texts and returned through its toString. TERRAINDATA and
     * TERRAINDATA_V2 share the same title.
     */
    public static String getFormatTittle(String format) {
        if (TEXTURE.equals(format)) {
            return new MLString("Texture", "Textura").toString();
        }
        if (NODESCRIPT_V2.equals(format)) {
            return new MLString("NodeScriptV2", "NodeScriptV2").toString();
        }
        if (OBJECT.equals(format)) {
            return new MLString("Object", "Objeto").toString();
        }
        if (VERTEX.equals(format)) {
            return new MLString("Vertex", "Vertex").toString();
        }
        if (OBJ.equals(format)) {
            return new MLString("Obj", "Obj").toString();
        }
        if (WORLD.equals(format)) {
            return new MLString("World", "Mundo").toString();
        }
        if (SOUND.equals(format)) {
            return new MLString("Sound", "Som").toString();
        }
        if (ANIMATION.equals(format)) {
            return new MLString("Animation", "Animation").toString();
        }
        if (MATERIAL.equals(format)) {
            return new MLString("Material", "Material").toString();
        }
        if (HPOP.equals(format)) {
            return new MLString("HPOP", "HPOP").toString();
        }
        if (TERRAINDATA.equals(format)) {
            return new MLString("TerrainData", "TerrainData").toString();
        }
        if (TERRAINDATA_V2.equals(format)) {
            return new MLString("TerrainData", "TerrainData").toString();
        }
        if (MTL.equals(format)) {
            return new MLString("MTL", "MTL").toString();
        }
        if (DAE.equals(format)) {
            return new MLString("DAE", "DAE").toString();
        }
        if (FBX.equals(format)) {
            return new MLString("FBX", "FBX").toString();
        }
        if (JAVA.equals(format)) {
            return new MLString("Java", "Java").toString();
        }
        if (JAVACLASS.equals(format)) {
            return new MLString("JavaClass", "JavaClass").toString();
        }
        if (SKELETONDATA.equals(format)) {
            return new MLString("SkeletonData", "SkeletonData").toString();
        }
        if (D3DS.equals(format)) {
            return new MLString("3ds", "3ds").toString();
        }
        if (JKS.equals(format)) {
            return new MLString("jks", "jks").toString();
        }
        if (VERTEX_GLSL.equals(format)) {
            return new MLString("VertexGLSL", "VertexGLSL").toString();
        }
        if (FRAGMENT_GLSL.equals(format)) {
            return new MLString("FragmentGLSL", "FragmentGLSL").toString();
        }
        if (ITJAR.equals(format)) {
            return new MLString("ITJar", "ITJar").toString();
        }
        if (JAVA_JAR.equals(format)) {
            return new MLString("Jar", "Jar").toString();
        }
        if (TXT.equals(format)) {
            return new MLString("TXT", "TXT").toString();
        }
        if (PDF.equals(format)) {
            return new MLString("PDF", "PDF").toString();
        }
        if (DOC.equals(format)) {
            return new MLString("DOC", "DOC").toString();
        }
        if (DOCX.equals(format)) {
            return new MLString("DOCX", "DOCX").toString();
        }
        if (XML.equals(format)) {
            return new MLString("XML", "XML").toString();
        }
        if (JSON.equals(format)) {
            return new MLString("JSON", "JSON").toString();
        }
        if (FONT.equals(format)) {
            return new MLString("Font", "Font").toString();
        }
        if (THERMALFLOW.equals(format)) {
            return new MLString("ThermalFlow", "ThermalFlow").toString();
        }
        // Fallback for any string that matched no group: merge(TXT, JSON) gives ".txt|.json",
        // which becomes ".txt .json". A null format passes every equals check above and then
        // throws NullPointerException here.
        return format.replace("|", " ");
    }

    /**
     * Chooses the icon from the type already stored in f.type, so setFileType or the PFile itself
     * must have set it first. A null f throws at the switch. A type with no case leaves the
     * ImageView as it was.
     */
    public static void setIcon(ImageView v, PFile f, Context c) {
        switch (f.type) {
            default:
                break;
            case Texture:
                // Textures show the image file itself rather than a fixed drawable, with wo_uimage
                // passed to the loader.
                String path = f.getPath();
                // Resolve paths relative to the loaded project
                if (!path.contains(Core.projectController.getLoadedProjectLocation(c))) {
                    path = Core.projectController.getLoadedProjectLocation(c) + "/" + f.getPath();
                }
                // DiskCacheStrategy.NONE is Glide's option to skip the disk cache, so each
                // thumbnail is read from the file again. A texture changed on disk is never served
                // from that cache.
                ImageUtils.setFromFile(v, path, c, R.drawable.wo_uimage, DiskCacheStrategy.NONE);
                break;
            case Unknown:
                ImageUtils.setFromResources(v, R.drawable.unknow_file, c);
                break;
            case Directory:
                ImageUtils.setFromResources(v, R.drawable.folder_blue, c);
                break;
            case NodeScriptV2:
                ImageUtils.setFromResources(v, R.drawable.smoke, c);
                break;
            case Object:
                ImageUtils.setFromResources(v, R.drawable.cubes_v2, c);
                break;
            case Obj:
                ImageUtils.setFromResources(v, R.drawable.obj_icon, c);
                break;
            case Vertex:
                ImageUtils.setFromResources(v, R.drawable.cube_v2, c);
                break;
            case World:
                ImageUtils.setFromResources(v, R.drawable.world_0, c);
                break;
            case Material:
                ImageUtils.setFromResources(v, R.drawable.wool_ball, c);
                break;
            case Sound:
                ImageUtils.setFromResources(v, R.drawable.sound_file, c);
                break;
            case Plugin:
                ImageUtils.setFromResources(v, R.drawable.plugin_file, c);
                break;
            case Animation:
                ImageUtils.setFromResources(v, R.drawable.walk, c);
                break;
            case Project:
                ImageUtils.setFromResources(v, R.drawable.pack_shadow, c);
                break;
            case HPOP:
                ImageUtils.setFromResources(v, R.drawable.wo_hpop, c);
                break;
            // TerrainData and TerrainData2 share the mountain icon. Animation and SkeletonData
            // share walk, and JavaClass, D3DS and Unknown all use unknow_file.
            case TerrainData:
                ImageUtils.setFromResources(v, R.drawable.mountain, c);
                break;
            case TerrainData2:
                ImageUtils.setFromResources(v, R.drawable.mountain, c);
                break;
            case Mtl:
                ImageUtils.setFromResources(v, R.drawable.mtl, c);
                break;
            case Dae:
                ImageUtils.setFromResources(v, R.drawable.dae_icon, c);
                break;
            case Fbx:
                ImageUtils.setFromResources(v, R.drawable.fbx_icon, c);
                break;
            case Blend:
                ImageUtils.setFromResources(v, R.drawable.blender, c);
                break;
            case Java:
                ImageUtils.setFromResources(v, R.drawable.java, c);
                break;
            case JavaClass:
                ImageUtils.setFromResources(v, R.drawable.unknow_file, c);
                break;
            case SkeletonData:
                ImageUtils.setFromResources(v, R.drawable.walk, c);
                break;
            case D3DS:
                ImageUtils.setFromResources(v, R.drawable.unknow_file, c);
                break;
            case JKS:
                ImageUtils.setFromResources(v, R.drawable.lock, c);
                break;
            case VGLSL:
                ImageUtils.setFromResources(v, R.drawable.vglsl, c);
                break;
            case FGLSL:
                ImageUtils.setFromResources(v, R.drawable.fglsl, c);
                break;
            // JavaJar falls through to ITJAR, so both show the same icon.
            case JavaJar:
            case ITJAR:
                ImageUtils.setFromResources(v, R.drawable.science, c);
                break;
            case Font:
                ImageUtils.setFromResources(v, R.drawable.font, c);
                break;
            case ThermalFlow:
                ImageUtils.setFromResources(v, R.drawable.thermalflow, c);
                break;
        }
    }

    /**
     * Custom providers from JavaInjections are tried in index order. The first whose supportFile
     * accepts the file supplies the icon and ends the call, so providers added earlier take
     * priority. Built-in icons are only reached when no provider claims the file.
     */
    public static void setIcon(ImageView v, String path, Context c) {
        File f = new File(path);
        for (int i = 0; i < JavaInjections.customIconsCount(); i++) {
            FilesPanelCustomIcon ic = JavaInjections.customIconAt(i);
            if (ic.supportFile(f)) {
                // This uses the three-argument setFromFile overload, so no placeholder drawable or
                // cache strategy is passed, unlike the texture branch above.
                ImageUtils.setFromFile(v, ic.getIconForFile(f).getAbsolutePath(), c);
                return;
            }
        }

        // The new PFile's type is replaced by setFileType before setIcon reads it. That call
        // always assigns a type for a non-null file.
        PFile f1 = new PFile(path);
        FormatDictionaries.setFileType(f1);
        FormatDictionaries.setIcon(v, f1, c);
    }

    /**
     * Appends each argument followed by "|" and collapses "||" pairs. Then it drops one trailing
     * "|". For example, merge(TEXTURE, SOUND) gives TEXTURE + "|" + SOUND. With no arguments the
     * result is "". For merge("", ".txt") the loop builds "|.txt|", which ends as "|.txt". A null
     * argument is concatenated as the text "null".
     */
    public static String merge(String... format) {
        String merged = "";
        for (String s : format) {
            merged += s + "|";
        }
        // replace handles pairs without overlap in one pass. So ".a||.b|" from one empty argument
        // becomes ".a|.b|", but three pipes in a row still leave two.
        merged = merged.replace("||", "|");
        if (merged.endsWith("|")) {
            merged = merged.substring(0, merged.length() - 1);
        }
        return merged;
    }

    /**
     * Treats both arguments as pipe-separated lists of names or extensions. It returns true when
     * any alternative of mask has the same normalized extension as any alternative of format.
     * Either argument being null gives false.
     */
    public static boolean formatMatch(String mask, String format) {
        if (mask == null || format == null) {
            return false;
        }
        // Try each alternative of a multi-format mask
        if (mask.contains("|")) {
            // Each alternative is matched recursively against the whole format, and that call in
            // turn splits format. When no alternative matches, execution continues below and
            // compares the full mask string as a single name.
            String[] ms = mask.split("\\|");
            for (String m : ms) {
                if (formatMatch(m, format)) return true;
            }
        }

        // Normalization lowercases the text and takes its extension. It then adds a leading dot if
        // one is missing and removes all whitespace. If the extension comes back as "png", it
        // becomes ".png", so "PNG" and ".png" compare equal.
        String maskExt = StringUtils.getExtensionName(mask.toLowerCase());
        if (!maskExt.startsWith("."))
            maskExt = "." + maskExt;
        maskExt = maskExt.replaceAll("\\s+", "");

        if (format.contains("|")) {
            // Splitting format only after the mask is reduced means that each format alternative
            // is compared against the whole original mask again through recursion.
            String[] formats = format.split("\\|");
            for (String f : formats) {
                if (formatMatch(mask, f)) return true;
            }
        }

        format = StringUtils.getExtensionName(format.toLowerCase());
        if (!format.startsWith("."))
            format = "." + format;
        // The format side removes only space characters, while the mask side above removes every
        // kind of whitespace with \s+.
        format = format.replaceAll(" ", "");

        // After normalization the comparison is exact string equality, so ".tdata" and ".tdata2"
        // do not match here, unlike the contains tests elsewhere.
        return maskExt.equals(format);
    }
}
