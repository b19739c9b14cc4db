/*
 * Shows the .mp4 files in the app's folder on external storage as a two-column grid. onCreate
 * creates the folder if it is missing, scans its files, wraps each matching path in a
 * MyVideoDataList and hands the list to MyVideoAdapter. Both the back arrow and the system back
 * button open ad_StartingActivity.
 */
package silver.spoon.videobgchanger.Creation;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

import silver.spoon.videobgchanger.Glob;
import silver.spoon.videobgchanger.R;
import silver.spoon.videobgchanger.SplashExit.ad_StartingActivity;
import silver.spoon.videobgchanger.gettersetter.MyVideoDataList;

public class MyVideoActivity extends AppCompatActivity {
    public static String path;
    ImageView ivback;
    private RecyclerView recyclerView;
    private MyVideoAdapter myVideoAdapter;
    private ArrayList<MyVideoDataList> my_video_arrayList = new ArrayList<>();
    private MyVideoDataList myVideoDataList;
    private RecyclerView.LayoutManager layoutManager;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_video);
        ivback = findViewById(R.id.ivback);
        recyclerView = findViewById(R.id.rvImages);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);

        File sdcardPath = new File(Environment.getExternalStorageDirectory().getPath() + "/" + Glob.app_name);
        if (!sdcardPath.exists()) {
            boolean created = sdcardPath.mkdirs();
            if (!created) {
                Toast.makeText(this, "Folder is not created,,Please try again!!!", Toast.LENGTH_SHORT).show();
            }
        }
        // listFiles() is null when the folder could not be created or read
        File[] files = sdcardPath.listFiles();
        int fileCount = files == null ? 0 : files.length;
        // If the folder holds files but none of them match, the grid is shown empty and no "Data
        // Not Found" toast appears.
        if (fileCount > 0) {
            for (int i = 0; i < fileCount; i++) {
                String videoPath = sdcardPath.listFiles()[i].getAbsolutePath();
                String[] pathParts = videoPath.split("\\.");
                // The test looks only at the text after the last dot. "clip.final.mp4" gives "mp4"
                // and is kept, while "clip.mp4.txt" gives "txt" and is skipped. Because the check
                // is contains, an ending such as "mp4x" also passes.
                if (pathParts[pathParts.length - 1].contains("mp4")) {
                    myVideoDataList = new MyVideoDataList();
                    myVideoDataList.setPath(videoPath);
                    my_video_arrayList.add(myVideoDataList);

                }

            }
            myVideoAdapter = new MyVideoAdapter(my_video_arrayList,this);
            // This replaces the linear layout manager set earlier with a two-column grid, but only
            // when files were found.
            recyclerView.setLayoutManager(new GridLayoutManager(getApplicationContext(), 2));
            recyclerView.setAdapter(myVideoAdapter);

        } else {
            Toast.makeText(this, "Data Not Found!!!", Toast.LENGTH_SHORT).show();
        }
        ivback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, ad_StartingActivity.class);
        startActivity(intent);
    }
}
