package com.valrerix.enginestable.Core.Components.JCompiler.JavaInjections;

import JAVARuntime.ScriptingExtension;

import com.valrerix.enginestable.Activities.Editor.Panels.Files.FilesPanelCustomIcon;
import com.valrerix.enginestable.Activities.Editor.Panels.Files.FilesPanelDirectoryMenu;
import com.valrerix.enginestable.Activities.Editor.Panels.Files.FilesPanelFileMenu;
import com.valrerix.enginestable.Activities.Editor.Panels.Objects.ObjectsPanelMenu;
import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.ScriptingCore;

import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Editor extensions written as scripts: each compiled user class extending one of the editor's
 * hook classes (objects menu, files menus, file icons) gets one instance here, which the panels
 * ask when they build their menus and icons. A ScriptingExtension's interface joins the Scripting
 * panel's editors.
 */
public class JavaInjections {

    private static final List<ObjectsPanelMenu> objectPanels = Collections.synchronizedList(new ArrayList<ObjectsPanelMenu>());
    private static final List<FilesPanelDirectoryMenu> filesDirectoryMenus = Collections.synchronizedList(new ArrayList<FilesPanelDirectoryMenu>());
    private static final List<FilesPanelFileMenu> filesFileMenus = Collections.synchronizedList(new ArrayList<FilesPanelFileMenu>());
    private static final List<FilesPanelCustomIcon> customIcons = Collections.synchronizedList(new ArrayList<FilesPanelCustomIcon>());

    /**
     * Makes an instance of the class when it extends a hook class; other classes are ignored.
     * Returns true when it was registered.
     */
    public static boolean register(Class cls) {
        if (cls == null || Modifier.isAbstract(cls.getModifiers()) || !Modifier.isPublic(cls.getModifiers())) return false;
        try {
            if (ObjectsPanelMenu.class.isAssignableFrom(cls)) {
                objectPanels.add((ObjectsPanelMenu) cls.newInstance());
            } else if (FilesPanelDirectoryMenu.class.isAssignableFrom(cls)) {
                filesDirectoryMenus.add((FilesPanelDirectoryMenu) cls.newInstance());
            } else if (FilesPanelFileMenu.class.isAssignableFrom(cls)) {
                filesFileMenus.add((FilesPanelFileMenu) cls.newInstance());
            } else if (FilesPanelCustomIcon.class.isAssignableFrom(cls)) {
                customIcons.add((FilesPanelCustomIcon) cls.newInstance());
            } else if (ScriptingExtension.class.isAssignableFrom(cls)) {
                ScriptingExtension extension = (ScriptingExtension) cls.newInstance();
                extension.init();
                if (extension.getScriptingInterface() == null) return false;
                ScriptingCore.addJavaInterface(extension.getScriptingInterface());
            } else {
                return false;
            }
            return true;
        } catch (InstantiationException | IllegalAccessException | RuntimeException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Drops every extension (before the classes are loaded again).
     */
    public static void clear() {
        objectPanels.clear();
        filesDirectoryMenus.clear();
        filesFileMenus.clear();
        customIcons.clear();
        ScriptingCore.clearJavaInterfaces();
    }

    public static int objectPanelCount() {
        return objectPanels.size();
    }

    public static ObjectsPanelMenu objectPanelAt(int i) {
        return objectPanels.get(i);
    }

    public static int filesDirectoryMenuCount() {
        return filesDirectoryMenus.size();
    }

    public static FilesPanelDirectoryMenu filesDirectoryMenuAt(int i) {
        return filesDirectoryMenus.get(i);
    }

    public static int filesDirectoryFileCount() {
        return filesFileMenus.size();
    }

    public static FilesPanelFileMenu filesDirectoryFileAt(int i) {
        return filesFileMenus.get(i);
    }

    public static int customIconsCount() {
        return customIcons.size();
    }

    public static FilesPanelCustomIcon customIconAt(int i) {
        return customIcons.get(i);
    }
}
