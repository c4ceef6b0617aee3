/*
 * Stand-in for the CircleProgressView widget (at.grabner.circleprogress), which no registry
 * reachable here serves: setValue(float) takes a value from 0 to 100, draws that share of a
 * circle over a grey ring and writes the value in the middle. Only the members the app calls
 * are here.
 */
package at.grabner.circleprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CircleProgressView extends View {

    private static final float MAX_VALUE = 100f;

    private final Paint mRimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mCircleBounds = new RectF();
    private float mValue;

    /**
     * Colours, stroke widths and text size are fixed here. The library's view reads them from XML
     * attributes in attrs, which this stub only hands to View.
     */
    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mRimPaint.setStyle(Paint.Style.STROKE);
        mRimPaint.setStrokeWidth(12 * density);
        mRimPaint.setColor(Color.LTGRAY);
        mBarPaint.setStyle(Paint.Style.STROKE);
        mBarPaint.setStrokeWidth(12 * density);
        mBarPaint.setColor(Color.rgb(211, 47, 47));
        mTextPaint.setColor(Color.DKGRAY);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(24 * density);
    }

    public void setValue(float value) {
        mValue = Math.max(0f, Math.min(MAX_VALUE, value));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float inset = mRimPaint.getStrokeWidth();
        float size = Math.min(getWidth(), getHeight()) - 2 * inset;
        float left = (getWidth() - size) / 2f;
        float top = (getHeight() - size) / 2f;
        mCircleBounds.set(left, top, left + size, top + size);
        canvas.drawArc(mCircleBounds, 0, 360, false, mRimPaint);
        canvas.drawArc(mCircleBounds, -90, 360 * mValue / MAX_VALUE, false, mBarPaint);
        float textY = mCircleBounds.centerY() - (mTextPaint.descent() + mTextPaint.ascent()) / 2f;
        canvas.drawText(Math.round(mValue) + "%", mCircleBounds.centerX(), textY, mTextPaint);
    }
}
