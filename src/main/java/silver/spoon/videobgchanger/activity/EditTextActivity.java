/*
 * Mirrors the EditText into a BubbleTextView as the user types. On Done, it renders that view
 * without its edit border into a bitmap and saves it as a PNG on external storage. Only a
 * successful save sets EditActivity.isTextOK, and the screen closes either way; blank text keeps
 * the screen open with a toast instead.
 */
package silver.spoon.videobgchanger.activity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.io.FileOutputStream;
import java.io.IOException;

import silver.spoon.videobgchanger.R;
import silver.spoon.videobgchanger.view.BubbleTextView;

/**
 * Text screen: the typed text is written as a transparent PNG that EditActivity adds as a sticker
 * when it resumes with isTextOK set.
 */
public class EditTextActivity extends AppCompatActivity {
    private EditText editText;
    private BubbleTextView bubbleTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_text);
        editText = findViewById(R.id.editText);
        bubbleTextView = findViewById(R.id.bubbleText);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each change copies the whole text, so the preview always matches the field.
                bubbleTextView.setText(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        findViewById(R.id.buttonDone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (editText.getText().toString().trim().isEmpty()) {
                    Toast.makeText(EditTextActivity.this, "Please type a text", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Edit mode is turned off first so the grey border stays out of the picture; the
                // draw below reads the flag right away.
                bubbleTextView.setInEdit(false);
                // The bitmap takes the view's current on-screen size, and ARGB_8888 leaves any
                // area the view does not paint transparent.
                Bitmap bitmap = Bitmap.createBitmap(bubbleTextView.getWidth(), bubbleTextView.getHeight(), Bitmap.Config.ARGB_8888);
                bubbleTextView.draw(new Canvas(bitmap));
                try {
                    // The file name is fixed, so each Done overwrites the previous text image.
                    FileOutputStream out = new FileOutputStream(Environment.getExternalStorageDirectory() + "/temporary_new_cut_out_text_tai.png");
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.close();
                    // Raised only after the stream has closed without error, so the flag means the
                    // file was written.
                    EditActivity.isTextOK = true;
                } catch (IOException e) {
                    Toast.makeText(EditTextActivity.this, "Text not saved", Toast.LENGTH_SHORT).show();
                }
                // Runs after both success and failure, so a failed save also returns to the
                // previous screen, just without the flag.
                finish();
            }
        });
    }
}
