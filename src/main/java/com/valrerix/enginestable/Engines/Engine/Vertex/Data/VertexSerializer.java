/*
 * Saves a Vertex's nine named data buffers to a file through StreamSerializer, and rebuilds a
 * Vertex from a file or stream through StreamDeserializer. Reading is driven by callbacks on the
 * listener from getListener. The listener first waits for the header comment that serializeToFile
 * writes. It then allocates a native buffer as each known buffer name begins, attaches it to the
 * Vertex and fills it value by value. Progress is reported as a fraction of nine buffers. The
 * listener's fields carry this state across calls, so one listener serves exactly one read.
 */
package com.valrerix.enginestable.Engines.Engine.Vertex.Data;

import com.valrerix.enginestable.Activities.Main.Core.Main;
import com.valrerix.enginestable.Core.Components.ProjectController.ProjectController;
import com.valrerix.enginestable.Engines.Engine.StreamSerializer.StreamDeserializer;
import com.valrerix.enginestable.Engines.Engine.StreamSerializer.StreamSerializer;
import com.valrerix.enginestable.Engines.Engine.Vertex.Vertex;
import com.valrerix.enginestable.Engines.Native.Base.NativeFloatBuffer;
import com.valrerix.enginestable.Engines.Native.Base.NativeIntBuffer;
import com.valrerix.enginestable.Engines.Utils.StringFunctions.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;

public class VertexSerializer {
    /**
     * Resolves the path against the loaded project's folder and normalises it. It then creates any
     * missing parent folders and an empty file. If createNewFile throws, only the stack trace is
     * printed and the File is returned anyway.
     */
    public static File prepareProjectFile(String path){
        path = ProjectController.getLoadedProjectLocation(Main.getContext()) + "/" + path;
        path = StringUtils.fixPath(path);

        String folderPath = StringUtils.getFileFolder(path);

        File folder = new File(folderPath);
        if(!folder.exists())
            folder.mkdirs();

        File realFile = new File(path);
        if(!realFile.exists()) {
            try {
                realFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return realFile;
    }

    /**
     * Returns false without writing when beginFile fails, and true once all buffers are appended
     * and finish is called. A null vertex throws NullPointerException before any file is touched.
     */
    public static boolean serializeToFile(File file, Vertex vertex){
        Objects.requireNonNull(vertex, "vertex can't be null");
        StreamSerializer serializer = new StreamSerializer();
        if(serializer.beginFile(file)){
            // getListener's readComment looks for this exact header text, and beginBuffer rejects
            // every buffer until it has been seen. Changing it makes saved files unreadable.
            serializer.appendComment("ValreRix vertex data file");
            serializer.appendComment("Version 1.0");

            // These names must match the names checked in beginBuffer, ignoring case. Triangles is
            // the only buffer read back as ints; the rest are read as floats.
            serializer.append("vertices", vertex.getVertices());
            serializer.append("normals", vertex.getNormals());
            serializer.append("uvs", vertex.getUVs());
            serializer.append("tangents", vertex.getTangents());
            serializer.append("bitangents", vertex.getBiTangents());
            serializer.append("colors", vertex.getColors());
            serializer.append("joints", vertex.getJoints());
            serializer.append("weights", vertex.getWeights());
            serializer.append("triangles", vertex.getTriangles());

            serializer.finish();
            return true;
        }

        return false;
    }

    /**
     * Returns the filled Vertex when beginFile reports success. It returns null when beginFile
     * fails or when anything throws, including the UnsupportedFileException raised by the listener
     * for malformed data.
     */
    public static Vertex deserializeFile(InputStream additionalInputStream, DeserializeProgress progress){
        Vertex vertex = new Vertex();
        StreamDeserializer deserializer = new StreamDeserializer();

        try {
            if (deserializer.beginFile(additionalInputStream, getListener(vertex, progress))) {
                deserializer.finish();
                return vertex;
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Same flow as the InputStream overload. Java picks this one at compile time whenever the
     * argument's static type is FileInputStream.
     */
    public static Vertex deserializeFile(FileInputStream fileInputStream, DeserializeProgress progress){
        Vertex vertex = new Vertex();
        StreamDeserializer deserializer = new StreamDeserializer();

        try {
            if (deserializer.beginFile(fileInputStream, getListener(vertex, progress))) {
                deserializer.finish();
                return vertex;
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return null;
    }

    /**
     * A missing file returns null at once, before any Vertex or deserializer is created.
     */
    public static Vertex deserializeFile(File file, DeserializeProgress progress){
        if(!file.exists()) return null;

        Vertex vertex = new Vertex();
        StreamDeserializer deserializer = new StreamDeserializer();

        try {
            if (deserializer.beginFile(file, getListener(vertex, progress))) {
                deserializer.finish();
                return vertex;
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Builds a fresh stateful listener. Its counters are never reset between reads, so each
     * deserialization needs its own instance.
     */
    public static StreamDeserializer.Listener getListener(Vertex vertex, DeserializeProgress listener){
        return new StreamDeserializer.Listener() {
            // Stays false until a comment containing the header is read. Until then every
            // beginBuffer call throws.
            boolean isCorrectFormat = false;

            // totalBuffers is the progress denominator, loadedBuffers counts finished buffers, and
            // currentBufferLoaded counts values written into the buffer now open.
            int totalBuffers;
            int loadedBuffers;
            int currentBufferLoaded;

            // Only the field matching the open buffer's type is set between beginBuffer and
            // finishBuffer.
            NativeFloatBuffer readingBuffer;
            NativeIntBuffer readingBufferInt;

            @Override
            public void startRead() {
                // Nine matches the number of buffers serializeToFile appends.
                totalBuffers = 9;
            }

            @Override
            public void readComment(String comment, int level) {
                // Uses contains, so extra text around the header is accepted; the level argument
                // is ignored.
                if(!isCorrectFormat && comment.contains("ValreRix vertex data file")){
                    isCorrectFormat = true;
                }
            }

            @Override
            public boolean beginBuffer(String name, StreamDeserializer.BufferType type, int capacity) {
                if(!isCorrectFormat)
                    throw new UnsupportedFileException("Corrupted file or is not a Vertex data file!");

                // The upper bound keeps capacity times four bytes within int range. For example,
                // 536870911 passes, but 536870912 is rejected, because times four it exceeds
                // 2147483647.
                if(capacity < 0 || capacity > Integer.MAX_VALUE / Float.BYTES)
                    throw new UnsupportedFileException("Corrupted file or is not a Vertex data file!");

                // A buffer is accepted only when both the name and the type match. A float buffer
                // named triangles, or any unknown name, returns false. Each new buffer is set on
                // the vertex immediately, so the Vertex holds it while it is still being filled.
                if(type == StreamDeserializer.BufferType.Float){
                    if(name.equalsIgnoreCase("vertices")){
                        readingBuffer = new NativeFloatBuffer(capacity);
                        readingBuffer.position(0);
                        vertex.setVertices(readingBuffer);
                        return true;
                    }else if(name.equalsIgnoreCase("normals")){
                        readingBuffer = new NativeFloatBuffer(capacity);
                        readingBuffer.position(0);
                        vertex.setNormals(readingBuffer);
                        return true;
                    }else if(name.equalsIgnoreCase("uvs")){
                        readingBuffer = new NativeFloatBuffer(capacity);
                        readingBuffer.position(0);
                        vertex.setUVs(readingBuffer);
                        return true;
                    }else if(name.equalsIgnoreCase("tangents")){
                        readingBuffer = new NativeFloatBuffer(capacity);
                        readingBuffer.position(0);
                        vertex.setTangents(readingBuffer);
                        return true;
                    }else if(name.equalsIgnoreCase("bitangents")){
                        readingBuffer = new NativeFloatBuffer(capacity);
                        readingBuffer.position(0);
                        vertex.setBiTangents(readingBuffer);
                        return true;
                    }else if(name.equalsIgnoreCase("colors")){
                        readingBuffer = new NativeFloatBuffer(capacity);
                        readingBuffer.position(0);
                        vertex.setColors(readingBuffer);
                        return true;
                    }else if(name.equalsIgnoreCase("joints")){
                        readingBuffer = new NativeFloatBuffer(capacity);
                        readingBuffer.position(0);
                        vertex.setJoints(readingBuffer);
                        return true;
                    }else if(name.equalsIgnoreCase("weights")){
                        readingBuffer = new NativeFloatBuffer(capacity);
                        readingBuffer.position(0);
                        vertex.setWeights(readingBuffer);
                        return true;
                    }
                }else if(type == StreamDeserializer.BufferType.Int){
                    if(name.equalsIgnoreCase("triangles")) {
                        readingBufferInt = new NativeIntBuffer(capacity);
                        readingBufferInt.position(0);
                        vertex.setTriangles(readingBufferInt);
                        return true;
                    }
                }

                return false;
            }

            @Override
            public void appendValue(float f) {
                // Rejects any value beyond the capacity announced in beginBuffer, so the data can
                // never outrun the allocation.
                if(currentBufferLoaded >= readingBuffer.capacity())
                    throw new UnsupportedFileException("Corrupted file or is not a Vertex data file!");
                readingBuffer.put(f);
                currentBufferLoaded++;
                if(listener != null){
                    // Progress is the share of finished buffers plus the current buffer's fill
                    // scaled to one ninth. With 2 buffers done and 50 of 200 values read: 2/9 +
                    // (50/200)/9 = 2.25/9 = 0.25.
                    listener.setProgress(((float)loadedBuffers/totalBuffers) + (((float)currentBufferLoaded)/readingBuffer.capacity())*(1f/totalBuffers));
                }
            }

            @Override
            public void fill(float f, int length) {
                // A run must fit in the space left. With capacity 100 and 90 values loaded, length
                // 10 passes and length 11 throws; a negative length also throws.
                if(length < 0 || length > readingBuffer.capacity() - currentBufferLoaded)
                    throw new UnsupportedFileException("Corrupted file or is not a Vertex data file!");
                // putFill writes length copies of f, and the counter advances by the same amount
                // to stay in step with the buffer position.
                readingBuffer.putFill(f, length);
                currentBufferLoaded+=length;
                if(listener != null){
                    listener.setProgress(((float)loadedBuffers/totalBuffers) + (((float)currentBufferLoaded)/readingBuffer.capacity())*(1f/totalBuffers));
                }
            }

            @Override
            public void appendValue(int i) {
                // Same capacity guard as the float path, applied to the int triangle buffer.
                if(currentBufferLoaded >= readingBufferInt.capacity())
                    throw new UnsupportedFileException("Corrupted file or is not a Vertex data file!");
                readingBufferInt.put(i);
                currentBufferLoaded++;
                if(listener != null){
                    listener.setProgress(((float)loadedBuffers/totalBuffers) + (((float)currentBufferLoaded)/readingBufferInt.capacity())*(1f/totalBuffers));
                }
            }

            @Override
            public void fill(int i, int length) {
                // Same remaining-space rule as the float fill: length must lie between zero and
                // capacity minus currentBufferLoaded.
                if(length < 0 || length > readingBufferInt.capacity() - currentBufferLoaded)
                    throw new UnsupportedFileException("Corrupted file or is not a Vertex data file!");
                readingBufferInt.putFill(i, length);
                currentBufferLoaded+=length;
                if(listener != null){
                    listener.setProgress(((float)loadedBuffers/totalBuffers) + (((float)currentBufferLoaded)/readingBufferInt.capacity())*(1f/totalBuffers));
                }
            }

            @Override
            public void finishBuffer() {
                // Dropping both references and zeroing the count makes the next beginBuffer start
                // from a clean slate. Progress then rests exactly on loadedBuffers / 9.
                readingBuffer = null;
                readingBufferInt = null;
                loadedBuffers++;
                currentBufferLoaded = 0;
                if(listener != null){
                    listener.setProgress(((float)loadedBuffers/totalBuffers));
                }
            }

            @Override
            public void finishRead() {
                // Forces completion to 1 even if the file held fewer than nine buffers, for
                // example one saved without joints.
                loadedBuffers = totalBuffers;
                if(listener != null){
                    listener.setProgress(1f);
                }
            }
        };
    }

    /**
     * Receives progress values from 0 to 1 as data is read; the listener passed to getListener may
     * be null, in which case nothing is reported.
     */
    public interface DeserializeProgress{
        void setProgress(float progress);
    }
}
