/*
 * Starts the background screen without a device, under Robolectric with native graphics, and saves
 * what it draws as a PNG. The optional cutout property names a PNG that is copied over the cut-out
 * file before the screen starts. Without it, whatever file is already there is used.
 */
package photography.video.tool.photoeraser;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start, not a test: `mvn test -Dtest=Launch [-Dcutout=some.png]` starts InsertBackgroundActivity
 * on Robolectric, a 1080x1920 phone, and writes the screen to target/screen.png. A given PNG is
 * first put where the eraser step leaves the cut-out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
    @Test
    public void start() throws Exception {
        String cutout = System.getProperty("cutout");
        // The copy has to happen before setupActivity, because the screen reads the cut-out while
        // it starts, just as ScreenCase writes it before building.
        if (cutout != null && !cutout.isEmpty()) {
            Files.copy(new File(cutout).toPath(), new File(Environment.getExternalStorageDirectory(),
                    "temporary_new_cut_out_dev.png").toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        InsertBackgroundActivity activity = Robolectric.setupActivity(InsertBackgroundActivity.class);
        // Running the queued main-looper tasks first lets work posted during start-up finish
        // before the screen is drawn.
        shadowOf(Looper.getMainLooper()).idle();
        View screen = activity.getWindow().getDecorView();
        // The decor view's size comes from the Config qualifiers; the whole window is drawn into a
        // new ARGB_8888 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative, so it resolves against the working directory the test runs in.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to target/screen.png");
    }
}
