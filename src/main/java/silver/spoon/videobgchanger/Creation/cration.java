/*
 * Plays the video whose path is in Glob.videopath, lets the user delete it after a confirmation
 * dialog, and shares it to specific apps or through a chooser. Glob.videopath is read when the
 * screen opens and again on each delete or share tap, so all of these actions act on whatever path
 * the field holds at that moment. The home button and the back key both reopen MyVideoActivity
 * with new-task and clear-task flags, so the list is rebuilt by a fresh folder scan.
 */
package silver.spoon.videobgchanger.Creation;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.VideoView;

import java.io.File;

import silver.spoon.videobgchanger.Glob;
import silver.spoon.videobgchanger.R;

/**
 * The activity itself is the click listener for the four share buttons only. Home, play and delete
 * use their own anonymous listeners.
 */
public class cration extends AppCompatActivity implements View.OnClickListener {
    private LinearLayout iv_whatsapp, iv_facebook, iv_instagram, iv_Share_More;
    ImageView delete,home, playbutton;
    VideoView videoView;
    RelativeLayout videopreview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share12223);


        home = findViewById(R.id.home);
        //footer
        iv_whatsapp = findViewById(R.id.iv_whatsapp);
        iv_facebook = findViewById(R.id.iv_facebook);
        iv_instagram = findViewById(R.id.iv_instagram);
        iv_Share_More = findViewById(R.id.iv_Share_More);
        videopreview = findViewById(R.id.videopreview);
        videoView = findViewById(R.id.videoView);
        playbutton = findViewById(R.id.playbutton);
        delete = findViewById(R.id.delete);


        home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i = new Intent(cration.this, MyVideoActivity.class);
                // Clearing the task removes this screen and older ones, and the list activity is
                // recreated so it rescans the folder.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
                finish();
            }
        });


        // Playback starts as soon as the screen opens. The play button is hidden again when a
        // replay starts and shown again when playback completes.
        videoView.setVideoPath(Glob.videopath);
        videoView.start();
        playbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                videoView.start();
                playbutton.setVisibility(View.GONE);
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                playbutton.setVisibility(View.VISIBLE);
            }
        });

        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                new AlertDialog.Builder(cration.this)
                        .setMessage("Are you sure to delete this video?")
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                                File fdelete = new File(Glob.videopath);
                                // If the file is already gone, no toast is shown and the dialog
                                // simply closes.
                                if (fdelete.exists()) {
                                    if (fdelete.delete()) {
                                        Toast.makeText(getApplicationContext(), "Deleted!!!", Toast.LENGTH_SHORT).show();
                                        // After a successful delete, the list is started without
                                        // clear flags and this screen is not finished, so it stays
                                        // behind the new list.
                                        Intent i = new Intent(cration.this, MyVideoActivity.class);
                                        startActivity(i);

                                    } else {
                                        Toast.makeText(getApplicationContext(), "Not Deleted!!!", Toast.LENGTH_SHORT).show();
                                    }

                                }
                                dialog.dismiss();
                            }

                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        })
                        .show();
            }
        });

        iv_whatsapp.setOnClickListener(this);
        iv_facebook.setOnClickListener(this);
        iv_instagram.setOnClickListener(this);
        iv_Share_More.setOnClickListener(this);

    }

    @Override
    public void onBackPressed() {
        Intent i = new Intent(cration.this, MyVideoActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
    }

    @Override
    public void onClick(View v) {

        // One send intent is built for every button. Each case below only adds a target package
        // before starting it.
        Intent shareIntent = new Intent(Intent.ACTION_SEND);

        shareIntent.setType("video/*");
        // The shared text carries a store listing link built from this app's package name.
        String txt = "Create By :" +
                "https://play.google.com/store/apps/details?id=" + getPackageName();
        shareIntent.putExtra(Intent.EXTRA_TEXT, txt);
        // The stream is a file URI built directly from the stored path.
        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(Glob.videopath)));

        switch (v.getId()) {
            case R.id.iv_whatsapp:
                // If the target package is not installed, startActivity throws. The catch turns
                // that into a "not installed" toast.
                try {
                    shareIntent.setPackage("com.whatsapp");
                    startActivity(shareIntent);
                } catch (Exception ex) {
                    Toast.makeText(this, "WhatsApp doesn't installed", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.iv_facebook:
                try {
                    shareIntent.setPackage("com.facebook.katana");
                    startActivity(shareIntent);
                } catch (Exception ex) {
                    Toast.makeText(this, "Facebook doesn't installed", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.iv_instagram:
                try {
                    shareIntent.setPackage("com.instagram.android");
                    startActivity(shareIntent);
                } catch (Exception ex) {
                    Toast.makeText(this, "Instagram doesn't installed", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.iv_Share_More:
                startActivity(Intent.createChooser(shareIntent, "Share Image using"));
                break;
        }
    }

}
