/*
 * Robolectric tests that drive the background screen through its real views. Each test begins from
 * the screen ScreenCase starts, with background b4 and the background list showing. Tests tap list
 * items by coordinates, press buttons through their field names, feed results to started
 * activities, and check pixels and the bitmaps shown.
 */
package photography.video.tool.photoeraser;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import photography.video.tool.photoeraser.view.StickerView;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class InsertBackgroundActivityTest extends ScreenCase {

    @Test
    public void startShowsButtonsFrameCutOutAndBackgroundList() throws Exception {
        FrameLayout main = activity.findViewById(R.id.ln1);
        int buttons = 0;
        for (int i = 0; i < main.getChildCount(); i++) {
            if (main.getChildAt(i) instanceof Button) {
                buttons++;
            }
        }
        // Counts only the Buttons that are direct children of ln1; buttons nested deeper are not
        // counted.
        assertEquals(6, buttons);
        // Child 0 is the background image and child 1 the cut-out sticker, so stickers are drawn
        // over the background.
        assertEquals(2, frame().getChildCount());
        assertTrue(shown(activity.imageViewBackground).sameAs(asset("Background/b4.jpg")));
        StickerView cutOut = (StickerView) frame().getChildAt(1);
        assertTrue(inEdit(cutOut));
        // The pixel at (540, 540) has the cut-out colour, so the cut-out covers that point over
        // the background.
        assertEquals(CUT_OUT_COLOR, pixel(frame(), 540, 540));
        assertEquals(View.VISIBLE, activity.listview.getVisibility());
        assertEquals(View.GONE, activity.listSticker.getVisibility());
        // Child 0 shows thumbnail b0, but as the gallery test shows, tapping it opens a picker
        // rather than setting a background.
        assertTrue(shown((ImageView) activity.listview.getChildAt(0)).sameAs(asset("ThumbBackground/b0.jpg")));
        // On start both storage permissions are requested in one call, read first and then write.
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void backgroundItemPutsItsImageInTheFrame() {
        // tapItem relies on the list being unscrolled, so child 3 is position 3.
        tapItem(activity.listview, 3);
        assertTrue(shown((ImageView) activity.listview.getChildAt(3)).sameAs(asset("ThumbBackground/b3.jpg")));
        assertTrue(shown(activity.imageViewBackground).sameAs(asset("Background/b3.jpg")));
    }

    @Test
    public void listScrollsWithTheFingerWithinItsEnds() {
        HorizontalListView list = activity.listview;
        // The tap arithmetic below assumes every item is as wide as the first.
        int item = list.getChildAt(0).getWidth();
        // A drag is no tap, and the first item cannot be dragged away from the left edge.
        drag(list, 100, 50, 400, 50);
        assertTrue(shown(activity.imageViewBackground).sameAs(asset("Background/b4.jpg")));
        // Nothing scrolled, so x = 1.5 items lies in position 1.
        tap(list, item * 1.5f, 50);
        assertTrue(shown(activity.imageViewBackground).sameAs(asset("Background/b1.jpg")));
        // After moving 2.5 items left, position 3 starts at x = item/2, and clickItemAt counts a
        // left edge as inside, so the tap below picks position 3.
        drag(list, 900, 50, 900 - item * 2.5f, 50);
        tap(list, item / 2f, 50);
        assertTrue(shown(activity.imageViewBackground).sameAs(asset("Background/b3.jpg")));
        // Dragged far, the last item stops at the right edge.
        for (int i = 0; i < 10; i++) {
            // Ten drags of 900 pixels go far past the end; scrollItems leaves the last item's
            // right edge at the list's right edge.
            drag(list, 1000, 50, 100, 50);
        }
        tap(list, list.getWidth() - item / 2f, 50);
        assertTrue(shown(activity.imageViewBackground).sameAs(asset("Background/b40.jpg")));
    }

    @Test
    public void stickerButtonSwapsTheListsAndBackgroundButtonSwapsBack() throws Exception {
        // click presses the Button held in the named private field of the activity.
        click("buttonSticker");
        assertEquals(View.GONE, activity.listview.getVisibility());
        assertEquals(View.VISIBLE, activity.listSticker.getVisibility());
        click("buttonBackground");
        assertEquals(View.VISIBLE, activity.listview.getVisibility());
        assertEquals(View.GONE, activity.listSticker.getVisibility());
    }

    @Test
    public void eraserButtonClosesTheScreen() throws Exception {
        click("buttonBackEditor");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void galleryImageGoesThroughTheCropperAndBecomesTheBackground() {
        // Position 0 starts a chooser that wraps an ACTION_PICK intent.
        tapItem(activity.listview, 0);
        ShadowActivity screen = shadowOf(activity);
        Intent chooser = screen.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_PICK, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        Bitmap picture = Bitmap.createBitmap(300, 100, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.GREEN);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        // A content Uri whose stream is registered with the shadow resolver, so the screen reads
        // the green PNG when it opens it.
        Uri picked = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7");
        shadowOf(activity.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
        screen.receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));

        // The picked Uri goes to the cropper as its data. The cropper runs with setup, and its own
        // result is fed back to the screen.
        Intent crop = screen.getNextStartedActivityForResult().intent;
        assertEquals(picked, crop.getData());
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        screen.receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        Bitmap background = shown(activity.imageViewBackground);
        // The 300x100 picture comes back from the crop as a 600x600 background that is green from
        // corner to corner.
        assertEquals(600, background.getWidth());
        assertEquals(600, background.getHeight());
        assertEquals(Color.GREEN, background.getPixel(0, 0));
        assertEquals(Color.GREEN, background.getPixel(599, 599));
    }

    @Test
    public void cancelledPickLeavesTheBackground() {
        tapItem(activity.listview, 0);
        ShadowActivity screen = shadowOf(activity);
        // A cancelled pick starts no cropper and keeps background b4.
        screen.receiveResult(screen.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertNull(screen.getNextStartedActivityForResult());
        assertTrue(shown(activity.imageViewBackground).sameAs(asset("Background/b4.jpg")));
    }

    @Test
    public void colourDialogSetsTheBackgroundColourAndReopensOnIt() throws Exception {
        click("buttonColor");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Before any colour is chosen, the dialog's old-colour swatch holds this starting value.
        assertEquals(0xFFAC3342, colour(dialog, yuku.ambilwarna.R.id.ambilwarna_oldColor));
        // Cancelling the dialog leaves the background image as it was.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(shown(activity.imageViewBackground).sameAs(asset("Background/b4.jpg")));

        click("buttonColor");
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        View hue = dialog.findViewById(yuku.ambilwarna.R.id.ambilwarna_viewHue);
        // A down and an up at the middle of the hue bar change the new colour away from the
        // starting one.
        touch(hue, MotionEvent.ACTION_DOWN, hue.getWidth() / 2f, hue.getHeight() / 2f);
        touch(hue, MotionEvent.ACTION_UP, hue.getWidth() / 2f, hue.getHeight() / 2f);
        int chosen = colour(dialog, yuku.ambilwarna.R.id.ambilwarna_newColor);
        assertFalse(chosen == 0xFFAC3342);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Accepting a colour removes the image bitmap and puts the colour into the ImageView's
        // background instead.
        assertNull(shown(activity.imageViewBackground));
        assertEquals(chosen, ((ColorDrawable) activity.imageViewBackground.getBackground()).getColor());

        // Opening the dialog again starts from the colour chosen before.
        click("buttonColor");
        assertEquals(chosen, colour((AlertDialog) ShadowDialog.getLatestDialog(), yuku.ambilwarna.R.id.ambilwarna_oldColor));
    }

    /**
     * Reads a swatch's colour from its ColorDrawable background.
     */
    private static int colour(AlertDialog dialog, int viewId) {
        return ((ColorDrawable) dialog.findViewById(viewId).getBackground()).getColor();
    }
}
