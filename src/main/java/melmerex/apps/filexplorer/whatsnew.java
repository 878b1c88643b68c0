/*
 * Shows an intro screen with adjustable-size text and an embedded video player from the
 * android-youtube-player library, sized and started differently on TV devices. onCreate sets up
 * the text, seek bars and buttons and builds the player. The player object is kept in a field only
 * after onReady fires, so the buttons, seek bars and lifecycle methods all check it for null
 * first. onStart sends two Volley requests for a playlist feed and a channel feed, converts their
 * XML to JSON, and stores one video id from each; the two video buttons later cue these. A boolean
 * in shared preferences, written when the screen finishes, decides whether the intro video
 * autoplays or is only cued.
 */
package melmerex.apps.filexplorer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants.PlayerState;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.options.IFramePlayerOptions;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.ui.utils.TimeUtilities;

import xmltojson.XmlToJson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows what's new in the app together with an intro video player.
 * Finishing the screen marks it as seen.
 */
public class whatsnew extends Activity {

    /**
     * Base text size in sp, set in onCreate (20 on TV, 15 otherwise). The seek bar adds its
     * progress to this base, not to the current size, so moving it back and forth never compounds.
     */
    float baseTextSize;
    LinearLayout playerContainer;
    Button channelVideoButton;
    Button playlistVideoButton;
    /**
     * Last progress read from the text-size seek bar, in whole sp added to baseTextSize.
     */
    int textSizeOffset =0;
    private YouTubePlayerView playerView;
    /**
     * Null until a player listener's onReady stores it; every caller checks for null, so controls
     * do nothing before then.
     */
    YouTubePlayer youTubePlayer;
    String prefsName = "WFirstTime";
    String openSupKey = "OpenSUP";
    SharedPreferences prefs;
    /**
     * Last state from onStateChange, or set to PLAYING directly after loadVideo; null until either
     * happens.
     */
    private PlayerState playerState;
    /**
     * Chosen in onCreate by device type; it is the fallback video when no playlist id has arrived.
     */
    String introVideoId ="";
    /**
     * Id the player was last told to load or cue; the video buttons overwrite it only when their
     * feed id is non-empty.
     */
    String currentVideoId ="";
    /**
     * Empty until the channel feed parses; an empty value makes its button re-cue the current
     * video.
     */
    String channelVideoId ="";
    /**
     * Empty until the playlist feed parses; when set before onReady, it replaces the intro video
     * as the first video shown.
     */
    String playlistVideoId ="";

    /**
     * Both text views get the same size in scaled pixels, so they always stay in step.
     */
    void applyTextSize(float tsize){
        ((TextView)findViewById(R.id.whatsnewtxt)).setTextSize(TypedValue.COMPLEX_UNIT_SP,tsize);
        ((TextView)findViewById(R.id.ttext)).setTextSize(TypedValue.COMPLEX_UNIT_SP,tsize);
    }

        /**
         * Multiplies by screen density and rounds, e.g. 400 dp at density 2.75 gives 1100 px.
         */
        public int dpToPx(int dp) {
            float density = this.getApplicationContext().getResources().getDisplayMetrics().density;
            return Math.round(dp * density);
        }

    /**
     * Any path that calls finish, including the agree button, stores fvalue as true. onReady reads
     * this flag to cue instead of autoplay; apply writes it in the background.
     */
    @Override
    public void finish() {
        super.finish();
        prefs = getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("fvalue",true);
        editor.apply();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.whatsnew);
        float tsize;
        AppHelper.initAppCenter(getApplication());

        playerContainer = findViewById(R.id.yvpi);
        // A device counts as a TV if it reports either feature. TV gets a 700 dp wide container of
        // wrapped height; other devices get full width at 400 dp high.
        if (getPackageManager().hasSystemFeature("amazon.hardware.fire_tv") || getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEVISION)) {
            introVideoId="b_8O0VsyMZM";
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) playerContainer.getLayoutParams();
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            layoutParams.width = dpToPx(700);
            playerContainer.setLayoutParams(layoutParams);
            tsize =20;

        }else{
            introVideoId="RHts0QzK45s";
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) playerContainer.getLayoutParams();
            layoutParams.height = dpToPx(400);
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            playerContainer.setLayoutParams(layoutParams);
            tsize =15;
        }
        // Stored before the first apply so later seek bar changes add their offset to this value.
        baseTextSize=tsize;
        applyTextSize(tsize);
        ((TextView)findViewById(R.id.ttext)).setText(getString(R.string.ttext));



        // tSize scales the text; vSeek shows and sets the video position in whole seconds.
        SeekBar tSize =findViewById(R.id.seekBar);
        SeekBar vSeek =findViewById(R.id.sbyt);
        // Each change recomputes from the base, e.g. base 15 with progress 4 gives 19 sp.
        tSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                textSizeOffset = seekBar.getProgress();
                applyTextSize(baseTextSize + textSizeOffset);
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                textSizeOffset = seekBar.getProgress();
                applyTextSize(baseTextSize + textSizeOffset);
            }
        });
        tSize.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // A focused bar gets a teal background and loses it on blur, which makes the
                // focused bar visible.
                view.setBackgroundColor(hasFocus? Color.parseColor("#006064") :Color.TRANSPARENT);
            }
        });
        Button subscribe = findViewById(R.id.subscribe);
        subscribe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://youtube.com/@samplechannel")));
                AppHelper.trackEvent("subscribe");

            }
        });
        Button agreed = findViewById(R.id.agreed);

        agreed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Any exception while building or wiring the player lands in the catch, which only tracks
        // an event and appends a pointer to the channel.
        try {

            playerView = new YouTubePlayerView(this);

            // Automatic initialization is turned off so that initialize can be called below with
            // custom player options.
            playerView.setEnableAutomaticInitialization(false);

            // The container's own LayoutParams object is sized again by device type and given to
            // the player view as well.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) playerContainer.getLayoutParams();
            if (getPackageManager().hasSystemFeature("amazon.hardware.fire_tv") || getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEVISION)) {
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                layoutParams.width = dpToPx(700);
            }else{
                layoutParams.height = dpToPx(400);
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;

            }
            playerView.setLayoutParams(layoutParams);
            playerContainer.addView(playerView);
            AppHelper.trackEvent("introvidloaded");
            // Reflects playback into vSeek and the two time labels, cutting seconds down to whole
            // numbers.
            playerView.addYouTubePlayerListener(new AbstractYouTubePlayerListener() {
                @Override
                public void onCurrentSecond(YouTubePlayer youTubePlayer, float second) {

                    super.onCurrentSecond(youTubePlayer, second);
                    // Progress set here is not from the user, so the vSeek listener's fromUser
                    // check keeps it from seeking back.
                    vSeek.setProgress((int) second);
                    ((TextView)findViewById(R.id.ct)).setText(TimeUtilities.formatTime(second));
                }
                @Override
                public void onVideoDuration(YouTubePlayer youTubePlayer, float duration) {
                    super.onVideoDuration(youTubePlayer, duration);
                    // Duration becomes the bar's maximum, e.g. 125.7 s gives 125, so progress maps
                    // one step to one second.
                    vSeek.setMax((int) duration);
                    ((TextView)findViewById(R.id.tt)).setText(TimeUtilities.formatTime(duration));

                }
                @Override
                public void onStateChange(YouTubePlayer youTubePlayer, PlayerState state) {
                    playerState=state;
                }

                @Override
                public void onReady(YouTubePlayer youTubePlayer) {
                    whatsnew.this.youTubePlayer = youTubePlayer;

                }
            });
            // Player controls are hidden, so the play/pause button, full-screen button and vSeek
            // act as the controls; related videos are limited, and annotations and captions are
            // shown.
            IFramePlayerOptions playerOptions = new IFramePlayerOptions.Builder()
                    .controls(0)
                    .rel(0)
                    .ivLoadPolicy(1)
                    .ccLoadPolicy(1)
                    .build();
            // The true argument lets the library handle network events for this player.
            playerView.initialize(new AbstractYouTubePlayerListener() {
                @Override
                public void onReady(YouTubePlayer youTubePlayer) {


                    whatsnew.this.youTubePlayer = youTubePlayer;

                    if (youTubePlayer !=null) {
                        // A playlist id from the feed, if it arrived first, takes priority over
                        // the intro id.
                        currentVideoId =(playlistVideoId.isEmpty()? introVideoId : playlistVideoId);
                        playerContainer.setVisibility(View.VISIBLE);
                        findViewById(R.id.ycb).setVisibility(View.VISIBLE);
                        float startPos =0;
                        // Until the screen has been finished once, the video starts playing right away;
                        // afterwards it is only cued.
                        if(getPackageManager().hasSystemFeature("amazon.hardware.fire_tv") || getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEVISION)){
                            prefs = getSharedPreferences(prefsName, Context.MODE_PRIVATE);
                            boolean seenBefore = prefs.getBoolean("fvalue", false);
                            // On TV the video starts at 5 seconds; the same value is used below
                            // when it is only cued.
                            startPos = 5;
                            if(!seenBefore){
                                youTubePlayer.loadVideo(currentVideoId, startPos);
                                playerState=PlayerState.PLAYING;
                                return;
                            }
                        }
                        else{
                            prefs = getSharedPreferences(prefsName, Context.MODE_PRIVATE);
                            boolean seenBefore = prefs.getBoolean("fvalue", false);
                            if(!seenBefore) {
                                youTubePlayer.loadVideo(currentVideoId, 0);
                                playerState=PlayerState.PLAYING;
                                return;
                            }
                        }
                        // Reached only when the screen was finished before: the video is cued at
                        // startPos (5 on TV, 0 elsewhere) and does not play, and playerState is
                        // left for onStateChange to set.
                        youTubePlayer.cueVideo(currentVideoId, startPos);


                    }else {
                        ((TextView)findViewById(R.id.ttext)).append("\nCannot load intro video. Please ensure you have a working internet connection to view the video.\nYou can alternatively browse the video @ https://www.youtube.com/https://youtube.com/@samplechannel");
                    }
                }
            }, true, playerOptions);
            vSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Progress that the user sets is taken as seconds and sent straight to seekTo.
                    // Nothing happens until onReady has stored the player.
                    if(youTubePlayer !=null && fromUser) {

                        // The progress in whole seconds is passed as the seek target, e.g.
                        // progress 42 seeks to 42 s.
                        if(vSeek !=null) youTubePlayer.seekTo(vSeek.getProgress());
                    }
                }
                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // On release the bar seeks again without the fromUser check, so the final
                    // thumb position is applied.
                    if(youTubePlayer !=null) {

                        if(vSeek !=null) youTubePlayer.seekTo(vSeek.getProgress());
                    }
                }
            });

            // Shown once the playlist feed parses. A click cues the playlist video at 5 s without
            // playing; if that id is empty, it re-cues currentVideoId.
            playlistVideoButton = findViewById(R.id.rvid);
            playlistVideoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!playlistVideoId.isEmpty())currentVideoId=playlistVideoId ;
                    if(youTubePlayer !=null) youTubePlayer.cueVideo(currentVideoId,5);

                    }
            });
            // Shown once the channel feed parses; a click works like the playlist button but with
            // channelVideoId.
            channelVideoButton = findViewById(R.id.slv);
            channelVideoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!channelVideoId.isEmpty())currentVideoId=channelVideoId ;
                    if(youTubePlayer !=null) youTubePlayer.cueVideo(currentVideoId,5);
                }
            });

            findViewById(R.id.efs).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Works on playerView directly, so it needs no ready player.
                    playerView.enterFullScreen();
                }
            });
            findViewById(R.id.ppv).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(youTubePlayer !=null) {
                        // Only a playing or buffering video is paused; any other state, including a
                        // cued video and the initial null before a state change, leads to play.
                        if(playerState ==PlayerState.PLAYING || playerState ==PlayerState.BUFFERING) youTubePlayer.pause();
                        else youTubePlayer.play();
                    }
                }
            });


        }catch (Exception e){
            AppHelper.trackEvent("introvidissue");
            ((TextView)findViewById(R.id.ttext)).append("\n\nYou can find an intro video for the app @ https://youtube.com/@samplechannel");
        }


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // playerView is null if building it threw, so release is only called on a created view.
        if (playerView != null) {

            playerView.release();
        }

    }
    @Override
    protected void onPause() {
        super.onPause();
        // Ignored before onReady, since no player is stored yet.
        if (youTubePlayer != null) {

            youTubePlayer.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (youTubePlayer != null) {

            // Calls play whatever the state before the pause, so a video that was only cued also
            // starts playing on resume.
            youTubePlayer.play();
        }
    }

    /**
     * Both feeds are requested each time the screen becomes visible; the responses arrive later on
     * the main thread and may come before or after onReady.
     */
    @Override
    protected void onStart() {

        loadPlaylistFeed();
        loadChannelFeed();

        super.onStart();
    }

    /**
     * Fetches the playlist feed, converts it to JSON and takes the last entry under feed.entry. An
     * empty array gives index -1 and a JSONException, which is logged, leaving playlistVideoId
     * unchanged.
     */
    private void loadPlaylistFeed(){
        String url1 ="https://www.youtube.com/feeds/videos.xml?playlist_id=PLexamplePlaylistId0000000000000";

        StringRequest srr = new StringRequest(
                Request.Method.GET,
                url1,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        XmlToJson xmlToJson = new XmlToJson.Builder(response).build();
                        try {
                            JSONArray items = xmlToJson.toJson().getJSONObject("feed").getJSONArray("entry");
                            int lastIndex = items.length() - 1;
                            JSONObject latestEntry = items.getJSONObject(lastIndex);
                            playlistVideoId = latestEntry.getString("yt:videoId");
                            if (playlistVideoButton !=null) playlistVideoButton.setVisibility(View.VISIBLE);
                            // A ready player is switched to the playlist video, cued at 5 s. This
                            // replaces whatever it showed, but currentVideoId is not updated here.
                            if (youTubePlayer !=null) youTubePlayer.cueVideo(playlistVideoId,5);

                        } catch (JSONException err) {
                            Log.e("JSON exception", err.getMessage());
                            err.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            // Network errors are ignored: the id stays empty and the button keeps its state.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });

        // Each call builds its own request queue and clears its cache before and after queuing the
        // request.
        RequestQueue rq = Volley.newRequestQueue(this);
        rq.getCache().clear();
        rq.add(srr);
        rq.getCache().clear();




    }

    /**
     * Fetches the channel feed and takes the first entry under feed.entry. Unlike the playlist
     * feed, it only stores the id and shows the button, and never cues a video.
     */
    private void loadChannelFeed() {

        String url1 ="https://www.youtube.com/feeds/videos.xml?channel_id=UCexampleChannelId000000";

        StringRequest srr = new StringRequest(
                Request.Method.GET,
                url1,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        XmlToJson xmlToJson = new XmlToJson.Builder(response).build();
                        try {
                            JSONObject latestEntry = xmlToJson.toJson().getJSONObject("feed").getJSONArray("entry").getJSONObject(0);
                            channelVideoId = latestEntry.getString("yt:videoId");
                            if (channelVideoButton !=null) channelVideoButton.setVisibility(View.VISIBLE);

                        } catch (JSONException err) {
                            Log.e("JSON exception", err.getMessage());
                            err.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });

        // Uses the same queue pattern as loadPlaylistFeed: a fresh queue, with its cache cleared
        // around the add.
        RequestQueue rq = Volley.newRequestQueue(this);
        rq.getCache().clear();
        rq.add(srr);
        rq.getCache().clear();
    }

}
