/*
 * Keeps one Matrix that maps the bitmap onto the view, and drawing, hit-testing and handle
 * positions all come from it, through getCorners and its inverse. A touch-down picks a mode from
 * where it lands: a handle in edit mode, otherwise the picture itself. Moves then translate the
 * matrix or scale and rotate it, and the up event fires the delete or top callback. Touching the
 * picture while not in edit calls onEdit, which leaves turning edit mode on to the listener, so
 * setOperationListener must be called before touches arrive.
 */
package silver.spoon.videobgchanger.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import silver.spoon.videobgchanger.R;

/**
 * A movable picture layer. It draws its bitmap through its own matrix. In edit mode it shows a
 * border and three corner handles: delete (top-left), copy to top (top-right) and scale with
 * rotate (bottom-right).
 */
public class CutView extends View {

    /**
     * onDeleteClick and onTop fire on release after a touch-down on their handle, and onEdit fires
     * on a touch-down on a picture that is not in edit.
     */
    public interface OperationListener {
        void onDeleteClick();

        void onEdit(CutView cutView);

        void onTop(CutView cutView);
    }

    /**
     * Set on ACTION_DOWN and cleared on up or cancel; only MOVE and SCALE react to ACTION_MOVE.
     */
    private static final int MODE_NONE = 0;
    private static final int MODE_MOVE = 1;
    private static final int MODE_SCALE = 2;
    private static final int MODE_DELETE = 3;
    private static final int MODE_TOP = 4;

    private Bitmap mBitmap;
    /**
     * Maps bitmap pixels to view coordinates. Every change is post-applied, so it acts in view
     * space.
     */
    private Matrix mMatrix = new Matrix();
    private boolean mInEdit = false;
    private OperationListener mListener;
    private Bitmap mDeleteBitmap;
    private Bitmap mTopBitmap;
    private Bitmap mScaleBitmap;
    private Paint mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mMode = MODE_NONE;
    /**
     * Position of the previous event. It is updated after each event that reaches the end of
     * onTouchEvent, and moves apply the change from it.
     */
    private float mLastX;
    private float mLastY;

    public CutView(Context context) {
        super(context);
        mDeleteBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cut_delete);
        mTopBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cut_top);
        mScaleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cut_scale);
        mBorderPaint.setColor(Color.WHITE);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setStrokeWidth(3);
    }

    public void setImageBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        invalidate();
    }

    public void setOperationListener(OperationListener listener) {
        mListener = listener;
    }

    public void setInEdit(boolean inEdit) {
        mInEdit = inEdit;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // On the first size, centre the bitmap and shrink it to fit if it is larger than the view.
        if (oldw == 0 && oldh == 0 && mBitmap != null) {
            // Example: a 2000x1000 bitmap in a 1000x800 view gives min(0.5, 0.8) = 0.5, so it is
            // drawn 1000x500 and shifted by (0, 150). A smaller bitmap keeps scale 1.
            float scale = Math.min(1f, Math.min((float) w / mBitmap.getWidth(), (float) h / mBitmap.getHeight()));
            mMatrix.setScale(scale, scale);
            mMatrix.postTranslate((w - mBitmap.getWidth() * scale) / 2, (h - mBitmap.getHeight() * scale) / 2);
        }
    }

    /** The bitmap's corners in view coordinates: top-left, top-right, bottom-right, bottom-left. */
    private float[] getCorners() {
        // The corners pass through the matrix, so the border and handles follow any scale or
        // rotation.
        float[] points = {0, 0, mBitmap.getWidth(), 0, mBitmap.getWidth(), mBitmap.getHeight(), 0, mBitmap.getHeight()};
        mMatrix.mapPoints(points);
        return points;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mBitmap == null) {
            return;
        }
        canvas.drawBitmap(mBitmap, mMatrix, mBitmapPaint);
        if (mInEdit) {
            float[] p = getCorners();
            // Each pass joins one corner to the next, and the modulo wraps the last edge back to
            // the top-left corner.
            for (int i = 0; i < 8; i += 2) {
                canvas.drawLine(p[i], p[i + 1], p[(i + 2) % 8], p[(i + 3) % 8], mBorderPaint);
            }
            drawHandle(canvas, mDeleteBitmap, p[0], p[1]);
            drawHandle(canvas, mTopBitmap, p[2], p[3]);
            drawHandle(canvas, mScaleBitmap, p[4], p[5]);
        }
    }

    private void drawHandle(Canvas canvas, Bitmap handle, float x, float y) {
        canvas.drawBitmap(handle, x - handle.getWidth() / 2f, y - handle.getHeight() / 2f, mBitmapPaint);
    }

    private boolean onHandle(Bitmap handle, float handleX, float handleY, float x, float y) {
        // The hit area is the handle bitmap's own box centred on the corner, and it is not rotated
        // with the picture.
        return Math.abs(x - handleX) <= handle.getWidth() / 2f && Math.abs(y - handleY) <= handle.getHeight() / 2f;
    }

    private boolean onBitmap(float x, float y) {
        Matrix inverse = new Matrix();
        // Inverting the matrix maps the touch back into bitmap pixels, so the bounds test works at
        // any rotation.
        mMatrix.invert(inverse);
        float[] point = {x, y};
        inverse.mapPoints(point);
        return point[0] >= 0 && point[0] <= mBitmap.getWidth() && point[1] >= 0 && point[1] <= mBitmap.getHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (mBitmap == null) {
                    return false;
                }
                float[] p = getCorners();
                // Handles are tested in the order delete, top, scale, so where they overlap on a
                // small picture the earlier one wins.
                if (mInEdit && onHandle(mDeleteBitmap, p[0], p[1], x, y)) {
                    mMode = MODE_DELETE;
                } else if (mInEdit && onHandle(mTopBitmap, p[2], p[3], x, y)) {
                    mMode = MODE_TOP;
                } else if (mInEdit && onHandle(mScaleBitmap, p[4], p[5], x, y)) {
                    mMode = MODE_SCALE;
                } else if (onBitmap(x, y)) {
                    mMode = MODE_MOVE;
                    if (!mInEdit) {
                        mListener.onEdit(this);
                    }
                } else {
                    // Returning false leaves a touch outside the picture to the views beneath.
                    return false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mMode == MODE_MOVE) {
                    mMatrix.postTranslate(x - mLastX, y - mLastY);
                    invalidate();
                } else if (mMode == MODE_SCALE) {
                    // Scale by the change in distance from the centre, and rotate by the change
                    // in angle around it.
                    float[] centre = {mBitmap.getWidth() / 2f, mBitmap.getHeight() / 2f};
                    // The centre is mapped anew on each move, so scale and rotation pivot on where
                    // the picture is now.
                    mMatrix.mapPoints(centre);
                    float oldLength = (float) Math.hypot(mLastX - centre[0], mLastY - centre[1]);
                    float newLength = (float) Math.hypot(x - centre[0], y - centre[1]);
                    // Skips points on the centre, where the scale would become zero.
                    if (newLength < 1 || oldLength < 1) {
                        return true;
                    }
                    // The difference of the two atan2 angles is the angle swept since the last
                    // event. A jump near 360 degrees when crossing the negative x axis turns the
                    // picture to the same place.
                    float degrees = (float) Math.toDegrees(Math.atan2(y - centre[1], x - centre[0])
                            - Math.atan2(mLastY - centre[1], mLastX - centre[0]));
                    // Example: moving from 100 px to 150 px from the centre scales by 1.5, and a
                    // quarter turn around the centre rotates by 90 degrees.
                    mMatrix.postScale(newLength / oldLength, newLength / oldLength, centre[0], centre[1]);
                    mMatrix.postRotate(degrees, centre[0], centre[1]);
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mMode == MODE_DELETE) {
                    // Fires wherever the finger is released, as long as the touch-down landed on
                    // the delete handle.
                    mListener.onDeleteClick();
                } else if (mMode == MODE_TOP) {
                    mListener.onTop(this);
                }
                mMode = MODE_NONE;
                break;
            case MotionEvent.ACTION_CANCEL:
                mMode = MODE_NONE;
                break;
        }
        mLastX = x;
        mLastY = y;
        return true;
    }
}
