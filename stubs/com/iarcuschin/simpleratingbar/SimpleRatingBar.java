// Stand-in for SimpleRatingBar (not served here): a View of five stars showing a whole-star
// rating; a touch sets the rating, and each change is reported to the listener.
package com.iarcuschin.simpleratingbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class SimpleRatingBar extends View {
    private static final int STARS = 5;

    private float mRating;
    private OnRatingBarChangeListener mListener;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Layout attributes are ignored in this stub, so it always shows five stars, each outlined or
     * fully filled, while the library reads its star count and colors from those attributes.
     */
    public SimpleRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface OnRatingBarChangeListener {
        void onRatingChanged(SimpleRatingBar ratingBar, float rating, boolean fromUser);
    }

    public void setOnRatingBarChangeListener(OnRatingBarChangeListener listener) {
        mListener = listener;
    }

    public float getRating() {
        return mRating;
    }

    public void setRating(float rating) {
        setRating(rating, false);
    }

    private void setRating(float rating, boolean fromUser) {
        mRating = Math.max(0f, Math.min(STARS, rating));
        invalidate();
        if (mListener != null) {
            mListener.onRatingChanged(this, mRating, fromUser);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && getWidth() > 0) {
            setRating((float) Math.ceil(event.getX() * STARS / getWidth()), true);
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth() / (float) STARS, getHeight());
        for (int i = 0; i < STARS; i++) {
            Path star = new Path();
            for (int p = 0; p < 10; p++) {
                double angle = Math.PI / 5 * p - Math.PI / 2;
                float r = (p % 2 == 0 ? 0.5f : 0.2f) * size;
                float x = size * (i + 0.5f) + (float) (r * Math.cos(angle));
                float y = size * 0.5f + (float) (r * Math.sin(angle));
                if (p == 0) {
                    star.moveTo(x, y);
                } else {
                    star.lineTo(x, y);
                }
            }
            star.close();
            mPaint.setStyle(i < mRating ? Paint.Style.FILL : Paint.Style.STROKE);
            mPaint.setColor(i < mRating ? Color.rgb(255, 193, 7) : Color.GRAY);
            canvas.drawPath(star, mPaint);
        }
    }
}
