/*
 * Draws a three-line icon whose outer lines are interpolated between two poses by a clamped
 * parameter. The setters change the shared Paint or the state, then call invalidateSelf so the
 * host redraws. draw sizes everything from the smaller side of the bounds and mirrors the drawing
 * around the centre when flip is set.
 */
package ixvitia.daba.customUi;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Three lines that morph from a hamburger (parameter 0) into a left-pointing arrow (parameter 1);
 * flip mirrors the drawing horizontally.
 */
public class DrawerArrowDrawable extends Drawable {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float parameter;
    private boolean flip;

    public DrawerArrowDrawable(Resources resources, boolean rounded) {
        paint.setStyle(Paint.Style.STROKE);
        // The stroke is 2 density-independent pixels, scaled to the screen density.
        paint.setStrokeWidth(2 * resources.getDisplayMetrics().density);
        paint.setStrokeCap(rounded ? Paint.Cap.ROUND : Paint.Cap.BUTT);
    }

    public void setStrokeColor(int color) {
        paint.setColor(color);
        invalidateSelf();
    }

    public void setFlip(boolean flip) {
        this.flip = flip;
        invalidateSelf();
    }

    public void setParameter(float parameter) {
        // Clamped so that values outside 0..1 cannot overshoot either pose.
        this.parameter = Math.max(0f, Math.min(1f, parameter));
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float size = Math.min(bounds.width(), bounds.height());
        float cx = bounds.exactCenterX();
        float cy = bounds.exactCenterY();
        float half = size * 0.3f; // half the length of a line
        float gap = size * 0.2f;  // distance of the outer lines from the middle one
        float p = parameter;

        // save and restore keep the mirror transform from carrying over to whatever the canvas
        // draws after this drawable.
        canvas.save();
        if (flip) {
            canvas.scale(-1f, 1f, cx, cy);
        }
        // Middle line stays put.
        canvas.drawLine(cx - half, cy, cx + half, cy, paint);
        // Outer lines: left ends slide to the middle line, right ends to the arrow head's tips.
        float startY = lerp(gap, 0f, p);
        // Example with size 100, so half is 30 and gap is 20. At p 0 the outer lines run from
        // cx-30 to cx+30 at cy-20 and cy+20. At p 1 they run from (cx-30, cy) to (cx, cy-30) and
        // (cx, cy+30), forming the arrow head.
        float endX = lerp(cx + half, cx, p);
        float endY = lerp(gap, half, p);
        canvas.drawLine(cx - half, cy - startY, endX, cy - endY, paint);
        canvas.drawLine(cx - half, cy + startY, endX, cy + endY, paint);
        canvas.restore();
    }

    private static float lerp(float from, float to, float t) {
        return from + (to - from) * t;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // The lines cover only part of the bounds, and the rest stays transparent.
        return PixelFormat.TRANSLUCENT;
    }
}
