package xyz.dranerex.knockapplauncher.knockview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import xyz.dranerex.knockapplauncher.utils.Utils;

/**
 * A knock pad of four quarters: 1 top-left, 2 top-right, 3 bottom-left, 4 bottom-right. Each tap
 * adds its quarter to the code, and a long press is handed to the listener.
 */
public class KnockView extends View implements
        View.OnClickListener,
        View.OnLongClickListener {

    private final Paint mPaint = new Paint();
    private KnockListener mKnockListener;
    private String mKnocks = "";
    private float mTouchX;
    private float mTouchY;

    public KnockView(Context context) {
        this(context, null);
    }

    public KnockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.GRAY);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(Utils.dpToPx(context, 2));
        setOnClickListener(this);
        setOnLongClickListener(this);
    }

    public void setKnockListener(KnockListener knockListener) {
        mKnockListener = knockListener;
    }

    public void setRippleColor(int color) {
        setBackground(Utils.getAdaptiveRippleDrawable(color));
    }

    public void reset() {
        mKnocks = "";
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Remembers where the tap went down, so that onClick knows its quarter.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mTouchX = event.getX();
            mTouchY = event.getY();
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onClick(View v) {
        int quarter = 1 + (mTouchX < getWidth() / 2f ? 0 : 1) + (mTouchY < getHeight() / 2f ? 0 : 2);
        mKnocks += quarter;
        mKnockListener.onKnock(mKnocks);
    }

    @Override
    public boolean onLongClick(View v) {
        return mKnockListener.onLongClick();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The pad's outline and the two lines that part its quarters.
        float width = getWidth();
        float height = getHeight();
        canvas.drawRect(0, 0, width, height, mPaint);
        canvas.drawLine(width / 2, 0, width / 2, height, mPaint);
        canvas.drawLine(0, height / 2, width, height / 2, mPaint);
    }
}
