/*
 * Binds each MyVideoDataList entry to a grid cell with a thumbnail, the file name and a play icon.
 * The adapter keeps the same list instance that was passed to it. Tapping play stores the entry's
 * path in Glob.videopath and opens cration, which reads the path from there.
 */
package silver.spoon.videobgchanger.Creation;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

import silver.spoon.videobgchanger.Glob;
import silver.spoon.videobgchanger.R;
import silver.spoon.videobgchanger.gettersetter.MyVideoDataList;

public class MyVideoAdapter extends RecyclerView.Adapter<MyVideoAdapter.MyViewHolder> {

    /**
     * This empty list is replaced by the constructor's argument.
     */
    private ArrayList<MyVideoDataList> my_video_arrayList = new ArrayList<>();
    private Context context;

    public MyVideoAdapter(ArrayList<MyVideoDataList> my_video_arrayList, Context context) {
        this.my_video_arrayList = my_video_arrayList;
        this.context = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.myvideo_row, parent, false);

        MyViewHolder vh = new MyViewHolder(view); // pass the view to View Holder
        return vh;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {

        final MyVideoDataList myVideoDataList = my_video_arrayList.get(position);

        // asBitmap makes Glide decode a still image from the video file at this path, and that
        // image is used as the thumbnail.
        Glide.with(context).load(myVideoDataList.getPath()).asBitmap().into(holder.ivVideo);

        File videoFile = new File(myVideoDataList.getPath());
        // getName keeps only the last path segment, so ".../VideoBackgroundChanger/clip.mp4" is
        // shown as "clip.mp4".
        holder.tvVideoname.setText(videoFile.getName());

        holder.ivPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The path travels through the static field, not an intent extra. It must be set
                // before startActivity because cration reads it in onCreate.
                Glob.videopath=myVideoDataList.getPath();
                Intent intent = new Intent(context,cration.class);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return my_video_arrayList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView tvVideoname;
        private ImageView ivVideo;
        private ImageView ivPlay;

        private LinearLayout rlMain;

        public MyViewHolder(View itemView) {
            super(itemView);
            tvVideoname = itemView.findViewById(R.id.tvVideoname);
            ivVideo = itemView.findViewById(R.id.ivVideo);
            // The play icon's view id is pl.
            ivPlay = itemView.findViewById(R.id.pl);
            rlMain = itemView.findViewById(R.id.rlMain);
        }
    }
}
