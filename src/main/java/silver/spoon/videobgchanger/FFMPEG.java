/*
 * Creates the shared FFmpeg on the first getInstance call and starts loading its binary. Later
 * calls return at once because the static field is already set. A failed load is only logged.
 */
package silver.spoon.videobgchanger;

import android.content.Context;
import android.util.Log;

import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;

/**
 * Holds the process-wide FFmpeg, whose binary is loaded once before any command runs.
 */
public class FFMPEG {
    public static FFmpeg ffmpeg;

    public static void getInstance(Context context) {
        if (ffmpeg != null) {
            return;
        }
        ffmpeg = FFmpeg.getInstance(context);
        ffmpeg.loadBinary(new LoadBinaryResponseHandler() {
            @Override
            public void onFailure() {
                Log.e("FFMPEG", "ffmpeg binary could not be loaded");
            }
        });
    }
}
