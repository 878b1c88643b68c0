/*
 * Every Volley connection is redirected to one local HttpServer that answers from a map each test
 * fills before opening its screen and that is emptied after each test; the server itself lives for
 * the whole run. The helpers wait on the main looper, build feeds, find views and play the player
 * page's side.
 */
package melmerex.apps.filexplorer;

import static android.os.Looper.getMainLooper;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.android.volley.toolbox.HurlStack;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayerBridge;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * For the two screens with a video player: the feeds and the update file come from a server on
 * this machine, to which the code's fixed addresses are routed, and the tests play YouTube's part
 * through the player's JavaScript bridge.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScreenTest.LocalHurlStack.class, instrumentedPackages = "com.android.volley")
public abstract class ScreenTest {
    /** Bodies by the requested path and query; anything else is not found. */
    static final Map<String, String> answers = new ConcurrentHashMap<>();
    private static HttpServer server;

    /**
     * Robolectric shadow over Volley's HurlStack, which takes effect because the Config
     * instruments the volley package.
     */
    @Implements(HurlStack.class)
    public static class LocalHurlStack {
        @Implementation
        protected HttpURLConnection createConnection(URL url) throws IOException {
            // Keeps only path and query from the requested URL and sends them to the local
            // server's port over plain http.
            return (HttpURLConnection) new URL("http", "127.0.0.1", server.getAddress().getPort(), url.getFile()).openConnection();
        }
    }

    @Before
    public void startServer() throws IOException {
        // Started once and kept in the static field, so later tests reuse it; port 0 lets the
        // system pick a free port.
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", exchange -> {
                // The key is the full request URI, path plus query, matching how the answers keys
                // are written.
                String body = answers.get(exchange.getRequestURI().toString());
                byte[] bytes = body == null ? new byte[0] : body.getBytes(UTF_8);
                // Unknown paths get 404 with length -1, meaning no body; known ones get 200 with
                // the exact byte count.
                exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : bytes.length);
                exchange.getResponseBody().write(bytes);
                exchange.close();
            });
            server.start();
        }
    }

    @After
    public void forgetAnswers() {
        // Keeps one test's answers from reaching the next.
        answers.clear();
    }

    static String feed(String... videoIds) {
        // Each entry carries its id as both yt:videoId and title.
        StringBuilder feed = new StringBuilder("<feed xmlns:yt=\"http://www.youtube.com/xml/schemas/2015\">");
        for (String id : videoIds) {
            feed.append("<entry><yt:videoId>").append(id).append("</yt:videoId><title>").append(id).append("</title></entry>");
        }
        return feed.append("</feed>").toString();
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls every 10 ms, at most 1000 times (about 10 s), idling the main looper between
        // checks so posted callbacks can change the condition.
        for (int i = 0; !condition.getAsBoolean(); i++) {
            assertTrue("waited 10 s", i < 1000);
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
    }

    /**
     * Depth-first search from view; returns the first match of type, or null.
     */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static WebView web(Activity screen) {
        return find(screen.getWindow().getDecorView(), WebView.class);
    }

    /** The network comes up, the player page loads and YouTube reports the player ready. */
    static YouTubePlayerBridge ready(Activity screen) {
        screen.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(getMainLooper()).idle();
        // The bridge is the JavaScript interface the player page calls, so the tests send its
        // events directly: iframe API ready first, then player ready.
        YouTubePlayerBridge bridge = (YouTubePlayerBridge) shadowOf(web(screen)).getJavascriptInterface("YouTubePlayerBridge");
        bridge.sendYouTubeIFrameAPIReady();
        bridge.sendReady();
        shadowOf(getMainLooper()).idle();
        return bridge;
    }

    /** The last command that the code gave the player. */
    static String command(Activity screen) {
        // Idles first so commands posted to the main looper reach the WebView; each command
        // arrives as a javascript: URL, so the last loaded URL is the last command.
        shadowOf(getMainLooper()).idle();
        return shadowOf(web(screen)).getLastLoadedUrl();
    }
}
