/*
 * A TextView that draws a 3 px grey outline around its text while in edit mode. setInEdit(false)
 * removes the outline, which EditTextActivity does before rendering the view into a bitmap.
 */
package silver.spoon.videobgchanger.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Shows the text typed for a text sticker, with a border while it is in edit.
 */
public class BubbleTextView extends TextView {
    private final Paint borderPaint = new Paint();
    private boolean isInEdit = true;

    public BubbleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderPaint.setColor(Color.GRAY);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(3.0f);
    }

    public void setInEdit(boolean isInEdit) {
        this.isInEdit = isInEdit;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isInEdit) {
            // Inset by one pixel so more of the centred stroke falls inside the view's bounds.
            canvas.drawRect(1, 1, getWidth() - 1, getHeight() - 1, borderPaint);
        }
    }
}
