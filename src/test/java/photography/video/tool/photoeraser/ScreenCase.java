/*
 * Base class for the screen tests. Before each test it writes a solid 600x400 cut-out PNG to the
 * file the screen loads, starts InsertBackgroundActivity through its full lifecycle and runs
 * pending main-looper work. Its helpers press buttons by private field name, render a view to read
 * one pixel, and build touch events that go through normal dispatch, with idling after each so
 * posted work runs in order.
 */
package photography.video.tool.photoeraser;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.lang.reflect.Field;

import photography.video.tool.photoeraser.view.StickerView;

import static org.robolectric.Shadows.shadowOf;

/** The screen as the app starts it, on a 1080x1920 phone, with a 600x400 red cut-out. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class ScreenCase {
    /**
     * A colour that pixel checks can tell apart from the backgrounds, stickers and border.
     */
    static final int CUT_OUT_COLOR = Color.RED;
    ActivityController<InsertBackgroundActivity> controller;
    InsertBackgroundActivity activity;

    @Before
    public void startScreen() throws Exception {
        // Written before the activity is built, because the screen reads this file while it
        // starts.
        Bitmap cutOut = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
        cutOut.eraseColor(CUT_OUT_COLOR);
        try (FileOutputStream out = new FileOutputStream(Environment.getExternalStorageDirectory()
                + "/temporary_new_cut_out_dev.png")) {
            cutOut.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // setup drives the activity through create, start and resume, so its views are laid out.
        controller = Robolectric.buildActivity(InsertBackgroundActivity.class).setup();
        activity = controller.get();
        idle();
        // The storage permission request is kept apart; the tests look at what the screen starts next.
        shadowOf(activity).getNextStartedActivityForResult();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    void click(String buttonField) throws Exception {
        // getDeclaredField also finds private fields; a wrong name throws NoSuchFieldException and
        // fails the test.
        Field field = InsertBackgroundActivity.class.getDeclaredField(buttonField);
        field.setAccessible(true);
        ((Button) field.get(activity)).performClick();
        idle();
    }

    FrameLayout frame() {
        // The background ImageView's parent is the frame that also holds the stickers.
        return (FrameLayout) activity.imageViewBackground.getParent();
    }

    Bitmap asset(String path) {
        // Uses the same loader as the screen, so sameAs comparisons can match pixel for pixel.
        return InsertBackgroundActivity.getBitmapFromAsset(activity, path);
    }

    static Bitmap shown(ImageView imageView) {
        // Requires the ImageView's drawable to be a BitmapDrawable; any other drawable type throws
        // ClassCastException.
        return ((BitmapDrawable) imageView.getDrawable()).getBitmap();
    }

    static int pixel(View view, int x, int y) {
        // Draws the whole view into a fresh bitmap on every call; x and y are in the view's own
        // coordinates.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(x, y);
    }

    static boolean inEdit(StickerView stickerView) throws Exception {
        // Read by reflection because StickerView has no getter for its edit state.
        Field field = StickerView.class.getDeclaredField("mInEdit");
        field.setAccessible(true);
        return field.getBoolean(stickerView);
    }

    static boolean touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // The down time and event time are equal, with no meta state. dispatchTouchEvent sends the
        // event through normal routing, so a ViewGroup passes it to its children first.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        boolean handled = view.dispatchTouchEvent(event);
        event.recycle();
        // Idling after every event lets posted work, such as click handling, run before the next
        // event.
        idle();
        return handled;
    }

    static void tap(View view, float x, float y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
    }

    static void drag(View view, float fromX, float fromY, float toX, float toY) {
        touch(view, MotionEvent.ACTION_DOWN, fromX, fromY);
        // Four equal move steps, the last one on the end point: from 100 to 400 the moves land at
        // 175, 250, 325 and 400.
        for (int step = 1; step <= 4; step++) {
            touch(view, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * step / 4, fromY + (toY - fromY) * step / 4);
        }
        touch(view, MotionEvent.ACTION_UP, toX, toY);
    }

    /** Taps item position of a list that has not been scrolled. */
    static void tapItem(HorizontalListView list, int position) {
        View child = list.getChildAt(position);
        // Taps the centre of the child; half the child's height is used for y because items are
        // laid out from the top of the list.
        tap(list, (child.getLeft() + child.getRight()) / 2f, child.getHeight() / 2f);
    }
}
