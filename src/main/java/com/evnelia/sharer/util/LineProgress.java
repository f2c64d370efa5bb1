/*
 * A custom View that fills a rectangle from the left edge across progress percent of its width,
 * and redraws after each setProgress.
 */
package com.evnelia.sharer.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * A thin progress strip: a line from the left edge, as long as progress percent of the width,
 * in the theme's accent colour.
 */
public class LineProgress extends View {

    private final Paint paint = new Paint();
    private int progress = 0;

    public LineProgress(Context context) {
        this(context, null);
    }

    public LineProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LineProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedValue accent = new TypedValue();
        // If the theme has no colorAccent, resolveAttribute returns false and data stays 0, a
        // fully transparent colour, so nothing visible is drawn.
        context.getTheme().resolveAttribute(androidx.appcompat.R.attr.colorAccent, accent, true);
        paint.setColor(accent.data);
        paint.setStyle(Paint.Style.FILL);
    }

    /**
     * progress is a percentage, 0 to 100.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Dividing by 100f keeps fractions: width 399 at 50 gives 199.5, not 199. Values outside 0
        // to 100 are not clamped here.
        canvas.drawRect(0, 0, getWidth() * progress / 100f, getHeight(), paint);
    }
}
