/*
 * Calls CreateVideoActivity.createVideo on real files, then runs the main looper until a toast
 * appears. One test checks that merging a saved video with a PNG gives an mpeg4 file of the
 * requested 640x480 and toasts the result path. The other checks that a missing source gives the
 * failure toast and no output file.
 */
package silver.spoon.videobgchanger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.graphics.Bitmap;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CreateVideoActivityTest {

    @Test
    public void createVideoMergesTheImageOverTheVideoAndToastsThePath() throws Exception {
        CreateVideoActivity activity = Robolectric.buildActivity(CreateVideoActivity.class).setup().get();
        // Paths with spaces in them.
        String source = Jobs.savedVideo(3, "source video.mp4").getPath();
        String image = Jobs.png(Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888), "layer image.png").getPath();
        String result = Environment.getExternalStorageDirectory() + "/result video.mp4";
        activity.createVideo(source, image, result, 640, 480, 24);
        // The toast text is the output path itself, so equality with result marks success.
        Jobs.waitFor(() -> result.equals(ShadowToast.getTextOfLatestToast()));
        // ffprobe reads the codec and size of the first video stream, so the output must be
        // encoded at the requested size.
        assertEquals("mpeg4,640,480", Jobs.probe(result));
    }

    @Test
    public void aFailedMergeIsToldAsAFailure() throws Exception {
        CreateVideoActivity activity = Robolectric.buildActivity(CreateVideoActivity.class).setup().get();
        String image = Jobs.png(Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888), "layer.png").getPath();
        String result = Environment.getExternalStorageDirectory() + "/result.mp4";
        activity.createVideo(Environment.getExternalStorageDirectory() + "/missing.mp4", image, result, 640, 480, 24);
        Jobs.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Video not created", ShadowToast.getTextOfLatestToast());
        // A failed merge must leave no partial file behind.
        assertFalse(new File(result).exists());
    }
}
