/*
 * Parses the binary step format defined by StreamFormat and passes each step to a Listener:
 * startRead after the header, readComment for comments, then beginBuffer, appendValue or fill and
 * finishBuffer for each buffer, and finishRead at the end mark. The current buffer's type and
 * whether the listener accepted it carry across steps. Values are always read so the stream stays
 * aligned, but are passed on only when accepted. The stream given to beginFile is kept until
 * finish closes it.
 */
package com.valrerix.enginestable.Engines.Engine.StreamSerializer;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a file written by StreamSerializer and hands its comments, buffers and values to a
 * Listener as they come. A buffer the listener does not take (beginBuffer returns false) is
 * skipped.
 */
public class StreamDeserializer {
    public enum BufferType {
        Float, Int
    }

    /**
     * Calls arrive in file order. readComment can come between buffers, and appendValue or fill
     * calls come only between an accepted beginBuffer and its finishBuffer.
     */
    public abstract static class Listener {
        public abstract void startRead();

        public abstract void readComment(String comment, int level);

        /**
         * True to receive the buffer's values.
         */
        public abstract boolean beginBuffer(String name, BufferType type, int capacity);

        public abstract void appendValue(float f);

        public abstract void appendValue(int i);

        public abstract void fill(float f, int length);

        public abstract void fill(int i, int length);

        public abstract void finishBuffer();

        public abstract void finishRead();
    }

    /**
     * Held only so finish can close it. The DataInputStream wrapper built in beginFile is not
     * closed separately.
     */
    private InputStream input;

    public boolean beginFile(File file, Listener listener) throws IOException {
        return beginFile(new FileInputStream(file), listener);
    }

    public boolean beginFile(FileInputStream inputStream, Listener listener) throws IOException {
        return beginFile((InputStream) inputStream, listener);
    }

    /**
     * Reads the whole stream. False when the stream is null; IncorrectFileTypeException when it
     * is not a stream file, CorruptedFileException when it ends early, UnknowStepException on an
     * unknown step.
     */
    public boolean beginFile(InputStream inputStream, Listener listener) throws IOException {
        // Returns false before reading anything, and before any listener call, when the stream or
        // the listener is null.
        if (inputStream == null || listener == null) return false;
        input = inputStream;
        DataInputStream in = new DataInputStream(new BufferedInputStream(inputStream));
        try {
            if (in.readInt() != StreamFormat.MAGIC) throw new IncorrectFileTypeException("Not a stream file");
            int version = in.readInt();
            // Versions up to StreamFormat.VERSION are read, and only newer ones are rejected.
            if (version > StreamFormat.VERSION) throw new IncorrectFileTypeException("Unsupported stream version " + version);
            listener.startRead();
            // A null type means no buffer is open. Value, fill and buffer-end steps check it
            // before touching the data.
            BufferType type = null;
            boolean accepted = false;
            while (true) {
                byte step = in.readByte();
                switch (step) {
                    case StreamFormat.COMMENT: {
                        // The level byte is read signed, so stored values 128 to 255 come back as
                        // negatives.
                        int level = in.readByte();
                        listener.readComment(in.readUTF(), level);
                        break;
                    }
                    case StreamFormat.BEGIN_BUFFER: {
                        String name = in.readUTF();
                        byte t = in.readByte();
                        if (t == StreamFormat.TYPE_FLOAT) type = BufferType.Float;
                        else if (t == StreamFormat.TYPE_INT) type = BufferType.Int;
                        else throw new CorruptedFileException("Unknown buffer type " + t);
                        // The declared capacity is passed to the listener as read. This method
                        // never compares it with the number of values that follow.
                        accepted = listener.beginBuffer(name, type, in.readInt());
                        break;
                    }
                    case StreamFormat.VALUES: {
                        if (type == null) throw new CorruptedFileException("Values outside a buffer");
                        int count = in.readInt();
                        if (count < 0) throw new CorruptedFileException("Negative value count");
                        // Every value is consumed even when the buffer was declined, because
                        // skipping the reads would leave the next step byte misaligned.
                        for (int i = 0; i < count; i++) {
                            if (type == BufferType.Float) {
                                float f = in.readFloat();
                                if (accepted) listener.appendValue(f);
                            } else {
                                int v = in.readInt();
                                if (accepted) listener.appendValue(v);
                            }
                        }
                        break;
                    }
                    case StreamFormat.FILL: {
                        if (type == null) throw new CorruptedFileException("Fill outside a buffer");
                        if (type == BufferType.Float) {
                            float f = in.readFloat();
                            int length = in.readInt();
                            // A run is passed as one fill call with its length, not expanded into
                            // single values here.
                            if (accepted) listener.fill(f, length);
                        } else {
                            int v = in.readInt();
                            int length = in.readInt();
                            if (accepted) listener.fill(v, length);
                        }
                        break;
                    }
                    case StreamFormat.FINISH_BUFFER:
                        if (type == null) throw new CorruptedFileException("Buffer end outside a buffer");
                        if (accepted) listener.finishBuffer();
                        // Resets both flags, so any value or fill step before the next
                        // BEGIN_BUFFER fails as corrupted.
                        type = null;
                        accepted = false;
                        break;
                    case StreamFormat.FINISH_FILE:
                        listener.finishRead();
                        // Returns as soon as the end mark is read, and any bytes after it stay
                        // unread.
                        return true;
                    default:
                        throw new UnknowStepException("Unknown step " + step);
                }
            }
        } catch (EOFException e) {
            // Only end-of-stream is turned into CorruptedFileException. Other IOExceptions from
            // the reads go to the caller unchanged.
            throw new CorruptedFileException("The file ends before its end mark", e);
        }
    }

    /**
     * Closes the stream that was read.
     */
    public void finish() {
        if (input != null) {
            try {
                input.close();
            } catch (IOException e) {
                // A close failure is printed, not thrown, and the reference is cleared either way.
                e.printStackTrace();
            }
            input = null;
        }
    }
}
