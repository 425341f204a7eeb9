/*
 * A view that draws one bitmap through mMatrix. place() resets that matrix whenever a new bitmap
 * arrives or the view is resized. bitmapRect turns the matrix into screen bounds, which are used
 * both to draw the border and to test touches. A down on the delete mark calls onDeleteClick; a
 * down inside the bitmap calls onEdit and onTop and starts a drag. The view never sets its own
 * edit state; the listener's owner does that through setInEdit.
 */
package photography.video.tool.photoeraser.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

/**
 * One sticker over the frame: its bitmap is fitted inside the view (never scaled up) and centred,
 * and a drag moves it. In edit state a border goes round the bitmap with a delete mark at its
 * top-left corner. A touch that misses the bitmap is left to the views beneath.
 */
public class StickerView extends View {
    /**
     * Implemented by the sticker's owner. onEdit and then onTop are called on every down inside
     * the bitmap.
     */
    public interface OperationListener {
        void onDeleteClick();

        void onEdit(StickerView stickerView);

        void onTop(StickerView stickerView);
    }

    private Bitmap mBitmap;
    /**
     * Maps bitmap pixels to view pixels. It holds the fit scale plus the translation from centring
     * and from every drag since the last place().
     */
    private final Matrix mMatrix = new Matrix();
    private boolean mInEdit;
    private boolean mDragging;
    private float mLastX;
    private float mLastY;
    private OperationListener mOperationListener;
    /**
     * 12 dp in pixels, for example 36 at density 3.
     */
    private final float mDeleteRadius;
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mDeletePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mCrossPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public StickerView(Context context) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        mDeleteRadius = 12 * density;
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setStrokeWidth(2 * density);
        mBorderPaint.setColor(Color.WHITE);
        mDeletePaint.setColor(Color.RED);
        mCrossPaint.setColor(Color.WHITE);
        mCrossPaint.setStrokeWidth(2 * density);
    }

    public void setImageBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        // place() runs before invalidate so the next draw uses the new fit; setting a bitmap
        // discards any earlier drag.
        place();
        invalidate();
    }

    public void setInEdit(boolean inEdit) {
        mInEdit = inEdit;
        invalidate();
    }

    public void setOperationListener(OperationListener operationListener) {
        mOperationListener = operationListener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A resize refits and recentres the bitmap, which drops the drag offset.
        place();
    }

    private void place() {
        // Before the first layout the view has no size; onSizeChanged calls place() again once it
        // does.
        if (mBitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // The scale is capped at 1, so a bitmap is only ever shrunk. A 600x400 bitmap in a
        // 1080x1080 view has min(1.8, 2.7), capped to 1, then moved by (240, 340). A 2160x1080
        // bitmap gets 0.5, which is 1080x540, then moved by (0, 270).
        float scale = Math.min(1f, Math.min((float) getWidth() / mBitmap.getWidth(),
                (float) getHeight() / mBitmap.getHeight()));
        mMatrix.setScale(scale, scale);
        // postTranslate comes after the scale, so the offset is in view pixels and is not scaled.
        mMatrix.postTranslate((getWidth() - mBitmap.getWidth() * scale) / 2,
                (getHeight() - mBitmap.getHeight() * scale) / 2);
    }

    /**
     * The matrix holds only scale and translation, so the mapped rectangle is exactly the drawn
     * area of the bitmap.
     */
    private RectF bitmapRect() {
        RectF rect = new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
        mMatrix.mapRect(rect);
        return rect;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mBitmap == null) {
            return;
        }
        canvas.drawBitmap(mBitmap, mMatrix, null);
        if (mInEdit) {
            RectF rect = bitmapRect();
            canvas.drawRect(rect, mBorderPaint);
            // The delete circle is centred on the corner, so half of it lies outside the bitmap.
            canvas.drawCircle(rect.left, rect.top, mDeleteRadius, mDeletePaint);
            float arm = mDeleteRadius / 2;
            canvas.drawLine(rect.left - arm, rect.top - arm, rect.left + arm, rect.top + arm, mCrossPaint);
            canvas.drawLine(rect.left - arm, rect.top + arm, rect.left + arm, rect.top - arm, mCrossPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mBitmap == null) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                RectF rect = bitmapRect();
                // The delete mark is tested first and only in edit state. A down on the part of
                // the circle that overlaps the bitmap therefore deletes instead of dragging.
                if (mInEdit && Math.hypot(x - rect.left, y - rect.top) <= mDeleteRadius) {
                    if (mOperationListener != null) {
                        mOperationListener.onDeleteClick();
                    }
                    return true;
                }
                if (!rect.contains(x, y)) {
                    // Returning false on the down means this view gets none of the gesture's later
                    // events, so they go to the views beneath.
                    return false;
                }
                mDragging = true;
                mLastX = x;
                mLastY = y;
                if (mOperationListener != null) {
                    mOperationListener.onEdit(this);
                    mOperationListener.onTop(this);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mDragging) {
                    // Moves by the change since the last event, in view pixels, with no limit, so
                    // a sticker can be dragged partly or wholly out of the view.
                    mMatrix.postTranslate(x - mLastX, y - mLastY);
                    mLastX = x;
                    mLastY = y;
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                return true;
        }
        return true;
    }
}
