/*
 * Clips child views to a rounded rectangle and strokes an optional border over them. Radius and
 * width are given in dp and multiplied by the display density, so 8dp at density 2.0 becomes 16px.
 * dispatchDraw rebuilds the clip from the current width and height on every draw, so size changes
 * need no separate handling. The setters only store values, which take effect on the next draw.
 */
package com.linecorp.pion.promotion.internal.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import androidx.constraintlayout.widget.ConstraintLayout;

/** The promotion screen's frame: clips its content to rounded corners and draws a border over it. */
public class RoundedLayout extends ConstraintLayout implements CustomLayout {
    private final float density;
    private final Path clip = new Path();
    private final RectF bounds = new RectF();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float radius;

    public RoundedLayout(Context context) {
        super(context);
        density = context.getResources().getDisplayMetrics().density;
        borderPaint.setStyle(Paint.Style.STROKE);
        // Width 0 means no border: dispatchDraw strokes only when the width is above 0.
        borderPaint.setStrokeWidth(0);
        setWillNotDraw(false);
    }

    @Override
    public void setCornerRadius(int radiusDp) {
        radius = radiusDp * density;
    }

    @Override
    public void setBorder(String color, int widthDp) {
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, before
        // the width is changed.
        borderPaint.setColor(Color.parseColor(color));
        borderPaint.setStrokeWidth(widthDp * density);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        bounds.set(0, 0, getWidth(), getHeight());
        clip.reset();
        clip.addRoundRect(bounds, radius, radius, Path.Direction.CW);
        // Saving first and restoring to that count after the children draw keeps the clip from
        // cutting off the border stroke.
        int save = canvas.save();
        canvas.clipPath(clip);
        super.dispatchDraw(canvas);
        canvas.restoreToCount(save);
        if (borderPaint.getStrokeWidth() > 0) {
            // A stroke is centred on its path, so insetting by half the width keeps it inside the
            // view; a 4px border is inset 2px on each side.
            float half = borderPaint.getStrokeWidth() / 2;
            bounds.inset(half, half);
            canvas.drawRoundRect(bounds, radius, radius, borderPaint);
        }
    }
}
