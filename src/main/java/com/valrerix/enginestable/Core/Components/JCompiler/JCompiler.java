/*
 * Turns the current project's scripts into loaded classes and keeps the shared lists that other
 * code queries. A call to recompileAll counts up the compiling counter and queues one task on the
 * single worker. That task runs searchProjectFiles to refresh the scripts list, then compileAll,
 * which gathers a Java source per script, runs javac into a per-project work folder, files each
 * diagnostic under its script, dexes the output and loads it with a fresh class loader. Loading
 * replaces the userClasses list and the JavaInjections registrations; finish then sets each
 * script's compiled and compileErrors flags, calls its listener and, on success, has the engine
 * thread refresh components. The official API classes are listed separately, once, on the first
 * query.
 */
package com.valrerix.enginestable.Core.Components.JCompiler;

import JAVARuntime.CameraFilter;

import android.app.Activity;
import android.content.Context;

import com.valrerix.enginestable.Activities.Main.Core.Main;
import com.valrerix.enginestable.Core.Components.Console.Console;
import com.valrerix.enginestable.Core.Components.JCompiler.Classes.OfficialClass;
import com.valrerix.enginestable.Core.Components.JCompiler.Interfaces.AttachmentListener;
import com.valrerix.enginestable.Core.Components.JCompiler.Interfaces.CameraFilterSearchListener;
import com.valrerix.enginestable.Core.Components.JCompiler.JavaInjections.JavaInjections;
import com.valrerix.enginestable.Core.Components.JCompiler.Utils.Error;
import com.valrerix.enginestable.Core.Components.JCompiler.Utils.Warning;
import com.valrerix.enginestable.Core.Components.ProjectController.ProjectController;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.JavaComponent.JavaComponent;
import com.valrerix.enginestable.Engines.Engine.Engine;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.valrerix.enginestable.Engines.Engine.World.WorldUtils;
import com.valrerix.enginestable.Engines.Native.OHString.OHString;
import com.valrerix.enginestable.Engines.Utils.StringFunctions.StringUtils;
import com.valrerix.enginestable.Utils.FormatDictionaries;

import org.ValreRix.NodeScriptV2.NodeScriptV2;
import org.ValreRix.ThermalFlow.Language.Java.JavaRuntimeProvider;
import org.ValreRix.ThermalFlow.ThermalFlowScript;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Modifier;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import javax.tools.Diagnostic;
import javax.tools.DiagnosticCollector;
import javax.tools.JavaCompiler;
import javax.tools.JavaFileObject;
import javax.tools.StandardJavaFileManager;
import javax.tools.ToolProvider;

/**
 * The project's script compiler (Core.jCompiler). It finds the project's scripts (.java, NodeScript
 * .ns2 and ThermalFlow .thf; the visual ones are turned into Java first), compiles them together
 * into each script's ".meta" folder, dexes them with dx (AndroidDexer) and loads the classes: from
 * the dex on an Android runtime, from the class files on a plain JVM. Linked JavaComponents are
 * then told to take the new classes. Compiles run one at a time on a worker thread.
 */
public class JCompiler {

    /**
     * Package of the scripting API; also the project folder added to the compile classpath and
     * skipped when searching for scripts.
     */
    public static final String OFFICIAL_PACKAGE = "JAVARuntime";
    private static final String WORK_FOLDER = "JCompiler";

    /**
     * Synchronized wrappers guard single calls only; loops over these lists hold the list's own
     * lock, as synchronizedList requires for iteration.
     */
    private static final List<JavaMetaInfo> scripts = Collections.synchronizedList(new ArrayList<JavaMetaInfo>());
    private static final List<LoadedClass> userClasses = Collections.synchronizedList(new ArrayList<LoadedClass>());
    private static final List<OfficialClass> officialClasses = Collections.synchronizedList(new ArrayList<OfficialClass>());
    /**
     * Guarded by the officialClasses lock and set before the scan starts, so a scan that fails is
     * not tried again.
     */
    private static boolean officialClassesListed = false;
    /**
     * Counts compiles queued or running: raised when a compile is queued and lowered when its task
     * ends, so isCompiling is true from the request until the worker finishes.
     */
    private static final AtomicInteger compiling = new AtomicInteger();
    /**
     * One daemon thread runs the queued compiles in order, so two compiles never overlap and
     * pending ones don't keep the process alive.
     */
    private static final ExecutorService worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "JCompiler");
            t.setDaemon(true);
            t.setPriority(Thread.MIN_PRIORITY);
            return t;
        }
    });
    /**
     * Loader of the latest loaded compile; replaced on each load and cleared when a project
     * starts.
     */
    private static ClassLoader userLoader;
    /**
     * Application context saved when a project starts; where it is null, Main's context is used
     * instead.
     */
    private static Context context;

    /**
     * Set once the project's Java libraries were downloaded (new project flow).
     */
    public boolean librariesInstalled = false;

    //<editor-fold desc="Static queries">
    public static boolean isCompiling() {
        return compiling.get() > 0;
    }

    /**
     * Puts a class name in one form: no "class "/"interface " prefix, '$' of nested classes as
     * '.', no surrounding spaces. "class JAVARuntime.Map2$Entry" gives "JAVARuntime.Map2.Entry".
     */
    public static String correctName(String name) {
        // null becomes an empty string, so callers can compare the result without a null check.
        if (name == null) return "";
        String n = name.trim();
        if (n.startsWith("class ")) n = n.substring(6).trim();
        else if (n.startsWith("interface ")) n = n.substring(10).trim();
        return n.replace('$', '.');
    }

    public static int officialClassesCount() {
        // Each official-class query triggers the listing on its first call; later calls return at
        // once.
        listOfficialClasses();
        return officialClasses.size();
    }

    public static OfficialClass officialClassAt(int i) {
        listOfficialClasses();
        synchronized (officialClasses) {
            // An index out of range gives null instead of throwing.
            return i >= 0 && i < officialClasses.size() ? officialClasses.get(i) : null;
        }
    }

    public static int userClassesCount() {
        return userClasses.size();
    }

    public static LoadedClass userClassAt(int i) {
        synchronized (userClasses) {
            return i >= 0 && i < userClasses.size() ? userClasses.get(i) : null;
        }
    }

    /**
     * The loaded user class of that simple or full name, or null.
     */
    public static Class findLoadedClass(String className) {
        if (className == null) return null;
        // Both the wanted name and each class's binary name go through correctName, so "Foo$Bar"
        // and "Foo.Bar" match alike. The stored simple name is compared as well, so a plain simple
        // name finds a class in any package.
        String wanted = correctName(className);
        synchronized (userClasses) {
            for (LoadedClass lc : userClasses) {
                if (lc.classAddress == null) continue;
                if (wanted.equals(lc.className) || wanted.equals(correctName(lc.classAddress.getName()))) {
                    return lc.classAddress;
                }
            }
        }
        return null;
    }
    //</editor-fold>

    //<editor-fold desc="Project">
    public void onStartProject(Activity activity) {
        // Only the application context is kept, so the static field does not hold on to the
        // Activity.
        if (activity != null) context = activity.getApplicationContext();
        // Every trace of the previous project is cleared before the recompile, so its classes
        // can't be found while the new project builds.
        synchronized (userClasses) {
            userClasses.clear();
        }
        scripts.clear();
        JavaInjections.clear();
        userLoader = null;
        // The compile is only queued, so this returns before any class is loaded.
        recompileAll();
    }

    /**
     * Lists the loaded project's scripts: a JavaMetaInfo for each new one, and deleted = true for
     * those whose file is gone.
     */
    public void searchProjectFiles() {
        // Without a loaded project the root is null and nothing is found, but existing entries
        // still get their deleted flag from their files.
        String root = projectRoot();
        List<File> found = new LinkedList<>();
        if (root != null) collectScripts(new File(root), found);

        synchronized (scripts) {
            for (JavaMetaInfo meta : scripts) {
                // Entries are never removed: a script whose file is gone keeps its entry, and it
                // becomes deleted = false again if the file returns.
                meta.deleted = !new File(meta.filePath).exists();
            }
            for (File f : found) {
                String path = f.getAbsolutePath();
                // Paths already listed are skipped, so repeated scans add each file once.
                if (findByPath(path) == null) {
                    String className = StringUtils.getFileName(path, true);
                    // The meta folder sits next to the script: /p/Player.java gives
                    // /p/Player.meta/.
                    scripts.add(new JavaMetaInfo(path, StringUtils.removeExtension(path) + ".meta/", className));
                }
            }
        }
    }

    private static void collectScripts(File folder, List<File> out) {
        // listFiles gives null for a folder it can't read; such a folder is passed over.
        File[] files = folder.listFiles();
        if (files == null) return;
        for (File f : files) {
            String name = f.getName();
            if (f.isDirectory()) {
                // Compiled output (".meta") and the runtime library folder hold no scripts.
                if (!name.endsWith(".meta") && !name.equals(OFFICIAL_PACKAGE)) collectScripts(f, out);
            } else if (isScript(name)) {
                out.add(f);
            }
        }
    }

    private static boolean isScript(String name) {
        // The name is lowercased first, so an upper-case extension such as Player.JAVA still
        // counts as a script.
        String ext = StringUtils.getExtensionName(name.toLowerCase(Locale.ROOT));
        return ext.equals(FormatDictionaries.JAVA) || ext.equals(FormatDictionaries.NODESCRIPT_V2) || ext.equals(FormatDictionaries.THERMALFLOW);
    }

    /**
     * Not synchronized itself; the caller in searchProjectFiles holds the scripts lock.
     */
    private static JavaMetaInfo findByPath(String path) {
        for (JavaMetaInfo meta : scripts) {
            if (meta.filePath.equals(path)) return meta;
        }
        return null;
    }

    /**
     * The script of that class name (simple name, or its file name without extension).
     */
    public JavaMetaInfo findClass(String className) {
        if (className == null) return null;
        // On an empty list the project is scanned on the calling thread first, so lookups work
        // before the first compile.
        if (scripts.isEmpty()) searchProjectFiles();
        String wanted = correctName(className);
        synchronized (scripts) {
            for (JavaMetaInfo meta : scripts) {
                // A qualified name matches by its last segment, so "game.Player" finds the script
                // Player. Deleted scripts never match.
                if (!meta.deleted && (meta.className.equals(wanted) || wanted.endsWith("." + meta.className))) {
                    return meta;
                }
            }
        }
        return null;
    }

    private static String projectRoot() {
        if (!ProjectController.isProjectLoaded()) return null;
        Context c = context != null ? context : Main.getContext();
        return c != null ? ProjectController.getLoadedProjectLocation(c) : null;
    }
    //</editor-fold>

    //<editor-fold desc="Compile">
    /**
     * Compiles the script again; the project's scripts are built together, as they may use each
     * other.
     */
    public void recompile(JavaMetaInfo javaMetaInfo) {
        recompileAll();
    }

    public void recompileAll() {
        // Counted before queueing, so isCompiling is already true when this returns.
        compiling.incrementAndGet();
        worker.execute(new Runnable() {
            @Override
            public void run() {
                // LinkageError is caught as well as Exception, so class loading failures in the
                // task are logged too.
                try {
                    searchProjectFiles();
                    compileAll();
                } catch (Exception | LinkageError e) {
                    Console.log(e);
                } finally {
                    // The finally keeps the counter balanced even when the compile throws.
                    compiling.decrementAndGet();
                }
            }
        });
    }

    /**
     * Compiles every script of the project now, on the calling thread. Returns true when they
     * compiled and their classes were loaded.
     */
    public boolean compileAll() {
        List<JavaMetaInfo> list;
        synchronized (scripts) {
            list = new ArrayList<>();
            // Deleted scripts and those from jars are left out. The list is copied, so the long
            // compile runs without holding the lock.
            for (JavaMetaInfo meta : scripts) if (!meta.deleted && !meta.fromJar) list.add(meta);
        }
        // With no scripts left, the old injections and loaded classes are dropped and this counts
        // as success.
        if (list.isEmpty()) {
            JavaInjections.clear();
            synchronized (userClasses) {
                userClasses.clear();
            }
            return true;
        }

        File work = workFolder();
        File classesDir = new File(work, "classes");
        // The classes folder is emptied first, so class files of removed or renamed scripts are
        // not dexed and loaded again.
        deleteTree(classesDir);
        classesDir.mkdirs();

        List<File> sources = new ArrayList<>();
        for (JavaMetaInfo meta : list) {
            // Each attempt is counted per script; finish resets the count to zero on success.
            meta.lastTryQuantity++;
            meta.compilerOutputs.clear();
            try {
                sources.add(sourceOf(meta));
            } catch (Exception e) {
                meta.compilerOutputs.add(new Error("Can't make the Java source: " + e, 0));
            }
        }

        // Every conversion failed, so there is nothing to compile.
        if (sources.isEmpty()) {
            finish(list, false);
            return false;
        }

        JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
        // ToolProvider gives null where no javac is present, and each script is told so.
        if (javac == null) {
            for (JavaMetaInfo meta : list) meta.compilerOutputs.add(new Error("No Java compiler on this runtime", 0));
            finish(list, false);
            return false;
        }

        DiagnosticCollector<JavaFileObject> diagnostics = new DiagnosticCollector<>();
        boolean ok;
        // try-with-resources closes the file manager once the task has run.
        try (StandardJavaFileManager fm = javac.getStandardFileManager(diagnostics, null, StandardCharsets.UTF_8)) {
            List<String> options = new ArrayList<>();
            options.add("-d");
            options.add(classesDir.getAbsolutePath());
            options.add("-classpath");
            options.add(compileClassPath());
            // dx reads class files of Java 7 at the newest.
            options.add("-source");
            options.add("7");
            options.add("-target");
            options.add("7");
            // -Xlint:-options hides javac's warning about the old -source and -target; -proc:none
            // turns off annotation processing.
            options.add("-Xlint:-options");
            options.add("-proc:none");
            options.add("-encoding");
            options.add("UTF-8");
            // call returns false when any error was reported; the diagnostics are collected either
            // way.
            ok = javac.getTask(null, fm, diagnostics, options, null, fm.getJavaFileObjectsFromFiles(sources)).call();
        } catch (IOException | RuntimeException e) {
            Console.log(e);
            ok = false;
        }

        for (Diagnostic<? extends JavaFileObject> d : diagnostics.getDiagnostics()) {
            // Diagnostics are matched to scripts by source file name; those without a source, or
            // for another file, are dropped.
            JavaMetaInfo meta = metaOfDiagnostic(list, d);
            if (meta == null) continue;
            String text = d.getMessage(Locale.ENGLISH);
            int line = (int) Math.max(0, d.getLineNumber());
            // Only errors go to the console; notes and other kinds are not kept.
            if (d.getKind() == Diagnostic.Kind.ERROR) {
                meta.compilerOutputs.add(new Error(text, line));
                Console.logError(meta.className + " line " + line + ": " + text);
            } else if (d.getKind() == Diagnostic.Kind.WARNING || d.getKind() == Diagnostic.Kind.MANDATORY_WARNING) {
                meta.compilerOutputs.add(new Warning(text, line));
            }
        }

        // A failed compile never reaches load, so the previously loaded classes and loader stay in
        // place.
        if (!ok) {
            finish(list, false);
            return false;
        }

        File dex = new File(work, "classes.dex");
        // Dex failures are only logged here; load then decides by itself whether it needs the dex.
        dex(classesDir, dex);
        boolean loaded = load(list, classesDir, dex);
        finish(list, loaded);
        return loaded;
    }

    private static JavaMetaInfo metaOfDiagnostic(List<JavaMetaInfo> list, Diagnostic<? extends JavaFileObject> d) {
        if (d.getSource() == null) return null;
        // Generated sources are written as className + JAVA, so converted scripts match by the
        // same name as plain .java ones.
        String name = new File(d.getSource().toUri()).getName();
        for (JavaMetaInfo meta : list) {
            if (name.equals(meta.className + FormatDictionaries.JAVA)) return meta;
        }
        return null;
    }

    /**
     * The .java file to compile: the script itself, or the Java that a NodeScript or ThermalFlow
     * script turns into, written to its .meta folder.
     */
    private static File sourceOf(JavaMetaInfo meta) throws IOException {
        File file = new File(meta.filePath);
        String ext = StringUtils.getExtensionName(file.getName().toLowerCase(Locale.ROOT));
        if (ext.equals(FormatDictionaries.JAVA)) return file;

        // NodeScript and ThermalFlow files are read as UTF-8 text and deserialized with the saved
        // context.
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        String java;
        if (ext.equals(FormatDictionaries.NODESCRIPT_V2)) {
            // The generated class is named after the script, the same name as the file written
            // below, which metaOfDiagnostic and findClassFiles rely on.
            java = NodeScriptV2.deserialize(text, context).toJava(meta.className);
        } else {
            // Any extension other than Java or NodeScript is taken as ThermalFlow; isScript admits
            // only these three kinds.
            ThermalFlowScript script = ThermalFlowScript.deserialize(text, context);
            java = new JavaRuntimeProvider().getParser().parseScript(script, context, new OHString(meta.className)).toString();
        }
        File metaFolder = new File(meta.meta);
        metaFolder.mkdirs();
        File out = new File(metaFolder, meta.className + FormatDictionaries.JAVA);
        // The generated file is overwritten on each compile.
        Files.write(out.toPath(), java.getBytes(StandardCharsets.UTF_8));
        return out;
    }

    /**
     * The running program's classes (the scripting API) and the project's runtime library folder.
     */
    private static String compileClassPath() {
        StringBuilder cp = new StringBuilder();
        // java.class.path covers a plain JVM; the code source location adds this program's own jar
        // or folder.
        String own = System.getProperty("java.class.path");
        if (own != null) cp.append(own);
        URL location = JCompiler.class.getProtectionDomain() != null && JCompiler.class.getProtectionDomain().getCodeSource() != null
                ? JCompiler.class.getProtectionDomain().getCodeSource().getLocation() : null;
        // Only file: locations can go on a classpath; they are URL-decoded, so escaped characters
        // such as %20 become a real path.
        if (location != null && "file".equals(location.getProtocol())) {
            cp.append(File.pathSeparator).append(urlToPath(location));
        }
        String root = projectRoot();
        // Example: a project root of /p appends the path separator and /p/JAVARuntime.
        if (root != null) cp.append(File.pathSeparator).append(root).append("/").append(OFFICIAL_PACKAGE);
        return cp.toString();
    }

    private static void dex(File classesDir, File dex) {
        // The old dex is removed first, so a dex that exists afterwards proves that this dx run
        // wrote it.
        dex.delete();
        markClassFilesForDx(classesDir);
        try {
            // dx runs in this process through its main entry, given the output file and the folder
            // of class files.
            AndroidDexer.main(new String[]{"--output=" + dex.getAbsolutePath(), classesDir.getAbsolutePath()});
        } catch (IOException | RuntimeException e) {
            Console.log(e);
        }
        if (!dex.exists()) {
            Console.logError("JCompiler: the scripts were not dexed");
        }
    }

    /**
     * dx reads class files up to version 50 (Java 6) and this runtime's javac writes 51 (Java 7)
     * at the lowest. Java 7 source compiles to the same instructions as Java 6 (javac emits no
     * invokedynamic for it), so the files are marked 50.
     */
    private static void markClassFilesForDx(File folder) {
        File[] files = folder.listFiles();
        if (files == null) return;
        for (File f : files) {
            if (f.isDirectory()) {
                markClassFilesForDx(f);
            } else if (f.getName().endsWith(".class")) {
                try (java.io.RandomAccessFile raf = new java.io.RandomAccessFile(f, "rw")) {
                    raf.seek(6);
                    // A class file starts with a 4-byte magic and a 2-byte minor version, so the
                    // major version sits at offset 6. Only 51 is rewritten; other versions are
                    // left as they are.
                    if (raf.readUnsignedShort() == 51) {
                        raf.seek(6);
                        raf.writeShort(50);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Loads every compiled class with one new loader (the old classes stay with the old one) and
     * hands the scripts' classes to the program.
     */
    private static boolean load(List<JavaMetaInfo> list, File classesDir, File dex) {
        // The new loader's parent is this program's loader, so scripts see the scripting API and
        // the engine classes.
        ClassLoader parent = JCompiler.class.getClassLoader();
        ClassLoader loader;
        try {
            // On Dalvik or ART only the dex can be loaded, so it is required there; a JVM loads
            // the class folder directly.
            if (isAndroidRuntime()) {
                if (!dex.exists()) return false;
                // DexClassLoader needs a writable folder for the optimized dex; it is kept next to
                // classes.dex.
                File opt = new File(dex.getParentFile(), "opt");
                opt.mkdirs();
                loader = new dalvik.system.DexClassLoader(dex.getAbsolutePath(), opt.getAbsolutePath(), null, parent);
            } else {
                loader = new URLClassLoader(new URL[]{classesDir.toURI().toURL()}, parent);
            }
        } catch (IOException e) {
            Console.log(e);
            return false;
        }

        List<LoadedClass> loaded = new ArrayList<>();
        // Injections are cleared before the new classes register, so only classes of this compile
        // stay registered.
        JavaInjections.clear();
        for (JavaMetaInfo meta : list) {
            meta.classes.clear();
            List<File> classFiles = new ArrayList<>();
            // Class files are found by simple name anywhere under the output folder, so a script
            // in a package still matches, along with its nested and anonymous classes named with
            // '$'.
            findClassFiles(classesDir, meta.className, classFiles);
            for (File classFile : classFiles) {
                // The binary name comes from the relative path: game/Player$1.class gives
                // game.Player$1.
                String rel = classesDir.toURI().relativize(classFile.toURI()).getPath();
                String binaryName = rel.substring(0, rel.length() - ".class".length()).replace('/', '.');
                meta.classes.add(new CompiledClass(copyToMeta(meta, classFile), dex.getAbsolutePath()));
                try {
                    Class cls = loader.loadClass(binaryName);
                    // Only the top-level class becomes a LoadedClass; nested classes are loaded
                    // and registered but not listed.
                    if (binaryName.indexOf('$') < 0) {
                        loaded.add(new LoadedClass(meta, meta.className, cls));
                    }
                    JavaInjections.register(cls);
                } catch (ClassNotFoundException | LinkageError e) {
                    // A class that fails to load adds a blocking error, so finish marks that
                    // script failed even though load returns true.
                    meta.compilerOutputs.add(new Error("Can't load " + binaryName + ": " + e, 0));
                }
            }
        }

        userLoader = loader;
        // The list is replaced in one locked step, so readers see either the old set or the new
        // one.
        synchronized (userClasses) {
            userClasses.clear();
            userClasses.addAll(loaded);
        }
        // Returns true once a loader exists, even if some classes failed; the errors of each
        // script decide its own result.
        return true;
    }

    private static String copyToMeta(JavaMetaInfo meta, File classFile) {
        File metaFolder = new File(meta.meta);
        metaFolder.mkdirs();
        File out = new File(metaFolder, classFile.getName());
        try {
            // The class file is copied into the script's .meta folder; if copying fails, its path
            // in the work folder is recorded instead.
            Files.copy(classFile.toPath(), out.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            return out.getAbsolutePath();
        } catch (IOException e) {
            return classFile.getAbsolutePath();
        }
    }

    private static void findClassFiles(File folder, String simpleName, List<File> out) {
        File[] files = folder.listFiles();
        if (files == null) return;
        for (File f : files) {
            if (f.isDirectory()) {
                findClassFiles(f, simpleName, out);
            } else if (f.getName().equals(simpleName + ".class") || f.getName().startsWith(simpleName + "$")) {
                out.add(f);
            }
        }
    }

    private static void finish(final List<JavaMetaInfo> list, final boolean loaded) {
        for (JavaMetaInfo meta : list) {
            boolean errors = false;
            for (CompilerOutput o : meta.compilerOutputs) {
                if (o.isBlockCompile()) {
                    errors = true;
                    break;
                }
            }
            // A failed load marks every script as having errors. A script counts as compiled only
            // when loading worked and it has no blocking output: one with only warnings and loaded
            // = true gets compiled = true and compileErrors = false.
            meta.compileErrors = errors || !loaded;
            meta.compiled = loaded && !errors;
            if (meta.compiled) meta.lastTryQuantity = 0;
            // Listeners are called on the compiling thread, before the engine thread takes the new
            // classes.
            if (meta.javaMetaListener != null) {
                if (meta.compiled) meta.javaMetaListener.onCompileFinish();
                else meta.javaMetaListener.onCompileErrors();
            }
        }
        // Scripts run on the engine thread: their components take the new classes there.
        if (loaded) {
            Engine.runOnEngine(new JAVARuntime.Runnable() {
                @Override
                public void run() {
                    // Only scripts that compiled update their components; the runtimes are
                    // reloaded once, after all of them.
                    for (JavaMetaInfo meta : list) {
                        if (meta.compiled) meta.callJavaComponents();
                    }
                    WorldUtils.reloadJavaRuntimes();
                }
            });
        }
    }

    private static boolean isAndroidRuntime() {
        String vm = System.getProperty("java.vm.name");
        // Android's VM reports "Dalvik" as java.vm.name, ART included.
        return vm != null && vm.toLowerCase(Locale.ROOT).contains("dalvik");
    }

    private static File workFolder() {
        Context c = context != null ? context : Main.getContext();
        // Without a context the system temp folder is used. Each project gets its own subfolder,
        // so projects don't share class files.
        File base = c != null ? c.getCacheDir() : new File(System.getProperty("java.io.tmpdir"));
        File work = new File(base, WORK_FOLDER + "/" + ProjectController.getLoadedProjectName());
        work.mkdirs();
        return work;
    }

    private static void deleteTree(File f) {
        File[] files = f.listFiles();
        // Children are deleted before their folder, because a folder must be empty before it can
        // be deleted.
        if (files != null) for (File c : files) deleteTree(c);
        f.delete();
    }
    //</editor-fold>

    //<editor-fold desc="Attach">
    /**
     * Adds a new JavaComponent running the script class to the object, or tells the listener why
     * it can't.
     */
    public void tryAttachClassHasNewComponent(GameObject gameObject, String className, AttachmentListener listener) {
        // The checks run in order: loaded, a Component subclass, not abstract. The new
        // JavaComponent gets the class name, not the Class.
        Class cls = findLoadedClass(className);
        if (cls == null) {
            // A missing class is told apart by the script's compileErrors flag; an unknown script
            // counts as not compiled yet.
            JavaMetaInfo meta = findClass(className);
            listener.onError(meta != null && meta.compileErrors
                    ? "The class " + className + " has compile errors"
                    : "The class " + className + " was not compiled yet");
            return;
        }
        if (!JAVARuntime.Component.class.isAssignableFrom(cls)) {
            listener.onError("The class " + className + " doesn't extend Component");
            return;
        }
        if (Modifier.isAbstract(cls.getModifiers())) {
            listener.onError("The class " + className + " is abstract");
            return;
        }
        gameObject.addComponent(new JavaComponent(className));
    }

    public void trySearchClassHasCameraFilter(String className, CameraFilterSearchListener listener) {
        Class cls = findLoadedClass(className);
        if (cls == null) {
            listener.onError("The class " + className + " was not found or not compiled");
            return;
        }
        if (!CameraFilter.class.isAssignableFrom(cls)) {
            listener.onError("The class " + className + " doesn't extend CameraFilter");
            return;
        }
        try {
            // newInstance needs an accessible no-argument constructor; its failures, and whatever
            // the constructor throws, come back through onError.
            listener.resultComponent((CameraFilter) cls.newInstance(), cls);
        } catch (Exception | LinkageError e) {
            listener.onError("Can't create " + className + ": " + e);
        }
    }
    //</editor-fold>

    //<editor-fold desc="Official classes">
    /**
     * Lists the top-level classes of the scripting package (JAVARuntime) from where this program's
     * classes are, a folder or a jar.
     */
    private static void listOfficialClasses() {
        synchronized (officialClasses) {
            // The flag is read and set under the lock, so the scan runs once even with concurrent
            // callers.
            if (officialClassesListed) return;
            officialClassesListed = true;
            List<String> names = new ArrayList<>();
            ClassLoader cl = JCompiler.class.getClassLoader();
            try {
                // getResources gives every classpath location that holds the package, whether a
                // folder or a jar.
                Enumeration<URL> urls = cl.getResources(OFFICIAL_PACKAGE);
                while (urls.hasMoreElements()) {
                    URL url = urls.nextElement();
                    if ("file".equals(url.getProtocol())) {
                        // A file: URL means the package is a folder; its files are filtered by
                        // addClassName.
                        File[] files = new File(urlToPath(url)).listFiles();
                        if (files != null) for (File f : files) addClassName(f.getName(), names);
                    } else if ("jar".equals(url.getProtocol())) {
                        try (JarFile jar = ((JarURLConnection) url.openConnection()).getJarFile()) {
                            Enumeration<JarEntry> entries = jar.entries();
                            while (entries.hasMoreElements()) {
                                String n = entries.nextElement().getName();
                                // Only entries directly in the package are taken, because the
                                // second '/' test drops subpackages: JAVARuntime/Vector3.class
                                // passes, JAVARuntime/sub/A.class doesn't.
                                if (n.startsWith(OFFICIAL_PACKAGE + "/") && n.indexOf('/', OFFICIAL_PACKAGE.length() + 1) < 0) {
                                    addClassName(n.substring(OFFICIAL_PACKAGE.length() + 1), names);
                                }
                            }
                        }
                    }
                }
            } catch (IOException | ClassCastException e) {
                e.printStackTrace();
            }
            // Sorted by name, so officialClassAt indexes follow alphabetical order.
            Collections.sort(names);
            for (String n : names) {
                try {
                    // forName with initialize = false loads each class without running its static
                    // initializers.
                    officialClasses.add(new OfficialClass(Class.forName(OFFICIAL_PACKAGE + "." + n, false, cl)));
                } catch (ClassNotFoundException | LinkageError ignored) {
                    // A class that can't be loaded here is not offered to scripts.
                }
            }
        }
    }

    private static void addClassName(String fileName, List<String> names) {
        // Nested classes (with '$') are left out, and a name found in several locations is added
        // once.
        if (fileName.endsWith(".class") && fileName.indexOf('$') < 0) {
            String n = fileName.substring(0, fileName.length() - ".class".length());
            if (!names.contains(n)) names.add(n);
        }
    }

    private static String urlToPath(URL url) {
        try {
            // URL paths escape characters such as spaces; decoding them gives a usable file path.
            return URLDecoder.decode(url.getPath(), "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            return url.getPath();
        }
    }
    //</editor-fold>
}
