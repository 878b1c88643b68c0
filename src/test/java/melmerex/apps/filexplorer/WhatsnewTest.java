/*
 * Drives the what's-new screen with ScreenTest's local server and player bridge: text sizing,
 * subscribing and storing agreement, how the intro is loaded or cued, the playlist and channel
 * feed buttons, and how the controls follow player state, seeking, full screen and the activity's
 * lifecycle.
 */
package melmerex.apps.filexplorer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.microsoft.appcenter.AppCenter;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayerBridge;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class WhatsnewTest extends ScreenTest {
    private whatsnew open() {
        return Robolectric.buildActivity(whatsnew.class).setup().get();
    }

    @Test
    public void showsTitleSizesTextSubscribesAndAgreeingIsStored() {
        whatsnew screen = open();
        // Creating the screen configures AppCenter.
        assertTrue(AppCenter.isConfigured());
        TextView title = screen.findViewById(R.id.ttext);
        assertEquals(screen.getString(R.string.ttext), title.getText().toString());
        ((SeekBar) screen.findViewById(R.id.seekBar)).setProgress(5);
        // Progress 5 sizes both the text and the title at 20.
        assertEquals(20f, ((TextView) screen.findViewById(R.id.whatsnewtxt)).getTextSize(), 0.01);
        assertEquals(20f, title.getTextSize(), 0.01);

        screen.findViewById(R.id.subscribe).performClick();
        // Subscribe starts an activity for the channel's page.
        assertEquals("https://youtube.com/@samplechannel", shadowOf(screen).getNextStartedActivity().getDataString());

        screen.findViewById(R.id.agreed).performClick();
        assertTrue(screen.isFinishing());
        // Agreeing finishes the screen and stores true under fvalue in the WFirstTime preferences.
        assertTrue(screen.getSharedPreferences("WFirstTime", Context.MODE_PRIVATE).getBoolean("fvalue", false));
    }

    @Test
    public void readyPlayerLoadsTheIntroTheFirstTimeAndOnlyCuesItLaterForPlayToStart() {
        whatsnew first = open();
        ready(first);
        // The first opening loads the intro from 0 seconds and shows the ycb view.
        assertEquals("javascript:loadVideo('RHts0QzK45s', 0.0)", command(first));
        assertEquals(View.VISIBLE, first.findViewById(R.id.ycb).getVisibility());
        first.finish();

        whatsnew later = open();
        YouTubePlayerBridge bridge = ready(later);
        // A second opening only cues it, so nothing plays until asked.
        assertEquals("javascript:cueVideo('RHts0QzK45s', 0.0)", command(later));
        bridge.sendStateChange("CUED");
        shadowOf(getMainLooper()).idle();
        // Play is sent once the player reports CUED.
        later.findViewById(R.id.ppv).performClick();
        assertEquals("javascript:playVideo()", command(later));
    }

    @Test
    public void feedsShowButtonsThatCueTheirVideos() throws Exception {
        answers.put("/feeds/videos.xml?playlist_id=PLexamplePlaylistId0000000000000", feed("p1", "p2", "p3"));
        // Playlist feed p1 to p3 and channel feed c1, c2; each button appears once its feed is
        // parsed.
        answers.put("/feeds/videos.xml?channel_id=UCexampleChannelId000000", feed("c1", "c2"));
        whatsnew screen = open();
        View playlist = screen.findViewById(R.id.rvid);
        View channel = screen.findViewById(R.id.slv);
        waitFor(() -> playlist.getVisibility() == View.VISIBLE && channel.getVisibility() == View.VISIBLE);
        channel.performClick();

        ready(screen);
        // After ready the player loads p3, the playlist's last entry, even though channel was
        // clicked earlier.
        assertEquals("javascript:loadVideo('p3', 0.0)", command(screen));
        channel.performClick();
        // Channel cues its first entry, c1, and playlist cues its last, p3; both start at 5
        // seconds.
        assertEquals("javascript:cueVideo('c1', 5.0)", command(screen));
        playlist.performClick();
        assertEquals("javascript:cueVideo('p3', 5.0)", command(screen));
    }

    @Test
    public void controlsFollowThePlayerAndTheScreen() {
        ActivityController<whatsnew> controller = Robolectric.buildActivity(whatsnew.class).setup();
        whatsnew screen = controller.get();
        YouTubePlayerBridge bridge = ready(screen);
        View playPause = screen.findViewById(R.id.ppv);
        bridge.sendStateChange("PLAYING");
        shadowOf(getMainLooper()).idle();
        // The play/pause button acts on the reported state: PLAYING makes it pause, PAUSED makes
        // it play.
        playPause.performClick();
        assertEquals("javascript:pauseVideo()", command(screen));
        bridge.sendStateChange("PAUSED");
        shadowOf(getMainLooper()).idle();
        playPause.performClick();
        assertEquals("javascript:playVideo()", command(screen));

        bridge.sendVideoDuration("125");
        bridge.sendVideoCurrentTime("61.5");
        // Time updates send no command; the last one is still the play.
        assertEquals("javascript:playVideo()", command(screen));
        assertEquals("2:05", ((TextView) screen.findViewById(R.id.tt)).getText().toString());
        // 125 s shows as 2:05, and 61.5 s as 1:01, dropping the fraction.
        assertEquals("1:01", ((TextView) screen.findViewById(R.id.ct)).getText().toString());
        SeekBar seek = screen.findViewById(R.id.sbyt);
        seek.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        // A right-key step on the seek bar seeks the player to the bar's new progress, sent as a
        // float.
        assertEquals("javascript:seekTo(" + (float) seek.getProgress() + ")", command(screen));

        screen.findViewById(R.id.efs).performClick();
        // efs puts the player view into full screen.
        assertTrue(find(screen.getWindow().getDecorView(), YouTubePlayerView.class).isFullScreen());

        controller.pause();
        // Pausing the activity pauses the video, and resuming plays it again.
        assertEquals("javascript:pauseVideo()", command(screen));
        controller.resume();
        assertEquals("javascript:playVideo()", command(screen));
        // Kept before destroy so the WebView can be checked afterwards.
        WebView player = web(screen);
        controller.pause().stop().destroy();
        assertTrue(shadowOf(player).wasDestroyCalled());
    }
}
