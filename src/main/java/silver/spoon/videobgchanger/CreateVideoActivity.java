/*
 * Builds one ffmpeg command that scales a source video and an image to the same size and overlays
 * the image on the video, then runs it through the FFMPEG wrapper while a progress dialog shows
 * ffmpeg output. Commands run as a chain: each command's finish callback either starts the next
 * entry in the list or, for the last one, dismisses the dialog and shows a toast. The callbacks
 * share the progressStatus dialog with createVideo.
 */
package silver.spoon.videobgchanger;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;

import java.util.ArrayList;

public class CreateVideoActivity extends AppCompatActivity {
	ProgressDialog progressStatus;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		FFMPEG.getInstance(this);
		
	}


	/**
	 * The width and height set the blank canvas size and also the scale of both inputs. For
	 * example, 720 and 1280 give "nullsrc=size=720x1280" and two "scale=720x1280" steps. The fps
	 * value is placed before the image input, so it sets that input's frame rate.
	 */
	public void createVideo(String sourceVideo, String sourceImage,String resultVideo, int sizeVideoX,int sizeVideoY, int fpsVideo){
		progressStatus = new ProgressDialog(this);
        progressStatus.setMessage("Please...");
        progressStatus.show();

        // One entry per ffmpeg argument, so a path with spaces stays one argument.
        String[] command ={"-i",
        		sourceVideo,
        		"-r", ""+fpsVideo,
        		"-i", sourceImage,
        		"-filter_complex", "nullsrc=size="+sizeVideoX+"x"+sizeVideoY+"[base];[0:v]setpts=PTS-STARTPTS,scale="+sizeVideoX+"x"+sizeVideoY+"[upper0];[1:v]setpts=PTS-STARTPTS,scale="+sizeVideoX+"x"+sizeVideoY+"[upper1];[base][upper0]overlay=shortest=1:x=0:y=0[temp0];[temp0][upper1]overlay=shortest=0:x=0:y=0", "-vcodec", "mpeg4", "-preset", "ultrafast", "-q:v", "1", "-strict", "experimental",
        		resultVideo};
        ArrayList<String[]> commands = new ArrayList<>();
        commands.add(command);
        // Starts with the first command; the path is shown in a toast once the last command
        // finishes, or a failure if it failed.
        execFFmpegBinarySave(0, commands,resultVideo);
		
	}
	private void execFFmpegBinarySave(final int index, final ArrayList<String[]> command,final String nameOutput) {

		// lastIndex is one past the command being run, so it both picks the current entry and
		// detects the end. With a single command, index 0 gives lastIndex 1, which equals the list
		// size, so the finish branch is taken.
		final int lastIndex = index+1;
		try {
			FFMPEG.getInstance(this);
			FFMPEG.ffmpeg.execute(command.get(lastIndex - 1), new ExecuteBinaryResponseHandler() {
				// Each handler has its own flag, so the final toast reflects only the failure
				// state of the command that ran last.
				boolean failed = false;

				@Override
				public void onFailure(String s) {
					failed = true;
				}

				@Override
				public void onSuccess(String s) {
				}

				@Override
				public void onProgress(String message) {
					Log.d("TAG", "Processs command : ffmpeg " + message);
					if (progressStatus != null)
						progressStatus.setMessage("Processing\n" + message);
				}

				@Override
				public void onStart() {
				}

				@Override
				public void onFinish() {
					// Clearing progressStatus on every path means late onProgress calls skip the
					// already dismissed dialog.
					if (lastIndex == command.size()) {
						try {
							if (progressStatus != null && progressStatus.isShowing()) progressStatus.dismiss();
							progressStatus = null;
						}catch (final IllegalArgumentException e) {
							progressStatus = null;
						} catch (final Exception e) {
							progressStatus = null;
						} finally {
							progressStatus = null;
						}
						Toast.makeText(CreateVideoActivity.this,failed ? "Video not created" : nameOutput,Toast.LENGTH_SHORT).show();
					} else {
						execFFmpegBinarySave(lastIndex, command,nameOutput);
					}
				}
			});
		} catch (FFmpegCommandAlreadyRunningException e) {}

	}

}
