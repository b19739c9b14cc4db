/*
 * Lays a movable cut-out image and optional stickers over a looping background video, then exports
 * the result as a shared PNG or as a new video. onCreate sizes everything from the screen width
 * and height, stacks a VideoView under a transparent sticker FrameLayout, and copies the bundled
 * raw videos to external storage when that folder is empty. Choosing a background item swaps the
 * playing clip and records selectedVideoIndex. Every CutView layer goes into mViews, and the
 * static mCurrentView marks the one layer in edit mode. Saving snapshots the sticker layer to a
 * PNG on a background task, then either shares it or passes it to ffmpeg with the copied clip for
 * selectedVideoIndex, and opens the output in VideoViewActivity.
 */
package silver.spoon.videobgchanger.activity;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.VideoView;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;

import silver.spoon.videobgchanger.FFMPEG;
import silver.spoon.videobgchanger.HorizontalListView;
import silver.spoon.videobgchanger.R;
import silver.spoon.videobgchanger.view.BubbleTextView;
import silver.spoon.videobgchanger.view.CutView;

import yuku.ambilwarna.AmbilWarnaDialog;

public class EditActivity extends Activity  {

    /**
     * Intent extra key under which the output video path is handed to VideoViewActivity.
     */
    public static final String LINK_PHOTO = "link_photo_es";
    private Button buttonShare;
    private VideoView viewV;
    /**
     * The colour picker opens on this ARGB value. onOk's own color parameter shadows it and does
     * not assign it.
     */
    int color = 0xffac3342;

    public ImageView imageViewBackground;
    private ImageView  video_bg_back;


    private String path;
    /**
     * Also picks the copied file VideoTai/v<index>.mp4 for export. This only matches the right
     * clip because CopyVideo names its files by their position in the same v0..v14 order.
     */
    private int selectedVideoIndex = 0;

    FrameLayout layoutMain;
    private Button buttonSave;
    /**
     * Request code for the gallery pick. REQUEST_EXTERNAL_STORAGE has the same value, but
     * permission results arrive through a separate callback, so the two do not collide in
     * onActivityResult.
     */
    private static final int SELECT_PICTURE = 1;

    /**
     * Holds every CutView added to frameLayoutSticker, in stacking order. The delete callback
     * removes entries.
     */
    private ArrayList<View> mViews;
    private FrameLayout frameLayoutSticker;
    /**
     * Static, so it survives this activity instance. Only setCurrentEdit and the onEdit callbacks
     * replace it.
     */
    public static CutView mCurrentView;

    private Button buttonSticker;
    private Button buttonGallery;
    private Button buttonColor;
    private Button buttonText;
    private Button buttonBackground;
    /**
     * Set by SaveThread.doInBackground and read in its onPostExecute. It holds either the PNG path
     * or "" after a write failure.
     */
    private String linkSave = "";
    private Button buttonBackEditor;

    public HorizontalListView listview;
    public HorizontalListView listSticker;

    private boolean isBackground = true;
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    /**
     * Both storage permissions are requested together, although only the write permission is
     * checked.
     */
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    private String selectedImagePath;
    /**
     * Screen size in pixels, filled in onCreate before any view is built. Every button, layer and
     * list position below is derived from these two values.
     */
    static int width, height;

    /**
     * Feeds the background strip with thumbnails ThumbBackground/b0.png through b13.png. The item
     * position doubles as the index into Background/b<i>.jpg and the raw clip switch.
     */
    private BaseAdapter mAdapter = new BaseAdapter() {

        private OnClickListener mOnButtonClicked = new OnClickListener() {

            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    default:break;
                }
            }
        };

        public int getCount() {
            return 14;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a fresh row and decodes the asset on every call. convertView is not reused.
            View retval = LayoutInflater.from(parent.getContext()).inflate(R.layout.viewitem_square, null);
            ImageView image = retval.findViewById(R.id.imageFrame);
            image.setImageBitmap(getBitmapFromAsset(EditActivity.this,"ThumbBackground/b"+position+".png"));
            // The image's view id is set to its list position.
            image.setId(position);
            return retval;
        }
    };

    /**
     * Feeds the sticker strip with 21 thumbnails, ThumbSticker/sticker_0.png to sticker_20.png. A
     * tap on position i loads the full-size Sticker/sticker_i.png.
     */
    private BaseAdapter mAdapterSticker = new BaseAdapter() {

        private OnClickListener mOnButtonClicked = new OnClickListener() {

            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    default:break;
                }
            }
        };

        public int getCount() {
            return 21;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View retval = LayoutInflater.from(parent.getContext()).inflate(R.layout.viewitem_square, null);
            ImageView image = retval.findViewById(R.id.imageFrame);
            image.setImageBitmap(getBitmapFromAsset(EditActivity.this,"ThumbSticker/sticker_"+position+".png"));
            image.setId(position);
            return retval;
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //full screen
        super.onCreate(savedInstanceState);
        // The title feature must be requested before setContentView, otherwise Android throws once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        //get size screen
        Display display = getWindowManager().getDefaultDisplay();
        // Pixel size of the default display. For example, width 1080 makes each button 270 wide
        // (1080/4) and 202 tall (270*3/4 with integer division).
        width = display.getWidth();
        height = display.getHeight();
        setContentView(R.layout.activity_insert_background);

        listLatestData = new ArrayList<String>();
        // This only shows the system prompt. It does not wait for the answer before the folders
        // below are created.
        verifyStoragePermissions(this);
        // VideoBackgroundChanger receives exported videos. VideoTai holds file copies of the raw
        // clips, because the ffmpeg command is given file paths.
        new File(Environment.getExternalStorageDirectory() + File.separator + "VideoBackgroundChanger")
                .mkdirs();
        new File(Environment.getExternalStorageDirectory() + File.separator + "VideoTai")
                .mkdirs();

        // Prepares the FFMPEG helper early. execFFmpegBinarySave calls it again before each
        // command.
        FFMPEG.getInstance(this);
        layoutMain = findViewById(R.id.ln1);
        video_bg_back = findViewById(R.id.video_bg_back);

        buttonSticker = new Button(this);
        // Each button is a quarter of the screen wide, so four fit one row. The Y value puts the
        // bottom row's lower edge on the screen's bottom edge.
        buttonSticker.setLayoutParams(new LinearLayout.LayoutParams(width/4, width/4*3/4));
        buttonSticker.setBackgroundResource(R.drawable.button_sticker_insert);
        // Bottom-row slots are x = 0, width/4, width/2 and 3*width/4. This one takes the third
        // slot.
        buttonSticker.setX(width/2);
        buttonSticker.setY(height - width/4*3/4);
        buttonSticker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both strips sit at the same Y, so exactly one is made visible at a time.
                listview.setVisibility(View.GONE);
                listSticker.setVisibility(View.VISIBLE);
            }
        });

        buttonBackground = new Button(this);
        buttonBackground.setLayoutParams(new LinearLayout.LayoutParams(width/4, width/4*3/4));
        buttonBackground.setBackgroundResource(R.drawable.button_bg_insert);
        buttonBackground.setX(0);
        buttonBackground.setY(height - width/4*3/4);
        buttonBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listview.setVisibility(View.VISIBLE);
                listSticker.setVisibility(View.GONE);
            }
        });

        buttonText = new Button(this);
        buttonText.setLayoutParams(new LinearLayout.LayoutParams(width/4, width/4*3/4));
        buttonText.setBackgroundResource(R.drawable.button_text_insert);
        buttonText.setX(width/4);
        buttonText.setY(height - width/4*3/4);
        buttonText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On return, onResume checks the static isTextOK flag to decide whether to add the
                // text image as a sticker.
                startActivity(new Intent(EditActivity.this,EditTextActivity.class));
            }
        });

        buttonShare = new Button(this);
        buttonShare.setLayoutParams(new LinearLayout.LayoutParams(width/4, width/4*3/4));
        buttonShare.setBackgroundResource(R.drawable.button_share_insert);
        buttonShare.setX(width/2);
        buttonShare.setY(0);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaves no layer in edit mode before the sticker frame is drawn into the bitmap
                // below.
                if (mCurrentView != null)
                    mCurrentView.setInEdit(false);
                // true selects the share branch of SaveThread.onPostExecute. The bitmap is
                // captured here on the UI thread, and only the file write runs in the background.
                new SaveThread(getBitmapFromView(frameLayoutSticker),true).execute();

            }
        });

        buttonSave = new Button(this);
        buttonSave.setLayoutParams(new LinearLayout.LayoutParams(width/4, width/4*3/4));
        buttonSave.setBackgroundResource(R.drawable.button_save_insert);
        buttonSave.setX(width*3/4);
        buttonSave.setY(height - width/4*3/4);
        buttonSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mCurrentView != null)
                    mCurrentView.setInEdit(false);
                // false sends the saved PNG to createVideo after writing.
                new SaveThread(getBitmapFromView(frameLayoutSticker),false).execute();

            }
        });

        buttonColor = new Button(this);
        buttonColor.setLayoutParams(new LinearLayout.LayoutParams(width/4, width/4*3/4));
        buttonColor.setBackgroundResource(R.drawable.button_color_insert);
        buttonColor.setX(width*1/4);
        buttonColor.setY(0);
        buttonColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // true lets the picker edit alpha as well as colour.
                openDialog(true);
            }
        });

        buttonBackEditor= new Button(this);
        buttonBackEditor.setLayoutParams(new LinearLayout.LayoutParams(width/4, width/4*3/4));
        buttonBackEditor.setBackgroundResource(R.drawable.button_eraser_insert);
        buttonBackEditor.setX(0);
        buttonBackEditor.setY(0);
        buttonBackEditor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes without calling setResult, unlike the back view's handler.
                finish();
            }
        });

        buttonGallery = new Button(this);
        buttonGallery.setLayoutParams(new LinearLayout.LayoutParams(width/4, width/4*3/4));
        buttonGallery.setBackgroundResource(R.drawable.button_gallery_insert);
        buttonGallery.setX(width*3/4);
        buttonGallery.setY(height - width/4*3/4);
        buttonGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadImage();
            }
        });

        mViews = new ArrayList<>();

        frameLayoutSticker = new FrameLayout(this);
        // The width x width*480/640 box is 4:3, the same shape as the 640x480 ffmpeg output, so
        // scaling the PNG does not distort it. For width 1080 that is 1080 x 810.
        frameLayoutSticker.setLayoutParams(new LinearLayout.LayoutParams(width, width*480/640));
        frameLayoutSticker.setBackgroundColor(Color.TRANSPARENT);
        // The image, video and sticker frame all use Y = height/5, so their top edges line up.
        frameLayoutSticker.setY(height/5);

        // These four buttons occupy the bottom-row slots at 0, width/4, width/2 and 3*width/4.
        layoutMain.addView(buttonSticker);
        layoutMain.addView(buttonBackground);
        layoutMain.addView(buttonText);
        layoutMain.addView(buttonSave);

        imageViewBackground = new ImageView(this);
        // Default background image. It is not tied to the default clip v0.
        imageViewBackground.setImageBitmap(getBitmapFromAsset(this,"Background/b4.jpg"));
        imageViewBackground.setLayoutParams(new LinearLayout.LayoutParams(width, width*480/640));
        imageViewBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mCurrentView != null)
                    mCurrentView.setInEdit(false);

            }
        });
        imageViewBackground.setY(height/5);
        viewV = new VideoView(this);
        viewV.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                // Makes the chosen clip loop for as long as the editor is shown.
                mediaPlayer.setLooping(true);
            }
        });
        viewV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mCurrentView != null)
                    mCurrentView.setInEdit(false);

            }
        });
        viewV.setY(height/5);
        // Default clip v0, consistent with selectedVideoIndex starting at 0.
        path = "android.resource://" + getPackageName() + "/" + R.raw.v0;
        viewV.setVideoURI(Uri.parse(path));
        viewV.start();

        // The video is added before the sticker frame, so the stickers draw on top of it.
        layoutMain.addView(viewV);
        layoutMain.addView(frameLayoutSticker);

        // Loads the cut-out image from a fixed external-storage file. savePhotoTextCollage later
        // overwrites this same file with the whole sticker layer. If decoding fails, decodeFile
        // returns null.
        addCuteOutView(BitmapFactory.decodeFile(Environment.getExternalStorageDirectory()+"/temporary_new_cut_out_tai.png"));
        listview = findViewById(R.id.listview);

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // The list position maps to Background/b<i>.jpg. The raw clip is chosen separately
                // by the switch below.
                imageViewBackground.setImageBitmap(getBitmapFromAsset(EditActivity.this,"Background/b"+i+".jpg"));

                // Stored before the switch so the next export uses the clip matching the tapped
                // item.
                selectedVideoIndex= i;
                // Raw resource ids are not consecutive numbers, so each position is mapped to its
                // clip explicitly. A position with no case keeps the previous path.
                switch (i){
                    case 0:
                        path ="android.resource://"+getPackageName()+"/"+R.raw.v0;
                        viewV.start();
                        break;
                    case 1:
                        path ="android.resource://"+getPackageName()+"/"+R.raw.v1;
                        viewV.start();
                        break;
                    case 2:
                        path ="android.resource://"+getPackageName()+"/"+R.raw.v2;
                        viewV.start();
                        break;
                    case 3:
                        path ="android.resource://"+getPackageName()+"/"+R.raw.v3;
                        viewV.start();
                        break;
                    case 4:
                        path ="android.resource://"+getPackageName()+"/"+R.raw.v4;
                        viewV.start();
                        break;
                    case 5:
                        path ="android.resource://"+getPackageName()+"/"+R.raw.v5;
                        viewV.start();
                        break;
                    case 6:
                        path ="android.resource://"+getPackageName()+"/"+R.raw.v6;
                        viewV.start();
                        break;
                    case 7:
                        path ="android.resource://"+getPackageName()+"/"+R.raw.v7;
                        viewV.start();
                        break;
                    case 8:
                        path ="android.resource://"+getPackageName()+"/"+R.raw.v8;
                        viewV.start();
                        break;
                    case 9:
                        path ="android.resource://"+getPackageName()+"/"+R.raw.v9;
                        viewV.start();
                        break;
                    case 10:
                        path ="android.resource://"+getPackageName()+"/"+R.raw.v10;
                        viewV.start();
                        break;
                    case 11:
                        path ="android.resource://"+getPackageName()+"/"+R.raw.v11;
                        viewV.start();
                        break;
                    case 12:
                        path ="android.resource://"+getPackageName()+"/"+R.raw.v12;
                        viewV.start();
                        break;
                    case 13:
                        path ="android.resource://"+getPackageName()+"/"+R.raw.v13;
                        viewV.start();
                        break;
                    case 14:
                        path ="android.resource://"+getPackageName()+"/"+R.raw.v14;
                        viewV.start();
                        break;
                }
                // Applies the path chosen above. Every branch updates path first and then hands it
                // to the VideoView here.
                viewV.setVideoURI(Uri.parse(path));
            }
        });
        listview.setAdapter(mAdapter);
        listview.setBackgroundColor(Color.parseColor("#e9e9e9"));
        // Both strips start at 75% of the screen height, for example Y 1440 on a 1920-pixel-tall
        // screen.
        listview.setY((int)(height*0.75));
        listview.setVisibility(View.VISIBLE);

        listSticker = findViewById(R.id.listSticker);
        listSticker.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Uses the full-size sticker, not the thumbnail shown in the strip.
                addStickerView(getBitmapFromAsset(EditActivity.this,"Sticker/sticker_"+i+".png"));
            }
        });
        listSticker.setAdapter(mAdapterSticker);
        listSticker.setBackgroundColor(Color.parseColor("#e9e9e9"));
        listSticker.setY((int)(height*0.75));
        listSticker.setVisibility(View.GONE);

        // listFiles gives null when the folder is missing or unreadable, and an empty array when
        // it holds nothing. Either case triggers the copy. A folder that holds only some of the
        // clips is not refilled.
        File[] files = new File(Environment.getExternalStorageDirectory()+"/VideoTai").listFiles();
        if (files == null){
            new CopyVideo().execute();
        }else if(files.length==0){
            new CopyVideo().execute();
        }

        video_bg_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports RESULT_OK to the caller before closing, unlike the top-left button.
                setResult(RESULT_OK);
                finish();
            }
        });


    }

    /**
     * Streams raw resource id into the file at path in 1 KB chunks. The loop stops as soon as read
     * returns 0 or -1. Both streams are closed in finally, even if a write throws.
     */
    private void CopyRAWtoSDCard1(int id, String path) throws IOException {
        FileOutputStream out = new FileOutputStream(path);
        InputStream in = getResources().openRawResource(id);
        byte[] buff = new byte[1024];
        int read = 0;
        try {
            while ((read = in.read(buff)) > 0) {
                out.write(buff, 0, read);
            }
        } finally {
            in.close();
            out.close();
        }

    }

    /**
     * The view must already be laid out, because a zero width or height makes createBitmap throw.
     * The sticker frame has a transparent colour background, so the PNG stays transparent outside
     * the stickers. Only a view with no background is filled with white.
     */
    public static Bitmap getBitmapFromView(View view)
    {
        //Define a bitmap with the same size as the view
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),Bitmap.Config.ARGB_8888);
        //Bind a canvas to it
        Canvas canvas = new Canvas(returnedBitmap);
        //Get the view's background
        Drawable bgDrawable =view.getBackground();
        if (bgDrawable!=null)
            //has background drawable, then draw it on the canvas
            bgDrawable.draw(canvas);
        else
            //does not have background drawable, then draw white background on the canvas
            canvas.drawColor(Color.WHITE);
        // draw the view on the canvas
        view.draw(canvas);
        //return the bitmap
        return returnedBitmap;
    }

    /**
     * Gallery pick with SELECT_PICTURE opens the cropper at a 1:1 aspect. The cropper's result is
     * decoded into imageViewBackground. Code 1111 closes the editor. The three request codes are
     * tested one after another, not as else-if.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == SELECT_PICTURE) {
                Uri selectedImageUri = data.getData();
                Log.d("URI VAL", "selectedImageUri = "+selectedImageUri.toString());
                CropImage.activity(selectedImageUri)
                        .setAspectRatio(1, 1)
                        .setGuidelines(CropImageView.Guidelines.ON)
                        .start(this);
            }
        }
        // Tested regardless of the first resultCode check, because the cropper signals failure
        // with its own result code instead of RESULT_OK.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);

            if (resultCode == RESULT_OK) {
                Uri resultUri = result.getUri();
                selectedImagePath = getPath(resultUri);
                // Scaled to 600x600 without filtering. Because the crop was forced to 1:1, this
                // keeps the aspect.
                imageViewBackground.setImageBitmap(Bitmap.createScaledBitmap(BitmapFactory.decodeFile(selectedImagePath), 600, 600, false));
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Exception error = result.getError();
            }

        }


        // 1111 is the request code used when opening VideoViewActivity. Its return closes this
        // editor with RESULT_OK.
        if(requestCode == 1111) {
            setResult(RESULT_OK);
            finish();
        }


    }

    /**
     * Asks the content resolver for the DATA column of uri and returns the first row's file path.
     * When the query gives no cursor, it falls back to the URI's own path component.
     */
    public String getPath(Uri uri) {
        // try to retrieve the image from the media store first
        // this will only work for images selected from gallery
        String[] projection = { MediaStore.Images.Media.DATA };
        Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
        if( cursor != null ){
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            String s=cursor.getString(column_index);
            cursor.close();
            return s;
        }
        // this is our fallback here
        return uri.getPath();
    }

    /**
     * Opens the colour picker. On OK, the background image is cleared and the chosen colour shows
     * as a plain background colour.
     */
    void openDialog(boolean supportsAlpha) {
        AmbilWarnaDialog dialog = new AmbilWarnaDialog(this, color, supportsAlpha, new AmbilWarnaDialog.OnAmbilWarnaListener() {
            @Override
            public void onCancel(AmbilWarnaDialog dialog) {
            }
            @Override
            public void onOk(AmbilWarnaDialog dialog, int color) {
                // Eight hex digits keep the alpha byte, giving #AARRGGBB, which Color.parseColor
                // accepts. For example, 0xff00ff00 becomes "#ff00ff00".
                String  valHex = String.format("#%08x", (0xffffffff & color));
                // Clears the bitmap so it no longer covers the background colour set on the next
                // line.
                imageViewBackground.setImageBitmap(null);
                imageViewBackground.setBackgroundColor(Color.parseColor(valHex));

            }
        });

        dialog.show();

    }

    public void loadImage() {
        // The pick result comes back to onActivityResult under SELECT_PICTURE.
        Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(Intent.createChooser(i, "Select Picture"), SELECT_PICTURE);
    }

    public static ArrayList<String> listLatestData;

    /**
     * Restarts playback every time the screen returns, including after EditTextActivity or the
     * cropper.
     */
    @Override
    protected void onResume() {
        super.onResume();
        viewV.start();
        try {
            SharedPreferences prefes = PreferenceManager
                    .getDefaultSharedPreferences(this);
            boolean prefe = prefes.getBoolean("com.tai.cutout.bubble_id." + "true", false);


            // The static isTextOK flag is set outside this class. While it is true, the text image
            // is added once as a sticker, and the flag is then cleared. Any exception in this
            // block is swallowed.
            if(isTextOK) {
                addStickerView(BitmapFactory.decodeFile(Environment.getExternalStorageDirectory()+"/temporary_new_cut_out_text_tai.png"));
                SharedPreferences.Editor prefEditor = prefes.edit();
                prefEditor.putBoolean("com.tai.cutout.bubble_id." + "true", false);
                prefEditor.apply();
            }
            // Reset unconditionally, so a stale true never adds the same text image twice.
            isTextOK = false;
        } catch (Exception ignored) {
        }

    }



    /**
     * Pads to at least two digits without cutting longer values. For example, 7 gives "07" and 123
     * gives "123".
     */
    public String fromInt(int val) {
        return String.format("%02d", val);
    }

    /**
     * Connects to the media scanner asynchronously. The scan starts only in
     * onMediaScannerConnected, and the connection is closed in onScanCompleted. The callbacks read
     * msConn, so it is assigned before connect is called.
     */
    public void scanPhoto(final String imageFileName) {

        msConn = new MediaScannerConnection(EditActivity.this, new MediaScannerConnection.MediaScannerConnectionClient() {
            public void onMediaScannerConnected() {
                msConn.scanFile(imageFileName, null);

                Log.i("msClient obj", "connection established");

            }

            public void onScanCompleted(String path, Uri uri) {
                msConn.disconnect();

                Log.i("msClient obj", "scan completed");

            }

        });
        msConn.connect();
    }

    /**
     * Shared by every scanPhoto call. A second call before the first scan completes replaces it.
     */
    MediaScannerConnection msConn;


    /**
     * Writes bmp as PNG to the fixed cut-out file and asks the media scanner to index it. It
     * returns the file's path, or "" if opening or writing fails. PNG is lossless, so the quality
     * value 100 has no effect. SaveThread calls this off the UI thread.
     */
    public String savePhotoTextCollage(Bitmap bmp) {
        File imageFileName;


        imageFileName = new File(Environment.getExternalStorageDirectory(),"/temporary_new_cut_out_tai.png");

        try {
            FileOutputStream out = new FileOutputStream(imageFileName);
            try {
                bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
                out.close();
                scanPhoto(imageFileName.toString());

                return imageFileName.toString();
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Copies all 15 raw clips into VideoTai. The constructor runs on the UI thread and shows the
     * shared savingProcessing dialog, which onPostExecute dismisses.
     */
    public class CopyVideo extends AsyncTask<Void,Void,Void> {
        boolean failed = false;

        public CopyVideo() {
            savingProcessing = new ProgressDialog(EditActivity.this);
            savingProcessing.setMessage("Plese Wait Initializing...");
            savingProcessing.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Array position i becomes VideoTai/v<i>.mp4, which is how selectedVideoIndex later
            // finds the copied clip.
            int[] videos =  {R.raw.v0,
                    R.raw.v1,
                    R.raw.v2,
                    R.raw.v3,
                    R.raw.v4,
                    R.raw.v5,
                    R.raw.v6,
                    R.raw.v7,
                    R.raw.v8,
                    R.raw.v9,
                    R.raw.v10,
                    R.raw.v11,
                    R.raw.v12,
                    R.raw.v13,
                    R.raw.v14

            };
            for(int i=0;i<videos.length;i++){
                try {
                    String path = Environment.getExternalStorageDirectory()+"/VideoTai";

                    File dir = new File(path);

                    // mkdirs returns false when the folder already exists, so isDirectory decides
                    // whether this really failed.
                    boolean success = dir.mkdirs();
                    if (!success ) {
                        if (!dir.isDirectory()) {
                            failed = true;
                            continue;
                        }
                    }
                    // This local path shadows the field that holds the video URI.
                    CopyRAWtoSDCard1(videos[i],path+File.separator+"v"+i+".mp4");
                } catch (IOException e) {
                    e.printStackTrace();
                    // A failed copy is recorded, and the loop still tries the remaining clips.
                    failed = true;
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            savingProcessing.dismiss();
            Toast.makeText(EditActivity.this,failed ? "Videos not copied" : "Done",Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Saves the sticker snapshot in the background, then shares it or starts the video export. The
     * bitmap is captured before construction, and the constructor shows the savingProcessing
     * dialog on the UI thread.
     */
    public class SaveThread extends AsyncTask<Void,Void,Void> {
        Bitmap bitmap;

        private boolean share;
        public SaveThread(Bitmap bm, boolean sharex) {
            this.bitmap = bm;
            this.share = sharex;
            savingProcessing = new ProgressDialog(EditActivity.this);
            savingProcessing.setMessage("Saving..");
            savingProcessing.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // The result is stored in the field because doInBackground returns nothing.
            linkSave = savePhotoTextCollage(bitmap);

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            savingProcessing.dismiss();
            // linkSave is empty only when the file could not be written. In that case, even a share
            // request falls through to the video branch.
            if (!linkSave.equals("") && share) {
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("image/*");
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject Here");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, "Here is the share content body");
                sharingIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(linkSave)));
                startActivity(Intent.createChooser(sharingIntent, "Share via"));
            } else {
                Calendar c = Calendar.getInstance();
                // Each field is padded to two digits, so two save times never give the same
                // name. Calendar.MONTH counts from 0.
                String date = fromInt(c.get(Calendar.MONTH) + 1) +
                        fromInt(c.get(Calendar.DATE)) +
                        fromInt(c.get(Calendar.YEAR)) +
                        fromInt(c.get(Calendar.HOUR_OF_DAY)) +
                        fromInt(c.get(Calendar.MINUTE)) +
                        fromInt(c.get(Calendar.SECOND));
                // For example, selectedVideoIndex 3 reads VideoTai/v3.mp4. The cut-out file just
                // written is overlaid on it to produce a 640x480 clip at 24 fps.
                createVideo(Environment.getExternalStorageDirectory() + "/VideoTai/v" + selectedVideoIndex + ".mp4", Environment.getExternalStorageDirectory() + "/temporary_new_cut_out_tai.png", Environment.getExternalStorageDirectory() + "/VideoBackgroundChanger" + "/Video_"+date+".mp4", 640, 480, 24);
            }
        }
    }
    /**
     * Returns null when the asset cannot be opened. BitmapFactory also returns null if the data
     * cannot be decoded.
     */
    public static Bitmap getBitmapFromAsset(Context context, String filePath) {
        AssetManager assetManager = context.getAssets();

        InputStream istr;
        Bitmap bitmap = null;
        try {
            istr = assetManager.open(filePath);
            bitmap = BitmapFactory.decodeStream(istr);
            istr.close();
        } catch (IOException e) {
            // handle exception
        }

        return bitmap;
    }

    /**
     * Adds the base cut-out layer. Its delete is refused with a toast, so this layer stays. onTop
     * duplicates it through addStickerView, so the copy can be deleted.
     */
    private void addCuteOutView(Bitmap b){
        final CutView stickerView = new CutView(this);
        stickerView.setImageBitmap(b);
        stickerView.setOperationListener(new CutView.OperationListener() {
            @Override
            public void onDeleteClick() {
                Toast.makeText(getApplicationContext(),"Can not delete this image, at least one image is required..",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onEdit(CutView stickerView) {
                if (mCurrentEditTextView!=null)
                    mCurrentEditTextView.setInEdit(false);
                // Assumes mCurrentView is non-null. That holds after any layer has been added,
                // because setCurrentEdit assigns it.
                mCurrentView.setInEdit(false);
                mCurrentView = stickerView;
                mCurrentView.setInEdit(true);

            }

            @Override
            public void onTop(CutView stickerView) {
                addStickerView(b);
            }
        });

        // FrameLayout converts these params into its own, keeping MATCH_PARENT, so each layer
        // covers the whole sticker frame.
        frameLayoutSticker.addView(stickerView,
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mViews.add(stickerView);
        setCurrentEdit(stickerView);
    }

    /**
     * Adds a deletable CutView layer on top of the others and makes it the one in edit mode.
     * Delete removes it from both mViews and the frame.
     */
    private void addStickerView(Bitmap b) {
        final CutView stickerView = new CutView(this);
        stickerView.setImageBitmap(b);
        stickerView.setOperationListener(new CutView.OperationListener() {
            @Override
            public void onDeleteClick() {
                mViews.remove(stickerView);
                frameLayoutSticker.removeView(stickerView);
            }

            @Override
            public void onEdit(CutView stickerView) {
                if (mCurrentEditTextView!=null)
                    mCurrentEditTextView.setInEdit(false);
                mCurrentView.setInEdit(false);
                mCurrentView = stickerView;
                mCurrentView.setInEdit(true);

            }

            @Override
            public void onTop(CutView stickerView) {
                addStickerView(b);
            }
        });

        frameLayoutSticker.addView(stickerView,
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mViews.add(stickerView);
        setCurrentEdit(stickerView);
    }

    /**
     * Takes edit mode away from both the current image layer and the current text view, then gives
     * it to stickerView. Afterwards exactly this view is in edit mode.
     */
    private void setCurrentEdit(CutView stickerView) {
        if (mCurrentView != null) {
            mCurrentView.setInEdit(false);
        }
        if (mCurrentEditTextView!=null)
            mCurrentEditTextView.setInEdit(false);
        mCurrentView = stickerView;
        stickerView.setInEdit(true);
    }

    /**
     * Static, and only cleared here and in the onEdit callbacks. It is assigned outside this
     * class.
     */
    public static BubbleTextView mCurrentEditTextView;
    public static boolean isTextOK = false;

    /**
     * Checks only the write permission. If it is missing, it asks for both read and write at once
     * with request code 1.
     */
    public static void verifyStoragePermissions(Activity activity) {
        // Check if we have write permission
        int writePermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (writePermission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission we have to prompt the user
            ActivityCompat.requestPermissions(
                    activity,
                    PERMISSIONS_STORAGE,
                    REQUEST_EXTERNAL_STORAGE
            );
        }
    }

    /**
     * progressStatus tracks the ffmpeg run. savingProcessing is shared by CopyVideo and
     * SaveThread, so whichever started last owns it.
     */
    ProgressDialog progressStatus;
    ProgressDialog savingProcessing;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses a dialog still showing when the activity is destroyed, which avoids a
        // leaked-window error.
        if (savingProcessing!=null)
            if (savingProcessing.isShowing())
                savingProcessing.dismiss();
    }

    /**
     * Builds a single ffmpeg command that overlays sourceImage on sourceVideo at sizeVideoX x
     * sizeVideoY, then runs it under a non-cancelable progress dialog.
     */
    public void createVideo(String sourceVideo, String sourceImage,String resultVideo,int sizeVideoX, int sizeVideoY,int fpsVideo){
        progressStatus = new ProgressDialog(this);
        progressStatus.setMessage("Please...");
        progressStatus.setCancelable(false);
        progressStatus.show();
        // One entry per ffmpeg argument, so a path with spaces stays one argument. nullsrc makes a
        // blank 640x480 base. Both inputs are scaled to that size. The video overlay uses shortest=1 so the output ends
        // with the video. The image overlay uses shortest=0 so the still frame stays on for the
        // whole length. The -r before the second -i sets the frame rate of the image input.
        final String[] command={"-i", sourceVideo, "-r", "" + fpsVideo, "-i", sourceImage, "-filter_complex", "nullsrc=size="+sizeVideoX+"x"+sizeVideoY+"[base];" +
                "[0:v]setpts=PTS-STARTPTS,scale="+ sizeVideoX +"x"+sizeVideoY+"[upper0];" +
                "[1:v]setpts=PTS-STARTPTS,scale="+ sizeVideoX +"x"+sizeVideoY+"[upper1];" +
                "[base][upper0]overlay=shortest=1:x=0:y=0[temp0];" +
                "[temp0][upper1]overlay=shortest=0:x=0:y=0",
                "-vcodec", "mpeg4", "-preset", "ultrafast", "-q:v", "1", "-strict", "experimental", resultVideo};

        // Commands run in list order through execFFmpegBinarySave. Here the list holds just one.
        ArrayList<String[]> commands = new ArrayList<>();
        commands.add(command);
        execFFmpegBinarySave(0,commands,resultVideo);

    }

    /**
     * Runs command[index]. When it finishes, it either wraps up after the last command or recurses
     * with index+1. For example, with one command, index 0 gives lastIndex 1, which equals size 1,
     * so onFinish opens the player. Each command has its own handler and failed flag, so only the
     * last command's failure is reported.
     */
    private void execFFmpegBinarySave(final int index, final ArrayList<String[]> command, final String nameOutput) {
        final int lastIndex = index+1;
        try {
            FFMPEG.getInstance(this);
            FFMPEG.ffmpeg.execute(command.get(lastIndex - 1), new ExecuteBinaryResponseHandler() {
                boolean failed = false;

                @Override
                public void onFailure(String s) {
                    failed = true;
                }

                @Override
                public void onSuccess(String s) {

                }

                @Override
                public void onProgress(String s) {
                    // Shows ffmpeg's latest output line as the dialog message.
                    Log.d("TAG", "Processs command : ffmpeg "+s);
                    if(progressStatus!=null){
                        progressStatus.setMessage("Processing\n" + s);
                    }
                }

                @Override
                public void onStart() {

                }

                @Override
                public void onFinish() {
                    // Runs only after the last command. It drops the progress dialog and, unless
                    // the command failed, opens the result player with request code 1111.
                    // onActivityResult then closes this screen when that player returns.
                    if(lastIndex== command.size()){
                        try {
                            if (progressStatus != null) {
                                if (progressStatus.isShowing()) {
                                    progressStatus.dismiss();
                                }
                            }
                            progressStatus =  null;
                        } catch (final IllegalArgumentException e) {
                            progressStatus =  null;
                        } catch (final Exception e) {
                            progressStatus =  null;
                        } finally {
                            progressStatus =  null;
                        }
                        if (failed) {
                            Toast.makeText(EditActivity.this,"Video not created",Toast.LENGTH_LONG).show();
                            return;
                        }
                        Intent intent = new Intent(EditActivity.this, VideoViewActivity.class);
                        intent.putExtra(LINK_PHOTO,nameOutput);
                        startActivityForResult(intent,1111);
                        Log.e("rimpal", "onFinish: "+nameOutput );

                    }else{
                        // Starts the next command only after this one has finished, so commands
                        // never overlap.
                        execFFmpegBinarySave(lastIndex,command,nameOutput);
                    }

                }
            });
        }
        catch (FFmpegCommandAlreadyRunningException e) {
            // do nothing for now
        }

    }



}
