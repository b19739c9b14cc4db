/*
 * Plays one saved video and lets the user play or pause it, seek, share it or delete it. The file
 * path comes from the launching intent's "link_photo_es" extra and is kept in Glob.videopath.
 * onCreate starts loading an interstitial ad, binds the views in FindByID and then sets up the
 * VideoView. From then on the VideoView's prepared, completion and error listeners drive the
 * controls. While the video plays, SeekRunnable reposts itself on the shared handler every 100 ms
 * to move the seek bar and the elapsed-time label, and every pause path removes it. Confirming a
 * delete schedules FinishRunnable, which returns to ad_StartingActivity and closes this screen.
 */
package silver.spoon.videobgchanger.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.ParseException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.io.File;
import java.util.concurrent.TimeUnit;

import silver.spoon.videobgchanger.Glob;
import silver.spoon.videobgchanger.R;
import silver.spoon.videobgchanger.SplashExit.ad_StartingActivity;

public class VideoViewActivity extends Activity implements
	SeekBar.OnSeekBarChangeListener, OnClickListener {

    private final static int RESULT_FROM_SHARE = 99;
    Context ctx;
    /**
     * Request code for the share chooser; onActivityResult uses it to either toast success or log
     * the failure.
     */
    private final static int RESULT_FROM_SHAREDEFAULT = 98;
    VideoView videoview;
    SeekBar seekVideo;
    /**
     * Video length in milliseconds, known only after the player is prepared; it is also the seek
     * bar maximum, so bar progress is a position in ms.
     */
    int duration = 0;
    TextView tvSeekLeft, tvSeekRight;
    String fromActivity = "";
    Handler handler = new Handler();
    ImageView ivBtnPreview, ivBtnDelete, ivBtnBack, ivwhats;
    Context mContext;
    /**
     * Set false by the error listener and true again each time the video is prepared.
     */
    boolean isVgood = true;
    Toolbar mToolBar;
    /**
     * Set only when onPause stops playback, so onResume restarts the video just in that case; a
     * pause by the user leaves it false.
     */
    boolean ispause = false;
    ImageView ivBtnShare;
    RelativeLayout rlScreenView;
    OnClickListener onclickBack = new BackClickListener();
    OnClickListener onclickDelete = new DeleteClickListener();
    OnClickListener onclickPreview = new PreviewClickListener();
    OnClickListener onclickShare = new ShareClickListener();
 
    ProgressDialog pd = null;
    /**
     * Both runnables are single fields because handler.removeCallbacks matches by instance, so
     * posting and removing must use the same object.
     */
    Runnable runnable = new FinishRunnable();
    Runnable seekrunnable = new SeekRunnable();

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	// Keeps the display awake during playback; onDestroy clears the flag again.
	getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	ctx = this;
	// The path must be stored before FindByID and initVideoView, which both read Glob.videopath.
	Glob.videopath = getIntent().getStringExtra("link_photo_es");
	setContentView(R.layout.activity_view_share);
	// Loading is asynchronous; the listener below shows the ad as soon as it arrives, whatever
	// state the screen is in.
	LoadFBInterestial();
	mContext = VideoViewActivity.this;
	mToolBar = findViewById(R.id.maintoolbar);
	FindByID();
	// Runs after FindByID because it needs the bound videoview.
	initVideoView();
    }
	InterstitialAd interstitialAd;
private void LoadFBInterestial() {
	    interstitialAd = new InterstitialAd(this, getString(R.string.interstitial_fb));
	    interstitialAd.setAdListener(new InterstitialAdListener() {
		        @Override
		        public void onInterstitialDisplayed(Ad ad) {
		        }

		        @Override
		        public void onInterstitialDismissed(Ad ad) {
		        }

		        @Override
		        public void onError(Ad ad, AdError adError) {
		        }

		        @Override
		        public void onAdLoaded(Ad ad) {
		            // Interstitial ad is loaded and ready to be displayed
		            interstitialAd.show();
		        }

		        @Override
		        public void onAdClicked(Ad ad) {
		        }

		        @Override
		        public void onLoggingImpression(Ad ad) {
			            // Interstitial ad impression logged

		        }
		    });
	    interstitialAd.loadAd();
	}
    /**
     * The screen area and the preview button share one listener, so tapping either one toggles
     * playback.
     */
    private void FindByID() {
		ivBtnBack = findViewById(R.id.ivBtnBack);
		ivBtnBack.setOnClickListener(onclickBack);
		ivBtnShare = findViewById(R.id.ivBtnShare);
		ivBtnShare.setOnClickListener(onclickShare);
		ivwhats = findViewById(R.id.ivwhats);
		ivBtnDelete = findViewById(R.id.ivBtnDelete);
		ivBtnDelete.setOnClickListener(onclickDelete);
		rlScreenView = findViewById(R.id.rlScreenView);
		rlScreenView.setOnClickListener(onclickPreview);
		videoview = findViewById(R.id.vvScreen);
		ivBtnPreview = findViewById(R.id.ivBtnPreview);
		ivBtnPreview.setOnClickListener(onclickPreview);
		seekVideo = findViewById(R.id.seekVideo);
		seekVideo.setOnSeekBarChangeListener(this);
		tvSeekLeft = findViewById(R.id.tvSeekLeft);
		tvSeekRight = findViewById(R.id.tvSeekRight);
		ivwhats.setOnClickListener(new OnClickListener() {
			    @Override
			    public void onClick(View view) {
				// startActivity throws when no app handles the package-restricted intent; the
				// catch turns that into a toast.
				try {
				    Intent shareIntent = new Intent(Intent.ACTION_SEND);
				    shareIntent.setType("video/*");
				    // Restricts the send intent to one package instead of offering a chooser.
				    shareIntent.setPackage("com.whatsapp");
				    shareIntent.putExtra(Intent.EXTRA_TEXT,"Create By :https://play.google.com/store/apps/details?id="+getPackageName());
				    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(Glob.videopath)));
				    startActivity(shareIntent);
				} catch (Exception e) {
				    Toast.makeText(ctx, "WhatsApp doesn't installed",Toast.LENGTH_SHORT).show();
				}
			    }
			});
	}

    private void initVideoView() {
		videoview.setVideoURI(Uri.parse(Glob.videopath));
		videoview.setOnPreparedListener(new PreparedListener());
		videoview.setOnErrorListener(new ErrorListener());
		videoview.setOnCompletionListener(new CompletionListener());
	}

    /**
     * Splits milliseconds into whole minutes and remaining seconds, e.g. 125000 ms gives 2 minutes
     * and 125 - 120 = 5 seconds, so "02:05". Minutes are not capped: 6000000 ms gives "100:00".
     */
    public static String formatTimeUnit(long millis) throws ParseException {
	return String.format("%02d:%02d",
		TimeUnit.MILLISECONDS.toMinutes(millis),
		TimeUnit.MILLISECONDS.toSeconds(millis)
			- TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS
				.toMinutes(millis)));
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	super.onActivityResult(requestCode, resultCode, data);
	if (requestCode == RESULT_FROM_SHARE) {
	    Intent in = new Intent(VideoViewActivity.this,
		    ad_StartingActivity.class);
	    in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
		    | Intent.FLAG_ACTIVITY_NEW_TASK);
	    startActivity(in);
	} else if (requestCode == RESULT_FROM_SHAREDEFAULT) {
	    if (resultCode == Activity.RESULT_OK) {
		Toast.makeText(mContext, "Share Successfully", Toast.LENGTH_LONG).show();
	    } else {
		Log.i("Share", "Unsccessfully ");
	    }
	}
    }

    /**
     * super.onBackPressed is never called, so Back does not finish this screen by itself. It stops
     * playback and the seek loop, then opens ad_StartingActivity.
     */
    @Override
    public void onBackPressed() {
	if (videoview != null) {
	    if (videoview.isPlaying()) {
		videoview.pause();
		seekVideo.setProgress(0);
	    }
	}
	try {
	    // Cancels any pending seek tick so that it does not touch the player after it is
	    // suspended.
	    handler.removeCallbacks(seekrunnable);
	} catch (Exception e) {
	}
	if (!this.fromActivity.equals("vmaker")) {
	    if (videoview != null) {
		videoview.suspend();
	    }
	    Intent in = new Intent(VideoViewActivity.this,
		    ad_StartingActivity.class);
	    startActivity(in);
	} else if (isVgood) {
	    Intent in1 = new Intent(VideoViewActivity.this,
		    ad_StartingActivity.class);
	    startActivity(in1);
	}
    }

    @Override
    protected void onPause() {
	super.onPause();
	if (videoview != null) {
	    // Acts only when the video is actually playing, so ispause records that the pause came
	    // from the lifecycle.
	    if (videoview.isPlaying()) {
		videoview.pause();
		ispause = true;
		handler.removeCallbacks(seekrunnable);
		ivBtnPreview.setImageResource(R.drawable.video_play);
	    }
	}
    }

    @Override
    protected void onResume() {
	super.onResume();
	if (videoview != null) {
	    // A video the user paused stays paused when the activity returns.
	    if (ispause) {
		ispause = false;
		videoview.start();
		ivBtnPreview.setImageResource(R.drawable.video_pause);
		ivBtnPreview.setVisibility(View.GONE);
		// Restarts the progress loop, which stopped itself when the video was paused.
		handler.postDelayed(seekrunnable, 100);
	    }
	}
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onDestroy() {
	getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	super.onDestroy();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
	    boolean fromUser) {
	// setProgress called from SeekRunnable also triggers this callback; the fromUser check keeps
	// those calls from seeking the video back onto itself.
	if (fromUser) {
	    // Progress is already in milliseconds because the bar's max is the duration.
	    videoview.seekTo(progress);
	    try {
		tvSeekLeft.setText("" + formatTimeUnit(progress));
	    } catch (ParseException e) {
		e.printStackTrace();
	    }
	}

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekbar) {
    }

    /**
     * Uses the system density and truncates the result, e.g. 320 dp at density 2.0 gives 640 px.
     */
    public static int dpToPx(int dp) {
	return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Physical display width in pixels, taken from the system resources rather than from an
     * activity.
     */
    public static int getScreenWidth() {
	return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
	return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    @Override
    public void onClick(View v) {
	// Brings the preview button back when the screen area is tapped during playback.
	if (v == rlScreenView) {
	    if (videoview.isPlaying()) {
		ivBtnPreview.setVisibility(View.VISIBLE);
	    }
	}
    }

    /**
     * Scheduled 2 s after a delete. The flags bring an existing ad_StartingActivity to the top,
     * and finish closes this screen.
     */
    class FinishRunnable implements Runnable {

	@SuppressWarnings("deprecation")
public void run() {
	    // Drops any other pending copy so that the exit happens only once from this post.
	    handler.removeCallbacks(runnable);
	    Intent in = new Intent(VideoViewActivity.this,
		    ad_StartingActivity.class);
	    in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
		    | Intent.FLAG_ACTIVITY_NEW_TASK);
	    startActivity(in);
	    finish();
	}
    }

    /**
     * Reposts itself only while the video is playing, so the loop ends by itself after a pause or
     * when playback completes.
     */
    class SeekRunnable implements Runnable {
	public void run() {
	    int curPos = 0;
	    if (videoview != null) {
		if (videoview.isPlaying()) {
		    curPos = videoview.getCurrentPosition();
		    // getCurrentPosition is in ms, the same unit as the seek bar range.
		    seekVideo.setProgress(curPos);
		    try {
			tvSeekLeft.setText("" + formatTimeUnit(curPos));
		    } catch (ParseException e) {
			e.printStackTrace();
		    }
		    handler.postDelayed(seekrunnable, 100);
		}
	    }
	}
    }

    class CompletionListener implements OnCompletionListener {
	public void onCompletion(MediaPlayer mp) {
	    // Show a preview frame and wait paused for the user
	    videoview.start();
	    // The player is left at 1000 ms while the bar and the label below are reset to zero.
	    videoview.seekTo(1000);
	    videoview.pause();
	    ivBtnPreview.setVisibility(View.VISIBLE);
	    ivBtnPreview.setImageResource(R.drawable.video_play);
	    seekVideo.setProgress(0);
	    tvSeekLeft.setText("00:00");
	    handler.removeCallbacks(seekrunnable);
	}
    }

    class ErrorListener implements OnErrorListener {
	/**
	 * Returning true marks the error as handled, so MediaPlayer does not go on to call the
	 * completion listener.
	 */
	public boolean onError(MediaPlayer mp, int what, int extra) {
	    isVgood = false;
	    Toast.makeText(mContext,
		    "Video Player Supporting issue.",
		    Toast.LENGTH_LONG).show();
	    try {
		handler.removeCallbacks(seekrunnable);
	    } catch (Exception e) {
	    }
	    return true;
	}
    }

    class PreparedListener implements OnPreparedListener {
	/**
	 * Duration is only reliable once the player is prepared, so the seek bar max and the
	 * total-time label are set here.
	 */
	public void onPrepared(MediaPlayer mp) {
	    // Show a preview frame and wait paused for the user
	    videoview.start();
	    videoview.seekTo(1000);
	    videoview.pause();
	    ivBtnPreview.setImageResource(R.drawable.video_play);
	    seekVideo.setProgress(0);
	    tvSeekLeft.setText("00:00");
	    duration = mp.getDuration();
	    seekVideo.setMax(duration);
	    try {
		// Any exception from formatting is swallowed, and the right label then keeps its layout
		// text.
		tvSeekRight.setText("" + formatTimeUnit(duration));
	    } catch (Exception e) {
	    }
	    isVgood = true;
	}
    }

    class PreviewClickListener implements OnClickListener {
	/**
	 * Toggles playback: pausing shows the play button and stops the seek loop, while playing hides
	 * the button and restarts the loop.
	 */
	public void onClick(View v) {
	    if (videoview != null) {
		if (videoview.isPlaying()) {
		    videoview.pause();
		    ivBtnPreview.setVisibility(View.VISIBLE);
		    ivBtnPreview.setImageResource(R.drawable.video_play);
		    handler.removeCallbacks(seekrunnable);
		} else {
		    videoview.start();
		    ivBtnPreview.setImageResource(R.drawable.video_pause);
		    ivBtnPreview.setVisibility(View.GONE);
		    // The first tick comes 100 ms after playback starts.
		    handler.postDelayed(seekrunnable, 100);
		}
	    }
	}
    }

    class ShareClickListener implements OnClickListener {
	public void onClick(View v) {
	    // Pauses first so that the video is not playing behind the chooser.
	    if (videoview != null && videoview.isPlaying()) {
		videoview.pause();
	    }
	    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
	    Uri VideoUri = Uri.parse("file://" + Glob.videopath);
	    sharingIntent.setType("video/*");
	    sharingIntent.putExtra(Intent.EXTRA_STREAM, VideoUri);
	    // The chooser's result comes back to onActivityResult under RESULT_FROM_SHAREDEFAULT.
	    startActivityForResult(Intent.createChooser(sharingIntent,
		    "Share Video"), RESULT_FROM_SHAREDEFAULT);
	}
    }

    class BackClickListener implements OnClickListener {
	public void onClick(View v) {
	    // finish marks this screen to close, and onBackPressed then stops playback and opens
	    // ad_StartingActivity.
	    finish();
	    onBackPressed();
	}
    }

    class DeleteClickListener implements OnClickListener {
	public void onClick(View v) {
	    // Playback is stopped and the player suspended before the dialog opens, so the file is not
	    // being read when it is deleted.
	    if (videoview != null) {
		if (videoview.isPlaying()) {
		    videoview.pause();
		}
		handler.removeCallbacks(seekrunnable);
		videoview.suspend();
	    }
	    // Captured as final so that the OK handler deletes the same path that was shown.
	    final File videoFile = new File(Glob.videopath);
	    AlertDialog.Builder builder = new AlertDialog.Builder(ctx,R.style.AppDialogTheme);
	    builder.setMessage("Are you sure to delete this video?");
	    builder.setPositiveButton("OK",new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog,	int which) {
		    // Deletion runs only when the file exists. A file that can't be deleted is told in a
		    // toast; a failure of the media store is swallowed. The
		    // MediaStore row whose _data column equals the path is removed as well, so media
		    // listings drop the video.
		    if (videoFile.exists()){
			try{
			    if (!videoFile.delete())
				Toast.makeText(ctx, "Video not deleted", Toast.LENGTH_SHORT).show();
			    getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,"_data=?",
			    		new String[] { Glob.videopath });
			} catch (Exception e) {
			}
		    }
		    dialog.dismiss();
		    // The screen stays up for 2 s after the dialog closes, then FinishRunnable leaves.
		    handler.postDelayed(runnable, 2000);
		}
	    });
	    builder.setNegativeButton("Cancel",
		    new CancelClickListener());
	    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
		public void onCancel(DialogInterface dialog) {
		    videoview.resume();
		}
	    });
	    Dialog alertDialog = builder.create();
	    alertDialog.show();
	    // The size is applied after show() so that the window already has attributes to copy and
	    // adjust.
	    WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
	    Window window = alertDialog.getWindow();
	    lp.copyFrom(window.getAttributes());
	    // On screens at least 720 px wide the dialog is a fixed 320 dp, e.g. 960 px at density
	    // 3.0; narrower screens get a full-width dialog.
	    if (getScreenWidth() >= 720) {
		lp.width = dpToPx(320);
	    } else {
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.horizontalMargin = dpToPx(8);
	    }
	    lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
	    window.setAttributes(lp);
	}

	/**
	 * Cancel closes the dialog, which opens the player again, and leaves the file in place.
	 */
	class CancelClickListener implements
		DialogInterface.OnClickListener {
	    public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	    }
	}
    }
}
