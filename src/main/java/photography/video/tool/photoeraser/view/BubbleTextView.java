/*
 * Adds nothing to StickerView except a constructor that takes only a context, so it draws and
 * moves exactly like a sticker.
 */
package photography.video.tool.photoeraser.view;

import android.content.Context;

/**
 * A text bubble is handled like any sticker: it shares StickerView's edit state.
 */
public class BubbleTextView extends StickerView {
    public BubbleTextView(Context context) {
        super(context);
    }
}
