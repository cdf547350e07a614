/*
 * Runs PostAsync and UploadUriAsync against a local ProductServer that is started before each test
 * and stopped after it. Requests report back through a PostInterface built by into, which writes
 * the text and a finished flag into an Outcome. await idles the main looper and sleeps until that
 * flag is set, failing after about five seconds. The first test covers registration, login, a
 * refused login and a request sent after the server has stopped, and checks how
 * PostUtils.checkError grades each error text. The second test creates a post, uploads a
 * 150000-byte file to it, reads the file back byte for byte and expects a second upload to the
 * same post to fail.
 */
package com.valrerix.enginestable.Utils.Post;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;

import com.valrerix.enginestable.Utils.Post.objects.FUUriParameters;
import com.valrerix.enginestable.Utils.Post.objects.Json;
import com.valrerix.enginestable.Utils.Post.objects.PostInterface;
import com.valrerix.enginestable.Utils.Post.objects.PostParameters;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import server.ProductServer;

@RunWith(RobolectricTestRunner.class)
public class PostAsyncTest {

    /**
     * Set to null once a test has stopped the server itself, so stopServer does not stop it twice.
     */
    private ProductServer server;
    private Context context;

    /** What a request ended with: finished true for processFinish, false for processError. */
    private static class Outcome {
        /**
         * Null until a callback runs. The field is volatile so that a callback's write is seen by
         * the polling loop.
         */
        volatile Boolean finished;
        volatile String text;
    }

    @Before
    public void startServer() throws Exception {
        server = ProductServer.start(0);
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() {
        if (server != null) server.stop();
    }

    /**
     * Maps processFinish to finished true and processError to false. The text is written before
     * the volatile flag, so a reader that sees the flag also sees the text.
     */
    private PostInterface into(final Outcome outcome) {
        return new PostInterface() {
            @Override
            public void processFinish(String output) {
                outcome.text = output;
                outcome.finished = true;
            }

            @Override
            public void processError(String err) {
                outcome.text = err;
                outcome.finished = false;
            }
        };
    }

    private Outcome post(String path, Map<String, String> form) throws InterruptedException {
        Outcome outcome = new Outcome();
        // Every path is resolved under backend/view/ on the server's address.
        new PostAsync(into(outcome)).execute(new PostParameters(server.getAddress() + "backend/view/" + path, form, context));
        return await(outcome);
    }

    private static Outcome await(Outcome outcome) throws InterruptedException {
        // Up to 500 rounds of 10 ms, about five seconds. Idling the main looper delivers any
        // callback posted there.
        for (int i = 0; i < 500 && outcome.finished == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Fails with "no answer" if neither callback ran in time.
        assertNotNull("no answer", outcome.finished);
        return outcome;
    }

    /**
     * Builds a form from alternating key and value arguments. An odd count throws
     * ArrayIndexOutOfBoundsException on the last key.
     */
    private static Map<String, String> form(String... pairs) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) map.put(pairs[i], pairs[i + 1]);
        return map;
    }

    @Test
    public void postsFormsAndTellsServerErrorsFromNoConnection() throws Exception {
        // The username and password contain a space, & and =, which must survive form encoding for
        // the later login to match.
        assertEquals(true, post("users/RegisterUser.php", form("username", "ana maria", "password", "p&ss=1")).finished);

        Outcome login = post("users/Login.php", form("username", "ana maria", "password", "p&ss=1"));
        assertEquals(true, login.finished);
        assertEquals("ana maria", Json.getValueFromObject(Json.stringToObject(login.text), "username"));

        Outcome refused = post("users/Login.php", form("username", "ana maria", "password", "wrong"));
        assertEquals(false, refused.finished);
        // A server refusal reaches processError with the server's JSON, and checkError returns 0
        // for it.
        assertEquals("0x0005", Json.getValueFromObject(Json.stringToObject(refused.text), "error_code"));
        assertEquals(0, PostUtils.checkError(refused.text, context, null));

        server.stop();
        Outcome offline = post("users/Login.php", form("username", "ana maria", "password", "p&ss=1"));
        // The server is already stopped here, so the field is cleared to keep stopServer from
        // stopping it again.
        server = null;
        assertEquals(false, offline.finished);
        assertEquals(PostAsync.NO_ETHERNET, offline.text);
        // With no server the error text is PostAsync.NO_ETHERNET. checkError returns 1 for it,
        // just as it does for a non-JSON body such as an HTML page.
        assertEquals(1, PostUtils.checkError(offline.text, context, null));
        assertEquals(1, PostUtils.checkError("<html>bad gateway</html>", context, null));
    }

    @Test
    public void uploadsAFileToAPostAndItIsServedBack() throws Exception {
        post("users/RegisterUser.php", form("username", "bo", "password", "pw"));
        JSONObject login = Json.stringToObject(post("users/Login.php", form("username", "bo", "password", "pw")).text);
        Outcome created = post("community/feed/post.php", form("text", "my level", "language", "en", "imgQuantity", "1",
                "token", login.getString("token"), "userid", login.getString("userid")));
        String postId = Json.getValueFromObject(Json.stringToObject(created.text), "id");

        // 150000 bytes of i*31 truncated to a byte; for example byte 3 is 93. A reordered or
        // truncated upload therefore fails the comparison.
        byte[] image = new byte[150000];
        for (int i = 0; i < image.length; i++) image[i] = (byte) (i * 31);
        File file = File.createTempFile("shot", ".png");
        Files.write(file.toPath(), image);

        Outcome uploaded = new Outcome();
        new UploadUriAsync(into(uploaded)).execute(new FUUriParameters(Uri.fromFile(file),
                server.getAddress() + "backend/view/community/feed/uploadImage.php",
                new String[]{"postid=" + postId, "videolink=null"}, null, context));
        await(uploaded);
        assertEquals(true, uploaded.finished);

        String imageId = Json.getValueFromObject(Json.stringToObject(uploaded.text), "id");
        // Reads the stored image back by id with q=hq and expects exactly the bytes that were
        // uploaded.
        try (InputStream in = new URL(server.getAddress() + "backend/view/community/feed/getImage.php?imageid=" + imageId + "&q=hq").openStream()) {
            assertArrayEquals(image, in.readAllBytes());
        }

        Outcome second = new Outcome();
        new UploadUriAsync(into(second)).execute(new FUUriParameters(Uri.fromFile(file),
                server.getAddress() + "backend/view/community/feed/uploadImage.php",
                new String[]{"postid=" + postId, "videolink=null"}, null, context));
        // The post was created with imgQuantity 1, and a second upload to it is expected to fail.
        assertEquals(false, await(second).finished);
    }
}
