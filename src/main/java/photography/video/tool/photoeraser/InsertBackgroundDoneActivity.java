/*
 * Shows, in a single full-screen ImageView, the image decoded from the file path in the LINK_PHOTO
 * extra of the starting intent. The path is read once, when the screen is created.
 */
package photography.video.tool.photoeraser;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

/**
 * Shows the photo that SaveThread saved, at the path in the LINK_PHOTO extra.
 */
public class InsertBackgroundDoneActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView imageView = new ImageView(this);
        imageView.setImageBitmap(BitmapFactory.decodeFile(
                getIntent().getStringExtra(InsertBackgroundActivity.LINK_PHOTO)));
        setContentView(imageView);
    }
}
