/*
 * Drives the start screen's pick flow. The Start button sends a chooser around an ACTION_PICK
 * intent, a cancelled result starts nothing, and an OK result stores the picked URI in the static
 * selectedImageUri before opening CropActivity. It then checks that My Video opens the list and
 * that Back finishes the screen.
 */
package silver.spoon.videobgchanger.SplashExit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import silver.spoon.videobgchanger.Creation.MyVideoActivity;
import silver.spoon.videobgchanger.R;
import silver.spoon.videobgchanger.activity.CropActivity;

@RunWith(RobolectricTestRunner.class)
public class ad_StartingActivityTest {

    @Test
    public void aPickedPhotoOpensTheCropScreenAndMyVideoTheList() {
        ad_StartingActivity activity = Robolectric.buildActivity(ad_StartingActivity.class).setup().get();
        activity.findViewById(R.id.btnStart).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        // The chooser keeps the picker inside EXTRA_INTENT, so the action is read from there.
        Intent picker = pick.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_PICK, picker.getAction());

        // A cancelled pick opens nothing.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(activity).getNextStartedActivity());

        Uri photo = Uri.parse("content://media/external/images/media/7");
        // receiveResult is given the same intent that was started, so the result matches the
        // original request code.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
        assertEquals(photo, ad_StartingActivity.selectedImageUri);
        assertEquals(CropActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        activity.findViewById(R.id.btnMyVideo).performClick();
        assertEquals(MyVideoActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
