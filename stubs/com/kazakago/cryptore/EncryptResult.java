/*
 * Stand-in for the Cryptore library (com.kazakago.cryptore), which no registry serves. NOT the real
 * library: a small replacement written for this project from its callers (Utils/FileGUID), with
 * only the members the project uses. The bytes an encryption produced.
 */
package com.kazakago.cryptore;

public class EncryptResult {
    private final byte[] bytes;
    private final byte[] cipherIV;

    EncryptResult(byte[] bytes, byte[] cipherIV) {
        this.bytes = bytes;
        this.cipherIV = cipherIV;
    }

    public byte[] getBytes() {
        return bytes;
    }

    byte[] getCipherIV() {
        return cipherIV;
    }
}
