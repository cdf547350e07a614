/*
 * Round-trips a random file GUID through FileGUID and Gson. The GUID is created with the cryptore
 * from the application context and serialised to JSON that must not contain the plain GUID. The
 * JSON is then parsed and decrypted with a freshly obtained cryptore, which must give back the
 * same string.
 */
package com.valrerix.enginestable.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class FileGUIDTest {

    @Test
    public void aFileGuidIsStoredEncryptedAndReadBackWithTheAppKey() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String guid = UUID.randomUUID().toString();

        String saved = new Gson().toJson(FileGUID.createNew(guid, context, FileGUID.getCryptore(context)));
        // A random UUID can only appear in the JSON if it was stored unencrypted, so this check
        // proves the value was encrypted.
        assertFalse(saved.contains(guid));

        // Read back later with a key store opened again, as after a restart.
        FileGUID loaded = new Gson().fromJson(saved, FileGUID.class);
        assertEquals(guid, loaded.getDecrypted(context, FileGUID.getCryptore(context)));
    }
}
