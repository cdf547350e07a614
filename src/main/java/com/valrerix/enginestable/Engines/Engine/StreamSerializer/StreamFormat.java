package com.valrerix.enginestable.Engines.Engine.StreamSerializer;

/**
 * The binary layout shared by StreamSerializer and StreamDeserializer: a magic header, then
 * steps, each a one-byte code followed by its data (DataOutputStream encoding, big endian).
 * COMMENT: level (byte), text (UTF). BEGIN_BUFFER: name (UTF), type (byte, 0 float / 1 int),
 * capacity (int). VALUES: count (int) then the values. FILL: value, count (int) for a run of one
 * value. FINISH_BUFFER. FINISH_FILE.
 */
final class StreamFormat {
    static final int MAGIC = 0x56525853; // "VRXS"
    static final int VERSION = 1;

    static final byte COMMENT = 1;
    static final byte BEGIN_BUFFER = 2;
    static final byte VALUES = 3;
    static final byte FILL = 4;
    static final byte FINISH_BUFFER = 5;
    static final byte FINISH_FILE = 6;

    static final byte TYPE_FLOAT = 0;
    static final byte TYPE_INT = 1;

    /**
     * Runs at least this long are written as one FILL step.
     */
    static final int MIN_FILL_RUN = 8;

    private StreamFormat() {
    }
}
