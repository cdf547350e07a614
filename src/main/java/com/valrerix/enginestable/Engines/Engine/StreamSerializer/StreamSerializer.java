/*
 * Writes the header on beginFile, then one block of steps per call. appendComment writes a
 * COMMENT, and each append writes BEGIN_BUFFER, a mix of VALUES and FILL steps that covers every
 * index once, and FINISH_BUFFER. Calls must go beginFile, any appends, then finish, which writes
 * the end mark and closes the stream. out is null outside that window. Write failures inside
 * appends come out as StreamException, while beginFile reports them as false.
 */
package com.valrerix.enginestable.Engines.Engine.StreamSerializer;

import com.valrerix.enginestable.Engines.Native.Base.NativeFloatBuffer;
import com.valrerix.enginestable.Engines.Native.Base.NativeIntBuffer;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes named float and int buffers, with comment lines, to a file in the stream format read by
 * StreamDeserializer (see StreamFormat). Long runs of one value are stored once with their length.
 */
public class StreamSerializer {
    /**
     * Non-null only between a successful beginFile and close, so every append and finish depends
     * on beginFile having returned true.
     */
    private DataOutputStream out;

    /**
     * Opens (and empties) the file; false when it can't be written.
     */
    public boolean beginFile(File file) {
        try {
            out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
            out.writeInt(StreamFormat.MAGIC);
            out.writeInt(StreamFormat.VERSION);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            // Closes whatever was opened. A file already created or truncated by FileOutputStream
            // stays on disk.
            close();
            return false;
        }
    }

    public void appendComment(String comment) {
        try {
            out.writeByte(StreamFormat.COMMENT);
            // The level is always written as 0.
            out.writeByte(0);
            // A null comment is written as an empty string. writeUTF fails on text over 65535
            // encoded bytes, and that failure comes out as StreamException.
            out.writeUTF(comment != null ? comment : "");
        } catch (IOException e) {
            throw new StreamException(e);
        }
    }

    /**
     * A null buffer is left out of the file.
     */
    public void append(String name, NativeFloatBuffer buffer) {
        if (buffer == null) return;
        try {
            // The whole capacity is written, index 0 to capacity-1, no matter what position the
            // buffer is at.
            int n = buffer.capacity();
            begin(name, StreamFormat.TYPE_FLOAT, n);
            int i = 0;
            while (i < n) {
                float v = buffer.get(i);
                int run = 1;
                while (i + run < n && Float.floatToRawIntBits(buffer.get(i + run)) == Float.floatToRawIntBits(v)) run++;
                if (run >= StreamFormat.MIN_FILL_RUN) {
                    out.writeByte(StreamFormat.FILL);
                    out.writeFloat(v);
                    out.writeInt(run);
                    i += run;
                } else {
                    // end is always greater than i, because the run at i is shorter than
                    // MIN_FILL_RUN. So the loop always advances. Example: [1,2,3,3,3,3,3,3,3,3,4]
                    // gives VALUES(1,2), then FILL(3,8), then VALUES(4).
                    int end = nextRunStartFloat(buffer, i, n);
                    out.writeByte(StreamFormat.VALUES);
                    out.writeInt(end - i);
                    for (; i < end; i++) out.writeFloat(buffer.get(i));
                }
            }
            out.writeByte(StreamFormat.FINISH_BUFFER);
        } catch (IOException e) {
            throw new StreamException(e);
        }
    }

    public void append(String name, NativeIntBuffer buffer) {
        if (buffer == null) return;
        try {
            int n = buffer.capacity();
            begin(name, StreamFormat.TYPE_INT, n);
            int i = 0;
            while (i < n) {
                int v = buffer.get(i);
                int run = 1;
                while (i + run < n && buffer.get(i + run) == v) run++;
                if (run >= StreamFormat.MIN_FILL_RUN) {
                    out.writeByte(StreamFormat.FILL);
                    out.writeInt(v);
                    out.writeInt(run);
                    i += run;
                } else {
                    int end = nextRunStartInt(buffer, i, n);
                    out.writeByte(StreamFormat.VALUES);
                    out.writeInt(end - i);
                    for (; i < end; i++) out.writeInt(buffer.get(i));
                }
            }
            out.writeByte(StreamFormat.FINISH_BUFFER);
        } catch (IOException e) {
            throw new StreamException(e);
        }
    }

    private void begin(String name, byte type, int capacity) throws IOException {
        out.writeByte(StreamFormat.BEGIN_BUFFER);
        out.writeUTF(name);
        out.writeByte(type);
        out.writeInt(capacity);
    }

    /**
     * Index where the next run long enough for a FILL starts, or n.
     */
    private static int nextRunStartFloat(NativeFloatBuffer b, int from, int n) {
        // run counts how many equal neighbours end at i. Returning runStart once it reaches
        // MIN_FILL_RUN stops the VALUES step just before the run.
        int runStart = from, run = 1;
        for (int i = from + 1; i < n; i++) {
            if (Float.floatToRawIntBits(b.get(i)) == Float.floatToRawIntBits(b.get(i - 1))) {
                if (++run >= StreamFormat.MIN_FILL_RUN) return runStart;
            } else {
                runStart = i;
                run = 1;
            }
        }
        // With no long enough run ahead, all remaining values go into a single VALUES step.
        return n;
    }

    private static int nextRunStartInt(NativeIntBuffer b, int from, int n) {
        int runStart = from, run = 1;
        for (int i = from + 1; i < n; i++) {
            if (b.get(i) == b.get(i - 1)) {
                if (++run >= StreamFormat.MIN_FILL_RUN) return runStart;
            } else {
                runStart = i;
                run = 1;
            }
        }
        return n;
    }

    /**
     * Ends the file and closes it.
     */
    public void finish() {
        try {
            // The end mark must be written and flushed before closing, or the reader hits
            // end-of-stream and reports the file as corrupted.
            out.writeByte(StreamFormat.FINISH_FILE);
            out.flush();
        } catch (IOException e) {
            throw new StreamException(e);
        } finally {
            // Closes even when the write fails, so the stream is released and out is null on every
            // path.
            close();
        }
    }

    private void close() {
        if (out != null) {
            try {
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            out = null;
        }
    }
}
