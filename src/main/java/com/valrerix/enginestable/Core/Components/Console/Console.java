/*
 * Buffers log requests from any thread in separate synchronized queues, and moves them into one
 * bounded list of stored entries when lpUpdate is called. The plain log, logError, logStack and
 * logMessage entry points queue only while capture is on, and the Force variants queue regardless.
 * Each lpUpdate pass drains the queues in a fixed order: Log entries, exceptions, throwables,
 * errors, plain messages, then error messages. It turns each item into a Log, folds a repeat of
 * the last stored entry into that entry's count, and finally trims the list to MAX_LOGS. Readers
 * use isEmpty, logsCount and logAt, each guarded by the lock on logs.
 */
package com.valrerix.enginestable.Core.Components.Console;

import com.valrerix.enginestable.Core.Components.JCompiler.JavaJar;
import com.valrerix.enginestable.Core.Components.JCompiler.Utils.AbstractWriter;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.JavaComponent.JavaComponent;
import com.valrerix.enginestable.Engines.Native.OHString.OHString;
import com.valrerix.enginestable.Engines.Utils.Mathematicals.Mathf;
import com.valrerix.enginestable.Engines.Utils.StringFunctions.StringUtils;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

public class Console {
    /**
     * Per-queue caps: before draining, the oldest entries beyond these counts are dropped from the
     * front of each pending queue.
     */
    private static final int MAX_APPENDS_PENDING = 20;
    private static final int MAX_ERROR_PENDING = 10;
    private static final int MAX_EXCEPTION_PENDING = 10;
    /**
     * Upper bound on stored entries; keepInLimit removes the oldest beyond it, and logsCount never
     * reports more.
     */
    public static final int MAX_LOGS = 99;
    private static final int MAX_MESSAGES_PENDING = 50;
    private static final int MAX_THROWABLE_PENDING = 10;
    public static final OHString MESSAGE_TAG = new OHString("message");
    public static final OHString ERROR_TAG = new OHString("error");
    /**
     * Stored, displayable entries with the oldest at the front; only internalAddLog adds to it,
     * and only lpUpdate calls that.
     */
    private static final LinkedList<Log> logs = new LinkedList<>();
    private static final LinkedList<Log> appends = new LinkedList<>();
    private static final LinkedList<Exception> appendExceptions = new LinkedList<>();
    private static final LinkedList<Error> appendErrors = new LinkedList<>();
    private static final LinkedList<Throwable> appendThrowable = new LinkedList<>();
    private static final LinkedList<String> appendMessage = new LinkedList<>();
    private static final LinkedList<String> appendMessageErrors = new LinkedList<>();
    /**
     * Filled only by logErrorForce, so it ignores the capture flag; lpUpdate moves its contents
     * into appendMessageErrors while capture is on and leaves it untouched otherwise.
     */
    private static final LinkedList<String> forcedAppendMessageErrors = new LinkedList<>();
    /**
     * Read without further locking by every queuing entry point and by lpUpdate; while it is
     * false, requests other than the Force variants are dropped.
     */
    private static final AtomicBoolean captureLogs = new AtomicBoolean();
    /**
     * Most recently stored entry, compared by internalAddLog to fold consecutive duplicates; reset
     * by clear.
     */
    private static Log lastLog = null;

    public static void lpUpdate() {
        int i;
        boolean pending;
        Log log;
        Exception exception;
        Throwable throwable;
        Error error;
        String message;
        String errorMessage;
        // With capture off, pending work is discarded rather than stored, including items queued
        // by logStackForce and logMessageForce; only the forced error queue survives.
        if (!captureLogs.get()) {
            synchronized (appends) {
                appends.clear();
            }
            synchronized (appendExceptions) {
                appendExceptions.clear();
            }
            synchronized (appendErrors) {
                appendErrors.clear();
            }
            synchronized (appendThrowable) {
                appendThrowable.clear();
            }
            synchronized (appendMessage) {
                appendMessage.clear();
            }
            synchronized (appendMessageErrors) {
                appendMessageErrors.clear();
            }
            return;
        }
        // Trim first so that at most MAX_APPENDS_PENDING of the newest entries remain: with 25
        // queued, the 5 oldest are removed.
        synchronized (appends) {
            int excess = appends.size() - MAX_APPENDS_PENDING;
            for (int k = 0; k < excess; k++) {
                appends.removeFirst();
            }
        }
        synchronized (appends) {
            pending = !appends.isEmpty();
            i = 0;
        }
        // Each item is taken under a short lock, so producers can keep adding while internalAddLog
        // runs. Because the cap is checked after incrementing, one pass can handle one item more
        // than the cap: after the 20th item i is 20 and the loop goes on, after the 21st i is 21
        // and it breaks. Anything left waits for the next call.
        while (pending) {
            synchronized (appends) {
                log = appends.removeFirst();
            }
            if (log != null) {
                internalAddLog(log);
            }
            i++;
            if (i <= MAX_APPENDS_PENDING) {
                synchronized (appends) {
                    pending = !appends.isEmpty();
                }
            } else {
                break;
            }
        }
        // Same trim-then-drain pattern, turning each exception's printed stack trace into a Log.
        synchronized (appendExceptions) {
            int excess = appendExceptions.size() - MAX_EXCEPTION_PENDING;
            for (int k = 0; k < excess; k++) {
                appendExceptions.removeFirst();
            }
        }
        synchronized (appendExceptions) {
            pending = !appendExceptions.isEmpty();
            i = 0;
        }
        while (pending) {
            synchronized (appendExceptions) {
                exception = appendExceptions.removeFirst();
            }
            if (exception != null) {
                internalAddLog(convertThrowableToLog(exception));
            }
            i++;
            if (i <= MAX_EXCEPTION_PENDING) {
                synchronized (appendExceptions) {
                    pending = !appendExceptions.isEmpty();
                }
            } else {
                break;
            }
        }
        // Same pattern for Throwables queued through log(Throwable).
        synchronized (appendThrowable) {
            int excess = appendThrowable.size() - MAX_THROWABLE_PENDING;
            for (int k = 0; k < excess; k++) {
                appendThrowable.removeFirst();
            }
        }
        synchronized (appendThrowable) {
            pending = !appendThrowable.isEmpty();
            i = 0;
        }
        while (pending) {
            synchronized (appendThrowable) {
                throwable = appendThrowable.removeFirst();
            }
            if (throwable != null) {
                internalAddLog(convertThrowableToLog(throwable));
            }
            i++;
            if (i <= MAX_THROWABLE_PENDING) {
                synchronized (appendThrowable) {
                    pending = !appendThrowable.isEmpty();
                }
            } else {
                break;
            }
        }
        // Same pattern for Errors queued through log(Error).
        synchronized (appendErrors) {
            int excess = appendErrors.size() - MAX_ERROR_PENDING;
            for (int k = 0; k < excess; k++) {
                appendErrors.removeFirst();
            }
        }
        synchronized (appendErrors) {
            pending = !appendErrors.isEmpty();
            i = 0;
        }
        while (pending) {
            synchronized (appendErrors) {
                error = appendErrors.removeFirst();
            }
            if (error != null) {
                internalAddLog(convertThrowableToLog(error));
            }
            i++;
            if (i <= MAX_ERROR_PENDING) {
                synchronized (appendErrors) {
                    pending = !appendErrors.isEmpty();
                }
            } else {
                break;
            }
        }
        // Plain messages become entries tagged MESSAGE_TAG with an empty link.
        synchronized (appendMessage) {
            int excess = appendMessage.size() - MAX_MESSAGES_PENDING;
            for (int k = 0; k < excess; k++) {
                appendMessage.removeFirst();
            }
        }
        synchronized (appendMessage) {
            pending = !appendMessage.isEmpty();
            i = 0;
        }
        while (pending) {
            synchronized (appendMessage) {
                message = appendMessage.removeFirst();
            }
            if (message != null) {
                internalAddLog(new Log(MESSAGE_TAG, new OHString(message), new OHString("")));
            }
            i++;
            if (i <= MAX_MESSAGES_PENDING) {
                synchronized (appendMessage) {
                    pending = !appendMessage.isEmpty();
                }
            } else {
                break;
            }
        }
        // Forced errors go behind the regular ones before trimming, so when the combined queue
        // exceeds MAX_MESSAGES_PENDING the oldest entries, regular ones first, are dropped.
        synchronized (appendMessageErrors) {
            synchronized (forcedAppendMessageErrors) {
                appendMessageErrors.addAll(forcedAppendMessageErrors);
                forcedAppendMessageErrors.clear();
            }
            int excess = appendMessageErrors.size() - MAX_MESSAGES_PENDING;
            for (int k = 0; k < excess; k++) {
                appendMessageErrors.removeFirst();
            }
        }
        synchronized (appendMessageErrors) {
            pending = !appendMessageErrors.isEmpty();
            i = 0;
        }
        while (pending) {
            synchronized (appendMessageErrors) {
                errorMessage = appendMessageErrors.removeFirst();
            }
            if (errorMessage != null) {
                // Error messages are tagged ERROR_TAG so they can be told apart from plain
                // messages, which share the same shape.
                internalAddLog(new Log(ERROR_TAG, new OHString(errorMessage), new OHString("")));
            }
            i++;
            if (i <= MAX_MESSAGES_PENDING) {
                synchronized (appendMessageErrors) {
                    pending = !appendMessageErrors.isEmpty();
                }
            } else {
                break;
            }
        }
        // Runs once after every queue is drained, cutting the stored list back to MAX_LOGS for
        // this pass.
        keepInLimit();
    }

    public static boolean isEmpty() {
        boolean empty;
        synchronized (logs) {
            empty = logs.isEmpty();
        }
        return empty;
    }

    public static int logsCount() {
        int size;
        synchronized (logs) {
            size = logs.size();
        }
        // Other threads can see the list above MAX_LOGS between internalAddLog and keepInLimit, so
        // the count is capped here.
        return Mathf.min(size, MAX_LOGS);
    }

    /**
     * Index 0 is the oldest stored entry; an index outside the list makes LinkedList.get throw
     * IndexOutOfBoundsException.
     */
    public static Log logAt(int index) {
        Log log;
        synchronized (logs) {
            log = logs.get(index);
        }
        return log;
    }

    public static void clear() {
        synchronized (logs) {
            logs.clear();
        }
        // Dropping lastLog stops the next matching log from being folded into an entry that is no
        // longer in the list.
        lastLog = null;
    }

    /**
     * Prints the stack trace through a PrintWriter, collecting each chunk it passes on. It then
     * concatenates chunks into the message until one names JavaJar's execute method or the
     * JavaComponent class, which drops everything from that point. The entry is tagged JavaError
     * and has an empty link.
     */
    private static Log convertThrowableToLog(Throwable e) {
        List<OHString> compillerOutputs = new ArrayList<>();
        AbstractWriter o = new AbstractWriter() {
            @Override
            public void write(char[] charBuffer, int off, int len) {
                OHString string = new OHString(charBuffer, off, len);
                compillerOutputs.add(string);
            }
        };
        e.printStackTrace(new PrintWriter(o));
        String jJarName = JavaJar.class.getName();
        String jComponentName = JavaComponent.class.getName();
        Log log = new Log(new OHString("JavaError"), new OHString(), new OHString());
        for (int i = 0; i < compillerOutputs.size(); i++) {
            OHString ohString = compillerOutputs.get(i);
            if (ohString.contains(jJarName + ".execute") || ohString.contains(jComponentName)) {
                break;
            }
            log.message.concatLocal(ohString);
        }
        try {
            log.tittle.set(e.getClass().getName());
        } catch (Exception e2) {
        }
        return log;
    }

    /**
     * Uses the same cut-off rule as convertThrowableToLog, but returns the collected strings as a
     * list instead of building a Log.
     */
    public static List<String> throwableToStringList(Throwable e) {
        List<String> compillerOutputs = new LinkedList<>();
        Writer o = new Writer() {
            @Override
            public void write(char[] charBuffer, int off, int len) throws IOException {
                String string = new String(charBuffer).substring(off, len);
                compillerOutputs.add(string);
            }

            @Override
            public void close() throws IOException {
            }

            @Override
            public void flush() throws IOException {
            }
        };
        e.printStackTrace(new PrintWriter(o));
        String jJarName = JavaJar.class.getName();
        String jComponentName = JavaComponent.class.getName();
        List<String> list = new LinkedList<>();
        for (int i = 0; i < compillerOutputs.size(); i++) {
            String s = compillerOutputs.get(i);
            if (s.contains(jJarName + ".execute") || s.contains(jComponentName)) {
                break;
            }
            list.add(s);
        }
        return list;
    }

    /**
     * Folds into lastLog when title, message, link and tag all match by StringUtils.equals. In
     * that case the earlier entry's quantity goes from 1 to 2, it takes the new color, and nothing
     * is added. Either way, the entry is echoed to Android's logcat at debug level.
     */
    private static void internalAddLog(Log log) {
        Log previous = lastLog;
        boolean add = true;
        if (previous != null && StringUtils.equals(previous.tittle, log.tittle) && StringUtils.equals(previous.message, log.message) && StringUtils.equals(previous.link, log.link) && StringUtils.equals(previous.tag, log.tag)) {
            previous.quantity++;
            previous.color = log.color;
            add = false;
        }
        if (add) {
            synchronized (logs) {
                logs.add(log);
            }
            lastLog = log;
        }
        // A title, when present, is printed before the message with " >= " between them.
        if (log.tittle != null) {
            android.util.Log.d("CONSOLE Log", log.tittle.toString() + " >= " + OHString.toString(log.message));
        } else {
            android.util.Log.d("CONSOLE Log", OHString.toString(log.message));
        }
    }

    /**
     * Computes the excess once, then removes that many from the front, re-checking emptiness under
     * the lock in case clear ran in between. With 104 entries, the 5 oldest are removed.
     */
    private static void keepInLimit() {
        int size;
        synchronized (logs) {
            size = logs.size() - MAX_LOGS;
        }
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                synchronized (logs) {
                    if (!logs.isEmpty()) {
                        logs.removeFirst();
                    }
                }
            }
        }
    }

    /**
     * Queued only while capture is on; lpUpdate later moves it into the stored list.
     */
    private static void addLog(Log log) {
        if (captureLogs.get()) {
            synchronized (appends) {
                appends.add(log);
            }
        }
    }

    /**
     * A null here is rejected with NullPointerException, whereas log(String), log(Exception),
     * log(Error), log(Throwable) and logError(String) queue a null that lpUpdate then skips.
     */
    public static void log(Log log) {
        Objects.requireNonNull(log, "log can't be null");
        addLog(log);
    }

    public static void log(String message) {
        if (captureLogs.get()) {
            synchronized (appendMessage) {
                appendMessage.add(message);
            }
        }
    }

    public static void log(float i) {
        log(i + "");
    }

    public static void log(boolean b) {
        log("" + (b ? "true" : "false"));
    }

    public static void log(int i) {
        log(i + "");
    }

    /**
     * Each element is queued as its own message, prefixed with its position: ["a","b"] gives "LIST
     * 0:a" and "LIST 1:b".
     */
    public static void log(List<String> list) {
        int listC = 0;
        for (int i = 0; i < list.size(); i++) {
            log("LIST " + listC + ":" + list.get(i));
            listC++;
        }
    }

    /**
     * Overload resolution picks this for arguments typed as Exception; Errors go to log(Error) and
     * other Throwables to log(Throwable), each with its own queue and cap.
     */
    public static void log(Exception e) {
        if (captureLogs.get()) {
            synchronized (appendExceptions) {
                appendExceptions.add(e);
            }
        }
    }

    public static void log(Error error) {
        if (captureLogs.get()) {
            synchronized (appendErrors) {
                appendErrors.add(error);
            }
        }
    }

    public static void log(Throwable e) {
        if (captureLogs.get()) {
            synchronized (appendThrowable) {
                appendThrowable.add(e);
            }
        }
    }

    public static void logError(String e) {
        if (captureLogs.get()) {
            synchronized (appendMessageErrors) {
                appendMessageErrors.add(e);
            }
        }
    }

    /**
     * Skips the capture check; lpUpdate moves these into the error-message queue only while
     * capture is on.
     */
    public static void logErrorForce(String e) {
        synchronized (forcedAppendMessageErrors) {
            forcedAppendMessageErrors.add(e);
        }
    }

    public static void logError(float i) {
        logError(i + "");
    }

    public static void logError(int i) {
        logError(i + "");
    }

    /**
     * Builds a JavaError-tagged entry from the given frames and uses msg as its title. Frames are
     * joined with newlines, stopping at the first frame that names JavaJar's execute method or
     * JavaComponent. Unlike logStack, this queues without checking capture.
     */
    public static void logStackForce(String msg, StackTraceElement[] stack) {
        String jJarName = JavaJar.class.getName();
        String jComponentName = JavaComponent.class.getName();
        Log out = new Log(new OHString("JavaError"), new OHString(), new OHString());
        for (int b = 0; b < stack.length; b++) {
            StackTraceElement e = stack[b];
            String element = "";
            // The first frame gets no leading newline, so two frames give "frame0\nframe1".
            if (b > 0) {
                element = element + "\n";
            }
            String element2 = element + e.toString();
            if (!element2.contains(jJarName + ".execute")) {
                if (element2.contains(jComponentName)) {
                    break;
                }
                out.message.concatLocal(element2);
            } else {
                break;
            }
        }
        out.tittle = new OHString(msg);
        synchronized (appends) {
            appends.add(out);
        }
    }

    /**
     * Same frame filtering and title as logStackForce, but it runs only while capture is on.
     */
    public static void logStack(String msg, StackTraceElement[] stack) {
        if (captureLogs.get()) {
            String jJarName = JavaJar.class.getName();
            String jComponentName = JavaComponent.class.getName();
            Log out = new Log(new OHString("JavaError"), new OHString(), new OHString());
            for (int b = 0; b < stack.length; b++) {
                StackTraceElement e = stack[b];
                String element = "";
                if (b > 0) {
                    element = element + "\n";
                }
                String element2 = element + e.toString();
                if (!element2.contains(jJarName + ".execute")) {
                    if (element2.contains(jComponentName)) {
                        break;
                    }
                    out.message.concatLocal(element2);
                } else {
                    break;
                }
            }
            out.tittle = new OHString(msg);
            synchronized (appends) {
                appends.add(out);
            }
        }
    }

    /**
     * Skips the capture check, but lpUpdate still discards the message queue while capture is off.
     */
    public static void logMessageForce(String msg) {
        synchronized (appendMessage) {
            appendMessage.add(msg);
        }
    }

    public static void logMessage(String msg) {
        if (captureLogs.get()) {
            synchronized (appendMessage) {
                appendMessage.add(msg);
            }
        }
    }

    public static void logMessage(float message) {
        logMessage(message + "");
    }

    public static void logMessage(long message) {
        logMessage(message + "");
    }

    public static void logMessage(double message) {
        logMessage(message + "");
    }

    public static void logMessage(short message) {
        logMessage(message + "");
    }

    public static void logMessage(byte message) {
        logMessage(message + "");
    }

    public static void logMessage(char message) {
        logMessage(message + "");
    }

    public static void logMessage(int message) {
        logMessage(message + "");
    }

    /**
     * Turning capture off makes the next lpUpdate discard every pending queue except the forced
     * error messages.
     */
    public static void setCaptureLogs(boolean b) {
        captureLogs.set(b);
    }
}
