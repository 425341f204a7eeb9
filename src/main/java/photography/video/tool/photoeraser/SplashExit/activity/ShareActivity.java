/*
 * Shows the image at the path in Globals.url and has a Share button that sends that same file
 * through the system chooser. Globals.url must be set before this screen starts. It is read once
 * when the screen is created and again on each click, so a later change to it alters what is
 * shared but not what is shown.
 */
package photography.video.tool.photoeraser.SplashExit.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;

import photography.video.tool.photoeraser.SplashExit.global.Globals;

/**
 * Shows the image saved at Globals.url, and shares it through a chooser.
 */
public class ShareActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        ImageView imageView = new ImageView(this);
        imageView.setImageBitmap(BitmapFactory.decodeFile(Globals.url));
        // A height of 0 with weight 1 gives the image all the height the button does not use.
        layout.addView(imageView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        Button buttonShare = new Button(this);
        buttonShare.setText("Share");
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("image/*");
                // A file Uri built from the saved path, sent with a wildcard image type so any app
                // that accepts images can appear in the chooser.
                sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(Globals.url)));
                startActivity(Intent.createChooser(sendIntent, "Share via"));
            }
        });
        layout.addView(buttonShare);
        setContentView(layout);
    }
}
