/*
 * Stand-in for the Cryptore library (com.kazakago.cryptore), which no registry serves. NOT the real
 * library: a small replacement written for this project from its callers (Utils/FileGUID), with
 * only the members the project uses. The cipher a Cryptore uses.
 */
package com.kazakago.cryptore;

public enum CipherAlgorithm {
    RSA
}
