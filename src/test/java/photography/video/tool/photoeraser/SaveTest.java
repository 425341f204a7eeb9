/*
 * Tests both save paths. The save button writes the frame as a PNG under Globals.APP_NAME, stores
 * the path in Globals.url and starts ShareActivity. SaveThread writes a JPEG into "Cut Out Now"
 * and then opens either the done screen or a share chooser. Failures are caused by putting a plain
 * file where the folder must go.
 */
package photography.video.tool.photoeraser;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import photography.video.tool.photoeraser.SplashExit.activity.ShareActivity;
import photography.video.tool.photoeraser.SplashExit.global.Globals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SaveTest extends ScreenCase {

    @Test
    public void saveWritesTheFrameWithoutBorderAndSharesIt() throws Exception {
        // Sets background b5 and adds sticker 1, which stays in edit state with its border drawn.
        tapItem(activity.listview, 5);
        click("buttonSticker");
        tapItem(activity.listSticker, 1);
        // (481,540) lies on the left edge of the sticker's edit border, beside its round shape,
        // over the cut-out.
        assertNotEquals(CUT_OUT_COLOR, pixel(frame(), 481, 540));
        click("buttonSave");

        File saved = new File(Globals.url);
        assertEquals(new File(Environment.getExternalStorageDirectory(), Globals.APP_NAME), saved.getParentFile());
        // The file name is eight digits, an underscore, six digits and .png.
        assertTrue(saved.getName().matches("\\d{8}_\\d{6}\\.png"));
        Bitmap image = BitmapFactory.decodeFile(Globals.url);
        assertEquals(1080, image.getWidth());
        // The saved image has the cut-out colour where the screen showed the border, so edit
        // borders are not saved.
        assertEquals(CUT_OUT_COLOR, image.getPixel(481, 540));
        // The corner of the saved image comes from background b5.
        assertEquals(asset("Background/b5.jpg").getPixel(50, 50), image.getPixel(20, 20));
        // The sticker shows at the centre of the saved image.
        assertEquals(asset("Sticker/sticker_1.png").getPixel(60, 60), image.getPixel(540, 540));

        // The share screen is started for a result.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ShareActivity.class.getName(), started.intent.getComponent().getClassName());
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, started.intent).setup().get();
        // The first child of the content root is the LinearLayout ShareActivity builds: the image
        // first, then the button.
        ViewGroup layout = (ViewGroup) ((ViewGroup) share.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(shown((ImageView) layout.getChildAt(0)).sameAs(image));
        ((Button) layout.getChildAt(1)).performClick();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared stream is the file Uri of the same saved file.
        assertEquals(Uri.fromFile(saved), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void failedSaveFromTheSaveButtonOpensNoShareScreen() throws Exception {
        // A file where the folder should be makes the save fail.
        assertTrue(new File(Environment.getExternalStorageDirectory(), Globals.APP_NAME).createNewFile());
        click("buttonSave");
        // On failure no share screen starts and the user sees a toast.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals("Could not save the photo", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Runs SaveThread directly on a 50x40 blue bitmap and returns the activity it starts.
     */
    private Intent saveThread(boolean share) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(50, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        // get() waits for the background work. The step that starts the next screen is queued on
        // the main looper, so idle() has to run before that screen can be read.
        activity.new SaveThread(bitmap, share).execute().get();
        idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void saveThreadWritesAJpegAndShowsOrSharesIt() throws Exception {
        // With share false, the done screen opens with the saved path in LINK_PHOTO.
        Intent done = saveThread(false);
        assertEquals(InsertBackgroundDoneActivity.class.getName(), done.getComponent().getClassName());
        File photo = new File(done.getStringExtra(InsertBackgroundActivity.LINK_PHOTO));
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Cut Out Now"), photo.getParentFile());
        assertTrue(photo.getName().endsWith(".jpg"));
        InsertBackgroundDoneActivity shown = Robolectric.buildActivity(InsertBackgroundDoneActivity.class, done).setup().get();
        ImageView imageView = (ImageView) ((ViewGroup) shown.findViewById(android.R.id.content)).getChildAt(0);
        // The shown width of 50 matches the input bitmap, so the JPEG keeps its size.
        assertEquals(50, shown(imageView).getWidth());

        // With share true, a chooser opens whose stream points to a non-empty file.
        Intent chooser = saveThread(true);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri stream = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(new File(stream.getPath()).length() > 0);
    }

    @Test
    public void failedSaveShowsTheDoneScreenWithAnEmptyLinkEvenWhenSharing() throws Exception {
        // A file where the folder should be makes the save fail.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Cut Out Now").createNewFile());
        // Even when sharing was asked for, a failed save opens the done screen with an empty path
        // rather than a chooser.
        Intent done = saveThread(true);
        assertEquals(InsertBackgroundDoneActivity.class.getName(), done.getComponent().getClassName());
        assertEquals("", done.getStringExtra(InsertBackgroundActivity.LINK_PHOTO));
    }
}
