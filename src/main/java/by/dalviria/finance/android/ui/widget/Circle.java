/*
 * Draws a filled, anti-aliased circle that is white unless setColor changes it, with a diameter
 * equal to the view's shorter side.
 */
package by.dalviria.finance.android.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class Circle extends View {

    private Paint mPaint;

    public Circle(Context context) {
        super(context);
        initialize();
    }

    public Circle(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public Circle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    public Circle(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize();
    }

    private void initialize(){
        mPaint = new Paint();
        mPaint.setColor(Color.WHITE);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setAntiAlias(true);
    }

    /**
     * Nothing here requests a redraw, so the new color appears at the next draw.
     */
    public void setColor(int color) {
        mPaint.setColor(color);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The circle sits in the top-left square: for a 100 by 60 view, size is 60, so it is
        // centered at (30, 30) with radius 30 and the right 40 pixels stay empty.
        final float size = Math.min(getWidth(), getHeight());
        final float radius = size / 2;
        canvas.drawCircle(radius, radius, radius, mPaint);
    }
}
