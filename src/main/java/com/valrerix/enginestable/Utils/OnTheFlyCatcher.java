/*
 * Collects stack traces, tags them and uploads them one at a time to a server script, along with
 * the user ID and app version. Traces enter a shared synchronized queue in two ways:
 * sendStackTrace records the current call stack, and the catchAndUpload overloads render a thrown
 * throwable on a background thread. Rendering prints the trace into a capturing Writer and stops
 * at the first chunk naming an engine boundary frame. Whoever queues a trace starts upload only if
 * the uploading flag, checked under the class lock, is clear. Upload then chains itself through
 * the request callbacks until the queue is empty.
 */
package com.valrerix.enginestable.Utils;

import android.content.Context;

import com.valrerix.enginestable.Core.Core;
import com.valrerix.enginestable.Utils.Post.PostAsync;
import com.valrerix.enginestable.Utils.Post.objects.PostInterface;
import com.valrerix.enginestable.Utils.Post.objects.PostParameters;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class OnTheFlyCatcher {

    /**
     * Pending traces in arrival order; an entry stays at the head while its request is in flight
     * and is removed only when that request reports back.
     */
    public static List<StackTrace> stackTraces = Collections.synchronizedList(new LinkedList<StackTrace>());
    /**
     * True while an upload chain is running; every shown path reads and writes it under the class
     * lock, so a second chain isn't started while one is active.
     */
    public static boolean uploading = false;

    /**
     * Records the caller's current stack under the given tag and queues it; a null context returns
     * before anything is captured or queued.
     */
    public static void sendStackTrace(String tag, Context context){
        if(context == null) return;
        StackTraceElement stackTraceElement[] = new Throwable().getStackTrace();
        StringBuilder stringr = new StringBuilder();

        if(stackTraceElement != null) {
            for (StackTraceElement stackTraceElement1 : stackTraceElement) {
                String element = stackTraceElement1.toString();
                // The Throwable is created in this method, so its top frame is this method; that
                // frame is dropped and every other frame becomes one line ending in a newline.
                if(!element.contains("OnTheFlyCatcher.sendStackTrace")) stringr.append(element).append("\n");
            }
        } else {
            // Without a frames array, a trace is obtained by catching the RuntimeException that
            // Throws.dumpStackTrace always throws and rendering it with catchException, which
            // stops at the dumpStackTrace frame itself.
            try {
                Throws.dumpStackTrace();
            } catch (Exception e){
                stringr.append(catchException(e));
            } catch (Error e){
                stringr.append(catchError(e));
            }
        }

        final StackTrace stackTrace = new StackTrace(tag, stringr.toString());
        stackTraces.add(stackTrace);

        // Taking the class lock, the same lock upload holds, makes the flag check and start
        // atomic: if two threads queue at once, only one starts a chain, and that chain picks up
        // the other's entry.
        synchronized (OnTheFlyCatcher.class) { if(!uploading) upload(context); }
    }

    // Uploads queued traces one at a time until the queue is empty
    public static synchronized void upload(Context context){
        // With an empty queue the chain ends and the flag is cleared; otherwise one request is
        // sent and its callback calls upload again for the next entry. Example: queue [A, B] sends
        // A, A's callback removes A and sends B, B's callback removes B, and the next call finds
        // the queue empty.
        if(stackTraces.size() > 0){
            uploading = true;
            // The head is read but not removed, so it stays queued while the request runs.
            final StackTrace stackTrace = stackTraces.get(0);

            PostAsync postAsync = new PostAsync(new PostInterface() {
                @Override
                public void processFinish(String output) {
                    System.out.println(output);
                    // StackTrace doesn't override equals, so this removes this exact entry by
                    // identity even if another entry has the same tag and text.
                    stackTraces.remove(stackTrace);
                    upload(context);
                }

                @Override
                public void processError(String code) {
                    System.out.println("Error: "+code);
                    // An error drops the entry just as success does, so a failed trace is not
                    // retried.
                    stackTraces.remove(stackTrace);
                    upload(context);
                }
            });

            String userID;
            try {
                // Empty when no user is logged in or when the lookup throws, so a trace is still
                // uploaded without a user.
                userID = Core.settingsController.userController.isLogged()? Core.settingsController.userController.getUserID():"";
            } catch (Exception e){
                userID = "";
            }

            try {
                // userID is assigned in two branches and so isn't effectively final; this copy
                // lets the anonymous map initializer capture it.
                final String finalUserID = userID;
                HashMap<String, String> value = new HashMap<String, String>() {{
                    put("tag", stackTrace.tag);
                    put("stack", stackTrace.stackTrace);
                    put("userid", finalUserID);
                    put("appversion", Core.settingsController.getAppVersion(context));
                }};
                // Sends the four form fields to uploadStackTrace.php, whose address comes from the
                // server preferences; the callbacks above continue the chain.
                postAsync.execute(new PostParameters(Core.settingsController.serverPreferences.getUrl("backend/view/users/configs/", "uploadStackTrace.php"), value, context));
            } catch (RuntimeException | Error ex) {
                // If building or starting the request throws, the flag is cleared so a later
                // caller can start a new chain, and the head entry stays queued for that chain.
                uploading = false;
                throw ex;
            }
        } else {
            uploading = false;
        }
    }

    /**
     * Renders an Error's printed trace, cut at the first engine boundary frame, and returns an
     * empty string if rendering itself fails.
     */
    public static String catchError(Error e){
        try {
            List<String> compillerOutputs = new LinkedList<>();

            Writer writer = new Writer() {
                @Override
                public void write(char[] cbuf, int off, int len) throws IOException {
                    // The buffer passed in may be longer than the written run, so only the
                    // requested span is kept, as one chunk.
                    String output = new String(cbuf).substring(off, len);
                    compillerOutputs.add(output);
                }

                @Override
                public void flush() throws IOException {

                }

                @Override
                public void close() throws IOException {

                }
            };
            // A PrintWriter over a plain Writer passes writes straight through without its own
            // buffer, so every chunk is in the list once printStackTrace returns, with no flush
            // needed.
            e.printStackTrace(new PrintWriter(writer));

            StringBuilder stringBuilder = new StringBuilder();

            // Cut the trace off at the engine's own frames
            for (String text : compillerOutputs) {
                if (text.contains("at com.valrerix.enginestable.Core.Components.JCompiller.JavaJar.execute")) {
                    break;
                }
                if (text.contains("at com.valrerix.enginestable.Engines.Engine.ComponentsV2.JavaComponent.JavaComponent$2.run(JavaComponent.java:105)")) {
                    break;
                }
                // Because the loop stops at the first marker chunk, nothing printed after it is
                // kept, including any later Caused by sections.
                if (text.contains("Throws.dumpStackTrace(")) {
                    break;
                }

                stringBuilder.append(text);
            }

            return stringBuilder.toString();
        } catch (Exception | Error ex){
            ex.printStackTrace();
            return "";
        }
    }

    /**
     * Same rendering and cut as catchError, applied to an Exception.
     */
    public static String catchException(Exception e){
        try {
            List<String> compillerOutputs = new LinkedList<>();

            Writer writer = new Writer() {
                @Override
                public void write(char[] cbuf, int off, int len) throws IOException {
                    String output = new String(cbuf).substring(off, len);
                    compillerOutputs.add(output);
                }

                @Override
                public void flush() throws IOException {

                }

                @Override
                public void close() throws IOException {

                }
            };
            e.printStackTrace(new PrintWriter(writer));

            StringBuilder stringBuilder = new StringBuilder();

            for (String text : compillerOutputs) {
                if (text.contains("at com.valrerix.enginestable.Core.Components.JCompiller.JavaJar.execute")) {
                    break;
                }
                if (text.contains("at com.valrerix.enginestable.Engines.Engine.ComponentsV2.JavaComponent.JavaComponent$2.run(JavaComponent.java:105)")) {
                    break;
                }
                if (text.contains("Throws.dumpStackTrace(")) {
                    break;
                }

                stringBuilder.append(text);
            }

            return stringBuilder.toString();
        } catch (Exception | Error ex){
            ex.printStackTrace();
            return "";
        }
    }

    /**
     * Renders and queues an Error on a new thread named OnTheFlyCatcher, so the caller returns at
     * once; overload resolution picks this one when the argument's static type is Error.
     */
    public static void catchAndUpload(final Error e, String tag, final Context context){
        final String finalTag = tag;

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    List<String> compillerOutputs = new LinkedList<>();

                    Writer writer = new Writer() {
                        @Override
                        public void write(char[] cbuf, int off, int len) throws IOException {
                            String output = new String(cbuf).substring(off, len);
                            compillerOutputs.add(output);
                        }

                        @Override
                        public void flush() throws IOException {

                        }

                        @Override
                        public void close() throws IOException {

                        }
                    };
                    e.printStackTrace(new PrintWriter(writer));

                    StringBuilder stringBuilder = new StringBuilder();

                    for (String text : compillerOutputs) {
                        if (text.contains("at com.valrerix.enginestable.Core.Components.JCompiller.JavaJar.execute")) {
                            break;
                        }
                        if (text.contains("at com.valrerix.enginestable.Engines.Engine.ComponentsV2.JavaComponent.JavaComponent$2.run(JavaComponent.java:105)")) {
                            break;
                        }
                        if (text.contains("Throws.dumpStackTrace(")) {
                            break;
                        }

                        stringBuilder.append(text);
                    }

                    // The trace is queued and the chain started under the class lock, just as in
                    // sendStackTrace.
                    stackTraces.add(new StackTrace(finalTag, stringBuilder.toString()));
                    synchronized (OnTheFlyCatcher.class) { if (!uploading) upload(context); }
                } catch (Exception | Error ex) {
                    // Any failure while rendering or starting the upload is printed and swallowed,
                    // so it doesn't escape the background thread.
                    ex.printStackTrace();
                }
            }
        });
        thread.setName("OnTheFlyCatcher");
        thread.start();
    }

    /**
     * Exception counterpart of the Error overload, with the same rendering, queueing and thread
     * name.
     */
    public static void catchAndUpload(final Exception e, String tag, final Context context){
        final String finalTag = tag;

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    List<String> compillerOutputs = new LinkedList<>();

                    Writer writer = new Writer() {
                        @Override
                        public void write(char[] cbuf, int off, int len) throws IOException {
                            String output = new String(cbuf).substring(off, len);
                            compillerOutputs.add(output);
                        }

                        @Override
                        public void flush() throws IOException {

                        }

                        @Override
                        public void close() throws IOException {

                        }
                    };
                    e.printStackTrace(new PrintWriter(writer));

                    StringBuilder stringBuilder = new StringBuilder();

                    for (String text : compillerOutputs) {
                        if (text.contains("at com.valrerix.enginestable.Core.Components.JCompiller.JavaJar.execute")) {
                            break;
                        }
                        if (text.contains("at com.valrerix.enginestable.Engines.Engine.ComponentsV2.JavaComponent.JavaComponent$2.run(JavaComponent.java:105)")) {
                            break;
                        }
                        if (text.contains("Throws.dumpStackTrace(")) {
                            break;
                        }

                        stringBuilder.append(text);
                    }

                    stackTraces.add(new StackTrace(finalTag, stringBuilder.toString()));
                    synchronized (OnTheFlyCatcher.class) { if (!uploading) upload(context); }
                } catch (Exception | Error ex) {
                    ex.printStackTrace();
                }
            }
        });
        thread.setName("OnTheFlyCatcher");
        thread.start();
    }

    /**
     * Picked when the argument's static type is Throwable or another type that is neither an Error
     * nor an Exception subtype; otherwise identical to the other two overloads.
     */
    public static void catchAndUpload(final Throwable e, String tag, final Context context){
        final String finalTag = tag;

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    List<String> compillerOutputs = new LinkedList<>();

                    Writer writer = new Writer() {
                        @Override
                        public void write(char[] cbuf, int off, int len) throws IOException {
                            String output = new String(cbuf).substring(off, len);
                            compillerOutputs.add(output);
                        }

                        @Override
                        public void flush() throws IOException {

                        }

                        @Override
                        public void close() throws IOException {

                        }
                    };
                    e.printStackTrace(new PrintWriter(writer));

                    StringBuilder stringBuilder = new StringBuilder();

                    for (String text : compillerOutputs) {
                        if (text.contains("at com.valrerix.enginestable.Core.Components.JCompiller.JavaJar.execute")) {
                            break;
                        }
                        if (text.contains("at com.valrerix.enginestable.Engines.Engine.ComponentsV2.JavaComponent.JavaComponent$2.run(JavaComponent.java:105)")) {
                            break;
                        }
                        if (text.contains("Throws.dumpStackTrace(")) {
                            break;
                        }

                        stringBuilder.append(text);
                    }

                    stackTraces.add(new StackTrace(finalTag, stringBuilder.toString()));
                    synchronized (OnTheFlyCatcher.class) { if (!uploading) upload(context); }
                } catch (Exception | Error ex) {
                    ex.printStackTrace();
                }
            }
        });
        thread.setName("OnTheFlyCatcher");
        thread.start();
    }
}
