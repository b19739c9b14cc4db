/*
 * Runs VideoViewActivity under Robolectric on a video saved under the name EditActivity gives its
 * output, passed in the LINK_PHOTO extra. As players decode nothing here, the tests fire the
 * VideoView's prepared and error listeners by hand with a MediaPlayer that Robolectric has been
 * given a duration for. They check the seek bar and time labels, play and pause, seeking by the
 * user, the share intents, delete with its confirm dialog, and going back to the start screen.
 */
package silver.spoon.videobgchanger.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;

import silver.spoon.videobgchanger.Jobs;
import silver.spoon.videobgchanger.SplashExit.ad_StartingActivity;

/**
 * Robolectric's players decode no video: the player is followed through the VideoView's and
 * MediaPlayer's state that Robolectric keeps.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoViewActivityTest {
    /**
     * Set by open so tests can check the file after a delete.
     */
    File video;

    VideoViewActivity open() throws Exception {
        video = Jobs.savedVideo(1, "Video_1.mp4");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoViewActivity.class)
                .putExtra(EditActivity.LINK_PHOTO, video.getPath());
        return Robolectric.buildActivity(VideoViewActivity.class, intent).setup().get();
    }

    @Test
    public void controlsFollowTheVideo() throws Exception {
        VideoViewActivity activity = open();
        ShadowVideoView player = shadowOf(activity.videoview);
        assertEquals(video.getPath(), player.getVideoURIString());
        // Robolectric only prepares a data source it has media info for: a 125000 ms duration,
        // with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getPath()), new ShadowMediaPlayer.MediaInfo(125000, 0));
        MediaPlayer mediaPlayer = new MediaPlayer();
        mediaPlayer.setDataSource(video.getPath());
        mediaPlayer.prepare();
        player.getOnPreparedListener().onPrepared(mediaPlayer);
        // The seek bar's maximum is the duration in ms, and the label shows it as minutes:seconds:
        // 125000 ms is 125 s, or 02:05.
        assertEquals(125000, activity.seekVideo.getMax());
        assertEquals("02:05", activity.tvSeekRight.getText().toString());
        // After preparing, the activity leaves the player paused until the preview button is
        // pressed.
        assertEquals(ShadowVideoView.PAUSE, player.getCurrentVideoState());

        activity.ivBtnPreview.performClick();
        assertTrue(activity.videoview.isPlaying());
        assertEquals(View.GONE, activity.ivBtnPreview.getVisibility());
        // Advancing the main looper by 100 ms lets the seek loop run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The seek loop shows where the player is: 1000 ms, from its preview frame.
        assertEquals(1000, activity.seekVideo.getProgress());
        assertEquals("00:01", activity.tvSeekLeft.getText().toString());

        // fromUser true makes the activity seek: 65000 ms is 65 s, shown as 01:05.
        activity.onProgressChanged(activity.seekVideo, 65000, true);
        assertEquals(65000, activity.videoview.getCurrentPosition());
        assertEquals("01:05", activity.tvSeekLeft.getText().toString());
        // A change that is not the user's does not seek.
        activity.seekVideo.setProgress(3000);
        assertEquals(65000, activity.videoview.getCurrentPosition());

        // A second press pauses and shows the button again.
        activity.ivBtnPreview.performClick();
        assertFalse(activity.videoview.isPlaying());
        assertEquals(View.VISIBLE, activity.ivBtnPreview.getVisibility());

        // An error from the player is reported with a toast.
        player.getOnErrorListener().onError(mediaPlayer, 1, 0);
        assertEquals("Video Player Supporting issue.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareSendsTheFileAndAMissingWhatsAppIsToldOf() throws Exception {
        VideoViewActivity activity = open();
        activity.ivBtnShare.performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // Share starts a chooser whose EXTRA_INTENT is an ACTION_SEND carrying the file's Uri as
        // the stream.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(video), send.getParcelableExtra(Intent.EXTRA_STREAM));

        // With checkActivities on, Robolectric throws ActivityNotFoundException when no activity
        // can take the intent, which is what the missing-WhatsApp toast handles.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        activity.ivwhats.performClick();
        assertEquals("WhatsApp doesn't installed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deleteRemovesTheFileAndReturnsToTheStart() throws Exception {
        VideoViewActivity activity = open();
        activity.ivBtnDelete.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Confirming the delete removes the file.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Jobs.idle();
        assertFalse(video.exists());
        // The screen stays for 2 s, then goes back to the start.
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Advancing the looper by 2 s runs the delayed return to the start screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(ad_StartingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cancellingTheDeleteKeepsTheFileAndThePlayer() throws Exception {
        VideoViewActivity activity = open();
        activity.ivBtnDelete.performClick();
        // The negative button cancels the delete.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Jobs.idle();
        assertTrue(video.exists());
        // The player suspended for the dialog is opened again.
        assertEquals(ShadowVideoView.RESUME, shadowOf(activity.videoview).getCurrentVideoState());
    }

    @Test
    public void backOpensTheStartScreenOnce() throws Exception {
        VideoViewActivity activity = open();
        activity.ivBtnBack.performClick();
        // One press starts the start screen once: the queue is empty after it.
        assertEquals(ad_StartingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
