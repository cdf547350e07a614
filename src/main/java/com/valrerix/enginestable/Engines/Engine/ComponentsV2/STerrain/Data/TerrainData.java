package com.valrerix.enginestable.Engines.Engine.ComponentsV2.STerrain.Data;

import com.valrerix.enginestable.Engines.Engine.ComponentsV2.STerrain.Layer.TerrainLayerData;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.STerrain.Utils.Table;
import com.valrerix.enginestable.Engines.Native.Base.NativeFloatBuffer;
import com.valrerix.enginestable.Engines.Native.OHString.OHString;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Contents of a terrain data file (.tdata2): the height map (heights as 0..1 fractions of the
 * terrain's max height) and, per painted layer, its GUID and intensity map. The file is a gzip
 * stream of: "TDATA2", version, height-map resolution and values, layer-map resolution, layer
 * count, then per layer its GUID and values.
 */
public class TerrainData {
    public static final String MAGIC = "TDATA2";
    public static final int VERSION = 1;

    /**
     * Samples per chunk side of the height map and of the layer maps; chunks share their border
     * samples, so a map of N chunks per side holds N * (size - 1) + 1 samples.
     */
    public static final int CHUNK_HEIGHT_RESOLUTION = 33;
    public static final int CHUNK_TEXTURE_RESOLUTION = 65;
    public static final int DEFAULT_CHUNKS = 8;

    private Table heightMap;
    private int textureResolution;
    private final List<TerrainLayerData> layerDataList = new ArrayList<>();

    public TerrainData(int heightResolution, int textureResolution) {
        this.heightMap = new Table(heightResolution);
        this.textureResolution = textureResolution;
    }

    /**
     * A flat terrain of DEFAULT_CHUNKS x DEFAULT_CHUNKS chunks, with no layers.
     */
    public static TerrainData createDefault() {
        return new TerrainData(DEFAULT_CHUNKS * (CHUNK_HEIGHT_RESOLUTION - 1) + 1,
                DEFAULT_CHUNKS * (CHUNK_TEXTURE_RESOLUTION - 1) + 1);
    }

    public Table getHeightMap() {
        return heightMap;
    }

    public int getHeightResolution() {
        return heightMap.getResolution();
    }

    public int getTextureResolution() {
        return textureResolution;
    }

    public int getChunksPerSide() {
        return Math.max(1, (getHeightResolution() - 1) / (CHUNK_HEIGHT_RESOLUTION - 1));
    }

    public int layerDataCount() {
        return layerDataList.size();
    }

    public TerrainLayerData layerDataAt(int index) {
        return layerDataList.get(index);
    }

    /**
     * The data painted for this GUID; a new, empty one is made (and kept) when none exists.
     */
    public TerrainLayerData getOrCreateLayerData(OHString guid) {
        synchronized (layerDataList) {
            for (int i = 0; i < layerDataList.size(); i++) {
                TerrainLayerData data = layerDataList.get(i);
                if (data.compareGUID(guid)) return data;
            }
            TerrainLayerData data = new TerrainLayerData(guid);
            data.update(textureResolution);
            layerDataList.add(data);
            return data;
        }
    }

    public void removeLayerData(OHString guid) {
        synchronized (layerDataList) {
            for (int i = layerDataList.size() - 1; i >= 0; i--) {
                if (layerDataList.get(i).compareGUID(guid)) {
                    layerDataList.remove(i).destroy();
                }
            }
        }
    }

    /**
     * Writes the whole data into the file, replacing what it held. Returns false (and prints the
     * cause) when the file can't be written.
     */
    public boolean serializeToFile(File file) {
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new GZIPOutputStream(new FileOutputStream(file))))) {
            out.writeUTF(MAGIC);
            out.writeInt(VERSION);
            writeTable(out, heightMap.getBuffer(), heightMap.getResolution());
            out.writeInt(textureResolution);
            synchronized (layerDataList) {
                out.writeInt(layerDataList.size());
                for (int i = 0; i < layerDataList.size(); i++) {
                    TerrainLayerData data = layerDataList.get(i);
                    data.update(textureResolution);
                    out.writeUTF(data.getGuid().toString());
                    writeTable(out, data.getBuffer(), textureResolution);
                }
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Reads a file written by serializeToFile. Throws IOException for a file of another format.
     */
    public static TerrainData loadFromFile(File file) throws IOException {
        try (FileInputStream fileIn = new FileInputStream(file);
             DataInputStream in = new DataInputStream(new BufferedInputStream(new GZIPInputStream(fileIn)))) {
            if (!MAGIC.equals(in.readUTF())) throw new IOException("Not a terrain data file: " + file);
            int version = in.readInt();
            if (version > VERSION) throw new IOException("Unknown terrain data version " + version);

            int heightResolution = in.readInt();
            TerrainData data = new TerrainData(heightResolution, 1);
            try {
                readValues(in, data.heightMap, heightResolution);

                data.textureResolution = in.readInt();
                int layers = in.readInt();
                for (int i = 0; i < layers; i++) {
                    String guid = in.readUTF();
                    int resolution = in.readInt();
                    Table table = new Table(resolution);
                    try {
                        readValues(in, table, resolution);
                    } catch (IOException | RuntimeException e) {
                        table.destroy();
                        throw e;
                    }
                    TerrainLayerData layerData = new TerrainLayerData(guid, table);
                    layerData.update(data.textureResolution);
                    data.layerDataList.add(layerData);
                }
                return data;
            } catch (IOException | RuntimeException e) {
                data.destroy();
                throw e;
            }
        }
    }

    public void destroy() {
        heightMap.destroy();
        synchronized (layerDataList) {
            for (int i = 0; i < layerDataList.size(); i++) {
                layerDataList.get(i).destroy();
            }
            layerDataList.clear();
        }
    }

    private static void writeTable(DataOutputStream out, NativeFloatBuffer buffer, int resolution) throws IOException {
        out.writeInt(resolution);
        int count = resolution * resolution;
        for (int i = 0; i < count; i++) {
            out.writeFloat(buffer != null ? buffer.get(i) : 0f);
        }
    }

    private static void readValues(DataInputStream in, Table table, int resolution) throws IOException {
        for (int y = 0; y < resolution; y++) {
            for (int x = 0; x < resolution; x++) {
                table.setHeightQuick(x, y, in.readFloat());
            }
        }
    }
}
