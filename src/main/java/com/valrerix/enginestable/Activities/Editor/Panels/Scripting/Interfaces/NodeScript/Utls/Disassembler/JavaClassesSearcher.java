/*
 * Builds autocomplete menus and class lookups from the class files under the loaded project's
 * JAVARuntime folder, driven by the script's imports. All three static methods share one walk: the
 * path segments of each import are joined onto that folder one by one, a segment that does not
 * resolve to a directory stands for one class, and a "*" segment lists the class files in the
 * folder reached so far. getInstantiable keeps only classes that load and have a public
 * constructor not marked IgnoreAutoComplete. getAll keeps every class found, and both wrap each
 * class in a menu item that hands a static-class entry to the given callback.
 * searchJavaRuntimeClassForScript instead returns the first loaded class whose file name matches.
 */
package com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript.Utls.Disassembler;

import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;
import com.valrerix.enginestable.Activities.Main.Core.Main;
import com.valrerix.enginestable.Core.Components.ProjectController.ProjectController;
import com.valrerix.enginestable.Core.Core;
import com.valrerix.enginestable.Engines.Utils.StringFunctions.StringUtils;
import com.valrerix.enginestable.Utils.PopupMenu.MenuItem;
import com.valrerix.enginestable.Utils.PopupMenu.OnSelectedListener;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Modifier;
import java.util.LinkedList;
import java.util.List;

import org.ValreRix.NodeScriptV2.Entry;
import org.ValreRix.NodeScriptV2.NS2Import;
import org.ValreRix.NodeScriptV2.NodeScriptV2;
import org.ValreRix.NodeScriptV2.Result;

public class JavaClassesSearcher {

    /**
     * Returns one submenu per import, in import order, holding the classes of that import that can
     * be constructed. An empty list comes back when no project is loaded or its JAVARuntime folder
     * is missing.
     */
    public static List<MenuItem> getInstantiable(NodeScriptV2 script, DisassemblyInterface disassemblyInterface) {
        List<MenuItem> itens = new LinkedList<>();

        // The null check must come first, since the next line calls isEmpty on the same name.
        if (ProjectController.getLoadedProjectName() == null) return itens;
        if (ProjectController.getLoadedProjectName().isEmpty()) return itens;

        // Each import's path segments are resolved below this folder, the project location plus
        // JAVARuntime.
        String javaRoot = ProjectController.getLoadedProjectLocation(Main.pageToMainListener.getContext()) + "/JAVARuntime/";

        File root = new File(javaRoot);

        if (!root.exists()) {
            System.out.println("Failed to load java classes, javaRoot folder doesn't exist: " + javaRoot);
            return itens;
        }

        for (int i = 0; i < script.imports.size(); i++) {
            NS2Import importInfo = script.imports.get(i);
            // Segments of the import path, for example {"com", "game", "*"} for a wildcard import.
            String paths[] = importInfo.getPath();

            // Holds the folder or file reached by the segments walked so far. It stays null until
            // the first segment that is not a wildcard, so a leading * is ignored.
            File currentFile = null;
            List<MenuItem> content = new LinkedList<>();

            // Segments are walked left to right. A * works on the folder reached so far and does
            // not move currentFile, so later segments keep descending from it.
            for (int a = 0; a < paths.length; a++) {
                if (paths[a].equals("*")) {
                    //A merda quer todos os .class da pasta
                    if (currentFile == null) continue;

                    // A wildcard after a segment that resolved to a file, or to a path that does
                    // not exist, lists nothing.
                    if (!currentFile.isDirectory()) continue;

                    File[] filesList = currentFile.listFiles();
                    // listFiles gives null on an I/O error or when the path is not a folder, so
                    // the wildcard then adds nothing.
                    if (filesList == null) continue;

                    for (int b = 0; b < filesList.length; b++) {
                        final File file = filesList[b];

                        if (file == null) continue;

                        // Only direct children are listed; subfolders are not searched.
                        if (file.isDirectory()) continue;

                        if (!file.getAbsolutePath().endsWith(".class")) continue;

                        // Skips names containing $, which Java uses for nested and anonymous
                        // classes, so only top-level classes are offered.
                        if (file.getAbsolutePath().contains("$")) continue;

                        // The name without its extension serves as the menu label and is appended
                        // to the import's class reference to load the class.
                        String fileName = StringUtils.removeExtension(file.getName());

                        // Stays false unless the class loads and has a usable constructor, so a
                        // class that fails to load is left out.
                        boolean isValid = false;

                        try {
                            // Loads the class named by the import's class reference plus "." plus
                            // the file name, e.g. the reference followed by .Player. Class.forName
                            // also runs the class's static initialisers.
                            Class clazz = Class.forName(importInfo.toClassReference() + "." + fileName);

                            Constructor[] constructors = clazz.getConstructors();

                            if (constructors.length > 0) {
                                for (int c = 0; c < constructors.length; c++) {
                                    Constructor cs = constructors[c];

                                    // Constructors marked IgnoreAutoComplete do not count, so a
                                    // class whose public constructors are all marked is not
                                    // offered.
                                    if (cs.getAnnotation(IgnoreAutoComplete.class) != null) continue;

                                    if (!Modifier.isPublic(cs.getModifiers())) continue;

                                    // One qualifying constructor is enough; the rest are not
                                    // checked.
                                    isValid = true;
                                    break;
                                }
                            }
                        } catch (ClassNotFoundException e) {
                            // A missing class is only printed. isValid stays false and the file is
                            // skipped.
                            e.printStackTrace();
                        }


                        if (!isValid) continue;

                        final String endName = fileName;

                        // Each item captures its own name. Selecting it sends the callback an
                        // Option of type Entry wrapping a StaticClass result with that name.
                        content.add(new MenuItem(endName, new OnSelectedListener() {
                            @Override
                            public void onSelected() {
                                disassemblyInterface.onSelect(new Option(new Entry(new Result(endName, Result.Type.StaticClass)), Option.Type.Entry));
                            }
                        }));
                    }
                } else {
                    //Resolvendo path da classe
                    if (currentFile == null) {
                        // The first segment is resolved against the JAVARuntime folder, and each
                        // later one against the previous result.
                        currentFile = new File(root, paths[a]);
                    } else {
                        currentFile = new File(currentFile, paths[a]);
                    }

                    // Directories are intermediate folders. Only a segment that is not a directory
                    // stands for a class, and that includes a path that does not exist on disk.
                    if (currentFile.isDirectory()) continue;

                    String fileName = StringUtils.removeExtension(currentFile.getName());

                    boolean isValid = false;

                    try {
                        // Unlike the wildcard case, the class is loaded from the import's own
                        // class reference, while the label still comes from the last segment's
                        // file name.
                        Class clazz = Class.forName(importInfo.toClassReference());

                        Constructor[] constructors = clazz.getConstructors();

                        if (constructors.length > 0) {
                            for (int c = 0; c < constructors.length; c++) {
                                Constructor cs = constructors[c];

                                if (cs.getAnnotation(IgnoreAutoComplete.class) != null) continue;

                                if (!Modifier.isPublic(cs.getModifiers())) continue;

                                isValid = true;
                                break;
                            }
                        }
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }

                    if (!isValid) continue;

                    final String endName = fileName;

                    content.add(new MenuItem(endName, new OnSelectedListener() {
                        @Override
                        public void onSelected() {
                            disassemblyInterface.onSelect(new Option(new Entry(new Result(endName, Result.Type.StaticClass)), Option.Type.Entry));
                        }
                    }));
                }
            }

            // The submenu is added even when content is empty, and it is labelled with the
            // import's display path.
            itens.add(new MenuItem(importInfo.toDisplayPath(), content));
        }

        return itens;
    }

    /**
     * Uses the same walk and menu shape as getInstantiable, but lists every top-level class file
     * found without loading it. Classes with no public constructor, or that would fail to load,
     * still appear.
     */
    public static List<MenuItem> getAll(NodeScriptV2 script, DisassemblyInterface disassemblyInterface) {
        List<MenuItem> itens = new LinkedList<>();

        if (ProjectController.getLoadedProjectName() == null) return itens;
        if (ProjectController.getLoadedProjectName().isEmpty()) return itens;

        String javaRoot = ProjectController.getLoadedProjectLocation(Main.pageToMainListener.getContext()) + "/JAVARuntime/";

        File root = new File(javaRoot);

        if (!root.exists()) {
            System.out.println("Failed to load java classes, javaRoot folder doesn't exist: " + javaRoot);
            return itens;
        }

        for (int i = 0; i < script.imports.size(); i++) {
            NS2Import importInfo = script.imports.get(i);
            String pasths[] = importInfo.getPath();

            File currentFile = null;
            List<MenuItem> content = new LinkedList<>();

            for (int a = 0; a < pasths.length; a++) {
                if (pasths[a].equals("*")) {
                    //A merda quer todos os .class da pasta
                    if (currentFile == null) continue;

                    // As above, a wildcard adds nothing unless the segments so far reached an
                    // existing folder.
                    if (!currentFile.isDirectory()) continue;

                    File[] filesList = currentFile.listFiles();
                    if (filesList == null) continue;

                    for (int b = 0; b < filesList.length; b++) {
                        final File file = filesList[b];

                        if (file == null) continue;

                        if (file.isDirectory()) continue;

                        if (!file.getAbsolutePath().endsWith(".class")) continue;

                        if (file.getAbsolutePath().contains("$")) continue;

                        String fileName = StringUtils.removeExtension(file.getName());

                        final String endName = fileName;

                        content.add(new MenuItem(endName, new OnSelectedListener() {
                            @Override
                            public void onSelected() {
                                disassemblyInterface.onSelect(new Option(new Entry(new Result(endName, Result.Type.StaticClass)), Option.Type.Entry));
                            }
                        }));
                    }
                } else {
                    //Resolvendo path da classe
                    if (currentFile == null) {
                        currentFile = new File(root, pasths[a]);
                    } else {
                        currentFile = new File(currentFile, pasths[a]);
                    }

                    // A segment that is not a directory becomes an item named after its file name
                    // without the extension.
                    if (currentFile.isDirectory()) continue;

                    String fileName = StringUtils.removeExtension(currentFile.getName());

                    final String endName = fileName;

                    content.add(new MenuItem(endName, new OnSelectedListener() {
                        @Override
                        public void onSelected() {
                            disassemblyInterface.onSelect(new Option(new Entry(new Result(endName, Result.Type.StaticClass)), Option.Type.Entry));
                        }
                    }));
                }
            }

            // Each import gets its own submenu, empty or not.
            itens.add(new MenuItem(importInfo.toDisplayPath(), content));
        }

        return itens;
    }

    /**
     * Searches imports in order and returns the first class whose file name without extension
     * equals className exactly. Wildcard imports compare each listed class file, and explicit
     * imports compare the segment that is not a directory. Null comes back when no project is
     * loaded, the folder is missing or nothing matches.
     */
    public static Class searchJavaRuntimeClassForScript(NodeScriptV2 script, String className) {
        if (ProjectController.getLoadedProjectName() == null) return null;
        if (ProjectController.getLoadedProjectName().isEmpty()) return null;

        String javaRoot = ProjectController.getLoadedProjectLocation(Main.pageToMainListener.getContext()) + "/JAVARuntime/";

        File root = new File(javaRoot);

        // Unlike the menu builders, a missing folder is not printed here.
        if (!root.exists()) {
            return null;
        }

        for (int i = 0; i < script.imports.size(); i++) {
            NS2Import importInfo = script.imports.get(i);
            String pasths[] = importInfo.getPath();

            File currentFile = null;

            for (int a = 0; a < pasths.length; a++) {
                if (pasths[a].equals("*")) {
                    //A merda quer todos os .class da pasta
                    if (currentFile == null) continue;

                    if (!currentFile.isDirectory()) continue;

                    File[] filesList = currentFile.listFiles();
                    if (filesList == null) continue;

                    for (int b = 0; b < filesList.length; b++) {
                        final File file = filesList[b];

                        if (file == null) continue;

                        if (file.isDirectory()) continue;

                        if (!file.getAbsolutePath().endsWith(".class")) continue;

                        if (file.getAbsolutePath().contains("$")) continue;

                        String fileName = StringUtils.removeExtension(file.getName());

                        // The comparison is case-sensitive and uses the same file filtering as the
                        // menus.
                        if (fileName.equals(className)) {
                            try {
                                return Class.forName(importInfo.toClassReference() + "." + fileName);
                            } catch (ClassNotFoundException e) {
                                // A load failure is printed and the search goes on with the next
                                // file and import, so a later match can still be returned.
                                e.printStackTrace();
                            }
                        }
                    }
                } else {
                    //Resolvendo path da classe
                    if (currentFile == null) {
                        currentFile = new File(root, pasths[a]);
                    } else {
                        currentFile = new File(currentFile, pasths[a]);
                    }

                    if (currentFile.isDirectory()) continue;

                    String fileName = StringUtils.removeExtension(currentFile.getName());

                    if (fileName.equals(className)) {
                        try {
                            // An explicit import loads its own class reference when the name
                            // matches.
                            return Class.forName(importInfo.toClassReference());
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        // Reached when no import yields a match that loads.
        return null;
    }

}
