/*
 * Drives the expired screen under Robolectric with ScreenTest's local server: its date, version
 * and text sizing, the three outcomes of the update check, the latest-video feed with the player's
 * commands, and the update dialog.
 */
package melmerex.apps.filexplorer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayerBridge;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class ExpiredTest extends ScreenTest {
    /**
     * Path and query that the update check asks for, as they arrive at the local server.
     */
    private static final String UPDATE_FILE = "/exampledev/quickupdates/raw/main/baplv.json";

    private expired open() {
        return Robolectric.buildActivity(expired.class).setup().get();
    }

    /** The message once the update check has answered; null serves no update file. */
    private String updateMessage(String published) throws InterruptedException {
        // With nothing stored the server answers 404, which the screen reports as a failed check.
        if (published != null) {
            answers.put(UPDATE_FILE, "{\"baplA\": " + published + ", \"baplG\": 1}");
        }
        expired screen = open();
        TextView message = screen.findViewById(R.id.whatsnewtxt);
        // The message keeps the checking text until the request answers, so this waits for it to
        // change.
        waitFor(() -> !message.getText().toString().equals(screen.getString(R.string.checking)));
        return message.getText().toString();
    }

    @Test
    public void showsDateAndVersionAndSizesText() {
        expired screen = open();
        TextView date = screen.findViewById(R.id.todaydate);
        assertEquals("Today's date: " + new SimpleDateFormat("dd MMMM yyyy", Locale.getDefault()).format(new Date()),
                date.getText().toString());
        assertEquals("Version: 1.7A7i", ((TextView) screen.findViewById(R.id.versionname)).getText().toString());
        ((SeekBar) screen.findViewById(R.id.seekBar)).setProgress(4);
        // At seek bar progress 4, both the date and the message are sized 19.
        assertEquals(19f, date.getTextSize(), 0.01);
        assertEquals(19f, ((TextView) screen.findViewById(R.id.whatsnewtxt)).getTextSize(), 0.01);
    }

    @Test
    public void updateCheckTellsAnUpdateTheExpiryOrThatItFailed() throws Exception {
        assertTrue(updateMessage(null).startsWith("Sorry, Could not check if updates are available."));
        // With 23 in the file the screen offers an update; with 22 it shows the expiry explanation
        // instead.
        assertEquals("Update available.", updateMessage("23"));
        assertTrue(updateMessage("22").startsWith("You are seeing this message because"));
    }

    @Test
    public void feedShowsLatestVideoAndReadyPlayerLoadsTheIntro() throws Exception {
        answers.put("/feeds/videos.xml?playlist_id=PLYeOeLSGtixAXsyag5fiLNS1R2rkTGvlc", feed("v1", "v2"));
        expired screen = open();
        View latest = screen.findViewById(R.id.slv);
        // The button appears only once the feed has been fetched and parsed.
        waitFor(() -> latest.getVisibility() == View.VISIBLE);
        // Clicked before the player is ready.
        latest.performClick();

        YouTubePlayerBridge bridge = ready(screen);
        bridge.sendVideoCurrentTime("7.5");
        // Once ready, the player is given the intro at a 5-second start, not the clicked video.
        assertEquals("javascript:loadVideo('w1ZHaEgB4y4', 5.0)", command(screen));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.yvpi).getVisibility());
        latest.performClick();
        // After ready, the same button cues the feed's first entry, v1, at 5 seconds.
        assertEquals("javascript:cueVideo('v1', 5.0)", command(screen));
        bridge.sendStateChange("CUED");
        shadowOf(getMainLooper()).idle();
        // Once the player reports CUED, the play/pause button sends play.
        screen.findViewById(R.id.ppv).performClick();
        assertEquals("javascript:playVideo()", command(screen));
    }

    @Test
    public void updateOpensTheStoreAndAgreedEndsTheApp() {
        expired screen = open();
        screen.findViewById(R.id.update).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Agreeing in the dialog starts the app's store page.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("market://details?id=example.apps.filexplorer", shadowOf(screen).getNextStartedActivity().getDataString());

        assertThrows(ArithmeticException.class, () -> screen.findViewById(R.id.agreed).performClick());
    }
}
