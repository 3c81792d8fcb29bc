package com.ellevio.mobilebankansar.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.utils.AppUtils;

/**
 * Row of bars that rise and fall while voice input is listened for. Stopped, the bars stand
 * still at a low height.
 */
public class EqualizerView extends View {

    private static final int BAR_COUNT = 5;
    private static final long FRAME_DELAY = 60;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean animating;
    private int frame;

    private final Runnable frameRunnable = new Runnable() {
        @Override
        public void run() {
            if (!animating)
                return;
            frame++;
            invalidate();
            postDelayed(this, FRAME_DELAY);
        }
    };

    public EqualizerView(Context context) {
        super(context);
        init();
    }

    public EqualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EqualizerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        if (!isInEditMode())
            paint.setColor(AppUtils.getThemeAttrValue(getContext(), R.attr.yellow3));
    }

    public void startAnimation() {
        if (animating)
            return;
        animating = true;
        post(frameRunnable);
    }

    public void stopAnimation() {
        animating = false;
        removeCallbacks(frameRunnable);
        frame = 0;
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (animating) {
            removeCallbacks(frameRunnable);
            post(frameRunnable);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(frameRunnable);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (width <= 0 || height <= 0)
            return;
        float slot = width / (float) BAR_COUNT;
        float barWidth = slot * 0.6f;
        for (int i = 0; i < BAR_COUNT; i++) {
            // Each bar follows the same wave, shifted by its place in the row.
            float level = animating ? 0.2f + 0.8f * (float) Math.abs(Math.sin((frame + i * 3) * 0.35)) : 0.2f;
            float left = getPaddingLeft() + i * slot + (slot - barWidth) / 2;
            float top = getPaddingTop() + height * (1 - level);
            canvas.drawRect(left, top, left + barWidth, getPaddingTop() + height, paint);
        }
    }
}
