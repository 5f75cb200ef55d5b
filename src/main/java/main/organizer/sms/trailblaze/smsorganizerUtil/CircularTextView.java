package main.organizer.sms.trailblaze.smsorganizerUtil;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The unread badge of the folder grid: a TextView that draws a solid circle behind its text.
 */
public class CircularTextView extends TextView {

    Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircularTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        circlePaint.setColor(Color.RED);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, circlePaint);
        super.onDraw(canvas);
    }
}
