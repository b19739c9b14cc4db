/*
 * Runs EditActivity under Robolectric on a blue 100 x 100 cut-out written under the file name
 * CropActivity's Done writes. openEditor grants storage, writes that file, builds the activity and
 * waits for the "Done" toast that ends the video copy; every test that edits calls it first, and
 * it fills the controller and activity fields. Tests then pick videos and stickers from the
 * horizontal lists, drag stickers in the frame, add a text sticker through EditTextActivity, and
 * save. Saving runs the real ffmpeg program, and the test checks the saved video's size and first
 * frame and that a failed merge opens no player.
 */
package silver.spoon.videobgchanger.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import silver.spoon.videobgchanger.Jobs;
import silver.spoon.videobgchanger.R;

/**
 * The editor on a 320 x 470 screen: the sticker frame is 320 x 240; background items are 128 px
 * wide, sticker items 98.
 */
@RunWith(RobolectricTestRunner.class)
public class EditActivityTest {
    /**
     * Indices into layoutMain's children; the frame at FRAME holds one child per sticker, the
     * cut-out first.
     */
    static final int STICKER = 3, TEXT = 5, SAVE = 6, VIDEO = 7, FRAME = 8;

    /**
     * Kept so a test can pause and resume the editor.
     */
    ActivityController<EditActivity> controller;
    EditActivity activity;

    /** Opens the editor on a blue 100 x 100 cut-out and waits for the videos to be copied. */
    void openEditor() throws Exception {
        Jobs.grantStorage();
        Bitmap cutOut = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        cutOut.eraseColor(Color.BLUE);
        // This is the cut-out the editor loads; after saving, the same file holds the merged
        // layer.
        Jobs.png(cutOut, "temporary_new_cut_out_tai.png");
        controller = Robolectric.buildActivity(EditActivity.class).setup();
        activity = controller.get();
        // The "Done" toast marks the end of the video copy, which finishes after setup returns.
        Jobs.waitFor(() -> "Done".equals(ShadowToast.getTextOfLatestToast()));
    }

    View child(int index) {
        return activity.layoutMain.getChildAt(index);
    }

    FrameLayout frame() {
        return (FrameLayout) child(FRAME);
    }

    @Test
    public void videosAreCopiedAndAListItemChoosesTheVideo() throws Exception {
        openEditor();
        // All 15 raw videos, v0 to v14, must be copied byte for byte into VideoTai.
        for (int i = 0; i < 15; i++) {
            assertArrayEquals(Files.readAllBytes(new File("src/main/res/raw/v" + i + ".mp4").toPath()),
                    Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "VideoTai/v" + i + ".mp4").toPath()));
        }
        // With 128 px background items, x = 300 falls in item 2 (300 / 128 = 2.3), so video v2 is
        // chosen.
        Jobs.tap(activity.listview, 300, 40);
        // The VideoView is given a resource URI ending in the id of R.raw.v2.
        assertTrue(shadowOf((VideoView) child(VIDEO)).getVideoURIString().endsWith("/" + R.raw.v2));

        // Item 3 starts past the screen's right edge; a drag to the left brings it into view.
        assertTrue(activity.listview.getChildAt(3).getLeft() >= 320);
        // A drag of 280 px to the left, in steps, scrolls the list.
        Jobs.touch(activity.listview, MotionEvent.ACTION_DOWN, 300, 40);
        Jobs.touch(activity.listview, MotionEvent.ACTION_MOVE, 200, 40);
        Jobs.touch(activity.listview, MotionEvent.ACTION_MOVE, 20, 40);
        Jobs.touch(activity.listview, MotionEvent.ACTION_UP, 20, 40);
        assertTrue(activity.listview.getChildAt(3).getLeft() < 320);
    }

    @Test
    public void stickersAreAddedMovedCopiedAndDeleted() throws Exception {
        openEditor();
        // The cut-out (centred, 110..210 x 70..170) is current; its delete handle refuses.
        Jobs.tap(frame(), 110, 70);
        // The tap on the delete handle leaves the only child in place and shows the refusal toast.
        assertEquals(1, frame().getChildCount());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Can not delete this image"));

        // The sticker button swaps the lists: stickers shown, backgrounds hidden.
        child(STICKER).performClick();
        Jobs.idle();
        assertEquals(View.VISIBLE, activity.listSticker.getVisibility());
        assertEquals(View.GONE, activity.listview.getVisibility());
        // x = 50 falls in the first 98 px sticker item, so sticker 0 is added.
        Jobs.tap(activity.listSticker, 50, 40);
        assertEquals(2, frame().getChildCount());
        // Sticker 0 (200 x 200) is centred at 60..260 x 20..220; a drag moves it 40 px right.
        int outside = Color.alpha(EditActivity.getBitmapFromView(frame()).getPixel(280, 120));
        // Moving 40 px right puts the sticker at 100..300, so x = 280 is now covered.
        Jobs.touch(frame(), MotionEvent.ACTION_DOWN, 160, 120);
        Jobs.touch(frame(), MotionEvent.ACTION_MOVE, 200, 120);
        Jobs.touch(frame(), MotionEvent.ACTION_UP, 200, 120);
        assertEquals(0, outside);
        assertTrue(Color.alpha(EditActivity.getBitmapFromView(frame()).getPixel(280, 120)) > 0);

        // Its top handle, now at (300, 20), adds a copy on top; the copy's delete handle removes it.
        Jobs.tap(frame(), 300, 20);
        assertEquals(3, frame().getChildCount());
        // As with the cut-out, the delete handle is the top-left corner: (60, 20) puts the copy at
        // the centred 60..260 x 20..220.
        Jobs.tap(frame(), 60, 20);
        assertEquals(2, frame().getChildCount());

        // A tap makes the sticker current again; dragging its scale handle half way in halves it.
        Jobs.tap(frame(), 200, 120);
        // (200, 40) lies inside the moved sticker's 100..300 x 20..220.
        assertTrue(Color.alpha(EditActivity.getBitmapFromView(frame()).getPixel(200, 40)) > 0);
        // The scale handle is the bottom-right corner (300, 220); from the centre (200, 120) it is
        // 100 px away on each axis, and moving it to (250, 170) halves that to 50.
        Jobs.touch(frame(), MotionEvent.ACTION_DOWN, 300, 220);
        Jobs.touch(frame(), MotionEvent.ACTION_MOVE, 250, 170);
        Jobs.touch(frame(), MotionEvent.ACTION_UP, 250, 170);
        // At half size the sticker spans 150..250 x 70..170, so (200, 40) is left empty.
        assertEquals(0, Color.alpha(EditActivity.getBitmapFromView(frame()).getPixel(200, 40)));
    }

    @Test
    public void typedTextBecomesAStickerAndSavingMergesTheLayersOverTheChosenVideo() throws Exception {
        openEditor();
        // Chooses v2, the purple video the frame check below expects.
        Jobs.tap(activity.listview, 300, 40);
        child(TEXT).performClick();
        IntentForResult textScreen = shadowOf(activity).getNextStartedActivityForResult();
        EditTextActivity text = Robolectric.buildActivity(EditTextActivity.class, textScreen.intent).setup().get();
        // With no text typed Done shows a toast and keeps the screen open.
        text.findViewById(R.id.buttonDone).performClick();
        assertEquals("Please type a text", ShadowToast.getTextOfLatestToast());
        assertFalse(text.isFinishing());
        ((EditText) text.findViewById(R.id.editText)).setText("Hello");
        Jobs.idle();
        text.findViewById(R.id.buttonDone).performClick();
        assertTrue(text.isFinishing());
        // No result is delivered back; after the pause and resume the text shows as the second
        // child of the frame.
        controller.pause().resume();
        Jobs.idle();
        assertEquals(2, frame().getChildCount());

        child(SAVE).performClick();
        Jobs.waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        // The player is started with the saved video's path in the LINK_PHOTO extra.
        String video = shadowOf(activity).getNextStartedActivityForResult().intent.getStringExtra(EditActivity.LINK_PHOTO);
        assertTrue(video.startsWith(Environment.getExternalStorageDirectory() + "/VideoBackgroundChanger/Video_"));
        Bitmap layer = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + "/temporary_new_cut_out_tai.png");
        // The merged layer is transparent at its corner, where no sticker lies, so the video shows
        // through there.
        assertEquals(0, Color.alpha(layer.getPixel(5, 5)));

        // The saved file must be MPEG-4 video at 640 x 480.
        assertEquals("mpeg4,640,480", Jobs.probe(video));
        File still = new File(Environment.getExternalStorageDirectory(), "frame.png");
        // The real ffmpeg program writes the first frame of the saved video as a PNG.
        Jobs.run("ffmpeg", "-v", "error", "-i", video, "-frames:v", "1", still.getPath());
        Bitmap frame = BitmapFactory.decodeFile(still.getPath());
        // Video v2 (#8e24aa) around the layer; the blue cut-out, with the black text, in the middle.
        assertClose(0x8e24aa, frame.getPixel(20, 20));
        // (240, 160) lies on the blue cut-out.
        assertClose(0x0000ff, frame.getPixel(240, 160));
        int dark = 0;
        // Counts pixels along y = 240 whose packed RGB value is below 0x303030; more than five
        // means the black text was drawn there.
        for (int x = 240; x < 400; x++) {
            dark += (frame.getPixel(x, 240) & 0xffffff) < 0x303030 ? 1 : 0;
        }
        assertTrue(dark > 5);
    }

    @Test
    public void aFailedMergeOpensNoPlayer() throws Exception {
        openEditor();
        // No list item is tapped, so saving uses v0; without that file the merge fails.
        new File(Environment.getExternalStorageDirectory(), "VideoTai/v0.mp4").delete();
        child(SAVE).performClick();
        // Waits for the merge to end: a new toast, or the player opened.
        Jobs.waitFor(() -> !"Done".equals(ShadowToast.getTextOfLatestToast()) || shadowOf(activity).peekNextStartedActivityForResult() != null);
        // Nothing was started, so the queue is empty.
        assertEquals(null, shadowOf(activity).getNextStartedActivityForResult());
        assertEquals("Video not created", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Each of the blue, green and red bytes must be within 23 of the expected one, to allow for
     * video encoding; for 0x8e a value of 0x80 passes, as the gap is 14.
     */
    static void assertClose(int rgb, int pixel) {
        for (int shift = 0; shift < 24; shift += 8) {
            assertTrue(Integer.toHexString(pixel), Math.abs((rgb >> shift & 255) - (pixel >> shift & 255)) < 24);
        }
    }

    @Test
    public void storagePermissionIsAskedWhenMissing() {
        // Storage is not granted here, so setup requests it, with the write permission second.
        EditActivity editor = Robolectric.buildActivity(EditActivity.class).setup().get();
        assertEquals(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(editor).getLastRequestedPermission().requestedPermissions[1]);
    }
}
