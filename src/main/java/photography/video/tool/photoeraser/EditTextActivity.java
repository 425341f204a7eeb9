/*
 * Shows a text field and an OK button. OK draws the typed text into a bitmap through a TextView
 * that is measured and laid out in code, and writes that bitmap as a PNG to a fixed file at the
 * external storage root. It then sets InsertBackgroundActivity.isTextOK and closes. The file and
 * the flag are the only things handed back to the calling screen. If the write fails, neither is
 * set and the screen stays open, so the user can press OK again.
 */
package photography.video.tool.photoeraser;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Turns the typed text into an image at the storage root and sets InsertBackgroundActivity.isTextOK,
 * so that InsertBackgroundActivity adds it as a sticker when it resumes.
 */
public class EditTextActivity extends Activity {
    /**
     * Kept as a field so the click listener reads the text at the moment of the click, not when
     * the view was built.
     */
    private EditText editText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        editText = new EditText(this);
        editText.setHint("Text");
        layout.addView(editText);
        Button buttonOk = new Button(this);
        buttonOk.setText("OK");
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveText(editText.getText().toString());
            }
        });
        layout.addView(buttonOk);
        setContentView(layout);
    }

    private void saveText(String text) {
        // A view with no text has no size, and no bitmap can be made of it.
        if (text.length() == 0) {
            Toast.makeText(this, "Type some text", Toast.LENGTH_SHORT).show();
            return;
        }
        TextView textView = new TextView(this);
        textView.setText(text);
        textView.setTextSize(40);
        textView.setTextColor(Color.BLACK);
        // Unspecified specs let the TextView take the natural size of its text. The layout call
        // that follows gives it bounds of that size; without those bounds the view would draw into
        // an empty area.
        textView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        textView.layout(0, 0, textView.getMeasuredWidth(), textView.getMeasuredHeight());
        Bitmap bitmap = InsertBackgroundActivity.getBitmapFromView(textView);
        try {
            // Every OK writes over the same file name, so only the latest text is kept. For PNG
            // the quality argument of 100 has no effect, because PNG is lossless.
            FileOutputStream out = new FileOutputStream(Environment.getExternalStorageDirectory()
                    + "/temporary_new_cut_out_text_dev.png");
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (IOException e) {
            Toast.makeText(this, "Could not save the text", Toast.LENGTH_SHORT).show();
            return;
        }
        // The flag is set only after the stream is closed, so the reader never sees it before the
        // image is complete.
        InsertBackgroundActivity.isTextOK = true;
        finish();
    }
}
