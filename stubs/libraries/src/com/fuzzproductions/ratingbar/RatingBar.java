// Stand-in for com.fuzzproductions:ratingbar (RatingBar; not served to this build), written for
// this project: it does only what the app's code calls.
package com.fuzzproductions.ratingbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A row of five stars drawn with Canvas: filled stars in amber, empty ones in grey, a half star
 * half filled. A tap or drag sets the rating to whole stars (the star under the finger and all
 * before it); the release also counts as a click, so a click listener still fires.
 */
public class RatingBar extends View {

    private static final int STARS = 5;
    private static final int FILLED_COLOR = 0xFFFFB300;
    private static final int EMPTY_COLOR = 0xFFBDBDBD;
    private static final float STAR_SIZE_DP = 20f;
    private static final float SPACING_DP = 4f;

    private final Paint filledPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint emptyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path star = new Path();
    private final float density;
    private float rating;

    public RatingBar(Context context) {
        this(context, null);
    }

    public RatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only the density is read from the context, and the attribute set goes no further than
        // View. The library's own XML attributes, such as the star count and the star drawables,
        // take no effect in this stub.
        density = context.getResources().getDisplayMetrics().density;
        filledPaint.setColor(FILLED_COLOR);
        emptyPaint.setColor(EMPTY_COLOR);
        setClickable(true);
    }

    /** Sets the rating, kept between 0 and 5. */
    public void setRating(float rating) {
        float clamped = Math.max(0f, Math.min(STARS, rating));
        if (clamped != this.rating) {
            this.rating = clamped;
            invalidate();
        }
    }

    public float getRating() {
        return rating;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float size = STAR_SIZE_DP * density;
        int width = (int) Math.ceil(STARS * size + (STARS - 1) * SPACING_DP * density)
                + getPaddingLeft() + getPaddingRight();
        int height = (int) Math.ceil(size) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    private float spacing() {
        return SPACING_DP * density;
    }

    /** Side of one star's square, so that five of them fit in the content area. */
    private float starSize() {
        float contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        float contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        return Math.max(0f, Math.min(contentHeight, (contentWidth - (STARS - 1) * spacing()) / STARS));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = starSize();
        if (size <= 0f) {
            return;
        }
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2f;
        for (int i = 0; i < STARS; i++) {
            float left = getPaddingLeft() + i * (size + spacing());
            buildStar(left, top, size);
            canvas.drawPath(star, emptyPaint);
            float fill = Math.max(0f, Math.min(1f, rating - i));
            if (fill > 0f) {
                canvas.save();
                canvas.clipRect(left, top, left + size * fill, top + size);
                canvas.drawPath(star, filledPaint);
                canvas.restore();
            }
        }
    }

    /** A five-pointed star inside the square at (left, top). */
    private void buildStar(float left, float top, float size) {
        star.reset();
        float cx = left + size / 2f;
        float cy = top + size / 2f;
        float outer = size / 2f;
        float inner = outer * 0.4f;
        for (int p = 0; p < 10; p++) {
            double angle = Math.PI / 5 * p - Math.PI / 2;
            float r = p % 2 == 0 ? outer : inner;
            float x = cx + (float) (r * Math.cos(angle));
            float y = cy + (float) (r * Math.sin(angle));
            if (p == 0) {
                star.moveTo(x, y);
            } else {
                star.lineTo(x, y);
            }
        }
        star.close();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                setRating(ratingAt(event.getX()));
                return true;
            case MotionEvent.ACTION_UP:
                setRating(ratingAt(event.getX()));
                performClick();
                return true;
            case MotionEvent.ACTION_CANCEL:
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /** Whole stars up to and including the one at x; 0 left of the first star. */
    private float ratingAt(float x) {
        float size = starSize();
        float cell = size + spacing();
        float offset = x - getPaddingLeft();
        if (cell <= 0f || offset < 0f) {
            return 0f;
        }
        return Math.min(STARS, (int) (offset / cell) + 1);
    }
}
