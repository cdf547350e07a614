/*
 * Stand-in for the Cryptore library (com.kazakago.cryptore), which no registry serves. NOT the real
 * library: a small replacement written for this project from its callers (Utils/FileGUID), with
 * only the members the project uses. The bytes a decryption gave back.
 */
package com.kazakago.cryptore;

public class DecryptResult {
    private final byte[] bytes;

    DecryptResult(byte[] bytes) {
        this.bytes = bytes;
    }

    public byte[] getBytes() {
        return bytes;
    }
}
