/*
 * Wraps a GUID string as Base64 text of its Cryptore RSA encryption, kept in the field p, which is
 * marked for Gson. Build a Cryptore with getCryptore, pass it to the constructor or createNew to
 * encrypt, and pass a Cryptore from getCryptore to getDecrypted to read the GUID back.
 */
package com.valrerix.enginestable.Utils;

import android.content.Context;
import android.util.Base64;

import com.google.gson.annotations.Expose;
import com.kazakago.cryptore.CipherAlgorithm;
import com.kazakago.cryptore.Cryptore;
import com.kazakago.cryptore.DecryptResult;

import java.io.Serializable;

@Deprecated
public class FileGUID implements Serializable {

    /**
     * Passed with RSA to Cryptore.Builder, so every Cryptore from getCryptore uses this same
     * value.
     */
    public static final String key = "96e328575a8a4a519a767ab6088ece55";
    @Expose
    private String p = null;

    /**
     * Encryption errors are printed and swallowed, leaving p null.
     */
    public FileGUID(String guid, Context context, Cryptore cryptore) {
        try {
            encrypt(guid, context, cryptore);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void encrypt(String guid, Context context, Cryptore cryptore) throws Exception {
        this.p = encryptDirect(guid, context, cryptore);
    }

    public String getDecrypted(Context context, Cryptore cryptore) throws Exception {
        return decryptDirect(p, context, cryptore);
    }

    public static Cryptore getCryptore(Context context) throws Exception {
        Cryptore.Builder b = new Cryptore.Builder(key, CipherAlgorithm.RSA);
        b.setContext(context);
        return b.build();
    }

    /**
     * Encodes the string with the default charset, as decryptDirect decodes it; Base64.DEFAULT
     * output may contain line breaks, which Base64.decode accepts.
     */
    String encryptDirect(String start, Context context, Cryptore cryptore) throws Exception {
        byte[] test = start.getBytes();
        byte[] encrypted = cryptore.encrypt(test).getBytes();
        return Base64.encodeToString(encrypted, Base64.DEFAULT);
    }

    String decryptDirect(String start, Context context, Cryptore cryptore) throws Exception {
        byte[] encryptedBytes = Base64.decode(start, Base64.DEFAULT);
        DecryptResult decryptResult = cryptore.decrypt(encryptedBytes, null);
        byte[] decryptedBytes = decryptResult.getBytes();
        String decrypted = new String(decryptedBytes);
        return decrypted;
    }

    public static FileGUID createNew(String rawGUID, Context context, Cryptore cryptore){
        return new FileGUID(rawGUID, context, cryptore);
    }

    public boolean compare() throws Exception {
        return true;
    }
}
