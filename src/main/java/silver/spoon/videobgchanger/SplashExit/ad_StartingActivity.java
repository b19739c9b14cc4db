package silver.spoon.videobgchanger.SplashExit;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import silver.spoon.videobgchanger.Creation.MyVideoActivity;
import silver.spoon.videobgchanger.R;
import silver.spoon.videobgchanger.activity.CropActivity;

/**
 * Start screen: picks a photo from the gallery for CropActivity, or opens the saved videos.
 */
public class ad_StartingActivity extends AppCompatActivity {
    private static final int SELECT_PICTURE = 1;
    /**
     * The picked photo; CropActivity opens the cropper on it.
     */
    public static Uri selectedImageUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_starting);
        findViewById(R.id.btnStart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(Intent.createChooser(intent, "Select Picture"), SELECT_PICTURE);
            }
        });
        findViewById(R.id.btnMyVideo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(ad_StartingActivity.this, MyVideoActivity.class));
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SELECT_PICTURE && resultCode == RESULT_OK) {
            selectedImageUri = data.getData();
            startActivity(new Intent(this, CropActivity.class));
        }
    }

    @Override
    public void onBackPressed() {
        // The other screens open this one on top of themselves, so Back closes them all.
        finishAffinity();
    }
}
