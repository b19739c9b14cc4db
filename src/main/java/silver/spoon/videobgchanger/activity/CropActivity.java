/*
 * Lets the user erase parts of a cropped photo with a soft circular brush, then save the result as
 * a PNG. On start it asks for storage access, loads interstitial ads, and sends an image URI held
 * by ad_StartingActivity to the CropImage cropper. The cropped file comes back in
 * onActivityResult, is scaled to the drawing width and is painted into the bitmap that MyView
 * draws. Each touch on MyView clears a circle from that bitmap through the shared bitmapCanvas.
 * Each finished stroke appends a snapshot to a list that undo and redo replay, and the oldest
 * snapshot is dropped once the list holds five. Done snapshots the view and hands it to
 * SaveThread, which writes the file off the main thread and then opens EditActivity.
 */
package silver.spoon.videobgchanger.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.BlurMaskFilter.Blur;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Join;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Path.Direction;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.media.MediaScannerConnection.MediaScannerConnectionClient;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView.Guidelines;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import silver.spoon.videobgchanger.R;
import silver.spoon.videobgchanger.SplashExit.ad_StartingActivity;

public class CropActivity extends AppCompatActivity {
    /**
     * Draws the editable bitmap with two overlay circles: a red one showing where the eraser acts,
     * and a green one of radius 30 at the finger. The eraser sits offsetSize pixels above the
     * touch point so the finger does not hide it. The constructor creates the activity's
     * bitmapCanvas over this view's own bitmap. Erasing in onTouch, and undo, redo and image
     * loading in the activity, therefore all write into the same pixels this view draws.
     */
    public class MyView extends View implements OnTouchListener {
        /**
         * Clears pixels rather than painting them: the CLEAR xfermode makes them fully
         * transparent, and the blur mask filter softens the rim of each circle. The hardness seek
         * bar replaces that filter.
         */
        private final Paint eraserPaint = new Paint();
        private final Paint paint = new Paint();
        /**
         * Sized from the screen, not from the view. For width 1080 and height 1700 it is 972 x
         * 1530, which is taller than the 972 x 1215 view, so its lower part lies outside the view.
         */
        Bitmap bitmap;
        Path circlePath;
        Paint circlePaint;
        Path fingerPath;
        Paint fingerPaint;
        /**
         * Start position of both overlay circles before any touch. It reads the outer static
         * width, so width must be set before a MyView is built. For width 1080 both are 900.
         */
        private int x = (width * 5) / 6;
        private int y = (width * 5) / 6;

        public MyView(Context context) {
            super(context);
            setFocusable(true);
            setFocusableInTouchMode(true);
            setOnTouchListener(this);
            setBackgroundColor(Color.TRANSPARENT);
            // Screens wider than 1080 use half the width instead of nine tenths. The same split is
            // used for the view and frame sizes in onCreate and for the image scaling in
            // onActivityResult.
            if (width <= 1080) {
                this.bitmap = Bitmap.createBitmap((int) (width * 0.9d), (int) (0.9d * height), Config.ARGB_8888);
            } else {
                this.bitmap = Bitmap.createBitmap((int) (width * 0.5d), (int) (0.5d * height), Config.ARGB_8888);
            }
            // Stored on the activity so that other code can draw into this bitmap; it exists only
            // once a MyView has been constructed.
            CropActivity.this.bitmapCanvas = new Canvas();
            CropActivity.this.bitmapCanvas.setBitmap(this.bitmap);
            CropActivity.this.bitmapCanvas.drawColor(Color.TRANSPARENT);
            this.circlePath = new Path();
            this.circlePaint = new Paint();
            this.circlePaint.setAntiAlias(true);
            this.circlePaint.setColor(Color.RED);
            this.circlePaint.setStyle(Style.FILL);
            this.circlePaint.setStrokeJoin(Join.MITER);
            this.eraserPaint.setAlpha(0);
            this.eraserPaint.setStrokeJoin(Join.ROUND);
            this.eraserPaint.setStrokeCap(Cap.ROUND);
            this.eraserPaint.setXfermode(new PorterDuffXfermode(Mode.CLEAR));
            this.eraserPaint.setAntiAlias(true);
            // The starting blur radius of 25 equals 100 minus the hardness seek bar's default of
            // 75.
            this.eraserPaint.setMaskFilter(new BlurMaskFilter(25.0f, Blur.NORMAL));
            this.fingerPath = new Path();
            this.fingerPaint = new Paint();
            this.fingerPaint.setAntiAlias(true);
            this.fingerPaint.setColor(Color.GREEN);
            this.fingerPaint.setStyle(Style.FILL);
            this.fingerPaint.setStrokeJoin(Join.MITER);
            this.fingerPaint.setStrokeWidth(4.0f);
            // Recomputes the start point with the half-width rule: width 1440 gives 1440 * 0.5 * 5
            // / 6 = 600.
            if (width > 1080) {
                this.x = (int) (((width * 0.5d) * 5.0d) / 6.0d);
                this.y = (int) (((width * 0.5d) * 5.0d) / 6.0d);
            }
        }

        /**
         * Order matters: the bitmap is drawn first, then the red eraser outline and the green
         * finger marker on top of it.
         */
        public void onDraw(Canvas c) {
            c.drawBitmap(this.bitmap, 0.0f, 0.0f, this.paint);
            c.drawPath(this.circlePath, this.circlePaint);
            c.drawPath(this.fingerPath, this.fingerPaint);
        }

        /**
         * Redraws the overlays at the last touch point without erasing anything, so seek bar
         * changes preview the new distance and brush size. The red circle sits size pixels above
         * the finger with radius eraserSize.
         */
        public void onOffset(final int size, int eraserSize) {
            this.circlePath.reset();
            this.circlePath.addCircle(this.x, this.y - size, eraserSize, Direction.CW);
            this.fingerPath.reset();
            this.fingerPath.addCircle(this.x, this.y, 30.0f, Direction.CW);
            invalidate();
        }

        /**
         * Every event, whether down, move or up, clears one circle into the bitmap, so a drag
         * leaves a trail of overlapping circles. Returning true keeps this view receiving the rest
         * of the gesture.
         */
        public boolean onTouch(View arg0, MotionEvent event) {
            this.x = (int) event.getX();
            this.y = (int) event.getY();
            // The cleared circle is centred offsetSize pixels above the finger. With offset 250
            // and a touch at (400, 900), it clears around (400, 650) with radius eraserSize.
            CropActivity.this.bitmapCanvas.drawCircle(this.x, this.y - CropActivity.this.offsetSize, CropActivity.this.eraserSize, this.eraserPaint);
            this.circlePath.reset();
            this.circlePath.addCircle(this.x, this.y - CropActivity.this.offsetSize, CropActivity.this.eraserSize, Direction.CW);
            this.fingerPath.reset();
            this.fingerPath.addCircle(this.x, this.y, 30.0f, Direction.CW);
            switch (event.getAction()) {
                // The end of a stroke.
                case MotionEvent.ACTION_UP:
                    // Deferred to the view's queue so the overlay paths are reset before the
                    // snapshot is drawn; the stored snapshot then holds only the erased image.
                    CropActivity.this.drawImg.post(new Runnable() {
                        public void run() {
                            MyView.this.circlePath.reset();
                            MyView.this.fingerPath.reset();
                            CropActivity.this.bitmapArrayList.add(CropActivity.getBitmapFromView(CropActivity.this.drawImg));
                        }
                    });
                    // Rebuilt here so the overlays still show until the posted runnable clears
                    // them.
                    this.circlePath.addCircle(this.x, this.y - CropActivity.this.offsetSize, CropActivity.this.eraserSize, Direction.CW);
                    this.fingerPath.addCircle(this.x, this.y, 30.0f, Direction.CW);
                    // Worked out before the posted snapshot is appended, so the index is the slot
                    // that snapshot will take.
                    CropActivity.this.bitmapIndex = CropActivity.this.bitmapArrayList.size();
                    // Trims the list before the posted append. With five entries the oldest is
                    // dropped, the index becomes 4, and the posted snapshot then lands at index 4.
                    // A new snapshot is always appended at the end of the list.
                    if (CropActivity.this.bitmapArrayList.size() >= 5) {
                        CropActivity.this.bitmapArrayList.remove(0);
                        CropActivity.this.bitmapIndex = CropActivity.this.bitmapArrayList.size();
                    }
                    Log.d("Bitmap siza", "" + CropActivity.this.bitmapArrayList.size());
                    Log.d("Bitmap index", "" + CropActivity.this.bitmapIndex);
                    break;
            }
            invalidate();
            return true;
        }
    }

    /**
     * Writes a bitmap to storage off the main thread, then either opens EditActivity or offers a
     * share chooser. Its constructor shows the progress dialog, so it must be created on the main
     * thread; Done does this from a runnable posted to the view.
     */
    public class SaveThread extends AsyncTask<Void, Void, Void> {
        Bitmap bitmap;
        private boolean share;

        public SaveThread(Bitmap bitmap, boolean is_share) {
            this.bitmap = bitmap;
            this.share = is_share;
            CropActivity.this.savingProcessing = new ProgressDialog(CropActivity.this);
            CropActivity.this.savingProcessing.setMessage("Please wait...");
            CropActivity.this.savingProcessing.show();
        }

        /**
         * Stores the saved path, or an empty string on failure, in the activity's linkSave for
         * onPostExecute to read.
         */
        protected Void doInBackground(Void... params) {
            CropActivity.this.linkSave = CropActivity.this.savePhotoTextCollage(this.bitmap);
            return null;
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            CropActivity.this.savingProcessing.dismiss();
            // An empty path or a share flag of false both lead to EditActivity under request code
            // 1111, followed by the gms interstitial if one is loaded. Done always passes false,
            // so only a caller passing true reaches the share chooser.
            if (CropActivity.this.linkSave.equals("") || !this.share) {
                CropActivity.this.startActivityForResult(new Intent(CropActivity.this, EditActivity.class), 1111);
                CropActivity.this.ShowGoogleInterstitial();
                return;
            }
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("image/*");
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject Here");
            sharingIntent.putExtra(Intent.EXTRA_TEXT, "Here is the share content body");
            // The stream is a file URI pointing to the fixed save path.
            sharingIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(CropActivity.this.linkSave)));
            CropActivity.this.startActivity(Intent.createChooser(sharingIntent, "Share via"));
        }
    }

    /**
     * Request codes for the permission callback and the gallery pick. Both are 1, but they do not
     * clash because permission results and activity results arrive in different callbacks.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static final int SELECT_PICTURE = 1;
    /**
     * Usable display height and screen width, set in onCreate before MyView is built, because
     * MyView's field initializers and constructor read them.
     */
    static int height;
    static int width;
    /**
     * Read and write access are requested together, although only write access is checked.
     */
    private static String[] PERMISSIONS_STORAGE = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Draws into MyView's bitmap. It is set by the MyView constructor and used by touch erasing,
     * undo, redo and image loading.
     */
    Canvas bitmapCanvas;
    private Button buttonBrush;
    private Button buttonDone;
    private Button buttonRedo;
    private Button buttonSelectPhoto;
    private Button buttonUndo;
    private ImageView crop_image_back;
    MyView drawImg;
    private FrameLayout frameLayoutSave;
    private int h;
    InterstitialAd interstitialAd;
    LinearLayout layoutEdit;
    FrameLayout layoutMain;
    LinearLayout layoutSelectPhoto;
    com.google.android.gms.ads.InterstitialAd mInterstitialAdMob;
    MediaScannerConnection msConn;
    ProgressDialog progressStatus;
    ProgressDialog savingProcessing;
    private SeekBar seekBar;
    private SeekBar seekBar2;
    private SeekBar seekBar3;
    private String selectedImagePath;
    private TextView textViewEraser;
    private TextView textViewHardness;
    private TextView textViewOffset;
    private int w;
    /**
     * Snapshots of the view taken after loading and after each stroke; bitmapIndex points at the
     * snapshot currently shown.
     */
    private ArrayList<Bitmap> bitmapArrayList = new ArrayList<>();
    private int bitmapIndex = 0;
    /**
     * Placeholder until a cropped image is decoded into it.
     */
    private Bitmap bitmapSR = Bitmap.createBitmap(600, 600, Config.RGB_565);
    /**
     * Brush radius in pixels. Its starting value matches the default of 40 on seekBar2, as
     * offsetSize's 250 matches seekBar.
     */
    private int eraserSize = 40;
    private boolean isEraser = false;
    /**
     * Path of the last saved file, or empty when saving failed.
     */
    private String linkSave = "";
    private int offsetSize = 250;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No title bar and full screen, so the whole display can be used.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Display display = getWindowManager().getDefaultDisplay();
        width = display.getWidth();
        // Subtracts 220 from the display height. A 1920 display gives a usable height of 1700,
        // which sizes MyView's bitmap and places the lower controls.
        height = display.getHeight() - 220;
        Log.d("w x h", width + " x " + height);
        setContentView(R.layout.activity_main);
        LoadFBInterestial();
        // The gms interstitial must be assigned here before loadAdmobAd runs, because loadAdmobAd
        // loads through this field.
        mInterstitialAdMob=showAdmobFullAd();
        loadAdmobAd();


        this.crop_image_back = findViewById(R.id.crop_image_back);
        verifyStoragePermissions(this);
        this.layoutMain = findViewById(R.id.ln1);
        // Built only after width and height are set; building it also creates bitmapCanvas.
        this.drawImg = new MyView(this);
        // The view is 4 wide by 5 high to match the 4:5 crop aspect, so width 1080 gives 972 x
        // 1215.
        if (width <= 1080) {
            this.drawImg.setLayoutParams(new LayoutParams((int) (width * 0.9d), (int) (((width * 0.9d) * 5.0d) / 4.0d)));
        } else {
            this.drawImg.setLayoutParams(new LayoutParams((int) (width * 0.5d), (int) (((width * 0.5d) * 5.0d) / 4.0d)));
        }
        // Draws the overlay circles at the start position before any touch.
        this.drawImg.onOffset(this.offsetSize, this.eraserSize);
        this.layoutEdit = new LinearLayout(this);
        this.layoutEdit.setBackgroundColor(Color.parseColor("#ffffff"));
        this.layoutEdit.setLayoutParams(new LayoutParams(width, height / 3));
        // The white control panel starts at 71% of the usable height, behind the seek bars placed
        // from 73% to 85%.
        this.layoutEdit.setY((int) (height * 0.71d));
        this.layoutSelectPhoto = new LinearLayout(this);
        this.layoutSelectPhoto.setBackgroundColor(Color.parseColor("#e9e9e9"));
        this.layoutSelectPhoto.setLayoutParams(new LayoutParams(width, height));
        this.layoutSelectPhoto.setY(0.0f);
        this.frameLayoutSave = new FrameLayout(this);
        this.frameLayoutSave.setBackgroundColor(Color.parseColor("#12c2e3"));
        if (width <= 1080) {
            this.frameLayoutSave.setLayoutParams(new LayoutParams((int) (width * 0.9d), (int) (((width * 0.9d) * 5.0d) / 4.0d)));
            // Centres the frame: with width 1080 it sits (1080 - 972) / 2 = 54 pixels from the
            // left.
            this.frameLayoutSave.setX((int) ((width - (0.9d * width)) / 2.0d));
        } else {
            this.frameLayoutSave.setLayoutParams(new LayoutParams((int) (width * 0.5d), (int) (((width * 0.5d) * 5.0d) / 4.0d)));
            this.frameLayoutSave.setX((int) ((width - (0.5d * width)) / 2.0d));
        }
        this.buttonBrush = new Button(this);
        // Each of the four tool buttons is a quarter of the width wide and two thirds of that
        // tall. They sit side by side at x = 0, 1/4, 1/2 and 3/4 of the width. With width 1080 a
        // button is 270 x 180, and its top is 1700 - 154 = 1546.
        this.buttonBrush.setLayoutParams(new LayoutParams(width / 4, ((width / 4) * 4) / 6));
        this.buttonBrush.setBackgroundResource(R.drawable.button_brush);
        this.buttonBrush.setX(0.0f);
        this.buttonBrush.setY(height - (((width / 4) * 4) / 7));
        this.buttonUndo = new Button(this);
        this.buttonUndo.setLayoutParams(new LayoutParams(width / 4, ((width / 4) * 4) / 6));
        this.buttonUndo.setBackgroundResource(R.drawable.button_undo);
        this.buttonUndo.setX(width / 4);
        this.buttonUndo.setY(height - (((width / 4) * 4) / 7));
        this.buttonUndo.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Steps back one snapshot but not below 0, then clears the bitmap and paints that
                // snapshot into it.
                if (CropActivity.this.bitmapIndex >= 1) {
                    CropActivity.this.bitmapIndex--;
                }
                if (CropActivity.this.bitmapIndex >= 0) {
                    CropActivity.this.bitmapCanvas.drawColor(Color.BLACK, Mode.CLEAR);
                    CropActivity.this.bitmapCanvas.drawBitmap(CropActivity.this.bitmapArrayList.get(CropActivity.this.bitmapIndex), 0.0f, 0.0f, null);
                    CropActivity.this.drawImg.invalidate();
                }
                Log.d("bitmapIndex", "" + CropActivity.this.bitmapIndex);
            }
        });
        this.buttonRedo = new Button(this);
        this.buttonRedo.setLayoutParams(new LayoutParams(width / 4, ((width / 4) * 4) / 6));
        this.buttonRedo.setBackgroundResource(R.drawable.button_redo);
        this.buttonRedo.setX(width / 2);
        this.buttonRedo.setY(height - (((width / 4) * 4) / 7));
        this.buttonRedo.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Steps forward but not past the last snapshot. At the end of the list, the
                // current snapshot is simply repainted.
                if (CropActivity.this.bitmapIndex < CropActivity.this.bitmapArrayList.size() - 1) {
                    CropActivity.this.bitmapIndex++;
                }
                if (CropActivity.this.bitmapIndex < CropActivity.this.bitmapArrayList.size()) {
                    CropActivity.this.bitmapCanvas.drawColor(Color.BLACK, Mode.CLEAR);
                    CropActivity.this.bitmapCanvas.drawBitmap(CropActivity.this.bitmapArrayList.get(CropActivity.this.bitmapIndex), 0.0f, 0.0f, null);
                    CropActivity.this.drawImg.invalidate();
                }
                Log.d("bitmapIndex", "" + CropActivity.this.bitmapIndex);
                Log.d("Bitmap siza", "" + CropActivity.this.bitmapArrayList.size());
            }
        });
        this.buttonDone = new Button(this);
        this.buttonDone.setLayoutParams(new LayoutParams(width / 4, ((width / 4) * 4) / 6));
        this.buttonDone.setBackgroundResource(R.drawable.button_done);
        this.buttonDone.setX((width * 3) / 4);
        this.buttonDone.setY(height - (((width / 4) * 4) / 7));
        this.buttonDone.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                // Posted so the overlay paths are reset before the view is snapshot, which keeps
                // the circles out of the saved image.
                CropActivity.this.drawImg.post(new Runnable() {
                    public void run() {
                        CropActivity.this.drawImg.circlePath.reset();
                        CropActivity.this.drawImg.fingerPath.reset();
                        new SaveThread(CropActivity.getBitmapFromView(CropActivity.this.drawImg), false).execute();
                    }
                });
            }
        });
        this.buttonSelectPhoto = new Button(this);
        this.buttonSelectPhoto.setLayoutParams(new LayoutParams(width / 4, ((width / 4) * 4) / 6));
        this.buttonSelectPhoto.setX((width - (width / 3)) / 2);
        this.buttonSelectPhoto.setY((height - (((width / 3) * 4) / 7)) / 2);
        this.buttonSelectPhoto.setText("Select Photo");
        this.buttonSelectPhoto.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                CropActivity.this.loadImage();
            }
        });
        this.seekBar = new SeekBar(this);
        // Distance seek bar: 0 to 600 pixels between the finger and the eraser centre.
        this.seekBar.setMax(600);
        this.seekBar.setProgress(250);
        this.seekBar.setY((int) (0.85d * height));
        this.seekBar.setX(width / 8);
        this.seekBar.setLayoutParams(new LayoutParams((width * 9) / 10, height / 20));
        this.seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                CropActivity.this.offsetSize = progress;
                CropActivity.this.drawImg.onOffset(CropActivity.this.offsetSize, CropActivity.this.eraserSize);
            }
        });
        this.seekBar2 = new SeekBar(this);
        // Brush seek bar: eraser radius from 0 to 150 pixels.
        this.seekBar2.setMax(150);
        this.seekBar2.setProgress(40);
        this.seekBar2.setY((int) (0.79d * height));
        this.seekBar2.setX(width / 8);
        this.seekBar2.setLayoutParams(new LayoutParams((width * 9) / 10, height / 20));
        this.seekBar2.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                CropActivity.this.eraserSize = progress;
                CropActivity.this.drawImg.onOffset(CropActivity.this.offsetSize, CropActivity.this.eraserSize);
            }
        });
        this.seekBar3 = new SeekBar(this);
        this.seekBar3.setMax(100);
        // The blur radius is 100 minus progress, so the default of 75 here agrees with the 25
        // pixel blur MyView starts with.
        this.seekBar3.setProgress(75);
        this.seekBar3.setY((int) (0.73d * height));
        this.seekBar3.setX(width / 8);
        this.seekBar3.setLayoutParams(new LayoutParams((width * 9) / 10, height / 20));
        this.seekBar3.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                CropActivity.this.textViewHardness.setText(progress + "% Hardness");
                // A new filter is built on each change. Progress 60 gives a 40 pixel blur, while
                // progress 100 leaves the previous filter in place.
                if (progress != 100) {
                    CropActivity.this.drawImg.eraserPaint.setMaskFilter(new BlurMaskFilter(100 - progress, Blur.NORMAL));
                }
            }
        });
        this.textViewOffset = new TextView(this);
        this.textViewOffset.setText("Distance");
        this.textViewOffset.setY((int) (0.85d * height));
        this.textViewOffset.setX(0.0f);
        this.textViewOffset.setTextColor(Color.DKGRAY);
        this.textViewOffset.setGravity(Gravity.CENTER);
        // Text size scales with the screen: width 1080 gives 1080 / 80 = 13.
        this.textViewOffset.setTextSize(width / 80);
        this.textViewOffset.setLayoutParams(new LayoutParams(width / 7, height / 20));
        this.textViewEraser = new TextView(this);
        this.textViewEraser.setText("Brush");
        this.textViewEraser.setY((int) (0.79d * height));
        this.textViewEraser.setX(0.0f);
        this.textViewEraser.setTextColor(Color.DKGRAY);
        this.textViewEraser.setGravity(Gravity.CENTER);
        this.textViewEraser.setTextSize(width / 80);
        this.textViewEraser.setLayoutParams(new LayoutParams(width / 7, height / 20));
        this.textViewHardness = new TextView(this);
        this.textViewHardness.setText("Hardness 75%");
        this.textViewHardness.setY((int) (0.73d * height));
        this.textViewHardness.setX(0.0f);
        this.textViewHardness.setTextColor(Color.DKGRAY);
        this.textViewHardness.setGravity(Gravity.CENTER);
        this.textViewHardness.setTextSize(width / 80);
        this.textViewHardness.setLayoutParams(new LayoutParams(width / 7, height / 20));
        // The order of addView sets the stacking. layoutSelectPhoto is added last, so it covers
        // everything until an image loads and it is hidden.
        this.frameLayoutSave.addView(this.drawImg);
        this.layoutMain.addView(this.frameLayoutSave);
        this.layoutMain.addView(this.layoutEdit);
        this.layoutMain.addView(this.buttonBrush);
        this.layoutMain.addView(this.buttonUndo);
        this.layoutMain.addView(this.buttonRedo);
        this.layoutMain.addView(this.buttonDone);
        this.layoutMain.addView(this.seekBar);
        this.layoutMain.addView(this.seekBar2);
        this.layoutMain.addView(this.seekBar3);
        this.layoutMain.addView(this.textViewOffset);
        this.layoutMain.addView(this.textViewEraser);
        this.layoutMain.addView(this.textViewHardness);
        this.layoutMain.addView(this.layoutSelectPhoto);
        this.layoutSelectPhoto.addView(this.buttonSelectPhoto);
        // The edit buttons show only after an image loads.
        this.buttonBrush.setVisibility(View.GONE);
        this.buttonUndo.setVisibility(View.GONE);
        this.buttonRedo.setVisibility(View.GONE);
        this.buttonDone.setVisibility(View.GONE);

        // Opens the cropper on the stored URI with a 4:5 aspect; the cropped image returns through
        // onActivityResult.
        CropImage.activity(ad_StartingActivity.selectedImageUri).setAspectRatio(4, 5).setGuidelines(Guidelines.ON).start(this);
        crop_image_back.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Reports RESULT_OK to the caller when leaving.
                setResult(RESULT_OK);
                finish();
            }
        });


    }

    /**
     * Loads the com.facebook.ads interstitial and shows it as soon as it has loaded; the other
     * callbacks do nothing.
     */
    private void LoadFBInterestial() {
        interstitialAd = new InterstitialAd(this, getString(R.string.interstitial_fb));
        // Set listeners for the Interstitial Ad
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {

            }

            @Override
            public void onError(Ad ad, AdError adError) {

            }

            @Override
            public void onAdLoaded(Ad ad) {
                interstitialAd.show();
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });


        // load the ad
        interstitialAd.loadAd();
    }
    /**
     * Builds the gms interstitial and its listener but does not load it. After an ad is closed,
     * the listener reloads so that a fresh ad can be ready for the next ShowGoogleInterstitial.
     */
    private com.google.android.gms.ads.InterstitialAd showAdmobFullAd(){
        com.google.android.gms.ads.InterstitialAd mInterstitialAdMob = new com.google.android.gms.ads.InterstitialAd(this);
        mInterstitialAdMob.setAdUnitId(this.getString(R.string.interstitial_full_screen));
        mInterstitialAdMob.setAdListener(new AdListener() {
            public void onAdLoaded() {
            }

            public void onAdOpened() {
            }

            public void onAdClosed() {
                // Load the next interstitial.
                loadAdmobAd();
            }
        });
        return mInterstitialAdMob;
    }
    private void loadAdmobAd(){
        mInterstitialAdMob.loadAd(new AdRequest.Builder().build());
    }
    /**
     * Shows the gms interstitial only when it exists and has finished loading; otherwise it does
     * nothing.
     */
    private void ShowGoogleInterstitial() {
      if(mInterstitialAdMob!=null){
          if(mInterstitialAdMob.isLoaded()){
              mInterstitialAdMob.show();
          }
      }
    }
    /**
     * Writes the bitmap as a PNG to one fixed file in the external storage root, replacing any
     * earlier save, and asks the media scanner to index it. Returns the path, or an empty string
     * if opening or writing fails. The quality value of 100 does not change PNG output, since PNG
     * is lossless.
     */
    public String savePhotoTextCollage(Bitmap bmp) {
        File imageFileName = new File(Environment.getExternalStorageDirectory(), "/temporary_new_cut_out_tai.png");
        String savedPath;
        try {
            OutputStream out = new FileOutputStream(imageFileName);
            try {
                bmp.compress(CompressFormat.PNG, 100, out);
                out.flush();
                out.close();
                scanPhoto(imageFileName.toString());
                savedPath = imageFileName.toString();
            } catch (Exception e) {
                e.printStackTrace();
                // The stream is closed on the failure path as well, before the empty path is
                // returned.
                out.close();
                savedPath = "";
            }
        } catch (Exception e2) {
            savedPath = "";
        }
        return savedPath;
    }

    /**
     * Renders a view into a new ARGB bitmap of the view's current size: first the background, or
     * white when there is none, then the view's own drawing. Drawing errors are swallowed, and the
     * bitmap is returned as drawn so far. The view must already be laid out, since a zero width or
     * height makes createBitmap throw.
     */
    public static Bitmap getBitmapFromView(View view) {
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Config.ARGB_8888);
        try {
            Canvas canvas = new Canvas(returnedBitmap);
            Drawable bgDrawable = view.getBackground();
            if (bgDrawable != null) {
                bgDrawable.draw(canvas);
            } else {
                canvas.drawColor(Color.WHITE);
            }
            view.draw(canvas);
        } catch (Exception e) {
        }
        return returnedBitmap;
    }

    /**
     * Looks up the file path through the DATA column. If the query returns no cursor, it falls
     * back to the URI's own path.
     */
    public String getPath(Uri uri) {
        Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor == null) {
            return uri.getPath();
        }
        // Only the first row is read.
        cursor.moveToFirst();
        String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
        cursor.close();
        return path;
    }

    /**
     * The result comes back under SELECT_PICTURE and is sent on to the cropper.
     */
    public void loadImage() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), SELECT_PICTURE);
    }

    /**
     * Handles two results: a crop result loads the image into the editor, and a gallery pick is
     * sent on to the cropper.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                this.selectedImagePath = getPath(result.getUri());
                // Decodes the full file, then scales it to the drawing width while keeping its
                // aspect. An 800 x 1000 crop on width 1080 becomes 972 x 1215, exactly the view
                // size.
                this.bitmapSR = BitmapFactory.decodeFile(this.selectedImagePath);
                this.w = this.bitmapSR.getWidth();
                this.h = this.bitmapSR.getHeight();
                if (width <= 1080) {
                    this.bitmapSR = Bitmap.createScaledBitmap(this.bitmapSR, (int) (0.9d * width), (int) (((0.9d * width) * this.h) / this.w), false);
                } else {
                    this.bitmapSR = Bitmap.createScaledBitmap(this.bitmapSR, (int) (0.5d * width), (int) (((0.5d * width) * this.h) / this.w), false);
                }
                // Clears any earlier image before drawing the new one at the top-left.
                this.bitmapCanvas.drawColor(Color.BLACK, Mode.CLEAR);
                this.bitmapCanvas.drawBitmap(this.bitmapSR, 0.0f, 0.0f, null);
                // Posted so the snapshot is taken after layout and without overlays. This first
                // snapshot is the base that undo returns to, and onOffset then restores the
                // circles.
                this.drawImg.post(new Runnable() {
                    public void run() {
                        CropActivity.this.drawImg.circlePath.reset();
                        CropActivity.this.drawImg.fingerPath.reset();
                        CropActivity.this.bitmapArrayList.add(CropActivity.getBitmapFromView(CropActivity.this.drawImg));
                        CropActivity.this.drawImg.onOffset(CropActivity.this.offsetSize, CropActivity.this.eraserSize);
                    }
                });
                // Hides the cover layout and reveals the tool buttons.
                this.layoutSelectPhoto.setVisibility(View.GONE);
                this.buttonBrush.setVisibility(View.VISIBLE);
                this.buttonUndo.setVisibility(View.VISIBLE);
                this.buttonRedo.setVisibility(View.VISIBLE);
                this.buttonDone.setVisibility(View.VISIBLE);
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Exception error = result.getError();
                // The cropper's own error message is shown to the user.
                Toast.makeText(this, "Crop failed: " + error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
        // A picked gallery image goes through the cropper first. Its crop comes back above.
        if (resultCode == RESULT_OK && requestCode == SELECT_PICTURE) {
            Uri selectedImageUri = data.getData();
            Log.d("URI VAL", "selectedImageUri = " + selectedImageUri.toString());
            CropImage.activity(selectedImageUri).setAspectRatio(4, 5).setGuidelines(Guidelines.ON).start(this);
        }
        // Passed on after handling so the superclass still sees the result.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Connects to the media scanner, scans the file once connected, and disconnects when the scan
     * completes. The connection is kept in msConn so that both callbacks can reach it.
     */
    public void scanPhoto(final String imageFileName) {
        this.msConn = new MediaScannerConnection(this, new MediaScannerConnectionClient() {
            public void onMediaScannerConnected() {
                CropActivity.this.msConn.scanFile(imageFileName, null);
                Log.i("msClient obj", "connection established");
            }

            public void onScanCompleted(String path, Uri uri) {
                CropActivity.this.msConn.disconnect();
                Log.i("msClient obj", "scan completed");
            }
        });
        this.msConn.connect();
    }

    public void verifyStoragePermissions(Activity activity) {
        // The request is made only if write access is missing.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // The answer arrives in onRequestPermissionsResult under REQUEST_EXTERNAL_STORAGE.
            ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
        }
    }

    /**
     * Does nothing when access is granted. On denial it shows one of two non-cancellable dialogs,
     * chosen by whether the platform says a rationale should be shown.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_EXTERNAL_STORAGE:
                if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    // A rationale is due when the user has denied before without choosing not to
                    // be asked again, so YES repeats the request and NO closes the activity.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        Builder builder = new Builder(this);
                        builder.setMessage("You won't be able to create Cut Out without giving access to your device's storage. Will you allow access to your device's storage? If you select no, you will exit this editor.");
                        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                ActivityCompat.requestPermissions(CropActivity.this, CropActivity.PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
                            }
                        });
                        builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                CropActivity.this.finish();
                            }
                        });
                        AlertDialog dialog = builder.create();
                        dialog.setCancelable(false);
                        dialog.show();
                        break;
                    }
                    // Reached when no rationale is due, for example after the user chose not to be
                    // asked again. This dialog leads to the app's settings page, and it finishes
                    // the activity either way.
                    Builder builder = new Builder(this);
                    builder.setMessage("You can always change your permissions by going to Setting / Apps / Photo Background Changer / Permission").setTitle("Need access to storage");
                    builder.setPositiveButton("Setting", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            // The package URI selects this app's details screen in settings.
                            intent.setData(Uri.fromParts("package", CropActivity.this.getPackageName(), null));
                            CropActivity.this.startActivity(intent);
                            CropActivity.this.finish();
                        }
                    });
                    builder.setNegativeButton("Go back", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            CropActivity.this.finish();
                        }
                    });
                    AlertDialog dialog2 = builder.create();
                    dialog2.setCanceledOnTouchOutside(false);
                    dialog2.setCancelable(false);
                    dialog2.show();
                    break;
                }
        }
    }
}
