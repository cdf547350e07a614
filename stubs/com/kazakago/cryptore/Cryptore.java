/*
 * Stand-in for the Cryptore library (com.kazakago.cryptore), which no registry serves. NOT the real
 * library: a small replacement written for this project from its callers (Utils/FileGUID), with
 * only the members the project uses. The real one keeps its key in the Android key store; this one
 * makes an RSA key pair per alias with the platform's java.security, keeps it in the app's private
 * preferences (or in memory when no context is given) and encrypts/decrypts with RSA/ECB/PKCS1.
 */
package com.kazakago.cryptore;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;

public class Cryptore {
    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";
    private static final String PREFERENCES = "cryptore_keys";
    private static final Map<String, KeyPair> memoryKeys = new HashMap<>();

    private final KeyPair keyPair;

    private Cryptore(KeyPair keyPair) {
        this.keyPair = keyPair;
    }

    public EncryptResult encrypt(byte[] plainBytes) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, keyPair.getPublic());
        return new EncryptResult(cipher.doFinal(plainBytes), cipher.getIV());
    }

    /**
     * RSA uses no IV, so cipherIV may be null.
     */
    public DecryptResult decrypt(byte[] encryptedBytes, byte[] cipherIV) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, keyPair.getPrivate());
        return new DecryptResult(cipher.doFinal(encryptedBytes));
    }

    private static synchronized KeyPair keyPairFor(String alias, Context context) throws GeneralSecurityException {
        if (context == null) {
            KeyPair pair = memoryKeys.get(alias);
            if (pair == null) {
                pair = newKeyPair();
                memoryKeys.put(alias, pair);
            }
            return pair;
        }
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        String publicKey = preferences.getString(alias + ".public", null);
        String privateKey = preferences.getString(alias + ".private", null);
        if (publicKey != null && privateKey != null) {
            KeyFactory factory = KeyFactory.getInstance("RSA");
            return new KeyPair(
                    factory.generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.NO_WRAP))),
                    factory.generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.NO_WRAP))));
        }
        KeyPair pair = newKeyPair();
        preferences.edit()
                .putString(alias + ".public", Base64.encodeToString(pair.getPublic().getEncoded(), Base64.NO_WRAP))
                .putString(alias + ".private", Base64.encodeToString(pair.getPrivate().getEncoded(), Base64.NO_WRAP))
                .apply();
        return pair;
    }

    private static KeyPair newKeyPair() throws GeneralSecurityException {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        return generator.generateKeyPair();
    }

    public static class Builder {
        private final String alias;
        private final CipherAlgorithm algorithm;
        private Context context;

        public Builder(String alias, CipherAlgorithm algorithm) {
            this.alias = alias;
            this.algorithm = algorithm;
        }

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Cryptore build() throws GeneralSecurityException {
            if (algorithm != CipherAlgorithm.RSA) {
                throw new GeneralSecurityException("unsupported algorithm " + algorithm);
            }
            return new Cryptore(keyPairFor(alias, context));
        }
    }
}
