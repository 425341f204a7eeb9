/*
 * Checks the sticker screen through Robolectric: adding a sticker from the sticker list,
 * selecting, dragging and deleting stickers by touch, one StickerView's own hit testing, and
 * turning typed text into a sticker through EditTextActivity. The tests share activity, controller
 * and helpers from ScreenCase. They take frame() child 1 as the cut-out and the last child as the
 * newest sticker. Coordinates follow the layout in the class comment.
 */
package photography.video.tool.photoeraser;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import photography.video.tool.photoeraser.view.StickerView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * In the 1080x1080 frame the 600x400 cut-out lies at (240,340)-(840,740) and a 120x120 sticker at
 * (480,480)-(600,600); the delete mark is 36 pixels round a bitmap's top-left corner.
 */
public class StickerTest extends ScreenCase {

    /**
     * Clicks the sticker button, then the list item at position. It relies on the new sticker
     * being appended as the frame's last child; a sticker inserted anywhere else would make the
     * cast return the wrong view.
     */
    private StickerView addSticker(int position) throws Exception {
        click("buttonSticker");
        tapItem(activity.listSticker, position);
        return (StickerView) frame().getChildAt(frame().getChildCount() - 1);
    }

    @Test
    public void stickerItemAddsItsStickerInEditState() throws Exception {
        // The cut-out is read before adding, while it is child 1; the new sticker goes after it,
        // for three children in all.
        StickerView cutOut = (StickerView) frame().getChildAt(1);
        StickerView sticker = addSticker(2);
        assertEquals(3, frame().getChildCount());
        // The list item shows the thumbnail asset with the same index as the sticker asset that is
        // placed.
        assertTrue(shown((ImageView) activity.listSticker.getChildAt(2)).sameAs(asset("ThumbSticker/sticker_2.png")));
        // 540,540 is the sticker's centre (480+60), so it must equal the asset's own pixel at
        // (60,60); this holds only if the sticker is drawn unscaled.
        assertEquals(asset("Sticker/sticker_2.png").getPixel(60, 60), pixel(frame(), 540, 540));
        // Adding leaves just the new sticker in edit state.
        assertTrue(inEdit(sticker));
        assertFalse(inEdit(cutOut));
    }

    @Test
    public void touchSelectsDragsAndDeletesStickersButNotTheCutOut() throws Exception {
        StickerView cutOut = (StickerView) frame().getChildAt(1);
        StickerView sticker = addSticker(0);
        // A touch on the cut-out beside the sticker selects it, and the drag moves it by (50,50).
        drag(frame(), 300, 400, 350, 450);
        assertTrue(inEdit(cutOut));
        assertFalse(inEdit(sticker));
        assertSame(cutOut, InsertBackgroundActivity.mCurrentView);
        // After the (50,50) drag the cut-out spans (290,390)-(890,790), so 870,770 now shows it
        // and 260,360 no longer does.
        assertEquals(CUT_OUT_COLOR, pixel(frame(), 870, 770));
        assertNotEquals(CUT_OUT_COLOR, pixel(frame(), 260, 360));

        // 290,390 is the moved cut-out's top-left corner, inside its delete mark; deleting the
        // cut-out is refused with a toast, and it stays child 1.
        tap(frame(), 290, 390);
        assertEquals("Not me >.<", ShadowToast.getTextOfLatestToast());
        assertSame(cutOut, frame().getChildAt(1));

        // The sticker lies at (480,480)-(600,600) above the cut-out, so its centre selects it;
        // 480,480 is then its top-left corner, on the delete mark, and removes it.
        tap(frame(), 540, 540);
        assertTrue(inEdit(sticker));
        tap(frame(), 480, 480);
        assertEquals(2, frame().getChildCount());

        // 700,700 is on the moved cut-out only, so it selects it; 100,100 misses every view and
        // clears edit state.
        tap(frame(), 700, 700);
        assertTrue(inEdit(cutOut));
        tap(frame(), 100, 100);
        assertFalse(inEdit(cutOut));
    }

    @Test
    public void stickerTakesOnlyTouchesOnItsBitmapOrItsDeleteMark() {
        // Records listener calls in order, so the test can check which callbacks each touch fires.
        List<String> calls = new ArrayList<>();
        StickerView view = new StickerView(activity);
        view.setOperationListener(new StickerView.OperationListener() {
            @Override
            public void onDeleteClick() {
                calls.add("delete");
            }

            @Override
            public void onEdit(StickerView stickerView) {
                calls.add("edit");
            }

            @Override
            public void onTop(StickerView stickerView) {
                calls.add("top");
            }
        });
        // Laid out by hand at 400x400, since the view is not attached to a window.
        view.layout(0, 0, 400, 400);
        // Larger than the view, the bitmap is fitted: 800x400 becomes (0,100)-(400,300).
        view.setImageBitmap(Bitmap.createBitmap(800, 400, Bitmap.Config.ARGB_8888));
        // y=90 lies above the fitted bitmap's top edge at 100, so the touch is refused; y=110 is
        // inside and fires onEdit, then onTop.
        assertFalse(touch(view, MotionEvent.ACTION_DOWN, 200, 90));
        assertTrue(touch(view, MotionEvent.ACTION_DOWN, 200, 110));
        assertEquals(List.of("edit", "top"), calls);
        // Smaller, it is not scaled up: 100x100 lies at (150,150)-(250,250).
        view.setImageBitmap(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        calls.clear();
        // 140,140 is 10 pixels outside the bitmap's corner at (150,150), within the 36-pixel
        // delete mark. The mark counts only in edit state: the touch is refused first, then after
        // setInEdit(true) it fires onDeleteClick alone.
        assertFalse(touch(view, MotionEvent.ACTION_DOWN, 140, 140));
        view.setInEdit(true);
        assertTrue(touch(view, MotionEvent.ACTION_DOWN, 140, 140));
        assertEquals(List.of("delete"), calls);
        // With no bitmap, even the view's centre takes no touch.
        view.setImageBitmap(null);
        assertFalse(touch(view, MotionEvent.ACTION_DOWN, 200, 200));
    }

    @Test
    public void typedTextBecomesAStickerOnce() throws Exception {
        click("buttonText");
        // The editor is built from the very intent the host sent, with the host paused as it would
        // be behind that screen.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditTextActivity.class.getName(), intent.getComponent().getClassName());
        controller.pause();
        EditTextActivity editor = Robolectric.buildActivity(EditTextActivity.class, intent).setup().get();
        // The form is the content view's first child, with the text field at index 0 and the
        // button at 1.
        ViewGroup form = (ViewGroup) ((ViewGroup) editor.findViewById(android.R.id.content)).getChildAt(0);
        // This file must not exist after an empty submit, so a file left by an earlier run would
        // fail the check below.
        File text = new File(Environment.getExternalStorageDirectory(), "temporary_new_cut_out_text_dev.png");

        ((Button) form.getChildAt(1)).performClick();
        assertFalse(editor.isFinishing());
        assertFalse(text.exists());

        ((EditText) form.getChildAt(0)).setText("Hello");
        ((Button) form.getChildAt(1)).performClick();
        assertTrue(editor.isFinishing());
        assertTrue(text.length() > 0);
        // The editor sets InsertBackgroundActivity's static isTextOK flag, which both activities
        // share.
        assertTrue(InsertBackgroundActivity.isTextOK);

        // The first resume adds the text as a third child in edit state; a second pause and resume
        // must not add it again.
        controller.resume();
        assertEquals(3, frame().getChildCount());
        assertTrue(inEdit((StickerView) frame().getChildAt(2)));
        controller.pause().resume();
        assertEquals(3, frame().getChildCount());
    }
}
