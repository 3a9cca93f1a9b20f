// Stand-in for jaaksi pickerview's DefaultCenterDecoration: a small working replacement written from this app's calls.
package org.jaaksi.pickerview.widget;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

/** The two lines above and below a wheel's centre row, drawn with the static defaults. */
public class DefaultCenterDecoration {
    public static float sDefaultLineWidth = 1f;
    public static int sDefaultLineColor = Color.LTGRAY;
    /** Inset of the lines from the centre row: left/right shorten them, top/bottom move them inwards. */
    public static Rect sDefaultMarginRect;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    void draw(Canvas canvas, int left, int top, int right, int bottom) {
        Rect m = sDefaultMarginRect == null ? new Rect() : sDefaultMarginRect;
        paint.setColor(sDefaultLineColor);
        paint.setStrokeWidth(sDefaultLineWidth);
        canvas.drawLine(left + m.left, top + m.top, right - m.right, top + m.top, paint);
        canvas.drawLine(left + m.left, bottom - m.bottom, right - m.right, bottom - m.bottom, paint);
    }
}
