/*
 * Tests MyDocument's upload flow. pick runs the photo chooser and answers it with a PNG written to
 * the cache. The upload button sends the file with the user's token, and the server's reply is
 * shown in dsp_message. The server stores each accepted file under documents with the user id, the
 * name and the base64 content.
 */
package ekim.cart.gamecardsvn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

import javax.imageio.ImageIO;

/** The signed-in user picks a document photo and uploads it; the server keeps it for the user. */
public class MyDocumentTest extends ShopTestBase {

    /** The user picks a photo in the system chooser (the host answers with a file Uri). */
    private File pick(MyDocument doc) throws Exception {
        doc.findViewById(R.id.btnCapturePicture).performClick();
        // The capture button must start the system chooser for a result; its intent is needed to
        // deliver the answer.
        Intent chooser = shadowOf(doc).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        File photo = new File(app().getCacheDir(), "idcard.png");
        BufferedImage img = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        // Colors one pixel per column along a wrapping diagonal so the image is not a single
        // color.
        for (int x = 0; x < 40; x++) img.setRGB(x, x % 30, 0x00FF7F00 + x);
        ImageIO.write(img, "png", photo);
        // Answers the chooser with OK and a file Uri, as a picking app would.
        shadowOf(doc).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        return photo;
    }

    @Test
    public void uploadedPhotoIsKeptForTheUserAndTheAnswerShown() throws Exception {
        signInSeededUser();
        final MyDocument doc = Robolectric.buildActivity(MyDocument.class).setup().get();
        File photo = pick(doc);
        doc.findViewById(R.id.btnUpload).performClick();
        final TextView message = doc.findViewById(R.id.dsp_message);
        waitFor(() -> message.getText().toString().startsWith("Received"));

        JSONObject kept = server.data.getJSONArray("documents").getJSONObject(0);
        // 1 is the id of the user that signInSeededUser signs in.
        assertEquals(1, kept.getInt("user"));
        assertEquals("idcard.png", kept.getString("name"));
        // The stored content decodes to exactly the bytes of the picked file.
        assertArrayEquals(Files.readAllBytes(photo.toPath()), Base64.getDecoder().decode(kept.getString("content")));
        // The reply names the file and gives its size in bytes, which matches the file's length.
        assertTrue(message.getText().toString().contains("idcard.png (" + photo.length() + " bytes)"));
        // The progress bar ends at 100 after the upload.
        assertEquals(100, ((ProgressBar) doc.findViewById(R.id.progressBar)).getProgress());
    }

    @Test
    public void withoutAValidTokenNothingIsKept() throws Exception {
        // no token: the screen sends the user to Signin
        MyDocument doc = Robolectric.buildActivity(MyDocument.class).setup().get();
        // With no token the screen starts Signin and finishes itself.
        assertEquals(Signin.class.getName(), shadowOf(doc).getNextStartedActivity().getComponent().getClassName());
        assertTrue(doc.isFinishing());

        // a token the server no longer knows: the upload is refused and the refusal shown
        signInSeededUser();
        // Changing the token on the server leaves the app holding one the server no longer
        // accepts.
        server.data.getJSONArray("users").getJSONObject(0).put("token", "renewed");
        final MyDocument doc2 = Robolectric.buildActivity(MyDocument.class).setup().get();
        pick(doc2);
        doc2.findViewById(R.id.btnUpload).performClick();
        final TextView message = doc2.findViewById(R.id.dsp_message);
        waitFor(() -> message.getText().toString().contains("sign in again"));
        assertEquals(0, server.data.getJSONArray("documents").length());
        // After a refusal the upload button is enabled again, so the user can retry.
        assertTrue(doc2.findViewById(R.id.btnUpload).isEnabled());
    }
}
