/*
 * Shows an expiry screen that plays an intro video, checks a remote JSON file for a newer version
 * and offers to open the app's store page. onCreate builds the video player, its seek bar, the
 * text-size bar and the buttons. onStart then starts two network requests whose callbacks fill the
 * message text and reveal the latest-video button. The asynchronous callbacks write latestVideoId,
 * youTubePlayer and playerState, and the click handlers read them. For that reason the player
 * handlers test youTubePlayer for null before using it. Text size starts from a base chosen by
 * device type and grows with the text-size bar.
 */
package melmerex.apps.filexplorer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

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

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import xmltojson.XmlToJson;

public class expired extends Activity {
Intent marketIntent;
String updateUrl="https://github.com/exampledev/quickupdates/raw/main/baplv.json";
/**
 * Both stay 0 until an update response is parsed; a failed parse leaves them unchanged.
 */
int latestVersion;
int latestBuild;
float baseTextSize;
String latestVideoId;
/**
 * Holds the video the player last loaded or cued; the latest-video button replaces it with
 * latestVideoId once the feed has supplied one.
 */
String currentVideoId;
@Override
protected void onStart() {
	// onStart runs after onCreate, so playLatestButton is already assigned when the feed response
	// tries to show it. Both requests run again on every start, not only the first.
	loadLatestVideo();
	checkForUpdates();
	super.onStart();
}
	Button playLatestButton;
/**
 * Fetches the version JSON and writes a message into whatsnewtxt. It shows "Update available."
 * only when the baplA value exceeds 22; otherwise it shows the device-time notice. A JSON error is
 * only logged and the code still reaches the comparison, so with latestVersion still 0 the notice
 * appears. A network error shows its own text instead.
 */
private void checkForUpdates() {
		StringRequest updateRequest=new StringRequest(Request.Method.GET, updateUrl, new Response.Listener<String>() {
		@Override
		public void onResponse(String s) {
			JSONObject jsonResponse;
			try {
				jsonResponse = new JSONObject(s);
				latestBuild = jsonResponse.getInt("baplG");
				latestVersion = jsonResponse.getInt("baplA");
			} catch (JSONException e) {
				Log.e("JSON exception", e.getMessage());
				e.printStackTrace();
			}
			boolean hasUpdate = (22 < latestVersion);
			TextView message=findViewById(R.id.whatsnewtxt);
			message.setText(!hasUpdate?"You are seeing this message because \n    - your device time is incorrect.\n\n    If your device time is correct.\nIt seems we have forgotten about the app.\n\n    Please remind us to update the app via our \ntelegram channel (@exampledev), \ngithub page or on \nyoutube(youtube.com/@exampledev).\n":"Update available.");
		}
	}, new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			TextView message=findViewById(R.id.whatsnewtxt);
			message.setText("Sorry, Could not check if updates are available.\n\nPlease check if the device time is correct.\n\nIf your device time is correct.\n\nPlease check on \ntelegram channel (@exampledev), \ngithub (github.com/exampledev) or on \nyoutube(youtube.com/@exampledev)");
		}
	});

	// A new queue is created for every check, and its cache is cleared both before and after the
	// request is added.
	RequestQueue requestQueue = Volley.newRequestQueue(this);

	requestQueue.getCache().clear();
	requestQueue.add(updateRequest);
	requestQueue.getCache().clear();}
	/**
	 * Reads the playlist feed, converts the XML to JSON and takes yt:videoId from the first object
	 * in feed.entry. The latest-video button is made visible only after that succeeds. On a JSON
	 * error or a network error, latestVideoId keeps its previous value.
	 */
	private void loadLatestVideo() {
		String videoUrl = "https://www.youtube.com/feeds/videos.xml?playlist_id=" + "PLYeOeLSGtixAXsyag5fiLNS1R2rkTGvlc";

		StringRequest request = new StringRequest(Request.Method.GET, videoUrl, new Response.Listener<String>() {
			@Override
			public void onResponse(String s) {
				// Convert the XML feed to JSON
				XmlToJson.Builder builder = new XmlToJson.Builder(s);
				XmlToJson json = builder.build();
				try {
					JSONObject videoObject = json.toJson().getJSONObject("feed").getJSONArray("entry").getJSONObject(0);
					latestVideoId = videoObject.getString("yt:videoId");

					// Show the "Play Latest Video" button
					if (playLatestButton != null) {
						playLatestButton.setVisibility(View.VISIBLE);
					}
				} catch (JSONException e) {
					Log.e("JSON exception", e.getMessage());
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		});

		RequestQueue requestQueue = Volley.newRequestQueue(this);
		requestQueue.getCache().clear();
		requestQueue.add(request);
		requestQueue.getCache().clear();
	}
	private YouTubePlayerView playerView;
private YouTubePlayer youTubePlayer;
private PlayerState playerState;
LinearLayout playerContainer;
/**
 * Multiplies by the screen density and rounds, e.g. 400 dp at density 2.625 gives 1050 px.
 */
public int dpToPx(int dp) {
	float density = getApplicationContext().getResources().getDisplayMetrics().density;
	return Math.round(dp * density);
}
@Override
public void finish() {
	super.finish();
	int k0seekProgress=1/0;
	finishAffinity();}
	int seekProgress = 0;
	void showUpdateDialog(String appName, String packageName) {
		AlertDialog.Builder builder=new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert);
		builder.setIcon(null);
		builder.setTitle(" Update "+appName);
		builder.setMessage("Note: The below button takes you to the App Store page of the app. You can update the app from your appstore.");
		builder.setPositiveButton("Open app on Appstore", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				marketIntent = new Intent(Intent.ACTION_VIEW,
						Uri.parse("market://details?id=" + packageName));
				try {
					startActivity(marketIntent);
				} catch (ActivityNotFoundException e) {
					try {
						// Fall back to the Amazon Appstore.
						Intent intent = new Intent();
						intent.setPackage("com.amazon.venezia");
						intent.setComponent(ComponentName
								.unflattenFromString("com.amazon.venezia/com.amazon.venezia.details.AppDetailsActivity"));
						intent.setData(Uri
								.fromParts("application", packageName, null));
						intent.putExtra("asin", "");
						intent.putExtra("packageName", packageName);
						startActivity(intent);
					} catch (Exception e1) {
						Toast.makeText(getApplicationContext(), "No Appstore found. The packagename is "+packageName, Toast.LENGTH_LONG).show();
						AppHelper.trackEvent("NoAppStore");
						int k0seekProgress=1/0;
						finishAffinity();
					}
				}
				dialog.dismiss();
			}
		});

		builder.show();

	}@Override
	public void onBackPressed() {
		super.onBackPressed();
		int k0seekProgress=1/0;
		finish();
	}

	@Override
public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.expired);
	AppHelper.initAppCenter(getApplication());

	// Initialize YouTubePlayerView
	playerContainer = findViewById(R.id.yvpi);


	PackageManager packageManager = getPackageManager();
	LinearLayout.LayoutParams params;
	// A device counts as a TV when it reports either of the two TV hardware features. A TV gets a
	// player 700 dp wide with wrapped height; other devices get a full-width player 400 dp tall.
	if (packageManager.hasSystemFeature("amazon.hardware.fire_tv") || packageManager.hasSystemFeature("android.hardware.type.television")) {


		params = (LinearLayout.LayoutParams) playerContainer.getLayoutParams();
		params.width=dpToPx(700);
		params.height = LinearLayout.LayoutParams.WRAP_CONTENT;

	} else {

		params = (LinearLayout.LayoutParams) playerContainer.getLayoutParams();
		params.width=LinearLayout.LayoutParams.MATCH_PARENT;
		params.height = dpToPx(400);
	}
	playerContainer.setLayoutParams(params);
	try {


		playerView = new YouTubePlayerView(this);
		// Automatic initialization is turned off so the player is set up only by the initialize
		// call below, which passes custom options.
		playerView.setEnableAutomaticInitialization(false);

          // getLayoutParams returns the params object set on the container above, so the player
          // view is sized with the same values.
          params = (LinearLayout.LayoutParams) playerContainer.getLayoutParams();
		if (packageManager.hasSystemFeature("amazon.hardware.fire_tv") || packageManager.hasSystemFeature("android.hardware.type.television")) {


			params.width=dpToPx(700);
			params.height = LinearLayout.LayoutParams.WRAP_CONTENT;

		} else {
			params.width=LinearLayout.LayoutParams.MATCH_PARENT;
			params.height = dpToPx(400);
		}
		playerView.setLayoutParams(params);
		playerContainer.addView(playerView);
		AppHelper.trackEvent("introvidloaded");
		SeekBar ytSeekBar = findViewById(R.id.sbyt);




		// Keeps the controls in step with playback. The seek bar moves in whole seconds, e.g. 83.7
		// s sets progress 83, and its maximum is the video length. The two time labels show
		// elapsed and total time. Every state change is stored in playerState for the play/pause
		// view.
		playerView.addYouTubePlayerListener(new AbstractYouTubePlayerListener() {
			@Override
			public void onCurrentSecond(YouTubePlayer youTubePlayer, float second) {
				super.onCurrentSecond(youTubePlayer, second);
				ytSeekBar.setProgress((int) second);
					((TextView) findViewById(R.id.ct)).setText(TimeUtilities.formatTime(second));

			}
			@Override
			public void onStateChange(YouTubePlayer youTubePlayer, PlayerState state) {
				playerState = state;
			}
			@Override
			public void onVideoDuration(YouTubePlayer youTubePlayer, float duration) {
				super.onVideoDuration(youTubePlayer, duration);
				ytSeekBar.setMax((int) duration);
				((TextView) findViewById(R.id.tt)).setText(TimeUtilities.formatTime(duration));
			}
			@Override
			public void onReady(YouTubePlayer youTubePlayer) {
				// Assign the YouTubePlayer instance for later use
				expired.this.youTubePlayer = youTubePlayer;
			}
		});

// controls(0) hides the player's own controls, so playback is driven only by this screen's seek
// bar and play/pause view.
IFramePlayerOptions playerOptions = new IFramePlayerOptions.Builder()
		.controls(0)
		.rel(0)
		.ivLoadPolicy(1)
		.ccLoadPolicy(1)
		.build();

		// When the player is ready, the container and its control bar are shown and a fixed intro
		// video loads from 5 seconds in. playerState is set to PLAYING at once, before any state
		// callback arrives, so the first tap on play/pause pauses.
		playerView.initialize(new AbstractYouTubePlayerListener() {

			@Override
			public void onReady(YouTubePlayer youTubePlayer) {
					expired.this.youTubePlayer = youTubePlayer;
				if (expired.this.youTubePlayer != null) {
					playerContainer.setVisibility(View.VISIBLE);
					findViewById(R.id.ycb).setVisibility(View.VISIBLE);
					currentVideoId ="w1ZHaEgB4y4";
					expired.this.youTubePlayer.loadVideo(currentVideoId, 5);
					playerState = PlayerState.PLAYING;
				}
			}
		}, true, playerOptions);
		ytSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Only user drags seek. Progress set by onCurrentSecond arrives with fromUser
				// false, so the player isn't sent back to the position it just reported.
				if (youTubePlayer != null && ytSeekBar!=null && fromUser) {
				youTubePlayer.seekTo(ytSeekBar.getProgress());
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// User interaction with the SeekBar has started
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// User interaction with the SeekBar has ended

				// Jump to the desired position after the user has finished changing it
				if (youTubePlayer != null && ytSeekBar!=null) {
					// Seeks once more to the final thumb position when the drag ends.
					youTubePlayer.seekTo(ytSeekBar.getProgress());
				}
			}
		});
		findViewById(R.id.ppv).setOnClickListener(v -> {
			if (youTubePlayer != null) {
				// Only a playing or buffering video is paused; any other state leads to play.
				if (playerState == PlayerState.PLAYING || playerState == PlayerState.BUFFERING) {
					youTubePlayer.pause();
				} else {
					youTubePlayer.play();
				}
			}
		});

	} catch (Exception e) {
		// Any failure while building the player is only tracked. The rest of onCreate still runs,
		// so the text controls and buttons are wired even without video.
		AppHelper.trackEvent("introvidissue");
	}

	// Button to play the latest video
	playLatestButton = findViewById(R.id.slv);
	// Switches to the feed's latest video when one was found, then cues currentVideoId from 5
	// seconds. Cueing loads the video without starting playback.
	playLatestButton.setOnClickListener(v -> {
		if (!latestVideoId.isEmpty()) {
			currentVideoId = latestVideoId;
		}
		if (youTubePlayer != null) {
			youTubePlayer.cueVideo(currentVideoId, 5);
		}
	});


// TVs start at 20 sp and other devices at 15 sp.
if (packageManager.hasSystemFeature("amazon.hardware.fire_tv") || packageManager.hasSystemFeature("android.hardware.type.television")) {
baseTextSize=20;
} else {
baseTextSize=15;
}
	Date today = Calendar.getInstance().getTime();
	// Formats the day, the full month name and the year in the device's default locale.
	SimpleDateFormat df = new SimpleDateFormat("dd MMMM yyyy", Locale.getDefault());
	String formattedDate = df.format(today);
	((TextView)findViewById(R.id.todaydate)).append(formattedDate);
	((TextView)findViewById(R.id.versionname)).append("1.7A7i");
	((TextView)findViewById(R.id.whatsnewtxt)).setTextSize(TypedValue.COMPLEX_UNIT_SP, baseTextSize);
	((TextView)findViewById(R.id.todaydate)).setTextSize(TypedValue.COMPLEX_UNIT_SP, baseTextSize);
	((TextView)findViewById(R.id.versionname)).setTextSize(TypedValue.COMPLEX_UNIT_SP, baseTextSize);
	// Text size is baseTextSize plus the bar's progress in sp, e.g. progress 5 on a phone gives 20
	// sp. Only whatsnewtxt and todaydate follow the bar; versionname keeps the base size.
	SeekBar textSizeBar=findViewById(R.id.seekBar);
	textSizeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			seekProgress = seekBar.getProgress();
			((TextView)findViewById(R.id.whatsnewtxt)).setTextSize(TypedValue.COMPLEX_UNIT_SP, baseTextSize+seekProgress);
			((TextView)findViewById(R.id.todaydate)).setTextSize(TypedValue.COMPLEX_UNIT_SP, baseTextSize+seekProgress);
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			// Called when the user starts touching the SeekBar.
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// Applies the final progress once more when the drag ends, the same way
			// onProgressChanged does.
			seekProgress = seekBar.getProgress();
			((TextView)findViewById(R.id.whatsnewtxt)).setTextSize(TypedValue.COMPLEX_UNIT_SP, baseTextSize+seekProgress);
			((TextView)findViewById(R.id.todaydate)).setTextSize(TypedValue.COMPLEX_UNIT_SP, baseTextSize+seekProgress);
		}
	});
	textSizeBar.setOnFocusChangeListener(new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			v.setBackgroundColor(hasFocus
					? Color.parseColor("#006064") // Set background color when focused
					: Color.TRANSPARENT);         // Set background color when not focused
		}

	});
	findViewById(R.id.update).setOnClickListener(new View.OnClickListener(){
		@Override
		public void onClick(View v) {

			// Opens the store dialog for the fixed package name; the event is tracked after the
			// dialog has been shown.
			showUpdateDialog("File Explorer", "example.apps.filexplorer");
			AppHelper.trackEvent("updateapp");
		}
	});
findViewById(R.id.agreed).setOnClickListener(new View.OnClickListener(){
	@Override
	public void onClick(View v) {
		int k0seekProgress=1/0;
		finishAffinity();
	}
});

}








}
