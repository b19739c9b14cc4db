/*
 * Drives CropActivity under Robolectric from a picked image to the cut-out it saves. The crop
 * helper sets the static selectedImageUri on ad_StartingActivity, builds the activity, takes the
 * crop request it starts during setup, creates the cropper from that request's intent and hands
 * the cropper's result code and intent back. Tests then tap the erase view and read the alpha of
 * its bitmap to check strokes, sliders and undo/redo. Other tests check the file Done writes, what
 * a cropper failure or cancel leaves on screen, and the dialogs for a refused storage permission.
 */
package silver.spoon.videobgchanger.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.SeekBar;

import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import silver.spoon.videobgchanger.Jobs;
import silver.spoon.videobgchanger.R;
import silver.spoon.videobgchanger.SplashExit.ad_StartingActivity;

@RunWith(RobolectricTestRunner.class)
public class CropActivityTest {

    /** Starts CropActivity on the picked image and hands it what the cropper returns. */
    static CropActivity crop(Uri picked) {
        // The activity reads this static field while it is set up, so it must be set before
        // buildActivity; the crop request is already pending once setup returns.
        ad_StartingActivity.selectedImageUri = picked;
        CropActivity activity = Robolectric.buildActivity(CropActivity.class).setup().get();
        // getNextStartedActivityForResult removes the request from Robolectric's queue, so later
        // reads in a test see only activities started after this one.
        IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE, request.requestCode);
        // Only create is run on the cropper, so whatever result it sets there is the result
        // CropActivity receives.
        Activity cropper = Robolectric.buildActivity(CropImageActivity.class, request.intent).create().get();
        // receiveResult finds the request code from the original request intent and calls the
        // activity's onActivityResult with the cropper's result code and data.
        shadowOf(activity).receiveResult(request.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        Jobs.idle();
        return activity;
    }

    static CropActivity cropPhoto() throws Exception {
        // Storage is granted first; without it the activity asks for the permission instead, as
        // aRefusedStoragePermissionShowsItsDialogs shows.
        Jobs.grantStorage();
        // A 400 x 600 photo, whose top band the crop removes, as the first test checks.
        return crop(Uri.fromFile(Jobs.photo(400, 600)));
    }

    static int alphaAt(CropActivity activity, int x, int y) {
        // Reads the erase view's own bitmap, so a check sees the stroke data and not what was
        // drawn on screen.
        return Color.alpha(activity.drawImg.bitmap.getPixel(x, y));
    }

    static boolean erased(CropActivity activity, int x, int y) {
        // Alpha under 8 counts as erased, leaving a little room for a brush that does not reach
        // exactly 0.
        return alphaAt(activity, x, y) < 8;
    }

    /** layoutMain's children in the order onCreate adds them. */
    static View child(CropActivity activity, int index) {
        return activity.layoutMain.getChildAt(index);
    }

    /**
     * BRUSH to DONE are buttons and DISTANCE to HARDNESS are SeekBars; indices 0 and 1 are not
     * used here.
     */
    static final int BRUSH = 2, UNDO = 3, REDO = 4, DONE = 5, DISTANCE = 6, SIZE = 7, HARDNESS = 8;

    @Test
    public void croppedPhotoShowsInTheEraseViewWithTheEditButtons() throws Exception {
        CropActivity activity = cropPhoto();
        // The green band on top of the photo is cut away by the centred 4:5 crop.
        assertEquals(Color.RED, activity.drawImg.bitmap.getPixel(10, 2));
        // A point well inside the crop keeps the photo's red, so the photo was not distorted or
        // replaced.
        assertEquals(Color.RED, activity.drawImg.bitmap.getPixel(150, 200));
        assertEquals(View.GONE, activity.layoutSelectPhoto.getVisibility());
        // Only the four buttons are checked here; the sliders from DISTANCE on are not.
        for (int button = BRUSH; button <= DONE; button++) {
            assertEquals(View.VISIBLE, child(activity, button).getVisibility());
        }
    }

    @Test
    public void aFingerTapOnTheBackButtonClosesTheScreen() throws Exception {
        CropActivity activity = cropPhoto();
        // Tapping through the decor view at the button's window position, rather than
        // performClick, goes through touch dispatch, so a view that took the touch first would
        // keep the screen open.
        View back = activity.findViewById(R.id.crop_image_back);
        int[] at = new int[2];
        back.getLocationInWindow(at);
        Jobs.tap(activity.getWindow().getDecorView(), at[0] + back.getWidth() / 2f, at[1] + back.getHeight() / 2f);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aStrokeErasesUnderTheBrushAboveTheFinger() throws Exception {
        CropActivity activity = cropPhoto();
        Jobs.tap(activity.drawImg, 100, 300);
        // The Distance slider starts at 250: the brush is 250 px above the finger.
        assertTrue(erased(activity, 100, 50));
        // (100, 150) is 100 px below the brush centre (100, 50), outside the stroke, so the photo
        // stays fully opaque there.
        assertEquals(255, alphaAt(activity, 100, 150));
        // (200, 50) is 100 px to the right of the centre, also outside.
        assertEquals(255, alphaAt(activity, 200, 50));
    }

    @Test
    public void slidersChangeTheNextStroke() throws Exception {
        CropActivity activity = cropPhoto();
        ((SeekBar) child(activity, DISTANCE)).setProgress(100);
        Jobs.tap(activity.drawImg, 100, 200);
        // With Distance 100 the tap at (100, 200) erases around (100, 100).
        assertTrue(erased(activity, 100, 100));
        // The first brush, 40 px wide and soft, leaves its edge half erased.
        int softEdge = alphaAt(activity, 135, 100);
        assertTrue(softEdge > 8 && softEdge < 255);

        ((SeekBar) child(activity, HARDNESS)).setProgress(99);
        // Hardness 99 with Distance still 100: the centre is (200, 100), and x = 235 is the same
        // 35 px right of the centre that was only half erased at the softer setting.
        Jobs.tap(activity.drawImg, 200, 200);
        assertTrue(erased(activity, 235, 100));

        ((SeekBar) child(activity, SIZE)).setProgress(10);
        // Size 10 with Distance 100: the centre is (100, 200); x = 120, 20 px away, stays opaque,
        // so the brush really got smaller.
        Jobs.tap(activity.drawImg, 100, 300);
        assertTrue(erased(activity, 100, 200));
        assertEquals(255, alphaAt(activity, 120, 200));
    }

    @Test
    public void undoGoesBackOneStrokeAndRedoForward() throws Exception {
        CropActivity activity = cropPhoto();
        // With the default Distance of 250 these strokes erase around (60, 50) and (200, 50).
        Jobs.tap(activity.drawImg, 60, 300);
        Jobs.tap(activity.drawImg, 200, 300);
        // Clearing the flag first means the next check only sees a redraw caused by undo.
        shadowOf(activity.drawImg).clearWasInvalidated();
        child(activity, UNDO).performClick();
        // Undo drops just the newer stroke: the first one at x = 60 is still erased.
        assertTrue(erased(activity, 60, 50));
        assertEquals(255, alphaAt(activity, 200, 50));
        // The view is redrawn, so the screen shows the step.
        assertTrue(shadowOf(activity.drawImg).wasInvalidated());
        shadowOf(activity.drawImg).clearWasInvalidated();
        child(activity, REDO).performClick();
        assertTrue(erased(activity, 200, 50));
        assertTrue(shadowOf(activity.drawImg).wasInvalidated());
        // Redo past the newest and undo past the first snapshot stay where they are.
        child(activity, REDO).performClick();
        assertTrue(erased(activity, 200, 50));
        // From two strokes, the first undo leaves one and the second leaves none; the third has no
        // older snapshot, so nothing changes.
        for (int i = 0; i < 3; i++) {
            child(activity, UNDO).performClick();
        }
        assertEquals(255, alphaAt(activity, 60, 50));
        assertEquals(255, alphaAt(activity, 200, 50));
    }

    @Test
    public void doneWritesTheCutOutAndOpensTheEditor() throws Exception {
        CropActivity activity = cropPhoto();
        // The stroke erases around (100, 50) with the default Distance of 250.
        Jobs.tap(activity.drawImg, 100, 300);
        child(activity, DONE).performClick();
        // Done's result comes later than the click, so the test polls for the started activity
        // instead of checking straight away.
        Jobs.waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(EditActivity.class.getName(), next.intent.getComponent().getClassName());
        // The cut-out is a PNG in the external storage root; EditActivityTest writes its input
        // under the same name.
        Bitmap cutOut = BitmapFactory.decodeFile(new File(Environment.getExternalStorageDirectory(), "temporary_new_cut_out_tai.png").getPath());
        // The saved image has the erase view's width.
        assertEquals(activity.drawImg.getWidth(), cutOut.getWidth());
        // The erased spot stays transparent in the file, and an untouched spot keeps the photo's
        // red.
        assertTrue(Color.alpha(cutOut.getPixel(100, 50)) < 8);
        assertEquals(Color.RED, cutOut.getPixel(200, 150));
    }

    @Test
    public void anImageTheCropperCannotReadLeavesThePhotoUnchosen() throws Exception {
        Jobs.grantStorage();
        File notAnImage = new File(Environment.getExternalStorageDirectory(), "notes.txt");
        // A text file the cropper cannot decode as an image.
        java.nio.file.Files.write(notAnImage.toPath(), "text".getBytes());
        CropActivity activity = crop(Uri.fromFile(notAnImage));
        // After the failed crop the photo picker stays shown and Done is hidden.
        assertEquals(View.VISIBLE, activity.layoutSelectPhoto.getVisibility());
        assertEquals(View.GONE, child(activity, DONE).getVisibility());
    }

    @Test
    public void aCancelledCropLeavesAButtonThatPicksAnotherPhoto() throws Exception {
        // Storage is not granted here; the cancel path does not need the file to be read.
        ad_StartingActivity.selectedImageUri = Uri.fromFile(Jobs.photo(400, 600));
        CropActivity activity = Robolectric.buildActivity(CropActivity.class).setup().get();
        IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // A cancelled crop comes back with null data, for which getActivityResult gives null.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertEquals(View.VISIBLE, activity.layoutSelectPhoto.getVisibility());
        // The first child of layoutSelectPhoto is the button that opens the photo picker.
        View select = activity.layoutSelectPhoto.getChildAt(0);
        assertEquals(View.VISIBLE, select.getVisibility());
        select.performClick();
        IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        // The picker is started with request code 1, and its intent is a chooser wrapping an
        // ACTION_PICK intent under EXTRA_INTENT.
        assertEquals(1, picker.requestCode);
        assertEquals(Intent.ACTION_PICK, ((Intent) picker.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
    }

    @Test
    public void aRefusedStoragePermissionShowsItsDialogs() {
        String write = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        // Without the grant, setup asks for the permissions at once.
        CropActivity activity = Robolectric.buildActivity(CropActivity.class).setup().get();
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        // The write permission is the second one requested.
        assertEquals(write, asked[1]);

        // With the rationale flag set the denial counts as a first refusal, which gets the
        // explanation dialog.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(write, true);
        // Request code 1 with both permissions denied; -1 is PackageManager.PERMISSION_DENIED.
        activity.onRequestPermissionsResult(1, asked, new int[]{-1, -1});
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(dialog.getMessage().toString().startsWith("You won't be able to create Cut Out"));

        // With no rationale to show, the denial is treated as final and a dialog pointing to the
        // settings appears.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(write, false);
        activity.onRequestPermissionsResult(1, asked, new int[]{-1, -1});
        android.app.AlertDialog settings = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Need access to storage", shadowOf(settings).getTitle().toString());
        // The negative button of that dialog closes the screen.
        settings.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        Jobs.idle();
        assertTrue(activity.isFinishing());
    }
}
