/*
 * Checks the saved-videos list and the player screen built from it, using copies of raw videos in
 * the VideoBackgroundChanger folder. The list must show only the videos, and a play tap must start
 * cration with Glob.videopath set. Share and delete are driven through their buttons and the
 * confirmation dialog.
 */
package silver.spoon.videobgchanger.Creation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

import silver.spoon.videobgchanger.Glob;
import silver.spoon.videobgchanger.Jobs;
import silver.spoon.videobgchanger.R;

@RunWith(RobolectricTestRunner.class)
public class MyVideoActivityTest {

    @Test
    public void anEmptyFolderSaysDataNotFound() {
        Robolectric.buildActivity(MyVideoActivity.class).setup();
        // With no saved videos, the activity shows this toast during setup.
        assertEquals("Data Not Found!!!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theGridListsTheVideosAndThePlayIconOpensOne() throws Exception {
        File first = Jobs.savedVideo(0, "Video_1.mp4");
        Jobs.savedVideo(1, "Video_2.mp4");
        // A non-video file in the same folder must not become a grid item, and the count of 2
        // below checks that.
        Files.write(new File(first.getParent(), "notes.txt").toPath(), "text".getBytes());
        MyVideoActivity activity = Robolectric.buildActivity(MyVideoActivity.class).setup().get();
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.rvImages);
        // Idling lets the adapter bind its rows before they are counted and read.
        Jobs.idle();
        assertEquals(2, grid.getAdapter().getItemCount());
        // Names are compared as a set because the test does not fix the listing order.
        Set<String> names = new HashSet<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            names.add(((TextView) grid.getChildAt(i).findViewById(R.id.tvVideoname)).getText().toString());
        }
        assertEquals(new HashSet<>(java.util.Arrays.asList("Video_1.mp4", "Video_2.mp4")), names);

        grid.getChildAt(0).findViewById(R.id.pl).performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(cration.class.getName(), play.getComponent().getClassName());
        // Either file may be bound to the first child, so both paths are accepted.
        assertTrue(Glob.videopath.endsWith("/Video_1.mp4") || Glob.videopath.endsWith("/Video_2.mp4"));
    }

    @Test
    public void crationSharesAndDeletesTheChosenVideo() throws Exception {
        File video = Jobs.savedVideo(2, "Video_3.mp4");
        Glob.videopath = video.getPath();
        cration activity = Robolectric.buildActivity(cration.class).setup().get();
        // cration reads Glob.videopath while starting, so the path must be set before the activity
        // is built.
        assertEquals(video.getPath(), shadowOf(activity.videoView).getVideoPath());

        // With checkActivities on, no handler is found for the WhatsApp share, so this toast must
        // appear instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        activity.findViewById(R.id.iv_whatsapp).performClick();
        assertEquals("WhatsApp doesn't installed", ShadowToast.getTextOfLatestToast());
        // Turned off again so that the generic share chooser is recorded rather than resolved.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        activity.findViewById(R.id.iv_Share_More).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The chooser wraps the real send intent, which carries the file as a stream.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/*", send.getType());
        assertEquals(video.getPath(), ((android.net.Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());

        activity.delete.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The deletion is checked after the looper runs: the file is gone, the toast is shown and
        // the list opens again.
        Jobs.idle();
        assertFalse(video.exists());
        assertEquals("Deleted!!!", ShadowToast.getTextOfLatestToast());
        assertEquals(MyVideoActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
