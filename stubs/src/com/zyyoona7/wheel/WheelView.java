// Stand-in for the WheelView library (not served by any registry here): a small working wheel
// picker. It shows a list of items (each drawn as its toString()) around a selected row in the
// middle; dragging or flinging turns it, it settles on the nearest item, and a selection made by
// the user is reported to the OnItemSelectedListener. setSelectedItemPosition turns it without
// reporting. Curved draws rows away from the middle squeezed, as on a drum; cyclic wraps around.
package com.zyyoona7.wheel;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;

import java.util.ArrayList;
import java.util.List;

public class WheelView<T> extends View {

    /** Told the item the user settled on. */
    public interface OnItemSelectedListener<T> {
        void onItemSelected(WheelView<T> wheelView, T data, int position);
    }

    /** setDividerType: a divider across the whole width. */
    public static final int DIVIDER_TYPE_FILL = 0;
    /** setDividerType: a divider as wide as the selected item's text. */
    public static final int DIVIDER_TYPE_WRAP = 1;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<T> data = new ArrayList<>();
    private int visibleCount = 5;
    private float rowSpacing;
    private boolean showDivider;
    private int dividerType = DIVIDER_TYPE_FILL;
    private float dividerHeight;
    private int normalColor = Color.GRAY;
    private int selectedColor = Color.BLACK;
    private boolean curved;
    private boolean cyclic;
    private OnItemSelectedListener<T> listener;

    /** The wheel's turn, in items: the item at this (fractional) index is in the middle. */
    private float offset;
    private int selected;
    private ValueAnimator settleAnimator;
    private VelocityTracker velocityTracker;
    private float lastTouchY;
    private long lastMoveTime;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * This stub passes attrs only to View and reads none of the wheel's own XML attributes, such
     * as text size, colours or visible items, unlike the library, which applies them.
     */
    public WheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15, getResources().getDisplayMetrics()));
        dividerHeight = getResources().getDisplayMetrics().density;
        dividerPaint.setColor(Color.LTGRAY);
    }

    public void setData(List<T> data) {
        this.data = data == null ? new ArrayList<>() : data;
        stopSettling();
        selected = this.data.isEmpty() ? 0 : Math.min(selected, this.data.size() - 1);
        offset = selected;
        requestLayout();
        invalidate();
    }

    /** Turns the wheel to position (smoothly or at once); not reported to the listener. */
    public void setSelectedItemPosition(int position, boolean isSmoothScroll) {
        if (data.isEmpty()) {
            return;
        }
        int target = Math.max(0, Math.min(position, data.size() - 1));
        if (isSmoothScroll) {
            settleTo(target, false);
        } else {
            stopSettling();
            offset = target;
            selected = target;
            invalidate();
        }
    }

    public void setOnItemSelectedListener(OnItemSelectedListener<T> listener) {
        this.listener = listener;
    }

    public void setTextSize(float textSize, boolean isSp) {
        textPaint.setTextSize(isSp
                ? TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize, getResources().getDisplayMetrics())
                : textSize);
        requestLayout();
        invalidate();
    }

    public int getVisibleItems() {
        return visibleCount;
    }

    public void setVisibleItems(int visibleCount) {
        this.visibleCount = Math.max(1, visibleCount);
        requestLayout();
        invalidate();
    }

    /** Extra space between rows, in px. */
    public float getLineSpacing() {
        return rowSpacing;
    }

    public void setLineSpacing(float rowSpacing) {
        this.rowSpacing = Math.max(0f, rowSpacing);
        requestLayout();
        invalidate();
    }

    public void setShowDivider(boolean showDivider) {
        this.showDivider = showDivider;
        invalidate();
    }

    public void setDividerColorRes(int colorRes) {
        dividerPaint.setColor(getContext().getColor(colorRes));
        invalidate();
    }

    /** DIVIDER_TYPE_FILL or DIVIDER_TYPE_WRAP. */
    public void setDividerType(int dividerType) {
        this.dividerType = dividerType;
        invalidate();
    }

    public void setDividerHeight(float dividerHeight, boolean isDp) {
        this.dividerHeight = isDp ? dividerHeight * getResources().getDisplayMetrics().density : dividerHeight;
        invalidate();
    }

    public int getNormalItemTextColor() {
        return normalColor;
    }

    public void setNormalItemTextColor(int color) {
        normalColor = color;
        invalidate();
    }

    public int getSelectedItemTextColor() {
        return selectedColor;
    }

    public void setSelectedItemTextColor(int color) {
        selectedColor = color;
        invalidate();
    }

    public boolean isCurved() {
        return curved;
    }

    public void setCurved(boolean curved) {
        this.curved = curved;
        invalidate();
    }

    public boolean isCyclic() {
        return cyclic;
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    private float itemHeight() {
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        return fm.descent - fm.ascent + rowSpacing;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float widest = 0f;
        for (T item : data) {
            widest = Math.max(widest, textPaint.measureText(String.valueOf(item)));
        }
        int width = (int) Math.ceil(widest) + getPaddingLeft() + getPaddingRight();
        int height = (int) Math.ceil(itemHeight() * visibleCount) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = data.size();
        float itemHeight = itemHeight();
        float centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float halfSpan = Math.max(1f, visibleCount / 2f + 0.5f);
        if (count > 0) {
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            float baselineShift = -(fm.ascent + fm.descent) / 2f;
            int first = (int) Math.floor(offset - halfSpan);
            int last = (int) Math.ceil(offset + halfSpan);
            for (int i = first; i <= last; i++) {
                int index = cyclic ? Math.floorMod(i, count) : i;
                if (index < 0 || index >= count) {
                    continue;
                }
                float distance = i - offset; // rows from the middle
                if (Math.abs(distance) > halfSpan) {
                    continue;
                }
                float y = centerY + distance * itemHeight;
                float scale = 1f;
                // Curved in this stub only squeezes each row vertically by the cosine of its angle
                // and spreads rows along a sine, unlike the library, which rotates rows in 3D.
                if (curved) {
                    double angle = Math.min(Math.PI / 2, Math.abs(distance) / halfSpan * Math.PI / 2);
                    scale = (float) Math.cos(angle);
                    y = centerY + (float) (Math.sin(Math.min(Math.PI / 2, Math.abs(distance) / halfSpan * Math.PI / 2))
                            * halfSpan * itemHeight * Math.signum(distance));
                }
                if (scale <= 0.05f) {
                    continue;
                }
                textPaint.setColor(Math.abs(distance) < 0.5f ? selectedColor : normalColor);
                canvas.save();
                canvas.scale(1f, scale, centerX, y);
                canvas.drawText(String.valueOf(data.get(index)), centerX, y + baselineShift, textPaint);
                canvas.restore();
            }
        }
        if (showDivider) {
            float left = getPaddingLeft();
            float right = getWidth() - getPaddingRight();
            if (dividerType == DIVIDER_TYPE_WRAP && count > 0) {
                float half = textPaint.measureText(String.valueOf(data.get(selected))) / 2f + itemHeight / 4f;
                left = Math.max(left, centerX - half);
                right = Math.min(right, centerX + half);
            }
            float top = centerY - itemHeight / 2f;
            float bottom = centerY + itemHeight / 2f;
            canvas.drawRect(left, top - dividerHeight / 2f, right, top + dividerHeight / 2f, dividerPaint);
            canvas.drawRect(left, bottom - dividerHeight / 2f, right, bottom + dividerHeight / 2f, dividerPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || data.isEmpty()) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                stopSettling();
                lastTouchY = event.getY();
                lastMoveTime = event.getEventTime();
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                offset = clampOffset(offset - (event.getY() - lastTouchY) / itemHeight());
                lastTouchY = event.getY();
                lastMoveTime = event.getEventTime();
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                velocityTracker.computeCurrentVelocity(1000);
                float velocity = -velocityTracker.getYVelocity(); // px per second
                releaseVelocityTracker();
                // A fling (fast, and still moving when the finger lifts) coasts on for about a
                // third of a second's worth of its speed; otherwise the wheel settles where it is.
                boolean fling = Math.abs(velocity) >= ViewConfiguration.get(getContext()).getScaledMinimumFlingVelocity()
                        && event.getEventTime() - lastMoveTime < 100;
                float coast = fling ? velocity / itemHeight() * 0.3f : 0f;
                settleTo(Math.round(clampOffset(offset + coast)), true);
                return true;
            case MotionEvent.ACTION_CANCEL:
                releaseVelocityTracker();
                settleTo(Math.round(offset), true);
                return true;
            default:
                return true;
        }
    }

    private float clampOffset(float value) {
        return cyclic ? value : Math.max(0f, Math.min(value, data.size() - 1));
    }

    private void releaseVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    private void stopSettling() {
        if (settleAnimator != null) {
            settleAnimator.removeAllListeners();
            settleAnimator.cancel();
            settleAnimator = null;
        }
    }

    /** Turns the wheel to the row target (an unwrapped index when cyclic), then selects it. */
    private void settleTo(final int target, final boolean byUser) {
        stopSettling();
        float distance = Math.abs(target - offset);
        settleAnimator = ValueAnimator.ofFloat(offset, target);
        settleAnimator.setDuration((long) Math.min(800, 120 + distance * 80));
        settleAnimator.setInterpolator(new DecelerateInterpolator());
        settleAnimator.addUpdateListener(a -> {
            offset = (float) a.getAnimatedValue();
            invalidate();
        });
        settleAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                settleAnimator = null;
                select(target, byUser);
            }
        });
        settleAnimator.start();
    }

    private void select(int row, boolean byUser) {
        int count = data.size();
        if (count == 0) {
            return;
        }
        int index = cyclic ? Math.floorMod(row, count) : Math.max(0, Math.min(row, count - 1));
        offset = index;
        boolean changed = index != selected;
        selected = index;
        invalidate();
        if (byUser && changed && listener != null) {
            listener.onItemSelected(this, data.get(index), index);
        }
    }
}
