/*
 * Draws a 270-degree arc inside a centred square and turns it by rewriting startAngle from a
 * looping animator, with each update forcing a redraw. startAnimation creates the animator once
 * and starts it if idle. Hiding or detaching the view cancels it, and it stays stopped until
 * startAnimation is called again.
 */
package lorrora.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.selrinex.cash.R;

/**
 * Indeterminate round spinner: an arc in the primary color that turns while animating. The
 * animation runs from startAnimation() until the view is hidden or detached.
 */
public class CircularProgressView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private ValueAnimator animator;
    /**
     * Degrees, where 0 is the 3 o'clock position; the animator moves it from 0 to 360 once a
     * second.
     */
    private float startAngle = 0;

    public CircularProgressView(Context context) {
        this(context, null);
    }

    public CircularProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // 4dp converted to pixels: at density 2 the stroke is 8px wide.
        paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
        paint.setColor(ContextCompat.getColor(context, R.color.material_color_primary));
    }

    public void startAnimation() {
        // Built on the first call only and reused after, so the view holds at most one animator.
        if (animator == null) {
            animator = ValueAnimator.ofFloat(0, 360);
            animator.setDuration(1000);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setInterpolator(new LinearInterpolator());
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    startAngle = (Float) animation.getAnimatedValue();
                    invalidate();
                }
            });
        }
        // A call while running leaves the arc where it is instead of restarting from 0.
        if (!animator.isStarted()) {
            animator.start();
        }
    }

    private void stopAnimation() {
        if (animator != null) {
            animator.cancel();
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Only hiding cancels; making the view visible again does not restart the turn.
        if (visibility != VISIBLE) {
            stopAnimation();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the endless animator so it no longer invalidates a view that is off screen.
        stopAnimation();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 48dp unless the layout gives a size.
        int size = Math.round(48 * getResources().getDisplayMetrics().density);
        // An exact spec keeps its size, an at-most spec takes the smaller of 48dp and the limit,
        // and no limit gives 48dp; at density 3 that is 144px.
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Half the stroke lies outside the path, so the box shrinks by that much to keep the
        // stroke inside the view.
        float inset = paint.getStrokeWidth() / 2;
        float side = Math.min(getWidth(), getHeight());
        float left = (getWidth() - side) / 2 + inset;
        float top = (getHeight() - side) / 2 + inset;
        // For a 200x100 view with an 8px stroke: side 100, left 54, top 4, so the box runs from
        // 54,4 to 146,96.
        bounds.set(left, top, left + side - 2 * inset, top + side - 2 * inset);
        // Not joined to the centre; the 90-degree gap is what makes the turning visible.
        canvas.drawArc(bounds, startAngle, 270, false, paint);
    }
}
